/*
 * Wraps the greetingFolders reply: folder list, message and status code.
 */
package com.syleto.webservices

data class GreetingFolderResponse(
    val data: List<GreetingFolderData>,
    val message: String,
    val statusCode: Int
)
