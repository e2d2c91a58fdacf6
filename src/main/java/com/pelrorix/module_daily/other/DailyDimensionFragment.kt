/*
 * Shows a dashboard of six DailyCardView tiles and refreshes their values from DailyMsgEvent posts
 * on the default EventBus. Tapping a tile opens that tile's own activity. The fragment registers
 * with the bus in onCreate and unregisters in onDestroy, so it listens for its whole lifetime.
 * Click listeners are wired only in onViewCreated, once the view exists. For a FLASH_DATA event,
 * getMsgEvent puts each metric into a no-data, in-range or out-of-range state, and that state sets
 * the tile's text, its text color and whether its tag is shown.
 */
package com.pelrorix.module_daily.other

import android.annotation.SuppressLint
import android.app.Fragment
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelrorix.module_daily.R
import com.pelrorix.module_daily.activity.DailyAngleActivity
import com.pelrorix.module_daily.activity.DailyDistanceActivity
import com.pelrorix.module_daily.activity.DailyLuxActivity
import com.pelrorix.module_daily.activity.DailyOutDoorActivity
import com.pelrorix.module_daily.activity.DailyShakeActivity
import com.pelrorix.module_daily.activity.DailyTimeActivity
import com.pelrorix.module_utils.CustomizeView.DailyCardView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the click listener for all six tiles and dispatches the taps by view id in onClick.
 */
class DailyDimensionFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // manager, which adds it to the container itself.
        return inflater!!.inflate(R.layout.daily_dimension_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with the unregister in onDestroy. EventBus rejects a register call on a class
        // with no @Subscribe method, and getMsgEvent is that method here.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView reads the fragment's view, which is non-null only after onCreateView has
        // returned, so this call cannot move into onCreate.
        initView()
    }

    /**
     * The ids wired here must match the branches in onClick, otherwise a tap on a tile does
     * nothing.
     */
    private fun initView() {
        view!!.findViewById<DailyCardView>(R.id.daily_outdoor_btn).setOnClickListener(this)
        view!!.findViewById<DailyCardView>(R.id.daily_angle_btn).setOnClickListener(this)
        view!!.findViewById<DailyCardView>(R.id.daily_distance_btn).setOnClickListener(this)
        view!!.findViewById<DailyCardView>(R.id.daily_lux_btn).setOnClickListener(this)
        view!!.findViewById<DailyCardView>(R.id.daily_time_btn).setOnClickListener(this)
        view!!.findViewById<DailyCardView>(R.id.daily_shake_btn).setOnClickListener(this)
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so views can be touched directly. Any
     * action other than FLASH_DATA is ignored. Every branch depends on the fragment's view
     * existing when the event arrives.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: DailyMsgEvent) {
        when {
            event.action == DailyMsgEvent.FLASH_DATA -> {
                when {
                    // -1 marks a missing value: the tile shows the no_data string in the Gray
                    // resource color and hides its tag.
                    event.data.outsideTime == -1 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_outdoor_btn).dailyData.setText(R.string.no_data)
                        view!!.findViewById<DailyCardView>(R.id.daily_outdoor_btn).dailyData.setTextColor(resources.getColor(R.color.Gray))
                        view!!.findViewById<DailyCardView>(R.id.daily_outdoor_btn).setShowTag(false)
                    }
                    // The bound is inclusive: 120 shows "120 min" in the first color with no tag,
                    // while 119 falls to the else branch, with the second color and the tag shown.
                    event.data.outsideTime >= 120 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_outdoor_btn).dailyData.text = "${event.data.outsideTime} min"
                        view!!.findViewById<DailyCardView>(R.id.daily_outdoor_btn).dailyData.setTextColor(Color.parseColor("#3BCF7B"))
                        view!!.findViewById<DailyCardView>(R.id.daily_outdoor_btn).setShowTag(false)

                    }
                    else -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_outdoor_btn).dailyData.text = "${event.data.outsideTime} min"
                        view!!.findViewById<DailyCardView>(R.id.daily_outdoor_btn).dailyData.setTextColor(Color.parseColor("#F5A623"))
                        view!!.findViewById<DailyCardView>(R.id.daily_outdoor_btn).setShowTag(true)
                    }
                }

                when {
                    // This tile has only two states and never calls setShowTag, so its tag keeps
                    // whatever state it already had. Any count other than -1, including 0, takes
                    // the first color. The text is the count followed by the R.string.time string
                    // with no space, so 3 gives "3" plus that string.
                    event.data.nearWorkWarnCount == -1 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_shake_btn).dailyData.setText(R.string.no_data)
                        view!!.findViewById<DailyCardView>(R.id.daily_shake_btn).dailyData.setTextColor(resources.getColor(R.color.Gray))
                    }
                    else -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_shake_btn).dailyData.text = "${event.data.nearWorkWarnCount}${this.getString(R.string.time)}"
                        view!!.findViewById<DailyCardView>(R.id.daily_shake_btn).dailyData.setTextColor(Color.parseColor("#3BCF7B"))
                    }
                }

                when {
                    // Distance uses an inclusive lower bound: 33 gives "33 cm" in the first color
                    // with no tag, and 32 shows the second color with the tag.
                    event.data.dis == -1 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_distance_btn).dailyData.setText(R.string.no_data)
                        view!!.findViewById<DailyCardView>(R.id.daily_distance_btn).dailyData.setTextColor(resources.getColor(R.color.Gray))
                        view!!.findViewById<DailyCardView>(R.id.daily_distance_btn).setShowTag(false)
                    }
                    event.data.dis >= 33 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_distance_btn).dailyData.text = "${event.data.dis} cm"
                        view!!.findViewById<DailyCardView>(R.id.daily_distance_btn).dailyData.setTextColor(Color.parseColor("#3BCF7B"))
                        view!!.findViewById<DailyCardView>(R.id.daily_distance_btn).setShowTag(false)
                    }
                    else -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_distance_btn).dailyData.text = "${event.data.dis} cm"
                        view!!.findViewById<DailyCardView>(R.id.daily_distance_btn).dailyData.setTextColor(Color.parseColor("#F5A623"))
                        view!!.findViewById<DailyCardView>(R.id.daily_distance_btn).setShowTag(true)
                    }
                }


                when {
                    event.data.readTime == -1 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_time_btn).dailyData.setText(R.string.no_data)
                        view!!.findViewById<DailyCardView>(R.id.daily_time_btn).dailyData.setTextColor(resources.getColor(R.color.Gray))
                        view!!.findViewById<DailyCardView>(R.id.daily_time_btn).setShowTag(false)
                    }
                    // This check is the reverse of the others, because a high value is flagged
                    // here. The bound is strict: 180 stays in the first color with no tag, while
                    // 181 switches to the second color and shows the tag.
                    event.data.readTime > 180 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_time_btn).dailyData.text = "${event.data.readTime} min"
                        view!!.findViewById<DailyCardView>(R.id.daily_time_btn).dailyData.setTextColor(Color.parseColor("#F5A623"))
                        view!!.findViewById<DailyCardView>(R.id.daily_time_btn).setShowTag(true)
                    }
                    else -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_time_btn).dailyData.text = "${event.data.readTime} min"
                        view!!.findViewById<DailyCardView>(R.id.daily_time_btn).dailyData.setTextColor(Color.parseColor("#3BCF7B"))
                        view!!.findViewById<DailyCardView>(R.id.daily_time_btn).setShowTag(false)
                    }
                }

                when {
                    // Same -1 no-data handling as the other tiles.
                    event.data.lux == -1 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_lux_btn).dailyData.setText(R.string.no_data)
                        view!!.findViewById<DailyCardView>(R.id.daily_lux_btn).dailyData.setTextColor(resources.getColor(R.color.Gray))
                        view!!.findViewById<DailyCardView>(R.id.daily_lux_btn).setShowTag(false)
                    }
                    // 200 lux counts as in range (first color, no tag), while 199 takes the second
                    // color and shows the tag.
                    event.data.lux >= 200 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_lux_btn).dailyData.text = "${event.data.lux} lux"
                        view!!.findViewById<DailyCardView>(R.id.daily_lux_btn).dailyData.setTextColor(Color.parseColor("#3BCF7B"))
                        view!!.findViewById<DailyCardView>(R.id.daily_lux_btn).setShowTag(false)
                    }
                    else -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_lux_btn).dailyData.text = "${event.data.lux} lux"
                        view!!.findViewById<DailyCardView>(R.id.daily_lux_btn).dailyData.setTextColor(Color.parseColor("#F5A623"))
                        view!!.findViewById<DailyCardView>(R.id.daily_lux_btn).setShowTag(true)
                    }
                }

                when {
                    // -1 would fall inside the -15..15 range checked next, so the angle uses -181
                    // as its no-data marker instead.
                    event.data.angle == -181 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_angle_btn).dailyData.setText(R.string.no_data)
                        view!!.findViewById<DailyCardView>(R.id.daily_angle_btn).dailyData.setTextColor(resources.getColor(R.color.Gray))
                        view!!.findViewById<DailyCardView>(R.id.daily_angle_btn).setShowTag(false)
                    }
                    // The range is inclusive at both ends: 15 and -15 stay in the first color with
                    // no tag, while 16 or -16 take the second color and show the tag.
                    event.data.angle in -15..15 -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_angle_btn).dailyData.text = "${event.data.angle} °"
                        view!!.findViewById<DailyCardView>(R.id.daily_angle_btn).dailyData.setTextColor(Color.parseColor("#3BCF7B"))
                        view!!.findViewById<DailyCardView>(R.id.daily_angle_btn).setShowTag(false)
                    }
                    else -> {
                        view!!.findViewById<DailyCardView>(R.id.daily_angle_btn).dailyData.text = "${event.data.angle} °"
                        view!!.findViewById<DailyCardView>(R.id.daily_angle_btn).dailyData.setTextColor(Color.parseColor("#F5A623"))
                        view!!.findViewById<DailyCardView>(R.id.daily_angle_btn).setShowTag(true)
                    }
                }
            }
        }
    }


    /**
     * Each branch launches the tile's activity with the hosting activity as the Intent context. An
     * id that is not listed matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.daily_outdoor_btn -> {
                startActivity(Intent(activity, DailyOutDoorActivity::class.java))
            }
            R.id.daily_angle_btn -> {
                startActivity(Intent(activity, DailyAngleActivity::class.java))
            }
            R.id.daily_lux_btn -> {
                startActivity(Intent(activity, DailyLuxActivity::class.java))
            }
            R.id.daily_distance_btn -> {
                startActivity(Intent(activity, DailyDistanceActivity::class.java))
            }
            R.id.daily_shake_btn -> {
                startActivity(Intent(activity, DailyShakeActivity::class.java))
            }
            R.id.daily_time_btn -> {
                startActivity(Intent(activity, DailyTimeActivity::class.java))
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops the bus from holding this fragment or
        // delivering events to it after it is destroyed.
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }
}
