/*
 * Shared names for the saved-account table; UserTable implements this interface so it can use
 * these constants unqualified when building its CREATE and DROP statements.
 */
package com.pelvodex.paymentcenter.dao.db.util;

/**
 * Names of the account table and its columns.
 */
public interface DBConstant {
	String TB_USER = "tb_user";
	String COL_UID = "uid";
	String COL_NAME = "name";
	String COL_LOGINTIME = "logintime";
	String COL_LOGIN_TYPE = "login_type";
	String COL_PHONE = "phone";
	String COL_USER_TYPE = "user_type";
	String COL_SESSION_ID = "session_id";
	String COL_AVATOR = "avator";
	String COL_PASS = "pass";
}
