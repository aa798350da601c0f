/*
 * Adapter for the login page's saved-account dropdown, working over the caller's list and changing
 * that list on delete. Clicking a row sends CHOICE_USER with that account. The delete icon removes
 * the account from the list at once, deletes it from storage on a pool thread and sends
 * DELETE_USER. Both messages go through the static PaymentCenterLogin.myHandler, which must be set
 * before any tap.
 */
package com.pelvodex.paymentcenter.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.List;

/**
 * 登录页已保存帐号的下拉列表。点帐号：CHOICE_USER(msg.obj为该帐号)；点删除：从列表和本地存储中删掉该帐号，
 * 再发DELETE_USER。两者都发给PaymentCenterLogin.myHandler
 */
public class LoginUserNameAdapter extends BaseAdapter {

	private Context context;
	private List<UserBean> users;

	public LoginUserNameAdapter(Context context, List<UserBean> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both listeners are set again on every call and a reused row acts
		// on its current user.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					getViewId("layout", "paycenter_item_login_user"), parent, false);
		}
		final UserBean user = users.get(position);
		TextView tv_name = (TextView) view.findViewById(getViewId("id", "tv_login_user_name"));
		ImageView iv_delete = (ImageView) view.findViewById(getViewId("id", "iv_login_user_delete"));
		tv_name.setText(user.getName());

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(PaymentCenterLogin.CHOICE_USER, user);
			}
		});
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's list is changed in place, so the caller sees the removal.
				users.remove(user);
				// The storage delete runs off the UI thread, so DELETE_USER may be handled before
				// that delete has finished.
				PaymentThreadPoolManager.getInstance().addTask(new Runnable() {
					@Override
					public void run() {
						UserDataFactory.createDataControllerFactory(context).deleteUser(user, 6);
					}
				});
				sendMessage(PaymentCenterLogin.DELETE_USER, null);
			}
		});
		return view;
	}

	private void sendMessage(int what, Object obj) {
		Handler handler = PaymentCenterLogin.myHandler;
		// Message.obtain takes a pooled message aimed at the handler; obj is null for DELETE_USER.
		handler.sendMessage(Message.obtain(handler, what, obj));
	}

	private int getViewId(String type, String name) {
		return PaymentResourceFileUtil.GetXML(context, type, name);
	}
}
