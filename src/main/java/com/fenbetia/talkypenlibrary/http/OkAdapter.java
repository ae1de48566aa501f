/*
 * Overrides onError, onBefore, onAfter and both onResponse forms of OkHttpUtils2.OkCallBack with
 * empty bodies, so a subclass needs to override only the callbacks it uses.
 */
package com.fenbetia.talkypenlibrary.http;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class OkAdapter extends OkHttpUtils2.OkCallBack {

    @Override
    public void onError(Call call, Response response, Exception e, Object id) {

    }

    @Override
    public void onBefore(Request request, Object id) {

    }

    @Override
    public void onAfter(Object Object) {

    }

    @Override
    public void onResponse(Call call, Response response, Object id) {

    }

    @Override
    public void onResponse(Object object, Object id) {

    }
}
