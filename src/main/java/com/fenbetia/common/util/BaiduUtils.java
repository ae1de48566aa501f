package com.fenbetia.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenbetia.common.zcservicer.ZcHttpServicer;
import com.fenbetia.talkypenlibrary.baidu.BaiduOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the user's device to Baidu's content service, and refreshes the stored user info.
 * bindBaiDu: access token, then the device's uuid and bindToken from the app server, then Baidu's
 * bind check, and the third-party bind when the device is not bound yet.
 */
public class BaiduUtils {

    private String access_token;
    private String deviceUuid;
    private String bindToken;

    private final Handler baiduHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 0: not bound yet; other replies end the bind.
            if (msg.what == 0) {
                new BaiduOpenApi.thirdPartBind(baiduHandler, access_token, deviceUuid, bindToken).start();
            }
        }
    };

    private final Handler servicerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != ZcHttpServicer.until.HTTPREQUEST_SUCCESS) {
                return;
            }
            String result = (String) msg.obj;
            String tag = zcHttpServicer.gettag(result);
            if (ZcHttpServicer.ACCESS_TOKEN.equals(tag)) {
                access_token = zcHttpServicer.getobj(result);
                zcHttpServicer.getBaiDuDevice();
            } else if (ZcHttpServicer.UUIDBINBTOKEN.equals(tag)) {
                String obj = zcHttpServicer.getobj(result);
                if (obj == null || access_token == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(obj);
                    bindToken = jsonObject.getString("bindToken");
                    deviceUuid = jsonObject.getString("uuid");
                    new BaiduOpenApi.isHasedBind(baiduHandler, access_token, deviceUuid).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private final ZcHttpServicer zcHttpServicer = new ZcHttpServicer(WifiApplication.getInstance(), servicerHandler);

    public void bindBaiDu() {
        zcHttpServicer.getAccessToken();
    }

    /**
     * Fetches the user and child info; ZcHttpServicer stores it in PreferenceUtil.
     */
    public void refreUserInfo() {
        zcHttpServicer.getUserInfo();
    }
}
