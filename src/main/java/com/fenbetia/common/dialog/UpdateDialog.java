/*
 * Shows update text in a dialog that cannot be dismissed by touching outside it or by pressing
 * back.
 */
package com.fenbetia.common.dialog;

import android.content.Context;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;

public class UpdateDialog extends Base2Dialog {

    public UpdateDialog(Context context) {
        super(context);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContent(String content) {
        // Looks up tv_content each time, so it only works once the dialog's layout has been
        // inflated.
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(content);
    }

    @Override
    protected void initContentViewBefor() {
        // Cancellation is turned off so the user must respond through the dialog's own controls.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    @Override
    protected int getlayoutId() {
        return R.layout.dialog_update;
    }
}
