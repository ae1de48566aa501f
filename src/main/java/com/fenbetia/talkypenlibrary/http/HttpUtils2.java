/*
 * Builds one JSON object per server call and hands it, with the caller's tag and callback, to
 * OkHttpUtils2, so replies reach the caller only through that callback. params and beanParams
 * start from the stored userid and pincode and then lay the call's own values over them, so a key
 * of the same name replaces the stored one. Most public methods differ only in path name and
 * parameter keys, and their argument orders vary, so each call site must match its own signature.
 * getHttpMsg reads a sent parameter back out of a request, and sendVoiceMessage2Restart wraps the
 * callback to judge the reply's code first.
 */
package com.fenbetia.talkypenlibrary.http;

import android.content.Context;

import com.fenbetia.common.model.Sp;
import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.talkypenlibrary.aes.AESOperator;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Every call to the app server. Each posts to ControlUtils BASEURL + the method's name through
 * OkHttpUtils2: JSON calls with postAsyn, voice uploads with postAsynMsg, the photo with
 * postAsynPic. Every parameter object also carries the logged-in "userid" and the toy's
 * "pincode" from Sp; a pincode given by the caller replaces the stored one.
 */
public class HttpUtils2 {
    /**
     * Wraps request parameters as {"msg", "token"} (OkHttpUtils2.AES). On, as the server's
     * socket frames are always encrypted too (HttpSocket).
     */
    public static boolean isAES = true;
    /**
     * Debug builds skip the one-minute wait between upgrade orders (ToyManageActivity).
     */
    public static boolean isDebug = false;

    /**
     * BASEURL is read on every call, so a change in ControlUtils takes effect on the next request;
     * nothing is inserted between it and path, e.g. BASEURL + "login".
     */
    private static String url(String path) {
        return ControlUtils.getInstance().BASEURL + path;
    }

    /**
     * userid and pincode of the logged-in user, then the given name/value pairs.
     */
    private static JSONObject params(String... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            // userid and pincode go in first because JSONObject.put replaces an existing key: a
            // later pair named pincode, as in selectToy, wins over the stored one.
            json.put("userid", Sp.getUserId());
            json.put("pincode", Sp.getPincode());
            // Names and values alternate; i + 1 < length drops a trailing name with no value, so
            // five arguments give two pairs. A null value removes its key instead of storing it,
            // so passing a null pincode sends no pincode at all rather than the stored one.
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                json.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A failure is only printed; the object built so far is returned, and the request
            // still goes out with the pairs put before it.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * userid and pincode, then the bean's non-null fields under their field names.
     */
    private static JSONObject beanParams(Object bean) {
        // Starting from params() puts userid and pincode in first, so a bean field with either
        // name replaces them.
        JSONObject json = params();
        try {
            // Gson leaves null fields out by default, so they neither overwrite nor remove a key,
            // and numbers and booleans keep their JSON types instead of becoming text as in
            // params. A null bean turns into the text "null", which is not an object, so the catch
            // leaves only userid and pincode.
            JSONObject fields = new JSONObject(new Gson().toJson(bean));
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // fields.get hands nested objects and arrays over as they are, so a list field of
                // the bean is sent as a JSON array.
                json.put(key, fields.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Every JSON call goes through here, so changing how parameters are sent is a single edit;
     * postAsyn gets the full URL, the tag and the finished object.
     */
    private static void post(Context context, String path, String tag, JSONObject json, OkHttpUtils2.OkCallBack callBack) {
        OkHttpUtils2.getInstance().postAsyn(context, tag, url(path), json, callBack);
    }

    /**
     * new File only wraps the path and does not check it; what happens with a missing file is up
     * to postAsynMsg.
     */
    private static void postVoice(Context context, String path, String tag, String filePath, JSONObject json, OkHttpUtils2.OkCallBack callBack) {
        OkHttpUtils2.getInstance().postAsynMsg(context, tag, url(path), new File(filePath), json, callBack);
    }

    /**
     * Reads the parameter name back from a request sent by postAsyn (decrypting "msg" when isAES).
     * Null when the request has no such parameter.
     */
    public static String getHttpMsg(Request request, String name) {
        RequestBody body = request.body();
        // Only a MyRequestBody keeps the posted text in mContent; any other body, or none as on a
        // GET (instanceof is false for null), gives null.
        if (!(body instanceof MyRequestBody)) {
            return null;
        }
        try {
            // With isAES the top-level object holds the cipher text under "msg", so the parameters
            // have to come from its decrypted content.
            JSONObject json = new JSONObject(((MyRequestBody) body).mContent);
            if (isAES) {
                // isAES is read now, not when the request was built; if it changed in between, or
                // if decrypt gives null on failure, parsing fails and the catch returns null.
                json = new JSONObject(AESOperator.getInstance().decrypt(json.getString("msg")));
            }
            // getString turns numbers and booleans into text, e.g. a stored userid 12 reads back
            // as "12"; a key whose value was null was never stored and reads as absent.
            return json.has(name) ? json.getString(name) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //------------------------------ 账号 ------------------------------

    public static void login(Context context, String tag, String account, String password, OkHttpUtils2.OkCallBack callBack) {
        // The stored userid and pincode are sent even before login succeeds, so they carry
        // whatever Sp held from an earlier session, or are absent when Sp gives null.
        post(context, "login", tag, params("account", account, "password", password), callBack);
    }

    public static void login2(Context context, String tag, String account, String password, OkHttpUtils2.OkCallBack callBack) {
        // Same body as login; only the server path differs.
        post(context, "login2", tag, params("account", account, "password", password), callBack);
    }

    public static void login421(Context context, String tag, String account, String password, String verifycode, OkHttpUtils2.OkCallBack callBack) {
        // login's pair plus verifycode.
        post(context, "login421", tag, params("account", account, "password", password, "verifycode", verifycode), callBack);
    }

    public static void getinfo(Context context, String tag, String account, String password, OkHttpUtils2.OkCallBack callBack) {
        // Sends the same account and password keys as login under a different path.
        post(context, "getinfo", tag, params("account", account, "password", password), callBack);
    }

    public static void loginSMS(Context context, String tag, String phone, String code, OkHttpUtils2.OkCallBack callBack) {
        // Sends the phone number and the received code instead of account and password.
        post(context, "loginSMS", tag, params("phone", phone, "code", code), callBack);
    }

    public static void gettoken(Context context, String tag, String account, String password, OkHttpUtils2.OkCallBack callBack) {
        post(context, "gettoken", tag, params("account", account, "password", password), callBack);
    }

    /**
     * 判断账号是否存在 (the server also sends the verification code)
     */
    public static void checkAccount(String account, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // account comes before context and tag here, unlike login, where context is first.
        post(context, "checkAccount", tag, params("account", account), callBack);
    }

    /**
     * 注册 / 重置密码. ZcHttpServicer passes (model, phone, code, password) in this order.
     */
    public static void registAccount(String model, String account, String code, String password, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // The phone number passed second goes out under the key "account"; the keys do not follow
        // the argument names.
        post(context, "registAccount", tag, params("model", model, "account", account, "code", code, "password", password), callBack);
    }

    public static void delAccount(Context context, String tag, String account, OkHttpUtils2.OkCallBack callBack) {
        // Sends the given account alongside the stored userid; both keys are in the body.
        post(context, "delAccount", tag, params("account", account), callBack);
    }

    public static void getUserInfoOrToy(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Only userid and pincode are sent, so the answer follows whatever Sp holds at the moment
        // of the call.
        post(context, "getUserInfoOrToy", tag, params(), callBack);
    }

    /**
     * type "1" user, "2" child
     */
    public static void updateUsreInfo(String type, String nickname, String sex, String birthday, String address, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // All five profile fields are sent together on every call; there is no way here to send
        // only a changed one.
        post(context, "updateUsreInfo", tag, params("type", type, "nickname", nickname, "sex", sex, "birthday", birthday, "address", address), callBack);
    }

    /**
     * 上传头像; type "1" user, "2" child
     */
    public static void uploadFile(String filePath, String type, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Builds the URL with url() itself, since post() and postVoice() take no photo; besides
        // userid and pincode the body holds only type.
        OkHttpUtils2.getInstance().postAsynPic(context, tag, url("uploadFile"), new File(filePath), params("type", type), callBack);
    }

    public static void getMuduType(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getMuduType", tag, params(), callBack);
    }

    //------------------------------ 设备 ------------------------------

    public static void getProductList(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getProductList", tag, params(), callBack);
    }

    public static void selectToy(String pincode, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // The given pincode replaces the stored one in this request only; Sp is not changed here.
        post(context, "selectToy", tag, params("pincode", pincode), callBack);
    }

    public static void inviteBindDevice(String code, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // code is sent alongside the stored pincode, which this call does not replace.
        post(context, "inviteBindDevice", tag, params("code", code), callBack);
    }

    public static void unbindDevice(String pcode, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // The toy goes under "pcode", a different key from "pincode", so the stored pincode is
        // sent as well and is not replaced.
        post(context, "unbindDevice", tag, params("pcode", pcode), callBack);
    }

    /**
     * Removes the member touserid from the toy (touserid = own userid: leave it).
     */
    public static void unbindDeviceAdmin(String touserid, String pincode, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Here the pincode argument does replace the stored one, unlike unbindDevice.
        post(context, "unbindDeviceAdmin", tag, params("touserid", touserid, "pincode", pincode), callBack);
    }

    public static void TransferAdmin(Context context, String tag, String pcode, String fromuserid, String touserid, OkHttpUtils2.OkCallBack callBack) {
        // Context and tag come first here, unlike most calls; fromuserid is sent besides the
        // stored userid.
        post(context, "TransferAdmin", tag, params("pcode", pcode, "fromuserid", fromuserid, "touserid", touserid), callBack);
    }

    public static void getFamilyInfo(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getFamilyInfo", tag, params(), callBack);
    }

    public static void getApplyManageList(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getApplyManageList", tag, params(), callBack);
    }

    /**
     * 处理消息 of getApplyManageList: the entry's fromuser and pcode, type "0"
     */
    public static void disposeMeagsee(String fromuser, String pcode, String type, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "disposeMeagsee", tag, params("fromuser", fromuser, "pcode", pcode, "type", type), callBack);
    }

    public static void getVersionNumber(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Which toy is asked about comes only from the stored pincode, as no argument names one.
        post(context, "getVersionNumber", tag, params(), callBack);
    }

    public static void sendUpdateVersion(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Each call sends the order again; the spacing between orders that isDebug skips is not
        // kept in this class.
        post(context, "sendUpdateVersion", tag, params(), callBack);
    }

    /**
     * type "1" child lock, "2" light; onoff "0"/"1"
     */
    public static void setDeviceSwitch(Context context, String type, String onoff, String tag, OkHttpUtils2.OkCallBack callBack) {
        // type and onoff sit between context and tag in the arguments, unlike most calls here.
        post(context, "setDeviceSwitch", tag, params("type", type, "onoff", onoff), callBack);
    }

    public static void loadData_Electricity_Temperature_Signal(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "loadData_Electricity_Temperature_Signal", tag, params(), callBack);
    }

    public static void loadData_Electricity_Temperature_Signal_Befor(String volume, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // volume is sent as text with no range check here; the stored pincode names the toy.
        post(context, "loadData_Electricity_Temperature_Signal_Befor", tag, params("volume", volume), callBack);
    }

    public static void loadData_Volume_Down(Context context, String volume, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Uses the same volume key as the _Befor call, but context comes first in the arguments.
        post(context, "loadData_Volume_Down", tag, params("volume", volume), callBack);
    }

    public static void loadData_Monitor(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "loadData_Monitor", tag, params(), callBack);
    }

    public static void load_Monitor_yuliao(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "load_Monitor_yuliao", tag, params(), callBack);
    }

    public static void getDeviceWifiInfo(Context context, String tag, String pincode, OkHttpUtils2.OkCallBack callBack) {
        // pincode replaces the stored one, so a toy other than the stored one can be queried
        // without changing Sp.
        post(context, "getDeviceWifiInfo", tag, params("pincode", pincode), callBack);
    }

    public static void APPNotifiesDeviceOpen_LAN(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "APPNotifiesDeviceOpen_LAN", tag, params(), callBack);
    }

    public static void getDeviceUuidBindToken(Context context, String tag, String pincode, OkHttpUtils2.OkCallBack callBack) {
        // Same override of the stored pincode as getDeviceWifiInfo.
        post(context, "getDeviceUuidBindToken", tag, params("pincode", pincode), callBack);
    }

    /**
     * 设备下载 (LAN): the toy fetches url itself.
     */
    public static void download2(String islan, String isdiandu, String fileid, String url, String name, boolean hongen, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // hongen becomes the text "true" or "false", since params takes only strings.
        post(context, "download2", tag, params("islan", islan, "isdiandu", isdiandu, "fileid", fileid, "url", url, "name", name, "hongen", String.valueOf(hongen)), callBack);
    }

    /**
     * 设备下载 (WAN); next is one of "a", "y", "0", "z" (DownLoadService.getNextStatus).
     */
    public static void download3(String islan, String isdiandu, String next, String fileid, String url, String name, boolean hongen, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // download2's fields plus next, which sits third among the strings here; the later strings
        // shift by one position, so each call must be checked against the right signature.
        post(context, "download3", tag, params("islan", islan, "isdiandu", isdiandu, "next", next, "fileid", fileid, "url", url, "name", name, "hongen", String.valueOf(hongen)), callBack);
    }

    //------------------------------ 播放 / 内容 ------------------------------

    public static void GetHomeDisplay(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // GetHomeDisplay and GetHomeDisplayDTYS send identical bodies; only the path tells them
        // apart.
        post(context, "GetHomeDisplay", tag, params(), callBack);
    }

    public static void GetHomeDisplayDTYS(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "GetHomeDisplayDTYS", tag, params(), callBack);
    }

    public static void GetHomeHongEnMune(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "GetHomeHongEnMune", tag, params(), callBack);
    }

    public static void getBanner(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getBanner", tag, params(), callBack);
    }

    public static void getHongEnBanner(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getHongEnBanner", tag, params(), callBack);
    }

    public static void getYXKT(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getYXKT", tag, params(), callBack);
    }

    /**
     * type "1" 有声书, "2" 电台
     */
    public static void albumlist(Context context, String type, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "albumlist", tag, params("type", type), callBack);
    }

    public static void getDataByAlbum(String albumid, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getDataByAlbum", tag, params("albumid", albumid), callBack);
    }

    public static void getDataByOnDemand(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getDataByOnDemand", tag, params(), callBack);
    }

    public static void getLocationList(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getLocationList", tag, params(), callBack);
    }

    public static void getHistorylist(String type, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getHistorylist", tag, params("type", type), callBack);
    }

    /**
     * fileids: "id,id" or "-1" for all
     */
    public static void delHistoryList(String type, String fileids, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "delHistoryList", tag, params("type", type, "fileids", fileids), callBack);
    }

    /**
     * type "1" collect, "2" remove
     */
    public static void collection(String type, String fileid, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "collection", tag, params("type", type, "fileid", fileid), callBack);
    }

    public static void addtolist(String fileid, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "addtolist", tag, params("fileid", fileid), callBack);
    }

    /**
     * sortid, or "-1" for all
     */
    public static void batchplay(String sortid, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "batchplay", tag, params("sortid", sortid), callBack);
    }

    public static void play(String fileid, String url, String pincode, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Posts through OkHttpUtils2 like every call here, unlike BaiduOpenApi.play's own thread;
        // the given pincode replaces the stored one.
        post(context, "play", tag, params("fileid", fileid, "url", url, "pincode", pincode), callBack);
    }

    public static void hongEnPlay(String id, String name, String pincode, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Same routing as play, with id and name instead of fileid and url.
        post(context, "hongEnPlay", tag, params("id", id, "name", name, "pincode", pincode), callBack);
    }

    public static void localplay(Context context, String sortid, String id, String type, String tag, OkHttpUtils2.OkCallBack callBack) {
        // sortid comes before id in the arguments, and both are strings, so swapping them still
        // compiles.
        post(context, "localplay", tag, params("sortid", sortid, "id", id, "type", type), callBack);
    }

    public static void SetPlayMode(Context context, String mode, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "SetPlayMode", tag, params("mode", mode), callBack);
    }

    public static void getPlayStatus(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getPlayStatus", tag, params(), callBack);
    }

    public static void localfilecheck(Context context, String sortid, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "localfilecheck", tag, params("sortid", sortid), callBack);
    }

    public static void getHongEnlocalfilecheck(Context context, String filemd5, String filePath, String tag, OkHttpUtils2.OkCallBack callBack) {
        // filePath goes out as text in the body; the file itself is not uploaded, unlike in the
        // postVoice calls.
        post(context, "getHongEnlocalfilecheck", tag, params("filemd5", filemd5, "filePath", filePath), callBack);
    }

    /**
     * sid: "id,id" or "-1" for all
     */
    public static void dellocatFile(String id, String sortname, String sid, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "dellocatFile", tag, params("id", id, "sortname", sortname, "sid", sid), callBack);
    }

    public static void textbookpresslist(Context context, String type, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "textbookpresslist", tag, params("type", type), callBack);
    }

    public static void textbooklist(Context context, String id, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "textbooklist", tag, params("id", id), callBack);
    }

    public static void textbookranklist(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "textbookranklist", tag, params(), callBack);
    }

    public static void textbookcollectlist(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "textbookcollectlist", tag, params(), callBack);
    }

    /**
     * type "1" collect, "2" remove
     */
    public static void textbookcollect(Context context, String bookid, String type, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "textbookcollect", tag, params("bookid", bookid, "type", type), callBack);
    }

    public static void learningrecords(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "learningrecords", tag, params(), callBack);
    }

    //------------------------------ 生物钟 ------------------------------

    public static void getBiologyClockList(String pincode, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Both clock list calls replace the stored pincode with the one given.
        post(context, "getBiologyClockList", tag, params("pincode", pincode), callBack);
    }

    public static void getBiologyClockListBefor(String pincode, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "getBiologyClockListBefor", tag, params("pincode", pincode), callBack);
    }

    public static void saveNewBiologyClock(String pincode, String name, String week, String hour, String minute, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // week, hour and minute go out exactly as given; no format or range is checked, e.g. an
        // hour of "25" is sent as it is.
        post(context, "saveNewBiologyClock", tag, params("pincode", pincode, "name", name, "week", week, "hour", hour, "minute", minute), callBack);
    }

    public static void editBiologyClock(String id, String name, String week, String hour, String minute, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Names the clock by id and takes no pincode, so the stored one goes with it, unlike
        // saveNewBiologyClock.
        post(context, "editBiologyClock", tag, params("id", id, "name", name, "week", week, "hour", hour, "minute", minute), callBack);
    }

    public static void delClockList(String id, String pincode, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "delClockList", tag, params("id", id, "pincode", pincode), callBack);
    }

    public static void onoffClock(String id, String onoff, String pincode, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "onoffClock", tag, params("id", id, "onoff", onoff, "pincode", pincode), callBack);
    }

    //------------------------------ 好习惯 / 课程表 ------------------------------

    public static void hxgsortlistType(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "hxgsortlistType", tag, params(), callBack);
    }

    public static void hxgSortlist(Context context, String sortid, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "hxgSortlist", tag, params("sortid", sortid), callBack);
    }

    public static void hxgSortBells(Context context, String sortid, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "hxgSortBells", tag, params("sortid", sortid), callBack);
    }

    public static void hxgSetonoff(Context context, String clockid, String onoff, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "hxgSetonoff", tag, params("clockid", clockid, "onoff", onoff), callBack);
    }

    public static void hxgDelclock(Context context, String clockid, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "hxgDelclock", tag, params("clockid", clockid), callBack);
    }

    public static void hxgNewclock(Object bean, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Gson turns the bean's field names into the server's parameter names, so renaming a field
        // of the bean class changes the request.
        post(context, "hxgNewclock", tag, beanParams(bean), callBack);
    }

    public static void hxgUpdateclock(Object bean, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Takes any object, so passing the wrong bean type still compiles and sends that type's
        // fields.
        post(context, "hxgUpdateclock", tag, beanParams(bean), callBack);
    }

    public static void hxgUploadvoice(String filePath, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Besides the file, the body holds only userid and pincode.
        postVoice(context, "hxgUploadvoice", tag, filePath, params(), callBack);
    }

    public static void emergencyCall(String filePath, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Same upload as hxgUploadvoice, to a different path.
        postVoice(context, "emergencyCall", tag, filePath, params(), callBack);
    }

    public static void tableTimeSortlist(Context context, String sortid, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "tableTimeSortlist", tag, params("sortid", sortid), callBack);
    }

    public static void tableTimeAddTime(String sortid, String hour, String minute, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "tableTimeAddTime", tag, params("sortid", sortid, "hour", hour, "minute", minute), callBack);
    }

    public static void tableTimeEditTime(String timeid, String hour, String minute, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Edits by timeid, while tableTimeAddTime names the table by sortid.
        post(context, "tableTimeEditTime", tag, params("timeid", timeid, "hour", hour, "minute", minute), callBack);
    }

    /**
     * 删除一行 (a time slot and its clocks)
     */
    public static void tableTimeRowclock(Context context, String timeid, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "tableTimeRowclock", tag, params("timeid", timeid), callBack);
    }

    public static void tableTimeAddClock(Object bean, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Same bean mapping as hxgNewclock, here for a timetable clock.
        post(context, "tableTimeAddClock", tag, beanParams(bean), callBack);
    }

    public static void tableTimeUpdateclock(Object bean, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "tableTimeUpdateclock", tag, beanParams(bean), callBack);
    }

    //------------------------------ 聊天 ------------------------------

    /**
     * getHttpMsg reads text, time and isresend back from the sent request.
     */
    public static void sendText(Context context, String text, String time, String isresend, String tag, OkHttpUtils2.OkCallBack callBack) {
        // The keys "text", "time" and "isresend" must stay as they are, because getHttpMsg looks
        // them up by name.
        post(context, "sendText", tag, params("text", text, "time", time, "isresend", isresend), callBack);
    }

    public static void sendVoiceMessage(String filePath, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        postVoice(context, "sendVoiceMessage", tag, filePath, params(), callBack);
    }

    /**
     * Sends a failed recording again. The callers take a success as onResponse(Call, Response, tag)
     * with the file path as tag; a reply whose code is not "success" goes to onError.
     */
    public static void sendVoiceMessage2Restart(final String filePath, Context context, String tag, final OkHttpUtils2.OkCallBack callBack) {
        // The caller's callback is wrapped, so the reply arrives here as text and is judged by its
        // "code" before the caller hears of it.
        postVoice(context, "sendVoiceMessage2Restart", tag, filePath, params(), new OkStringResponseCallBack() {
            @Override
            public void onResponse(String result, String tag, Response response) {
                // code stays null when the reply is not JSON, and that then counts as a failure
                // below.
                String code = null;
                try {
                    // optString gives "" when the key is missing, so such a reply also fails.
                    code = new JSONObject(result).optString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("success".equals(code)) {
                    // No Call is at hand in this wrapper, so null is passed; callers must not use
                    // the call argument.
                    callBack.onResponse(null, response, filePath);
                } else {
                    // The reply text becomes the exception message, and the original tag is passed
                    // here, not the file path as on success.
                    callBack.onError(null, response, new Exception(result), tag);
                }
            }

            // onAfter, onBefore and onError go straight through, so transport failures reach the
            // caller as OkHttpUtils2 reports them.
            @Override
            public void onAfter(Object tag) {
                callBack.onAfter(tag);
            }

            @Override
            public void onBefore(Request request, Object tag) {
                callBack.onBefore(request, tag);
            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {
                callBack.onError(call, response, e, tag);
            }

            @Override
            public void onResponse(Object object, Object tag) {
            }

            @Override
            public void onResponse(Call call, Response result, Object tag) {
            }
        });
    }

    /**
     * Downloads a voice message from the url the server sent into file (GET).
     */
    public static void saveVoiceMessage(File file, String url, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // A GET to the url exactly as given, not under BASEURL; no userid, pincode or other
        // parameter is added.
        OkHttpUtils2.getInstance().getAsyn(context, tag, file, url, callBack);
    }

    //------------------------------ 分享圈 ------------------------------

    public static void shareCirCleList(String shareid, int pagesize, String tabletag, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // pagesize is an int here and in shareCirCleListMyResource but a String in
        // shareCirClePlayHistory and shareCirCleSearch; all go out as text.
        post(context, "shareCirCleList", tag, params("shareid", shareid, "pagesize", String.valueOf(pagesize), "tabletag", tabletag), callBack);
    }

    public static void shareCirCleListWeekRank(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "shareCirCleListWeekRank", tag, params(), callBack);
    }

    public static void shareCirCleListMyResource(String shareid, int pagesize, String tabletag, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "shareCirCleListMyResource", tag, params("shareid", shareid, "pagesize", String.valueOf(pagesize), "tabletag", tabletag), callBack);
    }

    public static void shareCirClePlayHistory(String historyid, String pagesize, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "shareCirClePlayHistory", tag, params("historyid", historyid, "pagesize", pagesize), callBack);
    }

    public static void shareCirCleSearch(String shareid, String pagesize, String tabletag, String keyword, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // keyword travels in the JSON body, not in the URL, so it needs no URL encoding here.
        post(context, "shareCirCleSearch", tag, params("shareid", shareid, "pagesize", pagesize, "tabletag", tabletag, "keyword", keyword), callBack);
    }

    public static void shareCirCleSearchHot(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "shareCirCleSearchHot", tag, params(), callBack);
    }

    public static void shareCirCleCommentList(String shareid, String tabletag, String commentid, String pagesize, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "shareCirCleCommentList", tag, params("shareid", shareid, "tabletag", tabletag, "commentid", commentid, "pagesize", pagesize), callBack);
    }

    public static void shareCirCleCommentUp(String shareid, String tabletag, String content, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // content is sent as given; no length limit is applied here.
        post(context, "shareCirCleCommentUp", tag, params("shareid", shareid, "tabletag", tabletag, "content", content), callBack);
    }

    /**
     * 点赞 / 取消点赞
     */
    public static void shareCirCleListLike(String shareid, String tabletag, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "shareCirCleListLike", tag, params("shareid", shareid, "tabletag", tabletag), callBack);
    }

    public static void shareCirCleListLikeUserList(String shareid, String tabletag, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "shareCirCleListLikeUserList", tag, params("shareid", shareid, "tabletag", tabletag), callBack);
    }

    public static void shareCirClePlayToDevice(String shareid, String tabletag, String rurl, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // rurl goes out as given; the device is named only by the stored pincode.
        post(context, "shareCirClePlayToDevice", tag, params("shareid", shareid, "tabletag", tabletag, "rurl", rurl), callBack);
    }

    public static void shareCirCleListDelMyResource(String shareid, String tabletag, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // This and shareCirCleListDelHisPush send the same keys; only the path tells the two
        // deletions apart.
        post(context, "shareCirCleListDelMyResource", tag, params("shareid", shareid, "tabletag", tabletag), callBack);
    }

    public static void shareCirCleListDelHisPush(String shareid, String tabletag, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "shareCirCleListDelHisPush", tag, params("shareid", shareid, "tabletag", tabletag), callBack);
    }

    /**
     * type "1" shield the user shieldid, "2" lift it
     */
    public static void shareCirCleShield(String shieldid, String type, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "shareCirCleShield", tag, params("shieldid", shieldid, "type", type), callBack);
    }

    public static void shareCirCleShieldList(Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        post(context, "shareCirCleShieldList", tag, params(), callBack);
    }

    public static void shareCirCleUploadvoice(String filePath, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // Besides the recording, the body holds only userid and pincode.
        postVoice(context, "shareCirCleUploadvoice", tag, filePath, params(), callBack);
    }

    /**
     * fileid: the url that shareCirCleUploadvoice returned, or a resource's file id
     */
    public static void shareCirCleUpContent(String ftype, String rfrom, String rtitle, String fileid, String filetime, String content, Context context, String tag, OkHttpUtils2.OkCallBack callBack) {
        // All six fields are strings passed through untouched, so filetime keeps whatever unit the
        // caller used.
        post(context, "shareCirCleUpContent", tag, params("ftype", ftype, "rfrom", rfrom, "rtitle", rtitle, "fileid", fileid, "filetime", filetime, "content", content), callBack);
    }
}
