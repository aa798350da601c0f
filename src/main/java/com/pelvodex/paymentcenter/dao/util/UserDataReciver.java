package com.pelvodex.paymentcenter.dao.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the accounts other apps send back after the "com.pelvodex.paycenter.needuser"
 * broadcast (DataManageOtherAppImpl). A reply has the action ACTION_SEND_USER, is addressed to
 * the asking package (its "pkgName" extra) and carries one account as String extras uid, name,
 * pass, userType, loginType, loginTime, phone, sessionId, avator, each encrypted with
 * AccountEncryUtil. Declared in the manifest with an intent-filter for ACTION_SEND_USER.
 */
public class UserDataReciver extends BroadcastReceiver {
	public static final String ACTION_SEND_USER = "com.pelvodex.paycenter.senduser";

	/** Accounts received so far, one per uid. */
	public static List<UserBean> LOGIN_USER_LIST = Collections
			.synchronizedList(new ArrayList<UserBean>());

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_SEND_USER.equals(intent.getAction())) {
			return;
		}
		UserBean user = new UserBean();
		user.setUid(extra(intent, "uid"));
		user.setName(extra(intent, "name"));
		user.setPass(extra(intent, "pass"));
		if (intent.getStringExtra("userType") != null) {
			user.setUserType(extra(intent, "userType"));
		}
		user.setLoginType(extra(intent, "loginType"));
		user.setLoginTime(extra(intent, "loginTime"));
		user.setPhone(extra(intent, "phone"));
		user.setSessionId(extra(intent, "sessionId"));
		user.setAvator(extra(intent, "avator"));
		if (user.getUid() == null || user.getName() == null) {
			return;
		}
		synchronized (LOGIN_USER_LIST) {
			for (int i = 0; i < LOGIN_USER_LIST.size(); i++) {
				if (user.getUid().equals(LOGIN_USER_LIST.get(i).getUid())) {
					LOGIN_USER_LIST.remove(i);
					break;
				}
			}
			LOGIN_USER_LIST.add(user);
		}
	}

	private static String extra(Intent intent, String key) {
		return AccountEncryUtil.getStringUtil().decrypt(intent.getStringExtra(key));
	}
}
