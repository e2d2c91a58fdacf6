/*
 * Shows reminder counts read from SPUtil storage and lets a toggle switch between two counting
 * modes. initView reads three counters and the saved INTELLIGENT_SHAKE_STATE once. It then fills
 * the distance item, the time item, the image and a summary sentence. The toggle listener saves
 * the new state and redraws the same views from the counts already cached. The total is look_count
 * plus true_near_count when the toggle is on, or plus near_count when it is off.
 */
package com.pelrorix.module_main

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import base.BaseActivity

import com.pelrorix.module_utils.CustomizeView.ShakTipItem
import com.pelrorix.module_utils.utils.SPUtil

class ShakeActivity : BaseActivity() {
    /**
     * These counters are filled once in initView and never reloaded while the activity lives.
     */
    private var near_count:Int = 0
    private var look_count:Int = 0
    private var true_near_count:Int = 0
    private var totle_count:Int = 0
    private var shake_state:Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shake)
        initView()
    }

    private fun initView() {
        findViewById<ImageButton>(R.id.shake_back).setOnClickListener {
            finish()
        }
        // SPUtil.get returns an untyped value from the given default, so each cast needs the key
        // to hold the same type as its default.
        near_count = SPUtil.get(this, "NEAR_WORK_WARN_COUNT",0)as Int
        look_count = SPUtil.get(this, "OVER_LOOK_WARN_COUNT",0)as Int
        true_near_count = SPUtil.get(this, "NEAR_WORK_TRUE_COUNT",0)as Int
        shake_state = SPUtil.get(this, "INTELLIGENT_SHAKE_STATE",false)as Boolean
        if (shake_state){
            // The listener is attached only at the end of initView, so setting isChecked here does
            // not trigger a save.
            findViewById<ToggleButton>(R.id.toggle_count).isChecked=true
            // Example: true_near_count 3 and look_count 2 give totle_count 5, which appears in the
            // summary sentence.
            totle_count = true_near_count + look_count
            findViewById<ShakTipItem>(R.id.shake_read_distance).SetItemBottomText(true_near_count.toString()+ getString(R.string.time))
            findViewById<ImageView>(R.id.img_shake).setImageResource(R.mipmap.bg_shake_on)
        }else{
            findViewById<ToggleButton>(R.id.toggle_count).isChecked=false
            totle_count = near_count + look_count
            findViewById<ShakTipItem>(R.id.shake_read_distance).SetItemBottomText(near_count.toString()+ getString(R.string.time))
            findViewById<ImageView>(R.id.img_shake).setImageResource(R.mipmap.bg_shake_off)
        }
        // The time item shows look_count in both modes, so it is set once outside the branch.
        findViewById<ShakTipItem>(R.id.shake_read_time).SetItemBottomText(look_count.toString()+ getString(R.string.time))
        // Only the exact value "US" picks the English sentence; any other value gets the Chinese
        // one.
        if (getLanguage()=="US"){
            findViewById<TextView>(R.id.shake_tip_text).text= "pelrorix today made $totle_count reminders to you"
        }else{
            findViewById<TextView>(R.id.shake_tip_text).text= "今天云夾對您做了$totle_count 次提醒"
        }
        // Toggling saves the new state at once and redraws the same views as the initial branch.
        // It uses the counts loaded in initView, which are not read again.
        findViewById<ToggleButton>(R.id.toggle_count).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                // The state is saved before the redraw, so the next initView opens in this mode.
                SPUtil.put(this, "INTELLIGENT_SHAKE_STATE",true)
                totle_count = true_near_count + look_count
                findViewById<ShakTipItem>(R.id.shake_read_distance).SetItemBottomText(true_near_count.toString()+ getString(R.string.time))
                if (getLanguage()=="US"){
                    findViewById<TextView>(R.id.shake_tip_text).text= "pelrorix today made $totle_count reminders to you"
                }else{
                    findViewById<TextView>(R.id.shake_tip_text).text= "今天云夾對您做了$totle_count 次提醒"
                }
                findViewById<ImageView>(R.id.img_shake).setImageResource(R.mipmap.bg_shake_on)
            }else{
                SPUtil.put(this, "INTELLIGENT_SHAKE_STATE",false)
                // Example for the off mode: near_count 4 and look_count 2 give 6 in the sentence.
                totle_count = near_count + look_count
                findViewById<ShakTipItem>(R.id.shake_read_distance).SetItemBottomText(near_count.toString()+ getString(R.string.time))
                if (getLanguage()=="US"){
                    findViewById<TextView>(R.id.shake_tip_text).text= "pelrorix today made $totle_count reminders to you"
                }else{
                    findViewById<TextView>(R.id.shake_tip_text).text= "今天云夾對您做了$totle_count 次提醒"

                }
                findViewById<ImageView>(R.id.img_shake).setImageResource(R.mipmap.bg_shake_off)
            }
        }
    }


}
