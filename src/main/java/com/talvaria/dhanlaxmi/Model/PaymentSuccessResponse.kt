/*
 * Confirm reply; balance is nullable, so replies without it still parse.
 */
package com.talvaria.dhanlaxmi.Model

data class PaymentSuccessResponse(
    val success: Boolean,
    val balance: Int?
)
