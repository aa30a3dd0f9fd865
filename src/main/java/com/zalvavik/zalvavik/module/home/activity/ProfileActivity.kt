/*
 * Shows the signed-in user's stored profile, lets the user edit it, and saves the changes to the
 * server. On start, values are read from PreferenceKeeper into the fields. One button switches
 * into edit mode and, on the next tap, validates and sends the changes. A new photo can be chosen
 * through GalleryCameraHandlingManager, which needs this activity to pass on its activity results
 * and permission results. A successful save writes the returned user back to preferences and locks
 * the fields again.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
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
import com.zalvavik.zalvavik.module.onboarding.activity.ResetPasswordActivity
import com.zalvavik.zalvavik.module.onboarding.activity.SubscriptionActivity
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ImageUriProvider
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.Validator

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.File
import java.sql.Timestamp

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call

class ProfileActivity : BaseActivity() {
    /**
     * Multipart image part built in callEditProfileApi from mSelectedFile; when it is non-null,
     * the upload uses the multipart overload of editProfile.
     */
    private var file: MultipartBody.Part? = null
    /**
     * False means read-only. The first tap on tv_save_changes sets it to true, and only a
     * successful save sets it back to false.
     */
    private var isEdit = false
    /**
     * Photo picked through the camera/gallery callback, kept until the next save uploads it.
     */
    var mSelectedFile: File? = null
    private var requestFile: RequestBody? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        init()
    }

    private fun init() {
        //set data according to saved preferences of user.
        setData()

        // One button with two roles: in read-only mode it unlocks the fields, and in edit mode it
        // saves.
        tv_save_changes.setOnClickListener {
            if (isEdit) {
                // validate shows its own dialog on failure, so nothing is sent and edit mode stays
                // on.
                if (validate()) {
                    callEditProfileApi()
                }
            } else {
                // Mirrors the reset done in onSuccess: fields enabled, photo picker shown, button
                // relabelled.
                isEdit = true
                edt_name.isEnabled = true
                edt_farmasi_code.isEnabled = true
                edt_email.isEnabled = true
                iv_edit.visibility = View.VISIBLE
                tv_save_changes.text = getString(R.string.save_changes)
            }
        }

        iv_back.setOnClickListener {
            finish()
        }

        iv_edit.setOnClickListener {
            // The dialog reports camera or gallery, and the matching request code is passed on.
            // The manager later returns the picked path through ImageUriProvider, after
            // onActivityResult forwards the result.
            DialogUtils.openDialogCameraGallary(this@ProfileActivity, object : IDialogUploadListener {
                override fun onClick(isCamera: Boolean) {
                    // media type 1 for gallery, 0 for camera
                    GalleryCameraHandlingManager.getInstance().captureMedia(
                        this@ProfileActivity,
                        isCamera,
                        if (!isCamera) AppConstant.REQUEST_CODE.GALLARY_IMAGE else AppConstant.REQUEST_CODE.CAPTURE_IMAGE,
                        object : ImageUriProvider {
                            override fun getImagePathWithUri(imagepath: Any?, uri: Uri?) {
                                if (imagepath != null) {
                                    // The file is kept even when the preview is skipped. The
                                    // preview needs at least 1024 bytes: an 800-byte file gives
                                    // 800 / 1024 = 0, so no preview is shown, but it is still
                                    // uploaded on save.
                                    mSelectedFile = File(imagepath.toString())
                                    val file = mSelectedFile!!
                                    val fileSize = file.length()
                                    if (fileSize / 1024 > 0) {
                                        Glide.with(this@ProfileActivity).load(mSelectedFile)
                                            .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                                            .into(iv_user)
                                    }
                                }
                            }
                        })
                }

                override fun onRemove() {
                }
            })
        }

        tv_change_password.setOnClickListener {
            launchActivity(ResetPasswordActivity::class.java)
        }

        tv_manage_subscription.setOnClickListener {
            launchActivity(SubscriptionActivity::class.java)
        }
    }

    /**
     * Checks run in order (name, code, email empty, email format) and stop at the first failure,
     * so at most one dialog appears. Text is trimmed first, so "   " counts as empty.
     */
    private fun validate(): Boolean {
        if (TextUtils.isEmpty(edt_name.text.toString().trim())) {
            DialogUtils.showValidationDialog(this@ProfileActivity, getString(R.string.name_empty_error))
            return false
        } else if (TextUtils.isEmpty(edt_farmasi_code.text.toString().trim())) {
            DialogUtils.showValidationDialog(this@ProfileActivity, getString(R.string.farmasi_code_empty_error))
            return false
        } else if (TextUtils.isEmpty(edt_email.text.toString().trim())) {
            DialogUtils.showValidationDialog(this@ProfileActivity, getString(R.string.email_empty_error))
            return false
        } else if (!Validator.isValidEmail(edt_email.text.toString().trim())) {
            DialogUtils.showValidationDialog(this@ProfileActivity, getString(R.string.email_invalid_error))
            return false
        }
        return true
    }

    /**
     * Only non-empty stored values are written, so empty preferences leave the layout's own text
     * and image in place.
     */
    private fun setData() {
        if (!TextUtils.isEmpty(PreferenceKeeper.getInstance()?.userName)) {
            edt_name.setText(PreferenceKeeper.getInstance()?.userName)
        }
        if (!TextUtils.isEmpty(PreferenceKeeper.getInstance()?.farmasiCode)) {
            edt_farmasi_code.setText(PreferenceKeeper.getInstance()?.farmasiCode)
        }
        if (!TextUtils.isEmpty(PreferenceKeeper.getInstance()?.userEmail)) {
            edt_email.setText(PreferenceKeeper.getInstance()?.userEmail)
        }
        if (!TextUtils.isEmpty(PreferenceKeeper.getInstance()?.userImage)) {
            Glide.with(this)
                .load(PreferenceKeeper.getInstance()?.userImage)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                .into(iv_user)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 0: camera capture, 1: gallery pick
        if (requestCode == AppConstant.REQUEST_CODE.CAPTURE_IMAGE || requestCode == AppConstant.REQUEST_CODE.GALLARY_IMAGE)
            GalleryCameraHandlingManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Camera and gallery permission results go to the manager so it can continue the capture it
     * started.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 2: camera permission, 3: gallery permission
        if (requestCode == AppConstant.REQUEST_CODE.CAMERA_PERMISSION || requestCode == AppConstant.REQUEST_CODE.GALLERY_PERMISSION)
            GalleryCameraHandlingManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * The progress bar shown here is dismissed in both onSuccess and onError.
     */
    private fun callEditProfileApi() {
        showProgressBar(this@ProfileActivity)
        val request = ApiClient.getRequest()
        if (mSelectedFile != null) {
            // The file part is named "image", with a filename made from "file", the Timestamp
            // string of the current time, and ".jpeg".
            requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mSelectedFile!!)
            file = MultipartBody.Part.createFormData("image", "file" + Timestamp(System.currentTimeMillis()) + ".jpeg", requestFile!!)
        }
        val name: RequestBody = RequestBody.create(MediaType.parse("text/plain"), edt_name.text.toString().trim())
        val email: RequestBody = RequestBody.create(MediaType.parse("text/plain"), edt_email.text.toString().trim())
        val farmasiCode: RequestBody = RequestBody.create(MediaType.parse("text/plain"), edt_farmasi_code.text.toString().trim())
        // The plain-string call is always built, then replaced below by the multipart overload
        // when an image part exists.
        var call: Call<BaseResponse<UserModel>> = request!!.editProfile(
            edt_name.text.toString().trim(),
            edt_email.text.toString().trim(),
            edt_farmasi_code.text.toString().trim(),
        )
        if (file != null) {
            call = request.editProfile(file!!, name, email, farmasiCode)
        }

        call.enqueue(object : ApiCallback<UserModel>(this) {
            override fun onSuccess(t: UserModel?) {
                dismissProgressBar()
                DialogUtils.showValidationDialog(this@ProfileActivity, getString(R.string.profile_update_msg))
                // profile_pic and website are stored only when present, so earlier saved values
                // survive a response without them. The website field is stored as the farmasi
                // code.
                if (t!!.profile_pic != null) {
                    PreferenceKeeper.getInstance()?.userImage = t.profile_pic!!
                }
                if (t.website != null) {
                    PreferenceKeeper.getInstance()?.farmasiCode = t.website!!
                }
                // Name and email are overwritten with the server's values, which setData will show
                // the next time this screen opens.
                PreferenceKeeper.getInstance()?.setIsLoggedIn(true)
                PreferenceKeeper.getInstance()?.userName = t.name
                PreferenceKeeper.getInstance()?.userEmail = t.email

                // Returns to read-only mode, undoing what the first button tap did in init.
                edt_name.isEnabled = false
                edt_farmasi_code.isEnabled = false
                edt_email.isEnabled = false
                iv_edit.visibility = View.GONE
                tv_save_changes.text = getString(R.string.edit)
                isEdit = false
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                // A dialog appears only when the error carries a message. Edit mode stays on, so
                // the user can correct the fields and retry.
                if (!TextUtils.isEmpty(error?.msg)) {
                    DialogUtils.showValidationDialog(this@ProfileActivity, error?.msg)
                }
            }
        })
    }

}
