/*
 * Wraps the app's HTTP calls made through HttpUtils2 and turns each server reply into an Android
 * Handler message. The calls cover login, registration, account and family management, device
 * volume, playback, story and picture-book lists, version checks and device Wi-Fi info. Each
 * public request method sends a call tagged with one of the static tag strings and the shared
 * okCallBack. When the reply arrives, onResponse matches the tag and passes the body to a private
 * handler, which mostly parses a ResponseBean, checks for code "success", sometimes saves fields
 * through Sp, SpUtils or PreferenceUtil, and posts a message whose what is an until code and whose
 * obj is JSON text holding the tag and a payload. Consumers read that text back with gettag,
 * getobj, getPath and geterrormessage, while some replies show a toast or schedule a delayed
 * follow-up request instead.
 */
package com.fenbetia.common.zcservicer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenbetia.common.R;
import com.fenbetia.common.model.AdvertiseBean;
import com.fenbetia.common.model.BaseResponseBean;
import com.fenbetia.common.model.ResponseBean;
import com.fenbetia.common.model.Sp;
import com.fenbetia.common.model.TagContentDB;
import com.fenbetia.common.model.UserInfo;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.common.util.DataUtils;
import com.fenbetia.common.util.JsonParseUtil;
import com.fenbetia.common.util.LogUtils;
import com.fenbetia.common.util.MessageUtil;
import com.fenbetia.common.util.PreferenceUtil;
import com.fenbetia.common.util.WifiApplication;
import com.fenbetia.talkypenlibrary.http.HttpUtils2;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;
import com.fenbetia.talkypenlibrary.util.SpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述： http请求控制器
 */
public class ZcHttpServicer {
    /**
     * Request tags: each string goes to HttpUtils2 with a request and comes back in onResponse,
     * where it picks the reply handler and becomes the "tag" field of every Handler message for
     * that request. Most are not final, so reassigning one changes both the routing and the value
     * consumers must compare against; if two tags held the same value, the branch tested first in
     * onResponse would take both.
     */
    public static String ACCESS_TOKEN = "getaccesstoken";
    public static final String VIDEOINTERACTION = "videointeraction";
    public static final String CHANGEADMIN = "change_admin_user";
    public static final String UNBINDDEVICE = "unbind_device"; //解绑设备
    /**
     * Reply codes that localfilecheck treats as a reason to query again after two seconds; any
     * code other than these and "success" ends the polling with an error message.
     */
    public static final String CODE_OK = "ok";
    public static final String CODE_10006 = "10006";
    public static String UUIDBINBTOKEN = "uuid_bindtoken";
    public static String LOGINREQUEST = "login_request";
    public static String LOGINREQUEST2 = "login_request2";
    public static String CHECKACCOUNT = "check_account";
    public static String REGISTACCOUNT = "regist_account";
    public static String GETAPPLYMANAGELIST = "getApplyManageList";
    public static String DISPOSEMEAGSEE = "DISPOSEMEAGSEE";
    public static String GETBANNER = "getBanner";
    public static String ALBUMLIST = "albumlist";
    public static String ALLPRESS = "all_press";
    public static String ALBUMLIST_DIANTAI = "ALBUMLIST_DIANTAI";
    public static String GETTOKENREQUEST = "get_token_request";
    public static String GETUSERINFO = "get_user_info";
    public static String GETUSERINFOORTOY = "getUserInfoOrToy";
    public static String MIBUTIRTOY = "get_monitor";
    public static String GET_VERSION_NUMBER_SF = "get_VersionNumber";
    public static String Update_VERSION_SF = "Update_VERSION";
    public static String HOMEDISPLAY = "home_display";
    public static String HEMENU = "home_hongenmenu";
    public static String HONGENLOCALFILECHECK = "hongen_localfilecheck";
    public static String SETPLAYMODE = "set_play_mode";
    public static String GETPLAYSTATUS = "get_play_status";
    public static String GET_STORY_QUERY_SF = "get_story_querySF";
    public static String YULIAO = "yuliao";
    public static String ADD_TO_LIST = "add_to_list";
    public static String ADD_COLLECTION = "add_collection";
    public static String GET_STORY_LOCATION_SF = "getLocationList";//获取本地列表
    public static String LOCALFILECHECK = "localfilecheck";//查询本地文件状态
    public static String BATCHPLAY = "batchplay";//批量添加
    public static String GETKAR = "get_kar";
    public static String TRANSFER_ADMIN = "transfer_admin";
    public static String GETFAMILYINFO = "getfamilyinfo";
    public static String Electricity_Temperature_Signal = "get_electricity_eemperature_signal";
    public static String GET_STORY_QUERY_DD = "get_story_queryDD";
    public static String TEXTBOOKCOLLECTLIST = "textbook_collect_list";
    public static String TEXTBOOKPRESSBOOKLIST = "textbook_press_books_list";
    public static String DISCOLLECT_COLLECT_TEXTBOOK = "discollect_collect_textbook";
    public static String TEXTBOOKRANKLIST = "textbook_rank_list";
    public static String GET_YOYOSTORY_QUERY_SF = "get_yoyostory_querySF";


    // -------------------  本地wifi名称密码、本地wifi网络状态------------------------
    public static String WIFIINFXZ = "hongen_xzwifinamepwd";
    /**
     * The XZ and BC variants share one handler each in onResponse: both name/password tags go to
     * getResponseNamePwd and both LAN tags to getResponseOBJ, so a consumer tells them apart only
     * by the tag in the message.
     */
    public static String WIFIINFBC = "hongen_bcwifinamepwd";
    public static String WIFILANXZ = "hongen_xzwifilan";
    public static String WIFILANBC = "hongen_bcwifilan";

    //请求后的结果常量
    public interface until {
        /**
         * Values placed in Message.what. HTTPBEFORE, HTTPAFTER and HTTPERROR come from the
         * okCallBack hooks and carry only a tag; HTTPREQUEST_SUCCESS and HTTPREQUEST_ERRER are
         * posted by the per-tag reply handlers, usually with a payload or error text.
         */
        int HTTPBEFORE = 0; //开始请求
        int HTTPAFTER = 1;     //请求完成
        int HTTPERROR = 2; //请求异常
        int HTTPREQUEST_SUCCESS = 3; //请求成功
        int HTTPREQUEST_ERRER = 4; //请求失败
    }

    /**
     * Credentials from the latest login or registration call on this instance. loginResponse saves
     * these, not values from the reply, so if a second login is started before the first reply
     * arrives, both replies store the later credentials.
     */
    private String mAccount;
    private String mPasswordMD5;
    private Context context;
    /**
     * Id kept by localfilecheck(String) and getHongEnlocalfilecheck; the delayed retry in the
     * localfilecheck reply handler queries with whatever this holds when its timer fires.
     */
    private String local_fileId;
    /**
     * Version numbers from the last loadData_VersionNumber reply; they start at 0, and a reply
     * that fails part-way through parsing leaves the earlier ones updated and the rest unchanged.
     */
    private double v8711 = 0;
    private double v3205 = 0;
    private double v8711new = 0;
    private double v3205new = 0;
    /**
     * Receives every result message; sendMessage calls it directly, so it must be non-null before
     * any request's callback fires.
     */
    private Handler handler;

    /**
     * Both arguments are kept for the object's life: context serves string resources, toasts and
     * preferences, and handler receives all result messages.
     */
    public ZcHttpServicer(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
    }

    //-------------------  本地wifi名称密码、本地wifi网络状态------------------------
    public void getHongEnWIFIINFO(String model) {
        // Uses the stored pincode, or null when no login or token reply has saved one yet; model
        // is passed to HttpUtils2 unchanged.
        String pincode = Sp.getString("pincode",null);
        HttpUtils2.getDeviceWifiInfo(context, model,pincode, okCallBack);
    }

    public void getHongEnLAN(String model) {
        // Unlike getHongEnWIFIINFO, no pincode is read here; model goes straight to HttpUtils2.
        HttpUtils2.APPNotifiesDeviceOpen_LAN(context, model, okCallBack);
    }

    //OkCallBack对象是一个回调函数，请求结果的跳转
    private OkHttpUtils2.OkCallBack okCallBack = new OkHttpUtils2.OkCallBack() {
        // Every hook turns tag into a String with toString(), so each request must be issued with
        // a non-null tag; onBefore and onAfter post only the tag, with no "obj" key in the
        // message.
        @Override
        public void onBefore(Request request, Object tag) {
            sendMessage(until.HTTPBEFORE, tag.toString(), null);
        }

        @Override
        public void onAfter(Object tag) {
            sendMessage(until.HTTPAFTER, tag.toString(), null);
        }

        // Network failures end here: the stack trace is printed and the handler gets HTTPERROR
        // with only the tag, so the consumer sees no server text and no per-tag reply handler
        // runs.
        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            e.printStackTrace();
            sendMessage(until.HTTPERROR, tag.toString(), null);
        }

        @Override
        public void onResponse(Object obj, Object tag) {
            // The tag selects the reply handler below; a tag that matches no branch is only logged
            // and produces no result message.
            String tagp = tag.toString();
            LogUtils.e("ZcHttpServicer="+tagp + ":" + obj.toString());

            // Both login tags go to loginResponse, which treats them the same; only the tag in the
            // posted message tells the consumer which call it answers.
            if (tagp.equals(LOGINREQUEST)) {
                loginResponse(tagp, obj);
            } else if (tagp.equals(LOGINREQUEST2)) {
                loginResponse(tagp, obj);
            } else if (tagp.equals(GETAPPLYMANAGELIST)) {
                applymanagelist(tagp, obj);
            } else if (CHECKACCOUNT.equals(tagp)) {
                checkAccount(tagp, obj);
            } else if (REGISTACCOUNT.equals(tagp)) {
                registAccount(tagp, obj);
            }
            // This is a second, separate if-chain, so tags already handled by the chain above are
            // also tested against every branch here.
            if (tagp.equals(GETBANNER)) {
                banner(tagp, obj);
            } else if (tagp.equals(ACCESS_TOKEN)) {
                accesstoken(tagp, obj);
            } else if (UUIDBINBTOKEN.equals(tagp)) {
                baiduDevice(tagp, obj);
            } else if (GETUSERINFOORTOY.equals(tagp)) {
                userinfo(tagp, obj);
            } else if (MIBUTIRTOY.equals(tagp)) {
                moitir(tagp, obj);
            } else if (YULIAO.equals(tagp)) {
                monitor_yuliao(tagp, obj);
            } else if (GET_VERSION_NUMBER_SF.equals(tagp)) {
                loadData_VersionNumber(tagp, obj);
            } else if (Update_VERSION_SF.equals(tagp)) {
                updateVersion(tagp, obj);
            } else if (TRANSFER_ADMIN.equals(tagp)) {
                transferAdmin(tagp, obj);
            } else if (GETFAMILYINFO.equals(tagp)) {
                getfamilyInfo(tagp, obj);
            } else if (load_electricity_temperature_signal_befor.equals(tagp)) {
                // A reply to the pre-read volume request leads to a delayed
                // electricity/temperature/signal request; see updata_volume_electricity_signal.
                updata_volume_electricity_signal(tagp, obj);
            } else if (Electricity_Temperature_Signal.equals(tagp)) {
                getvolume_electricity_signal(tagp, obj);
            } else if (VOLUMEDOWN.equals(tagp)) {
                sevolume(tagp, obj);
            } else if (ALBUMLIST.equals(tag)) {
                // Audio-book and radio lists share gettrack; only the tag in the posted message
                // differs.
                gettrack(tagp, obj);
            } else if (DISPOSEMEAGSEE.equals(tag)){
                // 无需处理
            } else if (ALBUMLIST_DIANTAI.equals(tag)) {
                gettrack(tagp, obj);
            } else if (HOMEDISPLAY.equals(tag)) {
                get_home_display(tagp, obj);
            } else if (SETPLAYMODE.equals(tag)) {
                setPlayMode(tagp, obj);
            } else if (GETPLAYSTATUS.equals(tag)) {
                getPlayStatus(tagp, obj);
            } else if (GET_STORY_QUERY_SF.equals(tag)) {
                LogUtils.e("代码执行了");
                getDataByAlbum(tagp, obj);
            } else if (ADD_TO_LIST.equals(tag)) {
                addtomusiclist(tagp, obj);
            } else if (ADD_COLLECTION.equals(tag)) {
                classescollection(tagp, obj);
            } else if (GET_STORY_LOCATION_SF.equals(tag)) {
                getLocationList(tagp, obj);
            } else if (LOCALFILECHECK.equals(tag)) {
                localfilecheck(tagp, obj);
            } else if (ZcHttpServicer.ALLPRESS.equals(tag)) {
                textbookpresslist(tagp, obj);
            } else if (TEXTBOOKCOLLECTLIST.equals(tag)) {
                textbookcollectlist(tagp, obj);
            } else if (DISCOLLECT_COLLECT_TEXTBOOK.equals(tag)) {
                textbookcollect(tagp, obj);
            } else if (TEXTBOOKRANKLIST.equals(tag)) {
                textbookranklist(tagp, obj);
            } else if (TEXTBOOKPRESSBOOKLIST.equals(tag)) {
                textbooklist(tagp, obj);
            } else if (GET_STORY_QUERY_DD.equals(tag)) {
                getDataByOnDemand(tagp, obj);
            } else if (BATCHPLAY.equals(tag)) {
                batchplay(tagp, obj);
            } else if (HEMENU.equals(tag)) {
                // HEMENU and HONGENLOCALFILECHECK replies both use hongenResponse, whose success
                // message also carries a "path" key.
                hongenResponse(tagp, obj);
            } else if (ZcHttpServicer.HONGENLOCALFILECHECK.equals(tag)) {
                hongenResponse(tagp, obj);
            } else if (WIFIINFXZ.equals(tag) || WIFIINFBC.equals(tag)) {
                getResponseNamePwd(tagp, obj);
            } else if (WIFILANXZ.equals(tag) || WIFILANBC.equals(tag)) {
                getResponseOBJ(tagp, obj);
            }
        }

        // Replies delivered through this raw-Response overload produce no handler message.
        @Override
        public void onResponse(Call call, okhttp3.Response response, Object tag) {

        }
    };

    /**
     * 登陆
     */
    public void loginservicer(String phoneNum, String password) {
        // With both arguments present they replace the cached credentials, and when ControlUtils
        // reports isSH the getinfo request is sent instead of login and the method returns. If
        // either is null, the stored account and password are used and login is called even when
        // isSH holds. Example: loginservicer(null, "x") ignores "x" and logs in with the account
        // saved in Sp.
        if (phoneNum != null && password != null) {
            this.mAccount = phoneNum;
            this.mPasswordMD5 = password;
            if (ControlUtils.getInstance().isSH()) {
                HttpUtils2.getinfo(context, LOGINREQUEST, mAccount, mPasswordMD5, okCallBack);
                return;
            }
        } else {
            this.mAccount = Sp.getString("account");
            this.mPasswordMD5 = Sp.getString("password");
        }
        LogUtils.e("phoneNum=" + mAccount);
        HttpUtils2.login(context, LOGINREQUEST, mAccount, mPasswordMD5, okCallBack);
    }

    /**
     * 登陆
     */
    public void loginservicer2(String phoneNum, String password) {

        // Same flow as loginservicer but under LOGINREQUEST2 and through login2.
        if (phoneNum != null && password != null) {
            this.mAccount = phoneNum;
            this.mPasswordMD5 = password;
            if (ControlUtils.getInstance().isSH()) {
                HttpUtils2.getinfo(context, LOGINREQUEST2, mAccount, mPasswordMD5, okCallBack);
                return;
            }
        } else {
            this.mAccount = Sp.getString("account");
            this.mPasswordMD5 = Sp.getString("password");
        }
        LogUtils.e("phoneNum=" + mAccount);
        HttpUtils2.login2(context, LOGINREQUEST2, mAccount, mPasswordMD5, okCallBack);
    }

    /**
     * Has no isSH check: always sends login2 under LOGINREQUEST2, falling back to the stored
     * credentials when either argument is null.
     */
    public void shlogin2(String phoneNum, String password) {
        if (phoneNum != null && password != null) {
            this.mAccount = phoneNum;
            this.mPasswordMD5 = password;
        } else {
            this.mAccount = Sp.getString("account");
            this.mPasswordMD5 = Sp.getString("password");
        }
        LogUtils.e("phoneNum=" + mAccount);
        HttpUtils2.login2(context, LOGINREQUEST2, mAccount, mPasswordMD5, okCallBack);
    }

    /**
     * Always uses the stored credentials and sends the LOGINREQUEST tag on both paths, so its
     * reply reaches the handler looking like one from loginservicer.
     */
    public void shlogin3() {
        this.mAccount = Sp.getString("account");
        this.mPasswordMD5 = Sp.getString("password");

        if (ControlUtils.getInstance().isSH()) {
            HttpUtils2.getinfo(context, LOGINREQUEST, mAccount, mPasswordMD5, okCallBack);
        } else {
            HttpUtils2.login2(context, LOGINREQUEST, mAccount, mPasswordMD5, okCallBack);
        }
    }

    /**
     * Sends verifycode with login421 under LOGINREQUEST; when phoneNum or password is null the
     * stored credentials are used, while verifycode is passed as given.
     */
    public void shlogin(String phoneNum, String password, String verifycode) {
        if (phoneNum != null && password != null ) {
            this.mAccount = phoneNum;
            this.mPasswordMD5 = password;
        } else {
            this.mAccount = Sp.getString("account");
            this.mPasswordMD5 = Sp.getString("password");
        }
        LogUtils.e("phoneNum=" + mAccount);
        HttpUtils2.login421(context, LOGINREQUEST, mAccount, mPasswordMD5, verifycode, okCallBack);
    }

    /**
     * 解析tag
     *
     * @param results 返回的结果
     * @return tag
     */
    public String gettag(String results) {
        // Reads "tag" from a message string built by sendMessage; when the text is not JSON or
        // lacks the key, the stack trace is printed and null is returned.
        String tag = null;
        try {
            JSONObject json = new JSONObject(results);
            tag = json.getString("tag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Reads "path", which only the four-argument sendMessage writes (used by hongenResponse); for
     * every other message the key is absent and null is returned.
     */
    public String getPath(String results) {
        String tag = null;
        try {
            JSONObject json = new JSONObject(results);
            tag = json.getString("path");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Reads "obj" as text: a string payload comes back unchanged and a nested object, as
     * getResponseNamePwd sends, comes back as its JSON text. sendMessage builds with
     * JSONObject.put, which drops a key whose value is null, so a message posted with a null
     * payload has no "obj" and this returns null.
     */
    public String getobj(String results) {
        String obj = null;
        try {
            JSONObject json = new JSONObject(results);
            obj = json.getString("obj");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 解析tag获取errer message
     */
    public String geterrormessage(String results) {
        // Like getobj but takes the raw "obj" value as a String; used to read the error text that
        // reply handlers put there with HTTPREQUEST_ERRER.
        String message = null;
        try {
            JSONObject json = new JSONObject(results);
            message = (String) json.get("obj");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 获取错误信息（没网显示请求错误，有网显示接口返回message）
     */
    private String getresponsemessage(Object result) {
        // Callers pass null when the body could not be parsed into a ResponseBean; that yields the
        // localized request_error text, and otherwise the server's message field is returned.
        String message;
        BaseResponseBean response = (BaseResponseBean) result;
        if (response == null) {
            message = context.getResources().getString(R.string.request_error);
        } else {
            message = response.getMessage();
        }
        return message;
    }

    /**
     * 登录请求的处理
     */
    private void loginResponse(String tag, Object obj) {
        // Success needs a parsed reply whose code is exactly "success"; anything else, including
        // an unparsable body, takes the failure branch.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            // On success the reply's udid, user id and pcode are saved first, then the
            // request-side credentials from mAccount and mPasswordMD5; the account is written to
            // both PreferenceUtil and Sp.
            Sp.setString("tmdeviceid", response.udid);
            Sp.setString("userId", response.getUserid());
            String pincode = response.getPcode();
            Sp.setString("pincode", pincode);
            PreferenceUtil.setString(WifiApplication.getInstance(), "account", mAccount);
            Sp.setString("password",mPasswordMD5);
            Sp.setString("account", mAccount);

            // The DataUtils follow-up runs only when the reply carried a non-empty pcode.
            if (!TextUtils.isEmpty(pincode)) {
                DataUtils.getMuduType();
            }
            LogUtils.e(mAccount + "存好了");
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, null);

        } else {
            Sp.setString("userId", "0");// 用于判断是否已登录、退出登录清掉之前的userid
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }
    }

    //判断账号是否存在
    public void getcheckAccount(String account) {
        // The reply goes to checkAccount, which posts success with no payload or an error with the
        // server text.
        HttpUtils2.checkAccount(account, context, CHECKACCOUNT, okCallBack);
    }

    /**
     * 账号是否存在处理
     */
    public void checkAccount(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, null);
        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }
    }

    //注册
    public void registAccount(String mAccount, String mobile, String password, String verifycode) {
        // When mAccount or password is null nothing is sent and no message is posted; mobile and
        // verifycode are not checked. The credentials are cached here, but the registration reply
        // handler does not save them.
        if (mAccount != null && password != null) {
            this.mAccount = mAccount;
            this.mPasswordMD5 = password;
            LogUtils.e("phoneNum=" + mAccount);
            HttpUtils2.registAccount(verifycode, this.mAccount,mobile, mPasswordMD5, context, REGISTACCOUNT, okCallBack);
        }
    }

    /**
     * 注册处理
     */
    private void registAccount(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        // Registration success only posts HTTPREQUEST_SUCCESS with no payload; unlike login,
        // nothing is written to storage.
        if (response != null && response.getCode().equals("success")) {
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, null);
        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }
    }

    /**
     * getApplyManageList
     */
    public void getapplymanagelist() {
        HttpUtils2.getApplyManageList(context, GETAPPLYMANAGELIST, okCallBack);
    }

    private void applymanagelist(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        // On success the whole raw body, not just a "data" field, is the payload; failure carries
        // no error text.
        if (response != null && response.getCode().equals("success")) {
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, obj.toString());
        } else {
            sendMessage(until.HTTPREQUEST_ERRER, tag, null);
        }
    }

    public void disposeMeagsee(String meagseeId, String isAccept,  String pincode){

        // Its reply reaches an empty branch in onResponse, so callers receive only the onBefore
        // and onAfter messages, or onError's.
        HttpUtils2.disposeMeagsee(meagseeId, isAccept,pincode, context, DISPOSEMEAGSEE, okCallBack);
    }

    //获取banner
    public void getbanner() {

        HttpUtils2.getBanner(context, GETBANNER, okCallBack);
    }

    /**
     * banner处理
     */
    private void banner(String tag, Object obj) {

        // The body is parsed twice: as ResponseBean for the code, then as AdvertiseBean for its
        // data list. Entries are copied in order with repeats dropped, judged by List.contains and
        // so by TagContentDB.equals, and the result is turned back into a JSON array with Gson as
        // the payload. Example: data [A, B, A] gives [A, B] when the two A entries are equal.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {

            AdvertiseBean bean = JsonParseUtil.json2Object(obj.toString(), AdvertiseBean.class);
            List<TagContentDB> imagepathlist = new ArrayList<TagContentDB>();
            for (TagContentDB ad : bean.data) {
                if (!imagepathlist.contains(ad)) {
                    imagepathlist.add(ad);
                }
            }
            String json = new Gson().toJson(imagepathlist);
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, json);


        } else {

            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);

        }
    }

    //获取有声书列表
    public void getTrack() {
        // The type argument "1" and the ALBUMLIST tag separate this from getDianTai, which sends
        // "2" under ALBUMLIST_DIANTAI; both replies go to gettrack.
        HttpUtils2.albumlist(context, "1", ALBUMLIST, okCallBack);
    }

    private void gettrack(String tag, Object obj) {

        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        // Only the "data" field's JSON text is forwarded; if the code is "success" but "data" is
        // missing, the exception is printed and no result message is posted.
        if (response != null && response.getCode().equals("success")) {

            try {
                JSONObject jsonobj = new JSONObject(obj.toString());

                String datastr = jsonobj.getString("data");
                sendMessage(until.HTTPREQUEST_SUCCESS, tag, datastr);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {

            sendMessage(until.HTTPREQUEST_ERRER, tag, null);

        }
    }

    //获取电台列表
    public void getDianTai() {
        HttpUtils2.albumlist(context, "2", ALBUMLIST_DIANTAI, okCallBack);
    }

    /**
     * 获取token
     */
    public void getAccessToken() {
        // Uses the account and password saved by a successful login; the reply goes to
        // accesstoken.
        String account = Sp.getString("account");
        String password = Sp.getString("password");
        HttpUtils2.gettoken(context, ACCESS_TOKEN, account, password, okCallBack);

    }

    /**
     * token处理
     */
    private void accesstoken(String tag, Object obj) {
        // Success is decided by the presence of "token", not by a code field. If any key is
        // missing, the body is parsed again as ResponseBean only to pick an error text, which
        // falls back to request_error when that parse also fails.
        try {
            JSONObject jsonobj = new JSONObject(obj.toString());
            String token = jsonobj.getString("token");
            // The token is saved before "pcode" is read. If "pcode" is missing, the new token
            // stays stored, pincode keeps its old value, and an error message is sent.
            SpUtils.setString(context, "access_token", token);
            Sp.setString("pincode", jsonobj.getString("pcode"));
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, token);


        } catch (JSONException e) {
            e.printStackTrace();
            String message = getresponsemessage(JsonParseUtil.json2Object(obj.toString(), ResponseBean.class));
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }
    }

    /**
     * 获取百度设备bindToken
     */
    public Boolean getBaiDuDevice() {
        // Returns false without sending when the stored pincode is null, "0" or empty; true only
        // means the request was sent, and the result arrives later as a handler message.
        String pincode = Sp.getString("pincode", null);
        if (pincode != null && !"0".equals(pincode) && !pincode.equals("")) {
            HttpUtils2.getDeviceUuidBindToken(context, UUIDBINBTOKEN, pincode, okCallBack);
            return true;
        }
        return false;
    }

    /**
     * 百度bindToken处理
     */
    private void baiduDevice(String tag, Object obj) {
        // The "bdauth" value is itself JSON text, so it is parsed a second time to reach
        // bindToken. That token is saved, and the whole bdauth text, not only the token, is the
        // payload. Any missing key ends in a printed stack trace and no result message.
        try {
            JSONObject jsonobj = new JSONObject(obj.toString());
            String bdauth = jsonobj.getString("bdauth").toString();
            JSONObject jsonobjbdauth = new JSONObject(bdauth);
            String bindToken = jsonobjbdauth.getString("bindToken");
            SpUtils.setString(context, "bindToken", bindToken);
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, bdauth);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //get_user_info
    public void getUserInfo() {
        HttpUtils2.getUserInfoOrToy(context, GETUSERINFOORTOY, okCallBack);
    }


    /**
     * user_info处理
     */

    private void userinfo(String tag, Object obj) {
        // Copies eight profile fields from the reply's data object into PreferenceUtil, then posts
        // success with no payload, so consumers read the stored values. A missing data object
        // prints the exception and posts nothing.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            try {
                JSONObject jsonobj = new JSONObject(obj.toString());
                JSONObject jsondata = jsonobj.getJSONObject("data");
                UserInfo info = new Gson().fromJson(jsondata.toString(), UserInfo.class);

                PreferenceUtil.setString(context, "unickname", info.unickname);
                PreferenceUtil.setString(context, "userimg", info.userimg);
                PreferenceUtil.setString(context, "usex", info.usex);
                PreferenceUtil.setString(context, "userarea", info.userarea);
                PreferenceUtil.setString(context, "cnickname", info.cnickname);
                PreferenceUtil.setString(context, "childimg", info.childimg);
                PreferenceUtil.setString(context, "childsex", info.childsex);
                PreferenceUtil.setString(context, "cbirthday", info.cbirthday);

                sendMessage(until.HTTPREQUEST_SUCCESS, tag, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            sendMessage(until.HTTPREQUEST_ERRER, tag, null);
        }

    }

    //moitir
    public void Monitor() {
        HttpUtils2.loadData_Monitor(context, MIBUTIRTOY, okCallBack);
    }

    /**
     * 监控请求处理
     */
    private void moitir(String tag, Object obj) {
        // On success the current time in milliseconds is stored under "MIBUTIRTOY"; in both
        // branches the server text is the payload.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            PreferenceUtil.setLong(context,"MIBUTIRTOY",System.currentTimeMillis());

            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, message);

        } else {

            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }
    }

    public void Monitor_yuliao() {
        HttpUtils2.load_Monitor_yuliao(context, YULIAO, okCallBack);

    }

    /**
     * 语料监控处理
     */
    private void monitor_yuliao(String tag, Object obj) {
        // Stores the same "MIBUTIRTOY" timestamp as moitir on success, but reports by toast in
        // either case and never posts to the handler; both Monitor_yuliao and load_Monitor_yuliao
        // lead here.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            PreferenceUtil.setLong(context,"MIBUTIRTOY",System.currentTimeMillis());

        }
        String message = getresponsemessage(response);
        MessageUtil.showMessage(context, message);
    }

    public void loadData_VersionNumber() {
        HttpUtils2.getVersionNumber(context, GET_VERSION_NUMBER_SF, okCallBack);
    }


    public void loadData_VersionNumber(String tag, Object obj) {
        // All four values must parse before the comparison. versionNumber joins the two current
        // values with "_", e.g. 1.0 and 2.0 give "1.0_2.0". An update is reported when either new
        // value is larger, always with v8711new as payload: v8711 1.0 to 1.1 sends "1.1", and a
        // rise only in v3205new still sends v8711new. Otherwise, and on a failed code, a toast is
        // shown and nothing is posted.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            try {

                JSONObject jsonobj = new JSONObject(obj.toString());
                JSONObject jsondata = jsonobj.getJSONObject("data");
                v8711 = jsondata.getDouble("v8711");
                v3205 = jsondata.getDouble("v3205");
                v8711new = jsondata.getDouble("v8711new");
                v3205new = jsondata.getDouble("v3205new");


                Sp.setString("versionNumber", v8711 + "_" + v3205);

                if (v8711new > v8711 || v3205new > v3205) {
                    sendMessage(until.HTTPREQUEST_SUCCESS, tag, v8711new + "");
                } else {
                    MessageUtil.showMessage(context, R.string.soft_update_no);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            String message = getresponsemessage(response);
            MessageUtil.showMessage(context, message);
        }
    }

    //update_version
    public void send_updateVersion() {
        HttpUtils2.sendUpdateVersion(context, Update_VERSION_SF, okCallBack);
    }

    /**
     * Records the success time under "upde_time"; on failure the server text goes to a toast and
     * the handler gets an error with no text.
     */
    private void updateVersion(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            PreferenceUtil.setLong(context,"upde_time",System.currentTimeMillis());
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, null);

        } else {
            String message = getresponsemessage(response);
            MessageUtil.showMessage(context, message);

            sendMessage(until.HTTPREQUEST_ERRER, tag, null);
        }
    }

    /**
     * 转让管理员处理
     *
     * @param name 新管理员用户名
     *             pcode 主人code
     */
    public void transferAdmin(String name, String uid) {

        // The stored pincode, or null when none is saved, is passed through unchanged.
        String pcode = Sp.getString("pincode", null);
        HttpUtils2.TransferAdmin(context, TRANSFER_ADMIN, pcode, name, uid, okCallBack);

    }

    private void transferAdmin(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, null);
        } else {
            sendMessage(until.HTTPREQUEST_ERRER, tag, null);
        }

    }

    public void getfamilyInfo() {
        HttpUtils2.getFamilyInfo(context, GETFAMILYINFO, okCallBack);
    }


    /**
     * 获取家庭成员处理
     */
    private void getfamilyInfo(String tag, Object obj) {
        // On success the whole raw body is the payload, as in applymanagelist.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, obj.toString());

        } else {
            sendMessage(until.HTTPREQUEST_ERRER, tag, null);

        }

    }

    // ---------------  电压 温度请求之前 -------------------
    public static String load_electricity_temperature_signal_befor = "load_electricity_temperature_signal_befor";

    public void updata_volume_electricity_signal(int volume) {
        // volume is sent as its decimal string, e.g. 7 becomes "7"; the reply goes to the private
        // updata_volume_electricity_signal.
        HttpUtils2.loadData_Electricity_Temperature_Signal_Befor(volume + "", context, load_electricity_temperature_signal_befor, okCallBack);
    }

    /**
     * Either outcome schedules a read of electricity, temperature and signal: 2000 ms after
     * success, or 100 ms after failure, where an error is also posted at once. new Handler() binds
     * to the looper of the thread delivering this callback, so that thread must have one.
     */
    private void updata_volume_electricity_signal(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getvolume_electricity_signal();
                }
            }, 2000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getvolume_electricity_signal();
                }
            }, 100);
            sendMessage(until.HTTPREQUEST_ERRER, tag, null);
        }

    }

    //--------------------------电压信号温度-----------------------//

    public void getvolume_electricity_signal() {
        HttpUtils2.loadData_Electricity_Temperature_Signal(context, Electricity_Temperature_Signal, okCallBack);
    }

    /**
     * 电压信号温度处理
     */
    private void getvolume_electricity_signal(String tag, Object obj) {
        // On failure the server text is shown as a toast and the handler gets an error without
        // text; on success the whole raw body is the payload.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, obj.toString());
        } else {
            String message = getresponsemessage(response);
            MessageUtil.showMessage(context, message);
            sendMessage(until.HTTPREQUEST_ERRER, tag, null);
        }

    }

    //----------------------- 设置设备音量 ------------------
    public static String VOLUMEDOWN = "volume_down";
    /**
     * volume_mode and signal_mode share the values 0 and 1 with pause and play, so a receiver can
     * tell them apart only by which field it expects.
     */
    public static int volume_mode = 0; //当前音量模式
    public static int signal_mode = 1; //当前信号模式
    public static int play = 1; //播放
    public static int pause = 0; // 暂停
    public static int prev = 2; // 上一个
    public static int next = 3; // 下一个
    public static int volume_sub = 4; // 降低音量
    public static int volume_add = 5; //增大音量

    public void setvolume(int volume) {
        // The volume number is sent as a string; the reply handler sevolume posts success or error
        // with no payload.
        HttpUtils2.loadData_Volume_Down(context, volume + "", VOLUMEDOWN, okCallBack);
    }

    /**
     * 音量设置处理
     */
    private void sevolume(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, null);

        } else {
            sendMessage(until.HTTPREQUEST_ERRER, tag, null);

        }

    }

    /**
     * 发送消息
     */
    private void sendMessage(int what, String tag, Object obj) {
        // Builds the text {"tag":..., "obj":...}; a null obj drops the "obj" key, which getobj
        // then reports as null. A new Message is sent with no delay, so it is queued on the looper
        // that handler belongs to.
        JSONObject object = new JSONObject();
        try {
            object.put("tag", tag);
            object.put("obj", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = what;
        msg.obj = object.toString();
        handler.sendMessage(msg);
    }

    /**
     * Same as the three-argument form plus a "path" key, read back with getPath; hongenResponse is
     * its only caller.
     */
    private void sendMessage(int what, String tag, String path, Object obj) {
        JSONObject object = new JSONObject();
        try {
            object.put("tag", tag);
            object.put("path", path);
            object.put("obj", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = what;
        msg.obj = object.toString();
        handler.sendMessage(msg);
    }

    //*************************  首页信息相关  ****************************************

    public void load_Monitor_yuliao() {
        // Sends the same request and tag as Monitor_yuliao, so its reply also goes to
        // monitor_yuliao and ends in a toast.
        HttpUtils2.load_Monitor_yuliao(context, ZcHttpServicer.YULIAO, okCallBack);

    }

    public void get_home_display() {
        HttpUtils2.GetHomeDisplay(context, HOMEDISPLAY, okCallBack);
    }

    /**
     * Uses the same HOMEDISPLAY tag as get_home_display, so a reply does not show which of the two
     * requests it answers.
     */
    public void get_home_display_dtys() {
        HttpUtils2.GetHomeDisplayDTYS(context, HOMEDISPLAY, okCallBack);
    }

    public void get_hongenZJMenu() {
        // Its reply goes to hongenResponse, whose success message also carries a path.
        HttpUtils2.GetHomeHongEnMune(context, HEMENU, okCallBack);
    }

    /**
     * 首页信息处理
     */
    private void get_home_display(String tag, Object obj) {
        // Forwards the raw body as success without checking any code, so server-side failures also
        // arrive as HTTPREQUEST_SUCCESS.
        sendMessage(until.HTTPREQUEST_SUCCESS, tag, obj.toString());
    }

    //------------------  设置播放模式 ------------------
    public void setPlayMode(int mode) {
        // mode is sent as its decimal string; the reply handler only shows a toast.
        HttpUtils2.SetPlayMode(context, mode + "", SETPLAYMODE, okCallBack);
    }

    //------------------  播放模式处理 ------------------
    private void setPlayMode(String tag, Object obj) {
        // Shows the server text, or request_error when the body is unparsable, as a toast; nothing
        // is posted to the handler, so callers see only the hook messages.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        String message = getresponsemessage(response);
        MessageUtil.showMessage(context, message);

    }

    //***********************  获取播放状态  *****************************
    // 获取播放信息
    public void getPlayStatus() {
        HttpUtils2.getPlayStatus(context, GETPLAYSTATUS, okCallBack);
    }

    //------------------  播放状态处理 ------------------
    private void getPlayStatus(String tag, Object obj) {
        // Reads "code" straight from the JSON rather than through ResponseBean and forwards the
        // whole body in both outcomes; a body without "code" prints the exception and posts
        // nothing.
        String results = obj.toString();
        try {
            JSONObject object = new JSONObject(results);
            String code = object.getString("code");
            if (code.equals("success")) {
                sendMessage(until.HTTPREQUEST_SUCCESS, tag, obj.toString());
            } else {
                sendMessage(until.HTTPREQUEST_ERRER, tag, obj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //***********************  获取专辑列表  *****************************

    public void getDataByAlbum(String albumid) {
        HttpUtils2.getDataByAlbum(albumid, context, GET_STORY_QUERY_SF, okCallBack);
    }

    /**
     * 获取专辑列表处理
     */
    private void getDataByAlbum(String tag, Object obj) {
        // On success only "data" is forwarded, with no message posted if that key is missing; on
        // failure the body is logged and the server text sent as the error.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            try {
                JSONObject jsonobj = new JSONObject(obj.toString());
                String datastr = jsonobj.getString("data");
                sendMessage(until.HTTPREQUEST_SUCCESS, tag, datastr);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            LogUtils.e("数据有问题" + obj.toString());
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }
    }

    //***********************  获取按需列表  *****************************

    public void getDataByOnDemand() {
        HttpUtils2.getDataByOnDemand(context, GET_STORY_QUERY_DD, okCallBack);
    }

    /**
     * 获取按需列表处理
     */
    private void getDataByOnDemand(String tag, Object obj) {
        // Same handling as getDataByAlbum without the log line.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            try {
                JSONObject jsonobj = new JSONObject(obj.toString());
                String datastr = jsonobj.getString("data");

                sendMessage(until.HTTPREQUEST_SUCCESS, tag, datastr);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);

        }
    }


    //***********************  加到播放列表  *****************************

    public void addtomusiclist(String musicid) {
        HttpUtils2.addtolist(musicid, context, ADD_TO_LIST, okCallBack);
    }

    /**
     * 加到播放列表处理
     */
    private void addtomusiclist(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, null);

        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }
    }

    //***********************  收藏  *****************************

    public void classescollection(String musicid, String type) {
        HttpUtils2.collection(musicid, type, context, ADD_COLLECTION, okCallBack);
    }

    /**
     * 收藏处理
     */
    private void classescollection(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            // The server text is the payload in both outcomes, so the consumer tells them apart
            // only by Message.what.
            String message = getresponsemessage(response);

            sendMessage(until.HTTPREQUEST_SUCCESS, tag, message);

        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }
    }

    //***********************  获取本地歌曲  *****************************

    public void getLocationList() {
        HttpUtils2.getLocationList(context, GET_STORY_LOCATION_SF, okCallBack);
    }

    /**
     * 获取本地列表处理
     */
    private void getLocationList(String tag, Object obj) {
        // "data" text on success, server text on failure, as in getDataByOnDemand.
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            try {
                JSONObject jsonobj = new JSONObject(obj.toString());
                String datastr = jsonobj.getString("data");

                sendMessage(until.HTTPREQUEST_SUCCESS, tag, datastr);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);

        }
    }

    /**
     * 查询本地文件状态
     */
    public void localfilecheck(String ids) {
        // Keeps ids so the polling retry in the reply handler can send the same query again.
        local_fileId = ids;
        HttpUtils2.localfilecheck(context, ids, LOCALFILECHECK, okCallBack);
    }

    /**
     * 新查询本地文件状态
     */
    public void getHongEnlocalfilecheck(String filemd5, String filePath, String typeKey) {
        // Shares local_fileId with localfilecheck(String): a LOCALFILECHECK retry that fires after
        // this call queries with typeKey. This request's own reply goes to hongenResponse, which
        // does not retry.
        local_fileId = typeKey;

        HttpUtils2.getHongEnlocalfilecheck(context, filemd5, filePath, HONGENLOCALFILECHECK, okCallBack);
    }

    /**
     * 查询本地文件状态处理
     */
    private void localfilecheck(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        String code = null;
        if (response != null) {
            code = response.getCode();
        }

        // An unparsable body or a reply without a code ends the check here with an error carrying
        // no text.
        if(code == null){
            sendMessage(until.HTTPREQUEST_ERRER, tag, null);
            return;
        }

        if (code.equals("success")) {//文件处理正常
            // Success forwards the whole raw body rather than its "data" field.
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, obj.toString());

        }else if (code.equals(CODE_OK) || code.equals(CODE_10006)){//2秒后重新查询
            // No result message yet: the same query is sent again after 2000 ms with the id held
            // in local_fileId, repeating as long as the server answers "ok" or "10006". new
            // Handler() needs a looper on the callback thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    localfilecheck(local_fileId);
                }
            }, 2000);

        } else{//请求失败
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }


    }

    /**
     * 批量添加
     */
    public void batchplay(String sortid) {
        LogUtils.e("sortid=" + sortid);
        HttpUtils2.batchplay(sortid, context, BATCHPLAY, okCallBack);
    }

    /**
     * 批量添加 处理
     */
    private void batchplay(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        // Success posts no payload; failure sends the server text.
        if (response != null && response.getCode().equals("success")) {
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, null);

        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }
    }

    //***********************  获取出版社列表  *****************************

    public void textbookpresslist() {
        // Sends "0" as the id argument; the reply's "data" text becomes the payload.
        HttpUtils2.textbookpresslist(context, "0", ALLPRESS, okCallBack);
    }

    /**
     * 获取出版社处理
     */
    private void textbookpresslist(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            try {
                JSONObject jsonobj = new JSONObject(obj.toString());
                String datastr = jsonobj.getString("data");
                sendMessage(until.HTTPREQUEST_SUCCESS, tag, datastr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);

        }
    }

    //***********************  用户收藏的绘本列表  *****************************

    public void textbookcollectlist() {
        HttpUtils2.textbookcollectlist(context, TEXTBOOKCOLLECTLIST, okCallBack);
    }

    /**
     * 获取用户收藏的绘本列表处理
     */
    private void textbookcollectlist(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            try {
                JSONObject jsonobj = new JSONObject(obj.toString());
                String datastr = jsonobj.getString("data");
                sendMessage(until.HTTPREQUEST_SUCCESS, tag, datastr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);

        }
    }

    //***********************  收藏绘本  *****************************

    public void textbookcollect(String textbook_id, String valueCollect) {
        // valueCollect is passed unchanged; the reply handler sends the server text as payload in
        // both outcomes.
        HttpUtils2.textbookcollect(context, textbook_id, valueCollect, DISCOLLECT_COLLECT_TEXTBOOK, okCallBack);
    }

    /**
     * 收藏绘本处理
     */
    private void textbookcollect(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_SUCCESS, tag, message);

        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);
        }
    }

    //***********************  获取绘本排行列表  *****************************

    public void textbookranklist() {
        HttpUtils2.textbookranklist(context, TEXTBOOKRANKLIST, okCallBack);
    }

    /**
     * 获取绘本排行列表处理
     */
    private void textbookranklist(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        // "data" text on success, server text on failure; a success reply without "data" posts
        // nothing.
        if (response != null && response.getCode().equals("success")) {
            try {
                JSONObject jsonobj = new JSONObject(obj.toString());
                String datastr = jsonobj.getString("data");
                sendMessage(until.HTTPREQUEST_SUCCESS, tag, datastr);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);

        }
    }

    //***********************  获取绘本列表  *****************************

    /**
     * @param id 字符串 如果在出版社页面调用为出版社电id 如果在排行榜调用为 0
     */
    public void textbooklist(String id) {
        HttpUtils2.textbooklist(context, id, TEXTBOOKPRESSBOOKLIST, okCallBack);
    }

    /**
     * 获取绘本列表处理
     */
    private void textbooklist(String tag, Object obj) {
        ResponseBean response = JsonParseUtil.json2Object(obj.toString(), ResponseBean.class);
        if (response != null && response.getCode().equals("success")) {
            try {
                JSONObject jsonobj = new JSONObject(obj.toString());
                String datastr = jsonobj.getString("data");
                sendMessage(until.HTTPREQUEST_SUCCESS, tag, datastr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            String message = getresponsemessage(response);
            sendMessage(until.HTTPREQUEST_ERRER, tag, message);

        }
    }
    /**
     * No code check: any body that parses as JSON is posted as success, nested as an object under
     * "obj" rather than as a string, so getobj returns its JSON text. Unparsable bodies post
     * nothing.
     */
    private void getResponseNamePwd(String tag, Object obj) {

        try {
            JSONObject object = new JSONObject(obj.toString());
            sendMessage(until.HTTPREQUEST_SUCCESS, tag,object);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success "data" and "path" go into the four-argument message; any other code is itself the
     * payload. A success reply missing either field prints the exception and posts nothing.
     */
    private void hongenResponse(String tag, Object obj) {

        try {
            JSONObject object = new JSONObject(obj.toString());

            String code = object.getString("code");

            if (code.equals("success")) {
                String data = object.getString("data");

                String path = object.getString("path");
                sendMessage(until.HTTPREQUEST_SUCCESS, tag,path, data);
            } else {
                sendMessage(until.HTTPREQUEST_ERRER, tag, code);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success carries the server's "message" text as payload and failure carries the code; a body
     * without "code" posts nothing.
     */
    private void getResponseOBJ(String tag, Object obj) {

        try {
            JSONObject object = new JSONObject(obj.toString());

            String code = object.getString("code");

            if (code.equals("success")) {
                String data = object.getString("message");
                sendMessage(until.HTTPREQUEST_SUCCESS, tag, data);
            } else {
                sendMessage(until.HTTPREQUEST_ERRER, tag, code);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
