package com.fenradex.jinrizuji.app.adapter.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 适配器接口
 */
public interface WheelViewAdapter {

    /**
     * 项目个数
     *
     * @return 正值整数
     */
    int getItemsCount();

    /**
     * 滚轮项目的视图
     *
     * @param index       项目编号
     * @param cachedView  过时需要回收的与可收缩利用的view，如果不为<code>null</code> true ：else创建一个新的view
     * @param parent      parent
     * @return 这个滚动元素的view
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 为空时 小部件所显示的视图
     *
     * @param cachedView  过时需要回收的与可收缩利用的view，如果不为<code>null</code> true ：else创建一个新的view
     * @param parent      parent
     * @return 这个空条目的view
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 为数据设置一个通知
     *
     * @param observer 要通知的观察者
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消设置的观察者数据
     *
     * @param observer 移除的观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
