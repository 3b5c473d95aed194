/*
 * Wraps a list of VoiceTextData records with a message and status code.
 */
package com.syleto.webservices

data class VoiceTextResponse(
    val data: List<VoiceTextData>,
    val message: String,
    val statusCode: Int
)
