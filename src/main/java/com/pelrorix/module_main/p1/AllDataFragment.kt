/*
 * Displays one kind of measurement history as a list, taking both the kind and the data from the
 * host activity's intent. onViewCreated builds an AllListAdapter, hands it the list matching the
 * kind, and shows either the RecyclerView or the no-data layout.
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

import com.pelrorix.module_main.R
import com.pelrorix.module_network.Bean.Data

class AllDataFragment : Fragment() {

    /**
     * Assigned only in onViewCreated, so reading it before the view exists throws.
     */
    lateinit var dataAdapter: AllListAdapter

    var kind = 0
    var data = Data()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.all_data_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataAdapter = AllListAdapter(activity!!)
        // A missing "data_kind" extra gives 0, and each list constant is compared against that.
        kind = activity!!.intent.getIntExtra("data_kind", 0)
        // If the "useEyeDataList" extra is absent or of another type, this cast throws.
        data = activity!!.intent.getSerializableExtra("useEyeDataList") as Data
        dataAdapter.dataType = kind
        // If kind matches no constant, dataList keeps the adapter's initial empty list, so no rows
        // appear.
        if (kind == UserChartFragment.DISTANCELIST) {
            dataAdapter.dataList = data.disDescribeList
        } else if (kind == UserChartFragment.ANGLELIST) {
            dataAdapter.dataList = data.angleDescribeList
        } else if (kind == UserChartFragment.INDEXLIST) {
            dataAdapter.dataList = data.tiredDescribeList
        } else if (kind == UserChartFragment.LUXLIST) {
            dataAdapter.dataList = data.luxDescribeList
        }
        // Which view is shown depends on isHasValidData alone, not on the size of the chosen list.
        if (!data.isHasValidData) {
            getView()!!.findViewById<RecyclerView>(R.id.all_data_list).visibility = View.GONE
            getView()!!.findViewById<RelativeLayout>(R.id.list_no_data).visibility = View.VISIBLE
        } else {

            getView()!!.findViewById<RecyclerView>(R.id.all_data_list).visibility = View.VISIBLE
            getView()!!.findViewById<RelativeLayout>(R.id.list_no_data).visibility = View.GONE
        }
        getView()!!.findViewById<RecyclerView>(R.id.all_data_list).layoutManager =
            LinearLayoutManager(activity)
        getView()!!.findViewById<RecyclerView>(R.id.all_data_list).adapter = dataAdapter
        // Refreshes the rows after the list was assigned to the adapter.
        dataAdapter.notifyDataSetChanged()


    }

}
