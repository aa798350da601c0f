/*
 * IUserDao whose every method returns null or false without doing anything, which under the
 * interface contract reads as a query error or a failed write on each call.
 */
package com.pelvodex.paymentcenter.dao.impl;

import com.pelvodex.paymentcenter.dao.dao.IUserDao;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.List;

/**
 * 内存数据操作实现类
 * 
 * */
public class DataManageMyMemoryImpl implements IUserDao {

	@Override
	public UserBean queryUser(String selection, String[] selectionArgs) {
		return null;
	}

	@Override
	public List<UserBean> queryAllUser() {
		return null;
	}

	@Override
	public List<UserBean> queryUserListByCondition(String selection,
			String[] selectionArgs) {
		return null;
	}

	@Override
	public boolean addUser(List<UserBean> userbean) {
		return false;
	}

	@Override
	public boolean updateUser(UserBean userbean) {
		return false;
	}

	@Override
	public boolean deleteUser(UserBean userBean) {
		return false;
	}

	@Override
	public boolean deleteAllUser() {
		return false;
	}

	/**
	 * Like the other queries, this one ignores its grouping, filtering and ordering arguments and
	 * returns null.
	 */
	@Override
	public List<UserBean> queryUserListByCondition(String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return null;
	}

}
