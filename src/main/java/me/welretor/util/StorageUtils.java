/*
 * Reports whether external storage is in the MEDIA_MOUNTED state; any other state, read-only
 * mounts included, returns false.
 */
package me.welretor.util;

import android.os.Environment;

public class StorageUtils {


	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		boolean mounted = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mounted = true;
		} else {
			Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		}
		return mounted;
	}

}
