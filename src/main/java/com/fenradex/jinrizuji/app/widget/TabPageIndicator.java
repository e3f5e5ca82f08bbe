/*
 * Builds a row of equal-width TextView tabs from the pager adapter's titles and highlights the one
 * matching the pager's page. It draws a theme-colored bar under that tab. The view registers
 * itself as the pager's page listener, keeps its highlight in step from those callbacks, and
 * forwards each callback to the listener set by the caller.
 */
package com.fenradex.jinrizuji.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.framework.util.DensityUtils;

/**
 * ViewPager 上方的标签栏：每页一个等宽标签，标题取自适配器的 getPageTitle；
 * 选中的标签为主题色并在下方画一条横线，点击标签切换到该页。页面变化会转给 setOnPageChangeListener 设置的监听。
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

    /**
     * Must be set, with an adapter attached, before notifyDataSetChanged or setCurrentItem is
     * called.
     */
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Read by dispatchDraw to place the underline.
     */
    private int selectedIndex;
    private Paint linePaint = new Paint();

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        linePaint.setColor(getResources().getColor(R.color.color_theme));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Detaching from the old pager stops it from driving this indicator twice.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Builds the tabs at once, so the pager's adapter must already be set.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so call this again after the adapter's count or titles
        // change.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = DensityUtils.dp2px(getContext(), 12);
        for (int i = 0; i < adapter.getCount(); i++) {
            // This final copy is what each click listener captures, so every tab switches to its
            // own page.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        selectTab(viewPager.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // The highlight is also set directly here, so it does not depend on the pager's selection
        // callback.
        selectTab(item);
    }

    private void selectTab(int item) {
        selectedIndex = item;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // The selected state lets state-list backgrounds react, while the text color is set
            // explicitly.
            tab.setSelected(i == item);
            tab.setTextColor(getResources().getColor(i == item ? R.color.color_theme : R.color.text_333333));
        }
        // Redraws the row so dispatchDraw moves the underline.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Returns null when there are no tabs or the index is out of range, and then no bar is
        // drawn.
        View tab = getChildAt(selectedIndex);
        if (tab != null) {
            int lineHeight = DensityUtils.dp2px(getContext(), 2);
            // The bar is 2dp tall, spans the tab's own left and right edges, and sits on the row's
            // bottom edge over the children.
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The highlight is updated before forwarding, so the outside listener sees the new tab
        // already selected.
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
