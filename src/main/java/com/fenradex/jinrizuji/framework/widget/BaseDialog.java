/*
 * Base for custom dialogs. The constructor removes the title and makes the window background
 * transparent before loading the layout. onCreate loads the remembered layout once more and sets
 * the window width from dialogWidth(). Subclasses change the width by overriding dialogWidth and
 * swap layouts with resetContent, whose stored layoutId is the one onCreate installs when the
 * dialog is first shown.
 */
package com.fenradex.jinrizuji.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 布局对话框基类：无标题、透明窗口背景，宽度由 dialogWidth() 决定。
 * 布局在构造时载入（子类构造中即可查找控件），显示时（onCreate）再载入一次当前布局，
 * 子类在自己的 onCreate 里对这份新布局重新初始化。
 */
public class BaseDialog extends Dialog {

    protected Context mContext;
    private int layoutId;

    public BaseDialog(Context context, int layoutId) {
        super(context);
        this.mContext = context;
        // requestWindowFeature must run before any content is set, so it precedes resetContent;
        // called after setContentView it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        resetContent(layoutId);
    }

    /**
     * 更换对话框布局
     */
    public void resetContent(int layoutId) {
        this.layoutId = layoutId;
        setContentView(layoutId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        // The width is set after setContentView so that it applies to the window now holding the
        // content; the height always wraps the content.
        getWindow().setLayout(dialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 窗口动画（style 中的 windowEnterAnimation/windowExitAnimation）
     */
    public void setAnimation(int styleId) {
        getWindow().setWindowAnimations(styleId);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /**
     * 对话框宽度（像素），子类可覆盖
     */
    protected int dialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
