/*
 * Wraps Android runtime permission checks and requests for six permissions, each addressed by an
 * index code, plus a batch mode under code 100. The request methods check grant state, report
 * through a PermissionGrant callback and ask the system for anything missing. The Activity must
 * forward its onRequestPermissionsResult data to requestPermissionsResult, which reports grants or
 * shows a dialog leading to system settings. Dialogs go through BaseActivity.showPermissionDialog,
 * so the Activity passed in must be a BaseActivity.
 */
package com.zalbevia.teacher.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
	private static final String TAG = PermissionUtils.class.getSimpleName();
	/**
	 * Each single code is an index into both requestPermissions and permissionWords, so all three
	 * must keep the same order; code 3 is fine location, code 4 external storage write.
	 */
	public static final int CODE_RECORD_AUDIO = 0;
	public static final int CODE_READ_PHONE_STATE = 1;
	public static final int CODE_CAMERA = 2;
	public static final int CODE_ACCESS_FINE_LOCATION = 3;     //ACCESS_FINE_LOCATION 和 ACCESS_COARSE_LOCATION 同一权限组
	public static final int CODE_WRITE_EXTERNAL_STORAGE = 4;   //WRITE_EXTERNAL_STORAGE 和 READ_EXTERNAL_STORAGE 同一权限组
	public static final int CODE_BLUETOOTH = 5;

	/**
	 * Lies outside the 0-5 index range, so requestPermissionsResult can tell batch results from
	 * single ones.
	 */
	public static final int CODE_MULTI_PERMISSION = 100;

	public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
	public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
	public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
	@Deprecated
	public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
	public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	public static final String PERMISSION_BLUETOOTH = Manifest.permission.BLUETOOTH;

	public static final List<String> requestPermissions = Arrays.asList(
			PERMISSION_RECORD_AUDIO,
			PERMISSION_READ_PHONE_STATE,
			PERMISSION_CAMERA,
			PERMISSION_ACCESS_FINE_LOCATION,
			PERMISSION_WRITE_EXTERNAL_STORAGE,
			PERMISSION_BLUETOOTH
	);
	/**
	 * Display words parallel to requestPermissions by index, loaded from app string resources when
	 * the class initializes.
	 */
	public static final String[] permissionWords = {
			Utils.getApp().getString(R.string.te_string_id1647),
			Utils.getApp().getString(R.string.te_string_id1648),
			Utils.getApp().getString(R.string.te_string_id1649),
			Utils.getApp().getString(R.string.te_string_id1650),
			Utils.getApp().getString(R.string.te_string_id1651),
			Utils.getApp().getString(R.string.te_string_id1652)
	};

	public static void requestPermission(final Activity activity, int requestCode,
										 PermissionGrant grant) {
		if (activity == null) {
			return;
		}
		Log.i(TAG, "requestPermission requestCode:" + requestCode);
		// Codes outside 0 to 5, including 100, are rejected here, so batches must go through
		// requestMultiPermissions.
		if(requestCode < 0 || requestCode >= requestPermissions.size()){
			Log.w(TAG, "requestPermission illegal requestCode:" + requestCode);
			return;
		}

		final String requestPermission = requestPermissions.get(requestCode);
		int checkSelfPermission;
		try {
			checkSelfPermission = ActivityCompat.checkSelfPermission(activity, requestPermission);
		} catch (RuntimeException e) {
			// If the check throws, a short toast made of a resource string plus the permission's
			// word is shown and no callback fires.
			ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1653) + permissionWords[requestCode]);
			Log.e(TAG, "RuntimeException:" + e.getMessage());
			return;
		}

		// When not granted, onPermissionFailed fires before the system request starts; the real
		// answer arrives later in requestPermissionsResult under the same code, e.g. code 2 for
		// CAMERA.
		if(checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
			grant.onPermissionFailed(requestCode);
			Log.i(TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
			Log.d(TAG, "requestCameraPermission else");
			ActivityCompat.requestPermissions(activity, new String[]{requestPermission}, requestCode);
		}else{
			Log.d(TAG, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
			grant.onPermissionGranted(requestCode);
		}
	}


	/**
	 * 请求传入的权限集合
	 */
	public static void requestMultiPermissions(final Activity activity, PermissionGrant grant, List<String> permissions) {
		List<String> permissionsList = getNoGrantedPermission(activity,permissions);
		// Null means an empty or null list, or a check that threw; no callback fires then.
		if (permissionsList == null) {
			return;
		}
		if (permissionsList.size() > 0) {
			// As in the single case, failure is reported first with code 100, and only the missing
			// permissions are requested, e.g. two of five.
			grant.onPermissionFailed(100);
			ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]),
					100);
			Log.d(TAG, "showMessageOKCancel requestPermissions");
		} else {//已经全部授权
			grant.onPermissionGranted(100);
		}

	}
	/**
	 * Wraps the permission's word between two resource strings and, on confirm, requests that one
	 * permission again under its code.
	 */
	private static void shouldShowRationale(final Activity activity, final int requestCode, final String requestPermission) {
		showMessageOKCancel(activity,
				Utils.getApp().getString(R.string.te_string_id1654) + permissionWords[requestCode]+ Utils.getApp().getString(R.string.te_string_id1655), new View.OnClickListener() {
					@Override
					public void onClick(View v) { ActivityCompat.requestPermissions(activity, new String[]{requestPermission}, requestCode);
						Log.d(TAG, "showMessageOKCancel requestPermissions:"
								+ requestPermission);
					}
				});
	}
	/**
	 * The cast needs a BaseActivity; the cancel listener is empty, so declining triggers nothing
	 * further here.
	 */
	private static void showMessageOKCancel(Activity activity, String message, View.OnClickListener onClickListener) {
		((BaseActivity)activity).showPermissionDialog(message, onClickListener, new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
	}

	public static void requestPermissionsResult(final Activity activity, int requestCode, String[] permissions,
												int[] paramArrayOfInt, PermissionGrant grant) {
		if (activity == null) {
			return;
		}
		Log.d(TAG, "requestPermissionsResult requestCode:" + requestCode);
		// Batch results are routed before the range check, which would otherwise drop code 100.
		if (requestCode == CODE_MULTI_PERMISSION) {
			requestMultiResult(activity, permissions, paramArrayOfInt, grant);
			return;
		}

		if(requestCode < 0 || requestCode >= requestPermissions.size()) {
			return;
		}

		// Counts as granted only when exactly one result is present and it is granted; an empty
		// results array also falls to the settings prompt.
		if (paramArrayOfInt.length == 1
				&& paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED) {
			grant.onPermissionGranted(requestCode);
		} else {
			// A denial never calls onPermissionFailed; the user is offered the settings screen
			// with the permission's word as the message.
			openSettingActivity(activity, permissionWords[requestCode]);
		}
	}

	/**
	 * 多个权限授权结果处理
	 */
	private static void requestMultiResult(Activity activity, String[] permissions, int[] paramArrayOfInt,
										   PermissionGrant grant) {
		if (activity == null) {
			return;
		}
		Log.d(TAG, "onRequestPermissionsResult permissions length:" + permissions.length);

		ArrayList<String> mShouldRequestPermissions = new ArrayList<>();

		for (int i = 0; i < permissions.length; i++) {
			// Denied permissions not among the six are skipped, so a batch missing only such a
			// permission still counts as fully granted; both arrays are read with the same index.
			if(paramArrayOfInt[i] != PackageManager.PERMISSION_GRANTED && getPermissionWords(permissions[i])!= null){
				mShouldRequestPermissions.add(getPermissionWords(permissions[i]));
			}
		}

		if (mShouldRequestPermissions.size() == 0) {//允许所有权限
			grant.onPermissionGranted(CODE_MULTI_PERMISSION);
		} else {
			StringBuilder sb = new StringBuilder();
			for (String temp : mShouldRequestPermissions) {
				// E.g. camera and storage denied gives their two words, each followed by a
				// newline, as the dialog message.
				sb.append(temp + "\n");
			}
			openSettingActivity(activity, sb.toString());
		}
	}

	/**
	 * Confirming opens the general system settings screen, not a per-app page.
	 */
	private static void openSettingActivity(final Activity activity, String message) {
		PermissionUtils.showMessageOKCancel(activity, message, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_SETTINGS);
				// These flags keep the settings screen out of the back stack and the recents list
				// once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				activity.startActivity(intent);
			}
		});
	}


	//判断未授权权限
	public static ArrayList<String> getNoGrantedPermission(Activity activity, List<String> permissions) {
		ArrayList<String> mShouldRequestPermissions = new ArrayList<>();
		// Null, not an empty list, signals empty or null input; an empty result instead means
		// everything is already granted.
		if(permissions == null || permissions.size() == 0){
			return null;
		}
		for(int i = 0; i < permissions.size(); i++){
			String permission = permissions.get(i);
			int checkSelfPermission;
			try {
				checkSelfPermission = ActivityCompat.checkSelfPermission(activity, permission);
			} catch (RuntimeException e) {
				Log.e(TAG, "RuntimeException:" + e.getMessage());
				// One failing check discards the whole result.
				return null;
			}
			if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
				mShouldRequestPermissions.add(permission);
			}
		}
		return mShouldRequestPermissions;
	}

	private static String getPermissionWords(String permission){
		for (String temp: requestPermissions) {
			if(temp.equals(permission)){
				// Returns the word at the permission's index in requestPermissions, or null below
				// for a permission outside that list.
				return permissionWords[requestPermissions.indexOf(temp)];
			}
		}
		return null;
	}

	/**
	 * Codes passed back are 0-5 or 100; onPermissionFailed fires only before a system request,
	 * never after a denial result.
	 */
	public interface PermissionGrant {
		void onPermissionGranted(int requestCode);
		void onPermissionFailed(int requestCode);
	}
}
