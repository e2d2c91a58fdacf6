/*
 * Binds each TrendBean to a row that shows its time and a formatted value, and the format depends
 * on dataType. AllDataFragment sets dataType and dataList before attaching the adapter.
 * onBindViewHolder then picks a branch per type, treats a sentinel value as not in use, and colors
 * the rest by a per-type threshold.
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

import kotlin.math.abs

class AllListAdapter(private val context: Context) : RecyclerView.Adapter<AllListAdapter.ViewHolder>() {

    /**
     * A null list counts as zero rows, so onBindViewHolder only runs when the list is non-null.
     */
    var dataList: List<TrendBean>? = ArrayList()
    /**
     * Must equal one of the UserChartFragment list constants, or rows show only their time.
     */
    var dataType = 0

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.time!!.text = dataList!![position].time
        // Any value other than -1 falls into exactly one of the two threshold branches below.
        if (dataType == UserChartFragment.DISTANCELIST) {//眼距
            if (dataList!![position].value == -1) {
                holder.data!!.setText(R.string.txt_unUse)
                holder.data?.setTextColor(Color.parseColor("#808080"))
            } else {
                // 30 gives "30cm" in #2aa771, and 29 gives "29cm" in #F4A210.
                if (dataList!![position].value >= 30) {
                    holder.data!!.text = dataList!![position].value.toString() + "cm"
                    holder.data?.setTextColor(Color.parseColor("#2aa771"))
                } else if (dataList!![position].value < 30) {
                    holder.data!!.text = dataList!![position].value.toString() + "cm"
                    holder.data?.setTextColor(Color.parseColor("#F4A210"))
                }
            }
        } else if ((dataType == UserChartFragment.ANGLELIST)) {//角度
            // This -181 sentinel is tested before abs, so it is never shown as left.
            if (dataList!![position].value == -181) {
                holder.data!!.setTextColor(Color.parseColor("#808080"))
                holder.data?.setText(R.string.txt_unUse)
            } else {
                // -15 to 15 is healthy. -20 gives angle_left and 16 gives angle_right, and both
                // use #F4A210.
                if (abs(dataList!![position].value) <= 15) {
                    holder.data!!.setTextColor(Color.parseColor("#2aa771"))
                    holder.data!!.setText(R.string.txt_health)
                } else if (dataList!![position].value < -15) {
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                    holder.data!!.setText(R.string.angle_left)
                } else if (dataList!![position].value > 15) {
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                    holder.data!!.setText(R.string.angle_right)
                }
            }
        } else if ((dataType == UserChartFragment.INDEXLIST)) {//疲劳
            if (dataList!![position].value == -1) {
                holder.data!!.setText(R.string.txt_unUse)
                holder.data!!.setTextColor(Color.parseColor("#808080"))
            } else {
                // The number itself is shown: 50 is colored #2aa771 and 51 is colored #F4A210.
                if (dataList!![position].value <= 50) {

                    holder.data!!.setText(dataList!![position].value.toString())
                    holder.data!!.setTextColor(Color.parseColor("#2aa771"))
                } else if (dataList!![position].value > 50) {

                    holder.data!!.setText(dataList!![position].value.toString())
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                }
            }
        } else if ((dataType == UserChartFragment.LUXLIST)) {//亮度
            if (dataList!![position].value == -1) {
                holder.data!!.setText(R.string.txt_unUse)
                holder.data!!.setTextColor(Color.parseColor("#808080"))
            } else {
                // The comparison is strict, so 200 gives "200lux" in #F4A210, while 201 uses
                // #2aa771.
                if (dataList!![position].value > 200) {

                    holder.data!!.text = dataList!![position].value.toString() + "lux"
                    holder.data!!.setTextColor(Color.parseColor("#2aa771"))
                } else {

                    holder.data!!.text = dataList!![position].value.toString() + "lux"
                    holder.data!!.setTextColor(Color.parseColor("#F4A210"))
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.main_list_item, parent, false))
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Both views are looked up once per inflated row and are reused when RecyclerView rebinds
         * that row.
         */
        val time: TextView? = view.findViewById(R.id.list_time)
        val data: TextView? = view.findViewById(R.id.list_data)

    }
}
