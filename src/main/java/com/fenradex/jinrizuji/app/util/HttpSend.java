/*
 * Builds JSON request envelopes and posts them through HttpUtils.post, with one static method per
 * server endpoint. Each tag-based method puts the caller's tag in as cmd, adds a token and a
 * params object holding that call's fields, then posts to Configure.URL_PREFIX plus the endpoint
 * name, passing tag and callback along. postQueryUrl is the exception and posts to Configure.URL.
 * The server-address, login and verification-code requests send an empty token. The other
 * tag-based methods first call init() so the shared static app can supply the token. postRequest
 * takes a separate route: JsonUtils builds the envelope from a map and the post goes to
 * Configure.URL plus cmd.
 */
package com.fenradex.jinrizuji.app.util;

import android.content.Context;

import com.fenradex.jinrizuji.framework.SApplication;
import com.fenradex.jinrizuji.framework.net.HttpUtils;
import com.fenradex.jinrizuji.framework.util.SPUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSend {

	/**
	 * Application singleton used only for the token lookup; it stays null until init() runs, which
	 * is why every token-bearing method calls init() before reading it.
	 */
	private static SApplication app;

	/**
	 * 获取当前服务器地址请求
	 * @param tag
	 * @param context
	 * @param callback
	 */
	public static void postQueryUrl(Object tag ,Context context,Object callback) {
		// The tag object itself becomes cmd, and the token is empty because this call needs no
		// signed-in user; params carry version 1.1, a fixed source string and estimate 0.
		JSONObject paramObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			paramObject.put("cmd", tag);
            paramObject.put("token", "");

            json.put("version", "1.1");
			json.put("source", "今时租机");
			json.put("estimate", "0");
			paramObject.put("params", json);
			// This is the only tag-based call built on Configure.URL instead of
			// Configure.URL_PREFIX, so changing either constant affects different requests.
			HttpUtils.post(Configure.URL+ "queryServiceUrl", paramObject, tag, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



    /**
	 * 登录请求
	 * @param userCode
	 * @param validCode
	 * @param tag
	 * @param callback
	 */
	public static void postLogin(String userCode,String validCode, Object tag,
								 Object callback) {
		// Login also goes out with an empty token; params hold the user code, the validation code
		// and a fixed from value of local.
		JSONObject paramObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			paramObject.put("cmd", tag);
            paramObject.put("token", "");

            json.put("userCode", userCode);
			json.put("validCode", validCode);
			json.put("from", "local");

			paramObject.put("params", json);
			HttpUtils.post(Configure.URL_PREFIX + "login", paramObject, tag, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * 获取验证码
     * @param phone
     * @param type
     * @param tag
     * @param callback
     */
    public static void postGetValiCodeFromPhone(String phone,String type, Object tag,
                                 Object callback) {
        // Sends phone and type unchanged plus the same fixed source string as postQueryUrl; the
        // token is empty, as for login.
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", "");

            json.put("phone", phone);
            json.put("source", "今时租机");
            json.put("type", type);


            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "getValiCodeFromPhone", paramObject, tag, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
	 * 获取用户信息()
	 * 
	 */
	public static void postMine(String uuid, Object tag, Object callback) {
		// init() must come first: app is static and starts null, so on a first call without it the
		// getGlobalData call below would throw a NullPointerException.
		init();
		JSONObject paramObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			paramObject.put("cmd", tag);
			// The token is read from SApplication global data with an empty-string default, while
			// postRequest gets its token from SPUtils through JsonUtils, so the two request styles
			// use different lookups.
			paramObject.put("token", app.getGlobalData("TOKEN", "")
					.toString());

			json.put("uuid", uuid);


			paramObject.put("params", json);
			HttpUtils.post(Configure.URL_PREFIX + "mine", paramObject, tag,
					callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * 查询收货地址
     *
     */
    public static void postReceivingAddress(String uuid, Object tag, Object callback) {
        // Same uuid-only params and token handling as postMine; only the endpoint, getShipAddress,
        // differs.
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "")
                    .toString());

            json.put("uuid", uuid);


            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "getShipAddress", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询全部订单
     *
     */
    public static void postAllOrder(String uuid, Object tag, Object callback) {
        // Identical body to postMine, posted to getAllOrder.
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "")
                    .toString());

            json.put("uuid", uuid);


            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "getAllOrder", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加收货地址
     *
     */
    public static void postAddShipAddress(String uuid,String province,String city,
                                        String district,String street,String address,
                                          String phone,String shipName,String isDefault,
                                          Object tag, Object callback) {
        // All nine address fields go into params as strings, isDefault included, so its encoding
        // is whatever the caller passes; nulls are not checked here.
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("uuid", uuid);
            json.put("province", province);
            json.put("city", city);
            json.put("district", district);
            json.put("street", street);
            json.put("address", address);
            json.put("phone", phone);
            json.put("shipName", shipName);
            json.put("isDefault", isDefault);

            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "addShipAddress", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑修改收货地址
     *
     */
    public static void postUpdateShipAddress(String uuid,String province,String city,
                                          String district,String street,String address,
                                          String phone,String shipName,String isDefault, String shipAddressId,
                                          Object tag, Object callback) {
        // Builds the same fields as postAddShipAddress plus shipAddressId, posted to
        // updateShipAddress; the two methods must be kept in step when a field is added.
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("uuid", uuid);
            json.put("province", province);
            json.put("city", city);
            json.put("district", district);
            json.put("street", street);
            json.put("address", address);
            json.put("phone", phone);
            json.put("shipName", shipName);
            json.put("isDefault", isDefault);
            json.put("shipAddressId", shipAddressId);

            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "updateShipAddress", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除收货地址
     *
     */
    public static void postDeleteShipAddress(String uuid, String shipAddressId,
                                          Object tag, Object callback) {
        // Params are just uuid and shipAddressId; postQueryEditorShipAddress and
        // postSetDefaultAddress build an identical body and differ only in the endpoint.
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("uuid", uuid);
            json.put("shipAddressId", shipAddressId);
            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "deleteShipAddress", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑收货地址订单显示数据
     *
     */
    public static void postQueryEditorShipAddress(String uuid, String shipAddressId,
                                             Object tag, Object callback) {
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("uuid", uuid);
            json.put("shipAddressId", shipAddressId);
            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "queryEditorShipAddress", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置默认收货地址
     *
     */
    public static void postSetDefaultAddress(String uuid, String shipAddressId,
                                             Object tag, Object callback) {
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("uuid", uuid);
            json.put("shipAddressId", shipAddressId);
            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "setDefaultAddress", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 查看物流
     *
     */
    public static void postAppLogistics(String uuid, String orderId,
                                          Object tag, Object callback) {
        // The order-scoped calls share this shape of uuid plus orderId: postCancleOrder,
        // postConfirmTheGoods, postRepairUrl and postAppClickToPay differ from this one only in
        // the endpoint.
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("uuid", uuid);
            json.put("orderId", orderId);
            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "appLogistics", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 申请取消订单
     *
     */
    public static void postCancleOrder(String uuid, String orderId,
                                        Object tag, Object callback) {
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("uuid", uuid);
            json.put("orderId", orderId);
            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "cancelOrder", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 联系客服
     *
     */
    public static void postContactService(String type,
                                        Object tag, Object callback) {
        // The only token-bearing request without a uuid; params contain type alone.
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("type", type);
            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "contactCustomerService", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 确认收货
     *
     */
    public static void postConfirmTheGoods(String uuid, String orderId,
                                        Object tag, Object callback) {
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("uuid", uuid);
            json.put("orderId", orderId);
            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "confirmTheGoods", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 支付成功
     *
     */
    public static void postRepairUrl(String uuid, String orderId,
                                        Object tag, Object callback) {
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("uuid", uuid);
            json.put("orderId", orderId);
            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "repairUrl", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击支付
     *
     */
    public static void postAppClickToPay(String uuid, String orderId,
                                        Object tag, Object callback) {
        init();
        JSONObject paramObject = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            paramObject.put("cmd", tag);
            paramObject.put("token", app.getGlobalData("TOKEN", "").toString());

            json.put("uuid", uuid);
            json.put("orderId", orderId);
            paramObject.put("params", json);
            HttpUtils.post(Configure.URL_PREFIX + "appClickToPay", paramObject, tag,
                    callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * 获取服务器接口请求
	 * @param cmd   命令
	 * @param map   参数
	 * @param callback  回调
	 */
	public static void postRequest(String cmd,Map<String,Object> map,Object callback){
		// Writes uuid from SPUtils (empty-string default) into the caller's own map, replacing any
		// uuid already there, so the map is changed when this returns.
		map.put("uuid",SPUtils.get("UUID",""));
        // The returned object is one shared JSONObject that getDefaultJson rewrites on every call;
        // if building fails it returns null, which is passed on to HttpUtils.post unchanged.
        JSONObject json = JsonUtils.getDefaultJson(cmd,map);
		// cmd serves as both the path suffix and the tag; for example cmd "home" posts to
		// Configure.URL + "home" with "home" as the tag.
		HttpUtils.post(Configure.URL+cmd,json,cmd, callback);
	}

    /**
     * 获取服务器接口请求
     * @param cmd   命令
     * @param callback  回调
     */
    public static void postRequest(String cmd,Object callback){
        // getMap returns the shared static map after clearing it, so the next getMap call will
        // wipe it again; source is added here and uuid by the three-argument overload.
        Map<String, Object> map = JsonUtils.getMap();
        map.put("source","今时租机");
        postRequest(cmd,map,callback);
    }

	public static void init() {
		// Each call overwrites the static app with whatever getInstance returns; the token-bearing
		// methods call this on every request rather than relying on an earlier call.
		app = SApplication.getInstance();
	}

}
