/*
 * Turns touch gestures into GuideMsgEvent posts on the default EventBus. A horizontal fling that
 * covers enough distance at enough speed posts NEXT or BACK, and a single tap posts NEXT.
 */
package com.pelrorix.module_guide.other

import android.view.GestureDetector
import android.view.MotionEvent

import org.greenrobot.eventbus.EventBus

/**
 * 监听 viewpager 左右滑动 ，以及 点击事件
 */
class MyOnGestureListener : GestureDetector.SimpleOnGestureListener() {
    /**
     * 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
     */
    override fun onDown(e: MotionEvent?): Boolean {
        // Returning true reports ACTION_DOWN as consumed, which a touch handler passing this
        // result on needs in order to keep receiving the moves and release that make up a fling or
        // tap.
        return true
    }

    /**
     * 用户按下触摸屏、快速移动后松开
     * e1：第1个 ACTION_DOWN MotionEvent
     * e2：最后一个ACTION_MOVE MotionEvent
     * velocityX：X轴上的移动速度，坐标点与时间的比值，像素/秒
     * velocityY：Y轴上的移动速度，以像素/秒为单位
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        // Both thresholds are raw pixels and pixels per second, not scaled by screen density.
        val FLING_MIN_DISTANCE_X = 120 // 移动最小距离
        val FLING_MIN_VELOCITY_X = 200  // 移动最小速度

        // For example, a drag from x=400 to x=250 is 150 px left, above 120, and at 300 px/s it
        // passes the speed check, so NEXT is posted. A 100 px drag posts nothing. Vertical speed
        // is ignored.
        if (e1!!.x - e2!!.x > FLING_MIN_DISTANCE_X && Math.abs(velocityX) > FLING_MIN_VELOCITY_X) {
            // 表示用户在触摸屏上是向左滑的 next
            EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.NEXT))
            return true
        }
        // This mirrors the check above for rightward movement, with the same distance and speed
        // limits.
        if (e2.x - e1.x > FLING_MIN_DISTANCE_X && Math.abs(velocityX) > FLING_MIN_VELOCITY_X) {
            // 表示用户在触摸屏是向右滑的 back
            EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.BACK))
            return true
        }
        return false
    }

    /**
     * 点击Tap,由1个MotionEvent ACTION_UP触发
     */
    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        // A tap anywhere advances the same way a leftward fling does.
        EventBus.getDefault().post(GuideMsgEvent(GuideMsgEvent.NEXT))
        return true
    }
}
