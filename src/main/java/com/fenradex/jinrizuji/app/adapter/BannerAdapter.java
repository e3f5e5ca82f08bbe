/*
 * Feeds the home banner ViewPager from a list of HomeBean.Banner. It builds one ImageView per
 * page, which loads the banner image with a default placeholder, stores the banner link as its tag
 * and uses the single shared click listener.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.app.bean.HomeBean;
import com.fenradex.jinrizuji.framework.util.LoadImageUtils;

import java.util.List;

/**
 * 首页轮播图：每个 Banner 一页。多张时页数不设上限，第 position 页显示 position % size 张，
 * 自动轮播一直往后翻即可循环。图片的 tag 是 Banner 的链接，点击交给 setListnener 设置的监听。
 */
public class BannerAdapter extends PagerAdapter {

    private List<HomeBean.Banner> list;
    private Context context;
    private View.OnClickListener listener;

    public BannerAdapter(List<HomeBean.Banner> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setListnener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // With several banners the count is effectively unbounded; for example, with 3 banners
        // position 7 shows banner 1. With one banner the count is 1, so the pager cannot wrap.
        // With none it is 0, so instantiateItem is never called, which matters because position %
        // 0 would throw.
        return list.size() > 1 ? Integer.MAX_VALUE : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeBean.Banner banner = list.get(position % list.size());
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(banner.getLink());
        // The listener is read when each page is built, so setListnener must be called before the
        // pager creates pages, or those pages get a null listener.
        imageView.setOnClickListener(listener);
        LoadImageUtils.downImage(banner.getImg(), imageView, R.mipmap.icon_default);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
