/*
 * Binds one record row: getView reads the ChargeInfoVo from the SectionListItem at that position
 * and fills five text views. It signs the amount and labels the mode according to recordFlag,
 * which SectionListAdapter sets through the package-private setter in its constructor.
 */
package com.pelvodex.paymentcenter.ui.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.vo.ChargeInfoVo;
import com.pelvodex.paymentcenter.vo.SectionListItem;

import java.util.List;

/**
 * 充值/消费记录适配器：每行一条记录(ChargeInfoVo)，分组由SectionListAdapter加在上面
 */
public class RecordAdapter extends BaseAdapter {

	private List<SectionListItem> list;
	/** Constants.CHARGE_RECORD_FLAG 或 CONSUME_RECORD_FLAG，由SectionListAdapter设置 */
	private int recordFlag = Constants.CHARGE_RECORD_FLAG;

	public RecordAdapter(List<SectionListItem> list) {
		this.list = list;
	}

	void setRecordFlag(int recordFlag) {
		this.recordFlag = recordFlag;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		View view = convertView;
		if (view == null) {
			// A row is inflated only when no view is recycled; attaching to the parent is left to
			// the list view.
			view = LayoutInflater.from(context).inflate(
					getViewId(context, "layout", "paycenter_item_record"), parent, false);
		}
		// Each item must hold a ChargeInfoVo, or this cast throws ClassCastException.
		ChargeInfoVo vo = (ChargeInfoVo) list.get(position).item;
		TextView tv_date = (TextView) view.findViewById(getViewId(context, "id", "tv_record_date"));
		TextView tv_time = (TextView) view.findViewById(getViewId(context, "id", "tv_record_time"));
		TextView tv_money = (TextView) view.findViewById(getViewId(context, "id", "tv_record_money"));
		TextView tv_mode = (TextView) view.findViewById(getViewId(context, "id", "tv_record_mode"));
		TextView tv_order = (TextView) view.findViewById(getViewId(context, "id", "tv_record_order"));

		tv_date.setText(vo.getChargeDate());
		tv_time.setText(vo.getTime());
		tv_order.setText("订单号：" + vo.getOrderNo());
		// Any flag other than CONSUME_RECORD_FLAG is shown as a charge; for a summary of 10, a
		// consume row shows -10 and a charge row shows +10.
		if (recordFlag == Constants.CONSUME_RECORD_FLAG) {
			// 消费记录：商品名可能没有
			tv_money.setText("-" + vo.getSummary());
			tv_mode.setText(vo.getChargeMode() == null ? "" : "购买：" + vo.getChargeMode());
		} else {
			tv_money.setText("+" + vo.getSummary());
			tv_mode.setText("充值方式：" + vo.getChargeMode());
		}
		return view;
	}

	/**
	 * Ids are looked up by resource type and name at run time, on every getView call.
	 */
	private int getViewId(Context context, String type, String name) {
		return PaymentResourceFileUtil.GetXML(context, type, name);
	}
}
