/*
 * Binds a list of TrendBean entries into main_list_item rows, each showing the entry's time and a
 * value formatted according to dataType. dataType picks one of UserChartFragment's list kinds.
 * Callers set dataList and dataType before binding, and a null list gives zero rows.
 */
package com.pelrorix.module_main.p1

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelrorix.module_main.R
import com.pelrorix.module_utils.CustomizeView.TrendBean

class UnhealthAdapter(private val context: Context) : RecyclerView.Adapter<UnhealthAdapter.ViewHolder>() {

    /**
     * Nullable so callers can clear it; getItemCount treats null as an empty list.
     */
    var dataList: List<TrendBean>? = mutableListOf()
    var dataType: Int = 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView? = view.findViewById(R.id.list_time)
        val data: TextView? = view.findViewById(R.id.list_data)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.time!!.text = dataList!![position].time
        // A dataType matching none of the four kinds leaves the value view as it was inflated or
        // last bound.
        when (dataType) {
            UserChartFragment.DISTANCELIST -> {
                // Distance appends a cm unit, e.g. 35 becomes "35cm".
                holder.data!!.text = dataList!![position].value.toString() + "cm"
                holder.data.setTextColor(Color.parseColor("#F4A210"))
            }
            UserChartFragment.ANGLELIST -> {
                // The angle value is shown as a label rather than a number: -20 gives angle_left
                // and 20 gives angle_right. A value from -15 to 15 sets neither the text nor the
                // color.
                if (dataList!![position].value < -15) { //左偏颈
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                    holder.data.setText(R.string.angle_left)
                } else if (dataList!![position].value > 15) { //右偏颈
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                    holder.data.setText(R.string.angle_right)
                }
            }
            UserChartFragment.INDEXLIST -> {
                holder.data!!.text = dataList!![position].value.toString()
                holder.data.setTextColor(Color.parseColor("#F4A210"))
            }

            UserChartFragment.LUXLIST -> {
                // Light values get a lux suffix, e.g. 300 becomes "300lux".
                holder.data!!.text = dataList!![position].value.toString() + "lux"
                holder.data.setTextColor(Color.parseColor("#F4A210"))
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.main_list_item, parent, false)
        return ViewHolder(v)
    }
}
