/*
 * A logging facade in which every method has an empty body, so calls such as L.v(url) compile and
 * run but print nothing.
 */
package com.fenradex.jinrizuji.framework.util;

/**
 * 日志工具类，所有输出均已关闭
 *
 */
public class L {

    private L() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
    }

    public static void d(String msg) {
    }

    public static void e(String msg) {
    }
    public static void v(String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }
    public static void v(String tag, String msg) {
    }

    /**
     * The argument is discarded here as well, but callers still pay for building it, for example
     * params.toString() in HttpUtils.
     */
    public static void longStr(String str){
    }

}
