/*
 * Draws five trend charts of eye-use readings and redraws them each time a MainMsgEvent with
 * FLASH_DATA arrives on the EventBus, keeping the event's Data for later clicks. The bus
 * subscription spans onViewCreated to onDestroyView, so events only reach getMsgEvent while the
 * synthetic chart views exist. Tapping one of four charts opens DataListActivity with the stored
 * Data and the constant naming that chart, which UnhealthFragment reads back under the same extra
 * keys.
 */
package com.pelrorix.module_main.p1

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelrorix.module_main.MainMsgEvent
import com.pelrorix.module_main.R
import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.CustomizeView.TrendBean
import kotlinx.android.synthetic.main.user_chart_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

class UserChartFragment : Fragment(), View.OnClickListener {

    /**
     * Starts as an empty Data, so a click before any event sends that empty object.
     */
    var data = Data()

    ////title,fixmaxheight,intent,dataevent update
    companion object {
        // Values sent as "data_kind"; UnhealthFragment matches its when branches against these
        // same constants.
        val DISTANCELIST = 1
        val INDEXLIST = 2
        val ANGLELIST = 3
        val LUXLIST = 4
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mView = inflater!!.inflate(R.layout.user_chart_fragment, container, false)
        return mView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs before registering, so the charts have titles and a first draw before any
        // event can refill them.
        init()
        // Registered while the charts it draws exist.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun init() {
        use_distance_content.setTitle("距离（cm）")
        use_distance_content.setMaxY(60)
        use_index_content.setTitle(getString(R.string.fatigue_index))
        use_angle_content.setTitle("角度（度）")
        use_lux_content.setTitle("光照（lux）")
        out_door_content.setTitle("防控近视的日照时长")
        use_distance_content.drawChart()
        use_index_content.drawChart()
        use_angle_content.drawChart()
        use_lux_content.drawChart()
        out_door_content.drawChart()
        use_distance_content.setOnClickListener(this)
        use_lux_content.setOnClickListener(this)
        use_angle_content.setOnClickListener(this)
        use_index_content.setOnClickListener(this)

    }


    /**
     * MAIN delivery runs this on the UI thread, which the chart calls below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: MainMsgEvent) {
        // Stored for every event, whatever its action, so clicks forward the latest Data even when
        // the charts were not redrawn.
        data = event.data
        // Other actions change only the stored Data and leave the charts as drawn.
        if (event.action == MainMsgEvent.FLASH_DATA ) {
            if(event.data.isHasValidData) {
                use_distance_content.setDataList(event.data.disList!!)
                use_index_content.setDataList(event.data.tiredList)
                // Angle values are shifted by 30 on copies before charting, so the Data keeps its
                // own values and a repeated delivery of it charts -10 as 20 again.
                use_angle_content.setDataList(event.data.angleList!!.map {
                    TrendBean().apply { value = it.value + 30; valid = it.valid }
                }.toMutableList())
                use_lux_content.setDataList(event.data.luxList)
                out_door_content.setDataList(event.data.outsideList)
            }else{
                // Each chart's own list is emptied in place rather than replaced.
                use_distance_content.dataList!!.clear()
                use_index_content.dataList!!.clear()
                use_angle_content.dataList!!.clear()
                use_lux_content.dataList!!.clear()
                out_door_content.dataList!!.clear()
            }
            // Both branches redraw all five charts, so clearing shows as empty charts rather than
            // the previous curves.
            use_distance_content.drawChart()
            use_index_content.drawChart()
            use_angle_content.drawChart()
            use_lux_content.drawChart()
            out_door_content.drawChart()

        }
    }

    override fun onClick( v: View? ) {
        // out_door_content gets no listener in init, so only these four ids reach this method.
        when ( v!!.id ) {
            R.id.use_distance_content -> {
                var intent = Intent( activity, DataListActivity::class.java )
                intent.putExtra( "data_kind", DISTANCELIST )
                // The Data goes in as a Serializable extra, under the key UnhealthFragment reads
                // it back from.
                intent.putExtra( "useEyeDataList", data as Serializable )
                startActivity( intent )
            }
            R.id.use_index_content -> {
                var intent = Intent( activity, DataListActivity::class.java )
                intent.putExtra( "data_kind", INDEXLIST )
                intent.putExtra( "useEyeDataList", data as Serializable )
                startActivity( intent )
            }
            R.id.use_angle_content -> {
                var intent = Intent( activity, DataListActivity::class.java )
                intent.putExtra( "data_kind", ANGLELIST )
                intent.putExtra( "useEyeDataList", data as Serializable )
                startActivity( intent )
            }
            R.id.use_lux_content -> {
                var intent = Intent( activity, DataListActivity::class.java )
                intent.putExtra( "data_kind", LUXLIST )
                intent.putExtra( "useEyeDataList", data as Serializable )
                startActivity( intent )
            }
        }
    }
}
