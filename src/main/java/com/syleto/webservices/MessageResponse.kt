/*
 * Wraps the greetingFiles reply: file list, message and status code.
 */
package com.syleto.webservices

data class MessageResponse(
    val data: List<MessageData>,
    val message: String,
    val statusCode: Int
)
