// Stand-in for AndroidPicker / WheelPicker 1.5.x (cn.qqtheme.framework), not served by any registry here.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * One wheel over the given items; submit reports the index and the text of the item chosen.
 */
public class OptionPicker extends WheelPicker {

    private final String[] items;

    private int selectedIndex;

    private OnOptionPickListener onOptionPickListener;

    public OptionPicker(Activity activity, String[] items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (isBuilt()) {
            wheel(0).setValue(index);
        }
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.onOptionPickListener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        NumberPicker wheel = addWheel(row, null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.length - 1);
        wheel.setDisplayedValues(items);
        wheel.setValue(selectedIndex);
        wheel.setWrapSelectorWheel(!cycleDisable);
    }

    @Override
    protected void onSubmit() {
        selectedIndex = wheel(0).getValue();
        if (onOptionPickListener != null) {
            onOptionPickListener.onOptionPicked(selectedIndex, items[selectedIndex]);
        }
    }

    public interface OnOptionPickListener {

        void onOptionPicked(int index, String item);
    }
}
