// Stand-in for the ID-card OCR SDK's TParam (com.idcard); not the SDK, written from the app's calls.
package com.idcard;

/** 引擎参数名；T_SET_HEADIMG 为是否截取头像。 */
public enum TParam {
    T_SET_HEADIMG
}
