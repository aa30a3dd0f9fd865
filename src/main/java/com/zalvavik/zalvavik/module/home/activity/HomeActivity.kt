/*
 * Hosts the main screen. On creation it shows a progress bar and fetches the user profile. Only
 * when the stored subscription plan already matches the server's does it wire the footer tabs,
 * apply the saved language and register the push token; a changed plan is saved and the activity
 * restarts itself instead. Tabs swap fragments into one container through setCurrentFragment, and
 * the camera-roll tab opens a camera/gallery dialog whose picked file is sent to DesignActivity,
 * with activity and permission results forwarded to the shared GalleryCameraHandlingManager.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.enums.EScreenType
import com.zalvavik.zalvavik.fragment.FragmentFactory
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.onboarding.model.MessageModel
import com.zalvavik.zalvavik.module.onboarding.model.UserModel
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ImageUriProvider
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Click listeners are not attached here; initViews runs only from the profile callback, so
        // the footer stays inert until that request succeeds with an unchanged plan.
        setContentView(R.layout.activity_home)
        getUserDetails()
    }

    /**
     * Selects the home fragment before wiring tabs, so the container is filled as soon as views
     * are initialised.
     */
    private fun initViews() {
        setCurrentFragment(EScreenType.HOME_SCREEN.ordinal)
        findViewById<LinearLayout>(R.id.ll_home).setOnClickListener {
            setCurrentFragment(EScreenType.HOME_SCREEN.ordinal)
            // Both tabs load the same home_selected drawable and differ only in tint: black when
            // home is chosen, color_77869E when profile is chosen, so the single cb_home icon
            // shows which tab is active. The !! throws if the drawable cannot be resolved.
            val homeDrawable = AppCompatResources.getDrawable(
                this, R.drawable.home_selected
            )
            homeDrawable!!.let {
                val wrappedDrawable = DrawableCompat.wrap(it)
                DrawableCompat.setTint(
                    wrappedDrawable,
                    ContextCompat.getColor(this, R.color.colorBlack)
                )
                findViewById<ImageView>(R.id.cb_home).setImageDrawable(wrappedDrawable)
            }
        }
        findViewById<LinearLayout>(R.id.ll_camera_roll).setOnClickListener {
            showImageSelectionDialog()
        }
        findViewById<LinearLayout>(R.id.ll_profile).setOnClickListener {
            setCurrentFragment(EScreenType.PROFILE_SCREEN.ordinal)
            val homeDrawable = AppCompatResources.getDrawable(
                this, R.drawable.home_selected
            )
            homeDrawable!!.let {
                val wrappedDrawable = DrawableCompat.wrap(it)
                DrawableCompat.setTint(
                    wrappedDrawable,
                    ContextCompat.getColor(this, R.color.color_77869E)
                )
                findViewById<ImageView>(R.id.cb_home).setImageDrawable(wrappedDrawable)
            }
        }
        // A null preference instance or null language skips the call, leaving the current locale
        // in place.
        PreferenceKeeper.getInstance()?.appLang?.let { language ->
            AppUtils.setLang(language, this)
        }
        // Token registration is tied to initViews, so it happens once per successful start and not
        // on every resume.
        setUserToken()
    }

    private fun showImageSelectionDialog() {
        DialogUtils.openDialogCameraGallary(this, object : IDialogUploadListener {
            override fun onClick(isCamera: Boolean) {
                GalleryCameraHandlingManager.getInstance().captureMedia(
                    this@HomeActivity,
                    isCamera,
                    if (isCamera) AppConstant.REQUEST_CODE.CAPTURE_IMAGE else AppConstant.REQUEST_CODE.GALLARY_IMAGE,
                    object : ImageUriProvider {
                        // Called by the manager after onActivityResult is forwarded; obj carries
                        // the file path as its string form and uri is not used.
                        override fun getImagePathWithUri(obj: Any?, uri: Uri?) {
                            if (obj != null) {
                                val mediaFile = File(obj.toString())
                                // Integer division drops the remainder, so a 900-byte file gives 0
                                // and is ignored, while a 2048-byte file gives 2 and is forwarded.
                                val imageSizeInKb: Long = mediaFile.length() / 1024
                                if (imageSizeInKb > 0) {
                                    shareToDesignScreen(mediaFile)
                                }
                            }
                        }
                    }
                )
            }

            // Required by the listener interface; removing a picture has no meaning on this
            // screen, so nothing happens.
            override fun onRemove() {

            }

        })
    }

    fun setCurrentFragment(fragmentVal: Int) {
        // fragmentVal must be a valid EScreenType ordinal; any other value makes the array lookup
        // throw.
        val screenType = EScreenType.values()[fragmentVal]
        replaceFragment(R.id.container_home, FragmentFactory.getInstance().getFragment(screenType), false)
    }

    override fun onBackPressed() {
        // Ends this activity and every activity beneath it in the task, so back leaves the app
        // instead of returning to an earlier screen.
        finishAffinity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 0 and 1 are the camera and gallery request codes passed to captureMedia
        if (requestCode == AppConstant.REQUEST_CODE.CAPTURE_IMAGE || requestCode == AppConstant.REQUEST_CODE.GALLARY_IMAGE) {
            // Other request codes are left to the superclass only, so the manager never sees
            // results it did not start.
            GalleryCameraHandlingManager.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Mirrors onActivityResult: only the camera and gallery permission codes reach the
        // manager.
        if (requestCode == AppConstant.REQUEST_CODE.CAMERA_PERMISSION || requestCode == AppConstant.REQUEST_CODE.GALLERY_PERMISSION) {
            GalleryCameraHandlingManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    fun shareToDesignScreen(file: File) {
        val intent: Intent = Intent(this@HomeActivity, DesignActivity::class.java)
        // The absolute path is passed as a string extra, so DesignActivity receives a path rather
        // than a File object.
        intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, file.absolutePath)
        startActivity(intent)
    }

    private fun setUserToken() {
        val refreshedToken = FirebaseInstanceId.getInstance()
        refreshedToken.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?> {
            override fun onComplete(task: Task<InstanceIdResult?>) {
                if (task.isSuccessful) {
                    // The token is stored before updateDeviceToken is enqueued, and that call
                    // takes no arguments. A failed task leaves the stored token untouched and
                    // sends nothing.
                    PreferenceKeeper.getInstance()?.deviceToken = task.result!!.token


                    // A null request builder or call skips the upload; success and error are only
                    // logged.
                    val apiCall = ApiClient.getRequest()?.updateDeviceToken()
                    apiCall?.enqueue(object : ApiCallback<MessageModel?>(this@HomeActivity) {
                        override fun onSuccess(model: MessageModel?) {
                            Log.d("MESSAGE", "SUCCESS")
                        }

                        override fun onError(error: ErrorBase) {
                            Log.d("MESSAGE", "ERROR")
                        }
                    })
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // isEmpty treats null and "" alike, so an unset image falls back to the mask drawable.
        // Running this on every resume keeps the footer avatar current after the profile changes
        // elsewhere.
        if (!TextUtils.isEmpty(PreferenceKeeper.getInstance()?.userImage)) {
            Glide.with(this).load(PreferenceKeeper.getInstance()?.userImage)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                .into(findViewById<View>(R.id.include_layout_footer).findViewById<CircleImageView>(R.id.iv_user))
        } else {
            Glide.with(this).load(R.drawable.mask)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                .into(findViewById<View>(R.id.include_layout_footer).findViewById<CircleImageView>(R.id.iv_user))
        }
    }

    private fun getUserDetails() {
        // Request to get user details
        showProgressBar(this)
        ApiClient.getRequest()?.getProfileDetails()
            ?.enqueue(object : ApiCallback<UserModel?>(this@HomeActivity) {
                override fun onSuccess(model: UserModel?) {
                    try {
                        // Example: stored plan "basic", server plan "pro" takes the first branch.
                        // A null model or null plan goes to initViews without touching the stored
                        // value.
                        if ((model != null && model.subscription_plan != null) && (PreferenceKeeper.getInstance()?.userSubscription != model.subscription_plan)) {

                            PreferenceKeeper.getInstance()?.userSubscription = model.subscription_plan!!
                            // The new instance fetches the profile again, finds the plans equal
                            // and then calls initViews, while this instance finishes.
                            launchActivity(HomeActivity::class.java)
                            finish()
                        } else {
                            initViews()
                        }
                    } catch (e : Exception){
                        // Any exception in either branch is only logged, so initViews may not have
                        // run, but the progress bar is still dismissed below.
                        Log.d("Exception", e.toString())
                    }
                    dismissProgressBar()
                }

                override fun onError(error: ErrorBase) {
                    // On failure only the progress bar is removed; initViews is not called, so the
                    // tabs get no click listeners.
                    dismissProgressBar()
                }
            })
    }
}
