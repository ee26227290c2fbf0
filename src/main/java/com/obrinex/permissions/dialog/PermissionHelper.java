/*
 * Builds the permission dialogs and runs the runtime permission request. Each show method first
 * turns the requested permission names into PermissionItem rows for the ones not yet granted, then
 * configures a PermissionDialog or GpsDialog through its chained setters and shows it, returning
 * the dialog so the caller can dismiss it later. dynamicRequestPermission skips the system prompt
 * when everything is already granted and otherwise asks through RxPermissions, mapping the
 * reported PermissionState onto the PermissionListener callbacks.
 */
package com.obrinex.permissions.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obrinex.permissions.R;
import com.obrinex.permissions.bean.PermissionItem;
import com.obrinex.permissions.state.PermissionState;
import com.obrinex.permissions.subscriber.PermissionSubscriber;
import com.obrinex.permissions.utils.PermissionUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.LinkedHashSet;
import java.util.Set;

public class PermissionHelper {

    public static final String TAG = "PermissionHelper";

    /**
     * 为未授予的权限生成对应的图片，标题和描述
     *
     * @param context
     * @param permissions
     * @return
     */
    public static Set<PermissionItem> generateUnPermissionItem(Context context, String[] permissions) {
        // A LinkedHashSet keeps the caller's permission order and merges equal items, so asking
        // for both storage permissions yields one storage row.
        Set<PermissionItem> result = new LinkedHashSet<>();
        // A null or empty array gives an empty set rather than an error.
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                if (!PermissionUtil.isPermissionGranted(context, permission)) {
                    result.add(generatePermissionItem(permission, context));
                }
            }
        }
        return result;
    }

    /**
     * 生成对应的图片，标题和描述
     *
     * @param permission
     * @param context
     * @return
     */
    public static PermissionItem generatePermissionItem(String permission, Context context) {
        PermissionItem item;
        // Read and write storage share one entry, as do coarse and fine location.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ||
                Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            item = new PermissionItem(R.drawable.permission_storage,
                    context.getString(R.string.phone_amount),
                    context.getString(R.string.phone_amount_permission));

        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            item = new PermissionItem(R.drawable.permission_location,
                    context.getString(R.string.location_permission),
                    context.getString(R.string.netcofig_scan_nearby_wifis));
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            item = new PermissionItem(R.drawable.permission_phone,
                    context.getString(R.string.phone_unicode),
                    context.getString(R.string.read_phone_state));
        } else {
            // Unmatched permissions get the -1 marker with empty strings; PermissionDialog skips
            // such items, so they produce no row.
            item = new PermissionItem(-1, "", "");
        }
        return item;
    }

    /**
     * 带有去设置页的对话框
     *
     *  @param activiy
     * @param permissions
     * @param cancleListener  取消的点击监听
     * @param setListener     去设置页的监听
     */
    public static PermissionDialog showGoSettingDialog(Activity activiy, String[] permissions, final PermissionDialogListener cancleListener, final PermissionDialogListener setListener) {
        Set<PermissionItem> set = generateUnPermissionItem(activiy, permissions);
        final PermissionDialog permissionDialog = new PermissionDialog(activiy);
        // Back and outside taps are disabled, so only the buttons or the caller can close this
        // dialog.
        permissionDialog.setTitle(activiy.getString(R.string.permit_permissions))
                .setTwoCancle(activiy.getString(R.string.common_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel dismisses the dialog before calling back, while the
                        // go-to-settings handler below leaves it open and passes the dialog to its
                        // listener to decide.
                        permissionDialog.dismiss();
                        if (cancleListener != null) cancleListener.onPermissionClick(permissionDialog);
                    }
                })
                .setTwoGoSetting(activiy.getString(R.string.goto_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (setListener != null) setListener.onPermissionClick(permissionDialog);
                    }
                })
                .setCancelables(false)
                .setPermissonItems(set);
        permissionDialog.show();
        return permissionDialog;
    }


    /**
     * Callback for the go-setting dialog's buttons, handed the dialog itself so the receiver can
     * dismiss or reuse it.
     */
    public interface PermissionDialogListener {

        void onPermissionClick(PermissionDialog permissionDialog);

    }

    /**
     * 下一步对话框，生成对应的资料
     *
     * @param activiy
     * @param permissions
     * @param clickListener
     */
    public static PermissionDialog showPermissionNextDialog(Activity activiy, String[] permissions, boolean cancleable, final View.OnClickListener clickListener) {
        Set<PermissionItem> set = generateUnPermissionItem(activiy, permissions);
        final PermissionDialog permissionDialog = new PermissionDialog(activiy);
        // setNextBtn switches the dialog to single-button mode; the click dismisses first and then
        // forwards the view to the optional listener.
        permissionDialog.setTitle(activiy.getString(R.string.permit_permissions))
                .setNextBtn(activiy.getString(R.string.common_next), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        if (clickListener != null) clickListener.onClick(v);
                    }
                }).setCancelables(cancleable).setPermissonItems(set);

        permissionDialog.show();
        return permissionDialog;
    }

    /**
     * 去设置对话框，生成对应的资料
     *
     * @param activiy
     * @param permissions
     * @param clickListener
     */
    public static PermissionDialog showPermissionSetDialog(Activity activiy, String[] permissions, boolean cancleable, final View.OnClickListener clickListener) {
        Set<PermissionItem> set = generateUnPermissionItem(activiy, permissions);
        final PermissionDialog permissionDialog = new PermissionDialog(activiy);
        // Same as showPermissionNextDialog except that the single button carries the
        // go-to-settings text.
        permissionDialog.setTitle(activiy.getString(R.string.permit_permissions))
                .setNextBtn(activiy.getString(R.string.goto_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        if (clickListener != null) clickListener.onClick(v);
                    }
                }).setCancelables(cancleable).setPermissonItems(set);

        permissionDialog.show();
        return permissionDialog;
    }


    /**
     * 弹出gps开启的对话框
     *
     * @param activiy
     * @param cancleable
     * @param clickListener
     */
    public static GpsDialog showGpsDialog(Activity activiy, boolean cancleable, final View.OnClickListener clickListener) {
        // The GPS dialog shows a fixed message and no permission rows; its button dismisses it and
        // then calls the optional listener.
        final GpsDialog gpsDialog = new GpsDialog(activiy);
        gpsDialog.setContent(activiy.getString(R.string.gps_permission))
                .setNextBtn(activiy.getString(R.string.goto_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gpsDialog.dismiss();
                        if (clickListener != null) clickListener.onClick(v);
                    }
                })
                .setCancelables(cancleable);
        gpsDialog.show();
        return gpsDialog;
    }


    /**
     * dynamic request Permission
     *
     * @param activity
     * @param permissions  permissions which want to requested
     * @param listener     apply for permissions return
     */
    public static void dynamicRequestPermission(Activity activity, String[] permissions, final PermissionListener listener) {
        // When PermissionUtil reports the permissions as granted, onGrant fires at once and
        // RxPermissions is never created.
        if (PermissionUtil.isPermissionGranted(activity, permissions)) {
            if (listener != null) listener.onGrant();
        } else {
            RxPermissions rxPers = new RxPermissions(activity);
            // PermissionSubscriber subscribes to the per-permission results of requestEach and
            // reports a PermissionState; only the three states checked below reach the listener,
            // and a null listener is never called.
            rxPers.requestEach(permissions).subscribe(new PermissionSubscriber() {
                @Override
                protected void onPermissionGrantState(PermissionState state) {
                    if (state == PermissionState.PERMISSION_ALL_GRANT) {
                        if (listener != null) listener.onGrant();
                    } else if (state == PermissionState.PERMISSION_ALL_DENY_NERVERASK) {
                        if (listener != null) listener.onDenyNotAsk();
                    } else if (state == PermissionState.PERMISSION_HAS_DENY_ASK) {
                        if (listener != null) listener.onDenyAsk();
                    }
                }
            });
        }
	}

}
