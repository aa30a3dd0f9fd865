package com.zalvavik.zalvavik.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalvavik.zalvavik.utils.DialogUtils

/**
 * Common screen helpers. Permission and activity results are left to each screen.
 */
open class BaseActivity : AppCompatActivity() {

    private var progressDialog: Dialog? = null

    /**
     * Shows one non-cancelable spinner; a second call while it shows keeps the same one.
     */
    fun showProgressBar(context: Context) {
        if (progressDialog?.isShowing == true) return
        progressDialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setContentView(ProgressBar(context))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    /**
     * Does nothing when no spinner is showing.
     */
    fun dismissProgressBar() {
        if (progressDialog?.isShowing == true) progressDialog?.dismiss()
        progressDialog = null
    }

    fun hideProgressBar() {
        dismissProgressBar()
    }

    /**
     * Safe from any thread: the toast is shown on the UI thread.
     */
    fun showToast(msg: String?) {
        runOnUiThread { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }

    /**
     * The bundle becomes the intent's extras. The caller is not finished.
     */
    @JvmOverloads
    fun launchActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, cls)
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    fun replaceFragment(containerId: Int, fragment: BaseFragment?, addToBackStack: Boolean) {
        if (fragment == null) return
        val transaction = supportFragmentManager.beginTransaction().replace(containerId, fragment)
        if (addToBackStack) transaction.addToBackStack(fragment.javaClass.simpleName)
        transaction.commit()
    }

    fun hideKeyboard(view: View) {
        DialogUtils.hideKeyboard(view, this)
    }
}
