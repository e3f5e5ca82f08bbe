// Test-only stand-in for the Alipay service's answer: shadows the PayTask stand-in so that payV2 answers paid (9000).
package com.fenradex.jinrizuji;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/** Used with @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk"); keeps the order string it was handed. */
@Implements(PayTask.class)
public class PaidPayTask {
    static volatile String orderInfo;

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
        PaidPayTask.orderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}");
        result.put("memo", "");
        return result;
    }
}
