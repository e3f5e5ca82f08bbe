/*
 * Read-only model for one bill entry. Every value is a String, including period, amount and
 * status, and with no setters or constructor arguments each field stays null unless set through
 * reflection.
 */
package com.fenradex.jinrizuji.app.bean;

/**
 * 账单列表的一项（billList，Gson 解析）
 */
public class BillBean {

    private String productName;
    private String rentPeriod;
    private String status;
    private String statusName;
    private String repayTime;
    private String currentPeriod;
    /**
     * A String, so the caller must parse it before doing any arithmetic.
     */
    private String monthPay;
    private String repayId;

    public String getProductName() {
        return productName;
    }

    public String getRentPeriod() {
        return rentPeriod;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getRepayTime() {
        return repayTime;
    }

    public String getCurrentPeriod() {
        return currentPeriod;
    }

    public String getMonthPay() {
        return monthPay;
    }

    public String getRepayId() {
        return repayId;
    }
}
