package com.zalvavik.zalvavik.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {

    /**
     * Renders the view as it shows now into a PNG file. With no view the file is not written.
     */
    fun takeScreenshot(view: View?, activity: Activity): File {
        val file = File(activity.cacheDir, "screenshot_" + System.currentTimeMillis() + ".png")
        view?.let {
            val bitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            it.draw(Canvas(bitmap))
            writePng(bitmap, file)
        }
        return file
    }

    fun saveBitmap(bitmap: Bitmap, activity: Activity): File {
        val file = File(activity.cacheDir, "image_" + System.currentTimeMillis() + ".png")
        writePng(bitmap, file)
        return file
    }

    /**
     * Writes the bitmap to the app's own storage. For the share targets (type 1 Instagram,
     * 2 Facebook, 3 Twitter, 4 Pinterest) it is also put into the gallery, and that content uri is
     * returned; otherwise the file's uri. Without a bitmap nothing is written and "" comes back.
     */
    fun saveToInternalStorage(bitmap: Bitmap?, activity: Activity, type: Int): String {
        if (bitmap == null) return ""
        val dir = File(activity.filesDir, "images")
        dir.mkdirs()
        val file = File(dir, "AppImage" + System.currentTimeMillis() + ".png")
        writePng(bitmap, file)
        if (type != 0) {
            MediaStore.Images.Media.insertImage(activity.contentResolver, file.absolutePath, file.name, null)
                ?.let { return it }
        }
        return Uri.fromFile(file).toString()
    }

    /**
     * Storage permission; when missing it is requested and false comes back.
     */
    fun mCheckPermission(activity: Activity): Boolean {
        return mCheckPermissionForCam(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Whether permission is held; when missing it is requested and false comes back.
     */
    fun mCheckPermissionForCam(activity: Activity, permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        val requestCode = if (permission == Manifest.permission.CAMERA) AppConstant.REQUEST_CODE.CAMERA_PERMISSION
        else AppConstant.REQUEST_CODE.GALLERY_PERMISSION
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        return false
    }

    private fun writePng(bitmap: Bitmap, file: File) {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
