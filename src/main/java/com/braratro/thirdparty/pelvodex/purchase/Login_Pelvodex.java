/*
 * Login back end for the Pelvodex payment center SDK. The constructor sets the SDK up once per
 * process and registers this object as its login listener. doLogin stores the caller's SdkResult
 * in a static field and posts message 1 to the handler that onActivityStart built, which asks the
 * SDK for user data. The SDK then answers through onLoginFinish, which turns the returned bundle
 * into a success or failure result. onActivityStart must be called before doLogin, because the
 * handler is only created there.
 */
package com.braratro.thirdparty.pelvodex.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvodex.paymentcenter.business.onLoginListener;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.PaymentUsercenterContro;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.common.SdkResult;
import com.braratro.thirdparty.login.AbsLogin;

public class Login_Pelvodex extends AbsLogin implements onLoginListener {
    /**
     *产品在木蚂蚁平台的唯一码
     */
    private static String mAppKey = "YOUR_PELVODEX_APP_KEY";
    /**
     * Pending callback of the current login; it is cleared after it receives its result, so each
     * login is answered once.
     */
    private static SdkResult sdkResult;
    private static Boolean isInited = false;// 是否完成扩展Api的初始化工作
    private static PaymentCenterInstance instance = null;// SDK支付中心初始化

    private static PaymentUsercenterContro userCenter = null;
    private static Handler handler;

    public Login_Pelvodex(Activity activity) {
        super(activity);
        initSDK();
    }

    @Override
    public SdkFactory.SdkType getType() {
        return SdkFactory.SdkType.Pelvodex;
    }

    public static void onActivityStart(final Activity activity) {
        // Handler() binds to the looper of the thread that calls onActivityStart, so findUserData
        // runs on that thread whatever thread doLogin was called from.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // 登陆流程
                        instance.findUserData();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initSDK() {
        // isInited is static, so a second instance skips SDK setup and does not register itself as
        // the login listener.
        if (isInited) {
            Log.e(TAG, "Pelvodex::initSDK, already inited");
            return;
        }
        isInited = true;
        Log.e(TAG, "Pelvodex::initSDK");
        // 登陆初始化
        instance = PaymentCenterInstance.getInstance(mActivity);
        instance.initial(mActivity, mAppKey, "刀塔能挂机");
        instance.setTestMode(true);
        instance.setListeners(this);
        userCenter = instance.getUsercenterApi();

    }

    @Override
    protected void doLogin(SdkResult callback) {
        sdkResult = callback;
        // 登陆流程 直接登录即可
        handler.sendEmptyMessage(1);
    }

    /*-------------------接口实现相关---------------------*/
    /* （非 Javadoc）
     * @see com.pelvodex.paymentcenter.business.onLoginListener#onLoginFinish(android.os.Bundle )
     */
    @Override
    public void onLoginFinish(Bundle loginBundle) {
        Log.e(TAG, "Login_Pelvodex::onLoginFinish+++++++++++ ");
        // A null bundle produces no callback, and sdkResult stays set.
        if (loginBundle != null) {
            String loginState = loginBundle.getString("login_state");
            // Only a login_state of exactly "success" counts; a missing state or any other value
            // takes the failure branch. On success the token and session are written to the SDK's
            // Constants before the token and uid are reported.
            if (loginState != null && loginState.equals("success")) {
                loginBundle.getString("uname");
                String uid = loginBundle.getString("uid");
                String token = loginBundle.getString("token");
                String Session = loginBundle.getString("session");
                PaymentLog.getInstance().d("成功");
                Constants.TOKEN = token;
                Constants.SESSION = Session;

                //登陆流程结束，返回登陆成功信息
                if (sdkResult != null) {
                    SdkResult.SdkSuccessResultInfo resultinfo = new SdkResult.SdkSuccessResultInfo();
                    resultinfo.accessToken = token;
                    resultinfo.uid = uid;
                    sdkResult.resultSuccess(resultinfo);
                    sdkResult = null;
                }
            } else {
                String error = loginBundle.getString("error");
                PaymentLog.getInstance().d("LoginError:" + error);
                if (sdkResult != null) {
                    SdkResult.SdkFailResultInfo failinfo = new SdkResult.SdkFailResultInfo();
                    // The SDK's error text is only logged; the caller gets FAILED with an empty
                    // orginResult.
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
    public void onLoginOut(String message) {

    }
}
