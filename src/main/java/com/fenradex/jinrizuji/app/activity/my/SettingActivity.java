/*
 * Settings screen with three click targets routed through one onClick: the version row, the about
 * row, which opens PublicWebViewActivity with the about_url extra this screen was started with,
 * and sign-out, which clears the stored UUID, TOKEN and login flag, opens LoginActivity and
 * finishes this screen.
 */
package com.fenradex.jinrizuji.app.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.LoginActivity;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;

/**
 * [设置]
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout linearVersion,linearAbout;	//版本更新，关于我们
	private Button btnSignOut;	//退出登录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		initView();
		initListener();
	}
	
	public void initView(){
		setTitle("设置");
		
		linearVersion = (LinearLayout) findViewById(R.id.linearLayout1);	//版本更新
		linearAbout = (LinearLayout) findViewById(R.id.linearLayout2);	//关于我们
		btnSignOut = (Button) findViewById(R.id.button1);	//退出
	}
	
	public void initListener(){
		linearVersion.setOnClickListener(this);
		linearAbout.setOnClickListener(this);
		btnSignOut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == linearVersion.getId()){	//版本更新
			
		}else{
			if(v.getId() == linearAbout.getId()){	//关于我们
				Intent intent = new Intent(this,PublicWebViewActivity.class);
				intent.putExtra("name", "关于我们");
				// An absent about_url extra becomes an empty string rather than null.
				intent.putExtra("url", getIntentExtra("about_url","").toString());
				startActivity(intent);
				
			}else if(v.getId() == btnSignOut.getId()){	//退出
				app.setGlobalData("UUID", "");
				app.setGlobalData("TOKEN", "");
				app.setGlobalData("LOGINSTATUS", false);
				Intent intent = new Intent(this ,LoginActivity.class);
				startActivity(intent);
				// Finishing after starting login removes settings from the back stack, so going
				// back from login does not return here.
				finish();
			}
		}
	}
}
