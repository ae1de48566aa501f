package com.fenbetia.common.util;

import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Book list, book page and video calls of the SH build. The calls are GETs to BASEURL + "sh/" +
 * the call's name with the parameters in the query.
 */
public class SHDataUtils {

    /**
     * The book detail web page; its query carries the book's fields (see getParams).
     */
    public static final String BOOKDETAILSURL = "https://pen.example/LeYu/wxpage/storys/bookdetails.aspx";

    private static void get(String method, Map<String, String> params, OkHttpUtils2.OkCallBack callBack) {
        String url = ControlUtils.getInstance().BASEURL + "sh/" + method;
        OkHttpUtils2.getInstance().getAsyn(WifiApplication.getInstance(), method, url, params, callBack);
    }

    /**
     * url + "?k1=v1&k2=v2...", values URL-encoded (a null value is sent empty).
     */
    public static String getParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            builder.append(separator).append(entry.getKey()).append('=').append(value);
            separator = '&';
        }
        return builder.toString();
    }

    /**
     * One page of books. page is "0" for the first page, then the bookid of the last book
     * received.
     */
    public static void getHomeList(String page, String filter, OkHttpUtils2.OkCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("filter", filter);
        get("getHomeList", params, callBack);
    }

    public static void getVideoinfo(String vcode, OkHttpUtils2.OkCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("vcode", vcode);
        get("getVideoinfo", params, callBack);
    }
}
