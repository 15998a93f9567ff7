/*
 * Wraps Gson to turn JSON text into objects, and to convert one object into another type by
 * serialising it to JSON and parsing that back. Each method builds a fresh Gson with default
 * settings.
 */
package com.garlaria.banyuetannews.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonUtil {
    public Object parseJson(String json, Class classType) {
        Gson gson = new Gson();
        Object object = gson.fromJson(json, classType);
        return object;
    }

    /**
     * The JSON round trip maps a loosely typed object, such as a map parsed earlier, onto
     * classType by matching field names.
     */
    public Object parseJsonSubObject(Object subObj, Class classType) {
        Gson gson = new Gson();
        // 生成json字符串
        String jsonString = gson.toJson(subObj);
        // 解析JSON字符串
        Object object = gson.fromJson(jsonString, classType);
        return object;
    }

    /**
     * Taking a Type instead of a Class lets callers pass a parameterised type so generic element
     * types survive parsing.
     */
    public <T> T parseJson(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    public <T> T parseJson(Object object, Class classType) {
        Gson gson = new Gson();
        T t = (T) gson.fromJson(gson.toJson(object), classType);
        return t;
    }

    public <T> ArrayList<T> parseJsonForList(Object object, Type type) {
        Gson gson = new Gson();
        ArrayList<T> arrayList = gson.fromJson(gson.toJson(object), type);
        return arrayList;
    }

}
