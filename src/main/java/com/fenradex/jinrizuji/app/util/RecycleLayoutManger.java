/*
 * Vertical linear layout manager, with no reversed order, for the app's lists.
 */
package com.fenradex.jinrizuji.app.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 列表（地址、订单）使用的纵向布局管理器
 */
public class RecycleLayoutManger extends LinearLayoutManager {

    public RecycleLayoutManger(Context context) {
        // false means the first item is laid out at the top.
        super(context, VERTICAL, false);
    }
}
