/*
 * Exposes fields of the logged-in user through a lazily created singleton, reading from a static
 * UserBean copied from PaymentConstants.NOW_LOGIN_USER. It also provides a static helper that
 * orders and de-duplicates a user list. The cached user is refreshed only inside getInstance. The
 * string getters return an empty string rather than null or blank.
 */
package com.pelvodex.paymentcenter.util;

import android.content.Context;

import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

public class PaymentUserInfoUtil {

	private static PaymentUserInfoUtil instance = null;
	private static UserBean user = null;

	private PaymentUserInfoUtil() {
	}

	public static PaymentUserInfoUtil getInstance(Context ctx) {
		// A null NOW_LOGIN_USER leaves the previously cached user in place.
		if (PaymentConstants.NOW_LOGIN_USER != null) {
			user = PaymentConstants.NOW_LOGIN_USER;
		}
		if (instance == null) {
			instance = new PaymentUserInfoUtil();
		}
		return instance;
	}

	public String getUserName() {
		String name = "";
		if (user != null) {
			if (user.getName() != null && !user.getName().trim().equals("")) {
				name = user.getName();
			}
		}
		return name;
	}

	public String getUserUid() {
		String uid = "";
		if (user != null) {
			// Unlike the other getters, this returns the uid without a null or blank check.
			uid = user.getUid();
		}
		return uid;
	}

	public String getUserSession() {
		String session = "";
		if (user != null) {
			if (user.getSessionId() != null
					&& !user.getSessionId().trim().equals("")) {
				session = user.getSessionId();
			}
		}
		return session;
	}

	public String getUserPhone() {
		String phone = "";
		if (user != null) {
			if (user.getPhone() != null && !user.getPhone().trim().equals("")) {
				phone = user.getPhone();
			}
		}
		return phone;
	}

	public String getUserLoginType() {
		String loginType = "";
		if (user != null) {
			if (user.getLoginType() != null
					&& !user.getLoginType().trim().equals("")) {
				loginType = user.getLoginType();
			}
		}
		return loginType;
	}

	public String getUserType() {
		String type = "";
		if (user != null) {
			if (user.getUserType() != null
					&& !user.getUserType().trim().equals("")) {
				type = user.getUserType();
			}
		}
		return type;
	}

	public String getAvator() {
		String avator = "";
		if (user != null) {
			if (user.getAvator() != null
					&& !user.getAvator().trim().equals("")) {
				avator = user.getAvator();
			}
		}
		return avator;
	}

	public String getPass() {
		String pass = "";
		if (user != null) {
			if (user.getPass() != null && !user.getPass().trim().equals("")) {
				pass = user.getPass();
			}
		}
		return pass;
	}

	public boolean getModifyPass() {
		boolean modify = false;
		if (user != null) {
			// Defaults to false when no user is cached.
			modify = user.isModify_password();
		}
		return modify;
	}

	/**
	 * 过滤，按照账号登录时间进行排序
	 * 
	 * @return 返回不包括账号登录时间，如人为去除cookies，有可能重复登录同一账号。需过滤
	 */
	public static List<UserBean> filterUserLoginTime(List<UserBean> userList) {
		List<UserBean> returnList = new ArrayList<UserBean>();
		// Null and one-element lists come back unchanged as the same object; an empty list also
		// skips both branches and is returned as is.
		if (userList == null || userList.size() == 1) {
			return userList;
		}
		if (userList != null && userList.size() > 1) {
			int listSize = userList.size();
			// Bubble sort by login time, newest first: times 5, 9, 7 become 9, 7, 5. It reorders
			// the caller's list in place.
			for (int i = 0; i < listSize - 1; i++) {
				for (int j = 0; j < listSize - i - 1; j++) {
					Long before = Long.valueOf(userList.get(j).getLoginTime());
					Long after = Long
							.valueOf(userList.get(j + 1).getLoginTime());
					if (before < after) {
						UserBean user = userList.get(j);
						userList.remove(j);
						userList.add(j + 1, user);
					}
				}
			}
			// Duplicates are detected by reference equality, so only a repeated instance of the
			// same UserBean counts. Later copies are removed from the list, and each kept entry is
			// collected into returnList.
			for (int i = 0; i < userList.size(); i++) {
				for (int j = 0; j < userList.size(); j++) {
					if (userList.get(i) == userList.get(j)) {
						if (i != j) {
							userList.remove(j);
							j--;
						} else {
							returnList.add(userList.get(i));
						}
					}
				}
			}
			if (returnList != null) {
				userList = returnList;
			}
		}
		return userList;
	}

}
