/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenradex.jinrizuji.app.util;

public class ConfigUrl {

}
