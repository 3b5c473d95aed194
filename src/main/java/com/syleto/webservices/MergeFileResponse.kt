/*
 * Reply of mergeFiles, holding data, text_data, download and status.
 */
package com.syleto.webservices

data class MergeFileResponse(
        val data: String,
        val message: String,
        val text_data: String,
        val download: Int,
        val statusCode: Int
)
