/*
 * Shows the user's rental orders on three swipeable tabs (in progress, completed and cancelled),
 * each backed by a fragment built once in initView and held in fragmentList in tab order. Every
 * onResume and every pull-to-refresh calls onPost, which posts one request tagged "getAllOrder"
 * with the stored UUID. handSuccess then splits the response's detail object into its active,
 * completed and cancel arrays and hands each to an update method that refills the matching
 * fragment's list. The isFirst flag makes the in-progress tab get onHiddenChanged(true) after its
 * first load or after a refresh, and selecting a new tab sends that same call to the tab's
 * fragment.
 */
package com.fenradex.jinrizuji.app.activity.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.bean.RentOrderList;
import com.fenradex.jinrizuji.app.fragment.rentorder.CancelledFragment;
import com.fenradex.jinrizuji.app.fragment.rentorder.CompletedFragment;
import com.fenradex.jinrizuji.app.fragment.rentorder.ConductFragment;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.widget.TabPageIndicator;
import com.fenradex.jinrizuji.app.widget.VpSwipeRefreshLayout;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [租赁订单]
 * 
 */
public class RentOrderActivity extends BaseActivity{

	private ViewPager viewPager;
	private TabPageIndicator indicator;

	/**
	 * Index 0, 1 and 2 must match CONTENT's order, because getItem and onPageSelected look
	 * fragments up by page position.
	 */
	private ArrayList<Fragment> fragmentList;
	private ConductFragment conductFragment;
	private CompletedFragment completedFragment;
	private CancelledFragment cancelledFragment;
	
	/**
	 * Tab titles; the array's length also fixes the page count.
	 */
	private String CONTENT[] = new String[] { "进行中", "已完成", "已取消" };

	private VpSwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Set true on creation and on refresh, and cleared once updateActive finishes, so only the
	 * first active-list load after each of those re-notifies tab 0.
	 */
	public boolean isFirst = true;
	/**
	 * Last page position seen by onPageSelected; it starts at -1 so the first selection of any
	 * page, including page 0, passes the inequality check.
	 */
	int index = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_order);
		initView();
	}

	public void initView() {

		setTitle("租赁订单");
		FragmentPagerAdapter adapter = new RentOrderMainAdapter(getSupportFragmentManager());

		
		fragmentList = new ArrayList<Fragment>();
		conductFragment = new ConductFragment();
		completedFragment = new CompletedFragment();
		cancelledFragment = new CancelledFragment();
		fragmentList.add(conductFragment);
		fragmentList.add(completedFragment);
		fragmentList.add(cancelledFragment);
		// Each fragment is given a back-reference to this activity.
		conductFragment.setRendOrderActivity(this);
		completedFragment.setRendOrderActivity(this);
		cancelledFragment.setRendOrderActivity(this);
		
		swipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// The activity itself is the refresh listener, so pulling down lands in onRefresh below.
		swipeRefreshLayout.setOnRefreshListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Reselecting the current page does nothing, while a new position is stored and
				// its fragment gets onHiddenChanged(true); swiping from page 0 to page 1, for
				// example, notifies completedFragment once.
				if(index != position){
					index = position;
					fragmentList.get(position).onHiddenChanged(true);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	@Override
	protected void onResume() {
		// Reloads the orders every time the screen comes back to the front, so returning from
		// another screen refreshes all three lists.
		onPost();
		super.onResume();
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Re-arms isFirst so that the reload notifies tab 0 again.
		isFirst = true;
		onPost();
		// The spinner is stopped right after the request is sent, not when its response arrives.
		swipeRefreshLayout.setRefreshing(false);
	}
	
	public void onPost(){
		// handSuccess matches the tag "getAllOrder" to route the reply; the UUID falls back to an
		// empty string when none is stored.
		HttpSend.postAllOrder(app.getGlobalData("UUID", "").toString(), "getAllOrder", this);
	}

	class RentOrderMainAdapter extends FragmentPagerAdapter {

		public RentOrderMainAdapter(FragmentManager fm) {
			super(fm);
		}

		// Pages are never destroyed so the fragments keep their state
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * The older View overload is emptied as well, so neither destroy path removes a page's
		 * fragment.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position within the three titles; toUpperCase leaves these
			// Chinese titles unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
	/**
	 * Sends onHiddenChanged(true) to every non-null fragment that the support manager reports as
	 * visible; a null list is skipped.
	 */
	public void getVisibleFragment(){
		FragmentManager fragmentManager = this.getSupportFragmentManager();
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
	protected void handSuccess(JSONObject response, Object tag) {
		super.handSuccess(response, tag);
		// Only the order-list reply is handled here; other tags reach only the base class.
		if(tag.equals("getAllOrder")){
			try {
				JSONObject jsonObject = response.getJSONObject("detail");
				// Each of the three arrays is optional: a missing or JSON-null key leaves that
				// fragment's list as it was, while a present but empty array clears it. A parse
				// error in one array stops the later ones, since all three share this try.
				if(!jsonObject.isNull("active")){
					updateActive(jsonObject.getJSONArray("active"));
				}
				if(!jsonObject.isNull("completed")){
					updateCompleted(jsonObject.getJSONArray("completed"));
				}
				if(!jsonObject.isNull("cancel")){
					updateCancel(jsonObject.getJSONArray("cancel"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 进行中
	 * @param jsonArray
	 */
	public void updateActive(JSONArray jsonArray){
		// The list is cleared before parsing, so a missing field partway through leaves it holding
		// only the items read so far, and the catch then skips the final init and the isFirst
		// update.
		conductFragment.dataActive.clear();
		try {
			for(int i=0 ; i< jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Every listed key must be present, since getString throws JSONException on a
				// missing one; only active orders also read rightMsg and status.
				RentOrderList rentOrderList = new RentOrderList.Builder().versionType(jsonObject.getString("versionType"))
						.msg(jsonObject.getString("msg")).orderNo(jsonObject.getString("orderNo"))
						.color(jsonObject.getString("color")).capicity(jsonObject.getString("capicity"))
						.statusName(jsonObject.getString("statusName")).productLogo(jsonObject.getString("productLogo"))
						.productName(jsonObject.getString("productName")).network(jsonObject.getString("network"))
						.orderId(jsonObject.getString("orderId")).rightMsg(jsonObject.getString("rightMsg"))
						.status(jsonObject.getString("status")).build();
				conductFragment.dataActive.add(rentOrderList);
				// init() runs after each added item, and once more after the loop so that an empty
				// array shows the empty text.
				conductFragment.init();
			}
			conductFragment.init();
			// Tab 0 is notified only on the first load after creation or refresh; later onResume
			// reloads refill the list without that call.
			if(isFirst){
				fragmentList.get(0).onHiddenChanged(true);
			}
			isFirst = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 已取消
	 * @param jsonArray
	 */
	public void updateCancel(JSONArray jsonArray){
		cancelledFragment.dataCancle.clear();
		try {
			// Each cancelled item goes both straight into dataCancle and into this separate list,
			// which setDataCancle receives after the loop.
			List<RentOrderList> cancel = new ArrayList<RentOrderList>();
			for(int i =0 ; i< jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				RentOrderList rentOrderList = new RentOrderList.Builder().versionType(jsonObject.getString("versionType"))
						.msg(jsonObject.getString("msg")).orderNo(jsonObject.getString("orderNo"))
						.color(jsonObject.getString("color")).capicity(jsonObject.getString("capicity"))
						.statusName(jsonObject.getString("statusName")).productLogo(jsonObject.getString("productLogo"))
						.productName(jsonObject.getString("productName")).network(jsonObject.getString("network"))
						.orderId(jsonObject.getString("orderId")).build();
				cancelledFragment.dataCancle.add(rentOrderList);
				cancel.add(rentOrderList);
			}
			cancelledFragment.setDataCancle(cancel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 已完成
	 * @param jsonArray
	 */
	public void updateCompleted(JSONArray jsonArray){
		// Parses the same fields as the cancelled list; init runs after each item and once more
		// after the loop, so an empty array still refreshes the fragment.
		completedFragment.dataCompleted.clear();
		try {
			for(int i=0 ; i< jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				RentOrderList rentOrderList = new RentOrderList.Builder().versionType(jsonObject.getString("versionType"))
						.msg(jsonObject.getString("msg")).orderNo(jsonObject.getString("orderNo"))
						.color(jsonObject.getString("color")).capicity(jsonObject.getString("capicity"))
						.statusName(jsonObject.getString("statusName")).productLogo(jsonObject.getString("productLogo"))
						.productName(jsonObject.getString("productName")).network(jsonObject.getString("network"))
						.orderId(jsonObject.getString("orderId")).build();
				completedFragment.dataCompleted.add(rentOrderList);
				completedFragment.init();
			}
			completedFragment.init();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
