/*
 * Holds app-wide constants in nested objects and interfaces: splash timing, user states, web
 * links, preference keys, request codes, intent extra keys, permission names, media source states
 * and app package names. None of it has behavior. Other code matches on these values, so changing
 * a string or number changes which stored data, extras or callbacks it lines up with.
 */
package com.zalvavik.zalvavik.utils

class AppConstant {
    companion object {
        /**
         * It is declared var, so any caller can change it for the rest of the process.
         */
        var SPLASH_TIME: Long = 4000
        val DEVICE_OS = ""
    }

    /**
     * These are integer codes for the user's state, compared by value.
     */
    object UserState {
        const val NEW_USER = 1
        const val LOGGED_IN = 2

    }

    object WebLinks {
        val WEB_URL = "https://www.app-site.example"
        val PRIVACY_POLICY_URL = "https://www.iubenda.com/privacy-policy/00000000"
    }
  /**
   * These are the keys for preference values. Data saved under an old key string is no longer
   * found after the key is renamed.
   */
  object PrefsName {
      val USERNAME = "username"
      val FCM_TOKEN = "fcm_token"
      val APP_VERSION = "app_version"
      val APP_LANGUAGE = "app_language"
      val LOGGED_IN = "loggedIn"
      val AUTH_TOKEN = "auth_token"
      val USER_SUBSCRIPTION = "user_subscription"
      val COMPANY_ID = "company_id"
      val COMPANY_NAME = "company_name"
      val FARMASI_CODE = "farmasi_code"
      val USER_ID = "user_id"
      val USER_EMAIL = "user_email"
      val NAME = "name"
      val USER_IMAGE = "user_image"
      val ACTION = "action"
      val PAYMENT = "payment"
      val FROM_WHERE = "from_where"
      val SIGNUP = "signup"
  }

    /**
     * The codes 0 to 13 are all distinct, so a result or permission callback can tell which
     * request it answers.
     */
    interface REQUEST_CODE {
        companion object {
            const val CAPTURE_IMAGE = 0
            const val GALLARY_IMAGE = 1

            const val CAMERA_PERMISSION = 2
            const val GALLERY_PERMISSION = 3

            const val GALLARY_VIDEO = 4
            const val CAPTURE_VIDEO = 5


            const val MULTIPLE_GALLERY_IMAGE = 6
            const val IMAGE_EDITING_DATA = 7
            const val CAPTURE_IMAGE_PROFILE = 8
            const val GALLARY_IMAGE_PROFILE = 9

            const val UPDATE_POST = 10


            const val COMMENT_ON_POST = 11
            const val CREATE_POST = 12
            const val NEW_MESSAGE = 13

        }
    }

    object MESSAGES {
        val API_ERROR = "Something went wrong"
    }

    /**
     * The sender and the receiver of an intent must use the same key for an extra to be found.
     */
    interface INTENT_EXTRAS {
        companion object {
            val SMS_RECEIVED = "sms_received"
            val EMAIL = "email"
            val USER_ID = "user_id"
            val CATEGORY_ID = "category_id"
            val CATEGORY_NAME = "category_name"
            val ACCESS_TO = "access_to"
            val IMAGE_URL = "image_url"
            val IMAGE_BITMAP = "image_bitmap"
            val IMAGE_BITMAP_MODEL = "image_bitmap_model"
            val IMAGE_PATH = "image_path"
        }
    }

    /**
     * These alias the platform's manifest permission strings and are compile-time constants, so
     * they can be const.
     */
    interface PERMISSION {
        companion object {
            const val CAMERA = android.Manifest.permission.CAMERA
            const val READ_EXTERNAL = android.Manifest.permission.READ_EXTERNAL_STORAGE
            const val WRITE_EXTERNAL = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
    }

    /**
     * The image and profile values equal REQUEST_CODE's 0, 1, 8 and 9. The video states are 2 and
     * 3, not 4 and 5, so video values from the two groups are not interchangeable.
     */
    interface MEDIA_STATE {
        companion object {
            const val CAPTURE_IMAGE = 0
            const val GALLARY_IMAGE = 1
            const val GALLARY_VIDEO = 2
            const val CAPTURE_VIDEO = 3
            const val CAPTURE_IMAGE_PROFILE = 8
            const val GALLARY_IMAGE_PROFILE = 9
        }
    }

    /**
     * These package names are plain strings and must match the installed apps' package names
     * exactly.
     */
    interface PACKAGE_NAME {
        companion object {
            val INSTAGRAM = "com.instagram.android"
            val FB = "com.facebook.katana"
            val TWITTER = "com.twitter.android"
            val PINTEREST = "com.pinterest"
        }
    }
}
