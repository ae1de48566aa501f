/*
 * Wraps OkHttp in a process-wide singleton that builds GET, form POST, JSON POST and multipart
 * upload requests, runs them asynchronously and hands results to OkCallBack implementations on the
 * Android main thread. Each request goes through a client derived from the shared one with a
 * logging interceptor added. The JSON and upload methods first send a small probe POST to a fixed
 * external URL. foaCall copies that response's Date header into the static mServiceTime, and the
 * probe callback's onAfter then encrypts the real payload with AES or ZCAES, whose token is built
 * from that time, and sends the real request. foaCall is the common dispatcher: it calls onBefore,
 * enqueues the call, and posts onError or onResponse followed by onAfter through mDelivery.
 */
package com.fenbetia.talkypenlibrary.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.fenbetia.talkypenlibrary.aes.AESOperator;
import com.fenbetia.talkypenlibrary.model.GoodHabitClockList;
import com.fenbetia.talkypenlibrary.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtils2 {
    /**
     * Created lazily by whichever getInstance overload runs first, so an OkHttpClient passed to a
     * later getInstance call is ignored.
     */
    private static OkHttpUtils2 mInstance;
    /**
     * Base client; getOkHttpClient derives every working client from it, and OkHttp's newBuilder
     * shares its dispatcher, which is why cancelTag can see calls made through the derived
     * clients.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper, so every onError, onResponse and onAfter delivered through it runs
     * on the UI thread.
     */
    private Handler mDelivery;
    /**
     * Epoch milliseconds shared by all requests: set from the last parsed Date response header in
     * foaCall, reset to 0 before each probe, and replaced by the local clock in AES or ZCAES if it
     * is still 0 when they run.
     */
    public static long mServiceTime;
    /**
     * Overwritten by each public request method, so it holds the context of the most recent
     * caller.
     */
    private Context mContext;
    public final static String REQUEST_STRING_KEY_NAME = "mobile_request_attribute";
    //设置默认超时时间
    public static final int CONNECTION_TIME_OUT_DEFAULT = 20000;
    public static final int READ_TIME_OUT_DEFAULT = 60000;

    /**
     * Application interceptor added by getOkHttpClient; it logs the request URL, connection and
     * headers, then the response URL, body, elapsed time and headers.
     */
    Interceptor interceptor = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            long t1 = System.nanoTime();
            LogUtils.w("http", String.format("发送请求 %s on %s%n%s", request.url(), chain.connection(), request.headers()));
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();
            // peekBody copies up to 1 MiB without consuming the real body, so foaCall can still
            // read response.body().string() afterwards.
            ResponseBody responseBody = response.peekBody(1024 * 1024);
            // Elapsed time is the nanoTime difference divided by 1e6, e.g. 2,500,000 ns logs as
            // 2.5ms.
            LogUtils.w("http", String.format("接收响应: [%s] %n返回json:【%s】 %.1fms%n%s", response.request().url(), responseBody.string(), (t2 - t1) / 1e6d, response.headers()));
            return response;
        }
    };


    public long getServiceTime() {
        return mServiceTime;
    }

    /**
     * A null client is replaced by a default-built OkHttpClient.
     */
    public OkHttpUtils2(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            mOkHttpClient = builder.build();


        } else {
            mOkHttpClient = okHttpClient;
        }

        // The main-thread Handler must exist before any callback is delivered, so it is created
        // here rather than lazily.
        init();
    }

    private void init() {
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking; the argument is used only when no instance exists yet.
     */
    public static OkHttpUtils2 getInstance(OkHttpClient mOkHttpClient) {
        if (mInstance == null) {
            synchronized (OkHttpUtils2.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils2(mOkHttpClient);
                }
            }
        }
        return mInstance;
    }

    public static OkHttpUtils2 getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils2.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils2(null);
                }
            }
        }
        return mInstance;
    }

    private Handler getDelivery() {
        return mDelivery;
    }

    /**
     * Builds a new client on each call, sharing the base client's dispatcher and connection pool
     * but adding the logging interceptor.
     */
    public OkHttpClient getOkHttpClient() {
        //带日志拦截器的客户端
        return mOkHttpClient.newBuilder().addInterceptor(interceptor).build();
    }

    /**
     * 取消请求
     *
     * @param tag
     */
    public void cancelTag(Object tag) {
        // Scans queued calls first, then running ones; tag must be non-null because equals is
        // called on it. A cancelled enqueued call reaches foaCall's onFailure, so the caller still
        // receives onError and onAfter.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 　　　* http的请求模式为POST
     */
    public void postAsyn2(final Context mContext, final Object tag, final String url, final ArrayMap<String, String> params, final OkCallBack callback) {
        // Sends a form-encoded POST built by postRequest, with no probe and no encryption.
        this.mContext = mContext;
        Call call = getInstance().getOkHttpClient().newCall(postRequest(tag, url, params));
        getInstance().foaCall(call, callback, tag);
    }

    /**
     * 加密
     *
     * @param mJSONObject
     * @return
     */
    public static JSONObject AES(JSONObject mJSONObject) {
        // When HttpUtils2.isAES is false the caller's object is sent unchanged; otherwise the
        // result holds only "msg" (ciphertext of the whole JSON) and "token".
        if (!HttpUtils2.isAES) {
            return mJSONObject;
        }
        LogUtils.e("json=" + mJSONObject);
        JSONObject API_JSONObject = new JSONObject();
        try {
            String encryptMsg = AESOperator.getInstance().encrypt(mJSONObject.toString());
            // When isLinux is set, every '=' in the ciphertext is replaced by '@' before it is
            // stored.
            if (AESOperator.getInstance().isLinux) {
                encryptMsg = encryptMsg.replaceAll("=", "@");
            }
            API_JSONObject.put("msg", encryptMsg);
            // A 0 here means no Date header was parsed since the last reset, so the local clock is
            // used instead.
            if (mServiceTime == 0) {
                mServiceTime = System.currentTimeMillis();
            }
            // The token is the encryption of mServiceTime with a fixed digit suffix appended as
            // text.
            API_JSONObject.put("token", AESOperator.getInstance().encrypt(mServiceTime + "33789"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.e(API_JSONObject.toString());
        return API_JSONObject;
    }

    /**
     * 加密（zcencrypt）
     *
     * @param mJSONObject
     * @return
     */
    public static JSONObject ZCAES(JSONObject mJSONObject) {
        // Same flow as AES, except that "msg" uses zcencrypt with no '=' replacement; the token
        // still uses encrypt.
        if (!HttpUtils2.isAES) {
            return mJSONObject;
        }
        LogUtils.e("json=" + mJSONObject);
        JSONObject API_JSONObject = new JSONObject();
        try {
            String encryptMsg = AESOperator.getInstance().zcencrypt(mJSONObject.toString());
            API_JSONObject.put("msg", encryptMsg);
            if (mServiceTime == 0) {
                mServiceTime = System.currentTimeMillis();
            }
            API_JSONObject.put("token", AESOperator.getInstance().encrypt(mServiceTime + "33789"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return API_JSONObject;
    }

    /**
     * 获得服务器时间
     */
    public void postAsynSer(final Context mContext, final Object tag, final String url, JSONObject mJSONObject, final OkCallBack callback) {
        // A null body defaults to {"vcode":123}.
        if (mJSONObject == null) {
            mJSONObject = new JSONObject();
            try {
                mJSONObject.put("vcode", 123);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String strRequst = mJSONObject.toString();
        final Request request = new Request.Builder().tag(tag).url(url)
                .header("key", "YOUR_API_KEY")
                .addHeader("content-type", "application/json")
                .post(MyRequestBody.create(MediaType.parse("json"), strRequst))
                .build();
        // Its response passes through foaCall, which is what refreshes mServiceTime from the
        // server's Date header.
        Call call = getInstance().getOkHttpClient().newCall(request);

        getInstance().foaCall(call, callback, tag);

    }


    /**
     * 异步请求
     */
    public void postAsyn(final Context mContext, final Object tag, final String url, final JSONObject jsonObject, final OkCallBack callback) {
        // Encrypted JSON POST: resets mServiceTime, fires the probe, and sends the real request
        // from the probe's onAfter.
        this.mContext = mContext;
        JSONObject mJSONObject = new JSONObject();
        mServiceTime = 0;
        try {
            mJSONObject.put("vcode", 123);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The probe's own outcome is ignored; only its side effect on mServiceTime matters.
        getInstance().postAsynSer(mContext, "baidu", "https://www.baidu.com/", mJSONObject, new OkCallBack() {
            @Override
            public void onResponse(Call call, Response result, Object o) {

            }

            @Override
            public void onBefore(Request request, Object o) {

            }

            @Override
            public void onError(Call call, Response response, Exception e, Object o) {

            }

            @Override
            public void onResponse(Object object, Object o) {

            }

            // onAfter follows both the success and error paths of the probe, so the real request
            // is sent even if the probe fails, with the token then built from local time.
            @Override
            public void onAfter(Object o) {
                JSONObject mJSONObject = AES(jsonObject);
                String strRequst = mJSONObject.toString();
                final Request request = new Request.Builder().tag(tag).url(url)
                        .header("key", "YOUR_API_KEY")
                        .addHeader("content-length", "" + mJSONObject.length())
                        .addHeader("content-type", "application/json")
                        .post(MyRequestBody.create(MediaType.parse("json"), strRequst))
                        .build();
                Call call = getInstance().getOkHttpClient().newCall(request);

                getInstance().foaCall(call, callback, tag);
            }
        });

    }

    /**
     * 异步请求

     */
    public void zcpostAsyn(final Context mContext, final Object tag, final String url, final JSONObject jsonObject, final OkCallBack callback) {
        // Same probe-then-send flow as postAsyn, but the payload is encrypted with ZCAES.
        this.mContext = mContext;
        JSONObject mJSONObject = new JSONObject();
        mServiceTime = 0;
        try {
            mJSONObject.put("vcode", 123);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getInstance().postAsynSer(mContext, "baidu", "https://www.baidu.com/", mJSONObject, new OkCallBack() {
            @Override
            public void onResponse(Call call, Response result, Object o) {

            }

            @Override
            public void onBefore(Request request, Object o) {

            }

            @Override
            public void onError(Call call, Response response, Exception e, Object o) {

            }

            @Override
            public void onResponse(Object object, Object o) {

            }

            @Override
            public void onAfter(Object o) {
                JSONObject mJSONObject = ZCAES(jsonObject);
                String strRequst = mJSONObject.toString();
                final Request request = new Request.Builder().tag(tag).url(url)
                        .header("key", "YOUR_API_KEY")
                        .addHeader("content-length", "" + mJSONObject.length())
                        .addHeader("content-type", "application/json")
                        .post(MyRequestBody.create(MediaType.parse("json"), strRequst))
                        .build();
                Call call = getInstance().getOkHttpClient().newCall(request);

                getInstance().foaCall(call, callback, tag);
            }
        });
    }


    /**
     * 直接返回json的异步请求
     */
    public void getAsyn(final Context mContext, final Object tag, String url, Map<String, String> params, final OkCallBack callback) {
        this.mContext = mContext;
        // getParams appends the query string; params must not be null.
        final Request request = new Request.Builder().tag(tag).url(getParams(url, params)).build();
        Call call = getInstance().getOkHttpClient().newCall(request);

        getInstance().foaCall(call, callback, tag);


    }

    /**
     * Pairs keys and values by advancing the keySet and values iterators in step, relying on both
     * iterating in the same order. Values are URL-encoded as UTF-8 and keys are not; {"a":"x y"}
     * becomes "?a=x+y". An empty map still appends a lone "?".
     */
    private String getParams(String url, Map<String, String> params) {
        //获取遍历器
        Iterator<String> it = params.keySet().iterator();
        Iterator<String> it_value = params.values().iterator();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("?");
        for (int i = 0; i < params.size(); i++) {
            String value = null;
            try {
                // A null value makes encode throw; the exception is caught and the literal "null"
                // is appended.
                value = URLEncoder.encode(it_value.next(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            stringBuffer.append(it.next() + "=" + value);
            if (i != (params.size() - 1)) {
                stringBuffer.append("&");
            }
        }
        url += stringBuffer.toString();
        return url;
    }

    /**
     * 直接返回json的异步请求
     */
    public void getAsyn(final Context mContext, final Object tag, String url, final OkCallBack callback) {
        this.mContext = mContext;
        // Plain GET of a URL the caller has already assembled.
        Request.Builder mRequest = new Request.Builder().tag(tag).url(url).get();

        Request request = mRequest.build();

        Call call = getInstance().getOkHttpClient().newCall(request);

        getInstance().foaCall(call, callback, tag);

    }

    /**
     * Probe, then a multipart upload of the file as part "files" named "file.amr", with the
     * AES-wrapped mJSONObject sent as the Authorization header instead of the body.
     */
    public void postAsynMsg(final Context mContext, final Object tag, final String url, final File file, JSONObject mJSONObject, final OkCallBack callback) {
        this.mContext = mContext;
        JSONObject API_JSONObject = new JSONObject();
        mServiceTime = 0;
        try {
            API_JSONObject.put("vcode", 123);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getInstance().postAsynSer(mContext, "baidu", "https://www.baidu.com/", API_JSONObject, new OkCallBack() {
            @Override
            public void onResponse(Call call, Response result, Object o) {

            }

            @Override
            public void onBefore(Request request, Object o) {

            }

            @Override
            public void onError(Call call, Response response, Exception e, Object o) {

            }

            @Override
            public void onResponse(Object object, Object o) {

            }

            @Override
            public void onAfter(Object o) {
                String authorization = AES(mJSONObject).toString();
                RequestBody fileBody = MyRequestBody.create(MediaType.parse("application/octet-stream"), file);
                //设置与服务器协商的参数
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("files", "file.amr", fileBody).build();
                // The request carries no tag, so cancelTag cannot match it; the tag still reaches
                // the callbacks through foaCall.
                final Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "" + authorization)
                        .post(multipartBody).build();


                // Derives one more client with a 50-second write timeout for the upload body.
                Call call = getInstance().getOkHttpClient().newBuilder().writeTimeout(50, TimeUnit.SECONDS).build().newCall(request);
                getInstance().foaCall(call, callback, tag);
            }
        });
    }

    /**
     * 异常回调
     *
     * @param call     http 任务
     * @param response http 响应
     * @param e
     * @param callback 回调
     */
    private void sendFailResultCallback(final Call call, final Response response, final Exception e, final OkCallBack callback, final Object tag) {
        // A null callback drops the result; otherwise onError and then onAfter run on the main
        // thread.
        if (callback == null)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    Context context = mContext;
                }
                callback.onError(call, response, e, tag);
                callback.onAfter(tag);
            }
        });

    }

    /**
     * 成功回调
     */
    private void sendSuccessResultCallback(final String object, final OkCallBack callback, final Object tag) {
        // Delivers the body text through onResponse(Object, Object), then onAfter.
        if (callback == null)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, tag);
                callback.onAfter(tag);
            }
        });
    }

    /**
     * tag.toString() is called here, so this path needs a non-null tag.
     */
    private void sendSuccessResultCallback2(final String object, final Response response, final OkStringResponseCallBack callback, final Object tag) {
        if (callback == null)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, tag.toString(), response);
                callback.onAfter(tag);
            }
        });
    }

    /**
     * 成功回调
     */
    private void sendSuccessResultCallback(final Call call, final Response response, final OkCallBack callback, final Object tag) {
        // Used by the file download, where the body has already been read and closed, so response
        // is passed only for its metadata.
        if (callback == null)
            return;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(call, response, tag);
                callback.onAfter(tag);
            }
        });
    }

    /**
     * 　　　* http的请求模式为POST
     */
    private static Request postRequest(Object tag, String url, ArrayMap<String, String> params) {
        // ArrayMap is iterated by index; null params produce an empty form body.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                builder.add(params.keyAt(i), params.valueAt(i));
            }
        }
        Request request = new Request.Builder()
                .tag(tag)
                .url(url)

                .post(builder.build())
                .build();
        return request;
    }

    /**
     * 获取get请求消息体
     */
    private static Request getRequest(Object tag, String url) {
        Request request = new Request.Builder()
                .tag(tag)
                .url(url)
                .get()
                .build();
        return request;
    }

    /**
     * Shared async dispatcher. With a null callback it returns before enqueuing, so the call is
     * never executed. onBefore runs synchronously on the caller's thread; every later callback is
     * posted to the main thread.
     */
    private void foaCall(final Call call, final OkCallBack finalCallBack, final Object tag) {
        if (finalCallBack == null) {
            return;
        }
        finalCallBack.onBefore(call.request(), tag);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d("wzg", "IOException=" + e.toString());
                sendFailResultCallback(call, null, e, finalCallBack, tag);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Any 4xx or 5xx status becomes onError, with the response body text as the
                // RuntimeException message.
                if (response.code() >= 400 && response.code() <= 599) {
                    try {
                        LogUtils.e("wzg", "onResponse=" + response.code());
                        sendFailResultCallback(call, response, new RuntimeException(response.body().string()), finalCallBack, tag);
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendFailResultCallback(call, response, e, finalCallBack, tag);
                    }
                    return;
                }
                try {
                    // 从响应头的 Date 记录服务器时间
                    String dateString = response.headers().get("Date");
                    if (!TextUtils.isEmpty(dateString)) {
                        // Locale.ENGLISH lets English day and month names parse on devices with
                        // other default locales; the "z" field takes the zone from the header text
                        // itself.
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
                                "EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        try {
                            Date mDate = mSimpleDateFormat.parse(dateString);
                            long timeStamp = mDate.getTime();
                            mServiceTime = timeStamp;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                    // The body can be read only once, so it is read here and passed on as a
                    // String.
                    String res = response.body().string();
                    // OkStringResponseCallBack subclasses also receive the Response and a string
                    // tag.
                    if (finalCallBack instanceof OkStringResponseCallBack) {
                        sendSuccessResultCallback2(res, response, (OkStringResponseCallBack) finalCallBack, tag);
                    } else {
                        sendSuccessResultCallback(res, finalCallBack, tag);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailResultCallback(call, response, e, finalCallBack, tag);

                }
            }
        });
    }

    /**
     * Blocking form POST that returns the body text whatever the status code. It must run off the
     * main thread, as Android rejects network calls there.
     */
    public String postSyn(final Context mContext, final Object tag, final String url, final ArrayMap<String, String> params) throws Exception {
        this.mContext = mContext;
        final Call call = getInstance().getOkHttpClient().newCall(postRequest(tag, url, params));
        Response response = call.execute();
        String res = response.body().string();
        return res;
    }

    /**
     * Downloads the URL into GS_mp3File, overwriting it. The tag argument is only logged; the
     * request is untagged, and callbacks receive the fixed tag "chatwith". Unlike foaCall,
     * onBefore is not called.
     */
    public void getAsyn(final Context mContext, Object tag, final File GS_mp3File, String url, final OkCallBack callback) {
        this.mContext = mContext;
        Log.i("OkHttpUtils2", "tag:" + tag + "-----------" + "url:" + url);
        final Request request = new Request.Builder().url(url).build();
        Call call = getInstance().getOkHttpClient().newCall(request);
        Callback callBack = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(call, null, e, callback, "chatwith");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Non-2xx responses are closed and reported as an IOException carrying the status
                // code.
                if (!response.isSuccessful()) {
                    response.close();
                    sendFailResultCallback(call, response, new IOException("HTTP " + response.code()), callback, "chatwith");
                    return;
                }
                FileOutputStream fos = null;
                InputStream is = response.body().byteStream();
                int len = 0;
                try {
                    fos = new FileOutputStream(GS_mp3File);
                    byte[] buf = new byte[2048];
                    // Copies the stream in 2048-byte chunks until read returns -1.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 关闭流
                    fos.close();
                } catch (IOException e) {
                    Log.i("wangshu", "IOException");
                    e.printStackTrace();
                    sendFailResultCallback(call, response, e, callback, "chatwith");
                    return;
                } finally {
                    // Runs on both the success and the IOException paths, so the body is released
                    // and the stream closed before either callback.
                    response.body().close();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("wangshu", "1文件下载成功");
                // Success is delivered through onResponse(Call, Response, Object), not the String
                // variant.
                sendSuccessResultCallback(call, response, callback, "chatwith");
            }
        };
        call.enqueue(callBack);
    }


    /**
     * 异步上传文件
     */
    public void postAsynPic(final Context mContext, final Object tag, final String url, final File file, JSONObject mJSONObject, final OkCallBack callback) {
        this.mContext = mContext;
        JSONObject API_JSONObject = new JSONObject();
        mServiceTime = 0;
        try {
            API_JSONObject.put("vcode", 123);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getInstance().postAsynSer(mContext, "baidu", "https://www.baidu.com/", API_JSONObject, new OkCallBack() {
            @Override
            public void onResponse(Call call, Response result, Object o) {

            }

            @Override
            public void onBefore(Request request, Object o) {

            }

            @Override
            public void onError(Call call, Response response, Exception e, Object o) {

            }

            @Override
            public void onResponse(Object object, Object o) {

            }

            @Override
            public void onAfter(Object o) {
                String authorization = AES(mJSONObject).toString();
                RequestBody fileBody = MyRequestBody.create(MediaType.parse("application/octet-stream"), file);
                //设置与服务器协商的参数
                MultipartBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("files", "file.jpg", fileBody).build();
                final Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "" + authorization)
                        .post(multipartBody).build();


                Call call = getInstance().getOkHttpClient()
                        .newBuilder()
                        .writeTimeout(50, TimeUnit.SECONDS)
                        .build()
                        .newCall(request);
                getInstance().foaCall(call, callback, tag);

            }
        });
    }

    private void downAsynFile() {


    }

    /**
     * Callback contract: onBefore is called before the request is sent, then exactly one of
     * onError or an onResponse runs on the main thread, followed by onAfter. foaCall uses the
     * (Object, Object) onResponse, while the file download uses the (Call, Response, Object) one.
     */
    public static abstract class OkCallBack {
        /**
         * 网络请求完成后调用
         */
        public abstract void onAfter(Object tag);

        /**
         * 开始网络请求调用
         */
        public abstract void onBefore(Request request, Object tag);

        public abstract void onError(Call call, Response response, Exception e, Object tag);

        public abstract void onResponse(Object object, Object TAG);

        /**
         * 网络请求成功后调用
         */
        public abstract void onResponse(Call call, Response result, Object tag);

        /**
         * No-op by default so that subclasses can choose whether to override it.
         */
        public void setGoodHabitClockListBean(GoodHabitClockList goodHabitClockListBean) {

        }
    }
}
