/*
 * Shows a list of strings as single-choice rows with a radio button, keeping one checked index in
 * the adapter, and reports each choice to the caller's Handler as a Message. Its what is the
 * adapter type, its obj is the row's string, and for the contact type arg1 is the position.
 * Checking a row stores its index and calls notifyDataSetChanged, so every visible row rebinds and
 * the old check clears. Both the button listener and the row click send messages, so a tap on an
 * unchecked row posts two.
 */
package com.pelvodex.paymentcenter.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

import java.util.List;

public class PrePaidCradAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Stays -1 until the constructor sets it; a type matching none of the constants leaves
	 * msg.what at 0.
	 */
	private int adapterType = -1 ;
	/**
	 * Each type constant is also the Message.what code sent for that type.
	 */
	public static final int ADAPTER_TYPE_PAY_CHOICE_CARD_TYPE = 102 ;// 选择卡类型
	public static final int ADAPTER_TYPE_PAY_CHOICE_CARD_PRICE = 103 ;// 选择充值卡面额
	public static final int ADAPTER_TYPE_CONTACT = 104 ;
	private List<String> list = null ;
	private Handler myhHandler = null;
	// The checked row; each bound row shows its own check state.
	private int checkedPosition = -1;

	/**
	 * The list is read live and not copied, so callers must call notifyDataSetChanged after
	 * changing it.
	 */
	public PrePaidCradAdapter(Context context,int adapterType ,List<String> list , Handler myhHandler) {
		this.mContext = context;
		this.adapterType = adapterType ;
		this.list=list;
		this.myhHandler = myhHandler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE))
					.inflate(PaymentResourceFileUtil.GetXML(mContext, "layout", "paycenter_item_choice"), null);
			holder.rb_prepaid_card = (RadioButton) convertView.findViewById(PaymentResourceFileUtil.GetXML(mContext, "id", "ck_prepaid_choice"));
			holder.tv_prepaid_card = (TextView) convertView.findViewById(PaymentResourceFileUtil.GetXML(mContext, "id", "tv_prepaid_value"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// value and position are final so the listeners created below report this bind's row.
		final String value = list.get(position);
		holder.tv_prepaid_card.setText(value);
		// Captured so the row click can check this row's button.
		final RadioButton choiceButton = holder.rb_prepaid_card;
		// The listener is replaced on every bind, so a recycled row reports its current position
		// and value; it is removed while the row takes its own check state.
		holder.rb_prepaid_card.setOnCheckedChangeListener(null);
		holder.rb_prepaid_card.setChecked(position == checkedPosition);
		holder.rb_prepaid_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isChecked only moves the checked row; unchecking also posts a message.
				if (isChecked) {
					// Example: with row 2 checked, tapping row 4 stores 4 and rebinds; row 2 then
					// unchecks while its listener is removed, so it sends no message.
					checkedPosition = position;
					notifyDataSetChanged();
				}
				Message msg = Message.obtain();
				if(adapterType == ADAPTER_TYPE_PAY_CHOICE_CARD_TYPE){
					msg.what = ADAPTER_TYPE_PAY_CHOICE_CARD_TYPE;
				}else if(adapterType == ADAPTER_TYPE_PAY_CHOICE_CARD_PRICE){
					msg.what = ADAPTER_TYPE_PAY_CHOICE_CARD_PRICE;
				}else if(adapterType == ADAPTER_TYPE_CONTACT){
					msg.what = ADAPTER_TYPE_CONTACT;
					// Only the contact type carries the position, in arg1.
					msg.arg1 = position;
				}
				msg.obj = value ;
				myhHandler.sendMessage(msg);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the button was unchecked this fires the listener, which stores the index and
				// sends its own message before the one below.
				choiceButton.setChecked(true);
				Message msg = Message.obtain();
				if(adapterType == ADAPTER_TYPE_PAY_CHOICE_CARD_TYPE){
					msg.what = ADAPTER_TYPE_PAY_CHOICE_CARD_TYPE;
				}else if(adapterType == ADAPTER_TYPE_PAY_CHOICE_CARD_PRICE){
					msg.what = ADAPTER_TYPE_PAY_CHOICE_CARD_PRICE;
				}else if(adapterType == ADAPTER_TYPE_CONTACT){
					msg.what = ADAPTER_TYPE_CONTACT;
					msg.arg1 = position;
				}
				msg.obj = value ;
				myhHandler.sendMessage(msg);				
			}
		});


		return convertView;
	}
	
	private class ViewHolder{
		private RadioButton rb_prepaid_card ;
		private TextView tv_prepaid_card ;
		
	}

}
