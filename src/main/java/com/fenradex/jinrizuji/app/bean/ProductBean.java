/*
 * Read-only model for one hot product: id, logo, name, purchase text and price. All are Strings
 * with getters only, so the price is never parsed here and unset fields stay null.
 */
package com.fenradex.jinrizuji.app.bean;

/**
 * 首页热门产品（homePage.hotProduct，Gson 解析）
 */
public class ProductBean {

    private String productId;
    private String productLogo;
    private String productName;
    private String productPurchase;
    private String productPrice;

    public String getProductId() {
        return productId;
    }

    public String getProductLogo() {
        return productLogo;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPurchase() {
        return productPurchase;
    }

    public String getProductPrice() {
        return productPrice;
    }
}
