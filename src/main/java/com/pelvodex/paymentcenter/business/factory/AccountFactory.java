/*
 * Gives callers the account operations as an IAccountDao, taken from AccountBiz.getInstance with
 * the supplied context.
 */
package com.pelvodex.paymentcenter.business.factory;

import android.content.Context;

import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.impl.AccountBiz;

public class AccountFactory {
	public static IAccountDao createFactory(Context context){
		return AccountBiz.getInstance(context);
	}
}
