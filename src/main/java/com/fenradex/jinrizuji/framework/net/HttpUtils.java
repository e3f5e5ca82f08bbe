/*
 * Sends POST requests through the application's Volley request queue. Each overload turns a
 * relative url into a full one using a stored global base address, gets an Activity from the
 * callback, and checks whether the network is available. When it is, it shows a loading dialog and
 * builds a request with a 60-second timeout and no retries. It then tags that request and adds it
 * to the queue. A non-null callback is cast to both SuccessListener and ErrorListener, so it must
 * implement both. When there is no network, any open dialog is closed and a tip dialog is shown
 * with the callback, params, tag and url.
 */
package com.fenradex.jinrizuji.framework.net;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.JsonObject;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.app.util.IsNet;
import com.fenradex.jinrizuji.framework.SApplication;
import com.fenradex.jinrizuji.framework.util.AESOperator;
import com.fenradex.jinrizuji.framework.util.L;

import org.json.JSONObject;

public class HttpUtils {

    /**
     * Here the callback may be null. In that case no loading dialog is shown, and the request gets
     * null listeners, so its result is dropped.
     */
    public static void post(String url, JSONObject params, Object tag, Object callback) {
        JSONObject body = encrypt(params);
        // Any url without the substring "http" counts as relative. For example, "/user/login"
        // becomes the stored base plus "/user/login", or stays unchanged if no base is stored,
        // since the default is "".
        if (!url.contains("http")) {
            String addr = SApplication.getInstance().getGlobalData("GLOBAL_URL", "");
            url = addr + url;
        }

        Activity activity = null;
        if(callback!=null){
            if(callback instanceof Activity){
                activity = (Activity)callback;
            }else{
                // Any callback that is not an Activity is cast to a support Fragment, and other
                // types throw ClassCastException. getActivity() can return null for a detached
                // fragment.
                activity = ((Fragment)callback).getActivity();
            }
        }

        if (IsNet.isNetworkAvailable(activity)) {
            if(activity!=null){
                DialogUtil.showLoadingDialog(activity);
            }

            L.v(url);
            L.longStr(params.toString());
            JsonPostRequest jsonPostRequest = new JsonPostRequest(url, body,
                    (SuccessListener<JSONObject>) callback, (ErrorListener) callback);
            // The timeout starts at 60000 ms, there are 0 retries, and the backoff multiplier is
            // 1.0, so there is a single attempt that waits up to 60 seconds.
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60 * 1000, 0, 1.0F);
            jsonPostRequest.setRetryPolicy(retryPolicy);
            // The request class passes this tag back to the listeners, and the queue can also
            // cancel requests by it.
            jsonPostRequest.setTag(tag);
            SApplication.getInstance().getRequestQueue().add(jsonPostRequest);

        } else {
            DialogUtil.closeDialog();
            DialogUtil.showTipDialog("网络故障,请检查网络后重试.", callback, params, tag, url);
        }

    }

    /**
     * The body is a single "key" property holding the AES-encrypted text of params. If encryption
     * throws, the empty body is still sent. The callback must not be null here, because a null
     * callback reaches the Fragment branch and throws.
     */
    public static void post(String url, JsonObject params, Object tag, Object callback) {
        JsonObject body = new JsonObject();
        try {
            body.addProperty("key", AESOperator.encrypt(params.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!url.contains("http")) {
            String addr = SApplication.getInstance().getGlobalData("GLOBAL_URL", "");
            url = addr + url;
        }

        Activity activity = null;
        if(callback instanceof Activity){
            activity = (Activity)callback;
        }else{
            activity = ((Fragment)callback).getActivity();
        }

        if (IsNet.isNetworkAvailable(activity)) {
            DialogUtil.showLoadingDialog(activity);

            L.v(url);
            L.v(body.toString());
            GsonRequest gsonPostRequest = new GsonRequest(url, body,
                    (SuccessListener) callback, (ErrorListener) callback);
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60 * 1000, 0, 1.0F);
            gsonPostRequest.setRetryPolicy(retryPolicy);
            gsonPostRequest.setTag(tag);
            SApplication.getInstance().getRequestQueue().add(gsonPostRequest);

        } else {
            DialogUtil.closeDialog();
            DialogUtil.showTipDialog("网络故障,请检查网络后重试.", callback, params, tag, url);
        }

    }


    private static JSONObject encrypt(JSONObject params) {
        return params;
    }

}
