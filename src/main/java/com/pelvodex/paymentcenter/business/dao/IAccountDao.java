/*
 * Declares the account operations of the payment center: login and registration, password, email
 * and phone management, coin balance, top-up and payment, payment and charge records, feedback,
 * statistics and support content. Every method takes a ResponseCallBack, and the outcome is
 * delivered through it. Callers obtain an implementation through AccountFactory, which returns
 * AccountBiz for a given context. Amounts, order ids and paging values are passed as strings, and
 * the implementation parses them.
 */
package com.pelvodex.paymentcenter.business.dao;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.vo.ChargeInfoVo;
import com.pelvodex.paymentcenter.vo.FineGameVo;
import com.pelvodex.paymentcenter.vo.PayInfoVo;

import java.util.List;

public interface IAccountDao {
	/**
	 * Credentials are passed as given, and the result arrives only through the callback.
	 */
	public void login(String username, String password,
			ResponseCallBack callBack);
	public void autoRegist(ResponseCallBack callBack);
	
	public void regist(String username, String password, String email,
			ResponseCallBack callBack);
	public void validLogin(String username, String password,
			ResponseCallBack callBack);
	public void updatePassword(String userId, String oldPassword,
			String newPassword,ResponseCallBack callBack);
	public void findUser(String username, String email,
			ResponseCallBack callBack);
	public void loginOut(String userName, ResponseCallBack callBack);
	
	public void getMayiCoint(String userId,ResponseCallBack callBack);
	
	/**
	 * Money and orderId are strings, so the implementation decides how to parse and check them.
	 */
	public void addMayiCoint(String userId, String money, String orderId,
			ResponseCallBack callBack);
	
	/**
	 * Coin and price are separate string arguments, and payPass is a payment password passed
	 * beside the product name, description and order id.
	 */
	public void payMayiCoint(String userId, String coin, String payPass,
			String price, String productName, String productDesc, String orderId,
			ResponseCallBack callBack);
	
	/**
	 * Besides the callback, this returns a list of PayInfoVo for the given user, range and page.
	 */
	public List<PayInfoVo> getPayRecord(String userId, String range,
			String start, String size,ResponseCallBack callBack);
	/**
	 * Like getPayRecord, this returns a list as well as reporting through the callback, with
	 * range, start and size given as strings.
	 */
	public List<ChargeInfoVo> getChargeRecord(String userId, String range,
			String start, String size,ResponseCallBack callBack);
	
	public void mayiCardCharge(String userId, String cardPass,
			ResponseCallBack callBack);
	
	public void updateStatistics(String fileMd5,String versionCode,String versionName,
			String channel,ResponseCallBack callBack);

	
	public void requestValidCode(String userId,
			String phone,ResponseCallBack callBack);
	public void sendFQSToServer(String userId, String content,
			int contactType, String contact,ResponseCallBack callBack);

	public void sendInfoToServer(String userId, String userName, String info,
			ResponseCallBack callBack);
	public void setPhoneNumber(String userId,
			String pass,String username,ResponseCallBack callBack);
	public void getUserCenterUrl(String userId,
			String pass,String phone,ResponseCallBack callBack);
	public void bindPhoneWithValidCode(String userId, String phone, String validCode,ResponseCallBack callBack);
	public void releasePhoneWithValidCode(String userId, String phone,
			String validCode,ResponseCallBack callBack);
	
	public void getFAQuestions(ResponseCallBack callBack);
	public void getInfoAboutUs(ResponseCallBack callBack);
	/**
	 * This also returns a list besides the callback, and status and curPage are strings.
	 */
	public List<FineGameVo> getFineGame(String url,String status,String curPage,ResponseCallBack callBack); 
	
	public void getAllUrls(String appId, ResponseCallBack responseCallBack);
	
	public void completeInfo(String userName,String oldPass,String newPass,String oldPhone,String phone,ResponseCallBack callBack);
	
	public void checkUserName(String userName,ResponseCallBack callBack);
}
