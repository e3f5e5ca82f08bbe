/*
 * EditText that shows a right-hand clear icon only while it is focused and not empty. Its
 * visibility is updated from both text and focus changes. A touch released over the icon clears
 * the text, and every text change is also forwarded to an optional listener.
 */
package com.fenradex.jinrizuji.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示删除图标，点击图标清空内容。
 * 每次文字改变都交给 setDeleteEditTextChange 设置的监听。
 */
public class DeleteEditText extends EditText {

    private Drawable deleteDrawable;
    private DeleteEditTextChange deleteEditTextChange;

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's built-in delete icon, loaded once per view.
        deleteDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
        // Bounds must be set here because setCompoundDrawables draws with the bounds it is given,
        // and a drawable without bounds would not show.
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
    }

    public void setDeleteEditTextChange(DeleteEditTextChange deleteEditTextChange) {
        this.deleteEditTextChange = deleteEditTextChange;
    }

    private void setDeleteVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are kept as they are.
        setCompoundDrawables(drawables[0], drawables[1], visible ? deleteDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时也会调到这里，此时字段还未赋值
        if (deleteDrawable == null) {
            return;
        }
        // Example: when the text is cleared through the icon, the length becomes 0 and the icon is
        // hidden.
        setDeleteVisible(isFocused() && text.length() > 0);
        if (deleteEditTextChange != null) {
            deleteEditTextChange.onDeleteTextChange(text, start, lengthBefore, lengthAfter);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon even when there is text; gaining focus with text shows it.
        setDeleteVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起的位置落在右侧删除图标上时清空
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        // The event is still passed on, so normal cursor and focus handling runs even after
        // clearing.
        return super.onTouchEvent(event);
    }

    public interface DeleteEditTextChange {
        void onDeleteTextChange(CharSequence s, int start, int before, int count);
    }
}
