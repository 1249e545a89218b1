/*
 * Describes one notification; is_read is an Int, and both timestamps may be null.
 */
package com.talvaria.dhanlaxmi.Model

data class NotificationItem(
    val id: Int,
    val title: String,
    val message: String,
    val is_read: Int,
    val created_at: String?,
    val updated_at: String?
)
