/*
 * Feeds a RecyclerView with confession rows. Each row inflates confess_view and shows the
 * confession text. Its like and dislike buttons pass the confession's confessionId and the row
 * view to MainActivity methods. The like and dislike counts for the row are requested the same way
 * each time it is bound.
 */
package com.dravitec.confessions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class Adapter(val context: Context, val confessions:ArrayList<Confession>): RecyclerView.Adapter<Adapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the row, while passing
        // parent still lets the layout params from confess_view apply.
        val view = LayoutInflater.from(context).inflate(R.layout.confess_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
       return confessions.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindMessage(context, confessions[position].confessionTxt, position)
    }


    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val confessionTxtView: TextView = itemView.findViewById(R.id.confessTxtConfessView)
        val likeBtn: ImageButton = itemView.findViewById(R.id.likeBtn)
        val dislikeBtn: ImageButton = itemView.findViewById(R.id.dislikeBtn)
        val likeCountTxt: TextView = itemView.findViewById(R.id.likeCountTxt)
        val dislikeCountTxt: TextView = itemView.findViewById(R.id.dislikeCountTxt)

        /**
         * Runs on every rebind, so each setOnClickListener replaces the previous listener instead
         * of adding one. The lambdas capture the position given at bind time and use it to index
         * confessions when clicked.
         */
        fun bindMessage(context: Context, confessionTxt: String, position: Int) {
            confessionTxtView.text = confessionTxt
            likeBtn.setOnClickListener {
                MainActivity().onLikeClicked(confessions[position].confessionId, itemView)
            }
            dislikeBtn.setOnClickListener {
                MainActivity().onDisLikeClicked(confessions[position].confessionId, itemView)
            }
            // Counts are fetched anew on each bind, passing the confession id together with
            // itemView for this row.
            val activity = MainActivity()
            activity.getLikes(confessions[position].confessionId, itemView)
            activity.getDisLikes(confessions[position].confessionId, itemView)
        }
    }
}
