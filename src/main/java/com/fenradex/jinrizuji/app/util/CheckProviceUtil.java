/*
 * Loads the province, city and district tree from the JSON asset once into static arrays and maps,
 * and keeps the current selection in static fields. After initProvinceDatas, the province list and
 * the province-to-cities map are fixed. getDistrictData depends on which province is currently
 * selected, so callers must set the province before they read its districts. The state is shared
 * by every screen in the process.
 */
package com.fenradex.jinrizuji.app.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * 省市区数据：读取 assets/province.json
 * （[{"name":省,"city":[{"name":市,"area":[区,...]}]}]），并记录当前选中的省、市、区。
 */
public class CheckProviceUtil {

    private static String[] provinceDatas;
    /** 省 -> 市 */
    private static Map<String, String[]> cityData = new HashMap<>();
    /** 省 -> (市 -> 区)：市名在省之间会重复（如四个直辖市的“市辖区”） */
    private static Map<String, Map<String, String[]>> districtData = new HashMap<>();

    /**
     * The setters do not validate, so a name that is not in the data makes getDistrictData or the
     * map lookups return null.
     */
    private static String mCurrentProviceName;
    private static String mCurrentCityName;
    private static String mCurrentDistrictName;

    /**
     * 只在第一次调用时读取文件，当前省市区取第一项
     */
    public static void initProvinceDatas(Context context) {
        // Later calls return at once, so a change to the asset needs a new process before it is
        // seen.
        if (provinceDatas != null) {
            return;
        }
        try {
            InputStream in = context.getAssets().open("province.json");
            // The "\\A" delimiter makes Scanner return the whole stream as a single token. An
            // empty file throws, and that is wrapped below.
            JSONArray provinces = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            String[] names = new String[provinces.length()];
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                names[i] = province.getString("name");
                JSONArray cities = province.getJSONArray("city");
                String[] cityNames = new String[cities.length()];
                Map<String, String[]> areasOfCity = new HashMap<>();
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    cityNames[j] = city.getString("name");
                    JSONArray areas = city.getJSONArray("area");
                    String[] areaNames = new String[areas.length()];
                    for (int k = 0; k < areas.length(); k++) {
                        areaNames[k] = areas.getString(k);
                    }
                    // If one province lists the same city name twice, the later area list replaces
                    // the earlier one.
                    areasOfCity.put(cityNames[j], areaNames);
                }
                cityData.put(names[i], cityNames);
                districtData.put(names[i], areasOfCity);
            }
            provinceDatas = names;
            mCurrentProviceName = names[0];
            mCurrentCityName = cityData.get(mCurrentProviceName)[0];
            mCurrentDistrictName = getDistrictData().get(mCurrentCityName)[0];
        } catch (Exception e) {
            // Every failure, including a missing asset, bad JSON, missing keys or an empty list,
            // comes out as an unchecked exception with the original cause attached.
            throw new IllegalStateException("读取省市区数据失败", e);
        }
    }

    public static String[] getProvinceDatas() {
        return provinceDatas;
    }

    public static Map<String, String[]> getCityData() {
        return cityData;
    }

    /** 当前省的 市 -> 区 */
    public static Map<String, String[]> getDistrictData() {
        // Returns null when the current province is null or not a key in the map.
        return districtData.get(mCurrentProviceName);
    }

    public static String getmCurrentProviceName() {
        return mCurrentProviceName;
    }

    public static void setmCurrentProviceName(String name) {
        mCurrentProviceName = name;
    }

    public static String getmCurrentCityName() {
        return mCurrentCityName;
    }

    public static void setmCurrentCityName(String name) {
        mCurrentCityName = name;
    }

    public static String getmCurrentDistrictName() {
        return mCurrentDistrictName;
    }

    public static void setmCurrentDistrictName(String name) {
        mCurrentDistrictName = name;
    }
}
