/*
 * Fills one guide page from the constructor's image and string resource ids. Gestures on the page
 * become GuideMsgEvent posts on the default EventBus, through a GestureDetector whose listener is
 * chosen by last.
 */
package com.pelrorix.module_guide.fragment

import android.app.Fragment
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pelrorix.module_guide.R
import com.pelrorix.module_guide.other.GuideMsgEvent
import com.pelrorix.module_guide.other.MyOnGestureListener

import org.greenrobot.eventbus.EventBus

/**
 * 引导页：一张图片和一行说明。点击或左滑发 NEXT，右滑发 BACK（MyOnGestureListener）；
 * 引导的最后一页（last）点击或左滑发 FINISH。
 */
abstract class GuidePageFragment(private val image: Int, private val text: Int,
                                 private val last: Boolean = false) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_guide_page, container, false)
        view.findViewById<ImageView>(R.id.guide_page_img)!!.setImageResource(image)
        view.findViewById<TextView>(R.id.guide_page_text)!!.setText(text)
        val detector = GestureDetector(activity, if (last) LastPageListener() else MyOnGestureListener())
        // Consuming every event hands the whole gesture to the detector, so the view's own click
        // handling never sees touches.
        view.setOnTouchListener { _, event -> detector.onTouchEvent(event); true }
        // performClick (accessibility, tests) steps like a tap
        view.setOnClickListener { post(if (last) GuideMsgEvent.FINISH else GuideMsgEvent.NEXT) }
        return view
    }

    /**
     * MyOnGestureListener with FINISH where it posts NEXT (same fling thresholds).
     */
    private class LastPageListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Right flings are delegated so BACK keeps MyOnGestureListener's own thresholds.
         */
        private val steps = MyOnGestureListener()

        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e2.x > e1!!.x) {
                return steps.onFling(e1, e2, velocityX, velocityY)
            }
            // A left fling needs more than 120 px of travel and more than 200 px/s of speed. For
            // example, a fling from x 500 to 300 at -800 px/s posts FINISH.
            return e1.x - e2.x > 120 && Math.abs(velocityX) > 200 && post(GuideMsgEvent.FINISH)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return post(GuideMsgEvent.FINISH)
        }
    }
}

/**
 * Always returns true, so a listener can post and report the event as handled in one expression.
 */
private fun post(action: Int): Boolean {
    EventBus.getDefault().post(GuideMsgEvent(action))
    return true
}
