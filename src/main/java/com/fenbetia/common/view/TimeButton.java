package com.fenbetia.common.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "get code" button: after a code was sent it stays disabled for 60 seconds and shows the
 * seconds left, then returns to its own text.
 */
public class TimeButton extends Button {
    private static final long COUNTDOWN_MS = 60 * 1000;

    private CountDownTimer mTimer;
    private CharSequence mText;

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountdown() {
        reset();
        mText = getText();
        setEnabled(false);
        mTimer = new CountDownTimer(COUNTDOWN_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        mTimer.start();
    }

    /**
     * Stops a running countdown and makes the button usable again with its own text.
     */
    public void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText(mText);
        }
        setEnabled(true);
    }
}
