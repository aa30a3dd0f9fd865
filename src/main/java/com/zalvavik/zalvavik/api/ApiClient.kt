package com.zalvavik.zalvavik.api

import android.os.Handler
import android.os.Looper
import com.app.BuildConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the backend's request interface. init() runs once from BaseApplication.
 */
object ApiClient {

    private var apiService: ApiService? = null

    fun init() {
        val client = OkHttpClient.Builder().addInterceptor(ApiInterceptor()).build()
        apiService = Retrofit.Builder()
            .baseUrl(BuildConfig.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks touch views, so they run on the main thread.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ApiService::class.java)
    }

    /**
     * Null until init() has run.
     */
    fun getRequest(): ApiService? = apiService
}
