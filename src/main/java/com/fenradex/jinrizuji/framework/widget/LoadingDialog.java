/*
 * A loading dialog with a custom style and layout. By default it can't be dismissed by a touch
 * outside it or by Back, and calling isTouchDismiss(true) allows both.
 */
package com.fenradex.jinrizuji.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.fenradex.jinrizuji.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.f_widget_loading_dialog);
        // Field initializers run before this constructor body, so isTouchDismiss is already false
        // when it is applied here.
        setCanceledOnTouchOutside(isTouchDismiss);
    }


    public boolean isTouchDismiss=false;

    /**
     * 点击边界是否关闭
     * @param touchDismiss
     */
    public void isTouchDismiss(boolean touchDismiss) {
        isTouchDismiss = touchDismiss;
        setCanceledOnTouchOutside(isTouchDismiss);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the flag is false, Back is consumed and ignored, and every other key goes to
        // Dialog's default handling.
        if(!isTouchDismiss){
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
