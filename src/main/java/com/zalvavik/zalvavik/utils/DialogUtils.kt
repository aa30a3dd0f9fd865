/*
 * Holds small dialog and keyboard helpers. An OK-only message dialog built from inflater_dialog is
 * also reused for the pro-plan notice. The notice's text is resolved in a chosen language. A
 * three-item chooser reports camera or gallery to a listener.
 */
package com.zalvavik.zalvavik.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import com.app.R
import com.zalvavik.zalvavik.view.CustomTextView
import java.util.Locale

object DialogUtils {

    /**
     * The message with an OK button that closes it.
     */
    fun showValidationDialog(context: Context, msg: String?) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Cancelable, so the back key or a tap outside also closes the dialog.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.inflater_dialog)
        dialog.findViewById<CustomTextView>(R.id.tv_message).text = msg
        dialog.findViewById<CustomTextView>(R.id.tv_ok).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Tells a free user that this needs the pro plan, in the app language lang ("en" or "es").
     */
    fun showProDialog(context: Context?, lang: String?) {
        if (context == null) return
        // Works on a copy so the context's own configuration stays unchanged.
        // createConfigurationContext then resolves the string in lang whatever the device locale
        // is. A null lang falls back to "en".
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(lang ?: "en"))
        showValidationDialog(context, context.createConfigurationContext(config).getString(R.string.pro_plan_needed))
    }

    /**
     * Camera / Gallery / Cancel; the choice goes to listener.onClick(isCamera).
     */
    fun openDialogCameraGallary(activity: Activity, listener: IDialogUploadListener) {
        val items = arrayOf(
            activity.getString(R.string.choose_camera),
            activity.getString(R.string.choose_gallery),
            activity.getString(R.string.choose_cancel)
        )
        AlertDialog.Builder(activity)
            .setItems(items) { dialog, which ->
                dialog.dismiss()
                // which is 0 for Camera, 1 for Gallery and 2 for Cancel. Gallery gives
                // onClick(false). Cancel closes the dialog without calling the listener.
                if (which < 2) listener.onClick(which == 0)
            }
            .show()
    }

    /**
     * The view only supplies the window token. Flags 0 hide the keyboard unconditionally.
     */
    fun hideKeyboard(view: View, activity: Activity) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
