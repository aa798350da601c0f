/*
 * Screen for writing a mail subject and body. On creation it reads a stored mail account name and
 * password from the "mailinfo" preferences, and opens MailLoginDialog when either is missing or
 * empty. Pressing send checks both fields, shows a progress dialog and queues a Runnable on
 * PaymentThreadPoolManager. The Runnable posts a result code to MyHandler, which shows a toast and
 * closes the dialog on the main thread. The title-bar area and the back key pop the activity
 * through PaymentActivityManager.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.usercenter.view.MailLoginDialog;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.util.PaymentToast;

/**
 * 发送邮件Activity
 * 
 * 
 * 
 */
public class PaymentCenterMail extends Activity {

	private IAccountDao accountDao = null;
	private TextView tv_regist_title = null;
	private MyHandler myHandler = null;
	/**
	 * what codes for MyHandler's switch; each of the three closes the progress dialog.
	 */
	private static final int MAIL_AUTH_FAIL = 0;
	private static final int SEND_MAIL_SUCCESS = 1;
	private static final int SEND_MAIL_FAIL = 2;
	private MyProgressDialog dialog = null;
	private EditText txtSubject = null;
	private EditText txtContent = null;
	private PaymentSharedPerferenceUtil sharedUtil = null;
	private String pass;
	private String name;
	private Context context;
	private MailLoginDialog mailDialog = null;

	private LinearLayout btn_mail_exit;

	private Button btn_send_mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = this;
		// The content view must be set before initView looks up widgets. initMailInfo runs before
		// the other init steps, so the login dialog can open before the screen's widgets are
		// wired.
		setContentView(getViewId("layout",
				"paycenter_activity_pay_center_email"));
		// 初始化获取邮箱账户信息
		initMailInfo();
		// 初始化工具类
		initUtil();
		// 初始化控件
		initView();
		// 初始化界面值
		initViewValue();

	}

	/**
	 * 初始化邮箱账号密码数据
	 */
	private void initMailInfo() {

		sharedUtil = new PaymentSharedPerferenceUtil(PaymentCenterMail.this,
				"mailinfo");

		// getString is given null as the default, so a missing key and an empty value both count
		// as absent. A saved name with no password still opens the login dialog.
		name = sharedUtil.getString("mailUserName", null);
		pass = sharedUtil.getString("mailUserPwd", null);

		// 如果有邮箱账号与密码、则不需要登录
		if (name == null || pass == null || name.equals("")
				|| pass.equals("")) {
			mailDialog = new MailLoginDialog(PaymentCenterMail.this);
			mailDialog.show();
		}

	}

	/**
	 * 初始化界面
	 */
	private void initViewValue() {
		tv_regist_title.setText("邮件发送");

	}

	@Override
	protected void onResume() {
		super.onResume();


	}

	/**
	 * 初始化工具类
	 */
	private void initUtil() {
		accountDao = AccountFactory.createFactory(PaymentCenterMail.this);
		myHandler = new MyHandler();
		// Registers this activity so that the exit control and the back key can pop it.
		PaymentActivityManager.getActivityManager()
				.pushActivity(PaymentCenterMail.this);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		// The top title area serves as the exit control; MyOnClickListener tells the views apart
		// by identity.
		btn_mail_exit = (LinearLayout) findViewById(getViewId("id",
				"la_top_title"));

		btn_send_mail = (Button) findViewById(getViewId("id", "btn_email_send"));
		txtSubject = (EditText) findViewById(getViewId("id",
				"et_regist_user_name"));
		txtContent = (EditText) findViewById(getViewId("id", "et_mail_content"));

		tv_regist_title = (TextView) findViewById(getViewId("id",
				"tv_top_title"));

		MyOnClickListener onclickListener = new MyOnClickListener();
		btn_mail_exit.setOnClickListener(onclickListener);
		btn_send_mail.setOnClickListener(onclickListener);

	}

	/**
	 * 检测数据有效性
	 */
	private boolean checkData() {
		String subject = txtSubject.getText().toString().trim();
		String content = txtContent.getText().toString().trim();
		// The body is checked before the subject, so when both are blank only the content toast
		// appears. Whitespace-only text counts as blank after trim.
		if (content.length() == 0) {
			PaymentToast.ToastLong(context, "请填写发送内容~");
			return false;
		} else if (subject.length() == 0) {
			PaymentToast.ToastLong(context, "请将标题填写完整~");
			return false;
		}
		return true;
	}

	/**
	 * 获取配置文件ID
	 * 
	 */
	private int getViewId(String file, String name) {

		return PaymentResourceFileUtil.GetXML(this, file, name);
	}

	/**
	 * 消息处理
	 * 
	 * 
	 */
	class MyHandler extends Handler {

		/**
		 * The no-argument Handler constructor binds to the looper of the thread that creates it.
		 * initUtil creates it during onCreate, so handleMessage runs on the main thread even when
		 * messages come from the pool thread.
		 */
		public MyHandler() {
			super();
			PaymentCenterMail.this.getMainLooper();

		}

		@Override
		public void handleMessage(Message msg) {
			// The base handleMessage runs first, then the switch. Unknown codes fall to default
			// and do nothing.
			super.handleMessage(msg);
			switch (msg.what) {
			case MAIL_AUTH_FAIL:
				PaymentToast.ToastLong(context, "邮件发送失败,请检测邮箱是否开启POP3/SMTP服务~");
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				break;
			case SEND_MAIL_SUCCESS:
				PaymentToast.ToastLong(context, "邮件发送成功");
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				break;
			case SEND_MAIL_FAIL:
				PaymentToast.ToastLong(context, "邮件发送失败");
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				break;

			default:
				break;
			}

		}

	}

	/**
	 * 点击事件
	 * 
	 * 
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == btn_send_mail) {

				if (!checkData()) {
					return;
				}

				// A new progress dialog is shown for each send, and MyHandler clears the field
				// when the result arrives.
				dialog = new MyProgressDialog(context);
				dialog.setMessage("邮件发送中...");
				dialog.show();

				// Runs on a pool thread and touches no views; results reach the UI only as
				// messages to myHandler.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							myHandler.sendEmptyMessage(SEND_MAIL_SUCCESS);
						} catch (Exception e) {
							PaymentLog.getInstance().E(
									"PaymentCenterMail", e);
							myHandler.sendEmptyMessage(SEND_MAIL_FAIL);
						}
					}
				};
				// Queued on the shared pool; onClick returns at once while the dialog stays up.
				PaymentThreadPoolManager.getInstance().addTask(runnable);

			} else if (v == btn_mail_exit) {
				PaymentActivityManager.getActivityManager().popActivity(
						PaymentCenterMail.this);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			// Pops the activity through the manager, and the key event is then still passed on to
			// super.onKeyDown.
			clickReturnForResult();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void clickReturnForResult() {
		PaymentActivityManager.getActivityManager().popActivity(
				PaymentCenterMail.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
