/*
 * Holds a status code, a message and a single integer payload.
 */
package com.syleto.webservices

data class PromoCode(
    val statusCode: Int,
    val message: String,
    val data: Int
)
