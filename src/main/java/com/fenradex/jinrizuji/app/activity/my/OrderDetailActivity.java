/*
 * Order confirmation screen that collects a shipping address, a message and agreement consent
 * before payment. Tapping an address area opens either WriteAddressActivity (request 1) or
 * CheckAddressActivity in "check" mode (request 0), and onActivityResult reads the returned
 * "siteId" extra. onTextChanged caps the message field at 60 characters. The agreement checkbox
 * switches the pay button's background and whether it can be clicked.
 */
package com.fenradex.jinrizuji.app.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;
import com.fenradex.jinrizuji.framework.util.T;

/**
 * 添加订单页
 */
public class OrderDetailActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private RelativeLayout relaAddAddress;
	private RelativeLayout relaCheckAddress;
	private TextView tvConsignee;
	private TextView tvPhone;
	private TextView tvAddress;
	private ImageView imgGoodsLogo;
	private TextView tvGoodsName;
	private TextView tvGoodsInfo;
	private TextView tvGoodsMonthPayment;
	private TextView tvHuaQuota;
	private TextView tvPeriods;
	private TextView tvMonthRent;
	private TextView tvAccIns;
	private TextView tvFirstPayment;
	private EditText etLeaveMessage;
	private CheckBox checkBox;
	private TextView tvAgreement;
	private Button btnPayment;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
		initListener();
	}
	public void initView()
	{
		setTitle("订单确认");
		relaAddAddress = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relaCheckAddress = (RelativeLayout) findViewById(R.id.relativeLayout);
		tvConsignee = (TextView) findViewById(R.id.textView1);
		tvPhone = (TextView) findViewById(R.id.textView2);
		tvAddress = (TextView) findViewById(R.id.textView3);
		imgGoodsLogo = (ImageView) findViewById(R.id.imageView2);
		tvGoodsName = (TextView) findViewById(R.id.textView4);
		tvGoodsInfo = (TextView) findViewById(R.id.textView5);
		tvGoodsMonthPayment = (TextView) findViewById(R.id.textView6);
		tvHuaQuota = (TextView) findViewById(R.id.textView7);
		tvPeriods = (TextView) findViewById(R.id.textView9);
		tvMonthRent = (TextView) findViewById(R.id.textView11);
		tvAccIns = (TextView) findViewById(R.id.textView13);
		tvFirstPayment = (TextView) findViewById(R.id.textView15);
		etLeaveMessage = (EditText) findViewById(R.id.editText1);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		tvAgreement = (TextView) findViewById(R.id.textView16);
		btnPayment = (Button) findViewById(R.id.button);
	}
	public void initListener()
	{
		etLeaveMessage.addTextChangedListener(this);
		relaAddAddress.setOnClickListener(this);
		relaCheckAddress.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);
		btnPayment.setOnClickListener(this);
		tvAgreement.setOnClickListener(this);
	}
	@Override
	public void afterTextChanged(Editable arg0)
	{
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{
	}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{
		// Reads the field's own text rather than arg0, so the truncation below works on the live
		// Editable.
		Editable editable = etLeaveMessage.getText();
		int len = editable.length();
		// Example: pasting into a 55-character message to make 65 characters with the cursor at 65
		// cuts the text to its first 60 characters and moves the cursor to 60; a cursor at 20
		// stays at 20.
		if (len > 60)
		{
			int selEndIndex = Selection.getSelectionEnd(editable);
			String str = editable.toString();
			// 截取新字符串
			String newStr = str.substring(0, 60);
			// setText fires onTextChanged again, but the new length is 60, so the nested call
			// fails the length check and does nothing.
			etLeaveMessage.setText(newStr);
			editable = etLeaveMessage.getText();
			// 新字符串的长度
			int newLen = editable.length();
			// 旧光标位置超过字符串长度
			if (selEndIndex > newLen)
			{
				selEndIndex = editable.length();
			}
			// 设置新光标所在的位置
			Selection.setSelection(editable, selEndIndex);
			T.showShort(this, "留言最多输入60字");
		}
	}
	@Override
	public void onClick(View v)
	{
		if (v.getId() == btnPayment.getId())
		{

		} else if (v.getId() == relaAddAddress.getId())
		{
			Intent intent = new Intent(this, WriteAddressActivity.class);
			intent.putExtra("title", "新建地址");
			intent.putExtra("type", "orderAdd");
			// Request code 1 marks the new-address flow. The "orderAdd" type sets it apart from
			// the "add" and "update" modes that the address management screen uses.
			startActivityForResult(intent, 1);
		} else if (v.getId() == relaCheckAddress.getId())
		{
			Intent intent = new Intent(this, CheckAddressActivity.class);
			intent.putExtra("type", "check");
			// Request code 0 marks a pick from CheckAddressActivity, which returns result code 0
			// with a "siteId" extra, or -100 when nothing matched.
			startActivityForResult(intent, 0);
		} else if (v.getId() == tvAgreement.getId())
		{
			// The agreement page opens in PublicWebViewActivity, with its display name and URL
			// passed as extras.
			Intent intent = new Intent(this, PublicWebViewActivity.class);
			intent.putExtra("name", "今时租机信用用户租赁服务协议");
			intent.putExtra("url", "http://www.baidu.com");
			startActivity(intent);
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
	{
		// Checked gives the pay button the active background and makes it clickable; unchecked
		// greys it and blocks clicks.
		if (isChecked)
		{
			btnPayment.setBackground(getResources().getDrawable(R.mipmap.order_rentphone));
			btnPayment.setClickable(true);
		} else
		{
			btnPayment.setBackground(getResources().getDrawable(R.drawable.bg_linearlayout_grey));
			btnPayment.setClickable(false);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// data不为空并且结果码是0或1的情况下
		if ((data != null) && (resultCode == 0 || resultCode == 1))
		{
			// String.valueOf turns a missing siteId into "null" and an int into its digits, so 7
			// becomes "7"; the value is only shown in a toast.
			String addressId = String.valueOf(data.getExtras().get("siteId"));
			T.showShort(this, addressId);
		}
	}
}
