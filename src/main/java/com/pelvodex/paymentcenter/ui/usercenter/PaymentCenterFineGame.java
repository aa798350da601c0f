/*
 * Shows a list of ten placeholder apps in lv_fine_game through the inner FineGameAdapter.
 * initValue must fill data before the adapter is built, because the adapter keeps the list it is
 * given and reads it for every row.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.R;
import com.pelvodex.paymentcenter.vo.GameInfoVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品应用Activity
 */

public class PaymentCenterFineGame extends Activity {

	ListView listView;
	List<GameInfoVo> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.paycenter_activity_fine_game);

		listView = (ListView) findViewById(R.id.lv_fine_game);

		initValue();

		FineGameAdapter adapter = new FineGameAdapter(this, data);

		listView.setAdapter(adapter);
	}

	private void initValue() {
		data = new ArrayList<GameInfoVo>();
		// Adds ten entries with the same name, introduction, size "1.2M" and count 10; getView
		// displays only the name and introduction.
		for (int i = 0; i < 10; i++) {
			GameInfoVo vo = new GameInfoVo();
			vo.setAppIntroduction("木蚂蚁电子市场太棒了");
			vo.setAppName("木蚂蚁电子市场");
			vo.setAppSize("1.2M");
			vo.setDownCounter(10);
			data.add(vo);
		}
	}

	private class FineGameAdapter extends BaseAdapter {

		private Context context;
		List<GameInfoVo> data;
		LayoutInflater inflater;

		public FineGameAdapter(Context context, List<GameInfoVo> data) {
			super();
			this.context = context;
			this.data = data;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return this.data.size();
		}

		@Override
		public Object getItem(int position) {

			// position comes from the list view, within 0 to getCount() - 1.
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row on every call without using convertView, and sets the same
			// download drawable as the icon for every entry.
			View view = inflater.inflate(R.layout.paycenter_item_finegame, null);

			TextView tv_intro = (TextView) view
					.findViewById(R.id.app_introduction_finegame);
			TextView tv_name = (TextView)  view.findViewById(R.id.app_name_finegame);
			ImageView iv = (ImageView)  view.findViewById(R.id.icon_finegame);
			tv_intro.setText(data.get(position).getAppIntroduction());
			tv_name.setText(data.get(position).getAppName());
			iv.setImageResource(R.drawable.pay_usercenter_btn_gray_download_nor);
			return view;
		}

	}
}
