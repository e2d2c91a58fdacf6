/*
 * Shows the about screen with the app version name and sends taps on three rows to other screens.
 * Both the first and second rows open UserUseClauseWebActivity, told apart only by the int extra
 * "key", USE_ITEM (1) or SECRET_ITEM (2). The feedback row opens ProfeedbackActivity, and the back
 * view finishes the activity.
 */
package com.pelrorix.module_setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import base.BaseActivity
import com.pelrorix.module_utils.utils.UpdateAppUtils
import kotlinx.android.synthetic.main.activity_about_pelrorix.*

class AboutPelrorixActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * These two values are the only ones this screen puts under the "key" extra.
         */
        private const val USE_ITEM = 1
        private const val SECRET_ITEM = 2
    }


    override fun onClick(v: View?) {
        // Only the three registered ids are handled; a click on any other view does nothing.
        when (v!!.id) {
            R.id.pelrorix_info_item -> {
                val intent = Intent(this@AboutPelrorixActivity,
                        UserUseClauseWebActivity::class.java)
                intent.putExtra("key", USE_ITEM)
                startActivity(intent)
            }
            R.id.pelrorix_info_secret -> {
                val intent = Intent(this@AboutPelrorixActivity,
                        UserUseClauseWebActivity::class.java)
                intent.putExtra("key", SECRET_ITEM)
                startActivity(intent)
            }
            R.id.pelrorix_info_feedback -> intent2Activity(ProfeedbackActivity::class.java)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_pelrorix)
        // Must run after setContentView, since the synthetic view references look up views in this
        // layout.
        initWidget()
    }



    private fun initWidget() {
        cloulip_info_version.textViewRight.setTextColor(resources.getColor(R.color.Black_Default))
        cloulip_info_version.imgRight.visibility = View.GONE
        // Shows e.g. "Pelrorix 1.2.0" when the version name is 1.2.0.
        cloulip_info_version.textViewRight.text = "Pelrorix ${UpdateAppUtils.getAppVersionName(this)}"
        pelrorix_info_feedback.setOnClickListener(this)
        pelrorix_info_item.setOnClickListener(this)
        pelrorix_info_secret.setOnClickListener(this)
        about_pelrorix_back.setOnClickListener { finish() }
    }
}
