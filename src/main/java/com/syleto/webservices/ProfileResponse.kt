/*
 * Wraps one ProfileData with a message and a numeric status code.
 */
package com.syleto.webservices

data class ProfileResponse(
    val data: ProfileData,
    val message: String,
    val statusCode: Int
)
