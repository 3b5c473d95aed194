package com.syleto.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Declared in the manifest for DownloadManager's ACTION_DOWNLOAD_COMPLETE, and handed on in the app as
 * the local "download_complete" broadcast, on which ExportFragment charges the download.
 */
class DownloadCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("download_complete"))
    }
}
