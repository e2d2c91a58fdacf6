/*
 * Binds a list of TrendBean readings into daily_list_item rows, showing each item's time and its
 * value as a lux figure colored by level. The list is replaced through setDataList and read back
 * through getDataList. The adapter never calls a notify method itself, so a caller must request a
 * refresh after replacing the list.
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

class LuxAdapter(private val context: Context) : RecyclerView.Adapter<LuxAdapter.ViewHolder>() {
    /**
     * May become null through setDataList(null); getItemCount then reports 0, so onBindViewHolder
     * is not reached with a null list.
     */
    private var dataList:List<TrendBean>? = ArrayList()
    fun setDataList(list: List<TrendBean>?) { dataList = list }
    fun getDataList() = dataList

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder){
            time!!.text = dataList!![position].time

            when{
                dataList!![position].value == -1 -> {
                    holder.data!!.setText(R.string.txt_unUse)
                    holder.data.setTextColor(Color.parseColor("#808080"))
                }

                // Only -1 means unused; 200 or more takes the second color, so 250 shows "250lux"
                // in it, while 150, or a negative such as -5, falls to the else branch.
                dataList!![position].value >= 200 -> {
                    holder.data!!.text = dataList!![position].value.toString() + "lux"
                    holder.data.setTextColor(Color.parseColor("#2aa771"))
                }
                else ->{
                    holder.data!!.text = dataList!![position].value.toString() + "lux"
                    holder.data.setTextColor(Color.parseColor("#F4A210"))
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view:View = LayoutInflater.from(context).inflate(R.layout.daily_list_item,parent,false)
        return LuxAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    class ViewHolder(view:View):RecyclerView.ViewHolder(view){
        val time  = view.findViewById<TextView>(R.id.list_time)
        val data = view.findViewById<TextView>(R.id.list_data)
    }
}
