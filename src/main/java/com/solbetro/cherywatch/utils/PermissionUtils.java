/*
 * Checks runtime permission state, either by asking the system directly or by reading the arrays a
 * permission-request result delivers.
 */
package com.solbetro.cherywatch.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public abstract class PermissionUtils {

	public static boolean isGrantPermission(Context mContext, String permission) {

		// Below API 23 permissions are granted at install time, so the check always passes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
		} else {
			return true;
		}
	}

	public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
		// Uses the first matching entry; a permission absent from the request counts as denied.
		for (int i = 0; i < permissions.length; i++) {
			if (permission.equals(permissions[i])) {
				return grantResults[i] == PackageManager.PERMISSION_GRANTED;
			}
		}
		return false;
	}

}
