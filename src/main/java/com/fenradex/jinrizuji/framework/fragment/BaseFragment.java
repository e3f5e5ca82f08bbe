/*
 * Base fragment that shares BaseActivity's response flow. onSuccessResponse logs the raw response
 * and reads result and resultNote. It then calls handSuccess for 0, shows a re-login dialog for
 * -1, or shows resultNote and calls handError. Here decode passes the object through unchanged.
 * Unlike the activity version, network errors and parse errors only show a tip and never call
 * handError. The window and dialog helpers go through getActivity, so they need the fragment to be
 * attached.
 */
package com.fenradex.jinrizuji.framework.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.fenradex.jinrizuji.app.activity.LoginActivity;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.app.widget.DefaultDialog;
import com.fenradex.jinrizuji.framework.SApplication;
import com.fenradex.jinrizuji.framework.net.ErrorListener;
import com.fenradex.jinrizuji.framework.net.SuccessListener;
import com.fenradex.jinrizuji.framework.util.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有fragment的父类
 */
public class BaseFragment extends Fragment implements SuccessListener<JSONObject>, SwipeRefreshLayout.OnRefreshListener,ErrorListener {

	/**
	 * Set in onCreate; the re-login dialog uses it to clear session data.
	 */
	public SApplication app;
	private String pageName = "";
	private DefaultDialog defaultDialog;
	private Button btnButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = SApplication.getInstance();
		
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Returns the object unchanged; no decryption happens in fragments.
	 */
	private JSONObject decode(JSONObject json) throws Exception{
		return json;
	}
	/**
	 * 重写onRefresh() 在下拉加载中触发事件
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * Called only for responses whose result is neither 0 nor -1; network and parse failures never
	 * reach it.
	 */
	protected void handError(JSONObject json,Object tag){
	}

	/**
	 * Called only when result is 0, after the loading dialog has been closed.
	 */
	protected void handSuccess(JSONObject json,Object tag){
	}
	/**
	 * 设置页面名称
	 */
	public void setPageName(String name) {
		this.pageName = name;
	}

	/**
	 * 获得手机唯一标识IMEI号
	 */
	public String getDeviceID(Context context) {
		  // Without READ_PHONE_STATE granted, it returns an empty string and does not ask for the
		  // permission.
		  if(ActivityCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
		   return ""; //无法获取IMEI号
		  }
		  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 return tm.getDeviceId();
		}


	protected void setBackgroundAlpha(float bgAlpha){

		// getActivity must be non-null, so call this only while the fragment is attached; 1 clears
		// the dim flag, and other values such as 0.5 set it.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		if (bgAlpha == 1){
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else{
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getActivity().getWindow().setAttributes(lp);
	}
	public void showAgainLoginDialog(String resultNote, final Activity context){

		defaultDialog = new DefaultDialog(context);
		defaultDialog.isTouchDismiss(false);
		defaultDialog.addTitle("温馨提示");
		defaultDialog.addContent(resultNote);
		defaultDialog.addConfirmButton("重新登录");
		defaultDialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View view) {
				// Opens login, then clears the UUID, TOKEN and login flag in the same way as the
				// activity version.
				startActivity(new Intent(context,LoginActivity.class));
				app.setGlobalData("UUID","");
				app.setGlobalData("TOKEN","");
				app.setGlobalData("LOGINSTATUS",false);
				defaultDialog.dismiss();

			}
		});
		defaultDialog.addCancelButton("退\t\t出");
		defaultDialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Here finishAffinity runs on the activity passed in, closing it and the
				// activities below it in the same task.
				context.finishAffinity();
				defaultDialog.dismiss();


			}
		});
		defaultDialog.show();
	}
	@Override
	public void onErrorResponse(VolleyError error,Object tag) {
		DialogUtil.closeDialog();
		// Only the tip is shown; subclasses get no handError call for network failures.
		DialogUtil.showTipDialog("请求出错,请重试.",getActivity());
	}
	@Override
	public void onSuccessResponse(JSONObject response,Object tag) {

		try {
			// Logs the whole raw response through L.e before parsing.
			L.e(response.toString());
			JSONObject res = decode(response);
			int result = res.getInt("result");
			String resultNote = res.getString("resultNote");
			if (result != 0) {// 失败
				// -1 shows the re-login dialog on the host activity.
				if (result == -1) {
					DialogUtil.closeDialog();
					showAgainLoginDialog(resultNote,getActivity());
				}else {
					DialogUtil.closeDialog();
					// Guarded separately, so a failure while showing the tip does not stop
					// handError.
					try {
						DialogUtil.showTipDialog(resultNote,getActivity());
					}catch (Exception e){
						e.printStackTrace();
					}
					try{
						handError(res,tag);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			} else {
				DialogUtil.closeDialog();
				handSuccess(res,tag);
			}
		} catch (JSONException e) {
			// Reached when result or resultNote is missing or unreadable; handError is not called
			// here.
			DialogUtil.showTipDialog("返回数据格式错误.",getActivity());
			e.printStackTrace();
		}catch (Exception e1){
			// Other failures, including ones thrown from handSuccess, are only logged.
			e1.printStackTrace();
		}

	}


}
