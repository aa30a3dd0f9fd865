package com.zalvavik.zalvavik.utils

object Validator {

    fun isValidEmail(email: String?): Boolean {
        return AppUtils.isValidEmail(email)
    }
}
