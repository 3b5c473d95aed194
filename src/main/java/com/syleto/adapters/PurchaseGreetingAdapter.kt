/*
 * Lists past purchases by their text. Each row has a download button that hands the row's
 * audio_url to the system DownloadManager, which saves the file into the public Downloads folder.
 * A download only starts when the global profile holds at least 100 coins, and the tapped row's
 * position is then stored on the hosting PurchasedGreetingsActivity. Otherwise the button only
 * shows a toast.
 */
package com.syleto.adapters

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.syleto.R
import com.syleto.activities.PurchasedGreetingsActivity
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.CommonMethods
import com.syleto.webservices.PastData

import java.util.ArrayList

class PurchaseGreetingAdapter(var context: Context, var pastData: ArrayList<PastData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.purchased_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvText).text = pastData[position].text
    }

    override fun getItemCount(): Int {
        return pastData.size
    }

    /**
     * The saved file name is everything after the last slash of the URL. For example, a path
     * ending in "audio/abc.mp3" becomes "abc.mp3", and any query string would be kept in the name.
     * The download runs in the system service after enqueue returns, and its notification stays
     * visible after it completes.
     */
    private fun saveToDownloads(audioUrl: String) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(audioUrl))
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            audioUrl.split("/").last()
        )
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        manager.enqueue(request)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<AppCompatButton>(R.id.btnDownload).setOnClickListener {
                // The check is inclusive: 100 coins starts the download and 99 shows the toast.
                // The context must be a PurchasedGreetingsActivity, or the cast that stores the
                // position throws ClassCastException. That cast runs only after the download has
                // already been queued.
                if(ApplicationGlobal.profile!!.coin >= 100) {
                    saveToDownloads(pastData[adapterPosition].audio_url)
                    (context as PurchasedGreetingsActivity).position = adapterPosition
                }else{
                    CommonMethods.showToast(context,"Insufficient coins, please add coins first!")

                }
            }
        }
    }
}
