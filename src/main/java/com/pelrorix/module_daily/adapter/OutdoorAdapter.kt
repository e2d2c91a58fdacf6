/*
 * Shows each TrendBean's time and, for a value of 1, the outdoor label, using the same
 * daily_list_item layout as the other daily adapters. The public dataList is read on every count
 * and bind, so assigning a new list takes effect on the next refresh the caller requests.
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

class OutdoorAdapter(private val context: Context) : RecyclerView.Adapter<OutdoorAdapter.ViewHolder>() {
    /**
     * Nullable; a null list counts as zero items in getItemCount.
     */
    var dataList:List<TrendBean>? = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view:View = LayoutInflater.from(context).inflate(R.layout.daily_list_item, parent, false)
        return OutdoorAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder){
            time!!.text = dataList!![position].time
            // Only a value of exactly 1 shows the outdoor label; any other value clears the text.
            if (dataList!![position].value == 1) {
                // Recycled holders keep their earlier text, so the else branch has to clear it or
                // a row could keep another item's label.
                holder.data!!.setText(R.string.outdoor)
            } else holder.data!!.text = ""
        }
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time  = view.findViewById<TextView>(R.id.list_time)
        val data = view.findViewById<TextView>(R.id.list_data)
    }
}
