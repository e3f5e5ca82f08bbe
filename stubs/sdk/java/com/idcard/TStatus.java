// Stand-in for the ID-card OCR SDK's TStatus (com.idcard); not the SDK, written from the app's calls.
package com.idcard;

/** 引擎调用的结果状态。 */
public enum TStatus {
    TR_OK,
    TR_FAIL,
    TR_TIME_OUT
}
