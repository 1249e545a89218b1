/*
 * Holds one history entry: an integer amount, a date string and its game.
 */
package com.talvaria.dhanlaxmi.Model

data class HistoryItem(
    val amount: Int,
    val date: String,
    val game: HistoryGame
)
