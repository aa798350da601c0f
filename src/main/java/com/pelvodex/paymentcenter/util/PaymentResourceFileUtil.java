/*
 * Two ways to turn a resource type and name into an integer id within the host app's package, both
 * returning 0 when the lookup fails.
 */
package com.pelvodex.paymentcenter.util;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class PaymentResourceFileUtil {

	public static int getIdentifier(Context context, String type, String name) {
		int resId = 0;
		try {
			Resources res = context.getResources();
			String pkg = context.getPackageName();
			// Resources.getIdentifier itself returns 0 for an unknown name, so 0 means not found
			// on either path.
			resId = res.getIdentifier(name, type, pkg);
		} catch (Exception e) {
			PaymentLog.getInstance().E("PeymentResource", e);
		}
		return resId;
	}

	public static int GetXML(Context mainContext, String classType, String xmlName) {
		Class<?> resourceClass = null;
		int result = 0;
		try {
			// Loads the generated R inner class by reflection; for example, classType "layout" and
			// xmlName "main" read the static field R$layout.main.
			resourceClass = Class.forName(mainContext.getPackageName() + ".R$"
					+ classType);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return result;
		}
		Field field = null;
		try {
			field = resourceClass.getField(xmlName);
		} catch (SecurityException e) {
			e.printStackTrace();
			return result;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return result;
		}
		try {
			// For a static field, the argument to get is ignored, and the value is parsed back
			// from its text form.
			result = Integer.parseInt(field.get(field.getName())
					.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return result;
	}
}
