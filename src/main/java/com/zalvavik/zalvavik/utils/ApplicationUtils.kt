package com.zalvavik.zalvavik.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Log

object ApplicationUtils {

    /**
     * Opens a mail app addressed to email. With no mail app installed nothing happens.
     */
    fun sendMail(context: Activity?, email: String) {
        try {
            context?.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
        } catch (e: ActivityNotFoundException) {
            Log.d("EXCEPTION", "No mail app found")
        }
    }

    /**
     * Turns the bitmap upright as the file's EXIF orientation says. Throws if the file can't be
     * read.
     */
    fun modifyOrientation(bitmap: Bitmap, imageAbsolutePath: String): Bitmap {
        val orientation = ExifInterface(imageAbsolutePath)
            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.preScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.preScale(1f, -1f)
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Puts leading spaces before the text; null stays null.
     */
    fun addPreSpaces(text: String?): String? {
        return text?.let { "  $it" }
    }
}
