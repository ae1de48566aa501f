/*
 * Base2Dialog subclass that uses the dialog_mask layout; setShile swaps its title and body text
 * for the unblock-user wording.
 */
package com.fenbetia.common.dialog;

import android.content.Context;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;

public class MaskDialog extends Base2Dialog {
    public MaskDialog(Context context) {
        super(context);
    }

    public MaskDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Overwrites tv_title and tv_content in place, so the layout must already be inflated; the
     * texts are fixed strings, not resources.
     */
    public void setShile() {
        ((TextView) findViewById(R.id.tv_title)).setText("解除屏蔽消息");
        ((TextView) findViewById(R.id.tv_content)).setText("确定要将这个用户解除屏蔽吗?");
    }

    @Override
    protected int getlayoutId() {
        return R.layout.dialog_mask;
    }
}
