/*
 * Copies the resultStatus and result entries out of the map once, in the constructor. A missing
 * key leaves its field null, and a null map throws NullPointerException.
 */
package com.fenradex.jinrizuji.app.bean;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 的返回结果（键 resultStatus、result；memo 无人读取）
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
