/*
 * Stand-in for com.tbruyelle.rxpermissions.Permission (RxPermissions for RxJava 1, not served by
 * any registry here): the answer for one permission.
 */
package com.tbruyelle.rxpermissions;

public class Permission {

    public final String name;
    public final boolean granted;
    /** false after a refusal with "don't ask again": only the settings screen can grant it then */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{" + name + ", granted=" + granted
                + ", rationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
