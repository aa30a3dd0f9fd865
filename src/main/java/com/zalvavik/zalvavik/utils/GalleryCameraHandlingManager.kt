/*
 * Single shared helper that keeps the activity, provider, request code and camera file between
 * starting a capture and the results the screen forwards. Calls must come in order: captureMedia,
 * then onRequestPermissionsResult when a permission was asked, then onActivityResult. The camera
 * writes into a cache file exposed through a FileProvider uri. A gallery pick is copied into a new
 * cache file. Both report an absolute path, or null, to provider.getImagePathWithUri. Because the
 * instance is shared, each captureMedia call replaces the previous screen's state.
 */
package com.zalvavik.zalvavik.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Gets an image from the camera or the gallery as a local file. The screen forwards its results:
 * request codes 0 (camera) and 1 (gallery) to onActivityResult, and the permission codes 2
 * (camera) and 3 (gallery) to onRequestPermissionsResult.
 */
class GalleryCameraHandlingManager private constructor() {

    /**
     * Results that arrive before any captureMedia call are ignored, because activity and provider
     * are still null.
     */
    private var activity: Activity? = null
    private var provider: ImageUriProvider? = null
    /**
     * Code used to start the camera or gallery activity. onActivityResult treats a result as a
     * camera capture only when its code equals CAPTURE_IMAGE.
     */
    private var requestCode = AppConstant.REQUEST_CODE.CAPTURE_IMAGE
    /**
     * Set by openCamera and read back when the camera result returns.
     */
    private var cameraFile: File? = null
    private var cameraUri: Uri? = null

    companion object {
        /**
         * Created eagerly and shared by every screen.
         */
        private val manager = GalleryCameraHandlingManager()

        @JvmStatic
        fun getInstance(): GalleryCameraHandlingManager = manager
    }

    /**
     * Asks for the camera or storage permission first when it is missing; the capture then starts
     * from onRequestPermissionsResult.
     */
    fun captureMedia(activity: Activity, isCamera: Boolean, requestCode: Int, provider: ImageUriProvider) {
        this.activity = activity
        this.provider = provider
        this.requestCode = requestCode
        val permission = if (isCamera) AppConstant.PERMISSION.CAMERA else AppConstant.PERMISSION.READ_EXTERNAL
        // Without the permission, only the request is made here. The intent is started later from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity, arrayOf(permission),
                if (isCamera) AppConstant.REQUEST_CODE.CAMERA_PERMISSION else AppConstant.REQUEST_CODE.GALLERY_PERMISSION
            )
        } else if (isCamera) {
            openCamera(activity)
        } else {
            openGallery(activity)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val activity = activity ?: return
        // A denial, or an empty result from a cancelled request, stops here and the provider is
        // not called.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) return
        if (requestCode == AppConstant.REQUEST_CODE.CAMERA_PERMISSION) openCamera(activity)
        else if (requestCode == AppConstant.REQUEST_CODE.GALLERY_PERMISSION) openGallery(activity)
    }

    /**
     * Hands the image file's path to the provider, or null when nothing was obtained.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val activity = activity ?: return
        val provider = provider ?: return
        // Cancelled or failed: the provider gets two nulls.
        if (resultCode != Activity.RESULT_OK) {
            provider.getImagePathWithUri(null, null)
            return
        }
        if (requestCode == AppConstant.REQUEST_CODE.CAPTURE_IMAGE) {
            val file = cameraFile
            // A camera app that ignored EXTRA_OUTPUT returns only a small bitmap.
            val thumbnail = data?.extras?.get("data") as? Bitmap
            // Writes the thumbnail only when the camera left the file empty and returned one. JPEG
            // quality 100 means the least compression.
            if (file != null && file.length() == 0L && thumbnail != null) {
                FileOutputStream(file).use { thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            }
            // The path is reported only for a non-empty file. The FileProvider uri is passed even
            // when the path is null.
            provider.getImagePathWithUri(if (file != null && file.length() > 0) file.absolutePath else null, cameraUri)
        } else {
            // Any code other than CAPTURE_IMAGE is handled as a gallery pick.
            val uri = data?.data
            val file = newImageFile(activity)
            // If there is no uri or no stream, nothing is written. The file then has length 0 and
            // the path reported is null.
            uri?.let { activity.contentResolver.openInputStream(it) }?.use { input ->
                FileOutputStream(file).use { input.copyTo(it) }
            }
            provider.getImagePathWithUri(if (file.length() > 0) file.absolutePath else null, uri)
        }
    }

    private fun openCamera(activity: Activity) {
        val file = newImageFile(activity)
        // The authority must match a provider declared for packageName plus ".fileprovider". The
        // grant flags let the camera app write to the uri and read it.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        cameraFile = file
        cameraUri = uri
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, requestCode)
    }

    private fun openGallery(activity: Activity) {
        activity.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode)
    }

    private fun newImageFile(activity: Activity): File {
        // Files go under cacheDir/images, named by the current millisecond.
        val dir = File(activity.cacheDir, "images")
        dir.mkdirs()
        return File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
    }
}
