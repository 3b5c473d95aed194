/*
 * Wraps a list of SearchData with a message and status code.
 */
package com.syleto.webservices

data class SearchResponse(
    val data: List<SearchData>,
    val message: String,
    val statusCode: Int
)
