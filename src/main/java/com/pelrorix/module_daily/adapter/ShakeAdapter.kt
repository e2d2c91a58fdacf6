/*
 * Lists each TrendBean's time next to its value followed by the R.string.time text, or the unused
 * text when the value is -1. Items come from the public, nullable dataList, read on each count and
 * bind. The adapter never calls a notify method itself, so callers must do so after assigning a
 * new list.
 */
package com.pelrorix.module_daily.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelrorix.module_daily.R
import com.pelrorix.module_utils.CustomizeView.TrendBean

class ShakeAdapter(private val context: Context) : RecyclerView.Adapter<ShakeAdapter.ViewHolder>() {
    /**
     * A null list makes getItemCount return 0.
     */
    var dataList: List<TrendBean>? = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.daily_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder){
            time!!.text = dataList!![position].time
            when {
                // Any value but -1 is shown, zero and other negatives included: 5 becomes "5"
                // followed by the R.string.time text. No text color is set here.
                dataList!![position].value != -1 -> {
                    holder.data!!.text = dataList!![position].value.toString() + context.getString(R.string.time)
                }
                else -> {
                    holder.data!!.text = context.getString(R.string.txt_unUse)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time = view.findViewById<TextView>(R.id.list_time)
        val data = view.findViewById<TextView>(R.id.list_data)
    }
}
