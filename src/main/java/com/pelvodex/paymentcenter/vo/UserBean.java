/*
 * Holds a logged-in account's details and can persist or clear them in a per-account preference
 * store. saveUser encrypts each string field with AccountEncryUtil before writing it under a fixed
 * key, and stores the password-modified flag as a plain boolean. cleanUser overwrites the same
 * keys with empty strings and false. Both open the store with the name of the UserBean passed in,
 * so both depend on that name, and both read that argument rather than this instance.
 */
package com.pelvodex.paymentcenter.vo;

import android.content.Context;

import com.pelvodex.paymentcenter.dao.util.AccountEncryUtil;
import com.pelvodex.paymentcenter.util.PaymentSharedPerferenceUtil;

public class UserBean {

	private String uid;	// 帐号id uid
	private String name; // 帐号名字 userName
	private String loginTime; // 登陆时间
	private String phone; // 处理短信账号
	private String sessionId; // 用户sessionId
	/**
	 * New instances start with USER_TYPE_AUTO's value, "auto"; the other string fields start null.
	 */
	private String userType = "auto"; // 用户类型
	private String loginType; // 帐号登陆类型
	private String avator; // 帐号头像
	private String pass; // 登陆密码
	private String maYiCoin;// 马易币
	private String token;
	private String session;
	private boolean modify_password = false;
	/* 账号类型 */
	public static final String USER_TYPE_AUTO = "auto";
	public static final String USER_TYPE_NORMAL = "normal";
	private static final String USER_DEFAULT = "x";

	/**
	 * token, session and maYiCoin are not written, so they are not kept through this store. The
	 * boolean goes in unencrypted under "modify_aotu_pass".
	 */
	public void saveUser(Context cxt, UserBean user) {

		AccountEncryUtil strUtil = AccountEncryUtil.getStringUtil();
		PaymentSharedPerferenceUtil us = new PaymentSharedPerferenceUtil(cxt,
				user.getName());

		us.putString("uid",
				strUtil.encrypt(user.getUid()));
		us.putString("name",
				strUtil.encrypt(user.getName()));
		us.putString("userType",
				strUtil.encrypt(user.getUserType()));
		// getLoginTime never returns null or blank, so an unset login time is saved as the
		// encryption of "0".
		us.putString("loginTime",
				strUtil.encrypt(user.getLoginTime()));
		us.putString("loginType",
				strUtil.encrypt(user.getLoginType()));
		us.putString("phone",
				strUtil.encrypt(user.getPhone()));
		us.putString("session_id",
				strUtil.encrypt(user.getSessionId()));
		us.putString("logo",
				strUtil.encrypt(user.getAvator()));
		us.putString("upass",
				strUtil.encrypt(user.getPass()));

		us.putBoolean("modify_aotu_pass",
				user.isModify_password());
	}

	/**
	 * Writes empty strings rather than removing keys, so the same ten keys that saveUser writes
	 * stay present afterwards.
	 */
	public void cleanUser(Context cxt, UserBean userbean) {
		PaymentSharedPerferenceUtil us = new PaymentSharedPerferenceUtil(cxt,
				userbean.getName());

		us.putString("uid", "");
		us.putString("name", "");
		us.putString("userType", "");
		us.putString("loginTime", "");
		us.putString("loginType", "");
		us.putString("phone", "");
		us.putString("session_id", "");
		us.putString("logo", "");
		us.putString("upass", "");

		us.putBoolean("modify_aotu_pass", false);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Replaces a null or whitespace-only value with "0" and stores it back in the field. After a
	 * first call on "  ", the field itself holds "0".
	 */
	public String getLoginTime() {
		if (loginTime == null || loginTime.trim().equals("")) {
			loginTime = "0";
		}
		return loginTime;
	}

	public void setLoginTime(String logintime) {
		this.loginTime = logintime;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getMaYiCoin() {
		return maYiCoin;
	}

	public void setMaYiCoin(String maYiCoin) {
		this.maYiCoin = maYiCoin;
	}

	/**
	 * Leaves out pass, token, session, maYiCoin and the password flag, so the password never
	 * appears in this text.
	 */
	@Override
	public String toString() {
		return "UserBean [uid=" + uid + ", name=" + name + ", logintime="
				+ loginTime + ", phone=" + phone + ", sessionId=" + sessionId
				+ ", userType=" + userType + ", loginType=" + loginType
				+ ", avator=" + avator + "]";
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public boolean isModify_password() {
		return modify_password;
	}

	public void setModify_password(boolean modify_password) {
		this.modify_password = modify_password;
	}

}
