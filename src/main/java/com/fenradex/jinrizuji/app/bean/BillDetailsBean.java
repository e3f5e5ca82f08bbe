/*
 * Read-only model for the detail of one bill: product description, order number, period, due and
 * overdue information and amounts. All fourteen fields are Strings with getters only, so nothing
 * is parsed or checked here, and each field stays null unless set through reflection.
 */
package com.fenradex.jinrizuji.app.bean;

/**
 * 账单明细（billListDetail，Gson 解析）
 */
public class BillDetailsBean {

    private String productLogo;
    private String productName;
    private String versionType;
    private String capicity;
    private String color;
    private String orderNo;
    private String period;
    private String statusName;
    private String repayTime;
    private String repayLimit;
    /**
     * overDays and penalty are kept as text, so display code receives exactly the server's wording
     * and format.
     */
    private String overDays;
    private String penalty;
    private String totalMoney;
    private String monthPay;

    public String getProductLogo() {
        return productLogo;
    }

    public String getProductName() {
        return productName;
    }

    public String getVersionType() {
        return versionType;
    }

    public String getCapicity() {
        return capicity;
    }

    public String getColor() {
        return color;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPeriod() {
        return period;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getRepayTime() {
        return repayTime;
    }

    public String getRepayLimit() {
        return repayLimit;
    }

    public String getOverDays() {
        return overDays;
    }

    public String getPenalty() {
        return penalty;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public String getMonthPay() {
        return monthPay;
    }
}
