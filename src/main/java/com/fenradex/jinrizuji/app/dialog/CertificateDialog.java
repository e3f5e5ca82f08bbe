package com.fenradex.jinrizuji.app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.activity.certificate.AuthActivity;
import com.fenradex.jinrizuji.app.activity.certificate.CertificateIdActivity;
import com.fenradex.jinrizuji.app.activity.certificate.CertificateIdErrorActivity;
import com.fenradex.jinrizuji.app.activity.certificate.ContactsActivity;

/**
 * Prompt that opens one certificate screen. The target depends on the state string given through
 * setState.
 */
public class CertificateDialog extends DialogFragment implements View.OnClickListener {
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = View.inflate(getContext(), R.layout.dialog_certificate, null);
		initView(view);
		return initDialog(view);
	}

	private String state;

	private void initView(View view) {
		view.findViewById(R.id.btn_close).setOnClickListener(this);
		view.findViewById(R.id.btn_certificate).setOnClickListener(this);
	}

	/**
	 * 初始化Dialog
	 */
	private Dialog initDialog(View view) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// A touch outside the dialog cancels it without starting any screen.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// Dims the screen behind the dialog by half. The transparent background lets the layout's
		// own shape show.
		windowParams.dimAmount = 0.5f;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setAttributes(windowParams);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Falls through on purpose, so starting the screen also closes the dialog.
		case R.id.btn_certificate:
			create();
		case R.id.btn_close:
			dismiss();
			break;
		}
	}


	/**
	 * 设置显示条目
	 */
	public void setState(String state) {
		// Must be called before the confirm button is tapped, because create switches on this
		// value; without it the button only closes the dialog.
		this.state = state;
	}

	/**
	 * 确定跳转
	 */
	private void create() {
		Intent intent = null;
		// Known codes: "1" is real-name, "2" is personal info, "3" is the Zhima check, and "4" is
		// emergency contacts. Any other state, or none, starts no screen.
		switch (String.valueOf(state)) {
		case "1":
			//实名认证
			intent = new Intent(getContext(), CertificateIdActivity.class);
			break;
		case "2":
			//个人信息
			intent = new Intent(getContext(), CertificateIdErrorActivity.class);
			break;
		case "3":
			//芝麻认证
			intent = new Intent(getContext(), AuthActivity.class);
			break;
		case "4":
			//紧急联系人
			intent = new Intent(getContext(), ContactsActivity.class);
			break;
		}
		if (intent != null) {
			getActivity().startActivity(intent);
		}
	}
}
