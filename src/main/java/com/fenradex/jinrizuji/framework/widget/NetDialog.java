/*
 * A configurable message dialog. The constructor inflates the layout and looks up its views. The
 * add methods then reveal a title, content, extra text, buttons or a progress bar before the
 * dialog is shown. show does nothing if the dialog is already showing or if its Activity is
 * finishing, and close dismisses only when the dialog is showing. The setters attach click
 * listeners to the confirm and cancel buttons, and the Back key reaches Dialog's default handling
 * unless isTouchDismiss(false) has been called.
 */
package com.fenradex.jinrizuji.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.framework.util.DensityUtils;

public class NetDialog extends Dialog {
    private Context mContext;

    public NetDialog(Context context) {
        super(context, R.style.f_net_dialog);
        setContentView(R.layout.f_widget_net_dialog);
        // The context is kept so that show can check whether the owning Activity is finishing.
        mContext = context;

        this.title = (TextView) findViewById(R.id.title);
        this.view = findViewById(R.id.viewVer);
        this.tvOther = (TextView) findViewById(R.id.text_other);
        this.viewWidth = findViewById(R.id.viewWidth);
        this.content = (TextView) findViewById(R.id.content);
        this.loading = (ProgressBar) findViewById(R.id.pb1);
        this.confirm = (Button) findViewById(R.id.btn_OkUp);
        this.cancle = (Button) findViewById(R.id.btn_cancel);
        this.buttonContainer = (LinearLayout) findViewById(R.id.bottom);

        //设置宽度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) confirm.getLayoutParams();
        // The confirm button gets a fixed width of DIALOG_WIDTH dp, converted to pixels.
        // addCancelButton later overrides this width.
        layoutParams.width = DensityUtils.dp2px(context, DIALOG_WIDTH);
        confirm.setLayoutParams(layoutParams);
        confirm.setFocusable(true);
        cancle.setFocusable(true);

    }

    @Override
    public void show() {

        // Returning early makes repeated show calls harmless while the dialog is already on
        // screen.
        if (this.isShowing()) {
            return;
        }

        if (mContext instanceof Activity) {
            // A finishing activity's window is going away, so nothing is shown on it.
            if (!((Activity) mContext).isFinishing()) {
                super.show();
            }
        } else {
            super.show();
        }

    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    public void close() {

        if (this.isShowing()) {
            this.dismiss();
        }

    }

    /**
     * This starts as true, but the constructor never applies it to setCanceledOnTouchOutside.
     * Until isTouchDismiss is called, only onKeyDown reads it.
     */
    private boolean isTouchDismiss = true;

    /**
     * 点击边界是否关闭
     *
     * @param touchDismiss
     */
    public void isTouchDismiss(boolean touchDismiss) {
        isTouchDismiss = touchDismiss;
        setCanceledOnTouchOutside(isTouchDismiss);
    }


    private TextView title;
    private TextView content;
    private View view;
    private TextView tvOther;
    private View viewWidth;
    private ProgressBar loading;
    private Button confirm;
    private Button cancle;
    private LinearLayout buttonContainer;
    /**
     * This value is in dp, not pixels, and is converted in the constructor.
     */
    private static final int DIALOG_WIDTH = 140;

    /**
     * 添加标题
     *
     * @param title
     */
    public void addTitle(String title) {
        // The view with id viewVer is made visible together with the title.
        view.setVisibility(View.VISIBLE);
        this.title.setVisibility(View.VISIBLE);
        this.title.setText(title);
    }

    /**
     * 添加内容
     *
     * @param content
     */
    public void addContent(String content) {
        this.content.setVisibility(View.VISIBLE);
        this.content.setText(content);
    }


    public void addOther(String content) {
        this.tvOther.setVisibility(View.VISIBLE);
        this.tvOther.setText(content);
    }

    /**
     * 添加确认按钮
     *
     * @param confirmText
     */
    public void addConfirmButton(String confirmText) {
        confirm.setVisibility(View.VISIBLE);
        confirm.setText(confirmText);
    }

    /**
     * 添加取消按钮
     *
     * @param cancleText
     */
    public void addCancelButton(String cancleText) {
        // viewWidth becomes visible along with the cancel button, and it stays hidden while the
        // dialog has only a confirm button.
        viewWidth.setVisibility(View.VISIBLE);
        cancle.setVisibility(View.VISIBLE);
        cancle.setText(cancleText);
        //均分控件布局
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) confirm.getLayoutParams();
        // The cancel button's layout width is copied to confirm, which replaces the 140 dp set in
        // the constructor so both buttons share one width.
        l.width = ((LinearLayout.LayoutParams) cancle.getLayoutParams()).width;
        confirm.setLayoutParams(l);
    }

    /**
     * 添加进度条
     */
    public void addProcessBar() {
        loading.setVisibility(View.VISIBLE);
        // GONE removes the whole button row from the layout, so the progress bar is shown without
        // any buttons.
        buttonContainer.setVisibility(View.GONE);
    }

    public void setConfirmClickListener(View.OnClickListener l) {
        confirm.setOnClickListener(l);
    }

    public void setCancelClickListener(View.OnClickListener l) {
        cancle.setOnClickListener(l);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only after isTouchDismiss(false). With the default true value, Dialog
        // handles Back, which normally cancels the dialog.
        if (!isTouchDismiss) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
