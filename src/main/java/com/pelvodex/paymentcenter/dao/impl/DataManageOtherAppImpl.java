/*
 * Gathers user accounts from other apps by sending a broadcast and then reading whatever
 * UserDataReciver has collected in its static list. Only queryAllUser does work; the remaining
 * methods return null or false. getInstance keeps one shared object and overwrites the static
 * context on every call, and that context is the one used to send the broadcast.
 */
package com.pelvodex.paymentcenter.dao.impl;

import android.content.Context;
import android.content.Intent;

import com.pelvodex.paymentcenter.dao.dao.IUserDao;
import com.pelvodex.paymentcenter.dao.util.UserDataReciver;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.List;

/**
 * 通过广播从其他APP获取数据的实现类
 * 
 * */
public class DataManageOtherAppImpl implements IUserDao {

	private static DataManageOtherAppImpl instance = null;
	private static Context context = null;
	
	private DataManageOtherAppImpl() {
		
	}
	
	 public static DataManageOtherAppImpl getInstance(Context ctx) {
		 context = ctx;
		
         if (instance == null) {
        	 instance = new DataManageOtherAppImpl();
         }
         return instance;
     }
	 
	@Override
	public UserBean queryUser(String selection, String[] selectionArgs) {
		return null;
	}

	@Override
	public List<UserBean> queryAllUser() {
		//发送ACTION通知其他APP广播数据
		Intent postIntent = new Intent();
		postIntent.putExtra("pkgName", context.getPackageName());
		postIntent.setAction("com.pelvodex.paycenter.needuser");
		context.sendBroadcast(postIntent);
		try {
			// Sleeps five times for one second each (i from 0 to 4) on the calling thread, giving
			// replies time to arrive, so a call from the main thread stalls it for five seconds.
			for (int i = 0; i <= 4; i++) {
				PaymentLog.getInstance().d("waiting -" + i);
				Thread.sleep(1 * 1000);
			}
			PaymentLog.getInstance().d("等待5秒完成/n");
			int userListSize = UserDataReciver.LOGIN_USER_LIST.size();
			PaymentLog.getInstance().d("总共要到" + userListSize + "份帐号数据");
			List<UserBean> user = null;
			if (userListSize > 0) {
				// Hands back the receiver's static list object itself, so changes made through
				// either reference are seen by the other.
				user = UserDataReciver.LOGIN_USER_LIST;
				//按登录时间处理用户信息记录
				PaymentUserInfoUtil.filterUserLoginTime(user);
			}
			// Stays null when nothing had been collected by the end of the wait, which the
			// interface reads as a query error rather than an empty result.
			return user;
		} catch (Exception e) {
			PaymentLog.getInstance().E("DataManageOtherAppImpl", e);
			return null;
		}
	}

	@Override
	public List<UserBean> queryUserListByCondition(String selection, String[] selectionArgs) {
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

	@Override
	public List<UserBean> queryUserListByCondition(String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return null;
	}

}
