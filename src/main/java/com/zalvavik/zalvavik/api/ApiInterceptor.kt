package com.zalvavik.zalvavik.api

import com.app.BuildConfig
import com.zalvavik.zalvavik.utils.PreferenceKeeper

import okhttp3.Interceptor
import okhttp3.Response

class ApiInterceptor : Interceptor {
    private val HEADER_AUTH_TOKEN = "Authorization"
    private val HEADER_PLATFORM = "platform"
    private val HEADER_DEVICE_TOKEN = "deviceToken"
    private val APP_ID = "appId"
    private val VERSION = "version"
    private val LANGUAGE = "language"

    /**
     * Adds the session, device and app headers to every outgoing request; a header whose stored
     * value is unset (null or empty) is skipped rather than sent empty.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()
        // If PreferenceKeeper has no instance, all three values are null and only platform, appId
        // and language go out.
        val userToken: String? =
            PreferenceKeeper.getInstance()?.userAccessToken
        val deviceToken: String? =
            PreferenceKeeper.getInstance()?.deviceToken
        val appVersion: String? =
            PreferenceKeeper.getInstance()?.appVersion
        if (!userToken.isNullOrEmpty()) {
            requestBuilder.addHeader(HEADER_AUTH_TOKEN, userToken)
        }
        if (!deviceToken.isNullOrEmpty()) {
            requestBuilder.addHeader(HEADER_DEVICE_TOKEN, deviceToken)
        }
        if (!appVersion.isNullOrEmpty()) {
            requestBuilder.addHeader(VERSION, appVersion)
        }
        requestBuilder.addHeader(HEADER_PLATFORM, "2")

        // The appId follows the build flavor; this build's flavor (prodFarmasi) gives "3".
        if (BuildConfig.FLAVOR.contains("ZalvaVik")) {
            requestBuilder.addHeader(APP_ID, "1")
        } else if (BuildConfig.FLAVOR.contains("PhotoApp")) {
            requestBuilder.addHeader(APP_ID, "2")
        } else {
            requestBuilder.addHeader(APP_ID, "3")
        }

        // True for this build's flavor; language is "1" only when appLang is "en", and "2"
        // otherwise, including when it is null.
        if (BuildConfig.FLAVOR.contains("Farmasi")) {
            if (PreferenceKeeper.getInstance()?.appLang == "en") {
                requestBuilder.addHeader(LANGUAGE, "1")
            } else {
                requestBuilder.addHeader(LANGUAGE, "2")
            }
        }
        return chain.proceed(requestBuilder.build())
    }

}
