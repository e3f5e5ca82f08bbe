/*
 * Builds child rows around currentItem and tracks the partial scroll as a pixel offset. It turns
 * every scroll, from a drag, fling or snap-back, into a change of current item plus a bounded
 * remaining offset. Animations run through a Runnable posted each frame that steps a shared
 * Scroller. When the Scroller finishes or hits an end, the wheel snaps back; the finished event
 * fires once the offset reaches 0 after a drag.
 */
package com.fenradex.jinrizuji.app.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.fenradex.jinrizuji.app.adapter.wheelview.WheelViewAdapter;
import com.fenradex.jinrizuji.framework.util.DensityUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：显示 setVisibleItems 行（默认 5），当前项在正中，上下两条线标出。
 * 上下拖动或快速滑动（Scroller）滚动，停下后对齐到离正中最近的一项。当前项每变一次通知
 * OnWheelChangedListener；手指拖动开始、滚动停稳时通知 OnWheelScrollListener。
 * setCurrentItem 直接跳到某项（不动画，也会通知变化）。
 * 条目视图由 WheelViewAdapter 提供，作为子 View 摆放，超出数据范围的行用 getEmptyItem 填空。
 */
public class WheelView extends ViewGroup {

    /**
     * Length of the snap-back animation in milliseconds.
     */
    private static final int JUSTIFY_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    /**
     * Kept within the adapter's range when it changes through setCurrentItem or doScroll.
     */
    private int currentItem;
    private int visibleItems = 5;
    /**
     * The tallest child's measured height, recomputed on every measure. Layout, line drawing and
     * the scroll math all use it as the row height.
     */
    private int itemHeight;
    /** 第一个子 View 对应的下标 */
    private int firstIndex;
    /** 条目相对对齐位置的偏移（像素），向下为正 */
    private int scrollingOffset;

    private Scroller scroller;
    /**
     * The Scroller Y value already applied. It is reset to 0 before each startScroll or fling,
     * because both start from 0.
     */
    private int lastScrollY;
    /**
     * Obtained on the first event of a gesture and recycled on UP or CANCEL.
     */
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    /**
     * Set when a drag passes the touch slop and cleared only by justify at offset 0. This pairs
     * each scrolling-started event with one scrolling-finished event.
     */
    private boolean isScrollingPerformed;
    private int touchSlop;
    private int minFlingVelocity;
    private Paint linePaint = new Paint();

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rows are rebuilt without reuse, and currentItem is kept. Indices past the new count
            // become empty rows.
            resetItems();
        }

        @Override
        public void onInvalidated() {
            resetItems();
        }
    };

    /** 每帧推进一次 Scroller，滚完后对齐 */
    private Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean running = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // The Scroller reports absolute positions, so only the change since the last frame is
            // fed to doScroll.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0 && doScroll(delta)) {
                // Hitting an end stops a fling early, and justify then pulls the wheel back.
                running = false;
            }
            if (running && !scroller.isFinished()) {
                postOnAnimation(this);
            } else {
                // After a snap-back animation the offset is 0, so this call ends the scroll and
                // fires the finished listeners.
                justify();
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(DensityUtils.dp2px(context, 1));
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Also runs when the adapter is null, which removes every row.
        resetItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        resetItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 跳到 index 项（超出范围时取最近的一端）
     */
    public void setCurrentItem(int index) {
        // With no items there is nothing to select, and currentItem is left as it is.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Example: with 10 items, 15 becomes 9 and -2 becomes 0.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        // Any partial scroll is dropped, so the item lands exactly centered.
        scrollingOffset = 0;
        if (index != currentItem) {
            changeItem(index);
        } else {
            // With the same index, only a new layout is needed to apply the zeroed offset.
            requestLayout();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void changeItem(int index) {
        int oldValue = currentItem;
        currentItem = index;
        // Rows are rebuilt before listeners run, so they see the new rows and getCurrentItem.
        buildItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, index);
        }
    }

    private boolean isValidIndex(int index) {
        return viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount();
    }

    /** 适配器或数据变了：旧的子 View 不再复用 */
    private void resetItems() {
        // Removing the children first leaves buildItems nothing to reuse.
        removeAllViewsInLayout();
        buildItems();
    }

    /**
     * 按当前项重建上下各 visibleItems / 2 + 1 行（多出的一行用于滚动时露出半行），原有子 View 交给适配器复用
     */
    private void buildItems() {
        LinkedList<View> items = new LinkedList<View>();
        LinkedList<View> empties = new LinkedList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            (isValidIndex(firstIndex + i) ? items : empties).add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (viewAdapter != null) {
            // Example: with 5 visible items, half is 3 and rows currentItem-3 through
            // currentItem+3 are built, 7 in all.
            int half = visibleItems / 2 + 1;
            firstIndex = currentItem - half;
            for (int i = firstIndex; i <= currentItem + half; i++) {
                // poll returns null once a list is empty, and the adapter then gets no view to
                // reuse.
                View view = isValidIndex(i) ? viewAdapter.getItem(i, items.poll(), this)
                        : viewAdapter.getEmptyItem(empties.poll(), this);
                LayoutParams lp = view.getLayoutParams();
                // addViewInLayout avoids a layout request per child; a single request follows the
                // loop.
                addViewInLayout(view, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Reset so the row height can shrink when the items change.
        itemHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
        }
        // The requested height is visibleItems rows, limited by the parent's measure spec.
        setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    /** 每行高 itemHeight，当前项的行在正中，再整体移动 scrollingOffset */
    private void layoutItems() {
        // Example: with a height of 500, an itemHeight of 100, half 3 and offset 0, top = 200 -
        // 300 = -100. Row 3, the current item, then sits at 200 to 300, in the center.
        int top = (getHeight() - itemHeight) / 2 + scrollingOffset + (firstIndex - currentItem) * itemHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child shorter than itemHeight is centered vertically within its row.
            int childTop = top + i * itemHeight + (itemHeight - child.getMeasuredHeight()) / 2;
            child.layout(0, childTop, child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int top = (getHeight() - itemHeight) / 2;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    /**
     * 滚动 delta 像素：离正中最近的一项成为当前项。两端最多多拉出一行，返回 true 表示已拉到头
     */
    private boolean doScroll(int delta) {
        scrollingOffset += delta;
        // Example: with itemHeight 100, currentItem 5 and an offset of 0, a delta of +160 gives
        // pos 5 - round(1.6) = 3. The offset becomes 160 - 200 = -40, so item 3 is current and
        // sits 40 px above center.
        int pos = currentItem - Math.round((float) scrollingOffset / itemHeight);
        pos = Math.max(0, Math.min(pos, viewAdapter.getItemsCount() - 1));
        int offset = scrollingOffset - (currentItem - pos) * itemHeight;
        // Example at the first item: an offset of 150 stays 150 because pos cannot move. That is
        // more than one row, so the method reports the end and the offset is clamped to 100.
        boolean atEnd = Math.abs(offset) > itemHeight;
        offset = Math.max(-itemHeight, Math.min(offset, itemHeight));
        if (pos != currentItem) {
            changeItem(pos);
        }
        scrollingOffset = offset;
        layoutItems();
        invalidate();
        return atEnd;
    }

    /** 把偏移滚回 0，使当前项停在正中；已对齐则结束滚动 */
    private void justify() {
        if (scrollingOffset == 0) {
            if (isScrollingPerformed) {
                isScrollingPerformed = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
            return;
        }
        lastScrollY = 0;
        // Scrolls by -scrollingOffset, so the animated deltas bring the offset back to exactly 0.
        scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
        postOnAnimation(scrollStep);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 触摸全部由滚轮自己处理
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are consumed and ignored.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // A touch stops any fling or snap-back in progress.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                // Stops an enclosing scrolling parent from taking over this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchY stays at the down point until the slop is passed, so the first
                // applied delta includes the slop distance.
                int delta = (int) (event.getY() - lastTouchY);
                if (!isScrollingPerformed) {
                    if (Math.abs(delta) < touchSlop) {
                        break;
                    }
                    isScrollingPerformed = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Adding the truncated int delta, instead of taking the raw Y, carries the
                // fractional remainder into the next move.
                lastTouchY += delta;
                doScroll(delta);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, matching the platform's minimum fling velocity.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A fling needs a real drag first; a tap only runs justify, which does nothing at
                // offset 0.
                if (isScrollingPerformed && Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    // The Scroller's limits are effectively unbounded; the wheel's ends are
                    // enforced by doScroll returning true.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(scrollStep);
                } else {
                    justify();
                }
                break;
        }
        return true;
    }
}
