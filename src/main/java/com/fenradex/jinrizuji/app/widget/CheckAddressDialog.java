/*
 * Three-wheel province, city and county picker dialog built on BaseDialog. init adds three
 * WheelViews to the picker container, loads data through CheckProviceUtil and fills the wheels in
 * cascade: initProvice calls initCity, which calls initCounty, and each rebuilds its list and
 * adapter from the current index of the wheel above. Moving a wheel resets the indices of the
 * wheels below it to 0, rebuilds them, and writes the chosen names back into CheckProviceUtil's
 * current-name fields. The Sure button hands the three selected strings to OnAddressPickListener
 * and closes the dialog.
 */
package com.fenradex.jinrizuji.app.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.wheelview.AbstractWheelTextAdapter;
import com.fenradex.jinrizuji.app.util.CheckProviceUtil;
import com.fenradex.jinrizuji.app.widget.wheelview.OnWheelChangedListener;
import com.fenradex.jinrizuji.app.widget.wheelview.OnWheelScrollListener;
import com.fenradex.jinrizuji.app.widget.wheelview.WheelView;
import com.fenradex.jinrizuji.framework.util.L;
import com.fenradex.jinrizuji.framework.widget.BaseDialog;

import java.util.ArrayList;

public class CheckAddressDialog extends BaseDialog implements View.OnClickListener {
	
	/**
	 * Text size for the item whose text matches the current selection; every other visible item
	 * gets minTextSize (18). Both values go into each adapter and are used by setTextviewSize.
	 */
	private int maxTextSize = 24;
	private int minTextSize = 18;
	
	private OnAddressPickListener onAddressPickListener;

	private Context context;
	
	private TextView tvCancle;
	private TextView btnSure;
	private TextView btnCancel;
	
	private View vDialog;
	private View vDialogChild;
	private ViewGroup vDialogPicker;
	
	/**
	 * Adapters are replaced, not updated, each time their list is rebuilt; the wheel listeners
	 * read these fields at call time, so they use the newest adapter.
	 */
	private CheckAddressTextAdapter mProviceAdapter;
	private CheckAddressTextAdapter mCityAdapter;
	private CheckAddressTextAdapter mCountyAdapter;
	
	private WheelView wvProvice;
	private WheelView wvCity;
	private WheelView wvCounty;
	
	/**
	 * Backing lists for the three wheels. Each adapter keeps a reference to the same list, and the
	 * init methods clear and refill it in place instead of allocating a new one.
	 */
	private ArrayList<String> array_provice = new ArrayList<String>();
	private ArrayList<String> array_city = new ArrayList<String>();
	private ArrayList<String> array_county = new ArrayList<String>();
	
	public static final int DIALOG_MODE_CENTER = 0;
	public static final int DIALOG_MODE_BOTTOM = 1;
	
	/**
	 * Selection reported on Sure; written by setAddress, by init from the wheels' starting items,
	 * and by each wheel's change listener.
	 */
	private String selectProvice;
	private String selectCity;
	private String selectCounty;
	
	private static final int MAX_YEAR = 2100;
	private static final int MIN_YEAR = 1970;
	
	/**
	 * Set true by setAddress, so once initData or a caller has supplied an address, a later init
	 * does not call initData again.
	 */
	private boolean issetdata = false;
	
	/**
	 * Indices shared by the wheels and the init methods: initCity reads currentNumProvice,
	 * initCounty reads currentNumCity, and each adapter is created at its index.
	 */
	private int currentNumProvice = 0;
	private int currentNumCity = 0;
	private int currentNumCounty = 0;
	
	public CheckAddressDialog(Context mContext) {
		super(mContext, R.layout.dialog_picker_center);
		this.context = mContext;
		init();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		this.vDialogPicker = (ViewGroup) findViewById(R.id.ly_dialog_picker);
		
		// One LayoutParams object with weight 1 is shared by all three wheels, so each gets an
		// equal weight in the container.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		lp.gravity = Gravity.CENTER_VERTICAL;
		
		wvProvice = new WheelView(this.context);
		wvProvice.setLayoutParams(lp);
		vDialogPicker.addView(wvProvice);
		
		wvCity = new WheelView(this.context);
		wvCity.setLayoutParams(lp);
		vDialogPicker.addView(wvCity);
		
		wvCounty = new WheelView(this.context);
		wvCounty.setLayoutParams(lp);
		vDialogPicker.addView(wvCounty);
		
		vDialog = findViewById(R.id.ly_dialog);
		vDialogChild = findViewById(R.id.ly_dialog_child);
		
		tvCancle = (TextView) findViewById(R.id.tv_dialog_title);
		btnSure = (TextView) findViewById(R.id.btn_dialog_sure);
		btnCancel = (TextView) findViewById(R.id.btn_dialog_cancel);
		
		// Both the outer area and the inner panel report to onClick, which closes the dialog for
		// the first and ignores the second.
		vDialog.setOnClickListener(this);
		vDialogChild.setOnClickListener(this);
		
		tvCancle.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		// The cancel button may be absent from the layout, so it is only wired when present.
		if(btnCancel != null) {
			btnCancel.setOnClickListener(this);
		}

		if(!issetdata) {
			initData();
		}
		
		//初始化界面数据
		initProvice();
		
		// Seeds the selection from the wheels' starting items, replacing any names given to
		// setAddress. The adapters are non-null here because initProvice built all three through
		// initCity and initCounty.
		selectProvice = mProviceAdapter.getItemText(currentNumProvice).toString();
		selectCity = mCityAdapter.getItemText(currentNumCity).toString();
		selectCounty = mCountyAdapter.getItemText(currentNumCounty).toString();
		
		wvProvice.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String)mProviceAdapter.getItemText(wheel.getCurrentItem());
				
				L.d("111111111111111");
				
				selectProvice = currentText;
				setTextviewSize(currentText, mProviceAdapter);
				
				currentNumProvice = wheel.getCurrentItem();
				
				// Resetting to 0 must come before initCity: initCounty reads array_city at
				// currentNumCity, and an index kept from the previous province can exceed the new
				// list. For example, city index 12 under a province with 5 cities would throw.
				currentNumCity = 0;
				currentNumCounty = 0;
				
				//重新设置city列表
				initCity();
				
				mCityAdapter = new CheckAddressTextAdapter(context, array_city, currentNumCity, maxTextSize, minTextSize);
				wvCity.setVisibleItems(5);
				wvCity.setViewAdapter(mCityAdapter);
				wvCity.setCurrentItem(currentNumCity);
				
				selectCity = (String)mCityAdapter.getItemText(currentNumCity);
				// mCountyAdapter is the one initCity just rebuilt through initCounty, so this
				// picks the new city's first county.
				selectCounty = (String)mCountyAdapter.getItemText(currentNumCounty);
			}
			
		});
		
		wvProvice.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {}
			// Re-applies the size highlight once scrolling stops, for the item then at the center.
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String)mProviceAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mProviceAdapter);
			}
		});
		
		wvCity.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String)mCityAdapter.getItemText(wheel.getCurrentItem());
				selectCity = currentText;
				setTextviewSize(currentText, mCityAdapter);
				
				currentNumCity = wheel.getCurrentItem();
				
				// Only the county index resets; the province stays, and initCounty rebuilds from
				// the newly chosen city.
				currentNumCounty = 0;
				
				//重新设置county列表
				initCounty();
				
				mCountyAdapter = new CheckAddressTextAdapter(context, array_county, currentNumCounty, maxTextSize, minTextSize);
				wvCounty.setVisibleItems(5);
				wvCounty.setViewAdapter(mCountyAdapter);
				wvCounty.setCurrentItem(currentNumCounty);
				
				selectCounty = (String)mCountyAdapter.getItemText(currentNumCounty);
			}
			
		});
		
		wvCity.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {}
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String)mCityAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mCityAdapter);
			}
		});
		
		wvCounty.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String)mCountyAdapter.getItemText(wheel.getCurrentItem());
				selectCounty = currentText;
				currentNumCounty = wheel.getCurrentItem();
				setTextviewSize(currentText, mCountyAdapter);
				
				// Stores the picked district name in CheckProviceUtil, taken at newValue from the
				// district array of the city name that initCounty last stored there.
				CheckProviceUtil.setmCurrentDistrictName(CheckProviceUtil.getDistrictData().get(CheckProviceUtil.getmCurrentCityName())[newValue]);
			}
			
		});
		
		wvCounty.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {}
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String)mCountyAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mCountyAdapter);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Sure reports the three strings and then reaches the dismiss at the end. The inner panel
		// returns early, so taps on the dialog body do not close it; the title, cancel button,
		// outer area and any other view all end in dismiss.
		if(v == btnSure) {
			if(onAddressPickListener != null) {
				onAddressPickListener.onClick(selectProvice, selectCity, selectCounty);
			}
		} else if(v == btnCancel) {
			
		} else if(v == vDialogChild) {
			return;
		} else if(v.getId() == tvCancle.getId()) {
			this.dismiss();
		} else {
			this.dismiss();
		}
		this.dismiss();
	}
	
	/**
	 * Wheel adapter over one of the shared string lists, drawing each row from the item_birth_year
	 * layout and its tempValue text view. The item count follows the list size at call time, so
	 * refilling the list changes what the adapter reports.
	 */
	private class CheckAddressTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> list;
		protected CheckAddressTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Concatenating with the empty string turns a null entry into the text "null" instead
			// of throwing.
			return "" + list.get(index);
		}
	}
	
	/**
	 * Resizes every text view the adapter has handed out: views whose text equals currentItemText
	 * get maxTextSize and all others minTextSize. Matching is by text, so two rows with the same
	 * name both grow. TextView.setTextSize(float) takes scaled pixels, and a null currentItemText
	 * throws on equals.
	 */
	public void setTextviewSize(String currentItemText, CheckAddressTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTextViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textView = (TextView) arrayList.get(i);
			currentText = textView.getText().toString();

			if (currentItemText.equals(currentText)) {
				textView.setTextSize(maxTextSize);				
			} else {
				textView.setTextSize(minTextSize);
			}
		}

	}
	
	/**
	 * Only DIALOG_MODE_BOTTOM changes anything: it swaps in the bottom layout, the slide animation
	 * and bottom gravity. DIALOG_MODE_CENTER or any other value keeps the center layout set in the
	 * constructor.
	 */
	public void setDialogMode(int dialogMode) {
		if(dialogMode == DIALOG_MODE_BOTTOM) {
			this.resetContent(R.layout.dialog_picker_bottom);
			setAnimation(R.style.AnimationBottomDialog);
			setGravity(Gravity.BOTTOM);//设置底边显示
		}
	}
	
	@Override
	protected int dialogWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}
	
	public interface OnAddressPickListener {
		void onClick(String provice, String city, String county);
	}

	public void setOnAddressPickListener(OnAddressPickListener onAddressPickListener) {
		this.onAddressPickListener = onAddressPickListener;
	}

	/**
	 * Names are matched exactly. When nothing matches, the previous index stays, and if several
	 * entries match, the last one wins. A matched province or city starts the wheels below it at
	 * their first entry, as picking it on the wheel does. A null argument throws
	 * NullPointerException on equals.
	 */
	public void setDefault(String defaultProvice, String defaultCity,
			String defaultCounty) {
		// Fills array_provice first. Each later loop searches the list rebuilt by the match above
		// it, or the existing list when nothing matched.
		initProvice();
		for(int i=0; i < array_provice.size(); i++) {
			if(defaultProvice.equals(array_provice.get(i))) {
				currentNumProvice = i;
				currentNumCity = 0;
				currentNumCounty = 0;
				initCity();
			}
		}
		
		for(int i=0; i < array_city.size(); i++) {
			if(defaultCity.equals(array_city.get(i))) {
				currentNumCity = i;
				currentNumCounty = 0;
				initCounty();
			}
		}
		
		for(int i=0; i<array_county.size(); i++) {
			if(defaultCounty.equals(array_county.get(i))) {
				currentNumCounty = i;
			}
		}
	}

	/**
	 * Loads the address data and adopts CheckProviceUtil's current province, city and district
	 * names as the selection; setAddress also sets issetdata.
	 */
	public void initData() {
		CheckProviceUtil.initProvinceDatas(context);
		setAddress(CheckProviceUtil.getmCurrentProviceName(), CheckProviceUtil.getmCurrentCityName(), CheckProviceUtil.getmCurrentDistrictName());
	}
	
	public void initProvice() {
		if(array_provice.size() > 0) {
			array_provice.clear();
		}
		
		// Data is loaded again on every call. Provinces are copied in the order of
		// getProvinceDatas, so wheel index i is province i.
		CheckProviceUtil.initProvinceDatas(context);
		
			for(int i=0; i<CheckProviceUtil.getProvinceDatas().length; i++){
				array_provice.add(CheckProviceUtil.getProvinceDatas()[i]);
			}
		
		mProviceAdapter = new CheckAddressTextAdapter(context, array_provice, currentNumProvice, maxTextSize, minTextSize);
		wvProvice.setVisibleItems(5);
		wvProvice.setViewAdapter(mProviceAdapter);
		wvProvice.setCurrentItem(currentNumProvice);
		
		initCity();
		initCounty();
	}
	
	public void initCity() {
		if(array_city.size() > 0) {
			array_city.clear();
		}
		
		int pCurrent = currentNumProvice;
		// Indexes getProvinceDatas directly, relying on array_provice holding the same order, so
		// currentNumProvice must be a valid index. The name stored here is the key for the city
		// lookup.
		CheckProviceUtil.setmCurrentProviceName(CheckProviceUtil.getProvinceDatas()[pCurrent]);
		String[] cities = CheckProviceUtil.getCityData().get(CheckProviceUtil.getmCurrentProviceName());
		// A province without cities gets one blank entry, so the city wheel and initCounty always
		// have index 0 to read.
		if (cities == null || cities.length == 0) {
			cities = new String[] { "" };
		}
		
			for(int i=0; i<cities.length; i++){
				array_city.add(cities[i]);
			}
		
		mCityAdapter = new CheckAddressTextAdapter(context, array_city, currentNumCity, maxTextSize, minTextSize);
		wvCity.setVisibleItems(5);
		wvCity.setViewAdapter(mCityAdapter);
		wvCity.setCurrentItem(currentNumCity);
		
		initCounty();
	}
	
	public void initCounty() {
		if(array_county.size() > 0) {
			array_county.clear();
		}
		
		int pCurrent = currentNumCity;
		L.d("currentNumCity:", ""+currentNumCity);
		// Reads the city list initCity built, which has the blank entry of a province without cities.
		// currentNumCity must be within it, or this index throws.
		CheckProviceUtil.setmCurrentCityName(array_city.get(pCurrent));
		String[] areas = CheckProviceUtil.getDistrictData().get(CheckProviceUtil.getmCurrentCityName());
		// Only a missing key gets the blank entry; an empty district array is kept as it is and
		// leaves the county wheel without items.
		if (areas == null) {
			areas = new String[] { "" };
		}
		
			for(int i=0; i<areas.length; i++){
				array_county.add(areas[i]);
			}
		
		mCountyAdapter = new CheckAddressTextAdapter(context, array_county, currentNumCounty, maxTextSize, minTextSize);
		wvCounty.setVisibleItems(5);
		wvCounty.setViewAdapter(mCountyAdapter);
		wvCounty.setCurrentItem(currentNumCounty);
	}
	
	/**
	 * Stores the three names as the selection and marks the data as set, which keeps a later init
	 * from calling initData. init still overwrites these names from the wheels' starting items.
	 */
	public void setAddress(String provice, String city, String county) {
		selectProvice = provice;
		selectCity = city;
		selectCounty = county;
		
		issetdata = true;
	}
}
