/*
 * Shows the saved addresses so one can be picked and returned to the caller. The caller may pass a
 * siteId. On every resume the list is fetched again, and updateAddress looks for that id, puts the
 * matching address into a result intent that is reused for the whole life of the activity, and
 * sets result code 0 with the matched id or the -100 sentinel. Item taps are handled only when the
 * screen is launched with type "check"; a tap returns that address and closes the screen. The
 * title button opens AdministerAddressActivity, and the list is fetched again on return.
 */
package com.fenradex.jinrizuji.app.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.CheckAddressAdapter;
import com.fenradex.jinrizuji.app.bean.AddressList;
import com.fenradex.jinrizuji.app.bean.AddressesBean;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.RecycleLayoutManger;
import com.fenradex.jinrizuji.app.widget.MyRecyclerView;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.adapter.MainAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAddressActivity extends BaseActivity implements MainAdapter.onItemOnclickListener
{
	private MyRecyclerView myRecyclerView;
	private CheckAddressAdapter checkAddressAdapter;
	private ArrayList<AddressList> dataAddress;
	/**
	 * -100 is the sentinel for no selected address. It is the default when no extra is passed, and
	 * it is also the value reported when the selected id is no longer in the list.
	 */
	private int siteId = -100;
	/**
	 * A single result intent reused by updateAddress, setBean and onItemOnclick, so extras written
	 * in one place remain for a later setResult.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_address);
		initView();
		initData();
		initListener();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		HttpSend.postReceivingAddress(app.getGlobalData("UUID", "").toString(), "getShipAddress", this);
	}

	public void initView()
	{
		setTitle("选择常用地址");
		setButton("管理");
		myRecyclerView = (MyRecyclerView) findViewById(R.id.myRecyclerView);
		myRecyclerView.setLayoutManager(new RecycleLayoutManger(this));
		intent = new Intent();
	}

	public void initListener()
	{
		setButtonClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(CheckAddressActivity.this, AdministerAddressActivity.class));
			}
		});
		// Without type "check" this activity registers no item listener.
		if ("check".equals(getIntentExtra("type", "").toString()))
		{
			checkAddressAdapter.setonItemOnclickListener(this);
		}
	}

	public void initData()
	{
		dataAddress = new ArrayList<AddressList>();
		checkAddressAdapter = new CheckAddressAdapter(this, dataAddress, R.layout.item_list_address);
		myRecyclerView.setAdapter(checkAddressAdapter);
		// Read in initData, which runs before the first fetch in onResume, so the first list
		// received already knows which id to match.
		siteId = getIntent().getIntExtra("siteId", siteId);
	}

	@Override
	protected void handSuccess(JSONObject result, Object tag)
	{
		super.handSuccess(result, tag);
		if (tag.equals("getShipAddress"))
		{
			try
			{
				JSONObject detail = result.getJSONObject("detail");
				if (!detail.isNull("dataList"))
				{
					JSONArray array = detail.getJSONArray("dataList");
					updateAddress(array);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void updateAddress(JSONArray array)
	{
		dataAddress.clear();
		// Starts at the sentinel and becomes siteId only if some entry's id matches it.
		int matchedSiteId = -100;
		try
		{
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject data = array.getJSONObject(i);
				String id = data.getString("id");
				AddressList addressList = new AddressList(data.getString("isDefault"), data.getString("address"), data.getString("province"), data.getString("city"), data.getString("phone"),
						data.getString("district"), data.getString("id"), data.getString("shipName"));
				dataAddress.add(addressList);
				if (siteId != -100)
				{
					// Example: with siteId 7 and entries with ids 3 and 7, the second entry
					// matches, matchedSiteId becomes 7, and that address is stored as the
					// "address" extra.
					if (Integer.parseInt(id) == siteId)
					{
						matchedSiteId = siteId;
						setBean(addressList);
					}
				}
			}
			// If the selected id is absent, for instance after it was deleted in
			// AdministerAddressActivity, siteId falls back to -100 so later reloads stop looking
			// for it.
			if (matchedSiteId != siteId)
			{
				siteId = matchedSiteId;
			}
			intent.putExtra("siteId", matchedSiteId);
			// The result is set on every reload, so leaving with Back still hands the caller the
			// current siteId.
			setResult(0, intent);
			checkAddressAdapter.notifyDataSetChanged();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Copies the list entry into an AddressesBean, converting the id string to an int, and stores
	 * it in the shared intent as "address". The return value lets onItemOnclick read the converted
	 * id.
	 */
	private AddressesBean setBean(AddressList addressList)
	{
		AddressesBean addressesBean = new AddressesBean();
		addressesBean.setIsDefault(addressList.getIsDefault());
		addressesBean.setProvince(addressList.getProvince());
		addressesBean.setCity(addressList.getCity());
		addressesBean.setPhone(addressList.getPhone());
		addressesBean.setDistrict(addressList.getDistrict());
		addressesBean.setId(Integer.parseInt(addressList.getId()));
		addressesBean.setShipName(addressList.getName());
		addressesBean.setAddress(addressList.getDetailAddress());
		intent.putExtra("address", addressesBean);
		return addressesBean;
	}

	@Override
	public void onItemOnclick(int position)
	{
		AddressList address = dataAddress.get(position);
		AddressesBean addressesBean = setBean(address);
		// Overwrites any siteId written by updateAddress, so the caller receives the id of the
		// tapped row.
		intent.putExtra("siteId", addressesBean.getId());
		setResult(0, intent);
		finish();
	}
}
