/*
 * Shows the share-circle voice upload dialog from its own layout and binds its time label and
 * progress bar.
 */
package com.fenbetia.common.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;

public class ShareingCircleUploadVoiceDialog extends Base2Dialog {

    private TextView mName;
    private ProgressBar mPb;

    public ShareingCircleUploadVoiceDialog(Context context) {
        super(context);
    }

    public ShareingCircleUploadVoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Binds the two views by id; nothing in this class writes to them afterwards.
     */
    @Override
    protected void initData() {

        mName = (TextView)findViewById(R.id.tv_res_time);
        mPb =(ProgressBar) findViewById(R.id.pb);
    }

    @Override
    protected int getlayoutId() {

        return R.layout.dialog_sharing_circle_upload_voice;
    }
}
