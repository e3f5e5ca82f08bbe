/*
 * SwipeRefreshLayout that stops intercepting a gesture once it becomes mainly horizontal, and
 * stays out for the rest of that gesture.
 */
package com.fenradex.jinrizuji.app.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新布局：手指横向移动多于纵向时不拦截，横向拖动留给里面的 ViewPager。
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float startX;
    private float startY;
    private boolean isPagerDragging;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's scaled touch slop, in pixels, must be passed before a move counts as
        // horizontal.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // Each new gesture starts undecided.
                isPagerDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPagerDragging) {
                    // Once a gesture counts as horizontal, its later moves skip the refresh logic
                    // until UP or CANCEL.
                    return false;
                }
                float distanceX = Math.abs(ev.getX() - startX);
                float distanceY = Math.abs(ev.getY() - startY);
                // Example: with a slop of 8, a move of dx 20 and dy 5 counts as horizontal, while
                // dx 5 and dy 30 goes on to the refresh logic.
                if (distanceX > touchSlop && distanceX > distanceY) {
                    isPagerDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isPagerDragging = false;
                break;
        }
        // DOWN and undecided moves still reach the parent, so it records its own start point for a
        // vertical pull.
        return super.onInterceptTouchEvent(ev);
    }
}
