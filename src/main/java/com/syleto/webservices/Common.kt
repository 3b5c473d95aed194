/*
 * Status code and message returned by several POST endpoints.
 */
package com.syleto.webservices

data class Common(
        val statusCode: Int,
        val message: String
)
