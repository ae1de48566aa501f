/*
 * Shows the toy's storage: total and free space as text, and used space as a progress bar. Loading
 * takes two requests that share okCallBack and are told apart by tag. The first, with argument
 * "1", is sent from onCreate and shows the loading dialog; if it succeeds, a runnable delayed by 2
 * seconds sends the second, whose response carries the sizes. The dialog stays up across the wait
 * and closes after the second request, on an error for either tag, or when the first one fails.
 * onDestroy cancels both tags and the pending runnable.
 */
package com.fenbetia.common.ui.other;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbetia.common.R;
import com.fenbetia.common.base.BaseActivity;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.util.DialogUtil;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.StringMatchesUtils;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩具存储空间管理
 */
public class MemoryManageActivity extends BaseActivity {
    /**
     * Tag of the second request, the one whose response holds sdtotal and sdfree.
     */
    private final String Electricity_Temperature_Signal = "get_electricity_eemperature_signal";
    /**
     * Tag of the first request, sent from onCreate; its success only schedules the second one.
     */
    private static final String load_electricity_temperature_signal_befor = "load_electricity_temperature_signal_befor";
    private TextView mTotal_tv, mFree_tv;
    private ProgressBar mPb;
    /**
     * Raw sizes from the last successful response, kept in the server's units; the text divides
     * them by 1024 and labels the result MB.
     */
    private int SDtotal, SDfree;
    /**
     * Dialog handle from DialogUtil, shared by every callback that shows or dismisses it.
     */
    private Object LoadingDialog;
    private Handler mHandler = new Handler();
    /**
     * Posted with a 2000 ms delay after the first request succeeds; it is removed in onDestroy so
     * it does not send the size query once the screen is closing.
     */
    private Runnable ListRunnAble = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_manage);
        LogUtils.e("定位", "" + getClass().getSimpleName());
        setTitle(StringMatchesUtils.getString(R.string.toy_memory_manage));
        setBack();
        initView();
        load_Electricity_Temperature_Signal_Befor();
        LoadingDialog = DialogUtil.CreateLoadingDialog(this);
    }

    private void initView() {
        mTotal_tv = (TextView) findViewById(R.id.sdtotal);
        mFree_tv = (TextView) findViewById(R.id.sd_free_tv);
        mPb = (ProgressBar) findViewById(R.id.pb);
    }

    private void loadData() {
        HttpUtils2.loadData_Electricity_Temperature_Signal(this, Electricity_Temperature_Signal, okCallBack);
    }

    public void load_Electricity_Temperature_Signal_Befor() {
        HttpUtils2.loadData_Electricity_Temperature_Signal_Befor("1", this, load_electricity_temperature_signal_befor, okCallBack);
    }



    OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

            // Only the first request opens the dialog. The second reuses it, because onAfter
            // leaves it open for the first tag.
            if (tag.toString().equals(load_electricity_temperature_signal_befor)) {
                DialogUtil.ShowLoadingDialog_text(LoadingDialog, null);
            }
        }

        @Override
        public void onAfter(Object tag) {
            if (tag.toString().equals(Electricity_Temperature_Signal)) {
                DialogUtil.DismissLoadingDialog(LoadingDialog);
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // A failure of either request ends the sequence, so the dialog is closed here as well.
            if (tag.toString().equals(load_electricity_temperature_signal_befor) || tag.toString().equals(Electricity_Temperature_Signal)) {
                DialogUtil.DismissLoadingDialog(LoadingDialog);
            }

        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                LogUtils.e("response:" + response.toString() + "----tag:" + tag);

                if (tag.toString().equals(Electricity_Temperature_Signal)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            JSONObject jsonObj = obj.getJSONObject("data");
                            // optInt yields 0 when a key is missing. A missing "data" object
                            // throws JSONException, which is only printed, and the views keep
                            // their previous text.
                            SDtotal = jsonObj.optInt("sdtotal");
                            SDfree = jsonObj.optInt("sdfree");
                            // Example: sdtotal 1000 gives 1000/1024 = 0.9765625, rounded half-up
                            // to two places as 0.98, shown as 0.98MB; sdtotal 2048 gives 2.0MB.
                            mTotal_tv.setText(StringMatchesUtils.getString(R.string.sum_memory) + new BigDecimal(SDtotal / 1024.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
                            mFree_tv.setText(StringMatchesUtils.getString(R.string.free_memory) + new BigDecimal(SDfree / 1024.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
                            // The bar shows used space: with sdtotal 8192 and sdfree 2048 the max
                            // is 8192 and the progress is 6144, three quarters full.
                            mPb.setMax(SDtotal);
                            mPb.setProgress(SDtotal - SDfree);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(responseBean);
                    }
                } else if (tag.toString().equals(load_electricity_temperature_signal_befor)) {
                    ResponseBean responseBean = JsonParseUtil.json2Object(response.toString(), ResponseBean.class);
                    if (responseBean != null && responseBean.getCode().equals("success")) {
                        mHandler.postDelayed(ListRunnAble, 2000);
                    } else {
                        // On failure the second request is never scheduled, so the dialog has to
                        // be closed here; onAfter would leave it open for this tag.
                        DialogUtil.DismissLoadingDialog(LoadingDialog);
                        showMessage(responseBean);
                    }

                }

            }
        }

        @Override
        public void onResponse(Call call, Response response, Object tag) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tags are cancelled and the delayed runnable is removed, since either could still be
        // in flight or pending when the screen closes.
        OkHttpUtils2.getInstance().cancelTag(Electricity_Temperature_Signal);
        OkHttpUtils2.getInstance().cancelTag(load_electricity_temperature_signal_befor);
        mHandler.removeCallbacks(ListRunnAble);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * A null bean, meaning the body could not be parsed, gives the request_error resource;
     * otherwise the server's message is shown.
     */
    private void showMessage(Object responseObj) {
        BaseResponseBean baseResponseBean = (BaseResponseBean) responseObj;
        if (baseResponseBean == null) {
            MessageUtil.showMessage(this, R.string.request_error);
        } else
            MessageUtil.showMessage(this, baseResponseBean.getMessage());
    }
}
