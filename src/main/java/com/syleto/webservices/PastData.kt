/*
 * One pastData entry, carrying the same three ids mergeFiles takes.
 */
package com.syleto.webservices

data class PastData(
        val audio_url: String,
        val greetingFile_id: Int,
        val name_id: Int,
        val text: String,
        val voicemail_id: Int
)
