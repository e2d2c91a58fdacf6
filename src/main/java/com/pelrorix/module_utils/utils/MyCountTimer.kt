package com.pelrorix.module_utils.utils

import android.os.CountDownTimer
import android.support.annotation.StringRes
import android.widget.TextView

/**
 * Counts down on a "get code" button: while it runs the button is disabled and shows the seconds
 * left; at the end it is enabled again with the given text.
 */
class MyCountTimer(millisInFuture: Long, countDownInterval: Long, private val button: TextView,
                   @StringRes private val endTextRes: Int) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        button.isEnabled = false
        button.text = "${millisUntilFinished / 1000}s"
    }

    override fun onFinish() {
        button.isEnabled = true
        button.setText(endTextRes)
    }
}
