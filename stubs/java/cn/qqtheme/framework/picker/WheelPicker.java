// Stand-in for AndroidPicker / WheelPicker 1.5.x (cn.qqtheme.framework), not served by any registry here.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * What the pickers share: a row of wheels (android.widget.NumberPicker), each with its label, that
 * getContentView gives for embedding, and show() puts in a bottom dialog with cancel and submit
 * buttons; submit calls onSubmit.
 */
public abstract class WheelPicker {

    protected final Activity activity;

    protected float textSize = 16;

    protected int textColor = Color.BLACK;

    protected int labelTextColor = Color.BLACK;

    protected int cancelTextColor = Color.BLACK;

    protected int submitTextColor = Color.BLACK;

    protected boolean cycleDisable = true;

    protected boolean dividerVisible = true;

    protected boolean topLineVisible = true;

    protected boolean useWeight = true;

    protected int textPadding = -1;

    private View contentView;

    private final List<NumberPicker> wheels = new ArrayList<>();

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public void setSubmitTextColor(int submitTextColor) {
        this.submitTextColor = submitTextColor;
    }

    /**
     * The number of rows above and below the selected one. NumberPicker always shows one each way.
     */
    public void setOffset(int offset) {
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    /**
     * NumberPicker draws its dividers in one colour of its theme; a hidden divider stays hidden.
     */
    public void setDividerColor(int dividerColor) {
    }

    /**
     * Shows or hides the line between the buttons and the wheels of the dialog.
     */
    public void setTopLineVisible(boolean topLineVisible) {
        this.topLineVisible = topLineVisible;
    }

    public void setLineVisible(boolean lineVisible) {
        this.dividerVisible = lineVisible;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /**
     * @param textPadding pixels on each side of a wheel
     */
    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    /**
     * Built once; later changes to the selection go to the wheels shown.
     */
    public View getContentView() {
        if (contentView == null) {
            wheels.clear();
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            makeWheels(row);
            contentView = row;
        }
        return contentView;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setTextColor(cancelTextColor);
        Button submit = new Button(activity);
        submit.setText("确定");
        submit.setTextColor(submitTextColor);
        View space = new View(activity);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar);
        if (topLineVisible) {
            View line = new View(activity);
            line.setBackgroundColor(Color.LTGRAY);
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        View content = getContentView();
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        root.addView(content);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onSubmit();
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Adds the wheels (with addWheel) in their order.
     */
    protected abstract void makeWheels(LinearLayout row);

    protected abstract void onSubmit();

    protected boolean isBuilt() {
        return contentView != null;
    }

    protected NumberPicker wheel(int index) {
        return wheels.get(index);
    }

    protected NumberPicker addWheel(LinearLayout row, String label) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setTextSize(textSize * activity.getResources().getDisplayMetrics().scaledDensity);
        wheel.setTextColor(textColor);
        if (!dividerVisible) {
            wheel.setSelectionDividerHeight(0);
        }
        if (textPadding >= 0) {
            wheel.setPadding(textPadding, 0, textPadding, 0);
        }
        LinearLayout.LayoutParams params = useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.addView(wheel, params);
        if (label != null && label.length() > 0) {
            TextView labelView = new TextView(activity);
            labelView.setText(label);
            labelView.setTextSize(textSize);
            labelView.setTextColor(labelTextColor);
            row.addView(labelView);
        }
        wheels.add(wheel);
        return wheel;
    }

    /**
     * Shows the values from..to, two digits each, with the selected one.
     */
    protected void setRange(NumberPicker wheel, int from, int to, int selected) {
        // The displayed values must be replaced while the range they cover still fits them.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(to - from);
        String[] values = new String[to - from + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = fillZero(from + i);
        }
        wheel.setDisplayedValues(values);
        wheel.setValue(Math.max(from, Math.min(to, selected)) - from);
        wheel.setWrapSelectorWheel(!cycleDisable);
    }

    protected static String fillZero(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }
}
