/*
 * Collects a feedback text and a contact entry, checks both, and submits them through
 * AccountFactory.sendFQSToServer with the logged-in user's uid, or null when
 * PaymentConstants.NOW_LOGIN_USER is null. A chooser dialog lists the three contact types in
 * type_List. Picking one posts an ADAPTER_TYPE_CONTACT message to MyHandler, which stores the
 * index in the static CANCEL_CONTACT_TYPE and updates the label. On send, that index is mapped to
 * a CONNECT_ code and the contact text is matched against the pattern for that code. A progress
 * dialog then stays up until the server callback posts SEND_FQS_SUCCESS or SEND_FQS_FAIL to
 * MyHandler. Exit, cancel and the back key pop the activity through PaymentActivityManager.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.util.MyDialogFactory;
import com.pelvodex.paymentcenter.ui.util.PrePaidCradAdapter;
import com.pelvodex.paymentcenter.ui.util.view.MyDialogContentView;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.PaymentToast;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 问题反馈
 */
public class PaymentCenterFeedBack extends Activity {

	private IAccountDao accountDao = null;
	private TextView tv_regist_title = null;
	private MyHandler myHandler = null;
	/**
	 * These what codes share one switch in MyHandler with PrePaidCradAdapter.ADAPTER_TYPE_CONTACT,
	 * so their values must stay distinct from it.
	 */
	private static final int SEND_FQS_SUCCESS = 1;
	private static final int SEND_FQS_FAIL = 2;
	/**
	 * Progress dialog for a send in progress; MyHandler sets it back to null after dismissing it,
	 * which is why it checks for null first.
	 */
	private MyProgressDialog dialog = null;
	private EditText txtContent = null;
	private Button btn_fqs_cancel = null;

	private String pass;
	private String name;
	private Context context;
	private String[] connectList = { "QQ", "电话", "邮箱" };
	// 联系方式编辑框
	private EditText et_connect = null;

	/**
	 * The codes sent to checkIsValid and to the server do not follow type_List order. List
	 * position 1 is phone but CONNECT_PHONE is 2, and position 2 is mail but CONNECT_MAIL is 1;
	 * onClick does this mapping.
	 */
	private int CONNECT_QQ = 0;
	private int CONNECT_MAIL = 1;
	private int CONNECT_PHONE = 2;

	private LinearLayout btn_fqs_exit;

	private Button btn_send_fqs;

	private Dialog dialog_choose_contact_type = null;

	private List<String> type_List = null;
	private TextView tv_contact = null;
	/**
	 * Index into type_List, in the range 0 to 2. Because it is static it keeps the last choice
	 * across instances of this activity in the same process, so a reopened screen starts on that
	 * choice.
	 */
	private static int CANCEL_CONTACT_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this;
		// initView needs this content view to find its widgets. initViewValue reads type_List from
		// initUtil and widgets from initView, so it must run last.
		setContentView(getViewId("layout", "paycenter_activity_feed_back"));
		initUtil();
		initView();
		initViewValue();

	}

	/**
	 * 初始化界面
	 */
	private void initViewValue() {
		tv_regist_title.setText("问题反馈");
		// Shows the entry at the stored index; with the initial value 0 this is the first entry,
		// QQ.
		tv_contact.setText(type_List.get(CANCEL_CONTACT_TYPE));

	}

	/** 创建联系方式选择框*/
	private void createContactTypeDialog() {
		MyDialogContentView view = new MyDialogContentView(context);
		view.setTitle("请选择联系方式类型");
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The chooser reuses the prepaid-choice layout and list id, resolved by name at runtime.
		LinearLayout la_content = (LinearLayout) inflater.inflate(
				PaymentResourceFileUtil.GetXML(context, "layout",
						"paycenter_layout_prepaid_choice"), null);
		ListView lv_prepaid_card_choice = (ListView) la_content
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"lv_prepaid_card_choice"));
		// The adapter type must match the case in MyHandler.handleMessage, which reads msg.arg1 as
		// the index into type_List.
		PrePaidCradAdapter adapter = new PrePaidCradAdapter(context,
				PrePaidCradAdapter.ADAPTER_TYPE_CONTACT, type_List,
				myHandler);
		lv_prepaid_card_choice.setAdapter(adapter);
		view.addView(la_content);
		// Any chooser still showing is dismissed before the field is replaced, so no earlier
		// dialog stays on screen without a reference.
		if (dialog_choose_contact_type != null
				&& dialog_choose_contact_type.isShowing())
			dialog_choose_contact_type.dismiss();
		dialog_choose_contact_type = MyDialogFactory.createMyAlertDialog(
				context, view);

		// 获取屏幕宽度
		int screenWidth = PaymentScreenUtil.getScreenWidth(context);
		// 计算dialog 宽度
		int dialogWidth = (int) (0.8 * screenWidth);
		// Applies the width computed above: a 1080 px wide screen gives (int)(0.8 * 1080) = 864
		// px. Center gravity with lp.y = 0 keeps the dialog in the vertical middle.
		Window dialogWindow = dialog_choose_contact_type.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		// A tap outside does not close the chooser. Picking an entry closes it through the
		// ADAPTER_TYPE_CONTACT message.
		dialog_choose_contact_type.setCanceledOnTouchOutside(false);
		dialog_choose_contact_type.show();

	}

	@Override
	protected void onResume() {
		super.onResume();

		
	}

	/**
	 * 初始化工具类
	 */
	private void initUtil() {
		// Insertion order fixes positions 0, 1 and 2, which the ADAPTER_TYPE_CONTACT message and
		// onClick rely on.
		type_List = new ArrayList<String>();
		type_List.add(0, "QQ");
		type_List.add(1, "电话");
		type_List.add(2, "邮箱");
		accountDao = AccountFactory.createFactory(PaymentCenterFeedBack.this);
		myHandler = new MyHandler();
		// Registers this activity so that the popActivity calls on exit, cancel and back can close
		// it.
		PaymentActivityManager.getActivityManager().pushActivity(
				PaymentCenterFeedBack.this);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		// The top title area serves as the exit control; MyOnClickListener tells the views apart
		// by identity.
		btn_fqs_exit = (LinearLayout) findViewById(getViewId("id",
				"la_top_title"));

		btn_send_fqs = (Button) findViewById(getViewId("id", "btn_fqs_send"));
		txtContent = (EditText) findViewById(getViewId("id", "et_fqs_content"));

		tv_regist_title = (TextView) findViewById(getViewId("id",
				"tv_top_title"));

		btn_fqs_cancel = (Button) findViewById(getViewId("id", "btn_fqs_cancel"));

		et_connect = (EditText) findViewById(getViewId("id", "et_connect"));

		tv_contact = (TextView) findViewById(getViewId("id", "tv_connect"));

		// One listener serves all four clickable views and branches on which view was clicked.
		MyOnClickListener onclickListener = new MyOnClickListener();
		tv_contact.setOnClickListener(onclickListener);
		btn_fqs_exit.setOnClickListener(onclickListener);
		btn_send_fqs.setOnClickListener(onclickListener);
		btn_fqs_cancel.setOnClickListener(onclickListener);
	}

	/**
	 * 检测数据有效性
	 */
	private boolean checkData() {
		boolean flag = true;
		// Only the feedback text is checked here. After trim, a whitespace-only entry such as "
		// " has length 0, so the toast shows and false is returned. The contact field is checked
		// later in onClick.
		String content = txtContent.getText().toString().trim();
		if (content.length() == 0) {
			PaymentToast.ToastLong(context, "请填写反馈信息~");
			flag = false;
		}
		return flag;
	}

	/**
	 * 获取配置文件ID
	 * 
	 */
	private int getViewId(String file, String name) {

		// Resolves a resource id from its type and name at runtime instead of from compiled R
		// constants.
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
		 * initUtil creates it during onCreate, so messages are handled on the main thread, and the
		 * server callbacks can change the UI by posting here.
		 */
		public MyHandler() {
			super();
			PaymentCenterFeedBack.this.getMainLooper();

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success and failure each show a toast, close the progress dialog and clear the
			// field.
			case SEND_FQS_SUCCESS:
				PaymentToast.ToastLong(context, "问题已反馈至木蚂蚁");
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				break;
			case SEND_FQS_FAIL:
				PaymentToast.ToastLong(context, "问题反馈有些问题，再试一次吧");
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				break;
			// Acts only while the chooser is showing. msg.arg1 becomes the stored index, so it
			// must be one of the positions 0 to 2 in type_List.
			case PrePaidCradAdapter.ADAPTER_TYPE_CONTACT:
				if (dialog_choose_contact_type != null
						&& dialog_choose_contact_type.isShowing()) {
					dialog_choose_contact_type.dismiss();
					CANCEL_CONTACT_TYPE = msg.arg1;
					tv_contact.setText(type_List.get(CANCEL_CONTACT_TYPE));
					PaymentLog.getInstance().d("联系方式 : "+CANCEL_CONTACT_TYPE);
				}
				break;

			default:
				super.handleMessage(msg);
				break;
			}

		}

	}

	/** 检查电话号、qq号与邮箱格式是否正确*/
	private boolean checkIsValid(int connectType) {
		Matcher mat = null;
		String phoneNum = et_connect.getText().toString();
		// The phone pattern is the default for any code other than CONNECT_MAIL and CONNECT_QQ. It
		// allows an optional "(ddd)" or "ddd-" prefix and then 11 digits starting 13 to 19, so
		// "13812345678" and "010-13812345678" both pass.
		String regxStr = "^((\\(\\d{3}\\))|(\\d{3}\\-))?(1[3-9]\\d{9}|15[89]\\d{8})$"; // 匹配电话
		// Input is not trimmed, so surrounding spaces fail the anchored patterns.
		if (connectType == CONNECT_MAIL) {
			regxStr = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$"; // 匹配邮箱
		} else if (connectType == CONNECT_QQ) {
			// Accepts 5 to 11 digits with a non-zero first digit: "12345" passes, while "1234" and
			// "01234" fail.
			regxStr = "^[1-9][0-9]{4,10}$"; // 匹配QQ

		}
		Pattern pattern = Pattern.compile(regxStr);
		mat = pattern.matcher(phoneNum);
		// The pattern is anchored at both ends, so find succeeds only when the whole text matches.
		return mat.find();
	}

	/**
	 * 点击事件
	 * 
	 * 
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks run in order: feedback text, then a non-blank contact, then the contact
			// format. Only when all three pass is the request sent.
			if (v == btn_send_fqs) {
				if (checkData()) {
					Editable et = et_connect.getText();
					if (et == null || et.toString().trim().equals("")) {
						PaymentToast.ToastLong(context, "请填写联系方式~");
					} else {
						String mes = "";
						// Maps the list position to a CONNECT_ code and picks the matching error
						// message: 0 gives CONNECT_QQ, 1 gives CONNECT_PHONE (2), 2 gives
						// CONNECT_MAIL (1).
						int connectT = CANCEL_CONTACT_TYPE;
						if(connectT==0){
							connectT = CONNECT_QQ;
							mes = "请填入合法QQ号~";
						}else if(connectT ==1){
							connectT = CONNECT_PHONE;
							mes = "请填入合法的手机号~";
						}else if (connectT==2) {
							connectT = CONNECT_MAIL;
							mes = "请填入合法的邮箱地址~";
						}
						
						if (!checkIsValid(connectT)) {
							PaymentToast.ToastLong(context, mes);
						} else {
							
							// A new progress dialog is created for each send, and MyHandler closes
							// it when the result message arrives.
							dialog = new MyProgressDialog(context);
							dialog.setMessage("问题反馈中...");
							dialog.show();

							// 联网发送问题反馈内容
							UserBean user = PaymentConstants.NOW_LOGIN_USER;
							// Sends the feedback text untrimmed, the CONNECT_ code and the contact
							// text as typed.
							AccountFactory.createFactory(context)
									.sendFQSToServer(user == null ? null : user.getUid(),
											txtContent.getText().toString(),
											connectT, et.toString(),
											new ResponseCallBack() {

												@Override
												public void onSuccess(Object obj) {
													// Both callbacks only post a message, so all UI work
													// happens in MyHandler on the main thread.
													myHandler
															.sendEmptyMessage(SEND_FQS_SUCCESS);
												}

												@Override
												public void onFail(Object obj) {
													myHandler
															.sendEmptyMessage(SEND_FQS_FAIL);
												}
											});
						}
					}
				}

			} 
			else if (v == btn_fqs_exit) {
				PaymentActivityManager.getActivityManager().popActivity(
						PaymentCenterFeedBack.this);
			} else if (v == btn_fqs_cancel) {
				PaymentActivityManager.getActivityManager().popActivity(
						PaymentCenterFeedBack.this);
			} else if (v == tv_contact) {
				createContactTypeDialog();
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
				PaymentCenterFeedBack.this);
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
