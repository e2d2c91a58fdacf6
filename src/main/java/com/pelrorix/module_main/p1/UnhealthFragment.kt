/*
 * Shows only the unhealthy readings of one measure as a list. The measure is picked by the
 * "data_kind" extra, and the readings come from the Data in the "useEyeDataList" extra, the two
 * keys UserChartFragment.onClick puts on its Intent. onViewCreated filters the matching describe
 * list by a per-measure threshold, hands the result to UnhealthAdapter, and shows exactly one of
 * three panels: the list, a no-unhealthy-data message, or a no-data message. All work happens in
 * onViewCreated, so the fields hold what the last view creation read.
 */
package com.pelrorix.module_main.p1

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelrorix.module_main.R
import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.CustomizeView.TrendBean
import kotlin.math.abs

class UnhealthFragment : Fragment() {
    /**
     * One of the UserChartFragment list constants; 0 until onViewCreated reads the extra, and 0
     * matches no branch of the when.
     */
    var kind = 0
    var data = Data()
    private lateinit var dataList: MutableList<TrendBean>
    lateinit var dataAdapter: UnhealthAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.all_data_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset on each view creation, so a kind that matches no branch leaves the list empty and
        // ends in the no-unhealthy-data panel.
        dataList = mutableListOf()
        dataAdapter = UnhealthAdapter(activity!!)
        kind = activity!!.intent.getIntExtra("data_kind", 0)
        data = activity!!.intent.getSerializableExtra("useEyeDataList") as Data
        // Without valid data only the no-data panel shows and the describe lists are never
        // touched, so their !! only runs when data is marked valid.
        if (!data.isHasValidData) {
            view.findViewById<RecyclerView>(R.id.all_data_list).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.no_unhealthy_data).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.list_no_data).visibility = View.VISIBLE
        } else {
            dataAdapter.dataType = kind
            when (kind) {
                UserChartFragment.DISTANCELIST -> {
                    // Readings under 33 count as unhealthy; -1 is also under 33 and is dropped
                    // explicitly, e.g. 20 stays while -1 and 40 go.
                    dataList = data.disDescribeList!!
                        .filter { it.value < 33 && it.value != -1 }
                        .toMutableList()

                    view.findViewById<TextView>(R.id.text_no_unhealthy_data).setText(R.string.dis_no_unhealthy_data)
                    view.findViewById<TextView>(R.id.text_no_unhealthy_data_two).setText("")
                }
                UserChartFragment.ANGLELIST -> {
                    // Angles beyond 15 either way are kept, so -20 and 16 stay while 15 goes; -181
                    // would also pass the abs test and is removed.
                    dataList = data.angleDescribeList!!
                        .filter { abs(it.value) > 15 && it.value != -181 }
                        .toMutableList()
                    view.findViewById<TextView>(R.id.text_no_unhealthy_data).setText(R.string.angle_no_unhealthy_data)
                    view.findViewById<TextView>(R.id.text_no_unhealthy_data_two).setText(R.string.angle_no_unhealthy_data_two)

                }
                UserChartFragment.INDEXLIST -> {
                    dataList = data.tiredDescribeList!!
                        .filter { it.value > 50 && it.value != -1 }
                        .toMutableList()
                    view.findViewById<TextView>(R.id.text_no_unhealthy_data).setText("用眼习惯健康，要继续保持哦~")
                    view.findViewById<TextView>(R.id.text_no_unhealthy_data_two).setText("")
                }
                UserChartFragment.LUXLIST -> {
                    // -1 falls below 200 and is excluded by hand, so 150 stays while -1 and 250
                    // go.
                    dataList = data.luxDescribeList!!
                        .filter { it.value < 200 && it.value != -1 }
                        .toMutableList()
                    view.findViewById<TextView>(R.id.text_no_unhealthy_data).setText(R.string.img_no_unhealthy_data)
                    view.findViewById<TextView>(R.id.text_no_unhealthy_data_two).setText(R.string.img_no_unhealthy_data_two)
                }
            }
            // Both an unknown kind and a filter that keeps nothing land here.
            if (dataList.size == 0) {
                view.findViewById<RecyclerView>(R.id.all_data_list).visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.no_unhealthy_data).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.list_no_data).visibility = View.GONE
            } else {
                // The adapter gets the list before it is attached, so the first layout already
                // binds the filtered rows.
                dataAdapter.dataList = dataList
                view.findViewById<RecyclerView>(R.id.all_data_list).visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.no_unhealthy_data).visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.list_no_data).visibility = View.GONE
                view.findViewById<RecyclerView>(R.id.all_data_list).layoutManager =
                    LinearLayoutManager(activity)
                view.findViewById<RecyclerView>(R.id.all_data_list).adapter = dataAdapter
                dataAdapter.notifyDataSetChanged()
            }
        }


    }

}
