/*
 * Shows each College as a row holding its name and two buttons, using the confess_view_admin
 * layout. onCreateViewHolder inflates a row, and onBindViewHolder passes the college name and its
 * list position to bindMessage. bindMessage sets the text and attaches click listeners that read
 * the college back from the list by that position. Publish sends the college id and name to the
 * hosting AdminMainActivity, and reject sends the id to rejectCollege.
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
class AdminCollegesAdapter(val context: Context, val colleges: ArrayList<College>) :
    RecyclerView.Adapter<AdminCollegesAdapter.ViewHolder>() {
    // Inflate layout & Hold the view
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val collegeTxtView: TextView = itemView.findViewById(R.id.confessTxtAdminView)
        val publishBtn: Button = itemView.findViewById(R.id.publishBtnConfessView)
        val rejectBtn: Button = itemView.findViewById(R.id.rejectBtnConfessAdminView)
        /**
         * The listeners capture position at bind time, so a click reads colleges at the index this
         * row had when it was last bound.
         */
        fun bindMessage(context: Context, collegeTxt: String, position: Int) {
            collegeTxtView.setText(collegeTxt)
            publishBtn.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        (context as AdminMainActivity).publishCollege(context,
                            colleges[position].collegeid,
                            colleges[position].collegeName)
                    }
                })
            rejectBtn.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {

                        // Calls rejectCollege on a newly constructed AdminMainActivity rather than
                        // on the hosting context.
                        AdminMainActivity().rejectCollege(colleges[position].collegeid)
                    }
                }
            )
        }

    }

    // create layout from confess_view_admin.xml
    // inflate the college into a view and return a ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, ViewType: Int): AdminCollegesAdapter.ViewHolder {
        // attachToRoot is false so RecyclerView adds the row itself, while parent still supplies
        // the layout params.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.confess_view_admin,
            parent,
            false))
    }

    // Returns total colleges
    override fun getItemCount(): Int {
        return colleges.size
    }

    // Binds each college to its row
    override fun onBindViewHolder(holder: AdminCollegesAdapter.ViewHolder, position: Int) {
        holder.bindMessage(context, colleges[position].collegeName, position)
    }

}
