/*
 * Builds signed GET requests for a REST gateway and sends them asynchronously through
 * OkHttpUtils2. Each request method gets a fresh map of common parameters from getPublicMethod and
 * adds its own parameters. It then passes the whole map to signTopRequest and stores the result
 * under sign before the call goes out. The signature is the uppercase hex MD5 of the secret, the
 * sorted non-empty key/value pairs and the secret again, so a parameter added after signing is not
 * covered. The no-argument variants send fixed queries and only log what comes back; the others
 * hand the response to the caller's callback.
 */
package com.fenbetia.common.util;

import android.text.TextUtils;

import com.fenbetia.common.model.Sp;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class TMJLUtils {
    /**
     * appkey is sent with every request; appsecret is read only by signTopRequest and is never put
     * into the parameter map itself.
     */
    public static String appkey = "YOUR_APP_KEY";
    public static String appsecret = "YOUR_APP_SECRET";
    public static String BASEURL = "http://gw.api.taobao.com/router/rest";

    /**
     * 搜索音频
     */
    public static void getSearchAudio() {
        // getPublicMethod returns a new map on every call, so separate requests never share
        // parameter state.
        HashMap<String, String> public_params = getPublicMethod("alibaba.ailabs.aligenie.tracks.search");
        public_params.put("param3", "数鸭子");
        public_params.put("param4", "1");
        public_params.put("param5", "10");
        // Signing must come after the last put, because the signature covers only the keys present
        // at this point; sign is added afterwards and so is not part of its own input.
        String sign = signTopRequest(public_params, appsecret);
        public_params.put("sign", sign);
        // The callback only logs on success; the before, after and error hooks do nothing.
        OkHttpUtils2.getInstance().getAsyn(null, "getsearchtag", BASEURL, public_params, new OkHttpUtils2.OkCallBack() {
            @Override
            public void onBefore(Request request, Object tag) {

            }

            @Override
            public void onAfter(Object tag) {

            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {

            }

            @Override
            public void onResponse(Object response, Object tag) {
                LogUtils.e("=-------getSearchAudio---" + response.toString());
            }

            @Override
            public void onResponse(Call call, Response response, Object tag) {
                LogUtils.e("=------getSearchAudio----");
            }
        });
    }

    /**
     * 搜索音频，param3 搜索内容，param4 当前页，param5 每页条数
     */
    public static void getSearchAudio(String keyword, String pindex, final OkHttpUtils2.OkCallBack okCallBack) {
        HashMap<String, String> public_params = getPublicMethod("alibaba.ailabs.aligenie.tracks.search");
        // param4 is the page index exactly as the caller passes it, and param5 fixes the page size
        // at 20.
        public_params.put("param3", keyword);
        public_params.put("param4", pindex);
        public_params.put("param5", "20");
        String sign = signTopRequest(public_params, appsecret);
        public_params.put("sign", sign);
        // The raw result goes straight to the caller's callback; this method does no parsing.
        OkHttpUtils2.getInstance().getAsyn(null, "getSearchAudio", BASEURL, public_params, okCallBack);
    }

    public static void getChildrenalbum() {
        // Fixed query: page 1 with 10 items, and the result is only logged.
        HashMap<String, String> public_params = getPublicMethod("taobao.ailab.aicloud.top.freelisten.childrenalbum");
        public_params.put("param1", "胎教音乐");
        public_params.put("param2", "1");
        public_params.put("param3", "10");
        String sign = signTopRequest(public_params, appsecret);
        public_params.put("sign", sign);
        OkHttpUtils2.getInstance().getAsyn(null, "getChildrenalbum", BASEURL, public_params, new OkHttpUtils2.OkCallBack() {
            @Override
            public void onBefore(Request request, Object tag) {

            }

            @Override
            public void onAfter(Object tag) {

            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {

            }

            @Override
            public void onResponse(Object response, Object tag) {
                LogUtils.e("=-------getChildrenalbum---" + response.toString());
            }

            @Override
            public void onResponse(Call call, Response response, Object tag) {
                LogUtils.e("=------getSearchAudio----");
            }
        });
    }

    public static void getSearch(String albumname, String artistname, String categoryname, String pindex, final OkHttpUtils2.OkCallBack okCallBack) {
        HashMap<String, String> public_params = getPublicMethod("alibaba.ailabs.aligenie.albums.search");
        // Blank filters are left out of the map entirely, so any combination of album, artist and
        // category can be searched.
        if (!TextUtils.isEmpty(albumname))
            public_params.put("param1", albumname);
        if (!TextUtils.isEmpty(artistname))
            public_params.put("param2", artistname);
        if (!TextUtils.isEmpty(categoryname))
            public_params.put("param3", categoryname);
        // pindex is always put; if it is null or empty it stays in the map, but signTopRequest
        // leaves it out of the signed string.
        public_params.put("param4", pindex);
        public_params.put("param5", "20");
        String sign = signTopRequest(public_params, appsecret);
        public_params.put("sign", sign);
        OkHttpUtils2.getInstance().getAsyn(null, "getSearch", BASEURL, public_params, okCallBack);
    }

    public static void getSearch() {
        HashMap<String, String> public_params = getPublicMethod("alibaba.ailabs.aligenie.albums.search");
        // Only the category filter is set here, with page 1 and 10 items per page.
        public_params.put("param3", "音乐故事");
        public_params.put("param4", "1");
        public_params.put("param5", "10");
        String sign = signTopRequest(public_params, appsecret);
        public_params.put("sign", sign);
        OkHttpUtils2.getInstance().getAsyn(null, "getsearchtag", BASEURL, public_params, new OkHttpUtils2.OkCallBack() {

            @Override
            public void onBefore(Request request, Object tag) {

            }

            @Override
            public void onAfter(Object tag) {

            }

            @Override
            public void onError(Call call, Response response, Exception e, Object tag) {

            }

            @Override
            public void onResponse(Object response, Object tag) {
                LogUtils.e("=----getSearch------" + response.toString());
            }

            @Override
            public void onResponse(Call call, Response response, Object tag) {
                LogUtils.e("=-----getSearch-----");

            }
        });
    }

    /**
     * @param taoalbumitemid 可选
     */
    public static void playbyid(String schema, String userid, String utdid, String taoalbumitemid, final OkHttpUtils2.OkCallBack okCallBack) {
        HashMap<String, String> public_params = getPublicMethod("taobao.ailab.aicloud.top.device.control.playbyid");
        // param0 carries a JSON object built from fixed values and the stored pincode, independent
        // of this method's arguments; a failing put is only printed and the partial object is
        // still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("schema", "YOUR_SCHEMA");
            jsonObject.put("user_id", Sp.getString("pincode", null));
            jsonObject.put("utd_id", "YOUR_UTD_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        public_params.put("param0", jsonObject.toString());
        // The caller's schema, userid and utdid go out as separate plain parameters.
        public_params.put("param1", schema);
        public_params.put("param2", userid);
        public_params.put("param3", utdid);
        // The album item id is optional and is sent only when non-empty.
        if (!TextUtils.isEmpty(taoalbumitemid))
            public_params.put("param4", taoalbumitemid);

        String sign = signTopRequest(public_params, appsecret);
        public_params.put("sign", sign);
        OkHttpUtils2.getInstance().getAsyn(null, "playbyid", BASEURL, public_params, okCallBack);
    }


    /**
     * 查询闹钟列表
     */
    public static void clockList(final OkHttpUtils2.OkCallBack okCallBack) {
        HashMap<String, String> public_params = getPublicMethod("taobao.ailab.aicloud.top.memo.alarm.list");
        try {
            public_params.put("schema", "YOUR_SCHEMA");
            // An unset device id is stored as an empty string, which signTopRequest then skips.
            String deviceid = Sp.getString("tmdeviceid", "");
            // If no pincode is stored, user_id maps to null and is likewise left out of the
            // signature.
            public_params.put("user_id", Sp.getString("pincode", null));
            public_params.put("utd_id", deviceid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sign = signTopRequest(public_params, appsecret);
        public_params.put("sign", sign);
        OkHttpUtils2.getInstance().getAsyn(null, "clockList", BASEURL, public_params, okCallBack);
    }


    /**
     * 删除闹钟
     */
    public static void delete(int memo_id, OkHttpUtils2.OkCallBack okCallBack) {
        HashMap<String, String> public_params = getPublicMethod("taobao.ailab.aicloud.top.memo.alarm.delete");
        try {
            public_params.put("schema", "YOUR_SCHEMA");
            String deviceid = Sp.getString("tmdeviceid", "");
            public_params.put("user_id", Sp.getString("pincode", null));
            public_params.put("utd_id", deviceid);
            // The int id is sent as its decimal string, e.g. 42 becomes "42".
            public_params.put("memo_id", memo_id+"");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sign = signTopRequest(public_params, appsecret);
        public_params.put("sign", sign);
        OkHttpUtils2.getInstance().getAsyn(null, "delete", BASEURL, public_params, okCallBack);
    }

    public static void get(String topictype, String taoalbumid, String callidtyp, final OkHttpUtils2.OkCallBack okCallBack) {
        HashMap<String, String> public_params = getPublicMethod("alibaba.ailabs.aligenie.albums.get");
        // All three values are put unconditionally; null or empty ones stay in the map but are not
        // signed.
        public_params.put("param1", topictype);
        public_params.put("param2", taoalbumid);
        public_params.put("param3", callidtyp);

        String sign = signTopRequest(public_params, appsecret);
        public_params.put("sign", sign);
        OkHttpUtils2.getInstance().getAsyn(null, "get", BASEURL, public_params, okCallBack);

    }

    /**
     * Supplies the parameters shared by every call, namely method name, app key, timestamp, API
     * version, md5 signing and JSON format; callers add theirs on top.
     */
    private static HashMap<String, String> getPublicMethod(String method) {
        HashMap<String, String> public_params = new HashMap<String, String>();
        public_params.put("method", method);
        public_params.put("app_key", appkey);
        String timestamp = getTimesTamp();
        public_params.put("timestamp", timestamp);
        public_params.put("v", "2.0");
        public_params.put("sign_method", "md5");
        public_params.put("format", "json");
        return public_params;
    }

    private static String getTimesTamp() {
        // Uses the device's default time zone at one-second precision; a fresh formatter is
        // created per call, so no formatter state is shared between threads.
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        LogUtils.e("format=" + format);
        return format;
    }

    // 参数按键名排序后拼接，首尾加上密钥再取MD5
    private static String signTopRequest(Map<String, String> reQuestTopParams, String appsecret) {
        // Keys are sorted into natural String order so the signed string does not depend on
        // HashMap iteration order.
        Object[] keys = reQuestTopParams.keySet().toArray();
        Arrays.sort(keys);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(appsecret);
        for (Object key : keys) {
            String value = reQuestTopParams.get(key);
            // Entries with an empty key or value are skipped; e.g. {b=2, a=1, c=""} with secret S
            // signs "Sa1b2S".
            if (!TextUtils.isEmpty((String) key) && !TextUtils.isEmpty(value)) {
                stringBuilder.append(key).append(value);
            }
        }
        stringBuilder.append(appsecret);
        String sign = stringBuilder.toString();
        // The digest of the full concatenation, secret included, becomes the sign value.
        return string2md5(sign);
    }

    private static String string2md5(String password) {
        // Empty input returns "" without hashing.
        if (!TextUtils.isEmpty(password)) {
            MessageDigest m = null;
            byte[] digest = null;
            try {
                m = MessageDigest.getInstance("MD5");
                digest = m.digest(password.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Each byte becomes two uppercase hex digits, so the result is twice the digest
            // length.
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Pads values below 0x10 with a leading zero, e.g. byte 0x0A gives "0A" instead of
                // "A"; the mask turns negative bytes into 0 to 255.
                if ((b & 0xFF) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xFF).toUpperCase());
            }
            return sb.toString();
        } else {
            return "";
        }
    }

}
