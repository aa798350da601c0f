// Stand-in for the brinetec UnionPay-channel payment plug-in's screen. Takes the upPay.Req XML
// (extra "upPay.Req"), shows the order number and amount, and answers with a broadcast to the
// request's backAction carrying extra "upPay.Rsp": <upPay><application>upPay.Rsp</application>
// <merchantOrderId>..</merchantOrderId><respCode>..</respCode></upPay>. respCode 0001 (failed) on
// 支付, 0002 (cancelled) on back; 0000 (paid) only after a test's own call to setPaid(true).
package com.brinetec.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BrinetecPluginLoadingActivity extends Activity {
	private static boolean paid = false;

	private String orderId = "";
	private String backAction = null;

	/** Test only. */
	public static void setPaid(boolean pay) {
		paid = pay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String amount = "";
		try {
			Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(getIntent().getStringExtra("upPay.Req").getBytes("UTF-8")))
					.getDocumentElement();
			orderId = text(req, "merchantOrderId");
			amount = text(req, "merchantOrderAmt");
			backAction = text(req, "backAction");
		} catch (Exception e) {
			backAction = null;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView order = new TextView(this);
		order.setText("订单号：" + orderId + "\n金额：" + amount);
		layout.addView(order);
		Button pay = new Button(this);
		pay.setText("支付");
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(paid && backAction != null ? "0000" : "0001");
			}
		});
		layout.addView(pay);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		answer("0002");
	}

	private void answer(String respCode) {
		if (backAction != null && backAction.length() > 0) {
			String rsp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upPay><application>upPay.Rsp</application>"
					+ "<merchantOrderId>" + orderId.replace("&", "&amp;").replace("<", "&lt;")
					+ "</merchantOrderId><respCode>" + respCode + "</respCode></upPay>";
			sendBroadcast(new Intent(backAction).putExtra("upPay.Rsp", rsp));
		}
		finish();
	}

	private static String text(Element root, String name) {
		NodeList nodes = root.getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
