/*
 * Supplies one full-size ImageView per image URL to a ViewPager. Each image is loaded through
 * LoadImageUtils with the default icon as placeholder and scaled with FIT_CENTER, so the whole
 * picture stays visible. The list is held by reference, so the pager only sees later changes after
 * notifyDataSetChanged.
 */
package com.fenradex.jinrizuji.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenradex.jinrizuji.R;
import com.fenradex.jinrizuji.framework.util.LoadImageUtils;

import java.util.List;

/**
 * 商品详情图片：每个图片地址一页，页序与 ProductActivity 的指示点一一对应。
 */
public class ProductImgAdapter extends PagerAdapter {

    private List<String> list;
    private Context context;

    public ProductImgAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // position comes from the pager and stays below getCount, so it indexes the list directly,
        // without the modulo wrap BannerAdapter needs.
        LoadImageUtils.downImage(list.get(position), imageView, R.mipmap.icon_default);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
