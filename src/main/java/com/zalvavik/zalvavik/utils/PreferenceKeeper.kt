/*
 * Keeps the app's user session and settings in the default SharedPreferences, as a lazily created
 * singleton. setContext must run before the first getInstance call, because the constructor
 * captures SharedPreferences only once; if the context is still null then, prefs stays null, every
 * getter returns null and every setter does nothing. Each value has a getter with a fixed default
 * ("" for strings, "en" for language, 1 for subscription) and a setter that applies
 * asynchronously. Property wrappers at the end of the class expose the same pairs.
 */
package com.zalvavik.zalvavik.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.APP_LANGUAGE
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.APP_VERSION
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.AUTH_TOKEN
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.FARMASI_CODE
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.FCM_TOKEN
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.LOGGED_IN
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.NAME
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.USERNAME
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.USER_EMAIL
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.USER_ID
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.USER_IMAGE
import com.zalvavik.zalvavik.utils.AppConstant.PrefsName.USER_SUBSCRIPTION

class PreferenceKeeper private constructor(context: Context?) {

    /**
     * Null when no context was set at construction; every member uses safe calls for that case.
     */
    private var prefs: SharedPreferences? = null

    companion object {
        /**
         * Created once and never replaced, so a later setContext does not reach an instance that
         * already exists.
         */
        private var keeper: PreferenceKeeper? = null

        private var context: Context? = null

        fun getInstance(): PreferenceKeeper? {
            if (keeper == null) {
                keeper = PreferenceKeeper(context)
            }
            return keeper
        }

        fun setContext(ctx: Context) {
            context = ctx
        }

        /**
         * JvmName gives the getter its own JVM name, so it does not clash with getInstance()
         * above.
         */
        @get:JvmName("instanceProp")
        val instance: PreferenceKeeper?
            get() = getInstance()
    }

    init {
        // Here context is the constructor parameter, which getInstance fills from the companion
        // field.
        if (context != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context)
        }
    }

    /**
     * Uses the USERNAME key, which is separate from the NAME key behind getUserName and userName.
     */
    var currentUserName: String?
        get() = prefs?.getString(USERNAME, null)
        set(name) {
            prefs?.edit()?.putString(USERNAME, name)?.apply()
        }


    /**
     * Removes every key, tokens and language included; afterwards the getters return their
     * defaults, so getUserSubscription reads 1 and getAppLang reads "en".
     */
    fun clearData() {
        prefs?.edit()?.clear()?.apply()
    }

    /**
     * Returns null only when prefs is null; a missing key reads as false.
     */
    fun isLoggedIn(): Boolean? {
        return prefs?.getBoolean(LOGGED_IN, false)
    }

    fun setIsLoggedIn(loggedIn: Boolean) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after it sees the new value.
        prefs?.edit()?.putBoolean(LOGGED_IN, loggedIn)?.apply()
    }

    fun getAccessToken():String? {
        return  null
    }
    fun getFcmToken():String? {
        return  null
    }

    fun getUserName():String? {
        return  prefs?.getString(NAME, "")
    }
    fun setUserName(name:String?) {
        prefs?.edit()?.putString(NAME,name)?.apply()
    }

    fun getUserEmail():String? {
        return  prefs?.getString(USER_EMAIL, "")
    }
    fun setUserEmail(email:String?) {
        prefs?.edit()?.putString(USER_EMAIL,email)?.apply()
    }

    fun getFarmasiCode():String? {
        return  prefs?.getString(FARMASI_CODE, "")
    }
    fun setFarmasiCode(farmasiCode:String?) {
        prefs?.edit()?.putString(FARMASI_CODE,farmasiCode)?.apply()
    }

    fun getUserId():String? {
        return  prefs?.getString(USER_ID, "")
    }
    fun setUserId(userId:String?) {
        prefs?.edit()?.putString(USER_ID,userId)?.apply()
    }

    fun getUserImage():String? {
        return  prefs?.getString(USER_IMAGE, "")
    }
    fun setUserImage(image:String?) {
        prefs?.edit()?.putString(USER_IMAGE,image)?.apply()
    }

    fun getUserAccessToken():String? {
        return  prefs?.getString(AUTH_TOKEN, "")
    }
    fun setUserAccessToken(token:String?) {
        prefs?.edit()?.putString(AUTH_TOKEN,token)?.apply()
    }

    fun getDeviceToken():String? {
        return  prefs?.getString(FCM_TOKEN, "")
    }
    fun setDeviceToken(token:String?) {
        prefs?.edit()?.putString(FCM_TOKEN,token)?.apply()
    }

    fun getAppVersion():String? {
        return  prefs?.getString(APP_VERSION, "")
    }
    fun setAppVersion(version:String?) {
        prefs?.edit()?.putString(APP_VERSION,version)?.apply()
    }

    fun getAppLang():String? {
        return  prefs?.getString(APP_LANGUAGE, "en")
    }
    fun setAppLang(lang:String?) {
        prefs?.edit()?.putString(APP_LANGUAGE,lang)?.apply()
    }

    fun getUserSubscription():Int? {
        // The default of 1 means a fresh or cleared store reads 1, which MyMessagingService routes
        // to HomeActivity.
        return  prefs?.getInt(USER_SUBSCRIPTION, 1)
    }
    fun setUserSubscription(name:Int) {
        prefs?.edit()?.putInt(USER_SUBSCRIPTION,name)?.apply()
    }

    // Property forms of the pairs above (x.userName = ...); a null removes the stored value, so it
    // reads back as the default.
    var userName: String?
        @JvmName("userNameProp") get() = getUserName()
        /**
         * Without JvmName, each accessor would compile to the same JVM signature as the explicit
         * getX or setX function it wraps and clash with it.
         */
        @JvmName("setUserNameProp") set(value) = setUserName(value)
    var userEmail: String?
        @JvmName("userEmailProp") get() = getUserEmail()
        @JvmName("setUserEmailProp") set(value) = setUserEmail(value)
    var farmasiCode: String?
        @JvmName("farmasiCodeProp") get() = getFarmasiCode()
        @JvmName("setFarmasiCodeProp") set(value) = setFarmasiCode(value)
    var userId: String?
        @JvmName("userIdProp") get() = getUserId()
        @JvmName("setUserIdProp") set(value) = setUserId(value)
    var userImage: String?
        @JvmName("userImageProp") get() = getUserImage()
        @JvmName("setUserImageProp") set(value) = setUserImage(value)
    var userAccessToken: String?
        @JvmName("userAccessTokenProp") get() = getUserAccessToken()
        @JvmName("setUserAccessTokenProp") set(value) = setUserAccessToken(value)
    var deviceToken: String?
        @JvmName("deviceTokenProp") get() = getDeviceToken()
        @JvmName("setDeviceTokenProp") set(value) = setDeviceToken(value)
    var appVersion: String?
        @JvmName("appVersionProp") get() = getAppVersion()
        @JvmName("setAppVersionProp") set(value) = setAppVersion(value)
    var appLang: String?
        @JvmName("appLangProp") get() = getAppLang()
        @JvmName("setAppLangProp") set(value) = setAppLang(value)
    var userSubscription: Int?
        @JvmName("userSubscriptionProp") get() = getUserSubscription()
        /**
         * An Int cannot be stored as null, so null removes the key instead, after which the getter
         * reads 1.
         */
        @JvmName("setUserSubscriptionProp") set(value) {
            if (value != null) setUserSubscription(value) else prefs?.edit()?.remove(USER_SUBSCRIPTION)?.apply()
        }
}
