package com.zalvavik.zalvavik.module.onboarding.model

/**
 * The user as the backend sends it. website holds the farmasi code, subscription_plan is 1 (free)
 * or 2 (pro). The one-time-code check fills only id.
 */
data class UserModel(
    val id: String,
    val name: String,
    val email: String,
    val token: String,
    val website: String?,
    val profile_pic: String?,
    val subscription_plan: Int?
)
