/*
 * Dialog shown in the library's LoadingDialog theme, which the constructor sets, with the
 * loading_view layout set as its content when the dialog is first created.
 */
package com.fenbetia.talkypenlibrary.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.fenbetia.talkypenlibrary.R;

/**
 * Spinner dialog of the library (layout loading_view, style LoadingDialog).
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity, R.style.LoadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_view);
    }
}
