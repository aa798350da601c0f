/*
 * Hands out user-data storage as an IUserDataDao, the UserDataBiz instance, whose shared context
 * is replaced on each call.
 */
package com.pelvodex.paymentcenter.business.factory;

import android.content.Context;

import com.pelvodex.paymentcenter.business.dao.IUserDataDao;
import com.pelvodex.paymentcenter.business.impl.UserDataBiz;

public class UserDataFactory {

	public static IUserDataDao createDataControllerFactory(Context context) {
		return UserDataBiz.getInstance(context);
	}
}
