/*
 * Holds a double amount and a String order id, read through getters only.
 */
package com.fenradex.jinrizuji.app.bean;

/**
 * 提交订单的返回（payOrder，Gson 解析）
 */
public class PayBean {

    private double amount;
    private String orderId;

    public double getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }
}
