/*
 * Read-only model of the home screen data: a list of hot products, a list of banners, and three
 * strings for message state and two URLs. The nested Banner pairs an image address with a link,
 * and BannerAdapter reads both.
 */
package com.fenradex.jinrizuji.app.bean;

import java.util.List;

/**
 * 首页数据（homePage，Gson 解析）
 */
public class HomeBean {

    /**
     * Lists stay null rather than empty when the data lacks them, so callers need a null check
     * before passing banners to BannerAdapter, whose getCount calls size().
     */
    private List<ProductBean> hotProduct;
    private List<Banner> banners;
    private String messageIsRead;
    private String processUrl;
    private String messageUrl;

    public List<ProductBean> getHotProduct() {
        return hotProduct;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public String getMessageIsRead() {
        return messageIsRead;
    }

    public String getProcessUrl() {
        return processUrl;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    /**
     * 首页轮播图：图片地址和点击链接
     */
    public static class Banner {

        private String img;
        private String link;

        public String getImg() {
            return img;
        }

        public String getLink() {
            return link;
        }
    }
}
