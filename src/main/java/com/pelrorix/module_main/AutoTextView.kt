/*
 * Acts as its own ViewSwitcher factory, so TextSwitcher creates both children with makeView.
 * Setting text calls TextSwitcher.setText, which puts the new string in the hidden child and flips
 * to it. previous() only installs the slide animations; text changes made before it switch without
 * these slides.
 */
package com.pelrorix.module_main

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

/**
 * Rolling number: after previous(), each new text slides in from the top while the old one
 * slides out at the bottom.
 */
class AutoTextView(context: Context, attrs: AttributeSet?) : TextSwitcher(context, attrs), ViewSwitcher.ViewFactory {

    var text: String = ""
        set(value) {
            field = value
            setText(value)
        }

    init {
        setFactory(this)
    }

    override fun makeView(): View {
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48f)
        return textView
    }

    fun previous() {
        inAnimation = slide(-1f, 0f)
        outAnimation = slide(0f, 1f)
    }

    /**
     * Offsets are fractions of the view's own height: (-1, 0) enters from one height above, and
     * (0, 1) leaves one height below.
     */
    private fun slide(fromY: Float, toY: Float): Animation {
        val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY)
        animation.duration = 90
        return animation
    }
}
