/*
 * Lists the user's saved shipping addresses and lets them be added, edited, deleted or made the
 * default. Each time the screen resumes it requests the list under the tag "getShipAddress".
 * handSuccess routes each response by its tag, and updateAddress refills the dataAddress list that
 * the adapter displays. Delete and set-default requests carry their own tags and, on success, send
 * the same list request again, so the screen is refreshed from the server. Add and edit open
 * WriteAddressActivity, and the list reloads when this activity resumes afterwards.
 */
package com.fenradex.jinrizuji.app.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.AdminAddressAdapter;
import com.fenradex.jinrizuji.app.bean.AddressList;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.util.RecycleLayoutManger;
import com.fenradex.jinrizuji.app.widget.DefaultDialog;
import com.fenradex.jinrizuji.app.widget.MyRecyclerView;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.T;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdministerAddressActivity extends BaseActivity implements View.OnClickListener, AdminAddressAdapter.AdminAddressListener
{
	private MyRecyclerView myRecyclerView;
	private Button btnAdd;
	private TextView tvNoAddress;
	private AdminAddressAdapter adminAddressAdapter;
	/**
	 * Passed to the adapter in initData and refilled in place by updateAddress, which then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<AddressList> dataAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_administer_address);
		// initData must run before initListener, because initListener registers this activity on
		// the adapter that initData creates; swapping the calls would dereference a null adapter.
		initView();
		initData();
		initListener();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Fetching here rather than in onCreate reloads the list when the user returns from
		// WriteAddressActivity after an add or edit.
		HttpSend.postReceivingAddress(app.getGlobalData("UUID", "").toString(), "getShipAddress", this);
	}
	public void initView()
	{
		setTitle("管理常用地址");
		myRecyclerView = (MyRecyclerView) findViewById(R.id.myRecyclerView);
		myRecyclerView.setLayoutManager(new RecycleLayoutManger(this));
		btnAdd = (Button) findViewById(R.id.button);
		tvNoAddress = (TextView) findViewById(R.id.textView1);
	}
	public void initListener()
	{
		btnAdd.setOnClickListener(this);
		adminAddressAdapter.setAdminAddressListener(this);
	}
	public void initData()
	{
		dataAddress = new ArrayList<AddressList>();
		adminAddressAdapter = new AdminAddressAdapter(this, dataAddress, R.layout.item_administer_address);
		myRecyclerView.setAdapter(adminAddressAdapter);
	}
	@Override
	protected void handSuccess(JSONObject result, Object tag)
	{
		super.handSuccess(result, tag);
		// Responses are routed by the tag string passed to the matching HttpSend call; each branch
		// handles one kind of request.
		if (tag.equals("getShipAddress"))
		{
			try
			{
				JSONObject detail = result.getJSONObject("detail");
				// When the server sends no dataList, updateAddress is skipped, so the previous
				// rows and the empty-state view stay as they were.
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
		if (tag.equals("deleteShipAddress"))
		{
			T.showShort(this, "删除地址成功");
			// A successful delete re-requests the list instead of removing the row locally, so the
			// display comes from the server's copy.
			HttpSend.postReceivingAddress(app.getGlobalData("UUID", "").toString(), "getShipAddress", this);
		}
		if (tag.equals("setDefaultAddress"))
		{
			// The new default is shown only after the reloaded list arrives.
			HttpSend.postReceivingAddress(app.getGlobalData("UUID", "").toString(), "getShipAddress", this);
		}
	}
	public void updateAddress(JSONArray array)
	{
		// Cleared first so a reload replaces the rows instead of appending to them. A missing key
		// in any entry throws out of the loop before the visibility switch and the adapter
		// notification run.
		dataAddress.clear();
		try
		{
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject data = array.getJSONObject(i);
				AddressList addressList = new AddressList(data.getString("isDefault"), data.getString("address"), data.getString("province"), data.getString("city"), data.getString("phone"),
						data.getString("district"), data.getString("id"), data.getString("shipName"));
				dataAddress.add(addressList);
			}
			// Exactly one of the list and the empty-state text is visible: with three entries the
			// list shows, and with an empty dataList array the text shows.
			if (dataAddress.size() > 0)
			{
				myRecyclerView.setVisibility(View.VISIBLE);
				tvNoAddress.setVisibility(View.GONE);
			} else
			{
				myRecyclerView.setVisibility(View.GONE);
				tvNoAddress.setVisibility(View.VISIBLE);
			}
			adminAddressAdapter.notifyDataSetChanged();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v)
	{
		if (v.getId() == btnAdd.getId())
		{
			Intent intent = new Intent(this, WriteAddressActivity.class);
			// Passes "add" as the type. onAddressWrite passes "update" together with the
			// addressId; these are the two modes this screen opens WriteAddressActivity with.
			intent.putExtra("title", "新建地址");
			intent.putExtra("type", "add");
			startActivity(intent);
		}
	}
	@Override
	public void onAddressWrite(String addressId)
	{
		Intent intent = new Intent(this, WriteAddressActivity.class);
		intent.putExtra("title", "修改地址");
		intent.putExtra("type", "update");
		intent.putExtra("addressId", addressId);
		startActivity(intent);
	}
	@Override
	public void onAddressDelete(String addressId)
	{
		// Deletion waits for confirmation in a dialog, and only its confirm button sends the
		// request.
		showDefaultDialog(addressId);
	}
	@Override
	public void onSetDefaultAddress(String addressId)
	{
		// Nothing changes locally here; the list is fetched again when the "setDefaultAddress"
		// response arrives.
		HttpSend.postSetDefaultAddress(app.getGlobalData("UUID", "").toString(), addressId, "setDefaultAddress", this);
	}
	public void showDefaultDialog(final String addressId)
	{
		final DefaultDialog defaultDialog = new DefaultDialog(this);
		defaultDialog.addTitle("温馨提示");
		defaultDialog.addContent("确认要删除该地址吗？");
		defaultDialog.addConfirmButton("确认");
		defaultDialog.setConfirmClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0)
			{
				// The outer activity is passed as the callback so the response reaches its
				// handSuccess under the "deleteShipAddress" tag. addressId is declared final so
				// this listener can capture it.
				HttpSend.postDeleteShipAddress(app.getGlobalData("UUID", "").toString(), addressId, "deleteShipAddress", AdministerAddressActivity.this);
				defaultDialog.close();
			}
		});
		defaultDialog.addCancelButton("取消");
		defaultDialog.setCancelClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0)
			{
				defaultDialog.close();
			}
		});
		defaultDialog.show();
	}
}
