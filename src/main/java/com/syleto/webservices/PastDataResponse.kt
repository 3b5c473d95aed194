/*
 * Wraps the pastData reply: entry list, message and status code.
 */
package com.syleto.webservices

data class PastDataResponse(
        val data: List<PastData>,
        val message: String,
        val statusCode: Int
)
