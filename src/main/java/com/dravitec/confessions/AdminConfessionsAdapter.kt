/*
 * Shows each pending ConfessionAdmin as a row holding its text and publish and reject buttons. It
 * reuses the confess_view_admin layout and the same view ids as the college admin list.
 * onBindViewHolder passes the confession text and its list position to bindMessage, whose
 * listeners later look the confession up by that position. Publish forwards the confession's
 * college, text, request id, type and college name to the hosting AdminMainActivity, and reject
 * forwards only the request id.
 */
package com.dravitec.confessions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * context must be an AdminMainActivity, because the publish listener casts it; any other Context
 * throws ClassCastException on click.
 */
class AdminConfessionsAdapter(val context: Context, val confessions: ArrayList<ConfessionAdmin>) :
    RecyclerView.Adapter<AdminConfessionsAdapter.ViewHolder>() {
    // Inflate layout & Hold the view
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val confessionTxtView: TextView = itemView.findViewById(R.id.confessTxtAdminView)
        val publishBtn: Button = itemView.findViewById(R.id.publishBtnConfessView)
        val rejectBtn: Button = itemView.findViewById(R.id.rejectBtnConfessAdminView)
        /**
         * position is captured when the row is bound, so a click acts on whichever confession sits
         * at that index in the list.
         */
        fun bindMessage(context: Context, confessionTxt: String, position: Int) {
            confessionTxtView.setText(confessionTxt)
            publishBtn.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        (context as AdminMainActivity).publish(context,
                            confessions[position].collegeid,
                            confessions[position].confessionTxt,
                            confessions[position].requestid,
                            confessions[position].coffessionType,
                            confessions[position].collegeName)
                    }
                })
            rejectBtn.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {

                        // Reject needs only the requestid, and it is called on a newly constructed
                        // AdminMainActivity rather than on the hosting context.
                        AdminMainActivity().reject(confessions[position].requestid)
                    }
                }
            )
        }

    }

    // create layout from confess_view_admin.xml
    // inflate the confession into a view and return a ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, ViewType: Int): AdminConfessionsAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.confess_view_admin,
            parent,
            false))
    }

    // Returns total confessions
    override fun getItemCount(): Int {
        // An empty list yields zero, so no rows are drawn.
        return confessions.size
    }

    // Binds each message each row
    override fun onBindViewHolder(holder: AdminConfessionsAdapter.ViewHolder, position: Int) {
        holder.bindMessage(context, confessions[position].confessionTxt, position)
    }

}
