/*
 * Checks and requests Android runtime permissions for an activity and reports the outcome through
 * a PermissionGrant callback. A single permission is chosen by a request code, which is also its
 * index in requestPermissions and permissionWords. A list of permissions is requested together
 * under CODE_MULTI_PERMISSION. Both request paths first report onPermissionFailed and then ask the
 * system. requestPermissionsResult takes the arguments Android passes to
 * onRequestPermissionsResult and either reports onPermissionGranted or shows a dialog that lists
 * the denied permissions and offers the system Settings screen. Both tables are static and read by
 * index, so their orders must match.
 */
package com.zalbevia.student.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    @Deprecated
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Each single-permission code is the index of its permission in requestPermissions, so
     * CODE_CAMERA 2 picks PERMISSION_CAMERA. The storage codes follow the list order, read 3 and
     * then write 4, not the order of the constants above.
     */
    public static final int CODE_RECORD_AUDIO = 0;
    @Deprecated
    public static final int CODE_CALL_PHONE = 1;
    public static final int CODE_CAMERA = 2;
    public static final int CODE_READ_EXTERNAL_STORAGE = 3;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 4;
    public static final int CODE_ACCESS_FINE_LOCATION = 5;
    /**
     * This code lies outside the 0..5 index range, so requestPermissionsResult can route it to the
     * multi-permission handler before its range check.
     */
    public static final int CODE_MULTI_PERMISSION = 100;

    /**
     * 请按照需求添加
     */
    public static final List<String> requestPermissions = Arrays.asList(PERMISSION_RECORD_AUDIO,
            PERMISSION_CALL_PHONE,
            PERMISSION_CAMERA,
            PERMISSION_READ_EXTERNAL_STORAGE,
            PERMISSION_WRITE_EXTERNAL_STORAGE,
            PermissionUtils.PERMISSION_ACCESS_FINE_LOCATION);
    /**
     * 权限描述请按照顺序配对同类型
     */
    public static final String[] permissionWords = {Utils.getApp().getString(R.string.st_string_id1545),
            Utils.getApp().getString(R.string.st_string_id1546), Utils.getApp().getString(R.string.st_string_id1547),
            Utils.getApp().getString(R.string.st_string_id1548), Utils.getApp().getString(R.string.st_string_id1548),
            Utils.getApp().getString(R.string.st_string_id1550)};
    private static final String TAG = "PermissionUtils";

    /**
     * Looks up the permission at index requestCode and either reports it granted at once or
     * reports failure and starts the system request under the same code. A null activity or an
     * out-of-range code only returns, with no callback. Example: code 2 checks CAMERA; if it is
     * not granted, onPermissionFailed(2) runs before the dialog appears, and the real answer
     * arrives later through requestPermissionsResult.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
        if (activity == null) {
            return;
        }
        Log.i(TAG, "requestPermission requestCode:" + requestCode);
        if (requestCode < 0 || requestCode >= requestPermissions.size()) {
            Log.w(TAG, "requestPermission illegal requestCode:" + requestCode);
            return;
        }
        String requestPermission = requestPermissions.get(requestCode);

        int checkSelfPermission = 0;
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(activity, requestPermission);
        } catch (RuntimeException e) {
            Toast.makeText(activity, Utils.getApp().getString(R.string.st_string_id1551) + permissionWords[requestCode], Toast.LENGTH_SHORT)
                    .show();
            Log.e(TAG, "RuntimeException:" + e.getMessage());
            return;
        }

        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            // Failure is reported before the system dialog opens, so this callback can fire for a
            // permission the user then grants. The grant itself arrives through
            // requestPermissionsResult.
            permissionGrant.onPermissionFailed(requestCode);
            Log.i(TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            Log.d(TAG, "requestCameraPermission else");
            ActivityCompat.requestPermissions(activity, new String[]{requestPermission}, requestCode);
        } else {
            Log.d(TAG, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            permissionGrant.onPermissionGranted(requestCode);
        }
    }

    /**
     * 多种权限申请
     *
     * @param activity
     * @param permissionGrant
     */
    public static void requestMultiPermissions(final Activity activity, PermissionGrant permissionGrant, List<String> permissions) {
        // A null list means there was nothing to check or a check threw; then no callback runs and
        // nothing is requested. An empty list instead means everything is already granted.
        List<String> deniedPermissions = getNoGrantedPermissions(activity, permissions);
        if (deniedPermissions == null) {
            return;
        }
        if (deniedPermissions.size() > 0) {
            permissionGrant.onPermissionFailed(CODE_MULTI_PERMISSION);
            // Only the permissions that are still denied are requested, all under
            // CODE_MULTI_PERMISSION.
            ActivityCompat.requestPermissions(activity,
                    deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    CODE_MULTI_PERMISSION);
            Log.d(TAG, "showMessageOKCancel requestPermissions");
        } else
            permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
    }

    /**
     * The activity must be a BaseActivity because it is cast for DialogUtils. The second listener
     * does nothing on click.
     */
    private static void showMessageOKCancel(final Activity activity, String message, View.OnClickListener listener) {
        DialogUtils.showPermissionDialog((BaseActivity) activity, message, listener,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });
    }

    /**
     * A single code succeeds only when exactly one result came back and it is granted. Any other
     * outcome, including an empty result array, opens the settings dialog with that permission's
     * description, and no onPermissionFailed is sent here.
     */
    public static void requestPermissionsResult(final Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant permissionGrant) {
        if (activity == null) {
            return;
        }
        Log.d(TAG, "requestPermissionsResult requestCode:" + requestCode);
        // This test comes before the range test because 100 is outside the single-permission
        // codes.
        if (requestCode == CODE_MULTI_PERMISSION) {
            requestMultiResult(activity, permissions, grantResults, permissionGrant);
            return;
        }

        if (requestCode < 0 || requestCode >= requestPermissions.size()) {
            return;
        }
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGrant.onPermissionGranted(requestCode);
        } else {
            openSettingActivity(activity, permissionWords[requestCode]);
        }
    }

    /**
     * 多种权限申请结果回调处理
     *
     * @param activity
     * @param permissions
     * @param grantResults
     * @param permissionGrant
     */
    private static void requestMultiResult(Activity activity, String[] permissions, int[] grantResults,
                                           PermissionGrant permissionGrant) {
        if (activity == null) {
            return;
        }

        Log.d(TAG, "onRequestPermissionsResult permissions length:" + permissions.length);
        // 填充实际的请求结果
        ArrayList<String> notices = new ArrayList<>();
        // Assumes grantResults is index-aligned with permissions. A denied permission with no
        // entry in requestPermissions, such as READ_CONTACTS, adds no notice, so if only such
        // permissions were denied the callback still reports granted.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (getPermissionWords(permissions[i]) != null) {
                notices.add(getPermissionWords(permissions[i]));
            }
        }
        // 根据处理结果回调
        if (notices.size() == 0) {
            permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            // Each notice ends with a newline, so two denied permissions give "desc1\ndesc2\n" as
            // the dialog message.
            StringBuilder sb = new StringBuilder();
            for (String notice : notices) {
                sb.append(notice + "\n");
            }
            openSettingActivity(activity, sb.toString());
        }
    }

    // 打开设置界面
    private static void openSettingActivity(final Activity activity, String message) {
        // The positive action opens the general system Settings screen, not this app's detail
        // page. It runs in a new task that is kept out of history and out of the recents list.
        showMessageOKCancel(activity, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent();
                intent.setAction(Settings.ACTION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Receives results keyed by the request code, which is either a single-permission index or
     * CODE_MULTI_PERMISSION. onPermissionFailed is also sent just before a system request starts.
     */
    public interface PermissionGrant {
        /**
         * 权限申请成功回调
         *
         * @param requestCode
         */
        void onPermissionGranted(int requestCode);

        void onPermissionFailed(int requestCode);
    }

    /**
     * 获取全部未授权的权限
     *
     * @param activity
     * @return
     */
    public static ArrayList<String> getAllNoGrantedPermissions(Activity activity) {
        // Checks every permission in requestPermissions, including the deprecated CALL_PHONE
        // entry.
        return getNoGrantedPermissions(activity, requestPermissions);
    }

    /**
     * 获取指定的未授权的权限列表
     *
     * @param activity
     * @param permissions
     * @return
     */
    public static ArrayList<String> getNoGrantedPermissions(Activity activity, List<String> permissions) {
        // Returns null for a null or empty input, or when any check throws. Otherwise it returns
        // the denied permissions in input order, and the list is empty when all are granted.
        ArrayList<String> deniedPermissions = new ArrayList<>();
        if (permissions == null || permissions.size() == 0)
            return null;
        for (int i = 0; i < permissions.size(); i++) {
            String requestPermission = permissions.get(i);
            int checkSelfPermission = -1;
            try {
                checkSelfPermission = ActivityCompat.checkSelfPermission(activity, requestPermission);
            } catch (RuntimeException e) {
                Log.e(TAG, "RuntimeException:" + e.getMessage());
                return null;
            }
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(requestPermission);
            }
        }
        return deniedPermissions;
    }

    /**
     * 通过机器权限名获取中文描述名称
     *
     * @param permission
     * @return
     */
    private static String getPermissionWords(String permission) {
        // 生成通知文字
        for (String requestPermission : requestPermissions) {
            // The index of the first equal entry in requestPermissions selects the matching
            // description; an unknown permission gives null.
            if (requestPermission.equals(permission)) {
                return permissionWords[requestPermissions.indexOf(requestPermission)];
            }
        }
        return null;
    }

}
