/*
 * EditText that sets hasUnsavedChanges on its WriteAddressActivity only for changes that did not
 * come through setText. It does this by raising a flag around setText.
 */
package com.fenradex.jinrizuji.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenradex.jinrizuji.app.activity.my.WriteAddressActivity;

/**
 * 记录改动的输入框：用户输入改变文字时，把所在 WriteAddressActivity 的 hasUnsavedChanges 置为 true，
 * 返回时就会提示内容未保存。代码里 setText 填入的内容（如编辑时载入的地址）不算改动。
 */
public class ChangeListenerEditText extends EditText {

    /**
     * True only while this view's own setText is running, so onTextChanged can tell code-made
     * changes from typing.
     */
    private boolean isSettingText;

    public ChangeListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's other setText overloads end up here, so code-made text is covered whichever
        // overload is called.
        isSettingText = true;
        super.setText(text, type);
        isSettingText = false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // If the view's context is not itself that activity, for example a wrapped context, edits
        // are not recorded.
        if (!isSettingText && getContext() instanceof WriteAddressActivity) {
            ((WriteAddressActivity) getContext()).hasUnsavedChanges = true;
        }
    }
}
