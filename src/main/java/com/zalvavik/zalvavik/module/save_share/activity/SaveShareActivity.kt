/*
 * Shows a screen that takes an image file path from the launching intent, decodes it once into
 * imgBitmap, and lets the user save that bitmap to the device or send it to one of four share
 * targets. Each tap stores a code in actionType before the BitmapUtils permission checks, so
 * onRequestPermissionsResult can replay the same action after a grant. Each share action first
 * checks that its target package has a launch intent. It then publishes the bitmap to MediaStore,
 * with BitmapUtils storage as the fallback, and sends it with ACTION_SEND. A separate dialog lets
 * the user restart at HomeActivity in a fresh task.
 */
package com.zalvavik.zalvavik.module.save_share.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

import com.app.R
import com.facebook.CallbackManager
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.view.CustomTextView

import java.io.File

class SaveShareActivity : BaseActivity() {

    /**
     * Built from the IMAGE_PATH extra in init and used only there, to decode imgBitmap.
     */
    private lateinit var file: File
    /**
     * Decoded once in init and shared by saveToDevice and every share method, each of which hands
     * it straight to MediaStore or BitmapUtils.
     */
    private var imgBitmap: Bitmap? = null
    private lateinit var callbackManager: CallbackManager
    /**
     * Code of the last tapped action: 0 saveToDevice, 1 shareToInsta, 2 shareToFb, 3
     * shareToPinterest, 4 shareToTwitter. Starts at 0 and is read back in
     * onRequestPermissionsResult.
     */
    private var actionType : Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_share)
        // init must run after setContentView, because it looks up views in the inflated layout.
        init()
    }

    private fun init() {
        val path = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)
        file = File(path)
        imgBitmap = AppUtils.getBitmapFromFile(file)
        setDrawables()
        // Created before any result can arrive, because onActivityResult forwards to it
        // unconditionally and the lateinit would otherwise be read uninitialized.
        callbackManager = CallbackManager.Factory.create()
        findViewById<RelativeLayout>(R.id.rl_camera_roll).setOnClickListener {
            // actionType is set before the checks so a later permission result can replay this
            // action. The save and the first share target need CAMERA as well as storage, and the
            // action runs here only when all three checks return true.
            actionType = 0
            if (BitmapUtils.mCheckPermission(this) && BitmapUtils.mCheckPermissionForCam(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && BitmapUtils.mCheckPermissionForCam(this, Manifest.permission.CAMERA)){
                saveToDevice()
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<RelativeLayout>(R.id.rl_instagram).setOnClickListener {
            actionType = 1
            if (BitmapUtils.mCheckPermission(this) && BitmapUtils.mCheckPermissionForCam(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && BitmapUtils.mCheckPermissionForCam(this, Manifest.permission.CAMERA)){
                shareToInsta()
            }
        }

        findViewById<RelativeLayout>(R.id.rl_fb).setOnClickListener {
            actionType = 2
            // This target and the two below check storage only, so onRequestPermissionsResult
            // retries them without consulting CAMERA.
            if (BitmapUtils.mCheckPermission(this) && BitmapUtils.mCheckPermissionForCam(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                shareToFb()
        }

        findViewById<RelativeLayout>(R.id.rl_pinterest).setOnClickListener {
            actionType = 3
            if (BitmapUtils.mCheckPermission(this) && BitmapUtils.mCheckPermissionForCam(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                shareToPinterest()
        }
        findViewById<RelativeLayout>(R.id.rl_twitter).setOnClickListener {
            actionType = 4
            if (BitmapUtils.mCheckPermission(this) && BitmapUtils.mCheckPermissionForCam(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                shareToTwitter()
        }

        findViewById<CustomTextView>(R.id.tv_new).setOnClickListener {
            showNewWatermarkDialog()
        }
    }

    /**
     * Writes the bitmap twice: through BitmapUtils with code 0, and into MediaStore under a title
     * of AppImage plus the current epoch milliseconds, so repeated saves get distinct titles.
     */
    private fun saveToDevice(){
        BitmapUtils.saveToInternalStorage(imgBitmap, this, 0)
        val title = "AppImage" + System.currentTimeMillis()
        try {
            MediaStore.Images.Media.insertImage(
                contentResolver, imgBitmap, title, "watermark image")
        } catch (e: SecurityException) {
            e.printStackTrace()
            Log.d("SecurityException", Unit.toString())
        }

        Log.d("SaveSuccess", "True")
    }

    /**
     * Replays the action stored in actionType once the first result is a grant. Example: a tap on
     * the Pinterest row sets 3, the grant gives grantResults[0] = 0, 3 > 1 skips the CAMERA check,
     * and shareToPinterest runs. Any code outside 0 to 3 falls through to shareToTwitter.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so "> -1" means the first result
        // was granted. Camera roll and Instagram must also hold CAMERA before they are retried; the
        // storage-only targets need no more.
        if (grantResults.isNotEmpty() && grantResults[0] > -1 && (actionType!! > 1 || BitmapUtils.mCheckPermissionForCam(this, Manifest.permission.CAMERA))){
            // Retry the action that triggered the permission request
            if(actionType == 0) saveToDevice()
            else if(actionType == 1) shareToInsta()
            else if(actionType == 2) shareToFb()
            else if(actionType == 3) shareToPinterest()
            else shareToTwitter()
        }
    }

    private fun shareToInsta(){
        // A null launch intent means the target package can't be launched. The user then gets a
        // dialog built from three string resources, and nothing is written.
        if(packageManager.getLaunchIntentForPackage(AppConstant.PACKAGE_NAME.INSTAGRAM) == null){
            DialogUtils.showValidationDialog(
                this,
                getString(R.string.to_be_able) + " Instagram, " + getString(R.string.you_need_to_install) + " Instagram " + getString(R.string.login_with_your_account)
            )
        }else {
            // insertImage returns the new content URI as a string, or null if the insert fails. In
            // that case the bitmap goes through BitmapUtils with code 1 instead, and the string it
            // returns is parsed as the URI.
            val path: String? = MediaStore.Images.Media.insertImage(contentResolver, imgBitmap, "title", null)
            val imageUri: Uri = if(path == null){ Uri.parse(BitmapUtils.saveToInternalStorage(imgBitmap, this, 1)) } else Uri.parse(path)
            // setPackage restricts ACTION_SEND to the target app, so no chooser appears, and
            // NEW_TASK starts that app in its own task. EXTRA_STREAM carries the URI, and the type
            // is declared as image/png.
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                setPackage(AppConstant.PACKAGE_NAME.INSTAGRAM)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(Intent.EXTRA_STREAM, imageUri)
                type = "image/png"
            }
            startActivity(shareIntent)
        }
    }

    @Suppress("DEPRECATION")
    private fun shareToFb(){
        if(packageManager.getLaunchIntentForPackage(AppConstant.PACKAGE_NAME.FB) == null){
            DialogUtils.showValidationDialog(
                this,
                getString(R.string.to_be_able) + " Facebook, " + getString(R.string.you_need_to_install) + " Facebook " + getString(R.string.login_with_your_account)
            )
        }else {

            // Same publish-then-send sequence as shareToInsta, with code 2 passed to BitmapUtils
            // on the fallback path.
            val path: String? = MediaStore.Images.Media.insertImage(contentResolver, imgBitmap, "title", null)
            val imageUri: Uri = if(path == null){ Uri.parse(BitmapUtils.saveToInternalStorage(imgBitmap, this, 2)) } else Uri.parse(path)

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                setPackage(AppConstant.PACKAGE_NAME.FB)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(Intent.EXTRA_STREAM, imageUri)
                type = "image/png"
            }
            startActivity(shareIntent)
        }
    }
    private fun shareToTwitter(){
        if(packageManager.getLaunchIntentForPackage(AppConstant.PACKAGE_NAME.TWITTER) == null){
            DialogUtils.showValidationDialog(
                this,
                getString(R.string.to_be_able) + " Twitter, " + getString(R.string.you_need_to_install) + " Twitter " + getString(R.string.login_with_your_account)
            )
        }else {

            // Same sequence again, with code 3 passed to BitmapUtils on the fallback path.
            val path: String? = MediaStore.Images.Media.insertImage(this.contentResolver, imgBitmap, "title", null)
            val imageUri: Uri = if(path == null){ Uri.parse(BitmapUtils.saveToInternalStorage(imgBitmap, this, 3)) } else Uri.parse(path)

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                setPackage(AppConstant.PACKAGE_NAME.TWITTER)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(Intent.EXTRA_STREAM, imageUri)
                type = "image/png"
            }
            startActivity(shareIntent)
        }
    }

    private fun shareToPinterest() {
        if (packageManager.getLaunchIntentForPackage(AppConstant.PACKAGE_NAME.PINTEREST) == null) {
            DialogUtils.showValidationDialog(
                this,
                getString(R.string.to_be_able) + " Pinterest, " + getString(R.string.you_need_to_install) + " Pinterest " + getString(R.string.login_with_your_account)
            )
        } else {
            // Same sequence, with code 4 passed to BitmapUtils when the MediaStore insert yields
            // no path.
            val path: String? = MediaStore.Images.Media.insertImage(this.contentResolver, imgBitmap, "title", null)
            val imageUri: Uri = if (path == null) {
                Uri.parse(BitmapUtils.saveToInternalStorage(imgBitmap, this, 4))
            } else Uri.parse(path)

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                setPackage(AppConstant.PACKAGE_NAME.PINTEREST)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(Intent.EXTRA_STREAM, imageUri)
                type = "image/png"
            }
            startActivity(shareIntent)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The super call runs first, then every result is forwarded to callbackManager so
        // callbacks registered with it receive it.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The dialog can't be dismissed with back or an outside touch, so the user must pick OK or
     * Cancel.
     */
    private fun showNewWatermarkDialog(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)
        dialog.findViewById<CustomTextView>(com.farmasi.photoapp.R.id.tv_message).text = getString(R.string.new_watermark_warning)
        dialog.findViewById<CustomTextView>(com.farmasi.photoapp.R.id.tv_ok).setOnClickListener {
            // NEW_TASK together with CLEAR_TASK clears the current task before HomeActivity
            // starts. This screen and those beneath it are finished, and back can't return to
            // them.
            val intent = Intent(this, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            dialog.dismiss()

        }
        // The cancel view is forced visible whatever the layout sets, and tapping it only closes
        // the dialog.
        dialog.findViewById<CustomTextView>(R.id.tv_cancel).apply {
            visibility = View.VISIBLE
            setOnClickListener { dialog.dismiss() }
        }
        dialog.show()
    }
    /**
     * Tints the four share icons white and places each to the left of its label. wrap runs before
     * setTint so the tint goes through the compat path, and each !! throws if a drawable resource
     * can't be loaded.
     */
    private fun setDrawables() {
        val instaIcon = AppCompatResources.getDrawable(this, R.drawable.instagram)
        val wrappedDrawable =
            DrawableCompat.wrap(instaIcon!!);

        DrawableCompat.setTint(
            wrappedDrawable,
            Color.WHITE
        );

        // Intrinsic bounds size the icon from the drawable itself, and the top, right and bottom
        // slots are cleared.
        findViewById<CustomTextView>(R.id.tv_instagram).setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null)

        val fbIcon = AppCompatResources.getDrawable(this, R.drawable.facebook_2)
        val wrappedDrawable2 =
            DrawableCompat.wrap(fbIcon!!);
        DrawableCompat.setTint(
            wrappedDrawable2,
            Color.WHITE
        );
        findViewById<CustomTextView>(R.id.tv_fb).setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable2, null, null, null)

        val pintrestIcon = AppCompatResources.getDrawable(this, R.drawable.pinterest)
        val wrappedDrawable3 =
            DrawableCompat.wrap(pintrestIcon!!);
        DrawableCompat.setTint(
            wrappedDrawable3,
            Color.WHITE
        );
        findViewById<CustomTextView>(R.id.tv_pinterest).setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable3, null, null, null)


        // Same wrap, tint and set pattern as the three icons above, applied to the last label.
        val twitterIcon = AppCompatResources.getDrawable(this, R.drawable.twitter_1)
        val wrappedDrawable4 =
            DrawableCompat.wrap(twitterIcon!!);
        DrawableCompat.setTint(
            wrappedDrawable4,
            Color.WHITE
        );
        findViewById<CustomTextView>(R.id.tv_twitter).setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable4, null, null, null)
    }

}
