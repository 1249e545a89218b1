/*
 * Groups a mobile number, password and fcm_token string into one login payload.
 */
package com.talvaria.dhanlaxmi.Model

data class LoginRequest(
    val mobile: String,
    val password: String,
    val fcm_token: String
)
