/*
 * Implements the user-account interface with placeholders: every method returns without any work,
 * giving null for each String result and false from findUser, so no login, registration or lookup
 * actually happens here.
 */
package com.pelvodex.paymentcenter.dao.impl;

import com.pelvodex.paymentcenter.dao.dao.IUserAccountDao;

/**
 * 用户帐户操作Dao对象实现，包含登录，登出，自动注册，账户找回，账户完善，用户名验证。
 * 
 * 
 */
public class UserAccountDaoImpl implements IUserAccountDao {
	/**
	 * 登录
	 */
	@Override
	public String login(String username, String password) {
		return null;
	}


	@Override
	public String loginOut(String sessionID) {
		return null;
	}

	@Override
	public String regist(String username, String password, String phone) {
		return null;
	}

	@Override
	public String autoRegist() {
		return null;
	}

	@Override
	public boolean findUser(String phoneNumber, String userName) {
		return false;
	}

	@Override
	public String completeUserInfo(String uid, String userName,
			String oldPass, String newPass, String phone) {
		return null;
	}

	@Override
	public String checkUserName(String userName) {
		return null;
	}

}
