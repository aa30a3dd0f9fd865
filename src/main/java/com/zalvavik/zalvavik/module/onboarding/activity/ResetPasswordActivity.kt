/*
 * Lets the user set a new password, either as a reset for a user id passed in the launching intent
 * or as a change that sends only the new password. init reads the id once, and whether it is empty
 * decides the header text, which API submit calls, and where the success dialog leads. Submit runs
 * validate first and calls an API only when every check passes. Each API call shows a progress bar
 * and dismisses it on both success and error, and success opens a dialog that cannot be cancelled
 * and whose OK button closes this screen.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Window
import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.model.MessageModel
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.DialogUtils
import kotlinx.android.synthetic.main.activity_reset_password.*
import kotlinx.android.synthetic.main.inflater_dialog.*

class ResetPasswordActivity : BaseActivity() {

    // True while edt_new_pass shows plain text; only the view_eye listener flips it, so it must
    // stay in step with the field's inputType.
    private var isPassVisible = false
    private var isPass2Visible = false
    // Null or empty selects change mode, and non-empty selects reset mode; it is set only in init.
    private var userId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        init()
    }

    private fun init() {

        // Without the extra, userId stays null and the screen works in change mode.
        if (intent.hasExtra(AppConstant.INTENT_EXTRAS.USER_ID))
            userId = intent.getStringExtra(AppConstant.INTENT_EXTRAS.USER_ID)


        if (!TextUtils.isEmpty(userId))
            tv_reset_pass_top.text = getString(R.string.reset_password)
        else tv_reset_pass_top.text = getString(R.string.change_password)

        tv_submit.setOnClickListener {
            if (validate()) {
                // An empty id uses the change endpoint, which takes only the password, while a
                // present id is sent to the reset endpoint along with it.
                if (TextUtils.isEmpty(userId))
                    callChangePasswordApi()
                else
                    callResetPasswordApi()
            }
        }

        iv_back.setOnClickListener { finish() }

        /**
         * Toggle Password Visibility
         */
        view_eye.setOnClickListener {
            // Password masking comes from the TYPE_TEXT_VARIATION_PASSWORD flag, so setting
            // inputType to bare TYPE_CLASS_TEXT reveals the characters and putting the flag back
            // hides them; the icon swaps to match.
            if (isPassVisible) {
                edt_new_pass.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_new_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0)
                isPassVisible = false
            } else {
                edt_new_pass.inputType = InputType.TYPE_CLASS_TEXT
                edt_new_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_hide, 0)
                isPassVisible = true
            }
        }

        view_eye2.setOnClickListener {
            if (isPass2Visible) {
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0)
                isPass2Visible = false
            } else {
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_hide, 0)
                isPass2Visible = true
            }
        }
    }

    // Checks run in order and stop at the first failure, which shows one dialog; for example "abc"
    // passes the empty check but fails the length check (3 < 6), and input of only spaces trims to
    // empty. Both fields are compared after trimming, so "secret1 " matches "secret1".
    private fun validate(): Boolean {

        when {
            TextUtils.isEmpty(edt_new_pass.text.toString().trim()) -> {
                DialogUtils.showValidationDialog(this, getString(R.string.pass_empty_error))
                return false
            }
            edt_new_pass.text.toString().trim().length < 6 -> {
                DialogUtils.showValidationDialog(this, getString(R.string.pass_invalid_error))
                return false
            }

            edt_new_pass.text.toString().trim() != edt_pass.text.toString().trim() -> {
                DialogUtils.showValidationDialog(this, getString(R.string.pass_mismatch_error))
                return false
            }

            else -> return true
        }
    }

    private fun callResetPasswordApi() {
        showProgressBar(this)

        // The reset call sends the user id from the intent and the trimmed new password.
        ApiClient.getRequest()?.resetPassword(userId, edt_new_pass.text.toString().trim())!!.enqueue(object : ApiCallback<MessageModel>(this) {
            override fun onSuccess(t: MessageModel?) {
                dismissProgressBar()

                // In reset mode the dialog shows the message text returned by the server.
                showSuccessDialog(t!!.message)
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
            }

        })
    }

    private fun callChangePasswordApi() {
        showProgressBar(this)

        ApiClient.getRequest()?.changePassword(edt_new_pass.text.toString().trim())!!.enqueue(object : ApiCallback<UserModel>(this) {
            override fun onSuccess(t: UserModel?) {
                dismissProgressBar()
                // In change mode the dialog shows a fixed string, and the returned UserModel is
                // not read.
                showSuccessDialog(getString(R.string.change_pass_success))
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
            }

        })
    }

    /**
     * Show Password Success Dialog
     */
    private fun showSuccessDialog(msg: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog is not cancellable, the OK button is the only way to close it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)
        if (!dialog.isShowing)
            dialog.show()

        dialog.tv_message.text = msg

        dialog.tv_ok.setOnClickListener {
            dialog.dismiss()
            // The if has no braces, so it guards only launchActivity: reset mode opens the login
            // screen and then finishes, while change mode just finishes.
            if(!TextUtils.isEmpty(userId))
            launchActivity(LoginActivity::class.java)
            finish()
        }
    }
}
