/*
 * Holds one user's profile record; only coin is mutable, so it can change in place.
 */
package com.syleto.webservices

data class ProfileData(
    val created_at: String,
    val device_token: String,
    val device_type: Int,
    val email: String,
    val email_verified_at: Any,
    val id: Int,
    val name: String,
    val role: Int,
    val status: Int,
    var coin: Int,
    val token: String,
    val updated_at: String
)
