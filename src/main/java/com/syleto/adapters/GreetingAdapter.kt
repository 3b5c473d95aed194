/*
 * Lists greeting messages and plays the one the user taps. Playback uses the shared
 * ApplicationGlobal player, fed from Constants.greetingUrl plus the item's file. The selection is
 * kept in each item's is_selected flag. A tap clears every flag, sets the tapped one and rebinds
 * the list, and binding turns the flags into an orange or black background.
 */
package com.syleto.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syleto.R
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.Constants
import com.syleto.webservices.MessageData

import java.util.ArrayList

class GreetingAdapter(var context: Context, var messageList: ArrayList<MessageData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.message_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvMessage).text = messageList[position].name
        // Each bind sets one of two backgrounds. This is needed because recycled holders would
        // otherwise keep the highlight of the row they showed before.
        if(messageList[position].is_selected){
            holder.itemView.findViewById<TextView>(R.id.tvMessage).background = ContextCompat.getDrawable(context,R.drawable.orange_back)
        }else{
            holder.itemView.findViewById<TextView>(R.id.tvMessage).background = ContextCompat.getDrawable(context,R.drawable.black_back)
        }
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    inner class ViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView){
        init {
            itemView.setOnClickListener {
                // The player is shared app-wide, so reset drops any clip already playing before
                // the new source is set.
                ApplicationGlobal.player.reset()
                try {
                    ApplicationGlobal.player.setDataSource(Constants.greetingUrl + messageList[adapterPosition].file)
                    // Prepared off the main thread, and started once the stream is ready
                    ApplicationGlobal.player.setOnPreparedListener { it.start() }
                    ApplicationGlobal.player.prepareAsync()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Clearing every flag before setting one keeps exactly one item selected. For
                // example, tapping row 2 after row 0 leaves only row 2 flagged.
                // notifyDataSetChanged then redraws row 0 in black.
                for(messageData in messageList){
                    messageData.is_selected = false
                }

                messageList[adapterPosition].is_selected = true
                notifyDataSetChanged()
            }
        }
    }
}
