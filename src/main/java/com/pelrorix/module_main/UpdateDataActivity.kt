/*
 * Shows a timed, simulated data-update screen before opening the app's main screen. onCreate
 * builds five colour-and-image styles, randomly picks one for the image and progress bar, and sets
 * the bar's maximum from the saved page count. Then an AsyncTask steps the bar up every 500 ms
 * and, once it finishes without being cancelled, opens the main screen chosen by the saved TYPE.
 * onDestroy cancels the task, and the loop checks the cancel flag at every step. A back press
 * needs a second press within two seconds to exit.
 */
package com.pelrorix.module_main

import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_main.p1.MainP1Activity
import com.pelrorix.module_main.p2.MainActivity
import com.pelrorix.module_utils.CustomizeView.ProgressUIStyle
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil

import kotlinx.android.synthetic.main.activity_update_data.*

import java.util.Timer
import java.util.TimerTask

class UpdateDataActivity : BaseActivity() {
    private val list = mutableListOf<ProgressUIStyle>()
    /**
     * Total step count, and the progress bar's maximum.
     */
    internal var sum: Int = 0//总进度
    private lateinit var update: UpdateDataActivity.updatePB
    private var dataPage: Int = 0
    private var listLength: Int = 0
    private var rand: Int = 0
    private var isExit: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_data)
        // Must run before initViews, which indexes into this list.
        initListData()
        dataPage = SPUtil.get(baseContext, "DATA_PAGE", 3) as Int
        initViews()
        if (sum == 0) {
            // Nine steps per page, so with the default of 3 pages the bar runs from 0 to 27.
            sum = dataPage * 9
            progressBar.max = sum
            Log.e("progress", "" + sum)
        }

        update = updatePB()
        update.execute()
    }

    override fun getTokenEvent(event: BluetoothMsg) {
        when (event.action) {
            "ACTION_TOKEN_NOUSE" -> {

            }
        }
    }

    override fun onDestroy() {
        update.cancel(true)
        super.onDestroy()
    }

    private inner class updatePB : AsyncTask<Int, Int, String>() {

        /**
         * Publishes every value from 0 to sum inclusive, which is sum + 1 updates, each followed
         * by a 500 ms sleep. For sum = 27 that is 28 steps, about 14 seconds.
         */
        override fun doInBackground(vararg params: Int?): String {
            var j: Long = 500
            if (sum >= 0) {
                for (i in 0..sum) {
                    if (isCancelled) {
                        break
                    }
                    publishProgress(i)
                    SystemClock.sleep(j)
                }
            }
            // Returns the string "null", and onPostExecute does not read it.
            return null.toString()
        }

        override fun onProgressUpdate(vararg values: Int?) {
            if (isCancelled) {
                return
            }
            // The cancel check above keeps a late update from touching the bar after onDestroy has
            // cancelled the task.
            progressBar.progress = values[0]!!
        }

        /**
         * AsyncTask calls this only when the task was not cancelled.
         */
        override fun onPostExecute(result: String) {
            tv_showText.text = getString(R.string.update_success)
            var type = SPUtil.get(this@UpdateDataActivity, "TYPE", 0) as Int
            // TYPE 0x02 opens MainActivity. Any other value, including the default 0, opens
            // MainP1Activity.
            if (type == 0x02) {
                startActivity(Intent(this@UpdateDataActivity, MainActivity::class.java))
            } else {
                startActivity(Intent(this@UpdateDataActivity, MainP1Activity::class.java))
            }
            finish()
        }

    }

    private fun initViews() {
        listLength = list.size
        // Gives 0 to 4, one index for each of the five styles built in initListData.
        rand = (Math.random() * 5).toInt()
        img_show.setBackgroundResource(list.get(rand).getImgBackGround())

        // The ClipDrawable reveals the colour from the start edge in proportion to its level, so
        // the bar fills with the chosen style's colour.
        val drawable = ClipDrawable(ColorDrawable(list.get(rand).getProgressColor()), Gravity.START, ClipDrawable.HORIZONTAL)
        progressBar.setProgressDrawable(drawable)
    }

    private fun initListData() {
        list.add(0, ProgressUIStyle(resources.getColor(R.color.outdoorColor), R.mipmap.part1))
        list.add(1, ProgressUIStyle(resources.getColor(R.color.lightColor), R.mipmap.part2))
        list.add(2, ProgressUIStyle(resources.getColor(R.color.angleColor), R.mipmap.part3))
        list.add(3, ProgressUIStyle(resources.getColor(R.color.distanceColor), R.mipmap.part4))
        list.add(4, ProgressUIStyle(resources.getColor(R.color.readTimeColor), R.mipmap.part5))
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // super.onKeyDown is not called, and false is returned for every key.
            KeyEvent.KEYCODE_BACK -> exitBy2Click()
        }
        return false
    }

    /**
     * A second back press within 2000 ms of the first closes the GATT link and ends the process;
     * otherwise the timer clears isExit and ends its thread.
     */
    private fun exitBy2Click() {
        if (!isExit) {
            isExit = true
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                    timer.cancel()
                }
            }, 2000)
        } else {
            BluetoothLeService.bleManager!!.closeBluetoothGatt()
            finish()
            System.exit(0)
        }
    }
}
