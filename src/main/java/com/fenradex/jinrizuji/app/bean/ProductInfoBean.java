/*
 * Read-only model of a product detail: image and security text lists, name and prices as Strings,
 * a detail URL and logo, a double safePrice and a list of SkusBean variants. Each variant carries
 * its own color, rent period, version, network, prices and sku String, and none of them is checked
 * or converted here.
 */
package com.fenradex.jinrizuji.app.bean;

import java.util.List;

/**
 * 产品详情（productInfo，Gson 解析）
 */
public class ProductInfoBean {

    private List<String> attaches;
    private List<String> securityMsg;
    private String name;
    private String price;
    private String marketPrice;
    private String detailUrl;
    private String logo;
    /**
     * The only numeric field, and it stays 0.0 when absent. price and marketPrice are Strings that
     * callers must parse before doing any arithmetic.
     */
    private double safePrice;
    private List<SkusBean> skus;

    public List<String> getAttaches() {
        return attaches;
    }

    public List<String> getSecurityMsg() {
        return securityMsg;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getLogo() {
        return logo;
    }

    public double getSafePrice() {
        return safePrice;
    }

    public List<SkusBean> getSkus() {
        return skus;
    }

    /**
     * 产品规格
     */
    public static class SkusBean {

        private String color;
        private String rentPeriod;
        private String versionType;
        private String capicity;
        private String network;
        /**
         * Each variant keeps its own price and marketPrice, separate from the product-level pair
         * above.
         */
        private String price;
        private String marketPrice;
        private String sku;

        public String getColor() {
            return color;
        }

        public String getRentPeriod() {
            return rentPeriod;
        }

        public String getVersionType() {
            return versionType;
        }

        public String getCapicity() {
            return capicity;
        }

        public String getNetwork() {
            return network;
        }

        public String getPrice() {
            return price;
        }

        public String getMarketPrice() {
            return marketPrice;
        }

        public String getSku() {
            return sku;
        }
    }
}
