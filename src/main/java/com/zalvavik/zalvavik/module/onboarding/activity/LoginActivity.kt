/*
 * Runs the login screen: it sets up the build-dependent links, the password visibility toggle, the
 * language radios and the links to signup, subscription, forgot-password, website and support
 * email. Login goes through validate() and then callLoginApi(), which stores the returned user
 * fields in PreferenceKeeper and opens HomeActivity. The saved language is applied on each create.
 * Choosing a language saves it and restarts this activity, so the layout is inflated again with
 * the new locale's strings.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.app.BuildConfig
import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Tracks whether the password is shown in plain text. It starts false, so the first tap on the
    // eye reveals the password.
    private var isPassVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initViews()
    }

    private fun initViews() {

        if ("prodClient".contains("PhotoApp") || "prodClient".contains("Client")) {
            tv_web_link.text = (BuildConfig.WEB_URL.removePrefix("https://"))
        }

        // This branch sets which of the language picker and signup text or the assistance text and
        // support email are visible.
        if ("prodClient".contains("Client")) {
            rl_select_lang.visibility = View.VISIBLE
            tv_signup_txt.visibility = View.VISIBLE
            tv_need_assistance.visibility = View.GONE
            tv_email_us.visibility = View.GONE
        } else {
            rl_select_lang.visibility = View.GONE
            tv_signup_txt.visibility = View.GONE
            tv_need_assistance.visibility = View.VISIBLE
            tv_email_us.visibility = View.VISIBLE

            if ("prodClient".contains("PhotoApp")) {
                tv_email_us.text = ("support.one@mail.example")
            } else {
                tv_email_us.text = ("support.two@mail.example")
            }
        }

        tv_email_us.setOnClickListener {
            sendMail()
        }

        tv_signup.setOnClickListener {
            launchActivity(SubscriptionActivity::class.java)
        }
        tv_login.setOnClickListener {
            if (validate()) {
                callLoginApi()
            }
        }
        tv_forgot_pass.setOnClickListener {
            launchActivity(ForgotPasswordActivity::class.java)
        }
        tv_web_link.setOnClickListener {
            goToWeb()
        }
        view_eye.setOnClickListener {
            if (isPassVisible) {
                // Masked state: password input type with the "eye" icon. The plain-text branch
                // below sets TYPE_CLASS_TEXT alone and shows "eye_hide".
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0)
                isPassVisible = false
            } else {
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.eye_hide,
                    0
                )
                isPassVisible = true
            }
        }

        // The language is saved, then applied, then the activity is relaunched and finished; the
        // new instance reads the saved value in the block at the end of initViews.
        radio_spanish.setOnClickListener {
            radio_eng.isChecked = false
            radio_spanish.isChecked = true
            PreferenceKeeper.getInstance()?.apply {
                appLang = "es"
            }
            AppUtils.setLang("es", this)
            launchActivity(LoginActivity::class.java)
            finish()
        }

        radio_eng.setOnClickListener {
            radio_spanish.isChecked = false
            radio_eng.isChecked = true
            PreferenceKeeper.getInstance()?.apply {
                appLang = "en"
            }
            AppUtils.setLang("en", this)
            launchActivity(LoginActivity::class.java)
            finish()
        }

        tv_signup_txt.setOnClickListener {
            launchActivity(SignupActivity::class.java)
        }

        // The safe call yields null when there is no instance or no value, and null.equals("es")
        // is false, so anything other than "es" falls back to English.
        if (PreferenceKeeper.getInstance()?.appLang.equals("es")) {
            radio_spanish.isChecked = true
            radio_eng.isChecked = false
            AppUtils.setLang("es", this)

            // Layout still shows English text, so restart to pick up the new locale
            if (tv_login_top.text.toString().equals("Login")) {
                launchActivity(LoginActivity::class.java)
                finish()
            }
        } else {
            radio_spanish.isChecked = false
            radio_eng.isChecked = true
            AppUtils.setLang("en", this)
        }

    }

    private fun callLoginApi() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }
        showProgressBar(this)
        // Both fields are trimmed before sending, which matches the trimmed checks in validate().
        val call = ApiClient.getRequest()?.login(
            edt_email.text.toString().trim(),
            edt_pass.text.toString().trim()
        )
        call!!.enqueue(object : ApiCallback<UserModel>(this) {
            override fun onSuccess(successModel: UserModel?) {
                dismissProgressBar()
                // Every field except website and profile_pic is written on each login. website and
                // profile_pic are written only when non-null, so a null in the response leaves the
                // earlier stored value in place.
                PreferenceKeeper.getInstance()?.apply {
                    setIsLoggedIn(true)
                }
                PreferenceKeeper.getInstance()?.apply {
                    userName = successModel!!.name
                }
                PreferenceKeeper.getInstance()?.apply {
                    userEmail = successModel!!.email
                }
                PreferenceKeeper.getInstance()?.apply {
                    userAccessToken = successModel!!.token
                }
                PreferenceKeeper.getInstance()?.apply {
                    userId = successModel!!.id
                }
                if (successModel!!.website != null) {
                    PreferenceKeeper.getInstance()?.apply {
                        farmasiCode = successModel.website
                    }
                }
                if (successModel.profile_pic != null) {
                    PreferenceKeeper.getInstance()?.apply {
                        userImage = successModel.profile_pic
                    }
                }
                PreferenceKeeper.getInstance()?.apply {
                    // The subscription is written even when null, which replaces any earlier plan.
                    userSubscription = successModel.subscription_plan
                }

                launchActivity(HomeActivity::class.java)
                // This screen is finished, so Back from HomeActivity does not return to the login
                // form.
                finish()
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                // As in the forgot-password flow, an error with no message only hides the progress
                // bar.
                if (!TextUtils.isEmpty(error?.msg)) {
                    DialogUtils.showValidationDialog(
                        this@LoginActivity,
                        error?.msg
                    )
                }
            }

        })
    }

    // Checks stop at the first failure, so only one dialog appears: empty email, then empty
    // password, then a short password.
    private fun validate(): Boolean {
        if (TextUtils.isEmpty(edt_email.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this,
                getString(R.string.email_empty_error)
            )
            return false
        }
        if (TextUtils.isEmpty(edt_pass.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this,
                getString(R.string.pass_empty_error)
            )
            return false
        }
        // Length is measured after trimming, e.g. " abc12 " gives 5 characters and is rejected,
        // while "abc123" passes.
        if (edt_pass.text.toString().trim().length < 6) {
            DialogUtils.showValidationDialog(
                this, getString(R.string.pass_invalid_error)
            )
            return false
        }
        return true
    }

    override fun onBackPressed() {
        // finishAffinity closes every activity in this task below this one too, so Back leaves the
        // app instead of returning to an earlier screen.
        finishAffinity()
    }

    private fun goToWeb() {
        val uri: Uri = Uri.parse(BuildConfig.WEB_URL)
        // Unlike sendMail, this call has no try/catch, so a device with no app for ACTION_VIEW on
        // this URI throws here.
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    private fun sendMail() {
        val emailAddress: String =
            if ("prodClient".contains("PhotoApp")) {
                "support.one@mail.example"
            } else {
                "support.two@mail.example"
            }
        val mailString = "mailto:${emailAddress}"

        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email addresses.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse(mailString)
        }

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no mail app the exception is only logged, and the user gets no feedback on
            // screen.
            Log.d("EXCEPTION", "GMAIL not found")
        }
    }

}
