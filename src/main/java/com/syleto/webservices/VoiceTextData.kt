/*
 * Voice-text record whose only mutable field, is_selected, lets selection change in place.
 */
package com.syleto.webservices

data class VoiceTextData(
    val created_at: String,
    val file: String,
    val id: Int,
    val name: String,
    var is_selected: Boolean,
    val status: Int,
    val updated_at: String
)
