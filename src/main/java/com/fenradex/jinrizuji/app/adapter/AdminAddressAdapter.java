/*
 * Fills an address-management row from an AddressList item and turns taps on three regions of the
 * row into callbacks carrying that address's id. MainAdapter drives the binding by calling
 * onSetView for each position. The screen that owns the list supplies an AdminAddressListener
 * through setAdminAddressListener, and until then taps are ignored.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.view.View;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.bean.AddressList;
import com.fenradex.jinrizuji.framework.adapter.MainAdapter;

import java.util.ArrayList;

public class AdminAddressAdapter extends MainAdapter{
	
	private Context mContext;
	/**
	 * Kept alongside the copy given to MainAdapter so onSetView can read items; every element must
	 * be an AddressList or the cast in onSetView fails.
	 */
	private ArrayList<?> data;
	AdminAddressListener adminAddressListener;
	
	public AdminAddressAdapter(Context context, ArrayList<?> data,int resId) {
		super(context, data, resId);
		this.mContext = context;
		this.data = data;
	}

	@Override
	public void onSetView(ObjectViewHolder objectViewHolder, int position) {
		// Declared final so each click handler below reports the id of the item bound at this
		// moment; rebinding a recycled row installs new handlers.
		final AddressList addressList = (AddressList) data.get(position);
		objectViewHolder.getTextView(R.id.textView1).setText(addressList.getName());
		objectViewHolder.getTextView(R.id.textView2).setText(addressList.getPhone());
		// The parts are joined with no separator, so province, city, district and street run
		// together as one string.
		objectViewHolder.getTextView(R.id.textView3).setText(addressList.getProvince()+addressList.getCity()+addressList.getDistrict()+addressList.getDetailAddress());
		// Only the string "1" marks the default address; any other value, including null, shows
		// the "set as default" label and icon.
		if("1".equals(addressList.getIsDefault())){
			objectViewHolder.getImageView(R.id.imageView1).setImageResource(R.mipmap.address_default);
			objectViewHolder.getTextView(R.id.textView).setText("默认地址");
		}else{
			objectViewHolder.getImageView(R.id.imageView1).setImageResource(R.mipmap.address_undefault);
			objectViewHolder.getTextView(R.id.textView).setText("设为默认");
		}
		
		objectViewHolder.getView(R.id.linearLayout1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(adminAddressListener!=null){
					adminAddressListener.onAddressWrite(addressList.getId());
				}
			}
		});
		
		objectViewHolder.getView(R.id.linearLayout2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(adminAddressListener!=null){
					adminAddressListener.onAddressDelete(addressList.getId());
				}
			}
		});
		
		// This handler is installed for the default row too, so tapping it there still calls
		// onSetDefaultAddress.
		objectViewHolder.getView(R.id.linearLayout3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(adminAddressListener!=null){
					adminAddressListener.onSetDefaultAddress(addressList.getId());
				}
			}
		});
	}
	
	public interface AdminAddressListener{
		public void onSetDefaultAddress(String addressId);
		public void onAddressWrite(String addressId);
		public void onAddressDelete(String addressId);
	}
	
	public void setAdminAddressListener(AdminAddressListener adminAddressListener){
		this.adminAddressListener = adminAddressListener;
	}
}
