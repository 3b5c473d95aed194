/*
 * Lists voice-text choices for MessageChoiceFragment. A tapped item plays from
 * Constants.messageUrl plus its file on the shared ApplicationGlobal player. The same tap stores
 * the item as ApplicationGlobal.messageData and passes its name to the fragment's appendText.
 * Selection works like a single-choice list: every item's is_selected flag is cleared, the tapped
 * one is set, and the whole list is rebound, so the tapped row turns orange and every other row
 * black.
 */
package com.syleto.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syleto.R
import com.syleto.fragments.MessageChoiceFragment
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.Constants
import com.syleto.webservices.VoiceTextData

import java.util.ArrayList

/**
 * fragment is the message choice screen: binding calls requireActivity() on it, which throws once
 * the fragment is detached. Taps call its appendText.
 */
class MessageAdapter(var fragment: MessageChoiceFragment, var messageList: ArrayList<VoiceTextData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.message_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvMessage).text = messageList[position].name

        // Both branches assign a background, so a recycled holder never keeps the previous row's
        // highlight.
        if(messageList[position].is_selected){
            holder.itemView.findViewById<TextView>(R.id.tvMessage).background = ContextCompat.getDrawable(fragment.requireActivity(),R.drawable.orange_back)
        }else{
            holder.itemView.findViewById<TextView>(R.id.tvMessage).background = ContextCompat.getDrawable(fragment.requireActivity(),R.drawable.black_back)
        }
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    /**
     * The holder reads adapterPosition when tapped, not when created, so a reused holder acts on
     * the item it currently shows.
     */
    inner class ViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView){
        init {
            itemView.setOnClickListener {
                ApplicationGlobal.player.reset()
                try {
                    ApplicationGlobal.player.setDataSource(Constants.messageUrl + messageList[adapterPosition].file)
                    // Prepared off the main thread, and started once the stream is ready
                    ApplicationGlobal.player.setOnPreparedListener { it.start() }
                    ApplicationGlobal.player.prepareAsync()
                } catch (e: Exception) {
                    // Only playback setup sits inside the try. A failure here is logged, and the
                    // global, the fragment text and the selection still update below.
                    e.printStackTrace()
                }
                // The global is replaced on every tap, so it always holds the most recently tapped
                // item. appendText gets that item's name, so repeated taps each pass a name to the
                // fragment.
                ApplicationGlobal.messageData = messageList[adapterPosition]
                fragment.appendText(messageList[adapterPosition].name)

                for(messageData in messageList){
                    messageData.is_selected = false
                }

                messageList[adapterPosition].is_selected = true
                // notifyDataSetChanged rebinds every row, not just the two whose flags changed.
                // This is simple and is fine for short lists.
                notifyDataSetChanged()
            }
        }
    }
}
