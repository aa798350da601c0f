/*
 * Converts saved accounts between UserBean and Properties files on external storage. Writing goes
 * through put, which encrypts each non-null field, and reading goes through toUser, which decrypts
 * each field back. A file written by saveProperties and read by loadProperties therefore gives
 * back the same non-null values. One shared instance is used, and every method opens and closes
 * its own stream, so the calls need no particular order.
 */
package com.pelvodex.paymentcenter.dao.util;

import android.content.Context;

import com.pelvodex.paymentcenter.vo.UserBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Account files on external storage, as java.util.Properties whose values are encrypted with
 * AccountEncryUtil. Keys: uid, name, pass, userType, loginType, loginTime, phone, sessionId,
 * avator (absent when null). The SDK's own files (&lt;name&gt;.paymumayi) use the plain
 * properties format; the market app's user_info.xml uses the XML properties format.
 */
public class UserProperties {
	private static UserProperties instance;
	private final AccountEncryUtil encryUtil = AccountEncryUtil.getStringUtil();

	private UserProperties() {
	}

	/**
	 * The context is not used; the first call creates the single instance and later calls return
	 * it.
	 */
	public static synchronized UserProperties getUserProperties(Context context) {
		if (instance == null) {
			instance = new UserProperties();
		}
		return instance;
	}

	/** Reads one &lt;name&gt;.paymumayi file. */
	public UserBean loadProperties(File file) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return toUser(properties);
	}

	public void saveProperties(String path, UserBean user) throws IOException {
		Properties properties = new Properties();
		put(properties, "uid", user.getUid());
		put(properties, "name", user.getName());
		put(properties, "pass", user.getPass());
		put(properties, "userType", user.getUserType());
		put(properties, "loginType", user.getLoginType());
		put(properties, "loginTime", user.getLoginTime());
		put(properties, "phone", user.getPhone());
		put(properties, "sessionId", user.getSessionId());
		put(properties, "avator", user.getAvator());
		// The false flag truncates the file, so an account saved twice keeps only the latest
		// values.
		OutputStream out = new FileOutputStream(path, false);
		try {
			// With a null comment, store writes only its timestamp header line before the entries.
			properties.store(out, null);
		} finally {
			out.close();
		}
	}

	/** Reads the market app's account file. */
	public UserBean loadPelvodexProperties(File file) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			// The XML form differs from the plain one, so this file cannot be read with
			// loadProperties.
			properties.loadFromXML(in);
		} finally {
			in.close();
		}
		return toUser(properties);
	}

	/**
	 * Null values are skipped, so the key is absent and get later returns null for it; encrypt
	 * throws IllegalStateException if the cipher fails, and that propagates out of saveProperties.
	 */
	private void put(Properties properties, String key, String value) {
		if (value != null) {
			properties.setProperty(key, encryUtil.encrypt(value));
		}
	}

	/**
	 * Missing keys and values that do not decrypt both come back as null.
	 */
	private String get(Properties properties, String key) {
		return encryUtil.decrypt(properties.getProperty(key));
	}

	private UserBean toUser(Properties properties) {
		UserBean user = new UserBean();
		user.setUid(get(properties, "uid"));
		user.setName(get(properties, "name"));
		user.setPass(get(properties, "pass"));
		// userType is set only when its key exists, so an absent value leaves the UserBean's own
		// default in place instead of null.
		if (properties.getProperty("userType") != null) {
			user.setUserType(get(properties, "userType"));
		}
		user.setLoginType(get(properties, "loginType"));
		user.setLoginTime(get(properties, "loginTime"));
		user.setPhone(get(properties, "phone"));
		user.setSessionId(get(properties, "sessionId"));
		user.setAvator(get(properties, "avator"));
		return user;
	}
}
