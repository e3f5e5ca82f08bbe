/*
 * Base for wheel text adapters. Subclasses supply getItemText, and getItem inflates a row or
 * reuses one, fills its TextView and sets its size depending on whether the index is currentItem.
 * Empty filler rows get blank text at minsize and are not tracked. Registered DataSetObservers are
 * kept in a list and are called by notifyDataChangedEvent when a subclass changes its data.
 */
package com.fenradex.jinrizuji.app.adapter.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮适配器基类：每个条目由 itemResourceId 布局生成，文字写进其中 id 为 itemTextResourceId 的
 * TextView（为 0 时布局本身就是 TextView）。下标为 currentItem 的条目用 maxsize，其余用 minsize（sp）。
 * 生成过的 TextView 都记在 getTextViews() 里，供对话框按文字调整大小。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    private int currentItem;
    private int maxsize;
    private int minsize;

    private ArrayList<View> textViews = new ArrayList<View>();
    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        // currentItem -1 matches no index, so every row uses the default size. itemTextResource 0
        // means the inflated layout itself must be the TextView.
        this(context, itemResource, 0, -1, DEFAULT_TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                                       int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    /**
     * 条目的文字
     */
    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * 所有条目使用同一文字大小（sp）
     */
    public void setTextSize(int textSize) {
        this.maxsize = textSize;
        this.minsize = textSize;
    }

    public ArrayList<View> getTextViews() {
        return textViews;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(cachedView);
        textView.setText(getItemText(index));
        // Example: with currentItem 2, maxsize 24 and minsize 14, row 2 gets 24sp and the other
        // rows get 14sp. There is no setter for currentItem, so the enlarged row is fixed at
        // construction.
        textView.setTextSize(index == currentItem ? maxsize : minsize);
        // contains prevents duplicates when a cached row is reused. The list only grows, so it
        // holds every TextView ever filled.
        if (!textViews.contains(textView)) {
            textViews.add(textView);
        }
        return cachedView;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        if (cachedView == null) {
            cachedView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(cachedView);
        textView.setText("");
        textView.setTextSize(minsize);
        return cachedView;
    }

    private TextView getTextView(View view) {
        // A nonzero itemTextResourceId must exist in the item layout, because the result is used
        // without a null check.
        return (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /**
     * 数据改变后通知滚轮重建条目
     */
    protected void notifyDataChangedEvent() {
        // Observers are called in registration order, on whatever thread calls this method.
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
