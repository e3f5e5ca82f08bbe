// Stand-in for the RxPermissions library's Permission (com.tbruyelle.rxpermissions2); not the library, written from the app's calls.
package com.tbruyelle.rxpermissions2;

/** 一项权限请求的结果。 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
