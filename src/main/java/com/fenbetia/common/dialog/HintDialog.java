/*
 * HintDialog is a Base2Dialog subclass whose only addition is returning R.layout.dialog_hint from
 * getlayoutId; both constructors pass straight through to the base class.
 */
package com.fenbetia.common.dialog;

import android.content.Context;

import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;

public class HintDialog extends Base2Dialog {
    public HintDialog(Context context) {
        super(context);
    }

    public HintDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getlayoutId() {
        return R.layout.dialog_hint;
    }
}
