/*
 * Holds a single name, so equality and copy depend on it alone.
 */
package com.talvaria.dhanlaxmi.Model

data class HistoryGame(
    val name: String
)
