/*
 * Converts JSON to objects and back with one shared Gson instance. Each parse returns null on
 * empty input or a failed parse instead of throwing. jsonBaseData first wraps the requested type
 * in BaseDataResponse.
 */
package com.fenbetia.common.ui.goodhabit.utils;

import android.text.TextUtils;

import com.fenbetia.common.ui.goodhabit.bean.BaseDataResponse;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * json解析工具类<p>
 */
public class ParseJsonUtil {

    private static final String TAG = ParseJsonUtil.class.getSimpleName();

    private static Gson gson = new Gson();

    @SuppressWarnings("unchecked")
    public static <T> T jsonBaseData(String json, final Type typeOfData) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (gson == null) {
            gson = new Gson();
        }
        // Describes BaseDataResponse<typeOfData> at runtime so Gson fills the wrapper's generic
        // field. For example, typeOfData User.class parses as BaseDataResponse<User>.
        ParameterizedType objectParam = new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{typeOfData};
            }

            @Override
            public Type getRawType() {
                return BaseDataResponse.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };

        try {
            return (T) gson.fromJson(json, objectParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 这个json类型必须是对象{} ,json到指定对象*
     */
    public static <T> T json2Object(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (gson == null) {
            gson = new Gson();
        }
        // Parse errors are swallowed without logging and yield null.
        try {
            T p = gson.fromJson(json, type);
            return p;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Accepts a full Type, such as one from a TypeToken or the callback's generic argument, so
     * generic targets like lists keep their element type.
     */
    public static <T> T json2Object(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (gson == null) {
            gson = new Gson();
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String object2Json(Object obj) {
        // Uses a fresh Gson on each call, not the shared instance.
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        return json;
    }
}
