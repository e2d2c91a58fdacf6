/*
 * Shows the feedback layout. The view with id feedback finishes the activity when tapped.
 */
package com.pelrorix.module_setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import base.BaseActivity

class ProfeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profeedback)
        findViewById<ImageView>(R.id.feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }
}
