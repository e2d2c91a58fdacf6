/*
 * Draws expanding, fading filled circles driven by a repeating animator. startRippleAnimation runs
 * a linear 0-to-1 ValueAnimator over DURATION milliseconds; each frame stores the value in
 * progress and invalidates, and onDraw draws RIPPLE_COUNT circles at evenly spaced phases of that
 * value. stopRippleAnimation cancels and drops the animator, and onDraw draws nothing while there
 * is no animator, so stopping also blanks the view. Detaching from the window stops it as well.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that spread from the centre and fade out, shown while scanning for a device.
 */
public class WaterRipple extends View {
    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION = 3000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Latest animator value in [0, 1]; reset to 0 on stop.
     */
    private float progress;

    public WaterRipple(Context context) {
        super(context);
        init();
    }

    public WaterRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterRipple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#3BA96D"));
    }

    public void startRippleAnimation() {
        // A second start while running keeps the one animator instead of stacking another; a
        // stopped or ended one is replaced.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        // With infinite repeats it ends only through stopRippleAnimation or detaching.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            // A null animator is what makes onDraw return early.
            animator = null;
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless animator so it stops invalidating a view that is no longer attached.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Rings fit the shorter side; for example, a 300x200 view gives a maximum radius of 100.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Each ring is a third of a cycle behind the previous one.
            float p = (progress + (float) i / RIPPLE_COUNT) % 1f;
            // Alpha falls from 160 at phase 0 to 0 at phase 1 and overrides the colour's own
            // alpha. At progress 0.5 the rings have phases 0.5, 0.833 and 0.167, so alphas 80, 26
            // and 133, at 50%, 83% and 17% of the maximum radius.
            paint.setAlpha((int) (160 * (1f - p)));
            canvas.drawCircle(cx, cy, maxRadius * p, paint);
        }
    }
}
