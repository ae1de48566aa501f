package com.fenbetia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenbetia.common.R;

/**
 * Holder of the dialog base class.
 */
public class BaseDialog {

    /**
     * A dialog whose layout comes from getlayoutId(). Its btn_ensure / btn_cancel views, where the
     * layout has them, report to the onEnsureOrCancelListener; the listener decides whether to
     * dismiss.
     */
    public static abstract class Base2Dialog extends Dialog {

        private onEnsureOrCancelListener mListener;

        public Base2Dialog(Context context) {
            this(context, R.style.dialog);
        }

        public Base2Dialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initContentViewBefor();
            setContentView(getlayoutId());
            View ensure = findViewById(R.id.btn_ensure);
            if (ensure != null) {
                ensure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.ensure();
                        }
                    }
                });
            }
            View cancel = findViewById(R.id.btn_cancel);
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.cancel();
                        }
                    }
                });
            }
            initData();
        }

        /**
         * Runs before the layout is set (window flags, cancelable).
         */
        protected void initContentViewBefor() {
        }

        /**
         * Runs after the layout is set and the buttons are wired.
         */
        protected void initData() {
        }

        protected abstract int getlayoutId();

        public void setOnEnsureOrCancelListener(onEnsureOrCancelListener listener) {
            mListener = listener;
        }

        public interface onEnsureOrCancelListener {
            void ensure();

            void cancel();
        }
    }
}
