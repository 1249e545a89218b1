/*
 * Pairs a success flag with a non-null list of history entries.
 */
package com.talvaria.dhanlaxmi.Model

data class HistoryResponse(
    val success: Boolean,
    val data: List<HistoryItem>
)
