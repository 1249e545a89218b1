/*
 * Pairs a success flag with an optional message and a nullable payment history list.
 */
package com.talvaria.dhanlaxmi.Model

data class PaymentHistoryResponse(
    val success: Boolean,
    val message: String?,
    val data: List<PaymentHistoryItem>?
)
