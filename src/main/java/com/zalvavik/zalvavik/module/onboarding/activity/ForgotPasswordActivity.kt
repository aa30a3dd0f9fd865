/*
 * Runs the forgot-password screen: the submit button checks that the email field is filled, then
 * sends the trimmed email to the forgot-password API. While the request runs a progress bar is
 * shown, and both callbacks dismiss it. On success the same email goes on to
 * OtpVerificationActivity; on failure the server's message, if any, appears in a dialog.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.os.Bundle
import android.text.TextUtils
import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.model.MessageModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        initViews()
    }

    private fun initViews() {
        // The API is called only after validate() passes, so an empty email never reaches the
        // network.
        tv_submit.setOnClickListener {
            if (validate()) {
                callForgotPassApi()
            }
        }
        iv_back.setOnClickListener {
            finish()
        }
    }

    private fun callForgotPassApi() {
        // Without a network the method returns before the progress bar appears, so no dismiss is
        // needed on this path.
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }
        showProgressBar(this)
        val call = ApiClient.getRequest()!!.forgotPassword(
            edt_email.text.toString().trim()
        )
        call!!.enqueue(object : ApiCallback<MessageModel>(this) {
            override fun onSuccess(successModel: MessageModel?) {
                dismissProgressBar()
                val bundle = Bundle()
                // The email is re-read from the field rather than kept from the request, so it
                // matches what was sent only if the field is unchanged meanwhile. This activity is
                // not finished, so Back on the OTP screen returns here.
                bundle.putString(AppConstant.INTENT_EXTRAS.EMAIL, edt_email.text.toString().trim())
                launchActivity(OtpVerificationActivity::class.java, bundle)
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                // An error with a null or empty msg only hides the progress bar and shows nothing.
                if (!TextUtils.isEmpty(error?.msg)) {
                    DialogUtils.showValidationDialog(
                        this@ForgotPasswordActivity,
                        error?.msg
                    )
                }
            }

        })
    }

    private fun validate(): Boolean {
        // The text is trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(edt_email.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this,
                getString(R.string.email_empty_error)
            )
            return false
        }
        return true
    }
}
