/*
 * Runs the sign-up screen: it styles the two guideline texts, lets the user pick a company through
 * a search screen, choose a profile photo by camera or gallery, and toggle password visibility.
 * Pressing sign up runs validate, and only when every check passes does callSignupApi send either
 * a multipart request carrying the photo or a plain request without it. Company search results,
 * image results and permission results all come back through onActivityResult and
 * onRequestPermissionsResult, which route them by request code. On success the returned user is
 * written to PreferenceKeeper, and the screen opens SubscriptionActivity and finishes.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View

import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.BaseResponse
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.ApplicationUtils
import com.zalvavik.zalvavik.utils.CustomTypefaceSpan
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ImageUriProvider
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.Validator

import kotlinx.android.synthetic.main.activity_signup.*

import java.io.File
import java.sql.Timestamp

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call

/**
 * Keeps the chosen company, photo and password visibility in fields, because they are set in
 * callbacks and read later when signing up.
 */
class SignupActivity : BaseActivity() {

    /**
     * Request code for the company search opened from view_company_name; onActivityResult matches
     * it to pick up the chosen id and name.
     */
    private val SEARCH_COMPANY_CODE: Int = 1000
    /**
     * Assigned in onActivityResult after a successful company search (and kept across
     * recreation), and read by callSignupApi, so a search result must arrive before signup is sent.
     */
    private lateinit var companyId: String
    /**
     * Tracks whether the password is shown as plain text; view_eye flips this flag together with
     * the input type and icon, so the three stay in step.
     */
    private var isPassVisible = false
    /**
     * Set from the image picker callback; when non-null, callSignupApi attaches it as a multipart
     * part.
     */
    var mSelectedFile: File? = null
    private var requestFile: RequestBody? = null
    /**
     * Built in callSignupApi and kept as a field, so once set it stays set; its presence selects
     * the multipart signup call.
     */
    private var file: MultipartBody.Part? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        // Restores a company id saved before recreation, so a search made earlier still counts for
        // signup.
        savedInstanceState?.getString(AppConstant.PrefsName.COMPANY_ID)?.let { companyId = it }
        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Guarded because reading an uninitialized lateinit property throws; nothing is saved if
        // no company has been picked.
        if (::companyId.isInitialized) outState.putString(AppConstant.PrefsName.COMPANY_ID, companyId)
    }

    private fun initViews() {
        tv_gmail_link.text = "contact@mail.example"
        tv_gmail_link.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ApplicationUtils.sendMail(this@SignupActivity, "contact@mail.example")
            }
        })

        // Both fonts are loaded from assets; the black one bolds the guideline prefixes, and the
        // light one styles the rest and the checkbox.
        val boldTypeface = Typeface.createFromAsset(getAssets(), "NotoSans-Black.ttf")
        val normalTypeface = Typeface.createFromAsset(getAssets(), "NotoSans-Light.ttf")

        cb_guidelines.typeface = normalTypeface

        val freeUsersGuideline = SpannableStringBuilder(getString(R.string.free_users_guideline))
        val proUsersGuideline = SpannableStringBuilder(getString(R.string.pro_users_guideline))

        val freeIndex: Int
        val proIndex: Int

        // Length of the bold prefix depends on the app language
        if ("en".equals(PreferenceKeeper.getInstance()?.appLang)) {
            // The first freeIndex or proIndex characters are made bold and the rest light; in
            // English, for example, characters 0 to 11 of the free text are bold and characters
            // from 12 onward are light.
            freeIndex = 12
            proIndex = 11
        } else {
            freeIndex = 17
            proIndex = 14
        }

        freeUsersGuideline.setSpan(
            CustomTypefaceSpan("", boldTypeface), 0, freeIndex,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        freeUsersGuideline.setSpan(
            CustomTypefaceSpan("", normalTypeface), freeIndex, freeUsersGuideline.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv_free_user.text = freeUsersGuideline

        proUsersGuideline.setSpan(
            CustomTypefaceSpan("", boldTypeface), 0, proIndex,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        proUsersGuideline.setSpan(
            CustomTypefaceSpan("", normalTypeface), proIndex, proUsersGuideline.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        tv_pro_user.text = proUsersGuideline

        tv_login.setOnClickListener {
            launchActivity(LoginActivity::class.java)
        }

        view_company_name.setOnClickListener {
            startActivityForResult(
                Intent(this, SearchCompanyActivity::class.java),
                SEARCH_COMPANY_CODE
            )
        }

        tv_signup.setOnClickListener {
            // Nothing is sent unless validate returns true; validate has already shown the reason
            // for the first failing check.
            if (validate()) {
                callSignupApi()
            }
        }

        view_eye.setOnClickListener {
            // When the password is visible, switch back to a password input type and show the eye
            // icon; otherwise show plain text with the eye_hide icon.
            if (isPassVisible) {
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.eye, 0
                )
                isPassVisible = false
            } else {
                edt_pass.inputType = InputType.TYPE_CLASS_TEXT
                edt_pass.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.eye_hide, 0
                )
                isPassVisible = true
            }
        }

        iv_edit.setOnClickListener {
            DialogUtils.openDialogCameraGallary(this@SignupActivity,
                object : IDialogUploadListener {
                    // Removing does nothing here, so mSelectedFile keeps any earlier choice.
                    override fun onRemove() {
                    }

                    override fun onClick(isCamera: Boolean) {

                        // The request code picked here is the one onActivityResult matches to pass
                        // the camera or gallery result back to the same manager.
                        GalleryCameraHandlingManager.getInstance().captureMedia(
                            this@SignupActivity,
                            isCamera,
                            if (isCamera) {
                                AppConstant.REQUEST_CODE.CAPTURE_IMAGE
                            } else {
                                AppConstant.REQUEST_CODE.GALLARY_IMAGE
                            }, object : ImageUriProvider {
                                override fun getImagePathWithUri(imagepath: Any?, uri: Uri?) {
                                    // A null path leaves mSelectedFile and the preview unchanged.
                                    if (imagepath != null) {
                                        mSelectedFile = File(imagepath.toString())
                                        // Integer division by 1024 means the preview loads only
                                        // for files of at least 1024 bytes: 900 bytes gives 0 and
                                        // is skipped, while 2048 gives 2 and loads. The file is
                                        // kept for upload either way.
                                        if (mSelectedFile!!.length() / (1024) > 0) {
                                            Glide.with(this@SignupActivity)
                                                .load(mSelectedFile)
                                                .apply(
                                                    RequestOptions
                                                        .placeholderOf(R.drawable.placeholder)
                                                )
                                                .into(iv_user)
                                        }
                                    }
                                }
                            })
                    }
                })
        }
    }

    /**
     * Builds both request forms from the trimmed fields and companyId, sends one of them, and
     * handles the reply through ApiCallback.
     */
    private fun callSignupApi() {
        showProgressBar(this@SignupActivity)

        val apiRequest = ApiClient.getRequest()

        if (mSelectedFile != null) {
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mSelectedFile!!)
            // The photo is sent as the part named image, with a file name made of "file", the
            // Timestamp text of the current time, and ".jpeg".
            file = MultipartBody.Part.createFormData(
                "image", "file" + Timestamp(System.currentTimeMillis()) + ".jpeg", requestFile
            )
        }

        // Each field is trimmed the same way validate trims it, so the values sent match the
        // values that were checked.
        val name = RequestBody.create(MediaType.parse("text/plain"), edt_name.text.toString().trim())
        val email = RequestBody.create(MediaType.parse("text/plain"), edt_email.text.toString().trim())
        val password = RequestBody.create(MediaType.parse("text/plain"), edt_pass.text.toString().trim())
        val farmasi_code =
            RequestBody.create(MediaType.parse("text/plain"), edt_farmasi_code.text.toString().trim())
        val companyIdBody = RequestBody.create(MediaType.parse("text/plain"), companyId)


        // Plain-field request, which is sent only when no photo part has been built.
        val call: Call<BaseResponse<UserModel>> =
            apiRequest!!.signup(
                edt_name.text.toString().trim(),
                edt_email.text.toString().trim(),
                edt_pass.text.toString().trim(),
                companyId,
                edt_farmasi_code.text.toString().trim()
            )

        // Chooses the multipart variant whenever file is set; it carries the same trimmed values
        // as text/plain request bodies.
        val call1: Call<BaseResponse<UserModel>> =
            if (file != null) {
                apiRequest.signup(file!!, name, email, password, companyIdBody, farmasi_code)
            } else {
                call
            }

        call1.enqueue(object : ApiCallback<UserModel>(
            this@SignupActivity
        ) {
            // The progress bar is dismissed first; a dialog appears only when the error carries a
            // non-empty message.
            override fun onError(error: ErrorBase?) {
                dismissProgressBar()

                if (!TextUtils.isEmpty(error?.getMsg())) {
                    DialogUtils.showValidationDialog(
                        this@SignupActivity,
                        error?.getMsg()
                    )
                }
            }

            override fun onSuccess(userModel: UserModel?) {
                dismissProgressBar()
                // Session data is stored before the next screen is launched, so it is already in
                // place when that screen starts.
                PreferenceKeeper.getInstance()?.setIsLoggedIn(true)

                // A null userModel would throw at this assertion, before any later preference is
                // written.
                PreferenceKeeper.getInstance()
                    ?.setUserName(userModel!!.name)

                PreferenceKeeper.getInstance()?.setUserEmail(userModel!!.email)

                // The picture and website are written only when present, so any values stored
                // earlier stay otherwise; the website is stored as the farmasi code.
                if (userModel!!.profile_pic != null) {
                    PreferenceKeeper.getInstance()?.setUserImage(userModel.profile_pic)
                }

                if (userModel.website != null) {
                    PreferenceKeeper.getInstance()?.setFarmasiCode(userModel.website)
                }

                PreferenceKeeper.getInstance()?.setUserId(userModel.id)
                PreferenceKeeper.getInstance()?.setUserAccessToken(userModel.token)

                // FROM_WHERE set to SIGNUP is passed to SubscriptionActivity, and finish removes
                // the sign-up screen from the back stack.
                val bundle = Bundle()
                bundle.putString(
                    AppConstant.PrefsName.FROM_WHERE,
                    AppConstant.PrefsName.SIGNUP
                )
                launchActivity(SubscriptionActivity::class.java, bundle)
                finish()
            }
        })
    }

    /**
     * Runs its checks in a fixed order: company, name, code, email present, email format, password
     * present, password length, and guidelines. The first check that fails shows its message and
     * returns false, so at most one dialog appears per tap.
     */
    private fun validate(): Boolean {
        if (TextUtils.isEmpty(edt_company.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this@SignupActivity,
                getString(R.string.company_empty_error)
            )
            return false
        }

        if (TextUtils.isEmpty(edt_name.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this@SignupActivity,
                getString(R.string.name_empty_error)
            )
            return false
        }

        if (TextUtils.isEmpty(edt_farmasi_code.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this@SignupActivity,
                getString(R.string.farmasi_code_empty_error)
            )
            return false
        }

        if (TextUtils.isEmpty(edt_email.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this@SignupActivity,
                getString(R.string.email_empty_error)
            )
            return false
        }

        if (!Validator.isValidEmail(edt_email.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this@SignupActivity,
                getString(R.string.email_invalid_error)
            )
            return false
        }

        if (TextUtils.isEmpty(edt_pass.text.toString().trim())) {
            DialogUtils.showValidationDialog(
                this@SignupActivity,
                getString(R.string.pass_empty_error)
            )
            return false
        }

        // The length is counted after trimming, so "  abc12 " counts as 5 characters and is
        // rejected.
        if (edt_pass.text.toString().trim().length < 6) {
            DialogUtils.showValidationDialog(
                this@SignupActivity,
                getString(R.string.pass_invalid_error)
            )
            return false
        }

        if (!cb_guidelines.isChecked) {
            DialogUtils.showValidationDialog(
                this@SignupActivity,
                getString(R.string.guidelines_unchecked_error)
            )
            return false
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A company result is taken only on RESULT_OK, so cancelling the search keeps the earlier
        // company. The id extra is asserted non-null here.
        if (requestCode == SEARCH_COMPANY_CODE && resultCode == RESULT_OK) {
            companyId = data!!.getStringExtra(AppConstant.PrefsName.COMPANY_ID)!!
            edt_company.setText(data.getStringExtra(AppConstant.PrefsName.COMPANY_NAME))
        } else if (requestCode == AppConstant.REQUEST_CODE.CAPTURE_IMAGE || requestCode == AppConstant.REQUEST_CODE.GALLARY_IMAGE) {
            GalleryCameraHandlingManager.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera and gallery permission codes are forwarded, to the same manager that
        // handles capture.
        if (requestCode == AppConstant.REQUEST_CODE.CAMERA_PERMISSION || requestCode == AppConstant.REQUEST_CODE.GALLERY_PERMISSION) {
            GalleryCameraHandlingManager.getInstance().onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

}
