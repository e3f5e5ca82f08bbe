// Stand-in for the ID-card OCR SDK's TFieldID (com.idcard); not the SDK, written from the app's calls.
package com.idcard;

/** 识别出的字段：正面 姓名、号码；反面 有效期限、签发机关。 */
public enum TFieldID {
    NAME,
    NUM,
    PERIOD,
    ISSUE
}
