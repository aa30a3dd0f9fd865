package com.zalvavik.zalvavik.module.onboarding.model

/**
 * A plain answer of the backend: the text to show the user.
 */
data class MessageModel(val message: String)
