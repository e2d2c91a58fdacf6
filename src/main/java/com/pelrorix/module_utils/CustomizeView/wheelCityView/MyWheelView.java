/*
 * Implements a scrolling picker as a current item index plus a pixel offset (scrollingOffset).
 * Drags reach doScroll directly through the GestureDetector. Flings and taps start the Scroller,
 * and computeScroll turns its positions into doScroll deltas, with lastScrollY holding the
 * position already used. doScroll folds whole item heights out of the offset into currentItem
 * through changeCurrentItem, which notifies listeners. When an animation ends, or the finger lifts
 * with none running, justify animates any leftover offset back to 0. onDraw places rows around the
 * centre from currentItem and the offset.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that draws the texts of its adapter around the current item, scrolls by drag
 * and fling, snaps to the nearest item and tells its changing listeners about every change of
 * the current item.
 */
public class MyWheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final float DEFAULT_TEXT_SIZE_SP = 18;
    /**
     * Milliseconds for tap and snap animations.
     */
    private static final int SCROLL_DURATION = 300;

    /**
     * Sets both the measured height and, once laid out, the row height (view height /
     * visibleItems).
     */
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * Pixels the items are moved down from the rest position of the current item.
     */
    private int scrollingOffset = 0;
    /**
     * Reset to 0 before each fling or startScroll, because both begin the Scroller at y = 0.
     */
    private int lastScrollY;
    private final List<MyOnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private Scroller scroller;
    private GestureDetector gestureDetector;

    public MyWheelView(Context context) {
        super(context);
        init(context);
    }

    public MyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.parseColor("#888888"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.parseColor("#1E8E4F"));
        centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling or snap so a touch holds the wheel where it is; returning true
                // lets the detector deliver the later scroll and fling events.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current one, so negating it makes a
                // downward drag a positive delta, matching scrollingOffset.
                doScroll(Math.round(-distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The fling runs with no practical bounds; doScroll stops it by force-finishing
                // the Scroller when the wheel reaches an end.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0,
                        -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                // The redraw calls computeScroll, which drives the fling.
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap above or below the centre row scrolls that row into the centre.
                int items = Math.round((e.getY() - getHeight() / 2f) / getItemHeight());
                // For example, with 100px rows and height 500, a tap at y 420 gives round(1.7) =
                // 2, moving two items later.
                if (items != 0) {
                    scrollItems(items);
                }
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The measured height depends on visibleItems, so a new layout pass is needed.
        requestLayout();
        invalidate();
    }

    public void addChangingListener(MyOnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Replaces the adapter; the current item is kept when the new adapter still has it, otherwise
     * the last item becomes current.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        scroller.forceFinished(true);
        // Any partial scroll is discarded; when the current item is clamped, listeners are
        // notified (current day 30 with a 28-item adapter becomes 27).
        scrollingOffset = 0;
        int count = getItemsCount();
        if (currentItem >= count) {
            changeCurrentItem(Math.max(0, count - 1));
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at once; an index outside the adapter is clamped to its ends.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items the current index is left unchanged.
        if (count == 0) {
            return;
        }
        scroller.forceFinished(true);
        scrollingOffset = 0;
        // For example, with 12 items an index of 15 becomes 11 and -3 becomes 0.
        changeCurrentItem(Math.max(0, Math.min(count - 1, index)));
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // Listeners fire only on a real change, never for the same index.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Iterates over a copy so a listener can add listeners during the callback.
        for (MyOnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private float getTextSizePx() {
        // The adapter's size is used as pixels; otherwise the default is converted from sp with
        // the display metrics.
        if (viewAdapter != null && viewAdapter.getTextSize() > 0) {
            return viewAdapter.getTextSize();
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    private int getDefaultItemHeight() {
        // For example, 18sp at density 2 is 36px, giving int(79.2) = 79px.
        return (int) (getTextSizePx() * 2.2f);
    }

    private int getItemHeight() {
        if (getHeight() > 0 && visibleItems > 0) {
            // For example, 500px / 5 = 100px rows. The floor of 1 keeps the divisions in doScroll
            // and onSingleTapUp from dividing by zero.
            return Math.max(1, getHeight() / visibleItems);
        }
        return Math.max(1, getDefaultItemHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Without a height constraint the default rows plus padding are used; EXACTLY takes the
        // spec and AT_MOST caps it. The width is always the spec size.
        int height = getDefaultItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Moves the items by delta pixels (positive = down, towards earlier items) and makes the item
     * nearest the centre current. The wheel stops at its first and last item.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        // For example, with 100px rows, current 5 and offset 0, a delta of +160 gives offset 160
        // and shift round(1.6) = 2. Then pos is 3, and the offset becomes 160 - 200 = -40, drawing
        // item 3 40px above the centre.
        int shift = Math.round((float) scrollingOffset / itemHeight);
        int pos = Math.max(0, Math.min(count - 1, currentItem - shift));
        scrollingOffset -= (currentItem - pos) * itemHeight;
        changeCurrentItem(pos);
        // Past either end the offset is zeroed and any fling is stopped. For example, at item 0 a
        // delta of +50 leaves pos 0 and offset 50, which is reset to 0.
        if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * Animates by whole items from the current position, ending at rest on an item.
     */
    private void scrollItems(int items) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // Distance is the item rows minus the current offset. For example, offset -40 with 0 items
        // moves +40 to rest, and offset 0 with 2 items moves -200.
        scroller.startScroll(0, 0, 0, -items * getItemHeight() - scrollingOffset, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Only the movement since the last frame is applied, so doScroll's offset stays in
            // step with the Scroller.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished()) {
                // A fling that ends off-centre starts a snap; a snap ends at offset 0, so justify
                // then does nothing and the chain stops.
                justify();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Snaps the nearest item to the centre.
     */
    private void justify() {
        if (scrollingOffset != 0) {
            scrollItems(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Disabled or empty wheels still consume touches, so nothing scrolls and the parent
            // does not get them.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Asks the parent not to intercept, so a scrolling container does not take over a drag
            // on the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // After a fling the Scroller is still running and computeScroll snaps when it ends; after
        // a plain drag it is finished, so the snap starts here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float textSize = getTextSizePx();
        itemPaint.setTextSize(textSize);
        centerPaint.setTextSize(textSize);

        // These two lines mark the top and bottom of the centre row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        int count = getItemsCount();
        // One extra row on each side lets rows entering from the edges show while scrolling; 5
        // visible rows give i from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            float distance = Math.abs(y - centerY);
            // Only the row within half a row of the centre uses the centre paint.
            Paint paint = distance < itemHeight / 2f ? centerPaint : itemPaint;
            // Rows fade towards the top and bottom edges.
            float fade = 1f - Math.min(1f, distance / Math.max(1f, centerY));
            // For example, with centerY 250, a distance of 100 gives fade 0.6 and alpha 153; at
            // 250 or more the alpha bottoms out at 60.
            paint.setAlpha(Math.max(60, (int) (255 * fade)));
            // Centres the glyphs on y: ascent is negative, so ascent -28 and descent 7 put the
            // baseline 10.5px below y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text.toString(), centerX, baseline, paint);
        }
    }
}
