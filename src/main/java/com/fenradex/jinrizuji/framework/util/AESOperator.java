/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, using the class's key and
 * IV constants, and carries the ciphertext as Base64 without line breaks. Both directions go
 * through cipher(mode), which builds and initialises a fresh Cipher on every call, so calls share
 * no cipher state. Text is UTF-8 on both sides.
 */
package com.fenradex.jinrizuji.framework.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密，密文为 Base64 字符串。
 * 调用方（HttpUtils、BaseActivity）不传密钥，所以密钥和向量是本类里的常量（各16字节）。
 */
public class AESOperator {

    private static final String KEY = "jinrizuji2018key";
    private static final String IV = "jinrizuji2018ivv";

    private AESOperator() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }

    public static String encrypt(String src) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String src) throws Exception {
        // Throws when the input is not valid Base64 or when the padding fails to check out after
        // decryption, for example for text encrypted under another key.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(src, Base64.NO_WRAP)), "UTF-8");
    }
}
