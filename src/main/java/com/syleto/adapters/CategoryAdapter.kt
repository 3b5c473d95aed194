/*
 * Shows greeting folders as rows with an icon and a name. Tapping a row stores that folder in
 * ApplicationGlobal and asks the hosting MainActivity to switch to a GreetingChoiceFragment. The
 * adapter keeps no selection of its own; the chosen folder is handed on only through the global.
 */
package com.syleto.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syleto.R
import com.syleto.activities.MainActivity
import com.syleto.fragments.GreetingChoiceFragment
import com.syleto.utils.ApplicationGlobal
import com.syleto.utils.Constants
import com.syleto.utils.GlideApp
import com.syleto.webservices.GreetingFolderData

import java.util.ArrayList

class CategoryAdapter(var context: Context, var greetingfolder: ArrayList<GreetingFolderData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cat_item_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The icon URL is Constants.greetingImage followed by the folder's icon value.
        GlideApp.with(context).load(Constants.greetingImage + greetingfolder[position].icon).into(holder.itemView.findViewById<ImageView>(R.id.ivIcon))
        holder.itemView.findViewById<TextView>(R.id.tvGreetingName).text = greetingfolder[position].name
    }

    override fun getItemCount(): Int {
        return greetingfolder.size
    }

    /**
     * The click listener is set once, when the holder is created. It reads adapterPosition at tap
     * time, so it always acts on whichever row the recycled holder is bound to now.
     */
    inner class ViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView){
        init {
            itemView.setOnClickListener {
                // The global is set before loadFragment runs, so it already holds the tapped
                // folder when the new fragment is created. The context passed to the adapter must
                // be a MainActivity, or the cast throws ClassCastException.
                ApplicationGlobal.greetingFolderData = greetingfolder[adapterPosition]
                (context as MainActivity).loadFragment(GreetingChoiceFragment())
            }
        }
    }
}
