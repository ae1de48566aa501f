package com.fenbetia.talkypenlibrary.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenbetia.common.util.ControlUtils;
import com.fenbetia.talkypenlibrary.http.OkHttpUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls of Baidu's content and device API, one thread per call. Each is a GET to BASEURL +
 * "baidu/" + the call's name with its parameters in the query; the thread posts the JSON text it
 * gets (status 0 = ok) to the caller's Handler. A failed request posts {"status":-1,"msg":...}.
 */
public class BaiduOpenApi {

    /**
     * GETs method with the name/value pairs; returns the body text, or an error object.
     */
    private static String get(String method, String... params) {
        try {
            HttpUrl.Builder url = HttpUrl.get(ControlUtils.getInstance().BASEURL + "baidu/" + method).newBuilder();
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.addQueryParameter(params[i], params[i + 1]);
            }
            Request request = new Request.Builder().url(url.build()).get().build();
            Response response = OkHttpUtils2.getInstance().getOkHttpClient().newCall(request).execute();
            String body = response.body().string();
            if (!response.isSuccessful()) {
                return error("HTTP " + response.code());
            }
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            return error(String.valueOf(e.getMessage()));
        }
    }

    private static String error(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", -1);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static boolean isOk(JSONObject json) {
        return json != null && json.optInt("status", -1) == 0;
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void post(Handler handler, int what, Object obj) {
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }

    /**
     * One page (from 1) of the albums of a category: posts 4 with the text
     * {status, data:{tags, page, psize, total, list:[{album_id, album_name, track_num, cover_url:{small, middle, large}}]}}.
     */
    public static class getAlbum extends Thread {
        private final Handler handler;
        private final String category;
        private final String accessToken;
        private final int page;

        public getAlbum(Handler handler, String category, String accessToken, int page) {
            this.handler = handler;
            this.category = category;
            this.accessToken = accessToken;
            this.page = page;
        }

        @Override
        public void run() {
            String text = get("getAlbum", "category", category, "access_token", accessToken, "page", String.valueOf(page));
            if (!isInterrupted()) {
                post(handler, 4, text);
            }
        }
    }

    /**
     * Up to psize tracks of an album: posts 7 with the text
     * {status, data:{list:[{id, name, cover_url:{small, middle, large}}]}}.
     */
    public static class getTrack extends Thread {
        private final Handler handler;
        private final String accessToken;
        private final String albumId;
        private final int psize;

        public getTrack(Handler handler, String accessToken, String albumId, int psize) {
            this.handler = handler;
            this.accessToken = accessToken;
            this.albumId = albumId;
            this.psize = psize;
        }

        @Override
        public void run() {
            String text = get("getTrack", "access_token", accessToken, "album_id", albumId, "psize", String.valueOf(psize));
            if (!isInterrupted()) {
                post(handler, 7, text);
            }
        }
    }

    /**
     * Asks whether the device is bound to the account: posts 0 when the answer is
     * {status:0, data:{bind:false}} (not bound yet), 1 otherwise; obj is the text.
     */
    public static class isHasedBind extends Thread {
        private final Handler handler;
        private final String accessToken;
        private final String deviceUuid;

        public isHasedBind(Handler handler, String accessToken, String deviceUuid) {
            this.handler = handler;
            this.accessToken = accessToken;
            this.deviceUuid = deviceUuid;
        }

        @Override
        public void run() {
            String text = get("isHasedBind", "access_token", accessToken, "device_uuid", deviceUuid);
            JSONObject json = parse(text);
            boolean notBound = isOk(json) && json.optJSONObject("data") != null
                    && !json.optJSONObject("data").optBoolean("bind", true);
            if (!isInterrupted()) {
                post(handler, notBound ? 0 : 1, text);
            }
        }
    }

    /**
     * Binds the device to the account with the device's bindToken: posts 2 with the text.
     */
    public static class thirdPartBind extends Thread {
        private final Handler handler;
        private final String accessToken;
        private final String deviceUuid;
        private final String bindToken;

        public thirdPartBind(Handler handler, String accessToken, String deviceUuid, String bindToken) {
            this.handler = handler;
            this.accessToken = accessToken;
            this.deviceUuid = deviceUuid;
            this.bindToken = bindToken;
        }

        @Override
        public void run() {
            String text = get("thirdPartBind", "access_token", accessToken, "device_uuid", deviceUuid, "bind_token", bindToken);
            if (!isInterrupted()) {
                post(handler, 2, text);
            }
        }
    }

    /**
     * Plays a track of an album on the device: posts 8 (obj = name) when status is 0, 11 with the
     * answer's msg when the service refuses with one, 9 (obj = name) otherwise.
     */
    public static class play extends Thread {
        private final Handler handler;
        private final String albumId;
        private final String accessToken;
        private final String trackId;
        private final String name;
        private final String deviceUuid;

        public play(Context context, Handler handler, String albumId, String accessToken, String trackId, String name, String deviceUuid) {
            this.handler = handler;
            this.albumId = albumId;
            this.accessToken = accessToken;
            this.trackId = trackId;
            this.name = name;
            this.deviceUuid = deviceUuid;
        }

        @Override
        public void run() {
            String text = get("play", "access_token", accessToken, "album_id", albumId, "track_id", trackId, "device_uuid", deviceUuid);
            JSONObject json = parse(text);
            if (isInterrupted()) {
                return;
            }
            if (isOk(json)) {
                post(handler, 8, name);
            } else if (json != null && json.optInt("status", -1) > 0 && json.has("msg")) {
                post(handler, 11, json.optString("msg"));
            } else {
                post(handler, 9, name);
            }
        }
    }
}
