/*
 * A FAQ screen. onCreate inflates the layout, registers with PaymentActivityManager, wires the
 * views, creates a main-looper handler, then asks AccountFactory for the question list. The
 * handler must exist before that request because both callbacks post to it. On success the list is
 * stored in data and shown through FAQSAdapter on the main thread; on failure the list is hidden
 * and a tip is shown. Two text actions open the feedback activity or an FQSDialog, and each row
 * turns the first URL-like text in its message into a clickable link.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.usercenter.view.FQSDialog;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.vo.FAQuestionVo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户中心页面的常见问题页面
 */
public class PaymentCenterQuestion extends Activity implements View.OnClickListener {
	// 定义获取问题失败的标志
	private static final int GET_FAQS_FAIL = 0x01;
	// 定义获取问题成功的标志
	private static final int GET_FAQS_SUCCESS = GET_FAQS_FAIL - 1;
	// 返回按钮
	LinearLayout btnQuestionBack;
	// 标题及其他Textview
	private TextView tv_title, tv_dial_service, tv_send_mail, tv_tip;
	// List
	private List<FAQuestionVo> data;
	// ListView对象
	private ListView lv_questions;
	// 自定义的Handler对象
	private MyHandler handler;
	// 上下文对象
	private Context context;
	// 自定义带输入框的对话框
	FQSDialog fqsDialog;

	/**
	 * 
	 * 以下函数属于重写方法 *
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No comment sign or markup beyond words is needed here beyond noting that the window
		// feature must be requested before setContentView.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(getViewId("layout", "paycenter_activity_question"));
			context = this;
			// Registration lets the back bar pop this activity through the manager.
			PaymentActivityManager.getActivityManager().pushActivity(this);
			initView();
			initListener();
			// Bound to the main looper so handleMessage can touch views, and created before
			// initValue because the callbacks post to it.
			handler = new MyHandler(context.getMainLooper());
			initValue();
		} catch (Exception e) {
			// Any setup exception is logged and swallowed, so the activity stays open and possibly
			// partly set up.
			PaymentLog.getInstance().E(
					"PaymentCenterAboutUs", e);
		}
	}
	// 初始化控件方法
	private void initView() {
		btnQuestionBack = (LinearLayout) findViewById(getViewId("id", "la_top_title"));
		btnQuestionBack.setOnClickListener(this);
		tv_title = (TextView) findViewById(getViewId("id", "tv_top_title"));
		tv_dial_service = (TextView) findViewById(getViewId("id", "tv_dial_service"));
		tv_send_mail = (TextView) findViewById(getViewId("id", "tv_send_mail"));
		lv_questions = (ListView) findViewById(getViewId("id", "lv_q_questions"));
		tv_tip = (TextView) findViewById(getViewId("id", "tv_tip"));
	}
	// 初始化监听器
	private void initListener() {
		tv_dial_service.setOnClickListener(this);
		tv_send_mail.setOnClickListener(this);
	}
	// 初始化传递数据方法
	private void initValue() {
		tv_title.setText("常见问题");
		AccountFactory.createFactory(context).getFAQuestions(new ResponseCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object response) {
				// The list is stored in the activity field before the message is sent;
				// handleMessage reads it from there when building the adapter.
				data = (List<FAQuestionVo>) response;
				handler.sendEmptyMessage(GET_FAQS_SUCCESS);
			}

			@Override
			public void onFail(Object response) {
				handler.sendEmptyMessage(GET_FAQS_FAIL);
			}
		});
	}

	/**
	 * 配置R中的ID资源的映射关系
	 * 
	 * @param type 
	 *        资源类型
	 * @param name
	 *        资源名称
	 * */ 
	private int getViewId(String type, String name) {
		return PaymentResourceFileUtil.GetXML(this, type, name);
	}
	// 点击事件处理
	@Override
	public void onClick(View v) {
		// These are separate ifs, but a view matches at most one field, so one action runs per
		// click.
		if (v == btnQuestionBack) {
			PaymentActivityManager.getActivityManager().popActivity(this);
		}
		// 打开反馈页面
		if (v == tv_dial_service) {

			// The dial-service text opens the PaymentCenterFeedBack activity.
			Intent intentFQS = new Intent(context, PaymentCenterFeedBack.class);
			context.startActivity(intentFQS);
		}
		// 显示问题对话框
		if (v == tv_send_mail) {
			// The dialog theme is looked up by name and passed to FQSDialog with a third argument
			// of 1.
			int theme = getViewId("style", "paycenter_dialogstyle");// 设置风格
			fqsDialog = new FQSDialog(context, theme, 1);
			fqsDialog.show();
		}
	}

	/** 自定义问题的Adapter */
	@SuppressWarnings("unused")
	private class FAQSAdapter extends BaseAdapter {
		private Context context;
		private List<FAQuestionVo> data;
		private LayoutInflater infalter;
		/**
		 * Holds the link from the most recent row that had one, overwritten row by row.
		 */
		private String url = "";

		public FAQSAdapter(Context context, List<FAQuestionVo> data) {
			this.context = context;
			this.data = data;
			infalter = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// data must be non-null; an empty list shows no rows.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, so rows share
			// no state.
			View view = infalter.inflate(
					getViewId("layout", "paycenter_question_item"), null);
			TextView tv_tip = (TextView) view.findViewById(getViewId("id",
					"tv_q_tip"));
			EditText tv_title = (EditText) view.findViewById(getViewId("id",
					"tv_q_title"));
			TextView tv_msg = (TextView) view.findViewById(getViewId("id",
					"tv_q_msg"));
			// 获取消息内容
			String html = data.get(position).getQuestionMsg();
			String pipeiStr = html;
			// 定义正则表达式
			String regxStr = "[a-zA-z]+://[a-zA-z./]*";
			// 编译正则表达式
			Pattern pattern = Pattern.compile(regxStr);
			// 对消息内容创建匹配器
			Matcher mat = pattern.matcher(pipeiStr);
			// 是否找到链接
			boolean found = mat.find();
			// 创建可被编辑的字段
			SpannableString spanString = new SpannableString(html);
			CharSequence chars = null;
			// 找到链接时将其替换为超链接
			if (found) {
				int end = mat.end();
				int start = mat.start();
				int idint = context.getResources().getColor(
						getViewId("color", "paycenter_green"));
				// start and end are offsets into the original message text.
				url = html.substring(start, end);
				String anchor = "<font color=\"#99cc33\"><a href=\"" + url + "\">"
						+ url + "</a></font>";
				// replace swaps every occurrence of the matched URL text, not only the first.
				html = html.replace(url, anchor);
				spanString = new SpannableString(html);
				spanString.setSpan(new ForegroundColorSpan(idint), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Html.fromHtml turns the font and anchor tags into coloured, linked text.
				chars = Html.fromHtml(spanString.toString());
			}
			tv_tip.setText(data.get(position).getQuestionTip());
			tv_title.setText(data.get(position).getQuestionTitle());
			if (chars != null) {
				tv_msg.setText(chars);
			} else {
				// With no link found, the message is shown as plain text.
				tv_msg.setText(html);
			}
			// LinkMovementMethod makes the links in the message clickable.
			tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
			return view;
		}
		@Override								  
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so the list takes no item clicks, while links inside a row
			// still respond through the movement method.
			return false;
		}
	}
	/**
	 * 该Handler主要用于接受异步处理结果，然后根据不同的what值进行相应的ui操作
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}
		/**
		 * 处理消息
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_FAQS_SUCCESS:
				// Built from the data field set in onSuccess.
				FAQSAdapter adapter = new FAQSAdapter(context, data);
				lv_questions.setAdapter(adapter);
				break;
			case GET_FAQS_FAIL:
				// Failure hides the list and reuses tv_tip as the error message.
				lv_questions.setVisibility(View.GONE);
				tv_tip.setVisibility(View.VISIBLE);
				tv_tip.setText("数据加载失败!");
				break;
			default:
				// Unknown codes fall back to Handler's default handling.
				super.handleMessage(msg);
				break;
			}
		}
	}
}
