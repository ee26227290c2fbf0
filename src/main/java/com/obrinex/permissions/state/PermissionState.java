/*
 * Lists the possible outcomes of a permission request, each paired with a fixed lowercase key that
 * getValue returns.
 */
package com.obrinex.permissions.state;

public enum PermissionState {
    //全部允许
    PERMISSION_ALL_GRANT("permission_all_grant"),

    //全拒绝并且不在询问
    PERMISSION_ALL_DENY_NERVERASK("permission_all_deny_nerverask"),

    //有权限被拒绝并且没有选择不再询问
    PERMISSION_HAS_DENY_ASK("permission_has_deny_ask"),

    //某个权限出错
    PERMISSION_ERROR("permission_error");


    private String value;


    PermissionState(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
