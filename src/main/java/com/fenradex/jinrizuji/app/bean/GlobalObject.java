/*
 * An empty class that holds no state and defines no methods.
 */
package com.fenradex.jinrizuji.app.bean;

public class GlobalObject {
}
