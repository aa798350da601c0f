/*
 * Supplies a list with one row per bank, binding each name and an icon looked up by name at bind
 * time, and shows a selection marker only on the row whose index equals selectPosition. Each row
 * view is inflated once, and its child views are cached in a holder stored in the view's tag so
 * recycled rows skip the lookups. Callers set selectPosition directly, and the marker moves only
 * when rows are bound again.
 */
package com.pelvodex.paymentcenter.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.util.PaymentImageUtil;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

public class BankChoiceAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater = null;
	private String[] bankName = null;
	private String[] bankIcon = null;
	private PaymentImageUtil imageUtil = null;
	
	private Resources res = null ;
	
	/**
	 * Index of the row that shows the marker; the starting value 0 marks the first row.
	 */
	public int selectPosition = 0 ;

	/**
	 * Both arrays are read by the same index, and the count comes from bankName alone, so icons
	 * must be at least as long as bankName.
	 */
	public BankChoiceAdapter(Context context,String[] bankName,String[] icons) {
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		this.bankName = bankName ;
		this.bankIcon = icons ;
		imageUtil = PaymentImageUtil.getInstance();
		res = context.getResources();
	}

	@Override
	public int getCount() {
		return bankName.length ;
	}

	@Override
	public Object getItem(int position) {
		return bankName[position];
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
			// The layout and child ids are resolved by resource type and name through
			// PaymentResourceFileUtil rather than by compiled constants.
			convertView = (RelativeLayout) inflater.inflate(PaymentResourceFileUtil.GetXML(mContext, "layout", "paycenter_item_bank"), null);
			holder.tv_bank = (TextView) convertView.findViewById(PaymentResourceFileUtil.GetXML(mContext, "id", "tv_pay_bank"));
			holder.iv_bank_icon = (ImageView) convertView.findViewById(PaymentResourceFileUtil.GetXML(mContext, "id", "iv_pay_bank_icon"));
			holder.ra_bank_select = (RelativeLayout) convertView.findViewById(PaymentResourceFileUtil.GetXML(mContext, "id", "ra_bank_select"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		holder.tv_bank.setText(bankName[position]);
		// Each bankIcon entry is a drawable name, turned into a resource id on every bind.
		int imgId = PaymentResourceFileUtil.getIdentifier(mContext, "drawable", bankIcon[position]) ;

		holder.tv_bank.setText(bankName[position]);
		holder.iv_bank_icon.setImageResource(imgId);
		// The marker is hidden first so that a recycled row which showed it for another position
		// does not keep it.
		holder.ra_bank_select.setVisibility(View.GONE);
		
		if(selectPosition == position){
			holder.ra_bank_select.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_bank;
		private ImageView iv_bank_icon;
		private RelativeLayout ra_bank_select;
	}

}
