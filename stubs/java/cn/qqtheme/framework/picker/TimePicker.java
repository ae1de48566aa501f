// Stand-in for AndroidPicker / WheelPicker 1.5.x (cn.qqtheme.framework), not served by any registry here.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * An hour wheel and a minute wheel within a range (24-hour clock). The selection reads back as
 * two-digit strings such as "07".
 */
public class TimePicker extends WheelPicker {

    private int startHour = 0;

    private int startMinute = 0;

    private int endHour = 23;

    private int endMinute = 59;

    private int selectedHour;

    private int selectedMinute;

    private String hourLabel = "时";

    private String minuteLabel = "分";

    /**
     * The first minute that the minute wheel shows now.
     */
    private int minuteBase;

    /**
     * @param mode 3, the 24-hour mode; the 12-hour modes are not kept
     */
    public TimePicker(Activity activity, int mode) {
        super(activity);
    }

    public void setRangeStart(int startHour, int startMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
    }

    public void setRangeEnd(int endHour, int endMinute) {
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
        if (isBuilt()) {
            updateWheels();
        }
    }

    public void setLabel(String hourLabel, String minuteLabel) {
        this.hourLabel = hourLabel;
        this.minuteLabel = minuteLabel;
    }

    public String getSelectedHour() {
        readWheels();
        return fillZero(selectedHour);
    }

    public String getSelectedMinute() {
        readWheels();
        return fillZero(selectedMinute);
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        NumberPicker hourWheel = addWheel(row, hourLabel);
        addWheel(row, minuteLabel);
        hourWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                updateWheels();
            }
        });
        updateWheels();
    }

    /**
     * The app embeds this picker and reads the selection itself.
     */
    @Override
    protected void onSubmit() {
    }

    private void readWheels() {
        if (isBuilt()) {
            selectedHour = startHour + wheel(0).getValue();
            selectedMinute = minuteBase + wheel(1).getValue();
        }
    }

    private void updateWheels() {
        selectedHour = Math.max(startHour, Math.min(endHour, selectedHour));
        setRange(wheel(0), startHour, endHour, selectedHour);
        minuteBase = firstMinute(selectedHour);
        setRange(wheel(1), minuteBase, lastMinute(selectedHour), selectedMinute);
        selectedMinute = minuteBase + wheel(1).getValue();
    }

    private int firstMinute(int hour) {
        return hour == startHour ? startMinute : 0;
    }

    private int lastMinute(int hour) {
        return hour == endHour ? endMinute : 59;
    }
}
