/*
 * Message dialog from the dialog_default layout with a title, content text and two buttons whose
 * text and click listeners callers set. show does nothing while the dialog is already showing or
 * while the host Activity is finishing, and close dismisses only when showing.
 * isTouchDismiss(false) stops both outside-touch cancel and the back key.
 */
package com.fenradex.jinrizuji.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;

public class DefaultDialog extends Dialog {

	/**
	 * Read by onKeyDown: when false, the back key is consumed and the dialog stays open.
	 */
	private boolean isTouchDismiss = true;// 默认点击空白区域取消

	private TextView tvTitle;

	private TextView tvContent;

	private Button confirm;

	private Button cancle;
	
	private Context mContext;
	
	public DefaultDialog(Context context) {
		super(context, R.style.f_net_dialog);
		this.setContentView(R.layout.dialog_default);
		
		mContext = context;
		
		tvTitle = (TextView) findViewById(R.id.textView1);
		tvContent = (TextView) findViewById(R.id.textView2);
		// confirm is button2 and cancel is button1 in the layout.
		confirm = (Button) findViewById(R.id.button2);
		cancle = (Button) findViewById(R.id.button1);
	}

	@Override
	public void show() {
		if (!isShowing()) {
			if (mContext instanceof Activity) {
				// 宿主Activity正在结束时不显示
				if (!((Activity) mContext).isFinishing()) {
					super.show();
				}
			} else {
				// A context that is not an Activity has no finishing state to check, so the dialog
				// shows directly.
				super.show();
			}
		}
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	public void close() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * 是否可以通过物理按键返回，默认可以
	 * 
	 * @param touchDismiss
	 */
	public void isTouchDismiss(boolean touchDismiss) {
		this.isTouchDismiss = touchDismiss;
		setCanceledOnTouchOutside(touchDismiss);
	}

	public void addTitle(String titleStr) {
		tvTitle.setText(titleStr);
	}

	public void addContent(String contentStr) {
		tvContent.setText(contentStr);
	}

	public void addConfirmButton(String buttonText) {
		confirm.setText(buttonText);
	}

	public void addCancelButton(String buttonText) {
		cancle.setText(buttonText);
	}

	public void setConfirmClickListener(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		cancle.setOnClickListener(listener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!isTouchDismiss && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
