/*
 * Static helpers that show and close dialogs. A shared tip dialog either just confirms or offers a
 * retry that reposts a request through HttpUtils.post, a shared loading dialog covers network
 * waits, and a permission dialog points the user to app settings. The static fields are shared by
 * every caller, so showing a tip from one screen replaces the one another screen showed.
 * closeTipDialog and closeDialog cancel the shared instance and set it to null, so the next show
 * builds a new one with the caller's context.
 */
package com.fenradex.jinrizuji.app.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;
import com.fenradex.jinrizuji.app.activity.LoadingActivity;
import com.fenradex.jinrizuji.framework.net.HttpUtils;
import com.fenradex.jinrizuji.framework.util.L;
import com.fenradex.jinrizuji.framework.widget.LoadingDialog;
import com.fenradex.jinrizuji.framework.widget.NetDialog;

import java.util.Date;

import org.json.JSONObject;

public class DialogUtil {

    /**
     * Shared by all showTipDialog variants and closeTipDialog; the two retry variants always
     * assign a new instance here, so closeTipDialog closes whichever tip was shown last.
     */
    private static NetDialog dialog;
    private static Activity activity;
    public static LoadingDialog loadingDialog = null;
    // 记录时间戳
    private static long lastTimeStamp = 0;

    public static void showTipDialog(String content,Activity activity) {
        // Only a tip still showing is reused; a closed one may belong to a screen that is gone.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new NetDialog(activity);
        }
        dialog.addContent(content);
        dialog.addConfirmButton("确认");
        dialog.isTouchDismiss(false);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a LoadingActivity is finished on confirm; other screens stay open, and the
                // tip closes in either case.
                if(activity instanceof LoadingActivity){
                    activity.finish();
                }
                closeTipDialog();
            }
        });
        dialog.show();
    }

    /**
     * object must be an Activity or a support Fragment, since any other type fails the cast below;
     * the same object is later given to HttpUtils.post, so the retried reply reaches the same
     * handler.
     */
    public static void showTipDialog(String content, final Object object, final JSONObject json, final Object tag, final String URL) {
        final Context context;
        if (object instanceof Activity) {
            context=(Activity) object;
        } else {
            context=((Fragment) object).getActivity();
        }
        dialog = new NetDialog(context);
        dialog.isTouchDismiss(false);
        dialog.addContent(content);
        L.d("提示对话框");
        dialog.addConfirmButton("重新加载");
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.close();
                // If the network is back, the same URL, body and tag are posted again; if not, the
                // dialog reappears, so it keeps returning until a retry can be sent.
                if(IsNet.isNetworkAvailable(context)){
                    HttpUtils.post(URL, json, tag, object);
                }else{
                    dialog.show();
                }
            }
        });
        dialog.show();
    }


    /**
     * Same retry flow for a Gson JsonObject body, but without isTouchDismiss(false), so
     * NetDialog's default touch behaviour applies.
     */
    public static void showTipDialog(String content, final Object object, final JsonObject json, final Object tag, final String URL) {
        final Context context;
        if (object instanceof Activity) {
            context=(Activity) object;
        } else {
            context=((Fragment) object).getActivity();
        }
        dialog = new NetDialog(context);
        dialog.addContent(content);
        L.d("提示对话框");
        dialog.addConfirmButton("重新加载");
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.close();
                if(IsNet.isNetworkAvailable(context)){
                    HttpUtils.post(URL, json, tag, object);
                }else{
                    dialog.show();
                }
            }
        });
        dialog.show();
    }



    /**
     * Uses its own local dialog and does not touch the shared one; confirm closes it and opens the
     * app's settings page through JurisdictionUtil.
     */
    public static void showJurisdictionDialog(final Context context,String name) {
        final NetDialog netDialog = new NetDialog(context);
        netDialog.setTitle("重要权限缺少");
        netDialog.isTouchDismiss(false);
        netDialog.addContent("您缺少"+name+"权限请在设置中打开,否则部分功能无法使用");
        netDialog.addConfirmButton("去打开");
        netDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netDialog.close();
                JurisdictionUtil.getAppDetailSettingIntent(context);
            }
        });
        netDialog.addCancelButton("关闭");
        netDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netDialog.close();
            }
        });
        netDialog.show();
    }


    /**
     * 显示loading控件，如果有dialog就不再进行显示
     */
    public static void showLoadingDialog(Context context) {
        // The loading dialog is created once and reused until closeDialog sets it to null;
        // lastTimeStamp is updated on every call, even when nothing new is shown.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        lastTimeStamp=getCurrentDateTime();
        // context must be an Activity, otherwise this cast throws; nothing is shown for a
        // finishing activity or when the dialog is already showing.
        if (!((Activity) context).isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭loading
     */
    public static void closeDialog() {
        // Acts only on a dialog that is showing; a built but hidden instance is kept and reused by
        // the next showLoadingDialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            L.d("正常关闭");
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }
    }


    // 隐藏提示对话框
    public static void closeTipDialog() {
        // Same pattern for the tip dialog: a showing tip is cancelled and the field cleared, and a
        // hidden one is left as it is.
        if (dialog != null && dialog.isShowing()) {
            L.d("正常关闭");
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }
    }


    /**
     * Milliseconds since the Unix epoch, used to stamp lastTimeStamp.
     */
    public static long getCurrentDateTime() {
        return new Date().getTime();
    }

}
