/*
 * Shows a bank-card payment screen and drives one order-and-pay round: tapping the pay button
 * posts the product's order data plus device info to the order server, and the response is parsed
 * into a SubmitOrder. The network callback never touches views itself; it stores the parsed order
 * in orderResult and then posts a message code to MyHandler. On the handler's thread the progress
 * dialog is dismissed and, on success, the order is copied into an UpPay request, serialized to
 * XML and passed to the payment plugin activity. The credit-card row and the bank grid keep a
 * mutually exclusive selection that is tracked only in the view.
 */
package com.pelvodex.paymentcenter.ui.pay.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.ui.pay.MMYPayMain;
import com.pelvodex.paymentcenter.ui.util.BankChoiceAdapter;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.payutil.unionpay.UnionPayUtil;
import com.pelvodex.paymentcenter.util.payutil.unionpay.XmlTool;
import com.pelvodex.paymentcenter.util.payutil.unionpay.objects.SubmitOrder;
import com.pelvodex.paymentcenter.util.payutil.unionpay.objects.UpPay;
import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;

import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 银联支付布局文件
 */
public class UnionPayLayout extends FrameLayout {
    /**
     * Message codes sent through sendMessage; the success code is used only when the server status
     * is "1" and the parsed respCode equals "0000".
     */
    private static final int REQUEST_ORDER_ERROR = 201;// 请求订单异常
    private static final int PAY_UNION_REQUEST_SUCCESS = 200;
    /**
     * Handed to the plugin as the UpPay back action.
     */
    private static final String BRINETEC_PLUGIN_PAYEND_ACTION = "com.pelvodex.peyment.payunion";// 银联支付 接口回调
    private Context context = null;
    /**
     * Created in showUnionPay and nulled once dismissed, so each branch of handleMessage checks it
     * before dismissing.
     */
    private ProgressDialog dialog_get_order = null;// 请求订单dialog

    private RelativeLayout ra_union_pay = null;// 银联支付方式
    private RelativeLayout ra_credit_card = null;// 信用卡
    private RelativeLayout ra_credit_card_pressed = null;
    private RelativeLayout ra_savings_card = null;// 储蓄卡
    private Button btn_go_pay = null;

    private GridView gv_choice_bank = null;
    /**
     * Its selectPosition holds the chosen grid index, and -1 means no bank is chosen, which is the
     * state while the credit-card row is selected.
     */
    private BankChoiceAdapter bank_adapter = null;


    /**
     * Written by the network callback before the success message is posted, and read later by
     * handleMessage and initYilianUpPay.
     */
    private SubmitOrder orderResult = null;//服务器返回的订单
    private UpPay upPay = null;

    /**
     * Created in the constructor with no Looper argument, so it is bound to the looper of the
     * thread that builds this view.
     */
    private Handler myHandler = null;

    /**
     * Runs the dialog, toast and activity-start work on the handler's thread, whatever thread the
     * request callback ran on.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any exception thrown here, including from the plugin launch, is logged and dropped,
            // so a failed launch leaves the screen as it is.
            try {
                String str = (String) msg.obj;
                switch (msg.what) {
                    case PAY_UNION_REQUEST_SUCCESS:
                        if (dialog_get_order != null && dialog_get_order.isShowing()) {
                            dialog_get_order.dismiss();
                            dialog_get_order = null;
                        }
                        // The description and back-end URL are set on the client side and
                        // overwrite whatever the parsed XML carried, before they are copied into
                        // UpPay.
                        orderResult.setMerchantOrderDesc(MMYPayMain.PRODUCT_DESC);
                        orderResult.setBackEndUrl("http://pay.payment-center.example/payment/brinetec/notify_url.php");
                        // *初始化悦联支付所需参数对象
                        initYilianUpPay();// 初始化 悦联支付 出现的页面布局
                        break;
                    // Reached on an empty response, a status other than "1", a respCode other than
                    // "0000", any parse exception, or onFail.
                    case REQUEST_ORDER_ERROR:
                        Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        if (dialog_get_order != null && dialog_get_order.isShowing()) {
                            dialog_get_order.dismiss();
                            dialog_get_order = null;
                        }
                        PaymentLog.getInstance().d(msg.what + "获取订单失败");
                        break;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                PaymentLog.getInstance().E("UnionPayLayout", e);
            }
        }

    }


    /**
     * Clears the shared payResult flag, then builds the views and only after that fills the grid,
     * because initSavinsCard needs gv_choice_bank from initView.
     */
    public UnionPayLayout(Context context) {
        super(context);
        this.context = context;
        myHandler = new MyHandler();
        MMYPayMain.payResult = false;
        // The listeners set inside initView refer to bank_adapter only when clicked, and it is
        // assigned right after in initSavinsCard.
        initView();
        initSavinsCard();
    }

    /**
     * Resource ids are looked up by name at runtime through PaymentResourceFileUtil rather than
     * through R constants.
     */
    private void initView() {
        ra_union_pay = (RelativeLayout) LayoutInflater.from(context).inflate(
                PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_unionpay"),
                null);
        addView(ra_union_pay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);// 给Frame布局添加 布局内容

        ra_credit_card = (RelativeLayout) ra_union_pay.findViewById(PaymentResourceFileUtil.GetXML(
                context, "id", "ra_pay_support_creadit_card"));
        ra_credit_card_pressed = (RelativeLayout) ra_union_pay.findViewById(PaymentResourceFileUtil.GetXML(
                context, "id", "ra_pay_support_creadit_card_selected"));

        ra_savings_card = (RelativeLayout) ra_union_pay.findViewById(PaymentResourceFileUtil.GetXML(
                context, "id", "ra_pay_savings_card"));

        // The grid is searched inside the savings-card container, not the whole layout, so it must
        // sit under that view in the XML.
        gv_choice_bank = (GridView) ra_savings_card.findViewById(PaymentResourceFileUtil.GetXML(
                context, "id", "gv_pay_savings_card_support_bank"));

        btn_go_pay = (Button) ra_union_pay.findViewById(PaymentResourceFileUtil.GetXML(context,
                "id", "btn_goto_pay_union"));

        setListener();
    }

    /**
     * Fills the savings-card grid with thirteen banks from two parallel arrays, where name i pairs
     * with icon resource name i, so both arrays must change together.
     */
    private void initSavinsCard() {
        int screenWidth = PaymentScreenUtil.getScreenWidth(context);

        String[] bankName = new String[]{"工商银行", "建设银行", "农业银行", "招商银行",
                "交通银行", "光大银行", "华夏银行", "广发银行", "兴业银行", "广州银行",
                "中信银行", "广州农商", "广东农信"};
        String[] bankIcon = new String[]{"pay_gongshang_bank", "pay_jianshe_bank",
                "pay_nongye_bank", "pay_zhaoshang_bank", "pay_jiaotong_bank", "pay_guangda_bank",
                "pay_huaxia_bank", "pay_guangfa_bank", "pay_xingye_bank", "pay_guangzhou_bank",
                "pay_zhongxin_bank", "pay_guangzhou_nongshang_bank","pay_guangdong_nongxin_bank"};
        bank_adapter = new BankChoiceAdapter(context, bankName, bankIcon);
        gv_choice_bank.setAdapter(bank_adapter);

        // Three columns by default and four when the screen is wider than 480; the thirteen banks
        // give five rows in three columns (4+ rows of 3, last row 1) or four rows in four columns.
        gv_choice_bank.setNumColumns(3);
        if (screenWidth > 480) {
            gv_choice_bank.setNumColumns(4);
        }
        // A transparent selector hides the stock highlight, leaving the adapter's selectPosition
        // to show the choice.
        gv_choice_bank.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setListener() {
        btn_go_pay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showUnionPay();
            }
        });

        // Choosing credit card clears the grid selection (-1) and shows the selected overlay;
        // choosing a bank hides the overlay, so only one of the two ever appears chosen.
        ra_credit_card.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bank_adapter.selectPosition = -1;
                bank_adapter.notifyDataSetChanged();
                ra_credit_card_pressed.setVisibility(View.VISIBLE);
            }
        });

        gv_choice_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ra_credit_card_pressed.setVisibility(View.GONE);
                bank_adapter.selectPosition = position;
                bank_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 调用银联支付
     */
    private void showUnionPay() {
        // The pay type is a shared static, set before it is passed into the device info below.
        PaymentConstants.MMY_PAY_TYPE = "5";
        // Shown before the request starts and dismissed only by the handler's success or error
        // branch.
        dialog_get_order =
                ProgressDialog.show(context, "请稍候", "正在请求订单号...");
        // The same time string is used as order id, order time and timeout.
        String orderTime = UnionPayUtil.getInstance().createOrderTime();
        JSONObject json = new JSONObject();
        try {
            json.put("merchantName", "示例(北京)科技有限公司");
            json.put("merchantId", "");
            json.put("merchantOrderId", orderTime);
            json.put("merchantOrderTime", orderTime);
            // If the price cannot be parsed, the exception is caught below and the remaining
            // fields after the amount are not added; an empty price gives null, and JSONObject.put
            // with null drops the key.
            json.put("merchantOrderAmt", fomatAmount(MMYPayMain.PRODUCT_PRICE));
            json.put("merchantOrderDesc", MMYPayMain.PRODUCT_DESC);
            json.put("merchanttransTimeout", orderTime);
            json.put("merchantapplication", "SubmitOrder.Req");
            json.put("merchantversion", "1.1.0");
            json.put("merchantbackEndUrl", "http://pay.payment-center.example/payment/brinetec/notify_url.php");
            json.put("merchantsign", "");
            json.put("merchantPublicCert", "");
        } catch (Exception e) {
            PaymentLog.getInstance().E("UnionPayLayout", e);
        }

        // 获取订单的post数
        String uion_post_data = json.toString();

        // Logs the full request body, including the amount and description.
        PaymentLog.getInstance().d("======请求订单" + "   请求报文=====" + uion_post_data);

        // 设备信息
        String deviceInfo =
                PaymentDevice.getMMYDeviceInfo(context, MMYPayMain.ORDER_ID,
                        PaymentConstants.MMY_PAY_TYPE, MMYPayMain.PRODUCT_NAME,
                        MMYPayMain.PRODUCT_PRICE, MMYPayMain.PRODUCT_DESC, uion_post_data);
        // 请求订单，并且解析订单返回的信息
        String url = "http://pay.payment-center.example/payment/brinetec/get_order.php";
        // The whole JSON body reaches the server only inside the device info string, sent under
        // the single form key "mobileinfo".
        String[] key = new String[]{"mobileinfo"};
        String[] value = new String[]{deviceInfo};

        RequestFactory.createRequestFactory().request(context, url, key, value,
                new ResponseCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            String result = (String) obj;
                            PaymentLog.getInstance().d("请求订单" + result);
                            // Blank or whitespace-only responses go straight to the error message
                            // without JSON parsing.
                            if (result != null && result.trim().length() > 0 && !result.equals("")) {
                                JSONObject orderInfoJson = new JSONObject(result);
                                // getString throws when a key is missing, and the catch below
                                // turns that into an error message as well.
                                if (orderInfoJson.getString("status").equals("1")) {
                                    MMYPayMain.ORDER_ID = orderInfoJson.getString("order_id");
                                    // pay_channel_info is itself a JSON string, so it is parsed a
                                    // second time to reach postdata and the merchant fields.
                                    JSONObject partner =
                                            new JSONObject(orderInfoJson
                                                    .getString("pay_channel_info"));
                                    //获取银联返回的订单
                                    String unionData = partner.getString("postdata");
                                    // postdata comes URL-encoded; decoding it as UTF-8 yields the
                                    // XML that XmlTool maps to SubmitOrder by elements.
                                    unionData = URLDecoder.decode(unionData, "UTF-8");// 转化为XML格式
                                    PaymentLog.getInstance().d("=====请求订单  " + "返回报文======" + unionData);
                                    orderResult =
                                            (SubmitOrder) XmlTool.xmlToObject(unionData, SubmitOrder.class,
                                                    XmlTool.STYLE_ELEMENT);
                                    // 补充服务器返回的商户信息
                                    orderResult.setMerchantId(partner.getString("merchantId"));
                                    // The merchant fields, signature and timeout from the server
                                    // replace the values parsed from the XML.
                                    orderResult.setMerchantName(partner.getString("merchantName"));
                                    orderResult.setMerchantPublicCert(partner
                                            .getString("merchantPublicCert"));
                                    orderResult.setSign(partner.getString("sign"));
                                    orderResult.setTransTimeout(partner.getString("transTimeout"));
                                    orderResult.setMerchantOrderTime(partner
                                            .getString("merchantOrderTime"));

                                    String respcode = orderResult.getRespCode();
                                    PaymentLog.getInstance().d("oderRequest:" + respcode);
                                    // The constant is compared first, so a null respCode falls to
                                    // the error branch instead of throwing.
                                    if ("0000".equals(respcode)) {
                                        sendMessage(PAY_UNION_REQUEST_SUCCESS);
                                    } else {
                                        sendMessage(REQUEST_ORDER_ERROR);
                                    }
                                } else {
                                    PaymentLog.getInstance().d(
                                            "银联订单获取失败:" + orderInfoJson.toString());
                                    sendMessage(REQUEST_ORDER_ERROR);
                                }
                            } else {
                                PaymentLog.getInstance().d("=====请求订单  " + "返回报文====== null");
                                sendMessage(REQUEST_ORDER_ERROR);
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance().E("UnionPayLayout", e);
                            sendMessage(REQUEST_ORDER_ERROR);
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        // obj is dereferenced for logging, so a null failure value would throw
                        // before the error message is sent.
                        PaymentLog.getInstance().d("银联订单获取失败:" + obj.toString());
                        sendMessage(REQUEST_ORDER_ERROR);
                    }
                });
    }

    /**
     * Formats a decimal amount to at least nine integer digits and exactly two decimals, e.g.
     * "12.5" gives "000000012.50"; returns null for null or empty input and throws
     * NumberFormatException on non-numeric text.
     */
    private String fomatAmount(String amountStr) {
        String price = null;
        if (!TextUtils.isEmpty(amountStr)) {
            double amount = Double.parseDouble(amountStr);
            DecimalFormat myformat = new DecimalFormat();
            // The pattern has no grouping separator, so no commas appear; extra decimals are
            // rounded with DecimalFormat's default half-even mode.
            myformat.applyPattern("000000000.00");
            price = myformat.format(amount);
        }
        return price;
    }

    /**
     * Copies the completed order into an UpPay request and launches the plugin activity; it must
     * run only after orderResult has been filled and amended in handleMessage.
     */
    private void initYilianUpPay() {
        upPay = new UpPay();
        upPay.setApplication("upPay.Req");
        upPay.setMerchantName(orderResult.getMerchantName());
        upPay.setMerchantId(orderResult.getMerchantId());
        upPay.setMerchantOrderTime(orderResult.getMerchantOrderTime());
        upPay.setMerchantOrderId(orderResult.getMerchantOrderId());
        upPay.setMerchantOrderAmt(orderResult.getMerchantOrderAmt());
        upPay.setMerchantOrderDesc(orderResult.getMerchantOrderDesc());
        upPay.setTransTimeout(orderResult.getTransTimeout());
        upPay.setBackEndUrl(orderResult.getBackEndUrl());
        upPay.setBackAction(BRINETEC_PLUGIN_PAYEND_ACTION);
        upPay.setSign(orderResult.getSign());
        upPay.setMerchantPublicCert(orderResult.getMerchantPublicCert());
        // The context is used to start the activity, so it must be able to do so, e.g. an Activity
        // context.
        Intent intent = new Intent(context, BrinetecPluginLoadingActivity.class);
        if (upPay != null) {
            String xmlStr = XmlTool.objectToXml(upPay);
            PaymentLog.getInstance().d("调用插件报文：" + xmlStr);
            // The plugin receives the request as an XML string under the extra key "upPay.Req",
            // the same text as the application field.
            intent.putExtra("upPay.Req", xmlStr);

            context.startActivity(intent);
        } else {
            android.widget.Toast.makeText(context, "请重新获取订单",
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the message code is set; obj stays null, so the String cast in handleMessage always
     * yields null.
     */
    private void sendMessage(int type) {
        Message message = new Message();
        message.what = type;
        myHandler.sendMessage(message);
    }
}
