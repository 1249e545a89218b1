/*
 * One payment's amount and status text; equality compares both fields.
 */
package com.talvaria.dhanlaxmi.Model

data class PaymentHistoryItem(
    val amount: Int,
    val status: String
)
