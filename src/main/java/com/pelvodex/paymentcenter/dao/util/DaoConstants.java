package com.pelvodex.paymentcenter.dao.util;

import android.os.Environment;

import java.io.File;

/**
 * Locations of the SDK's shared files.
 */
public class DaoConstants {
	/** Folder of saved-account files on external storage; each app adds its package name. */
	public static String PAYCENTER_USERDATA_CACHE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "pelvodex" + File.separator + "paycenter"
			+ File.separator + "userdata" + File.separator;
}
