/*
 * Shows a download progress bar in a dialog that cannot be dismissed by touching outside it or by
 * pressing back.
 */
package com.fenbetia.common.dialog;

import android.content.Context;
import android.widget.ProgressBar;

import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;

public class UpdateProgressDialog extends Base2Dialog {
    public UpdateProgressDialog(Context context) {
        super(context);
    }

    public UpdateProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ProgressBar getProgressBar() {
        // Returns the layout's bar so the caller can set progress; the lookup needs the layout to
        // be inflated already.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.update_progress);
        return progressBar;
    }

    @Override
    protected void initContentViewBefor() {
        // Cancellation is turned off so the dialog stays on screen while the update progresses.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected int getlayoutId() {
        return R.layout.softupdate_progress;

    }
}
