/*
 * Sets up the app process at startup. PreferenceKeeper gets the application context before
 * ApiClient is initialised, and then an asynchronous Firebase instance ID request starts. When
 * that request succeeds, its token is stored as deviceToken in PreferenceKeeper, which
 * ApiInterceptor reads to send the deviceToken header. A failed request stores nothing.
 */
package com.zalvavik.zalvavik.application

import android.app.Application
import android.graphics.Bitmap

import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

class BaseApplication : Application() {

    private lateinit var bitmap: Bitmap

    override fun onCreate() {
        super.onCreate()
        PreferenceKeeper.setContext(applicationContext)
        ApiClient.init()
        getDeviceToken()
    }

    private fun getDeviceToken() {
        val instanceID = FirebaseInstanceId.getInstance()
        instanceID.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (task.isSuccessful()) {
                    PreferenceKeeper.getInstance()
                        ?.deviceToken = task.result!!.token
                }
            }
        })
    }
}
