/*
 * Account operations against the account service, each taking plain arguments; most return a
 * String result, while findUser answers only yes or no.
 */
package com.pelvodex.paymentcenter.dao.dao;

/**
 * 用户帐户操作Dao：登录，登出，注册，自动注册，账户找回，账户完善，用户名验证。
 */
public interface IUserAccountDao {
	public String login(String username, String password);

	public String loginOut(String sessionID);

	public String regist(String username, String password, String phone);

	public String autoRegist();

	public boolean findUser(String phoneNumber, String userName);

	public String completeUserInfo(String uid, String userName,
			String oldPass, String newPass, String phone);

	public String checkUserName(String userName);
}
