/*
 * Checks, requests and verifies Android runtime permissions: checkPermissions tests current
 * grants, askPermissions shows a rationale toast before the system request, and
 * verifyPermissionResults judges the grant array delivered to the activity's result callback.
 */
package com.alsanex.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class PermissionUtil {
	public static final String[] STORAGE_PERMISSIONS = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * An empty permissions array returns true, since no permission can fail.
	 */
	public static boolean checkPermissions(Activity activity, String[] permissions) {
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static void askPermissions(Activity activity, String[] permissions, int requestCode, String rationale) {
		Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean verifyPermissionResults(int[] grantResults) {
		// An empty result array counts as denied rather than passing by default.
		if (grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
