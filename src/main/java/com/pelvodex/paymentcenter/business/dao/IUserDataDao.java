package com.pelvodex.paymentcenter.business.dao;

import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.List;

/**
 * Reads and writes stored user accounts. The saveType codes below are 4 for memory, 5 for SD card
 * and 6 for both. In UserDataBiz any other value writes nothing and returns false.
 */
public interface IUserDataDao {

	public void getUser() throws Exception;

	/***
	 * 更新用户
	 * 
	 * @param user
	 * @param saveType
	 *            4：内存 5：SD卡 6：内存和SD卡
	 * @return boolean
	 */
	public boolean updateUser(UserBean user, int saveType);

	/***
	 * 插入用户
	 * 
	 * @param user
	 * @param saveType
	 *            4：内存 5：SD卡 6：内存和SD卡
	 * @return boolean
	 */
	public boolean insertUser(List<UserBean> user, int saveType);

	/***
	 * 删除用户，当用户为NULL时删除所有的用户，否则删除单个用户
	 * 
	 * @param user
	 * @param saveType
	 *            4：内存 5：SD卡 6：内存和SD卡
	 * @return boolean
	 */
	public boolean deleteUser(UserBean user, int saveType);

	/**
	 * 依次从内存、sd卡、电子市场和其它应用中获取用户数据
	 */
	public void getUsers();

	public void gotoLogin();
}
