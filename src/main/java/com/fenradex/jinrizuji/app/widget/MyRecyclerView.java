/*
 * RecyclerView that can pause a Universal Image Loader instance during drags or flings and resume
 * it in any other scroll state. It also calls a load-more listener when scrolling stops and the
 * list cannot move further down.
 */
package com.fenradex.jinrizuji.app.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * RecyclerView：滚动（或快速滑动）时可暂停图片加载，停下后恢复；停在底部时通知加载更多。
 */
public class MyRecyclerView extends RecyclerView {

    /**
     * Stays null until setOnPauseListenerParams runs. Until then, scrolling never pauses or
     * resumes image loading.
     */
    private ImageLoader imageLoader;
    private boolean pauseOnScroll;
    private boolean pauseOnFling;
    private onLoadMoreListener loadMoreListener;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPauseListenerParams(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    public void setLoadMoreListener(onLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (imageLoader != null) {
            // Idle always resumes, as does any state whose pause flag is off, so a pause always
            // ends once scrolling stops.
            if ((state == SCROLL_STATE_DRAGGING && pauseOnScroll) || (state == SCROLL_STATE_SETTLING && pauseOnFling)) {
                imageLoader.pause();
            } else {
                imageLoader.resume();
            }
        }
        // canScrollVertically(1) is false once the bottom is reached. This fires on every stop at
        // the bottom, so the listener may be called again for the same position.
        if (state == SCROLL_STATE_IDLE && loadMoreListener != null && !canScrollVertically(1)) {
            loadMoreListener.onLoadMore();
        }
    }

    public interface onLoadMoreListener {
        void onLoadMore();
    }
}
