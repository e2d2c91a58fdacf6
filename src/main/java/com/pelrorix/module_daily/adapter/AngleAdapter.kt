/*
 * Binds a list of TrendBean entries into daily_list_item rows. Each row shows the entry's time
 * plus a text label whose wording and colour depend on its numeric value. The value -181 gets the
 * txt_unUse label; otherwise the absolute value is compared with 15 to choose between txt_health,
 * angle_left and angle_right. dataList is public and can be replaced from outside, and a null list
 * yields zero rows.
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

class AngleAdapter(private val context: Context) : RecyclerView.Adapter<AngleAdapter.ViewHolder>() {

    var dataList: List<TrendBean>? = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.daily_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.time!!.text = dataList!![position].time
        if (dataList!![position].value==-181){
            holder.data!!.setTextColor(Color.parseColor("#808080"))
            holder.data!!.setText(R.string.txt_unUse)
        }else{
            // Example: -15 and 15 both give txt_health, -16 gives angle_left and 16 gives
            // angle_right, with left and right sharing one colour.
            if (Math.abs(dataList!![position].value)<=15){
                holder.data!!.setTextColor(Color.parseColor("#2aa771"))
                holder.data!!.setText(R.string.txt_health)
            }else if (dataList!![position].value<-15){
                holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                holder.data!!.setText(R.string.angle_left)
            }else if (dataList!![position].value>15){
                holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                holder.data!!.setText(R.string.angle_right)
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
