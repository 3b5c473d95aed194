/*
 * One greeting file entry; is_selected is its only mutable field.
 */
package com.syleto.webservices

data class MessageData(
    val created_at: String,
    val file: String,
    val greeting_id: Int,
    val id: Int,
    val name: String,
    var is_selected: Boolean,
    val status: Int,
    val updated_at: String
)
