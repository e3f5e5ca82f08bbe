/*
 * Form for adding or editing one shipping address. When started with type "update" it shows the
 * delete button, keeps addressId and fetches the saved address, and the reply fills the fields;
 * any other type starts an empty form in add mode. Province, city and district are kept in three
 * string fields, set either by that reply or by the picker dialog, and the save button checks the
 * inputs in order before posting an add or an update request. Every network reply comes back
 * through handSuccess, where its tag picks the action, and the delete and leave prompts share one
 * confirmation dialog chosen by a type code.
 */
package com.fenradex.jinrizuji.app.activity.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.util.HttpSend;
import com.fenradex.jinrizuji.app.widget.ChangeListenerEditText;
import com.fenradex.jinrizuji.app.widget.CheckAddressDialog;
import com.fenradex.jinrizuji.app.widget.DefaultDialog;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.T;
import com.fenradex.jinrizuji.framework.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [编辑地址]
 */
public class WriteAddressActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,TextWatcher{

	private ChangeListenerEditText etName,etPhone,etDetailAddress;	//姓名，电话，详细地址
	private Switch switchDefault;	//默认地址
	private LinearLayout linearCheckProvice;	//省份，城市，县/区
	private TextView tvProvice;	//省份，城市，县/区
	private Button btnDelete;	//删除
	
	private View viewBack;
	
	/**
	 * These three values are kept apart from tvProvice's text because they, not the label, are
	 * what save sends and what the picker opens on.
	 */
	private String proviceName = "";
	private String cityName = "";
	private String districtName = "";
	
	/**
	 * Sent as is: "1" marks the default address and "0" does not; it starts as "1" until the
	 * switch or the loaded address changes it.
	 */
	private String isDefault = "1";

	private boolean isAddAddress = true;
	
	private String addressId = "";
	
	/**
	 * When true, both the back view and the back key show the leave prompt instead of finishing at
	 * once.
	 */
	public boolean hasUnsavedChanges = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_address);
		
		initView();
		initListener();
	}
	
	public void initView(){
		setTitle(getIntentExtra("title", "").toString());
		setButton("保存");
		
		viewBack = findViewById(R.id.btn_back);	
		etName = (ChangeListenerEditText) findViewById(R.id.editText1);	//姓名
		etPhone = (ChangeListenerEditText) findViewById(R.id.editText2);	//电话
		// Caps the phone number at 11 characters as it is typed.
		etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		etDetailAddress = (ChangeListenerEditText) findViewById(R.id.editText3);	//详细地址
		switchDefault = (Switch) findViewById(R.id.switch1);
		linearCheckProvice = (LinearLayout) findViewById(R.id.linearLayout3);
		tvProvice = (TextView) findViewById(R.id.textView1);	//省，市，县
		btnDelete = (Button) findViewById(R.id.button);	//删除
		
		// Any type other than "update", including none at all, means add mode.
		if("update".equals(getIntentExtra("type", "").toString())){
			btnDelete.setVisibility(View.VISIBLE);
			isAddAddress = false;
			addressId = getIntentExtra("addressId", "").toString();
			// The form fills in only when the reply tagged queryEditorShipAddress arrives.
			HttpSend.postQueryEditorShipAddress(app.getGlobalData("UUID", "").toString(), addressId, "queryEditorShipAddress", this);
		}else{
			btnDelete.setVisibility(View.GONE);
			isAddAddress = true;
		}
	}
	
	public void initListener(){
		
		btnDelete.setOnClickListener(this);
		linearCheckProvice.setOnClickListener(this);
		switchDefault.setOnCheckedChangeListener(this);
		// Only the detail address is watched, for the 60-character cap in onTextChanged.
		etDetailAddress.addTextChangedListener(this);
		viewBack.setOnClickListener(this);
		setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure, showing that field's
				// hint; a detail address of 1 to 4 characters fails the length test and shows the
				// same hint.
				if(ViewUtil.isEmpty(etName)){
					T.showShort(WriteAddressActivity.this, etName.getHint());
				}else if(ViewUtil.isEmpty(etPhone)){
					T.showShort(WriteAddressActivity.this, etPhone.getHint());
				}else if(ViewUtil.isEmpty(tvProvice)){
					T.showShort(WriteAddressActivity.this, "请选择省市区");
				}else if(ViewUtil.isEmpty(etDetailAddress)){
					T.showShort(WriteAddressActivity.this,etDetailAddress.getHint());
				}else if(etDetailAddress.length() < 5){
					T.showShort(WriteAddressActivity.this,etDetailAddress.getHint());
				}else{
					if(isAddAddress){
						// Both requests take the same fields in the same order; update adds
						// addressId just before the tag.
						HttpSend.postAddShipAddress(app.getGlobalData("UUID", "").toString(), proviceName, cityName, districtName, "", etDetailAddress.getEditableText().toString(), etPhone.getEditableText().toString(), etName.getEditableText().toString(), isDefault, "addShipAddress", WriteAddressActivity.this);
					}else{
						HttpSend.postUpdateShipAddress(app.getGlobalData("UUID", "").toString(), proviceName, cityName, districtName, "", etDetailAddress.getEditableText().toString(), etPhone.getEditableText().toString(), etName.getEditableText().toString(), isDefault,addressId ,"updateShipAddress", WriteAddressActivity.this);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == linearCheckProvice.getId()){	//选择省份，城市，县/区
			showCheckAddressDialog();
		}else if(v.getId() == btnDelete.getId()){	//删除地址
			// Type "1" makes the confirm button post a delete for this addressId.
			showDefaultDialog(addressId,"确认要删除该地址吗？","1");
		}else if(v.getId() == viewBack.getId()){
			if(hasUnsavedChanges){
				// Type "2" makes the confirm button simply finish.
				showDefaultDialog("","当前页内容未保存，此时返回会丢失填写信息，确认返回吗？","2");
			}else{
				finish();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			isDefault = "1";
		}else {
			isDefault = "0";
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Editable editable = etDetailAddress.getText();  
        int len = editable.length();  
        // Text longer than 60 characters is cut to its first 60; pasting 70 characters with the
        // cursor at 70 keeps 60 and moves the cursor back to 60. The setText below calls this
        // watcher again, but the 60-character text fails the check, so the cut runs only once.
        if(len > 60)  
      {  
          // The cursor end is read before setText replaces the text.
          int selEndIndex = Selection.getSelectionEnd(editable);  
          String str = editable.toString();  
          //截取新字符串   
          String newStr = str.substring(0,60);  
          etDetailAddress.setText(newStr);  
          editable = etDetailAddress.getText();  
          //新字符串的长度   
          int newLen = editable.length();  
          //旧光标位置超过字符串长度   
          if(selEndIndex > newLen)  
          {    
                // Clamps a cursor that pointed past the cut text to its new end.
                selEndIndex = editable.length();  
          }  
          //设置新光标所在的位置   
          Selection.setSelection(editable, selEndIndex);  
          T.showShort(this, "详细地址最多输入60字");
      }  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handled stays false for the back key whichever branch runs; every other key goes to the
		// superclass.
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(hasUnsavedChanges){
				showDefaultDialog("","当前页内容未保存，此时返回会丢失填写信息，确认返回吗？","2");
			}else{
				finish();
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	protected void handSuccess(JSONObject response, Object tag) {
		super.handSuccess(response, tag);
		// Add, update and delete successes each show a toast and finish; the tags are checked one
		// by one rather than as else-if.
		if(tag.equals("addShipAddress")){
			T.showShort(this, "新增常用地址成功");
			finish();
		}
		if(tag.equals("updateShipAddress")){
			T.showShort(this, "修改常用地址成功");
			finish();
		}
		if(tag.equals("queryEditorShipAddress")){
			try {
				JSONObject jsonObject = response.getJSONObject("detail");
				// A missing key throws and skips every field after it, leaving the form partly
				// filled.
				proviceName = jsonObject.getString("province");
				cityName = jsonObject.getString("city");
				districtName = jsonObject.getString("district");
				tvProvice.setText(proviceName + " " + cityName + " " + districtName);
				etName.setText(jsonObject.getString("shipName"));
				etDetailAddress.setText(jsonObject.getString("address"));
				etPhone.setText(jsonObject.getString("phone"));
				isDefault = jsonObject.getString("isDefault");
				// Any value other than "0" turns the switch on.
				if("0".equals(isDefault)){
					switchDefault.setChecked(false);
				}else{
					switchDefault.setChecked(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(tag.equals("deleteShipAddress")){
			T.showShort(this, "删除地址成功");
			finish();
		}
	}
	
	public void showCheckAddressDialog(){
		CheckAddressDialog addressDialog = new CheckAddressDialog(this);
		addressDialog.setDialogMode(1);
		// The picker opens on the current selection, which is empty strings in add mode.
		addressDialog.setDefault(proviceName, cityName, districtName);
		addressDialog.setOnAddressPickListener(new CheckAddressDialog.OnAddressPickListener() {
			
			@Override
			public void onClick(String province, String city, String county) {
				proviceName = province;
				cityName = city;
				districtName = county;
				tvProvice.setText(province + " " + city + " " + county);
			}
		});
		addressDialog.show();
	}
	
	/**
	 * Type "1" deletes the given addressId and "2" leaves the screen, while any other type only
	 * closes the dialog; addressId is used only for type "1".
	 */
	public void showDefaultDialog(final String addressId, String content,final String type){
		final DefaultDialog defaultDialog = new DefaultDialog(this);
		defaultDialog.addTitle("温馨提示");
		defaultDialog.addContent(content);
		defaultDialog.addConfirmButton("确认");
		defaultDialog.setConfirmClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if(type.equals("1")){
					HttpSend.postDeleteShipAddress(app.getGlobalData("UUID", "").toString(), addressId, "deleteShipAddress", WriteAddressActivity.this);
				}else if(type.equals("2")){
					finish();
				}
				// The dialog closes after the chosen action, whatever the type.
				defaultDialog.close();
			}
		});
		defaultDialog.addCancelButton("取消");
		defaultDialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				defaultDialog.close();
			}
		});
		defaultDialog.show();
	}
}
