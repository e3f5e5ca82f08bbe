/*
 * Base activity that sets up the window, wires common title-bar views and turns network JSON
 * responses into handSuccess or handError calls for subclasses. onSuccessResponse first passes the
 * response through decode, then reads the integer result and the string resultNote. It then closes
 * the loading dialog and either calls handSuccess (result 0), shows a re-login dialog (result -1),
 * or shows resultNote and calls handError. The title-bar helpers look views up by id in the layout
 * passed to setContentView, so they only work after that call. exitApplication keeps one static
 * timestamp, shared by every activity, to make the user press twice to exit.
 */
package com.fenradex.jinrizuji.framework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.LoginActivity;
import com.fenradex.jinrizuji.app.util.DialogUtil;
import com.fenradex.jinrizuji.app.widget.DefaultDialog;
import com.fenradex.jinrizuji.framework.SApplication;
import com.fenradex.jinrizuji.framework.net.ErrorListener;
import com.fenradex.jinrizuji.framework.net.SuccessListener;
import com.fenradex.jinrizuji.framework.util.AESOperator;
import com.fenradex.jinrizuji.framework.util.L;
import com.fenradex.jinrizuji.framework.util.T;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements SuccessListener<JSONObject>, SwipeRefreshLayout.OnRefreshListener, ErrorListener{
	/**
	 * Set in onCreate, so it is null before that; the re-login dialog uses it to clear session
	 * data.
	 */
	public SApplication app;
	//返回时间戳判断条件
	private static long lastTimeStamp=0;
	//页面名称
	private String pageName = "";
	/**
	 * Holds the last dialog built by showAgainLoginDialog so that its button listeners can close
	 * it.
	 */
	private DefaultDialog defaultDialog;
	private Button btnButton;
	private ImageView imageView;
	/**
	 * When true, decode treats the response as a wrapper whose key field holds AES-encrypted JSON.
	 */
	private boolean isEncrypt = false;



	public interface PermissionsResult{
		void onSuccessful(String permissionsName);
		void onFailure(String permissionsName);
	}
	private PermissionsResult permissionsResult;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = SApplication.getInstance();
		// Locks every subclass to portrait orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The translucent status bar flag exists from KitKat on; older versions keep the opaque
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		L.d("BaseActivity", getClass().getSimpleName());
		// Asks for dark status bar icons and lets content lay out behind the status bar; the
		// light-status-bar flag only takes effect on API 23 and later.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Any layout that contains btn_back gets a back button that finishes this activity;
		// layouts without it are left alone.
		View bt = findViewById(R.id.btn_back);
		if(bt != null) {
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
	}

	public void settingBack() {
		// Assumes the current layout contains btn_back, since there is no null check before hiding
		// it.
		findViewById(R.id.btn_back).setVisibility(View.GONE);
	}
	public void settingBackVis(){
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
	}
	public void setTitle(String title){
		TextView tv = (TextView) findViewById(R.id.tv_title);


		// Does nothing when the layout has no tv_title.
		if(tv != null) {
			tv.setText(title);
		}
	}

	public void setButton(String title){
		// Stores the button so that setButtonClickListener can reach it; nothing happens if the
		// layout lacks button_share.
		btnButton =(Button) findViewById(R.id.button_share);
		if (btnButton!=null){
			btnButton.setVisibility(View.VISIBLE);
			btnButton.setText(title);
		}

	}
	public void setButtonRightVis(){
		btnButton =(Button) findViewById(R.id.button_share);
		// Unlike setButton there is no null check here, so the layout must contain button_share.
		btnButton.setVisibility(View.GONE);
	}
	public void setButtonClickListener(View.OnClickListener listener){
		// Uses the button found by the last setButton or setButtonRightVis call, so one of those
		// must run first.
		btnButton.setOnClickListener(listener);

	}

	public void setImageView(int res){
		imageView = (ImageView) findViewById(R.id.imageView_share);
		if(imageView !=null){
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(res);
		}
	}

	public void setImageClickListener(View.OnClickListener listener){
		// Uses the view found by setImageView, which must run first.
		imageView.setOnClickListener(listener);
	}

	/**
	 * Hook for subclasses; json and tag are null when the request failed or the response could not
	 * be handled.
	 */
	protected void handError(JSONObject json,Object tag){
	}

	/**
	 * Hook for subclasses, called only for a response whose result is 0, after the loading dialog
	 * has been closed.
	 */
	protected void handSuccess(JSONObject json,Object tag){
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * 页面变暗或者变亮的方法
	 */
	protected void setBackgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		// A value of exactly 1 restores the window and removes the dim flag; any other value, e.g.
		// 0.5, leaves the window half transparent with the dim flag set.
		if (bgAlpha == 1){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getWindow().setAttributes(lp);
	}
	/**
	 * 获取Intent传值,没有时返回默认值
	 */
	public Object getIntentExtra(String key, Object defaultValue) {
		if (getIntent() != null && getIntent().hasExtra(key)) {
			// The type of defaultValue picks the getter: a String default returns getStringExtra,
			// and other listed types use defaultValue as the getter's fallback. Unlisted types,
			// e.g. Double, fall through and return defaultValue even when the extra exists.
			if (defaultValue instanceof String) {
				return getIntent().getStringExtra(key);
			} else if (defaultValue instanceof Integer) {
				return getIntent().getIntExtra(key, (Integer) defaultValue);
			} else if (defaultValue instanceof Boolean) {
				return getIntent().getBooleanExtra(key,
						(Boolean) defaultValue);
			} else if (defaultValue instanceof Float) {
				return getIntent().getFloatExtra(key, (Float) defaultValue);
			} else if (defaultValue instanceof Long) {
				return getIntent().getLongExtra(key, (Long) defaultValue);
			}
		}
		return defaultValue;
		}

	/**
	 * 双击确认是否退出应用程序
	 */
	public static void exitApplication(Activity context){
		long timeStamp = System.currentTimeMillis();
		//如果当前时间戳减去上一次的时间戳大于1.35秒 则提示双击退出程序
		if (timeStamp - lastTimeStamp > 1350){
			T.showLong(context, "再按一次退出今时租机");
		} else{
			context.finish();
		}
		// Updated on every press, so each press that shows the toast starts a new 1350 ms window.
		lastTimeStamp = timeStamp;
	}

	public void showAgainLoginDialog(String resultNote, final Activity context){

		// A new dialog is built on every call and replaces the stored reference.
		defaultDialog = new DefaultDialog(context);
		// Touching outside cannot dismiss it, so the user must pick one of the two buttons.
		defaultDialog.isTouchDismiss(false);
		defaultDialog.addTitle("温馨提示");
		defaultDialog.addContent(resultNote);
		defaultDialog.addConfirmButton("重新登录");
		defaultDialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View view) {
				// Opens login and clears the stored UUID, TOKEN and login flag, so the next
				// session starts from an empty state.
				startActivity(new Intent(context,LoginActivity.class));
				app.setGlobalData("UUID","");
				app.setGlobalData("TOKEN","");
				app.setGlobalData("LOGINSTATUS",false);
				defaultDialog.close();

			}
			});
		defaultDialog.addCancelButton("退出");
		defaultDialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// finishAffinity runs on this activity, not on the context argument, and closes it
				// along with the activities below it in the same task.
				finishAffinity();
				defaultDialog.close();


			}
		});
		defaultDialog.show();
	}


	@Override
	public void onErrorResponse(VolleyError error,Object tag) {
		// Network failure path: close the loading dialog, tell the user, and give subclasses
		// handError with null arguments.
		DialogUtil.closeDialog();
		DialogUtil.showTipDialog("请求出错,请重试.",this);
		handError(null,null);
	}
	@Override
	public void onSuccessResponse(JSONObject response,Object tag) {

		try {
			// decode returns the same object unless isEncrypt is set.
			JSONObject res = decode(response);
			// getInt and getString throw JSONException when result or resultNote is missing, which
			// leads to the format-error branch below.
			int result = res.getInt("result");
			String resultNote = res.getString("resultNote");
			if (result != 0) {// 失败
				// -1 means the session must be renewed; handError is not called in this case.
				if (result == -1) {
					DialogUtil.closeDialog();
					showAgainLoginDialog(resultNote, this);
				}else {
					DialogUtil.closeDialog();
					// The tip and handError are guarded separately, so a failure while showing the
					// tip still lets the subclass handle the error.
					try {
						DialogUtil.showTipDialog(resultNote, this);
					}catch (Exception e1){
						e1.printStackTrace();
					}
					try{
						handError(res,tag);
					}catch (Exception e1){
						e1.printStackTrace();
					}
				}
			} else {
				DialogUtil.closeDialog();
				handSuccess(res,tag);
			}
		} catch (JSONException e) {
			DialogUtil.showTipDialog("返回数据格式错误.",this);
			e.printStackTrace();
			handError(null,null);
		}catch (Exception e1){
			// Any other failure, including one thrown by decode or by handSuccess, is logged and
			// reported as handError(null, null).
			e1.printStackTrace();
			handError(null,null);
		}

	}
	private JSONObject decode(JSONObject object) throws Exception{
		if(isEncrypt){
			// Encrypted responses carry the ciphertext in a key field; the decrypted text must
			// itself be a JSON object, or a JSONException is thrown.
			String key = object.get("key").toString();
			String decrypt = AESOperator.decrypt(key);
			object = new JSONObject(decrypt);
		}
		return object;

	}
}
