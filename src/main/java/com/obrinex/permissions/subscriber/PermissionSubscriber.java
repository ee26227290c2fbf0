/*
 * Collects every permission result that an RxJava stream delivers. When the stream completes, it
 * sorts the whole batch into one PermissionState and passes it to the subclass's
 * onPermissionGrantState. If the stream fails, no sorting happens and PERMISSION_ERROR is reported
 * instead. Results pile up in a list that this subscriber owns.
 */
package com.obrinex.permissions.subscriber;

import com.obrinex.permissions.state.PermissionState;
import com.tbruyelle.rxpermissions.Permission;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public abstract class PermissionSubscriber extends Subscriber<Permission> {

    private List<Permission> permissions = new ArrayList<>();

    @Override
    public void onCompleted() {
        dealPermission();
    }

    private void dealPermission(){
        int permissionSize = permissions.size();
        int permissionGrantSize = 0;
        int permissionDenySize = 0;
        // A permission that is denied but can still show a rationale is counted in neither tally.
        for (Permission p : permissions) {
            if (p.granted) {
                permissionGrantSize++;
            } else if (p.shouldShowRequestPermissionRationale) {
            } else {
                permissionDenySize++;
            }
        }
        // An empty batch gives 0 == 0 and reports ALL_GRANT. For 3 results, 1 granted and 2 denied
        // with no rationale: 2 == 3-1, so ALL_DENY_NERVERASK. If one of those 2 could still show a
        // rationale, then 1 != 2, so HAS_DENY_ASK.
        if(permissionGrantSize== permissionSize){
            //权限全部允许
            onPermissionGrantState(PermissionState.PERMISSION_ALL_GRANT);
        }else if(permissionDenySize == (permissionSize-permissionGrantSize)){
            //权限全部拒绝并且不再询问
            onPermissionGrantState(PermissionState.PERMISSION_ALL_DENY_NERVERASK);
        }else{
            //部分权限被拒绝并且没有选择不再询问（此时可以再次询问权限)
            onPermissionGrantState(PermissionState.PERMISSION_HAS_DENY_ASK);
        }

    }

    @Override
    public void onError(Throwable e) {
        onPermissionGrantState(PermissionState.PERMISSION_ERROR);
    }

    @Override
    public void onNext(Permission p) {
        permissions.add(p);
    }

    /**
     * 权限请求状态回调
     * @param permissionState 权限请求的结果状态
     */
    protected abstract void onPermissionGrantState(PermissionState permissionState);
}
