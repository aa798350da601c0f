/*
 * Reads one user account from a fixed XML file on external storage, parsed by UserProperties, and
 * returns it in a list. Only queryAllUser does work; every other method returns null or false.
 * getInstance keeps one shared object and replaces the static context on each call, and that
 * context is what the parser receives.
 */
package com.pelvodex.paymentcenter.dao.impl;

import android.content.Context;
import android.os.Environment;

import com.pelvodex.paymentcenter.dao.dao.IUserDao;
import com.pelvodex.paymentcenter.dao.util.UserProperties;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从SD卡上的木蚂蚁用户文件读取数据的实现类
 * 
 * */
public class DataManagePelvodexImpl implements IUserDao {

	private static DataManagePelvodexImpl instance = null;
	private static Context context = null;
	
	private DataManagePelvodexImpl() {
		
	}
	
	 public static DataManagePelvodexImpl getInstance(Context ctx) {
		 context = ctx;
		
         if (instance == null) {
        	 instance = new DataManagePelvodexImpl();
         }
         return instance;
     }

	@Override
	public UserBean queryUser(String selection, String[] selectionArgs) {
		return null;
	}

	@Override
	public List<UserBean> queryAllUser() {
		 List<UserBean> user = null;
		 // 判断SD卡
         if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
             try {
            	 File userFile = new File("/mnt/sdcard/pelvodex/alreadyIntstall/user_info.xml");
                 if (userFile.exists() && userFile.isFile()) {
                 	// The list is created only once the file exists, so a present file with an
                 	// unusable account gives an empty list instead of null.
                 	user  = new ArrayList<UserBean>();
                 	//解析用户信息文件
                 	UserBean bean = UserProperties.getUserProperties(context).loadPelvodexProperties(userFile);
                 	// Uid and name must each be longer than two characters after trimming; a name
                 	// of "ab" (length 2) is rejected and the list stays empty.
                 	if(bean != null
                 			&& bean.getUid() != null && bean.getUid().trim().length() > 2
                 			&& bean.getName() != null && bean.getName().trim().length() > 2){
                 		user.add(bean);
                 	}
                 }
                 //按登录时间处理用户信息记录
                 PaymentUserInfoUtil.filterUserLoginTime(user);
             } catch (Exception e) {
            	 // Any failure while parsing or filtering turns the result into null.
            	 PaymentLog.getInstance().E("DataManagePelvodexImpl", e);
                 user = null;
             }
         }
		// A missing file leaves user null, and the catch also sets null, so the result is null
		// either way.
		return user;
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
	public boolean deleteUser(UserBean userbean) {
		return false;
	}

	@Override
	public boolean deleteAllUser() {
		return false;
	}

	@Override
	public List<UserBean> queryUserListByCondition(String selection,String[] selectionArgs, String groupBy, String having, String orderBy) {
		return null;
	}


}
