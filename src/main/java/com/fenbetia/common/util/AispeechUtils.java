package com.fenbetia.common.util;

import android.content.Context;
import android.content.Intent;

import com.fenbetia.common.aispeech.AIConstant;
import com.fenbetia.common.aispeech.AISpeechListActivity;
import com.fenbetia.common.model.AIHomeBean;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls of the AI content service. Each is a GET to BASEURL + "aispeech/" + the call's name with
 * its parameters in the query; the callback gets the body text under the given tag.
 */
public class AispeechUtils {

    private static void get(String method, Map<String, String> params, String tag, OkHttpUtils2.OkCallBack callBack) {
        String url = ControlUtils.getInstance().BASEURL + "aispeech/" + method;
        OkHttpUtils2.getInstance().getAsyn(WifiApplication.getInstance(), tag, url, params, callBack);
    }

    /**
     * Opens the track list of one album; the album travels as the "albumtype" extra.
     */
    public static Intent jumpListActivit(Context context, AIHomeBean.AlbumListBean albumListBean) {
        Intent intent = new Intent(context, AISpeechListActivity.class);
        intent.putExtra(AIConstant.ALBUMTYPE, albumListBean);
        return intent;
    }

    /**
     * The class categories of the AI home page.
     */
    public static void getHome(String tag, OkHttpUtils2.OkCallBack callBack) {
        get("getHome", new HashMap<String, String>(), tag, callBack);
    }

    /**
     * The album rows of the AI home page. cache is the version stamp of the copy kept on the phone
     * ("" for none); the server answers data null when that copy is still current.
     */
    public static void getHomeList(String cache, String tag, OkHttpUtils2.OkCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("cache", cache);
        get("getHomeList", params, tag, callBack);
    }

    public static void albumDetails(int albumId, String tag, OkHttpUtils2.OkCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", String.valueOf(albumId));
        get("albumDetails", params, tag, callBack);
    }

    /**
     * One page (from 1) of an album's tracks.
     */
    public static void searchByAlbumId(int albumId, int page, String pageSize, String tag, OkHttpUtils2.OkCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", String.valueOf(albumId));
        params.put("page", String.valueOf(page));
        params.put("pagesize", pageSize);
        get("searchByAlbumId", params, tag, callBack);
    }

    /**
     * One page (from 1) of the tracks matching a keyword.
     */
    public static void musicSearch(String keyword, int page, String pageSize, String tag, OkHttpUtils2.OkCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        params.put("pagesize", pageSize);
        get("musicSearch", params, tag, callBack);
    }
}
