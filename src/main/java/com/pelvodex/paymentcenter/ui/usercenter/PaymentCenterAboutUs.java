/*
 * Shows an "about us" screen with a title and a list of question-and-answer items fetched through
 * AccountFactory.getInfoAboutUs. The fetch callback stores the list in data and signals MyHandler,
 * which is bound to the main looper and builds AboutUsAdapter over that list. A long press on the
 * logo builds a version and channel string on a pool thread and shows it as a long toast. Tapping
 * the header bar pops the screen from PaymentActivityManager.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.util.PaymentToast;
import com.pelvodex.paymentcenter.vo.FAQuestionVo;

import java.util.List;

public class PaymentCenterAboutUs extends Activity implements View.OnClickListener {

	LinearLayout btnAboutUsBack;
	TextView tv_title;
	ListView lv_about_us;
	Context context;
	List<FAQuestionVo> data;
	MyHandler handler;
	private static final int GET_INFO_ABOUT_US_SUCCESS = 0;
	private static final int GET_INFO_ABOUT_US_FAIL = 1;
	TextView tv_user_center_logo;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Any exception during setup is only logged, so the screen can be left partly built
		// without the activity crashing.
		try {
			context = this;
			setContentView(getViewId("layout", "paycenter_activity_about_us"));
			// The handler is created before initValue, because the fetch callback posts to it.
			handler = new MyHandler(context.getMainLooper());
			PaymentActivityManager.getActivityManager().pushActivity(this);

			initView();
			initValue();
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentCenterAboutUs", e);
		}

	}

	
	private void initView ()
	{
		btnAboutUsBack = (LinearLayout) findViewById(getViewId("id", "la_top_title"));
		btnAboutUsBack.setOnClickListener(PaymentCenterAboutUs.this);
		tv_title = (TextView) findViewById(getViewId("id", "tv_top_title"));
		lv_about_us = (ListView) findViewById(getViewId("id", "lv_about_us"));
		tv_user_center_logo = (TextView) findViewById(getViewId("id", "tv_user_center_logo"));
		
		// Long press on the logo shows the SDK version and channel info
		tv_user_center_logo.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick (View v)
			{
				// The channel lookups run as a task on the thread pool, not on the UI thread. Only
				// non-empty channels are appended, so if only channel is "abc" the message ends
				// "...-<code>,channel:abc".
				Runnable runnable = new Runnable() {

					@Override
					public void run ()
					{
						String channel = PaymentDevice.getChanelFromXml(context);

						String adsChannel = PaymentDevice.getAdChannel(context);
						String mmyChannel = PaymentDevice.getMarketChannel(context);
						String version = PaymentConstants.SDK_VERSIONNAME;
						String versioncode = PaymentConstants.SDK_VERSIONCODE;
						String mess = "版本:" + version + "-" + versioncode;
						if (channel != null && !channel.equals(""))
						{
							mess += ",channel:" + channel;
						}
						if (mmyChannel != null && !mmyChannel.equals(""))
						{
							mess += ",my:" + mmyChannel;
						}
						if (adsChannel != null && !adsChannel.equals(""))
						{
							mess += ",ad:" + adsChannel;
						}
						PaymentToast.ToastLong(context, mess);
					}
				};
				PaymentThreadPoolManager.getInstance().addTask(runnable);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

	}

	
	private void initValue ()
	{
		tv_title.setText("关于我们");
		AccountFactory.createFactory(context).getInfoAboutUs(new ResponseCallBack() {

			@Override
			public void onSuccess (Object result)
			{
				// The result is cast unchecked to List<FAQuestionVo>. It is stored before the
				// message is sent, so the handler reads the new list.
				data = (List<FAQuestionVo>) result;
				handler.sendEmptyMessage(GET_INFO_ABOUT_US_SUCCESS);
			}

			@Override
			public void onFail (Object result)
			{
			}

		});
	}

	
	private int getViewId (String viewName, String viewID)
	{
		return PaymentResourceFileUtil.GetXML(PaymentCenterAboutUs.this, viewName, viewID);
	}

	@Override
	public void onClick (View v)
	{
		if (v == btnAboutUsBack)
		{
			PaymentActivityManager.getActivityManager().popActivity(this);
		}
	}

	class MyHandler extends Handler {

		public MyHandler (Looper looper)
		{
			super(looper);

		}

		@Override
		public void handleMessage (Message msg)
		{
			switch (msg.what)
			{
				case GET_INFO_ABOUT_US_SUCCESS :
					AboutUsAdapter adapter = new AboutUsAdapter(context, data);
					lv_about_us.setAdapter(adapter);
					break;

				case GET_INFO_ABOUT_US_FAIL :
					lv_about_us.setVisibility(View.GONE);
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}

	/**
	 * Every row reports itself disabled, so list items are not clickable, and getItemId returns 0
	 * for each position.
	 */
	private class AboutUsAdapter extends BaseAdapter {

		private Context context;
		private List<FAQuestionVo> data;
		private LayoutInflater infalter;

		public AboutUsAdapter (Context context, List<FAQuestionVo> data)
		{
			this.context = context;
			this.data = data;
			this.infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount ()
		{
			return data.size();
		}

		@Override
		public Object getItem (int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId (int position)
		{
			return 0;
		}

		@Override
		public boolean areAllItemsEnabled ()
		{
			return false;
		}

		@Override
		public boolean isEnabled (int position)
		{
			return false;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on each call, and convertView is not reused.
			View view = infalter.inflate(getViewId("layout", "paycenter_item_about_us"), null);
			TextView tv_title = (TextView) view.findViewById(getViewId("id", "tv_aboutus_title"));
			TextView tv_msg = (TextView) view.findViewById(getViewId("id", "tv_aboutus_msg"));
			ImageView iv_line = (ImageView) view.findViewById(getViewId("id", "iv_line"));
			tv_title.setText(data.get(position).getQuestionTitle());
			tv_msg.setText(data.get(position).getQuestionMsg());
			// The separator shows only on rows 0 and 4. With six items, rows 1 to 3 and 5 hide it,
			// and INVISIBLE still keeps its space in the layout.
			if (position == 0 || position == 4)
			{
				iv_line.setVisibility(View.VISIBLE);
			} else
			{
				iv_line.setVisibility(View.INVISIBLE);
			}

			return view;
		}

	}

}
