/*
 * Keeps and replays SMS-code login data. saveSMSLoginInfo writes server-returned ids into Sp,
 * clears the saved password, and stores phone, code and an SMS flag through PreferenceUtil. Both
 * getSMSNetLoginInfo2DeviceInfo variants read that phone and code back and resend them, using
 * HttpUtils2.getinfo or loginSMS depending on ControlUtils.isSH(). isSMSlogin relies on the
 * cleared password to report SMS mode.
 */
package com.fenbetia.common.ui.login_register.login4;

import android.text.TextUtils;

import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.ui.goodhabit.utils.OkminOkhttpCallBack;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

public class Login4Utils {
    /**
     * These three constants are PreferenceUtil keys, not values.
     */
    public final static String phone = "wifi4phone";
    public final static String mCode = "wifi4code";
    public final static String isSMS = "wifi4sms";

    /**保存登录信息*/
    public static void saveSMSLoginInfo(ResponseBean result, String phone, String code) {
        Sp.setString("tmdeviceid", result.udid);
        Sp.setString("userId", result.getUserid());
        Sp.setString("account", phone);
        String pincode = result.getPcode();
        Sp.setString("pincode", pincode);
        // Clearing the password is what lets isSMSlogin return true afterwards, provided
        // canSMSLogin also holds.
        Sp.setString("password", "");//设置密码为空
        // DataUtils.getMuduType runs only when the server returned a non-empty pincode.
        if (!TextUtils.isEmpty(pincode)) {

            DataUtils.getMuduType();

        }

        PreferenceUtil.setString(WifiApplication.getInstance(), Login4Utils.phone, phone);
        PreferenceUtil.setString(WifiApplication.getInstance(), mCode, code);
        PreferenceUtil.setBoolean(WifiApplication.getInstance(), isSMS, true);

    }

    /**
     * 获取验证码登录的信息
     */
    public static void getSMSNetLoginInfo2DeviceInfo() {
        // Reads the phone and code saved by saveSMSLoginInfo, so that method must have run earlier
        // for the request to carry real values.
        final String phone = PreferenceUtil.getString(WifiApplication.getInstance(), Login4Utils.phone);
        final String code = PreferenceUtil.getString(WifiApplication.getInstance(), Login4Utils.mCode);

        if(ControlUtils.getInstance().isSH())
        {
            // Both branches send the fixed operation "loginsms22" and differ only in the
            // HttpUtils2 method; a successful reply saves the same phone and code again along with
            // fresh ids.
            HttpUtils2.getinfo(WifiApplication.getInstance(), "loginsms22", phone, code, new OkminOkhttpCallBack<ResponseBean>() {
                @Override
                protected void onSuccess(ResponseBean result, String msg) {

                    if (DataUtils.isSuccess(result)) {
                        saveSMSLoginInfo(result, phone, code);
                    }
                }
            });
        }else
        {
            HttpUtils2.loginSMS(WifiApplication.getInstance(), "loginsms22", phone, code, new OkminOkhttpCallBack<ResponseBean>() {
                @Override
                protected void onSuccess(ResponseBean result, String msg) {

                    if (DataUtils.isSuccess(result)) {
                        saveSMSLoginInfo(result, phone, code);
                    }
                }
            });
        }
    }

    /**
     * Unlike the no-argument version, the caller picks the operation and handles the reply itself,
     * and nothing is saved here.
     */
    public static void getSMSNetLoginInfo2DeviceInfo(String operation,OkHttpUtils2.OkCallBack okCallBack){
        final String phone = PreferenceUtil.getString(WifiApplication.getInstance(), Login4Utils.phone);
        final String code = PreferenceUtil.getString(WifiApplication.getInstance(), Login4Utils.mCode);

        if(ControlUtils.getInstance().isSH())
        {
            HttpUtils2.getinfo(WifiApplication.getInstance(), operation, phone, code, okCallBack);
        }else
        {
            HttpUtils2.loginSMS(WifiApplication.getInstance(), operation, phone, code, okCallBack);
        }
    }

    public static boolean isSMSlogin(){
        boolean isSmsRegiestChina = ControlUtils.getInstance().canSMSLogin();
        String passWord = Sp.getString("password");

        // Returns true only when SMS login is allowed and no password is stored.
        if(isSmsRegiestChina && TextUtils.isEmpty(passWord)){
            return true;
        }else{
            return false;
        }
    }
}
