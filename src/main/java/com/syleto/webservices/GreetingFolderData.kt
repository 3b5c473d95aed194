/*
 * One greeting folder entry; icon is typed Any, accepting any value.
 */
package com.syleto.webservices

data class GreetingFolderData(
        val created_at: String,
        val icon: Any,
        val id: Int,
        val name: String,
        val status: Int,
        val updated_at: String
)
