/*
 * Request body for the create call, sent as JSON keys amount and method.
 */
package com.talvaria.dhanlaxmi.Model

data class CreatePaymentRequest(
    val amount: Int,
    val method: String
)
