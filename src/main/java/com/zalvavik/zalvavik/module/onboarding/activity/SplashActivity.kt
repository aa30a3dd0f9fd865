/*
 * Acts as the launch screen: when it is the root of its task it shows a layout, stores the app
 * version name, calls a hash-key helper, then routes after a delay to home, login or a category
 * images screen. Started on top of an existing task, it either forwards a "newReleaseId" extra to
 * CategoryImagesActivity for users whose subscription value is 2, or simply closes. The handler
 * and runnable are kept as fields so onDestroy can cancel the pending navigation.
 */
package com.zalvavik.zalvavik.module.onboarding.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import com.app.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.module.home.activity.CategoryImagesActivity
import com.zalvavik.zalvavik.module.home.activity.HomeActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.PreferenceKeeper

class SplashActivity : BaseActivity() {

    private var handler: Handler? = null
    private var runnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-root launch means the task already has screens below, so the splash flow is
        // skipped instead of starting a second time.
        if (!isTaskRoot) {
            if (intent.hasExtra("newReleaseId") && PreferenceKeeper.instance!!.userSubscription == 2) {
                val categoryId = intent.getStringExtra("newReleaseId")
                // The release id is read before this reassignment replaces the activity's own
                // intent.
                intent = Intent(this, CategoryImagesActivity::class.java)
                intent.putExtra(AppConstant.INTENT_EXTRAS.CATEGORY_ID, categoryId)
                intent.putExtra(AppConstant.INTENT_EXTRAS.CATEGORY_NAME, getString(R.string.new_releases))
                startActivity(intent)
                finish()
                return
            }
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        getVersion()
        AppUtils.getHashKey(this)
        setHandler()
    }

    private fun getVersion() {
        try {
            // On lookup failure the catch only logs, so the stored version keeps its earlier
            // value.
            PreferenceKeeper.instance?.appVersion = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (exception: PackageManager.NameNotFoundException) {
            exception.printStackTrace()
        }
    }

    private fun setHandler() {
        // The no-argument constructor binds to the looper of the calling thread, here the main
        // thread from onCreate.
        handler = Handler()
        runnable = Runnable {
            val intent = if (PreferenceKeeper.instance?.isLoggedIn()!!) {
                // This is the same subscription check as the non-root path; it starts the screen
                // itself and returns early, skipping the shared start and finish below.
                if (getIntent().hasExtra("newReleaseId") && PreferenceKeeper.instance!!.userSubscription == 2) {
                    val imageId = getIntent().getStringExtra("newReleaseId")
                    val intent = Intent(this@SplashActivity, CategoryImagesActivity::class.java)
                    intent.putExtra(AppConstant.INTENT_EXTRAS.CATEGORY_ID, imageId)
                    intent.putExtra(AppConstant.INTENT_EXTRAS.CATEGORY_NAME, getString(R.string.new_releases))
                    startActivity(intent)
                    finish()
                    return@Runnable
                }
                Intent(this@SplashActivity, HomeActivity::class.java)
            } else {
                Intent(this@SplashActivity, LoginActivity::class.java)
            }
            startActivity(intent)
            finish()
        }
        // Leave the splash screen after two seconds
        handler!!.postDelayed(runnable!!, 2000L)
    }

    override fun onDestroy() {
        // Back or a destroy within the delay must not open the next screen later.
        runnable?.let { handler?.removeCallbacks(it) }
        super.onDestroy()
    }
}
