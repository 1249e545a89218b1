/*
 * Pairs a success flag with an optional message and a nullable notification list.
 */
package com.talvaria.dhanlaxmi.Model

data class NotificationResponse(
    val success: Boolean,
    val message: String?,
    val data: List<NotificationItem>?
)
