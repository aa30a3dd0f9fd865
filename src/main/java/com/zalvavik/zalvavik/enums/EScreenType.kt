package com.zalvavik.zalvavik.enums

/**
 * The tabs of HomeActivity; FragmentFactory builds the fragment of each.
 */
enum class EScreenType {
    HOME_SCREEN,
    PROFILE_SCREEN
}
