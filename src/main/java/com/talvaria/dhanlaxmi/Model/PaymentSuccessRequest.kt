/*
 * Confirm call body; property names become the JSON keys sent.
 */
package com.talvaria.dhanlaxmi.Model

data class PaymentSuccessRequest(
    val orderId: String,
    val amount: Int,
    val status: String,
    val method: String,
    val userId: Int
)
