/*
 * Maps an integer source code to an IUserDao implementation. Code 0 builds a new SQLite-backed DAO
 * on every call, while codes 1 to 3 return shared instances from each class's getInstance, which
 * also stores the given context.
 */
package com.pelvodex.paymentcenter.dao.factory;

import android.content.Context;

import com.pelvodex.paymentcenter.dao.dao.IUserDao;
import com.pelvodex.paymentcenter.dao.impl.DataManagePelvodexImpl;
import com.pelvodex.paymentcenter.dao.impl.DataManageMyMemoryDatabaseImpl;
import com.pelvodex.paymentcenter.dao.impl.DataManageOtherAppImpl;
import com.pelvodex.paymentcenter.dao.impl.DataManageSdcardImpl;

/**
 * 用户数据操作位置管理类
 *  
 * */
public class UserDataManageFactory {

	/**获取数据管理类*/
	public static IUserDao createDataManagerFactory(int getType,Context ctx){
		
		IUserDao getDataDao = null;
		
		switch (getType) {
			//从本地数据库中获取数据
			case 0: {
				// Not cached: each call creates a separate helper bound to the given context.
				getDataDao = new DataManageMyMemoryDatabaseImpl(ctx);
				break;
			}
			//从SDCard中获取
			case 1: {
				getDataDao = DataManageSdcardImpl.getInstance(ctx);
				break;
			}
			//从其他APP中获取
			case 2:{
				getDataDao = DataManageOtherAppImpl.getInstance(ctx);
				break;
			}
			//从SD卡上的木蚂蚁用户文件中获取
			case 3: {
				getDataDao = DataManagePelvodexImpl.getInstance(ctx);
				break;
			}
		}
		
		// Any code other than 0 to 3 matches no case, so the caller receives null and has to check
		// for it.
		return getDataDao;
	}
	
	
}
