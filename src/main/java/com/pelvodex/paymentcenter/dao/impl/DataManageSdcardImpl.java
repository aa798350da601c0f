/*
 * Stores payment-center user records on external storage, one file per user, in a folder whose
 * path is a cache constant plus the app's package name. Each operation rebuilds that path, creates
 * the folder if it is absent, and reads or writes files through the UserProperties helper obtained
 * with the shared context. Callers must get the object through getInstance, which also replaces
 * the static context that every method uses. Query, add and update return null or false when
 * external storage is not mounted, but the two delete methods do not check the mount state.
 */
package com.pelvodex.paymentcenter.dao.impl;

import android.content.Context;
import android.os.Environment;

import com.pelvodex.paymentcenter.dao.dao.IUserDao;
import com.pelvodex.paymentcenter.dao.util.DaoConstants;
import com.pelvodex.paymentcenter.dao.util.UserProperties;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在sdcard上以文件形式保存用户数据
 */
public class DataManageSdcardImpl implements IUserDao{
	private static DataManageSdcardImpl instance=null;
	/**
	 * Context from the most recent getInstance call, used for the package name and for
	 * UserProperties in every method.
	 */
	private static Context context=null;
	private DataManageSdcardImpl(){}
	
	
	/**
	 * Every call overwrites the stored context even when the instance already exists, so all later
	 * operations use the newest context passed in.
	 */
	public static DataManageSdcardImpl getInstance(Context cont){
		context=cont;
		if(instance==null){
			instance=new DataManageSdcardImpl();
		}
		return instance;
	}
	/**
	 * Only selectionArgs[0] is used, compared with each loaded record's uid, and selection is
	 * ignored. The result is the first match in directory-listing order, or null when nothing
	 * matches, storage is unmounted or an exception occurs.
	 */
	@Override
	/**
	 * 查找特定用户
	 */
	public UserBean queryUser(String selection, String[] selectionArgs) {
		UserBean user=null;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
		
		}
		else{
		
			try {
				File dir=new File(DaoConstants.PAYCENTER_USERDATA_CACHE + context.getPackageName());
				boolean ensureFolderExist = false;
				if (dir != null && dir.exists() && dir.isDirectory()) {
					ensureFolderExist = true;
				} else {
					ensureFolderExist = dir.mkdirs();
				}
				if (ensureFolderExist) {
					File fl[]=dir.listFiles();
					List<UserBean> userList = new ArrayList<UserBean>();
					for (File file : fl) {
						boolean ensureFileExist = false;		
						if (file != null && file.exists() && file.isFile()) {
							ensureFileExist = true;
						} else {
							// Entries that exist but are not regular files, such as subfolders,
							// reach createNewFile, which returns false for an existing path, so
							// they are skipped.
							ensureFileExist = file.createNewFile();
						}
						if (ensureFileExist) {
							// Records with a null or whitespace-only name are ignored before their
							// uid is compared.
							UserBean loaded =UserProperties.getUserProperties(context).loadProperties( file);				

							//过滤
							if(loaded != null && loaded.getName() != null && loaded.getName().trim().length() > 0){
								  if (loaded.getUid().equals(selectionArgs[0])) {
									  user = loaded;
									  break;
								  }
							}
							
						}
					}	
					
					// 按登录时间过滤用户列表
					PaymentUserInfoUtil.filterUserLoginTime(userList);
				} 
			} catch (Exception e) {
				PaymentLog.getInstance().E("DataManageSdcardImpl",e);
				// Any exception, including one thrown by the login-time filter after a match was
				// found, makes the method return null.
				user = null;			
			}
				
		}
		
		
		return user;
	}

	/**查找所有用户
	 */
	@Override
	public List<UserBean> queryAllUser() {
		// Null signals unmounted storage or a failure, while a present but empty folder yields an
		// empty list, so callers must tell the two apart.
		List<UserBean> userList = null;
		PaymentLog.getInstance().d("sdcard 寻找");
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
		
		}
		else{
			try {
				File dir=new File(DaoConstants.PAYCENTER_USERDATA_CACHE + context.getPackageName());
				boolean ensureFolderExist = false;

				if (dir != null && dir.exists() && dir.isDirectory()) {
					ensureFolderExist = true;
				} else {
					ensureFolderExist = dir.mkdirs();
				}
				if (ensureFolderExist) {
					File fl[]=dir.listFiles();
					userList = new ArrayList<UserBean>();
					for (File file : fl) {
						boolean ensureFileExist = false;		
						if (file != null && file.exists() && file.isFile()) {
							ensureFileExist = true;
						} else {
							ensureFileExist = file.createNewFile();
						}
						if (ensureFileExist) {
							UserBean user =UserProperties.getUserProperties(context).loadProperties( file);
							//过滤
							if(user != null && user.getName() != null && user.getName().trim().length() > 0){
								// Only records with a non-blank name are collected, and this same
								// list object is passed to PaymentUserInfoUtil.filterUserLoginTime
								// before being returned.
								userList.add(user);
							}
							
						}
					}	
					
					// 按登录时间过滤用户列表
					PaymentUserInfoUtil.filterUserLoginTime(userList);
				} 
			} catch (Exception e) {
				PaymentLog.getInstance().E("DataManageSdcardImpl",e);
				userList = null;			
			}
		}
		return userList;
	}

	/**
	 * Condition queries are not supported by this store, and both overloads return null.
	 */
	@Override
	public List<UserBean> queryUserListByCondition(String selection,
			String[] selectionArgs) {
		return null;
	}

	@Override
	public List<UserBean> queryUserListByCondition(String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return null;
	}
/**
 * 添加用户
 */
	@Override
	public boolean addUser(List<UserBean> userbean) {
		boolean flag=false;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
		
		}
		else{
			try {
				// Each non-null user is written to a file named by getName() plus a fixed suffix,
				// replacing any file of a same-named user. The result becomes true once any user
				// is saved, e.g. [null, userA] returns true after userA is written, but an
				// exception returns false even if earlier users were already written.
				int size=userbean.size();
				if(userbean !=null && size>0){
					for(int i=0;i<size;i++){
						File dir=new File(DaoConstants.PAYCENTER_USERDATA_CACHE + context.getPackageName());
						boolean ensureFolderExist = false;
						if (dir != null && dir.exists() && dir.isDirectory()) {
							ensureFolderExist = true;
						} else {
							ensureFolderExist = dir.mkdirs();
						}
						if (ensureFolderExist && userbean.get(i)!=null) {
							UserBean user =userbean.get(i);
							File file = new File(dir.getAbsoluteFile() + "/" + user.getName() + ".paymumayi");
							boolean ensureFileExist = false;		
							if (file != null && file.exists() && file.isFile()) {
								ensureFileExist = true;
							} else {
								ensureFileExist = file.createNewFile();
							}
							if (ensureFileExist) {
								UserProperties.getUserProperties(context).saveProperties(file.getAbsolutePath(), user);
								flag=true;
							}
						}					
					}	
					
				}
			} catch (Exception e) {
				PaymentLog.getInstance().E("DataManageSdcardImpl",e);
				flag =false;			
			}
	}	
		return flag;
	}
	/**
	 * 修改用户
	 */
	@Override
	public boolean updateUser(UserBean userbean) {
		// Writes the record to the file named by its current name, creating that file if needed,
		// the same way addUser handles one user. Files are keyed only by name, so after a name
		// change the record goes to a new file and the file under the old name remains.
		boolean flag=false;
		if(userbean==null){
			return false;
		}
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
		
		}
		else{
			try {
				File dir=new File(DaoConstants.PAYCENTER_USERDATA_CACHE + context.getPackageName());
				boolean ensureFolderExist = false;
				if (dir != null && dir.exists() && dir.isDirectory()) {
					ensureFolderExist = true;
				} else {
					ensureFolderExist = dir.mkdirs();
				}
				if (ensureFolderExist && userbean !=null) {
					File file = new File(dir.getAbsoluteFile() + "/" + userbean.getName() + ".paymumayi");
					boolean ensureFileExist = false;		
					if (file != null && file.exists() && file.isFile()) {
						ensureFileExist = true;
					} else {
						ensureFileExist = file.createNewFile();
					}
					if (ensureFileExist) {
						UserProperties.getUserProperties(context).saveProperties(file.getAbsolutePath(), userbean);
						flag=true;
					}
				
				} 
			} catch (Exception e) {
				PaymentLog.getInstance().E("DataManageSdcardImpl",e);
				flag =false;			
			}
	}	
		return flag;
	}
/*
 * 删除指定一个用户
 */
	@Override
	public boolean deleteUser(UserBean userbean) {
		// The flag becomes true once the named file exists or has been created, before delete
		// runs. A missing file is therefore created and then removed.
		boolean flag=false;
		
		try {
				File dir=new File(DaoConstants.PAYCENTER_USERDATA_CACHE + context.getPackageName());
				boolean ensureFolderExist = false;
				if (dir != null && dir.exists() && dir.isDirectory()) {
					ensureFolderExist = true;
				} else {
					ensureFolderExist = dir.mkdirs();
				}
				if (ensureFolderExist) {
					File file = new File(dir.getAbsoluteFile() + "/" + userbean.getName() + ".paymumayi");
					boolean ensureFileExist = false;		
					if (file != null && file.exists() && file.isFile()) {
						ensureFileExist = true;
					} else {
						ensureFileExist = file.createNewFile();
					}
					if (ensureFileExist) {
						file.delete();
						flag=true;
					}
				} 
						
			} catch (Exception e) {
				PaymentLog.getInstance().E("DataManageSdcardImpl",e);
				flag =false;			
			}
	
		return flag;
	}
	/**
	 * 删除所有
	 */
	@Override
	public boolean deleteAllUser() {
		boolean flag=false;
		try {
				File dir=new File(DaoConstants.PAYCENTER_USERDATA_CACHE + context.getPackageName());
				boolean ensureFolderExist = false;
				if (dir != null && dir.exists() && dir.isDirectory()) {
					ensureFolderExist = true;
				} else {
					ensureFolderExist = dir.mkdirs();
				}
				if (ensureFolderExist) {
					File fl[]=dir.listFiles();
					// 空文件夹算成功, 任一文件删除失败则失败
					flag=true;
					for (File file : fl) {
						boolean ensureFileExist = false;		
						if (file != null && file.exists() && file.isFile()) {
							ensureFileExist = true;
						} else {
							ensureFileExist = file.createNewFile();
						}
						if (ensureFileExist) {
							// Putting delete first in the && means every file is still tried after
							// an earlier failure, and the flag stays false once any delete fails.
							// Example: files a, b, c with b failing gives true, then false, then
							// false.
							flag=file.delete() && flag;
						}
					}	
			
				} 
			} catch (Exception e) {
				PaymentLog.getInstance().E("DataManageSdcardImpl",e);
				flag =false;			
			}

		return flag;
	}

}
