package com.fenbetia.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonParseUtil {

    private static final String TAG = JsonParseUtil.class.getSimpleName();
    /**
     * gson
     */
    private static Gson gson = new Gson();

    /**
     * JSON 解析 T
     *
     * @param json  json String
     * @param clazz javaBean 类名 .class
     * @param <T>   范型
     * @return T
     */
    public static <T> T json2Object(String json, Class<T> clazz) {
        // Null or empty text gives null without touching Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (gson == null) {
            gson = new Gson();
        }
        T t = null;
        try {
            // Any parse error is swallowed, so callers cannot tell bad JSON from a JSON null.
            t = gson.fromJson(json, clazz);
        } catch (Exception e) {
        }
        return t;
    }

    public static String object2Json(Object object) {
        // Unlike json2Object, this builds a new Gson on every call.
        Gson gson = new Gson();
      String jsonString = gson.toJson(object);
       return jsonString;

    }
}
