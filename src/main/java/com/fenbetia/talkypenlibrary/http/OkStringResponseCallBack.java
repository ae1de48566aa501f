package com.fenbetia.talkypenlibrary.http;

import okhttp3.Response;

/**
 * A callback that gets the body text together with the Response, so the sent request can be
 * read back (OkHttpUtils2.foaCall calls this instead of onResponse(Object, Object)).
 */
public abstract class OkStringResponseCallBack extends OkHttpUtils2.OkCallBack {

    public abstract void onResponse(String result, String tag, Response response);
}
