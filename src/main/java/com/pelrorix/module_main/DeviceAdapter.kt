/*
 * Shows scanned Bluetooth results in a RecyclerView, inflating one row per BleResult and labelling
 * each row from the scanned device's name. The whole list is swapped in with setDeviceList and
 * read back with getDeviceList. Binding attaches the listener from setOnItemClickListener to each
 * row's frame, so only rows bound after it is set get the click handler.
 */
package com.pelrorix.module_main

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.pelrorix.module_utils.base.BleResult

//设备扫描列表的适配器类
class DeviceAdapter(private val context: Context) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    /**
     * Null is allowed: getItemCount then reports zero rows, and binding skips the label.
     */
    private var deviceList: MutableList<BleResult>? = ArrayList()
    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up on the next bind.
     */
    fun setDeviceList(list: MutableList<BleResult>?) { deviceList = list }
    fun getDeviceList() = deviceList


    private var mOnItemClickListener: OnItemClickListener? = null

    // 条目点击回调接口
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }


    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.device_item_main, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("MissingPermission", "SetTextI18n")
    override fun onBindViewHolder(holder: DeviceAdapter.ViewHolder, position: Int) {
        if (mOnItemClickListener != null) {
            // The index comes from layoutPosition read at click time, not the bound position, so
            // it follows where the row sits when clicked. The callback receives the whole
            // itemView, not the clicked frame.
            holder.blue_device_item!!.setOnClickListener { mOnItemClickListener!!.onItemClick(holder.itemView, holder.layoutPosition) }
        }

        if (deviceList != null) {
            // Only the exact name "Pelrorix P2" gets the P2 label; any other name gets the P1
            // label, which has a trailing space.
            if (deviceList!![position].result.name == "Pelrorix P2") {
                holder.deviceName!!.text = context.getString(R.string.app_name) + " P2"
            } else {
                holder.deviceName!!.text = context.getString(R.string.app_name) + " P1 "
            } }

    }

    override fun getItemCount(): Int {
        // Returns 0 for a null list and otherwise the list's size, e.g. 3 scanned results give 3
        // rows.
        return if (deviceList == null) 0 else deviceList!!.size

    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val deviceName: TextView?
        val blue_device_item: FrameLayout?

        init {
            deviceName = view.findViewById(R.id.device_item_title)
            blue_device_item = view.findViewById(R.id.blue_device_item)
        }
    }
}
