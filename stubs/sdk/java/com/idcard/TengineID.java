// Stand-in for the ID-card OCR SDK's TengineID (com.idcard); not the SDK, written from the app's calls.
package com.idcard;

/** 识别引擎种类；应用只用二代身份证。 */
public enum TengineID {
    TIDCARD2
}
