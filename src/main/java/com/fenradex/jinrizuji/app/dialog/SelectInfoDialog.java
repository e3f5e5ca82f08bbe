/*
 * Bottom sheet holding a single wheel picker over a list of strings, which reports the chosen
 * string to a callback. The wheel and its adapter are built in code when the dialog is created.
 * The change and scroll-finished listeners keep currentText equal to the wheel's current item and
 * enlarge the rows showing that text. Confirming passes the caller's tag and currentText to
 * OnClickItemListener and then closes; tapping the title or outside only closes.
 */
package com.fenradex.jinrizuji.app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.adapter.wheelview.AbstractWheelTextAdapter;
import com.fenradex.jinrizuji.app.widget.wheelview.OnWheelChangedListener;
import com.fenradex.jinrizuji.app.widget.wheelview.OnWheelScrollListener;
import com.fenradex.jinrizuji.app.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/*
 *  滚轮选择列表项弹框
 * */
@SuppressLint("ValidFragment")
public class SelectInfoDialog extends DialogFragment implements View.OnClickListener{

    private OnClickItemListener clickItem;

    private WheelView wv;

    private String currentText;

    /**
     * tag is not used here and is returned untouched to the listener, so one callback can serve
     * several pickers. The two sizes are applied to rows matching the current item and to all
     * other rows.
     */
    private int tag,maxTextSize = 24,minTextSize = 18;

    private List<String> list;

    private CheckAddressTextAdapter adapter;

    /**
     * Takes its arguments in the constructor, hence the ValidFragment suppression. list must not
     * be empty, since initView reads item 0 at once.
     */
    public SelectInfoDialog(int tag,List<String> list,OnClickItemListener clickItem){
        this.tag = tag;
        this.list = list;
        this.clickItem = clickItem;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view= View.inflate(getContext(), R.layout.dialog_picker_bottom,null);
        initView(view);
        return initDialog(view);
    }

    private void initView(View view) {
        LinearLayout ly_dialog_picker=(LinearLayout)view.findViewById(R.id.ly_dialog_picker);
        wv = new WheelView(getContext());
        wv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Rows are inflated from item_birth_year, and their text is written into the tempValue
        // view; the wheel shows five rows at a time.
        adapter = new CheckAddressTextAdapter(getContext(), list,10, maxTextSize, minTextSize);
        wv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 设置条目文本大小
                setTextSize(wheel.getCurrentItem(), adapter);
            }
        });
        //滑动监听
        wv.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
            @Override
            public void onScrollingFinished(WheelView wheel) {
                //设置条目文本大小
                setTextSize(wheel.getCurrentItem(), adapter);
            }
        });
        wv.setViewAdapter(adapter);
        wv.setVisibleItems(5);
        wv.setCurrentItem(0);
        // Seeds currentText with the first item, so confirming without scrolling still returns a
        // value.
        setTextSize(0,adapter);

        ly_dialog_picker.addView(wv);
        view.findViewById(R.id.tv_dialog_title).setOnClickListener(this);
        view.findViewById(R.id.btn_dialog_sure).setOnClickListener(this);
    }

    /**
     * Only valid after the dialog has been created, because wv is built in initView.
     */
    public void setCurrentItem(int i){
        wv.setCurrentItem(i);
    }

    private void setTextSize(int item, CheckAddressTextAdapter adapter) {
        currentText = (String) adapter.getItemText(item);
        setTextviewSize(currentText, adapter);
    }

    /**
     * Unlike the payment and photo sheets, this one uses the default dialog theme and closes on an
     * outside touch.
     */
    private Dialog initDialog(View view) {
        Dialog menuWindow = new Dialog(getActivity());
        menuWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuWindow.setContentView(view);
        menuWindow.setCanceledOnTouchOutside(true);
        //设置window背景
        Window window = menuWindow.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.5f;
        wl.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;//背景变暗
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        return menuWindow;
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_dialog_sure:  //保存
                // No break: after notifying, control falls through to dismiss, so confirming
                // always closes the dialog.
                if (clickItem!=null)
                    clickItem.clickItem(tag,currentText);
            case R.id.tv_dialog_title:  //关闭
                dismiss();
                break;
        }
    }

    private class CheckAddressTextAdapter extends AbstractWheelTextAdapter {
        List<String> list;
        protected CheckAddressTextAdapter(Context context,List<String> list, int currentItem, int maxsize,
                                          int minsize) {
            super(context, R.layout.item_birth_year, 0, currentItem,
                    maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }
        public void setList(List<String> list){
            this.list = list;
            notifyDataChangedEvent();
        }
        @Override
        public int getItemsCount() {
            return list.size();
        }
        @Override
        protected CharSequence getItemText(int index) {
            // The concatenation turns a null element into the text "null" instead of failing.
            return ""+list.get(index);
        }
    }

    /**
     * Matches by text, not position. For example, with "A", "B", "A" visible and "A" current, both
     * "A" rows get size 24 and "B" gets 18. Only the text views the adapter currently holds are
     * touched.
     */
    public void setTextviewSize(String currentItemText, CheckAddressTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTextViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            String currentText = textView.getText().toString();
            if (currentItemText.equals(currentText)) {
                textView.setTextSize(maxTextSize);
            } else {
                textView.setTextSize(minTextSize);
            }
        }
    }

    public interface OnClickItemListener{
        void clickItem(int tag, String currentText);
    }
}
