/*
 * Pull-to-refresh layout that creates and holds a single MyRecyclerView with a vertical linear
 * layout manager. Both constructors run initView, and the remaining methods pass the adapter and
 * the load-more listener straight to that inner list.
 */
package com.fenradex.jinrizuji.app.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.framework.util.LoadImageUtils;

public class SwipeRefreshRecycleView extends SwipeRefreshLayout {

    private MyRecyclerView mRecyclerView;
    private Context context;

    public SwipeRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SwipeRefreshRecycleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void initView() {
    	// The list is created in code instead of inflated, so getRecyclerView returns it right
    	// after construction.
    	addView(mRecyclerView = new MyRecyclerView(context));
        // setColorScheme takes color resource ids for the refresh spinner.
        setColorScheme(R.color.main_4F4F53, R.color.main_25292F);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Hands the image loader from LoadImageUtils to the list, with both flags true.
        mRecyclerView.setOnPauseListenerParams(LoadImageUtils.getImageLoader(), true, true);
    }

    public MyRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLoadMoreListener(MyRecyclerView.onLoadMoreListener mLoadMoreListener) {
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }
}
