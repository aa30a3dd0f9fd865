/*
 * Stateless helpers on a singleton object. They check device state (external storage, active
 * network), switch the locale on an activity's resources, load asset fonts, clean text and check
 * emails, do dp and image-size arithmetic, and load bitmaps. No function shares state with
 * another, so they can be called in any order. Each reads what it needs from the Context, File or
 * Android service passed in, or from static Android APIs.
 */
package com.zalvavik.zalvavik.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import com.zalvavik.zalvavik.base.BaseActivity
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object AppUtils {
    private val TAG = AppUtils::class.java.name
    fun isExternalStorageReadOnly(): Boolean {
        val extStorageState = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED_READ_ONLY == extStorageState
    }

    /**
     * Storage mounted read-only reports MEDIA_MOUNTED_READ_ONLY rather than MEDIA_MOUNTED, so this
     * returns false in that case.
     */
    fun isExternalStorageAvailable(): Boolean{
        val extStorageState = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == extStorageState
    }

    /**
     * A null context gives a null manager and so false; the result is true only when there is an
     * active network that reports itself connected.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetwork = cm?.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Writes the locale into the activity's Resources configuration, so strings loaded from those
     * resources after the call use the new language.
     */
    fun setLang(lang:String, context:BaseActivity) {
        val locale = Locale(lang)
        val dm = context.resources.displayMetrics
        val conf = context.resources.configuration
        conf.locale = locale
        context.resources.updateConfiguration(conf, dm)
    }

    fun getDisplayLang(): String {
        return Locale.getDefault().displayLanguage
    }

    fun findTypeface(context: Context, initPath:String, typeface: String): Typeface{
        // The asset path is initPath, the platform separator and the file name, so "fonts" and
        // "a.ttf" give "fonts/a.ttf"; a missing asset makes createFromAsset throw.
        return Typeface.createFromAsset(context.assets, initPath + File.separator + typeface)
    }

    private fun getJson(strEncoded: String): String {
        val decodedBytes = Base64.decode(strEncoded.toByteArray(charset("UTF-8")), Base64.URL_SAFE)
        return String(decodedBytes, charset("UTF-8"))
    }

    /**
     * Fits the size inside the max box and keeps the aspect ratio, shrinking by whichever side
     * overshoots more; sizes already inside are returned unchanged and never enlarged. Example:
     * 4000x3000 into 1000x1000 gives ratios 4.0 and 3.0, so width becomes 1000 and height becomes
     * round(3000 / 4) = 750.
     */
    fun scaleDownInside(inWidth: Int, inHeight: Int, maxWidth: Int, maxHeight: Int): IntArray {
        var inWidth = inWidth
        var inHeight = inHeight
        if (inWidth > maxWidth || inHeight > maxHeight) {
            val widthRatio = inWidth.toDouble() / maxWidth.toDouble()
            val heightRatio = inHeight.toDouble() / maxHeight.toDouble()
            if (widthRatio > heightRatio) {
                // Result width should not exceed maxWidth.
                inHeight = Math.round(inHeight.toDouble() / widthRatio).toInt()
                inWidth = maxWidth
            } else {
                // Result height should not exceed maxHeight.
                inWidth = Math.round(inWidth.toDouble() / heightRatio).toInt()
                inHeight = maxHeight
            }
        }
        return intArrayOf(inWidth, inHeight)
    }

    /**
     * Removes every exact "<br/>" and maps null to an empty string, so "Top<br/>Picks" becomes
     * "TopPicks".
     */
    fun findLabelHeading(vic : String?): String{
        if(vic != null) {
            return Regex("<br/>").replace(vic,"")
        }
        return ""
    }

    fun convertDpToInt(context: Context, dp: Int): Int {
        // applyDimension multiplies by the display density and toInt truncates, so 3dp at density
        // 1.5 gives 4.5 and then 4.
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp.toFloat(),context.resources.displayMetrics)).toInt()
    }

    fun isValidEmail(target: String?): Boolean {
        // Null or empty input is rejected before the pattern runs.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * Logs, for each signing certificate of this package, the Base64 of its SHA-1 digest; lookup
     * and digest failures are only printed, never rethrown.
     */
    fun getHashKey(activity: Activity) {
        try { val info= activity.packageManager.getPackageInfo(
            activity.applicationContext.packageName,
            PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        }catch (e: PackageManager.NameNotFoundException) {e.printStackTrace()}
        catch (e: NoSuchAlgorithmException) {e.printStackTrace()}
    }

    fun getBitmapFromFile(file: File): Bitmap {
        var bitmap = BitmapFactory.decodeFile(file.path)
        // If the orientation step throws, the bitmap decoded from the path is returned as it is.
        try {
            bitmap = ApplicationUtils.modifyOrientation(bitmap, file.absolutePath)
        } catch (e: Exception) {
        }

        return bitmap
    }


}
