package com.fenradex.jinrizuji.app.util;

import android.util.Base64;

/**
 * Base64 编码（BmFiToBase64.ReadFile 使用）
 */
public class base64 {

    /**
     * 编码为不换行的 Base64 字节
     */
    public byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
