/*
 * Checks and requests Android permissions through a confirm dialog. initPermission returns true
 * when the permission is already held; otherwise it shows the dialog and returns false, and
 * confirming calls req. req either opens the all-files-access settings page or makes a runtime
 * request, so the outcome reaches the activity as an activity result or a permission result.
 * checkAndRequestPermission requests every missing permission at once without a dialog. Every
 * request path casts the context to Activity.
 */
package com.qualevio.protractor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualevio.protractor.R;
import com.qualevio.protractor.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 请求权限工具
 */
public class PermissionUtil {
    /**
     * Result code used for the all-files-access settings page, in place of the caller's
     * requestCode.
     */
    public static final int MANAGE_REQUEST_CODE = 1000;

    /**
     * 需要某个权限
     */
    public static void showPermissionDialog(final Context context, int msgId, final String permission, final int requestCode) {
        // The dialog is dismissed before the request is made. Cancelling only dismisses it and
        // gives the caller no callback.
        final CommonDialog commonDialog = new CommonDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.two_button_dialog, null);
        Button confirmBtn = view.findViewById(R.id.confirm_button);
        View cancelView = view.findViewById(R.id.cancel_button);
        TextView textView = view.findViewById(R.id.main_text);
        textView.setText(msgId);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                req(context, permission, requestCode);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setContentView(view);
        // Touching outside or pressing back dismisses the dialog the same way as cancel does.
        commonDialog.setCanceledOnTouchOutside(true);
        commonDialog.setCancelable(true);
        commonDialog.show();

    }


    /**
     * 初始化权限是否开启
     *
     * @return 是否授予
     */
    public static boolean initPermission(Context context, int msgId, String permission, final int requestCode) {
        //判断Android版本是否为11及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//android 11及以上申请 "读写手机存储的权限"
            // On Android 11 and above, storage write access is judged by all-files-access manager
            // status rather than a runtime grant.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (Environment.isExternalStorageManager()) {
                    return true;
                } else {
                    showPermissionDialog(context, msgId, permission, requestCode);
                    return false;
                }
            }
        }

        // All other permissions, and storage on older versions, go through the normal runtime
        // check.
        int permissionState = ContextCompat.checkSelfPermission(context, permission);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog(context, msgId, permission, requestCode);
            return false;
        }
        return true;
    }

    /**
     * 请求权限，android 11及以上的存储权限跳转到"所有文件访问权限"设置页
     */

    private static void req(Context context, String permission, int requestCode) {
        //判断Android版本是否为11及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//android 11及以上申请 "读写手机存储的权限"
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                // The result arrives through onActivityResult with MANAGE_REQUEST_CODE, not with
                // the caller's requestCode.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivityForResult(intent, MANAGE_REQUEST_CODE);
                return;
            }
        }
        // The result arrives through onRequestPermissionsResult with the caller's requestCode.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }

    /**
     * Only an explicit DENIED fails the check, so an empty array returns true.
     */
    public static boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkAndRequestPermission(Context context, String[] permissions) {
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // Requests only the missing permissions, with request code 0. A false return means a
        // request is pending, not that the user refused.
        if (mPermissionList.size() != 0) {
            String[] permiss = new String[mPermissionList.size()];
            mPermissionList.toArray(permiss);
            ActivityCompat.requestPermissions((Activity) context, permiss, 0);
            return false;
        }
        return true;
    }


}
