// Stand-in for AndroidPicker / WheelPicker 1.5.x (cn.qqtheme.framework), not served by any registry here.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels within a range; a month has its real number of days. The pick is
 * reported on submit as strings: a four-digit year and a two-digit month and day.
 */
public class DatePicker extends WheelPicker {

    private int startYear = 2000;

    private int startMonth = 1;

    private int startDay = 1;

    private int endYear = 2050;

    private int endMonth = 12;

    private int endDay = 31;

    private int selectedYear;

    private int selectedMonth;

    private int selectedDay;

    private String yearLabel = "年";

    private String monthLabel = "月";

    private String dayLabel = "日";

    private OnYearMonthDayPickListener onDatePickListener;

    /**
     * The first month and the first day that their wheels show now.
     */
    private int monthBase;

    private int dayBase;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int startYear, int startMonth, int startDay) {
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
    }

    public void setRangeEnd(int endYear, int endMonth, int endDay) {
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        if (isBuilt()) {
            updateWheels();
        }
    }

    public void setLabel(String yearLabel, String monthLabel, String dayLabel) {
        this.yearLabel = yearLabel;
        this.monthLabel = monthLabel;
        this.dayLabel = dayLabel;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                updateWheels();
            }
        };
        addWheel(row, yearLabel).setOnValueChangedListener(changed);
        addWheel(row, monthLabel).setOnValueChangedListener(changed);
        addWheel(row, dayLabel);
        updateWheels();
    }

    @Override
    protected void onSubmit() {
        readWheels();
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(String.valueOf(selectedYear), fillZero(selectedMonth), fillZero(selectedDay));
        }
    }

    private void readWheels() {
        selectedYear = startYear + wheel(0).getValue();
        selectedMonth = monthBase + wheel(1).getValue();
        selectedDay = dayBase + wheel(2).getValue();
    }

    private void updateWheels() {
        selectedYear = Math.max(startYear, Math.min(endYear, selectedYear));
        setRange(wheel(0), startYear, endYear, selectedYear);
        monthBase = firstMonth(selectedYear);
        setRange(wheel(1), monthBase, lastMonth(selectedYear), selectedMonth);
        selectedMonth = monthBase + wheel(1).getValue();
        dayBase = firstDay(selectedYear, selectedMonth);
        setRange(wheel(2), dayBase, lastDay(selectedYear, selectedMonth), selectedDay);
        selectedDay = dayBase + wheel(2).getValue();
    }

    private int firstMonth(int year) {
        return year == startYear ? startMonth : 1;
    }

    private int lastMonth(int year) {
        return year == endYear ? endMonth : 12;
    }

    private int firstDay(int year, int month) {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    private int lastDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == endYear && month == endMonth ? Math.min(endDay, days) : days;
    }

    public interface OnYearMonthDayPickListener {

        void onDatePicked(String year, String month, String day);
    }
}
