// Stand-in for the UnionPay plug-in's pay screen: shows the order number (tn) and answers the
// caller's onActivityResult with extra pay_result: "fail" on 支付, "cancel" on back;
// "success" only after a test's own call to setPaid(true).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayActivity extends Activity {
	private static boolean paid = false;

	/** Test only. */
	public static void setPaid(boolean pay) {
		paid = pay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String tn = getIntent().getStringExtra("tn");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView order = new TextView(this);
		order.setText("订单号：" + tn);
		layout.addView(order);
		Button pay = new Button(this);
		pay.setText("支付");
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(RESULT_OK, paid && !TextUtils.isEmpty(tn) ? "success" : "fail");
			}
		});
		layout.addView(pay);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		answer(RESULT_CANCELED, "cancel");
	}

	private void answer(int resultCode, String payResult) {
		setResult(resultCode, new Intent().putExtra("pay_result", payResult));
		finish();
	}
}
