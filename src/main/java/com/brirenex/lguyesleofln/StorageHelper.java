/*
 * Any state other than read-write mounted, including mounted read-only, makes isWritable return
 * false.
 */
package com.brirenex.lguyesleofln;

import android.os.Environment;

public final class StorageHelper {

	private StorageHelper() {
	}

	/**
	 * True when the external storage, where the audio cache lives, is mounted for writing.
	 */
	public static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
