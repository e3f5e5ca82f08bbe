/*
 * Binds a read-only address row from an AddressList item, with no click handling of its own; the
 * default address is marked by a colored prefix.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.text.Html;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.bean.AddressList;
import com.fenradex.jinrizuji.framework.adapter.MainAdapter;

import java.util.ArrayList;

public class CheckAddressAdapter extends MainAdapter{
	
	private Context mContext;
	private ArrayList<?> data;

	public CheckAddressAdapter(Context context, ArrayList<?> data,int resId) {
		super(context, data, resId);
		this.mContext = context;
		this.data = data;
	}

	@Override
	public void onSetView(ObjectViewHolder objectViewHolder, int position) {
		// Items must be AddressList, otherwise this cast fails.
		AddressList addressList = (AddressList) data.get(position);
		objectViewHolder.getTextView(R.id.textView1).setText(addressList.getName());
		objectViewHolder.getTextView(R.id.textView2).setText(addressList.getPhone());
		
		if("1".equals(addressList.getIsDefault())){
			// Html.fromHtml turns the font tag into a colored span, so only the "[默认地址]:" prefix
			// shows in #FF4500 and the address after it keeps the normal color.
			String addressStr = "<font color=\"#FF4500\">"+"[默认地址]:"+"</font>"+addressList.getProvince()+addressList.getCity()+addressList.getDistrict()+addressList.getDetailAddress();
			objectViewHolder.getTextView(R.id.textView3).setText(Html.fromHtml(addressStr));
		}else{
			objectViewHolder.getTextView(R.id.textView3).setText(addressList.getProvince()+addressList.getCity()+addressList.getDistrict()+addressList.getDetailAddress());
		}
	}
	
	
	
}
