/*
 * Finds the saved account and keeps copies of accounts in memory and on the SD card. getUser and
 * getUsers queue a task on the shared thread pool that searches four sources in order: memory
 * (factory type 0), SD card (1), the market (3), then other apps (2). The search stops at the
 * first source whose first entry has a non-empty name and password. That user becomes
 * PaymentConstants.NOW_LOGIN_USER, the whole list becomes PaymentCenterLogin.ALL_LOGIN_ACCOUNT,
 * and insertUserList copies it into the local stores it did not come from. updateUser, insertUser
 * and deleteUser choose stores by type 4, 5 or 6.
 */
package com.pelvodex.paymentcenter.business.impl;

import android.content.Context;
import android.content.Intent;

import com.pelvodex.paymentcenter.business.dao.IUserDataDao;
import com.pelvodex.paymentcenter.dao.dao.IUserDao;
import com.pelvodex.paymentcenter.dao.factory.UserDataManageFactory;
import com.pelvodex.paymentcenter.dao.util.AccountEncryUtil;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

public class UserDataBiz implements IUserDataDao {
	private UserDataBiz() {
	}

	/**
	 * Every getInstance call overwrites this, and the queued tasks read it when they run, so they
	 * use the most recently passed context rather than the one current when the task was queued.
	 */
	private static Context context = null;
	private static UserDataBiz instance;
	/**
	 * Reset to zero at the start of each getUser search.
	 */
	private int getTokenCount=0;
	
	/**
	 * The instance is created on the first call and returned on every later call, but the shared
	 * context is still replaced each time.
	 */
	public static UserDataBiz getInstance(Context ctx) {
		context = ctx;
		if (instance == null) {
			instance = new UserDataBiz();
		}
		return instance;
	}

	/**
	 * Returns at once, and the search runs later on a PaymentThreadPoolManager task.
	 * NOW_LOGIN_USER and ALL_LOGIN_ACCOUNT are therefore only set after that task finishes, not
	 * when this call returns.
	 */
	public void getUser() throws Exception{
		Runnable getUserDataRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					int loopCount=0;
					getTokenCount=0;
					// Waits while an update check runs, for at most five one-second sleeps (about
					// 5 s). After that the search continues even if the check is still running.
					while (PaymentCenterInstance.isCheckUpdate && loopCount<5) {// 正在更新,不取数据
						loopCount++;
						PaymentLog.getInstance().d("是否在更新 : "+PaymentCenterInstance.isCheckUpdate);
						Thread.sleep(1000);
					}
					// 检测是否需要更新
					if (PaymentCenterInstance.isCanUpdate) {
						// When an update is pending, no source is searched and no login screen is
						// opened.
						PaymentLog.getInstance().d("需要更新版本，停止检测帐号");
					} else {
						//开始检测帐号了
						IUserDao dataDao = UserDataManageFactory
								.createDataManagerFactory(
										0, context);
						// 登录帐号信息
						List<UserBean> userlist = dataDao.queryAllUser();
						PaymentLog.getInstance().d("在我自己的内存中找.");
						// A source counts as found only if its first entry has a non-null,
						// non-empty name and password. Later entries are not checked, and a null
						// or empty list falls through to the next source.
						if (userlist != null && userlist.size() > 0
								&& userlist.get(0) != null
								&& userlist.get(0).getName() != null
								&& !userlist.get(0).getName().equals("")
								&& userlist.get(0).getPass() != null
								&& !userlist.get(0).getPass().equals("")) {
							PaymentLog.getInstance().d("找到了! 数据给出去并把数据保存在sd卡");
							PaymentLog.getInstance().d("username:"+userlist.get(0).getName());
							PaymentLog.getInstance().d("userid:"+userlist.get(0).getUid());
							// The first entry is marked as logged in, and it is the same object as
							// the list's first element, so ALL_LOGIN_ACCOUNT sees the loginType
							// change too.
							PaymentConstants.NOW_LOGIN_USER = userlist.get(0);
							PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");
							PaymentCenterLogin.ALL_LOGIN_ACCOUNT=userlist;
							// The list came from memory, so it is written to the SD card only (5).
							// insertUserList drops any user already on the SD card.
							insertUserList(userlist,
									5);
							// Opens the login screen only after the copy has been written.
							onFindUserCallback(context,PaymentConstants.NOW_LOGIN_USER);
						} else {
							// Memory gave no usable user, so the SD card store (type 1) is queried
							// next.
							PaymentLog.getInstance().d("内存中没有,在SD卡里面去找.");
							dataDao = UserDataManageFactory
									.createDataManagerFactory(
											1,
											context);
							
							userlist = dataDao.queryAllUser();
							if (userlist != null && userlist.size() > 0
									&& userlist.get(0) != null
									&& userlist.get(0).getName() != null
									&& !userlist.get(0).getName().equals("")
									&& userlist.get(0).getPass() != null
									&& !userlist.get(0).getPass().equals("")) {
								PaymentLog.getInstance().d(
										"找到了! 数据给出去并把数据保存在内存");
								PaymentConstants.NOW_LOGIN_USER = userlist.get(0);
								PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");
								PaymentCenterLogin.ALL_LOGIN_ACCOUNT=userlist;
								// The list came from the SD card, so only memory (4) receives the
								// copy.
								insertUserList(userlist,
										4);
								onFindUserCallback(context,PaymentConstants.NOW_LOGIN_USER);
							} else {
								// Neither local store had a usable user, so the market source
								// (type 3) is queried.
								PaymentLog.getInstance().d("sd卡也没有，找电子市场把.");
								dataDao = UserDataManageFactory
										.createDataManagerFactory(
												3,
												context);
								
								userlist = dataDao.queryAllUser();
								if (userlist != null && userlist.size() > 0
										&& userlist.get(0) != null
										&& userlist.get(0).getName() != null
										&& !userlist.get(0).getName().equals("")
										&& userlist.get(0).getPass() != null
										&& !userlist.get(0).getPass().equals("")) {
									PaymentLog
											.getInstance()
											.d("找到了! 数据给出去并把数据保存在sd卡和内存中");
									PaymentConstants.NOW_LOGIN_USER = userlist.get(0);
									PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");
									PaymentCenterLogin.ALL_LOGIN_ACCOUNT=userlist;
									// The list came from outside both local stores, so it is
									// written to memory and the SD card (6).
									insertUserList(userlist,
											6);
									onFindUserCallback(context,PaymentConstants.NOW_LOGIN_USER);
								} else {
									PaymentLog.getInstance().d("电子市场也没有,去找其它应用要.");
									// The last source is other apps (type 2), and it is created
									// inline without reusing dataDao.
									userlist = UserDataManageFactory
											.createDataManagerFactory(
													2,
													context).queryAllUser();
									if (userlist != null
											&& userlist.size() > 0
											&& userlist.get(0) != null
											&& userlist.get(0).getName() != null
											&& !userlist.get(0).getName()
													.equals("")
											&& userlist.get(0).getPass() != null
											&& !userlist.get(0).getPass()
													.equals("")) {
										PaymentLog
												.getInstance()
												.d("找到了! 数据给出去并把数据保存在sd卡和内存中");
										PaymentConstants.NOW_LOGIN_USER = userlist.get(0);
										PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");
										PaymentCenterLogin.ALL_LOGIN_ACCOUNT=userlist;
										insertUserList(userlist,
												6);
										onFindUserCallback(context,PaymentConstants.NOW_LOGIN_USER);
									} else if(!PaymentConstants.MMY_IS_FLOAT_OPREATE){
										context.startActivity(new Intent(
												context,
												PaymentCenterLogin.class));
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception in the search, including an interrupted sleep, logs the error
					// and opens the login screen without checking MMY_IS_FLOAT_OPREATE.
					PaymentLog.getInstance().E("UserDataBiz", e);
					context.startActivity(new Intent(context,
							PaymentCenterLogin.class));
				}
			}
		};
			PaymentThreadPoolManager.getInstance().addTask(
					getUserDataRunnable);
	}

	@Override
	public void gotoLogin() {

	}

	@Override
	public void getUsers() {
		Runnable getUserDataRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					
					//开始检测帐号了
					IUserDao dataDao = UserDataManageFactory
							.createDataManagerFactory(
									0, context);
					// 登录帐号信息
					List<UserBean> userlist = dataDao.queryAllUser();
					PaymentLog.getInstance().d("在我自己的内存中找.");
					if (userlist != null && userlist.size() > 0
							&& userlist.get(0) != null
							&& userlist.get(0).getName() != null
							&& !userlist.get(0).getName().equals("")
							&& userlist.get(0).getPass() != null
							&& !userlist.get(0).getPass().equals("")) {
						PaymentLog.getInstance().d("找到了! 数据给出去并把数据保存在sd卡");
						PaymentLog.getInstance().d("username:"+userlist.get(0).getName());
						PaymentLog.getInstance().d("userid:"+userlist.get(0).getUid());
						PaymentConstants.NOW_LOGIN_USER = userlist.get(0);
						PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");
						PaymentCenterLogin.ALL_LOGIN_ACCOUNT=userlist;
						// Same copy rule as in getUser: a list from memory goes to the SD card
						// only.
						insertUserList(userlist,
								5);
					} else {
						PaymentLog.getInstance().d("内存中没有,在SD卡里面去找.");
						dataDao = UserDataManageFactory
								.createDataManagerFactory(
										1,
										context);
						
						userlist = dataDao.queryAllUser();
						if (userlist != null && userlist.size() > 0
								&& userlist.get(0) != null
								&& userlist.get(0).getName() != null
								&& !userlist.get(0).getName().equals("")
								&& userlist.get(0).getPass() != null
								&& !userlist.get(0).getPass().equals("")) {
							PaymentLog.getInstance().d(
									"找到了! 数据给出去并把数据保存在内存");
							PaymentConstants.NOW_LOGIN_USER = userlist.get(0);
							PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");
							PaymentCenterLogin.ALL_LOGIN_ACCOUNT=userlist;
							insertUserList(userlist,
									4);
						} else {
							PaymentLog.getInstance().d("sd卡也没有，找电子市场把.");
							dataDao = UserDataManageFactory
									.createDataManagerFactory(
											3,
											context);
							
							userlist = dataDao.queryAllUser();
							if (userlist != null && userlist.size() > 0
									&& userlist.get(0) != null
									&& userlist.get(0).getName() != null
									&& !userlist.get(0).getName().equals("")
									&& userlist.get(0).getPass() != null
									&& !userlist.get(0).getPass().equals("")) {
								PaymentLog
										.getInstance()
										.d("找到了! 数据给出去并把数据保存在sd卡和内存中");
								PaymentConstants.NOW_LOGIN_USER = userlist.get(0);
								PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");
								PaymentCenterLogin.ALL_LOGIN_ACCOUNT=userlist;
								insertUserList(userlist,
										6);
							} else {
								PaymentLog.getInstance().d("电子市场也没有,去找其它应用要.");
								userlist = UserDataManageFactory
										.createDataManagerFactory(
												2,
												context).queryAllUser();
								if (userlist != null
										&& userlist.size() > 0
										&& userlist.get(0) != null
										&& userlist.get(0).getName() != null
										&& !userlist.get(0).getName()
												.equals("")
										&& userlist.get(0).getPass() != null
										&& !userlist.get(0).getPass()
												.equals("")) {
									PaymentLog
											.getInstance()
											.d("找到了! 数据给出去并把数据保存在sd卡和内存中");
									PaymentConstants.NOW_LOGIN_USER = userlist.get(0);
									PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");
									PaymentCenterLogin.ALL_LOGIN_ACCOUNT=userlist;
									insertUserList(userlist,
											6);
								} 
							}
						}
					}
				} catch (Exception e) {
					PaymentLog.getInstance().E("UserDataBiz", e);
					context.startActivity(new Intent(context,
							PaymentCenterLogin.class));
				}
			}
		};
		PaymentThreadPoolManager.getInstance().addTask(
				getUserDataRunnable);
	}

	/**
	 * Saves loginType "loginin" in the preferences named after the user, then opens the login
	 * screen. Nothing happens when MMY_IS_FLOAT_OPREATE is set or the user, name or password is
	 * null. Callers have already rejected empty names and passwords.
	 */
	private void onFindUserCallback(Context context,UserBean user){
		if(!PaymentConstants.MMY_IS_FLOAT_OPREATE && user!=null && user.getName()!=null && user.getPass()!=null){
			new PaymentSharedPerferenceUtil(context, user.getName()).putString(
					"loginType", "loginin");
			context.startActivity(new Intent(context, PaymentCenterLogin.class));
		}
	}
	/**
	 * Updates memory (4), the SD card (5) or both (6), and both stores are created whatever the
	 * type. For 6 both writes always run and the result is true only if both succeed, so memory
	 * true and SD false gives false. Any other type writes nothing and returns false.
	 */
	@Override
	public boolean updateUser(UserBean user, int saveType) {
		IUserDao userMemoryDao = UserDataManageFactory
				.createDataManagerFactory(0,
						context);
		IUserDao userSdcardDao = UserDataManageFactory
				.createDataManagerFactory(1,
						context);
		boolean isSaveSuccess = false;
		switch (saveType) {
		case 4:
			isSaveSuccess = userMemoryDao.updateUser(user);
			break;
		case 5:
			isSaveSuccess = userSdcardDao.updateUser(user);
			break;
		case 6:
			boolean isSaveMemory = userMemoryDao.updateUser(user);
			boolean isSaveSD = userSdcardDao.updateUser(user);
			if (isSaveMemory && isSaveSD) {
				isSaveSuccess = true;
			}
			break;
		default:
			break;
		}
		return isSaveSuccess;
	}
	// 只插入要存入处(5为sd卡, 其余为内存)尚不存在的用户
	private boolean insertUserList(List<UserBean> userList,int insertType){
		List<UserBean> saveUserList = new ArrayList<UserBean>();
		for(int i=0;i<userList.size();i++){
			// Types 4 and 6 both check only memory, so with type 6 a user already in memory is
			// left out of the SD card write as well.
			IUserDao dataDao = UserDataManageFactory.createDataManagerFactory(insertType == 5 ? 1 : 0, context);
			// Memory is queried with the encrypted uid, the SD card with the raw one. A user counts
			// as present only if the match has a non-blank name. When every user is present,
			// insertUser still runs with an empty list.
			String uid = insertType == 5 ? userList.get(i).getUid()
					: AccountEncryUtil.getStringUtil().encrypt(userList.get(i).getUid());
			UserBean user=dataDao
					.queryUser("uid=?", new String[]{uid});
			// Example: for three users where only the second already exists in the target with
			// name "a", the list passed on holds the first and third. A match whose name is blank,
			// such as "  ", counts as missing and is added again.
			if(user==null || user.getName()==null || user.getName().trim().length()<=0){
				saveUserList.add(userList.get(i));
			}
		}
		return insertUser(saveUserList,insertType);
	}
	/**
	 * Adds the given list to memory (4), the SD card (5) or both (6). For 6 both adds always run
	 * and the result is true only if both succeed. The list may be empty when it comes from
	 * insertUserList, and an unknown type returns false.
	 */
	@Override
	public boolean insertUser(List<UserBean> user, int insertType) {
		boolean isSaveSuccess = false;
		IUserDao userMemoryDao = UserDataManageFactory
				.createDataManagerFactory(0,
						context);
		IUserDao userSdcardDao = UserDataManageFactory
				.createDataManagerFactory(1,
						context);
		switch (insertType) {
		case 4:
			isSaveSuccess = userMemoryDao.addUser(user);
			break;
		case 5:
			isSaveSuccess = userSdcardDao.addUser(user);
			break;
		case 6:
			boolean isSaveMemory = userMemoryDao.addUser(user);
			boolean isSaveSD = userSdcardDao.addUser(user);
			if (isSaveMemory && isSaveSD) {
				isSaveSuccess = true;
			}
			break;
		default:
			break;
		}
		return isSaveSuccess;
	}

	/**
	 * A null user clears the chosen stores, and a non-null user removes only that user. The type
	 * values are the same as in updateUser, and an unknown type deletes nothing and returns false.
	 */
	@Override
	public boolean deleteUser(UserBean user, int deleteType) {
		boolean isDeleteSuccess = false;
		IUserDao userMemoryDao = UserDataManageFactory
				.createDataManagerFactory(0,
						context);
		IUserDao userSdcardDao = UserDataManageFactory
				.createDataManagerFactory(1,
						context);
		if (user == null) {
			switch (deleteType) {
			case 4:
				isDeleteSuccess = userMemoryDao.deleteAllUser();
				break;
			case 5:
				isDeleteSuccess = userSdcardDao.deleteAllUser();
				break;
			case 6:
				boolean isDeleteMemory = userMemoryDao.deleteAllUser();
				boolean isDeleteSD = userSdcardDao.deleteAllUser();
				if (isDeleteMemory && isDeleteSD) {
					isDeleteSuccess = true;
					// NOW_LOGIN_USER is reset only when both stores are cleared successfully.
					// Clearing one store or deleting a single user leaves it set, even if it
					// refers to that user.
					PaymentConstants.NOW_LOGIN_USER = null;
				}
				break;
			default:
				break;
			}
		} else {
			switch (deleteType) {
			case 4:
				isDeleteSuccess = userMemoryDao.deleteUser(user);
				break;
			case 5:
				isDeleteSuccess = userSdcardDao.deleteUser(user);
				break;
			case 6:
				boolean isDeleteMemory = userMemoryDao.deleteUser(user);
				boolean isDeleteSD = userSdcardDao.deleteUser(user);
				if (isDeleteMemory && isDeleteSD) {
					isDeleteSuccess = true;
				}
				break;
			default:
				break;
			}
		}
		return isDeleteSuccess;
	}

}
