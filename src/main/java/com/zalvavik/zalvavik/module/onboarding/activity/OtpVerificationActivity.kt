/*
 * Verifies the one-time code for the email passed in the EMAIL extra. Submit first rejects an
 * empty code, then checks the network, shows the spinner and sends the email with the trimmed
 * code. Success passes the returned id as the USER_ID extra to ResetPasswordActivity and closes
 * this screen. An error closes the spinner and shows the server's message.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.os.Bundle
import android.text.TextUtils
import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import kotlinx.android.synthetic.main.activity_otp_verification.*

/**
 * Takes the one-time code the backend mailed to the EMAIL extra. A right code gives the user's id,
 * which opens ResetPasswordActivity in its reset mode.
 */
class OtpVerificationActivity : BaseActivity() {

    private var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)
        initViews()
    }

    private fun initViews() {
        email = intent.getStringExtra(AppConstant.INTENT_EXTRAS.EMAIL)
        tv_otp_msg.text = getString(R.string.otp_sent_msg, email)
        tv_submit.setOnClickListener {
            if (validate()) {
                callVerifyOtpApi()
            }
        }
        iv_back.setOnClickListener {
            finish()
        }
    }

    private fun callVerifyOtpApi() {
        // Checked before showProgressBar, so a missing network never leaves a spinner showing.
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }
        showProgressBar(this)
        // The !! needs ApiClient.init() to have run; with a null service it throws before any
        // request is sent.
        ApiClient.getRequest()?.verifyOtp(email, edt_otp.text.toString().trim())!!.enqueue(object : ApiCallback<UserModel>(this) {
            override fun onSuccess(t: UserModel?) {
                dismissProgressBar()
                val bundle = Bundle()
                // ApiCallback passes only non-null data, and id is the one field this check fills.
                bundle.putString(AppConstant.INTENT_EXTRAS.USER_ID, t!!.id)
                launchActivity(ResetPasswordActivity::class.java, bundle)
                // Finishing here means Back from the reset screen skips the code entry.
                finish()
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                if (!TextUtils.isEmpty(error?.msg)) {
                    DialogUtils.showValidationDialog(this@OtpVerificationActivity, error?.msg)
                }
            }
        })
    }

    private fun validate(): Boolean {
        // Trimming rejects a code made only of spaces, matching the trimmed value that is sent.
        if (TextUtils.isEmpty(edt_otp.text.toString().trim())) {
            DialogUtils.showValidationDialog(this, getString(R.string.otp_empty_error))
            return false
        }
        return true
    }
}
