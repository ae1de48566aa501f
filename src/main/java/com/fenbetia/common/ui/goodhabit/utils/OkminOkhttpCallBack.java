/*
 * Base callback for OkHttpUtils2 requests that turns the response text into the type a subclass
 * fixes for T. The constructor resolves that type once. onBefore stores the request tag and, when
 * a context was given, shows a loading dialog whose back key cancels the tagged request. onAfter
 * closes the dialog, and onResponse parses the text with ParseJsonUtil for both onSuccess hooks.
 */
package com.fenbetia.common.ui.goodhabit.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenbetia.common.dialog.LoadingDialog;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.util.ToastUtils;
import com.fenbetia.common.util.Toaster;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class OkminOkhttpCallBack<T> extends OkHttpUtils2.OkCallBack {

    protected Type genericityType; //泛型的class
    private Context mContext;
    private LoadingDialog mLoadingDialog;
    private String mTag;

    public OkminOkhttpCallBack(Context context) {
        // Runs the type lookup first. Without a context, no dialog is ever shown.
        this();
        this.mContext = context;
    }

    public OkminOkhttpCallBack() {
        super();
        // For new OkminOkhttpCallBack<UserBean>(ctx) { ... } the superclass is the parameterized
        // OkminOkhttpCallBack<UserBean>, so UserBean is used. A subclass that does not fix T at
        // this level gets a plain Class and falls back to Object.
        Type genType = getClass().getGenericSuperclass();
        if (genType instanceof ParameterizedType) {
            genericityType = ((ParameterizedType) genType).getActualTypeArguments()[0];
        } else {
            genericityType = Object.class;
        }
    }


    protected DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The dialog is not cancelable, so this listener is how back closes it: it cancels the
            // requests under the tag stored by onBefore. Returning true consumes every key.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                OkHttpUtils2.getInstance().cancelTag(mTag);
                mLoadingDialog.dismiss();
            }
            return true;
        }
    };

    @Override
    public void onBefore(Request request, Object tag) {
        // Kept as a string so the back-key listener can cancel this request later.
        mTag = tag.toString();
        if (mContext != null) {

            mLoadingDialog = new LoadingDialog(mContext);
            mLoadingDialog.setOnKeyListener(onKeyListener);
            mLoadingDialog.showLoading("");
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onAfter(Object tag) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e, Object tag) {
        e.printStackTrace();
        ToastUtils.Error(e);
    }

    @Override
    public void onResponse(Object response, Object tag) {
        if (response != null) {
            String result = response.toString();
            Object tResult = ParseJsonUtil.json2Object(result, genericityType);
            // The abstract hook runs first, then the optional one with the raw text. A failed
            // parse arrives as null.
            onSuccess((T) tResult, tag.toString());
            onSuccess((T) tResult, result, tag.toString());
        } else {
            ToastUtils.showError("服务器连接失败");
        }
    }


    @Override
    public void onResponse(Call call, Response response, Object tag) {
        if (response != null) {
            String url = response.request().url().toString();

        } else {
            ToastUtils.showError("下载失败失败");
        }
    }

    protected abstract void onSuccess(T tResult, String tag);

    /**
     * Also receives the raw response text.
     *
     * @param tResult
     * @param response
     * @param tag
     */
    protected void onSuccess(T tResult, String response, String tag) {

    }

    /**
     * Expects tResult to be a BaseResponseBean. Null shows a generic failure toast; otherwise the
     * server's message is shown.
     */
    protected void showMessage(Object tResult) {
        BaseResponseBean baseResponseBean = (BaseResponseBean) tResult;
        if (baseResponseBean == null) {
            Toaster.showShortToast("请求失败");
        } else {
            Toaster.showShortToast(baseResponseBean.getMessage());
        }
    }
}
