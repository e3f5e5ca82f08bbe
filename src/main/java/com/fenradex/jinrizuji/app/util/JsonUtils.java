/*
 * Wraps Gson and org.json for the request layer. getDefaultJson turns a parameter map into a
 * request envelope, serialising the map with the lazily created Gson. getMap and getDefaultJson
 * reuse static instances across calls.
 */
package com.fenradex.jinrizuji.app.util;

import com.google.gson.Gson;
import com.fenradex.jinrizuji.framework.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转换工具
 */
public class JsonUtils {

    private static Gson gson;

    private static JSONObject defaultJson;



    private static Map<String,Object> map;

    /**
     * 获取HashMap对象
     * @return
     */
    public static Map<String,Object> getMap() {
        // The same HashMap comes back on every call, cleared each time after the first, so a map
        // from an earlier call is emptied too.
        if (map == null) {
            map = new HashMap<>();
        } else
            map.clear();
        return map;
    }

    /**
     * 获取初始化JSONObject
     * @param cmd
     * @param map
     * @return
     */
    public static JSONObject getDefaultJson(String cmd,Map<String,Object> map){
        try {
            // version is set only when the shared object is first created and stays 1 afterwards;
            // cmd, token and params are overwritten on each call.
            if(defaultJson == null){
                defaultJson = new JSONObject();
                defaultJson.put("version", "1");
            }
            defaultJson.put("cmd", cmd);
            defaultJson.put("token", SPUtils.get("TOKEN",""));
            // A null or empty map puts the string "{}" as params instead of a nested object; a
            // non-empty map is turned into JSON text by Gson and parsed back into a JSONObject.
            if(map!=null && map.size()!=0) {
                defaultJson.put("params", new JSONObject(getGson().toJson(map)));
            }
            else defaultJson.put("params", "{}");
            return defaultJson;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取Gson对象
     * @return
     */
    public static Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    /**
     * 将参数JSON字符串转换成对应的泛型实例
     * @param json
     * @param clazz
     * @return
     */
    public static <T> T fromBean(String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

}
