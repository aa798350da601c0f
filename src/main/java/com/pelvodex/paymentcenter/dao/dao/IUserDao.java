package com.pelvodex.paymentcenter.dao.dao;

import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.List;

/**
 * 此接口定义了对用户信息数据的操作
 **/
public interface IUserDao {
	
	/**
	 * 根据查询条件检索用户记录
	 * @param selection	查询条件
	 * @param selectionArgs	条件中的参数列表
	 * @return	null表示异常、用户不存在, 非空则是查询成功,并将结果返回
	 */
	public UserBean queryUser(String selection, String[] selectionArgs);
	
	/**
	 * 列出用户信息表中的所有用户
	 * @return	不为null则包含0到N条记录,不代表异常
	 * 			为null的时候,则意味着查询出现异常
	 */
	public List<UserBean> queryAllUser();
	
	/**
	 * 根据查询条件列出用户信息表中的所有用户(用第一选择)
	 * @param selection	查询条件
	 * @param selectionArgs	条件中的参数列表
	 * @return	不为null则包含0到N条记录,不代表异常
	 * 			为null的时候,则意味着查询出现异常
	 */
	public List<UserBean> queryUserListByCondition(String selection, String[] selectionArgs);
	
	/**
	 * 根据查询条件列出用户信息表中的所有用户
	 * @param selection	查询条件
	 * @param selectionArgs	条件中的参数列表
	 * @param groupBy 分组字段
	 * @param having 分组过滤条件
	 * @param orderBy  排序顺序(ASC|DESC)
	 * @return	不为null则包含0到N条记录,不代表异常
	 * 			为null的时候,则意味着查询出现异常
	 */
	public List<UserBean> queryUserListByCondition(String selection, String[] selectionArgs, String groupBy,String having , String orderBy);
	
	/**
	 * 保存账号信息到帐号表中
	 * @param userbean	要保存的用户信息列表
	 * @return	boolean		false 不成功 true 成功
	 */
	public boolean addUser(List<UserBean> userbean);
	
	/**
	 * 更新指定用户的属性
	 * @param userbean	要更新的用户信息
	 * @return	boolean		false 不成功 true 成功
	 */
	public boolean updateUser(UserBean userbean);
	
	/**
	 * 删除用户列表中的指定用户信息
	 * @param userbean	指定要删除的用户
	 * @return	boolean		false 不成功 true 成功
	 */
	public boolean deleteUser(UserBean userbean);
	
	/**
	 * 删除帐号表中的所有记录
	 * @return	boolean		false 不成功 true 成功
	 */
	public boolean deleteAllUser();
	
}
