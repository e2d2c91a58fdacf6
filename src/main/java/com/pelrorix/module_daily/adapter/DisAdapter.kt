/*
 * Binds TrendBean entries into daily_list_item rows, showing each entry's time and its value with
 * a "cm" suffix. The value is coloured by comparing it with 33, while the value -1 shows txt_unUse
 * instead. The list is reached through setDataList and getDataList, and a null list gives zero
 * rows.
 */
package com.pelrorix.module_daily.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelrorix.module_daily.R
import com.pelrorix.module_utils.CustomizeView.TrendBean

import java.util.ArrayList

class DisAdapter(private val context: Context) : RecyclerView.Adapter<DisAdapter.ViewHolder>() {

    private var dataList: List<TrendBean>? = ArrayList()
    /**
     * Only replaces the reference and does not notify the RecyclerView, so shown rows stay
     * unchanged until the caller refreshes the adapter.
     */
    fun setDataList(list: List<TrendBean>?) { dataList = list }
    fun getDataList() = dataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.daily_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.time!!.text = dataList!![position].time

        if (dataList!![position].value==-1){
            holder.data!!.setText(R.string.txt_unUse)
            holder.data!!.setTextColor(Color.parseColor("#808080"))
        }else{
            // Example: 33 takes the first colour and 32 the second. Only -1 is caught above, so
            // another negative such as -5 reaches the <33 branch and shows as -5cm.
            if (dataList!![position].value>=33){
                holder.data!!.text = "${dataList!![position].value}cm"
                holder.data!!.setTextColor(Color.parseColor("#2aa771"))
            }else if (dataList!![position].value<33){
                holder.data!!.text = "${dataList!![position].value}cm"
                holder.data!!.setTextColor(Color.parseColor("#F4A210"))
            }
        }

    }

    override fun getItemCount(): Int {
        return if (dataList==null){
            0
        }else{
            dataList!!.size
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val time: TextView? = view.findViewById<TextView>(R.id.list_time)
        val data: TextView? = view.findViewById<TextView>(R.id.list_data)

    }
}
