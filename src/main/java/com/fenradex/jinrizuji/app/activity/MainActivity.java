/*
 * Hosts three bottom tabs (home, bill and mine), each backed by a fragment that is created on
 * first display and afterwards only hidden or shown inside the R.id.fragment container. changeTab
 * updates the tab icons and label colours and records currentTab, while setTab does the fragment
 * work by hiding every fragment created so far and then adding or showing the chosen one in a
 * single transaction. Tab changes come from taps, from the "type" global value read in onResume,
 * from the INTENT_TAG extra in onNewIntent and from saved state. Opening the bill tab by tap needs
 * the LOGINSTATUS flag; without it the login screen opens instead.
 */
package com.fenradex.jinrizuji.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.my.RentOrderActivity;
import com.fenradex.jinrizuji.app.fragment.BillFragment;
import com.fenradex.jinrizuji.app.fragment.HomeFragment;
import com.fenradex.jinrizuji.app.fragment.MineFragment;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.L;
import com.fenradex.jinrizuji.framework.util.T;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	//底部tab
	private LinearLayout linear1,linear2,linear3;
	private ImageView imageView1,imageView2,imageView3;
	private TextView tv_home,tv_order,tv_mine;
	//Fragment
	private FragmentManager fragmentManager;

	/**
	 * Each fragment field stays null until its tab is first shown; a null field is how setTab and
	 * hideFragments tell "not yet added" from "added".
	 */
	private BillFragment billFragment;//账单
	private HomeFragment homeFragment;//租机

	private MineFragment mineFragment;

    public static MainActivity mainActivity;
	public static final String POSITION = "position", INTENT_TAG = "intent_tag";

	/**
	 * Tab index: 0 home, 1 bill, 2 mine. changeTab compares against it, so tapping the tab that is
	 * already selected does nothing.
	 */
	private int currentTab = 0;//标记,默认第一个页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
        // Static reference to the latest instance. It is set on every create and cleared when that
        // instance is destroyed.
        mainActivity =this;

	}

	public void initView() {
		fragmentManager = this.getSupportFragmentManager();
		linear1 =(LinearLayout) findViewById(R.id.linearLayout1);
		linear2 =(LinearLayout) findViewById(R.id.linearLayout2);
		linear3 =(LinearLayout) findViewById(R.id.linearLayout3);
		imageView1 =(ImageView) findViewById(R.id.imageView1);
		imageView2 =(ImageView) findViewById(R.id.imageView2);
		imageView3 =(ImageView) findViewById(R.id.imageView3);
		tv_home = findViewById(R.id.tv_home);
		tv_order = findViewById(R.id.tv_order);
		tv_mine = findViewById(R.id.tv_mine);
		linear1.setOnClickListener(this);
		linear2.setOnClickListener(this);
		linear3.setOnClickListener(this);

		// Calls setTab rather than changeTab, because currentTab already starts at 0 and
		// changeTab(0) would return without adding the home fragment; the selected-tab icons at
		// start come from the layout.
		setTab(0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linearLayout1:
			changeTab(0);
			break;
		case R.id.linearLayout2:
			// The tab only switches when the global login flag is true; otherwise the user gets a
			// toast and the login screen, and currentTab is unchanged.
			if(app.getGlobalData("LOGINSTATUS", false)){//如果登录了
				changeTab(1);
			}else{
				T.showShort(MainActivity.this, "请先登录");
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.linearLayout3:
			changeTab(2);
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public void changeTab(int newTab) {

		// Icon, colour and fragment updates all run only for a real change; for example,
		// changeTab(1) while currentTab is 1 leaves everything as it is.
		if (newTab != currentTab) {
			switch (newTab) {
			case 0:
				imageView1.setImageResource(R.mipmap.home_select);
				imageView2.setImageResource(R.mipmap.order);
				imageView3.setImageResource(R.mipmap.mine);
				setTab(0);
				currentTab = 0;
				tv_home.setTextColor(getResources().getColor(R.color.color_theme));
				tv_mine.setTextColor(getResources().getColor(R.color.text_333333));
				tv_order.setTextColor(getResources().getColor(R.color.text_333333));
				break;
			case 1:
				imageView1.setImageResource(R.mipmap.home);
				imageView2.setImageResource(R.mipmap.order_select);
				imageView3.setImageResource(R.mipmap.mine);
				setTab(1);
				currentTab = 1;
				tv_home.setTextColor(getResources().getColor(R.color.text_333333));
				tv_mine.setTextColor(getResources().getColor(R.color.text_333333));
				tv_order.setTextColor(getResources().getColor(R.color.color_theme));
				break;
			case 2:
				imageView1.setImageResource(R.mipmap.home);
				imageView2.setImageResource(R.mipmap.order);
				imageView3.setImageResource(R.mipmap.mine_select);
				setTab(2);
				currentTab = 2;
				tv_home.setTextColor(getResources().getColor(R.color.text_333333));
				tv_mine.setTextColor(getResources().getColor(R.color.color_theme));
				tv_order.setTextColor(getResources().getColor(R.color.text_333333));
				break;
			}
		}
	}

	/**
	 * 显示指定位置的Fragment，首次显示时创建并添加
	 */
	private void setTab(int position) {
		// Hiding first and then adding or showing keeps exactly one created fragment visible in
		// the shared container.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (position) {
		case 0:
			if (homeFragment == null) {
			    homeFragment = new HomeFragment();
				transaction.add(R.id.fragment, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
			break;
		case 1:
			if (billFragment == null) {
			    billFragment = new BillFragment();
				transaction.add(R.id.fragment, billFragment);
			} else {
				transaction.show(billFragment);
			}
			break;
		case 2:
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.fragment, mineFragment);
			} else {
				transaction.show(mineFragment);
			}
			break;
		}
		// Commits even after the state has been saved, so a tab switch that happens late, such as
		// from onActivityResult, does not throw; the change may then not be in the saved state.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 隐藏所有的Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null){
            transaction.hide(homeFragment);
        }
		if (billFragment != null){
            transaction.hide(billFragment);
        }
		if (mineFragment != null){
            transaction.hide(mineFragment);
        }


	}

	@Override
	protected void onResume() {
		getVisibleFragment();
		// A "type" value of "1" selects the bill tab and "2" the home tab; the value is reset to
		// "" right after, so each request acts on one resume only.
		if(app.getGlobalData("type","").toString().equals("1")){
			changeTab(1);
			app.setGlobalData("type", "");
		}else if(app.getGlobalData("type","").toString().equals("2")){
            changeTab(0);
            app.setGlobalData("type", "");
        }
		super.onResume();
	}
	/**
	 * Calls onHiddenChanged(true) on each fragment the manager reports as visible; the list may
	 * hold null entries, which are skipped.
	 */
	public void getVisibleFragment(){
		FragmentManager fragmentManager =getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		if(fragments != null){
			for(Fragment fragment : fragments){
				if(fragment != null && fragment.isVisible()){
					fragment.onHiddenChanged(true);
				}
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(POSITION, currentTab);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The new instance shows home (initView); the saved tab is shown again.
		changeTab(savedInstanceState.getInt(POSITION, 0));
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		if (mainActivity == this) {
			mainActivity = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10 returning result 100 matters here; setTab(currentTab) hides all created
		// fragments and shows the current one again.
		if(requestCode==10&&resultCode==100){

			L.i("currentTab",currentTab+"");
			setTab(currentTab);
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Back is consumed here and passed to exitApplication, so the default finish of this
			// activity does not run.
			exitApplication(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			String tag = intent.getStringExtra(INTENT_TAG);
			// A missing or empty tag returns at once and leaves the tab unchanged.
			if (TextUtils.isEmpty(tag)) {
				return;
			}
			switch (tag) {
				case "home":
					changeTab(0);
					break;
				case "payBill":
					changeTab(1);
					break;
				case "login":
					changeTab(2);
					break;
                // Opens the rent order list on top and switches this screen to the home tab behind
                // it.
                case "orderList":
                    startActivity(new Intent(this, RentOrderActivity.class));
					changeTab(0);
				    break;
				default:
					break;
			}
		}
		super.onNewIntent(intent);
	}
}
