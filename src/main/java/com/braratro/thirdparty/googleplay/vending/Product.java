/*
 * Serializable holder for one product entry: an item id plus subject, body and free text strings,
 * all set by the constructor and read or replaced through plain getters and setters. Fields start
 * as empty strings, but the constructor stores whatever it is given, including null.
 */
package com.braratro.thirdparty.googleplay.vending;

import java.io.Serializable;

/* 商品类型数据包 */
public class Product implements Serializable {
		
	private static final long serialVersionUID = -8560960965816265736L;
	private String mSubject = "";
	private String mBody  = ""; 
	private String mFree  = "";
	private String mItemId  = "";
	
	public Product(String _itemId, String _subject,String _body,String _free) {
		mItemId = _itemId;
		mSubject = _subject;
		mBody = _body;
		mFree = _free;
	}

	public String getmItemId() {
		return mItemId;
	}

	public void setmItemId(String mItemId) {
		this.mItemId = mItemId;
	}

	public String getmSubject() {
		return mSubject;
	}
	public void setmSubject(String mSubject) {
		this.mSubject = mSubject;
	}
	public String getmBody() {
		return mBody;
	}
	public void setmBody(String mBody) {
		this.mBody = mBody;
	}
	public String getmFree() {
		return mFree;
	}
	public void setmFree(String mFree) {
		this.mFree = mFree;
	}
}
