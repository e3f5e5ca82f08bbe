/*
 * Update prompt dialog from the update_version_dialog layout, with a title, current and new
 * version labels, message text, confirm and cancel buttons, a fork button, a progress bar and an
 * update-cancel button. Callers build the prompt by calling the add methods, each of which makes
 * its view visible and sets its text, and attach a click listener to each button. addProcessBar
 * then switches to a progress state that hides the text, the confirm and cancel buttons and the
 * linearLayout2 container, leaving the progress bar and the update-cancel button. The back key and
 * outside touch follow isTouchDismiss.
 */
package com.fenradex.jinrizuji.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;

public class UpdateVersionDialog extends Dialog {
	private static final int DIALOG_WIDTH = 200;
	/**
	 * Read by onKeyDown: when false, the back key is consumed and the dialog stays open.
	 */
	private boolean isTouchDismiss = true;// 默认点击空白区域取消

	private TextView title;
	private TextView content;

	private	Button confirm;

	private 	Button cancle;

	private	TextView tvCurrVersion;
	private	TextView tvNewVersion;
	private Button btnFork;
	private	LinearLayout linearLayout;
	private Button btnUpdateCancle;

	/**
	 * This dialog's own progress bar.
	 */
	public ProgressBar loading;
	
	public UpdateVersionDialog(Context context) {
		super(context, R.style.f_net_dialog);
		this.setContentView(R.layout.update_version_dialog);
		confirm = (Button) findViewById(R.id.button1);
		cancle = (Button) findViewById(R.id.button2);
		content = (TextView) findViewById(R.id.textView2);
		title = (TextView) findViewById(R.id.textView1);
		loading = (ProgressBar) findViewById(R.id.my_progress);
		tvCurrVersion = (TextView) findViewById(R.id.textView3);
		tvNewVersion = (TextView) findViewById(R.id.textView5);
		btnFork = (Button) findViewById(R.id.btn_fork);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout2);
		btnUpdateCancle = (Button) findViewById(R.id.button3);

		confirm.setFocusable(true);
		cancle.setFocusable(true);
		btnFork.setFocusable(true);
		btnUpdateCancle.setFocusable(true);
	}

	@Override
	public void show() {
		// A second call while visible is ignored; unlike DefaultDialog, there is no check on
		// whether the host Activity is finishing.
		if(!isShowing()){
			super.show();
		}
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	public void close(){
		if(isShowing()){
			dismiss();
		}
	}

	/**
	 * 是否可以通过物理按键返回，默认可以
	 * @param isTouchDismiss
	 */
	public void isTouchDismiss(boolean isTouchDismiss){
		// When false, this also turns off cancel on outside touch.
		this.isTouchDismiss = isTouchDismiss;
		setCanceledOnTouchOutside(isTouchDismiss);
	}

	public void addTitle(String titleStr){
		title.setVisibility(View.VISIBLE);
		title.setText(titleStr);
	}

	public void addCurrVersion(String versionStr){
		tvCurrVersion.setVisibility(View.VISIBLE);
		tvCurrVersion.setText(versionStr);
	}
	public void addNewVersion(String newVersion){
		tvNewVersion.setVisibility(View.VISIBLE);
		tvNewVersion.setText(newVersion);
	}

	public void addContent(String contentStr){

		content.setVisibility(View.VISIBLE);
		// Hides the progress bar, so calling this after addProcessBar brings the message back in
		// its place; the confirm and cancel buttons stay as they were.
		loading.setVisibility(View.GONE);

		content.setText(contentStr);
	}

	public void addProcessBar(){

		// Call this after the add methods, since any of them run later makes its view visible
		// again.
		loading.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.GONE);
		cancle.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		linearLayout.setVisibility(View.GONE);
		btnUpdateCancle.setVisibility(View.VISIBLE);
	}

	public void addConfirmButton(String buttonText){
		confirm.setVisibility(View.VISIBLE);
		confirm.setText(buttonText);
	}

	public void addCancelButton(String buttonText){
		cancle.setVisibility(View.VISIBLE);
		cancle.setText(buttonText);
		// 确认按钮与取消按钮等宽
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) confirm.getLayoutParams();
		lp.width = ((LinearLayout.LayoutParams) cancle.getLayoutParams()).width;
		confirm.setLayoutParams(lp);
	}
	public void GoneCancle(){
		cancle.setVisibility(View.GONE);
	}

	public void addUpdateCancelButton(String buttonText){
		btnUpdateCancle.setVisibility(View.VISIBLE);
		btnUpdateCancle.setText(buttonText);
	}
	public void addForkButton(String buttonText){
		btnFork.setVisibility(View.VISIBLE);
		btnFork.setText(buttonText);
	}

	/**
	 * Makes only the cancel button visible; its text and listener are left as they were set.
	 */
	public void showOneButton(){
		cancle.setVisibility(View.VISIBLE);
	}

	public void setConfirmClickListener(View.OnClickListener listener){
		confirm.setOnClickListener(listener);
	}

	public void setCancelClickListener(View.OnClickListener listener){
		cancle.setOnClickListener(listener);
	}

	public void setUpdateCancelClickListener(View.OnClickListener listener) {
		btnUpdateCancle.setOnClickListener(listener);
	}

	public void setForkClickListener(View.OnClickListener listener) {
		btnFork.setOnClickListener(listener);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back here keeps it from reaching Dialog's default handling, which cancels the
		// dialog.
		if (!isTouchDismiss && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
