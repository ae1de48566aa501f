/*
 * Shows a confirmation dialog that deletes either one alarm cell or a whole row of alarms through
 * HttpUtils2, then reports back through DelCellListener. Callers pass the activity, call setArg
 * with the row key and cell id, and attach a listener. The click handlers read those fields only
 * when tapped. Both delete callbacks toast the outcome and dismiss the dialog in onSuccess, while
 * the close icon dismisses without sending a request.
 */
package com.fenbetia.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;

public class DelCellDialog extends Dialog {
    /**
     * Passed as the tag argument of both delete requests.
     */
    private static final String HXGDELCLOCK = "HXGDELCLOCK_DELCELLDIALOG";
    private TextView mTvClearOne, mTvClearRow;
    private ImageView mIvClose;
    /**
     * Only the Activity constructor assigns this, and both request callbacks receive it.
     */
    private Activity mContext;
    /**
     * 闹钟id
     */
    private String mId;
    private DelCellListener mListener;

    /**
     * Delegates to the themed constructor with R.style.dialog, then stores the activity; the
     * two-argument constructor leaves mContext unset.
     */
    public DelCellDialog(Activity context) {
        this(context, R.style.dialog);
        mContext = context;
    }

    public DelCellDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside and pressing back are both disabled, so only the close icon or a
        // finished delete request closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.del_cell_dialog);
        // 获取当前对话框所在的窗体
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        initView();
    }

    private String mTimedi;

    /**
     * Must run before either button is tapped: timedi keys the row deletion and id keys the
     * single-cell deletion.
     */
    public void setArg(String timedi, String id) {
        mId = id;
        mTimedi = timedi;
    }

    /**
     * 设置镶嵌的监听
     *
     * @param listener
     */
    public void setDelCellListener(DelCellListener listener) {
        mListener = listener;
    }

    /**
     * 初始化view
     */
    private void initView() {
        mTvClearOne = (TextView) findViewById(R.id.tv_clear_one);
        mTvClearRow = (TextView) findViewById(R.id.tv_clear_row);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mTvClearOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clockDel(mId);
            }
        });
        mTvClearRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's delRow fires right after the row request is started, without
                // waiting for its response.
                delRow();
                if (mListener != null) {
                    mListener.delRow();
                }
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 清除某一行闹钟
     */
    private void delRow() {
        // onSuccess toasts and calls delOne when DataUtils.isSuccess accepts the bean, otherwise
        // shows the server message, and dismisses in both cases.
        HttpUtils2.tableTimeRowclock(WifiApplication.getInstance(), mTimedi, HXGDELCLOCK, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse bean, String code) {
                if (DataUtils.isSuccess(bean)) {
                    ToastUtils.showToastInThread("删除成功");
                    if (mListener != null) {
                        mListener.delOne();
                    }
                } else {
                    DataUtils.showMsg(bean);
                }
                dismiss();
            }
        });
    }

    /**
     * 清除某一格子闹钟
     *
     * @param id
     */
    private void clockDel(String id) {
        // A cell with no alarm has no id, so an empty or null id shows an error toast, sends no
        // request and leaves the dialog open.
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showError("当前单元格,还未设置");
            return;
        }
        HttpUtils2.hxgDelclock(WifiApplication.getInstance(), id, HXGDELCLOCK, new OkminOkhttpCallBack<BaseDataResponse>(mContext) {
            @Override
            protected void onSuccess(BaseDataResponse bean, String code) {
                if (DataUtils.isSuccess(bean)) {
                    ToastUtils.showToastInThread("删除成功");
                    if (mListener != null) {
                        mListener.delOne();
                    }
                } else {
                    DataUtils.showMsg(bean);
                }
                // Dismissal happens whether or not the server reported success, so a rejected
                // delete still closes the dialog after its message.
                dismiss();
            }
        });
    }

    /**
     * 删除某一行或者某一格子的回调
     */
    public interface DelCellListener {
        //删除行回调
        void delRow();

        //删除格子回调
        void delOne();
    }
}
