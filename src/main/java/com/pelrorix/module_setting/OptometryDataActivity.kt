/*
 * Menu screen that routes to three eye data screens and offers a back action through one shared
 * click handler. initView registers the activity as the listener on four views and tints the left
 * label of each menu item green.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import base.BaseActivity

import com.pelrorix.module_utils.CustomizeView.MultiplexItemView

class OptometryDataActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        // v is asserted non-null, and ids not listed here are ignored. Each menu id opens its
        // screen through intent2Activity, while the back icon only finishes this one.
        when(v!!.id) {
            R.id.optometry_back -> {
                finish()
            }
            R.id.base_vision_data -> {
                intent2Activity(BaseEyeDataActivity::class.java)
            }
            R.id.inherent_cause -> {
                intent2Activity(InherentActivity::class.java)
            }
            R.id.profession_vision_data -> {
                intent2Activity(ProfessionDataActivity::class.java)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_optometry_data)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.optometry_back).setOnClickListener(this)
        findViewById<MultiplexItemView>(R.id.base_vision_data).setOnClickListener(this)
        findViewById<MultiplexItemView>(R.id.inherent_cause).setOnClickListener(this)
        findViewById<MultiplexItemView>(R.id.profession_vision_data).setOnClickListener(this)
        findViewById<MultiplexItemView>(R.id.base_vision_data).textViewLeft.setTextColor(resources.getColor(R.color.txt_optical_green))
        findViewById<MultiplexItemView>(R.id.inherent_cause).textViewLeft.setTextColor(resources.getColor(R.color.txt_optical_green))
        findViewById<MultiplexItemView>(R.id.profession_vision_data).textViewLeft.setTextColor(resources.getColor(R.color.txt_optical_green))
    }
}
