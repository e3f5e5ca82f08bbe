/*
 * Shows a swipeable guide of three local images in a ViewPager and reveals the start button only
 * on the last page. Pressing the button stores the global flag isFirst as false, opens
 * MainActivity and closes this screen. The pager adapter and the page listener both read the same
 * imgs array, so its length sets the page count and decides which index counts as the last page.
 */
package com.fenradex.jinrizuji.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.framework.activity.BaseActivity;

/**
 * 首次启动引导页：几页引导图，最后一页的"立即体验"记下已启动过（全局 isFirst=false，LoadingActivity
 * 下次直接进首页），然后打开 MainActivity。
 */
public class StartPageActivity extends BaseActivity implements View.OnClickListener {
    //引导图
    private final int[] imgs = {R.mipmap.loading, R.mipmap.logo, R.mipmap.icon_default};
    /**
     * Kept as a field because the page listener changes its visibility long after onCreate has
     * returned.
     */
    private View btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        btnStart = findViewById(R.id.btn_start);
        btnStart.setOnClickListener(this);
        ViewPager vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        vpGuide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a fresh ImageView that is also returned as the page key, which is
                // why isViewFromObject can compare by identity and destroyItem can remove the key
                // directly.
                ImageView iv = new ImageView(StartPageActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageResource(imgs[position]);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Example: with three images the button becomes visible at position 2 and is hidden again
        // on a swipe back to 0 or 1. Before any page change, its visibility comes from the layout.
        vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //只在最后一页显示体验按钮
                btnStart.setVisibility(position == imgs.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Only btn_start is wired to this listener, so any click ends the guide. Calling finish keeps
     * the guide off the back stack.
     */
    @Override
    public void onClick(View v) {
        //与LoadingActivity、UpdateManager读取的类型相同：boolean
        app.setGlobalData("isFirst", false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
