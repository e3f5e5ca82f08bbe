// Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app); not the SDK, written from PayDialog's calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝是外部结算服务，这里不重建：payV2 总是答"未支付"（resultStatus 6001，用户中途取消），
 * 不会返回 9000。需要"已支付"路径的测试只能在 src/test 里自行替换（例如 Robolectric shadow）。
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * 与真 SDK 一样在调用线程上同步返回结果 map（PayResult 读取 resultStatus / result / memo）。
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    }
}
