/*
 * Builds a date picker from three MyWheelView wheels. initDateTimePicker fills year and month
 * adapters, builds the day adapter through updateDays, sets the starting positions and then adds a
 * listener to the year and month wheels that rebuilds the day list on each change.
 * initDateTimePicker must run before getTime, which reads all three wheels. setScreenheight must
 * be called before it for the text size to apply, since each adapter takes its size when created.
 */
package com.pelrorix.module_utils.CustomizeView.wheelview;

import android.content.Context;
import android.view.View;

import com.pelrorix.module_utils.CustomizeView.wheelCityView.MyArrayWheelAdapter;
import com.pelrorix.module_utils.CustomizeView.wheelCityView.MyOnWheelChangedListener;
import com.pelrorix.module_utils.CustomizeView.wheelCityView.MyWheelView;
import com.pelrorix.module_utils.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels inside a `timepicker` layout. The day wheel follows the length of
 * the chosen month; getTime gives the chosen date as yyyy-MM-dd.
 */
public class WheelMain {
    private static final int START_YEAR = 1900;
    private static final int VISIBLE_ITEMS = 5;

    private View view;
    private MyWheelView wvYear;
    private MyWheelView wvMonth;
    private MyWheelView wvDay;
    /**
     * Screen height in pixels; sets the text size of the wheels (0 keeps the default).
     */
    private int screenheight;

    public WheelMain(View view) {
        this.view = view;
    }

    public int getScreenheight() {
        return screenheight;
    }

    public void setScreenheight(int screenheight) {
        this.screenheight = screenheight;
    }

    /**
     * month is zero-based, as in Calendar.
     */
    public void initDateTimePicker(int year, int month, int day) {
        Context context = view.getContext();
        // The years run from START_YEAR up to the current year, or up to the given year if that is
        // later, inclusive.
        int endYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), year);
        String[] years = new String[endYear - START_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(START_YEAR + i);
        }
        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            // Locale.US keeps the zero-padded digits ASCII whatever the device locale.
            months[i] = String.format(Locale.US, "%02d", i + 1);
        }

        // The view must contain these three ids as MyWheelView wheels.
        wvYear = view.findViewById(R.id.wheel_year);
        wvMonth = view.findViewById(R.id.wheel_month);
        wvDay = view.findViewById(R.id.wheel_day);

        wvYear.setVisibleItems(VISIBLE_ITEMS);
        wvMonth.setVisibleItems(VISIBLE_ITEMS);
        wvDay.setVisibleItems(VISIBLE_ITEMS);
        wvYear.setViewAdapter(adapter(context, years));
        wvMonth.setViewAdapter(adapter(context, months));
        // A year before START_YEAR gives a negative index, which setCurrentItem clamps to the
        // first year.
        wvYear.setCurrentItem(year - START_YEAR);
        wvMonth.setCurrentItem(month);
        // The day adapter must exist with the right length before the 1-based day is set; an
        // out-of-range day is clamped.
        updateDays();
        wvDay.setCurrentItem(day - 1);

        // Added only after the initial positions, so those setCurrentItem calls do not trigger
        // updateDays; the day wheel needs no listener because it never changes the day count.
        MyOnWheelChangedListener listener = new MyOnWheelChangedListener() {
            @Override
            public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wvYear.addChangingListener(listener);
        wvMonth.addChangingListener(listener);
    }

    /**
     * Gives the day wheel as many days as the chosen month has; a day past the end moves to the
     * month's last day.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() removes the time-of-day fields so that only year, month and day 1 decide the
        // month's length.
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        // Gives 28 to 31, including leap-year February.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] dayItems = new String[days];
        for (int i = 0; i < days; i++) {
            dayItems[i] = String.format(Locale.US, "%02d", i + 1);
        }
        // A new adapter on each change; setViewAdapter keeps the day if it still exists, otherwise
        // it moves to the last day, for example 31 to 30.
        wvDay.setViewAdapter(adapter(view.getContext(), dayItems));
    }

    private MyArrayWheelAdapter<String> adapter(Context context, String[] items) {
        MyArrayWheelAdapter<String> adapter = new MyArrayWheelAdapter<>(context, items);
        if (screenheight > 0) {
            // Divides before multiplying, so 1920 gives 19 * 3 = 57 pixels.
            adapter.setTextSize(screenheight / 100 * 3);
        }
        return adapter;
    }

    public String getTime() {
        // Turns the zero-based wheel indices back into a year, a 1-based month and a 1-based day.
        return String.format(Locale.US, "%d-%02d-%02d", START_YEAR + wvYear.getCurrentItem(),
                wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
    }
}
