/*
 * Holds the single name field that a login response carries.
 */
package com.zalvavik.zalvavik.model.res

data class LoginResponse(val name: String)
