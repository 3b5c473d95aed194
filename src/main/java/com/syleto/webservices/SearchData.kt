/*
 * One search result item; is_selected is mutable to track selection.
 */
package com.syleto.webservices

data class SearchData(
    val created_at: String,
    val file: String,
    val id: Int,
    var is_selected: Boolean,
    val name: String,
    val status: Int,
    val updated_at: String
)
