/*
 * BleDialog is a Base2Dialog subclass whose only addition is returning R.layout.ble_dialog from
 * getlayoutId; both constructors pass straight through to the base class.
 */
package com.fenbetia.common.dialog;

import android.content.Context;

import com.fenbetia.common.R;
import com.fenbetia.common.dialog.BaseDialog.Base2Dialog;

public class BleDialog extends Base2Dialog {
    public BleDialog(Context context) {
        super(context);
    }

    public BleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getlayoutId() {
        return R.layout.ble_dialog;
    }
}
