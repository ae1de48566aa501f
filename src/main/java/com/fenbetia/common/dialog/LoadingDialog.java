/*
 * Loading overlay whose showLoading and dismissLoading post their work to a main-looper Handler,
 * so callers on any thread get UI work run in call order. The first show() triggers onCreate,
 * which inflates loading_view and finds the message view; showLoading then sets or hides the
 * message. Cancelability is fixed when the dialog is constructed and applied in onCreate.
 */
package com.fenbetia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenbetia.common.R;

public class LoadingDialog extends Dialog {
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mContent_tv;
    /**
     * True by default, which lets the back key and outside touches cancel; the boolean constructor
     * can set it false to block both.
     */
    private boolean mIsNOCancel = true;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog(Context context) {
        this(context, R.style.LoadingDialog);
    }

    public LoadingDialog(Context context, boolean isNo) {
        this(context, R.style.LoadingDialog);
        mIsNOCancel = isNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be applied here in onCreate, before content is set, using the value fixed by the
        // constructor.
        setCanceledOnTouchOutside(mIsNOCancel);
        setCancelable(mIsNOCancel);
        setContentView(R.layout.loading_view);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setAttributes(layoutParams);
        mContent_tv = (TextView) findViewById(R.id.loading_view_tv);
    }

    public void showLoading(final String content) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Any exception from show() or the text update is caught and dropped, so a failed
                // show ends without an error.
                try {
                    show();
                    // Fallback lookup in case onCreate did not assign the view.
                    if (mContent_tv == null) {
                        mContent_tv = (TextView) findViewById(R.id.loading_view_tv);
                    }
                    if (content == null) {
                        // A null message hides the text with INVISIBLE, which keeps its space in
                        // the layout.
                        mContent_tv.setVisibility(View.INVISIBLE);
                    } else {
                        mContent_tv.setVisibility(View.VISIBLE);
                        mContent_tv.setText(content);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public void dismissLoading() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Posted like showLoading, so a dismiss called right after a show runs after it on
                // the same queue.
                dismiss();
            }
        });
    }

}
