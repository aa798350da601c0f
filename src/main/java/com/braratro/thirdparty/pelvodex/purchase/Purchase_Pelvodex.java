/*
 * Purchase back end for the Pelvodex payment center SDK, which runs a login before each payment.
 * doPurchase keeps the callback and item data in static fields and posts message 3 to the handler
 * from onActivityStart. The SDK then calls onLoginFinish, whose success path posts message 1 to
 * open the payment page, and then onTradeFinish, which reports the trade to the stored SdkResult.
 * A failed login ends the flow at once with a FAILED result. All state is static, so it is shared
 * by every instance and only one purchase can be tracked at a time; onActivityStart must run
 * before doPurchase.
 */
package com.braratro.thirdparty.pelvodex.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvodex.paymentcenter.business.onLoginListener;
import com.pelvodex.paymentcenter.business.onTradeListener;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.PaymentUsercenterContro;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.common.SdkResult;
import com.braratro.thirdparty.purchase.AbsPurchase;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase_Pelvodex extends AbsPurchase implements onLoginListener, onTradeListener {
    /**
     *产品在木蚂蚁平台的唯一码
     */
    private static String mAppKey = "YOUR_PELVODEX_APP_KEY";
    private static Boolean isInited = false;// 是否完成扩展Api的初始化工作
    private static PaymentCenterInstance instance = null;// SDK支付中心初始化

    private static PaymentUsercenterContro userCenter = null;
    private static Handler handler;
    /**
     * Set by each constructor call; the pay step uses whichever activity was passed last.
     */
    private static Activity context;
    /**
     * Price and description are sent to the pay call, and the item id is reported back on success;
     * doPurchase writes all three.
     */
    private static String itemPrice;
    private static String itemDesc;
    private static String itemId;
    private static SdkResult sdkResult;


    public static void onActivityStart(final Activity activity) {
        // Message codes: 1 opens payment with the stored price and description, 2 checks login
        // state, 3 starts the login that comes before payment. The handler runs on the looper of
        // the thread that called onActivityStart.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        //支付
                        userCenter.pay(context, "area0", "用户名称", "充值", itemPrice, itemDesc);
                        break;
                    case 2:
                        // 检查登录数据
                        userCenter.checkLogin();
                        break;
                    case 3:
                        // 登陆流程
                        instance.findUserData();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    public Purchase_Pelvodex(Activity _context) {
        super(_context);
        context = _context;
        initSDK();
    }

    @Override
    public SdkFactory.SdkType getType() {
        return SdkFactory.SdkType.Pelvodex;
    }

    private void initSDK() {
        // isInited is static, so SDK setup, including registering this object as login and trade
        // listener, happens only for the first instance in the process.
        if (isInited) {
            Log.e("Purchase", "Pelvodex::initSDK, already inited");
            return;
        }
        isInited = true;
        Log.e("Purchase", "Pelvodex::initSDK");
        // 用户中心 充值初始化
        instance = PaymentCenterInstance.getInstance(context);
        instance.initial(context, mAppKey, "刀塔能挂机");
        instance.setTestMode(true);
        instance.setListeners(this);
        // 用户中心 交易初始化 
        instance.setTradeListener(this);
        userCenter = instance.getUsercenterApi();
    }

    /*
     * 支付流程  : 1 登陆  2支付
     */
    @Override
    protected void doPurchase(SdkResult callback) {
        Log.e("Purchase", "Pelvodex::doPurchase");
        sdkResult = callback;
        // The price becomes its string form, and the description is prefixed with the item id: id
        // "gem100" and desc "100 gems" give "gem100-100 gems".
        itemPrice = mPuchaseInfo.price + "";
        itemDesc = mPuchaseInfo.id + "-" + mPuchaseInfo.desc;
        itemId = mPuchaseInfo.id;
        // 登陆流程，登陆成功后再进行支付
        handler.sendEmptyMessage(3);
    }
	

	/*-------------------接口实现相关---------------------*/
    /* （非 Javadoc）
     * @see com.pelvodex.paymentcenter.business.onLoginListener#onLoginFinish(android.os.Bundle )
     */
    @Override
    public void onLoginFinish(Bundle loginBundle) {
        Log.e("Purchase", "Pelvodex::onLoginFinish ");
        if (loginBundle != null) {
            String loginState = loginBundle.getString("login_state");
            if (loginState != null && loginState.equals("success")) {

                loginBundle.getString("uname");
                loginBundle.getString("uid");
                String token = loginBundle.getString("token");
                String Session = loginBundle.getString("session");
                PaymentLog.getInstance().d("成功");
                Constants.TOKEN = token;
                Constants.SESSION = Session;

                // 登陆流程结束，开始支付流程
                PaymentLog.getInstance().d("开始跳转到支付页面*********>");
                // On success sdkResult is kept, since the purchase is not finished; onTradeFinish
                // answers it later.
                handler.sendEmptyMessage(1);
            } else {
                String error = loginBundle.getString("error");
                PaymentLog.getInstance().d("LoginError:" + error);
                // A failed login reports FAILED and clears the callback, so the payment step is
                // never reached.
                if (sdkResult != null) {
                    SdkResult.SdkFailResultInfo failinfo = new SdkResult.SdkFailResultInfo();
                    failinfo.result = SdkResult.Result.FAILED;
                    failinfo.orginResult = "";
                    sdkResult.resultFail(failinfo);
                    sdkResult = null;
                }
            }
        }

    }

    /* （非 Javadoc）
     * @see com.pelvodex.paymentcenter.business.onLoginListener#onLoginOut(java.lang.String)
     */
    @Override
    public void onLoginOut(String loginOutCallBackStr) {

        Log.e("Purchase", "Pelvodex::onLoginOut ");
        try {
            // Logout only logs its outcome and reports nothing to sdkResult. Malformed JSON or a
            // missing loginOutCode raises JSONException, which is caught and logged.
            JSONObject jsonObj = new JSONObject(loginOutCallBackStr);
            if (jsonObj.getString("loginOutCode").equals("success")) {
                String uid = jsonObj.getString("uid");
                String name = jsonObj.getString("uname");
                PaymentLog.getInstance().d("注销帐号:" + name +
                        "成功噢>>" +
                        loginOutCallBackStr +
                        " uid:" +
                        uid);
                //注销成功
            } else {
                PaymentLog.getInstance().d("注销失败噢>>" +
                        loginOutCallBackStr);
                // 注销失败
            }
        } catch (JSONException e) {
            PaymentLog.getInstance().E("WelcomeActivity", e);
        }

    }

    /*-------------------交易相关---------------------*/
    /* （非 Javadoc）
     * @see com.pelvodex.paymentcenter.business.onTradeListener#onTradeFinish(java.lang.String, int, android.content.Intent)
     */
    @Override
    public void onTradeFinish(String payType, int tradeResultCode, Intent data) {
        Log.e("Purchase", "Pelvodex::onTradeFinish ");
        // Code 1 is success and 0 is failure; any other code reports nothing, though sdkResult is
        // still cleared below.
        if (tradeResultCode == 1) {
            // The order id comes from the intent extras, while the item id is the one stored by
            // doPurchase, not read from the SDK. Product name, price and description are read but
            // not used.
            Bundle bundle = data.getExtras();
            String orderId = bundle.getString("orderId");
            //商品用户组合字符
            bundle.getString("productName");
            //商品价格
            bundle.getString("productPrice");
            //商品描述
            bundle.getString("productDesc");
            // 交易成功
            PaymentLog.getInstance().d(payType + "支付结果回调成功");


            SdkResult.SdkSuccessResultInfo resultinfo = new SdkResult.SdkSuccessResultInfo();
            resultinfo.orderId = orderId;
            resultinfo.itemId = itemId;
            resultinfo.signature = "";
            resultinfo.signedData = "";

            if (sdkResult != null) {
                sdkResult.resultSuccess(resultinfo);
            } else {
                Log.e("Purchase", "Pelvodex::onTradeFinish,sdkResult is null");
            }

        } else if (tradeResultCode == 0) {
            // 交易失败
            PaymentLog.getInstance().d(payType + "支付结果回调失败");

            SdkResult.SdkFailResultInfo failinfo = new SdkResult.SdkFailResultInfo();
            failinfo.result = SdkResult.Result.FAILED;
            failinfo.orginResult = "";
            if (sdkResult != null) {
                sdkResult.resultFail(failinfo);
            } else {
                Log.e("Purchase", "Pelvodex::onTradeFinish,sdkResult is null");
            }
        }
        // Clearing here ends the purchase whatever the code, so a repeated trade callback with
        // code 0 or 1 only logs that sdkResult is null.
        sdkResult = null;

    }


}
