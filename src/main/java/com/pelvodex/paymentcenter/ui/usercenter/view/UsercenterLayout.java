/*
 * Builds the user center screen: it inflates a layout found by resource name and fills in the
 * logged-in user's name and coin balance from PaymentConstants.NOW_LOGIN_USER. It loads the avatar
 * on a pool thread and posts it back to the main looper. Taps go to account activities or to the
 * in-app browser. Logout goes through the account DAO; its outcome comes back as a handler message
 * that dismisses the progress dialog and shows a toast.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.ui.MiniBrowserActivity;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterAboutUs;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterBindPhone;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterChargeRecord;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterConsumeRecord;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterModifyPwd;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.ui.util.view.ScrollTextView;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentImageUtil;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.util.PaymentToast;
import com.pelvodex.paymentcenter.vo.UserBean;

import org.json.JSONObject;

/**
 * 用户中心页面布局
 */
public class UsercenterLayout extends FrameLayout implements View.OnTouchListener {

    /**
     * This is used for resource lookups and starting activities. A successful logout casts it to
     * Activity, so that path expects an Activity here.
     */
    private Context context = null;
    /**
     * One listener instance serves most of the views and picks the action by comparing the clicked
     * view's identity.
     */
    private MyOnClickListener onClickListener = null;
    /**
     * The handler is created without a looper, so it binds to the thread that runs the
     * constructor. The DAO callbacks reach the UI only through it.
     */
    private UsercenterLayout.MyHandler handler = null;
    /**
     * It exists only while a logout is pending. The handler dismisses it and sets it back to null.
     */
    private MyProgressDialog dialog = null;

    private RelativeLayout ra_ucenter = null;
    private RelativeLayout ra_charge_record = null;
    private RelativeLayout ra_pay_record = null;
    private RelativeLayout ra_update_pass = null;
    private RelativeLayout ra_saving_setting = null;
    private RelativeLayout ra_about_me = null;
    private ImageView iv_icon = null;
    private ImageView iv_charge_record = null;
    private ImageView iv_pay_record = null;
    private ImageView iv_update_pass = null;
    private ImageView iv_saving_setting = null;
    private ImageView iv_about_us = null;
    private Button btn_login_out = null;
    private TextView tv_uname = null;
    private TextView tv_mayi_coin_str = null;
    private ScrollTextView tv_mayi_coin = null;


    /**
     * The listener and handler must exist before setListener attaches them and before any logout
     * message is sent. initView must run first because the other two steps use the views it finds.
     */
    public UsercenterLayout(Context context) {
        super(context);
        this.context = context;

        this.onClickListener = new MyOnClickListener();
        this.handler = new UsercenterLayout.MyHandler();

        initView();
        initViewValue();
        setListener();
    }

    /**
     * 初始化界面中得组件
     */
    private void initView() {

        // The layout is inflated without a parent, so its size comes from the fill-parent params
        // passed to addView.
        ra_ucenter = (RelativeLayout) LayoutInflater.from(context).inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_usercenter"), null);
        addView(ra_ucenter, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        // Each view id is resolved from its resource name at runtime, not from a generated
        // constant.
        ra_charge_record = (RelativeLayout) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ra_usercenter_charge_record"));//充值记录
        ra_pay_record = (RelativeLayout) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ra_usercenter_pay_record"));//消费记录
        ra_update_pass = (RelativeLayout) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ra_usercenter_update_pass"));//修改密码
        ra_saving_setting = (RelativeLayout) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ra_usercenter_saving_setting"));//手机绑定
        ra_about_me = (RelativeLayout) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ra_usercenter_about_us"));//关于我们
        iv_icon = (ImageView) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_usercenter_icon"));//用户头像
        iv_about_us = (ImageView) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_usercenter_about_us_arrow"));
        iv_charge_record = (ImageView) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_usercenter_look_charge_record"));
        iv_pay_record = (ImageView) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_usercenter_look_pay_record"));
        iv_saving_setting = (ImageView) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_usercenter_save_setting_arrow"));
        iv_update_pass = (ImageView) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_usercenter_update_pass_arrow"));
        tv_mayi_coin = (ScrollTextView) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_usercenter_mayi_coint"));//蚂蚁币
        tv_uname = (TextView) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_usercenter_uname"));//注册用户名
        tv_mayi_coin_str = (TextView) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_mayi_coint_str"));//蚂蚁币
        btn_login_out = (Button) ra_ucenter.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "btn_usercenter_loginout"));//注销
    }

    @SuppressWarnings("deprecation")
    private void initViewValue() {

        try {
            Typeface numberTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoRegular.mp3");
            Typeface chineseTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.mp3");
            tv_uname.setTypeface(chineseTypeFace);
            tv_uname.setText(PaymentConstants.NOW_LOGIN_USER.getName());
            double mayiCoint = 0D;
            // A null or blank balance stays 0. A value such as "12.5" is shown as 12.5. A
            // non-numeric value throws and ends the block.
            if (PaymentConstants.NOW_LOGIN_USER.getMaYiCoin() != null && PaymentConstants.NOW_LOGIN_USER.getMaYiCoin().trim().length() > 0) {
                mayiCoint = Double.valueOf(PaymentConstants.NOW_LOGIN_USER.getMaYiCoin());
            }
            tv_mayi_coin.setValue(mayiCoint);
            tv_mayi_coin.setTypeface(numberTypeFace);
            tv_mayi_coin_str.setTypeface(chineseTypeFace);


        } catch (Exception e) {
            PaymentLog.getInstance().E("UsercenterLayout", e);
        }

        loadLogo();
    }


    private void setListener() {


        iv_charge_record.setOnClickListener(onClickListener);
        iv_pay_record.setOnClickListener(onClickListener);
        iv_saving_setting.setOnClickListener(onClickListener);
        iv_update_pass.setOnClickListener(onClickListener);
        // The about-us row and its arrow have their own listeners. They open the about page
        // directly, without going through MyOnClickListener.
        ra_about_me.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("aboutus");
                Intent intent = new Intent(context, PaymentCenterAboutUs.class);
                context.startActivity(intent);

                System.out.println("aboutus.......................................");
            }
        });
        iv_about_us.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("aboutus");
                Intent intent = new Intent(context, PaymentCenterAboutUs.class);
                context.startActivity(intent);

                System.out.println("aboutus.......................................");
            }
        });

        ra_update_pass.setOnClickListener(onClickListener);
        ra_saving_setting.setOnClickListener(onClickListener);
        ra_pay_record.setOnClickListener(onClickListener);
        ra_charge_record.setOnClickListener(onClickListener);
        btn_login_out.setOnClickListener(onClickListener);
        iv_icon.setOnClickListener(onClickListener);
        // Tapping the balance opens the charge center page; see MyOnClickListener.
        tv_mayi_coin.setOnClickListener(onClickListener);
        // long press shows version and channel info
        btn_login_out.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The device and channel lookups run on a pool thread, not in the click
                        // handler.
                        String channel = PaymentDevice.getChanelFromXml(context);
                        String adsChannel = PaymentDevice.getAdChannel(context);
                        String mmyChannel = PaymentDevice.getMarketChannel(context);
                        String version = PaymentDevice.getVersionName(context);
                        // The version is always included. Each channel part is added only when it
                        // is non-null and non-empty, so with only the channel set the message
                        // holds the version and channel number.
                        String mess = "版本号:" + version;
                        if (channel != null && !channel.equals("")) {
                            mess = mess + ",渠道号:" + channel;
                        }
                        if (mmyChannel != null && !mmyChannel.equals("")) {
                            mess = mess + "电子市场渠道号:" + mmyChannel;
                        }
                        if (adsChannel != null && !adsChannel.equals("")) {
                            mess = mess + ",广告渠道号:" + adsChannel;
                        }
                        PaymentToast.ToastLong(context, mess);
                    }
                };
                PaymentThreadPoolManager.getInstance().addTask(runnable);
                // Returning true consumes the long press, so a long press on the logout button
                // does not also fire its click and start a logout.
                return true;
            }
        });
    }

    /**
     * 加载用户头像
     */
    private void loadLogo() {
        // Fetching the avatar runs on the thread pool. A null user or any fetch error is caught
        // and logged, and the default icon stays.
        Runnable loadLogoRunnable = new Runnable() {

            @Override
            public void run() {

                try {

                    UserBean user = PaymentConstants.NOW_LOGIN_USER;

                    System.out.println("头像：" + user.getAvator());
                    // The marker "&type=sdk" is appended to whatever avatar URL the user bean
                    // holds.
                    String url = user.getAvator() + "&type=sdk";

                    final Bitmap bm_logo = PaymentImageUtil.getInstance().getBitmap(url);

                    // A null bitmap leaves the existing icon unchanged.
                    if (bm_logo != null) {

                        // Views may be changed only on the main thread, so the rounding and
                        // setImageBitmap are posted to the main looper.
                        new Handler(context.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                Bitmap roundedLogo = PaymentImageUtil.getRoundedCornerBitmap(bm_logo, 90.0f);


                                iv_icon.setImageBitmap(roundedLogo);
                            }
                        });
                    }
                } catch (Exception e) {
                    PaymentLog.getInstance().E("UsercenterLayout", e);
                }
            }
        };
        PaymentThreadPoolManager.getInstance().addTask(loadLogoRunnable);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false does not consume the touch, so normal handling goes on.
        return false;
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Branches are checked in order by identity. Both a row and its arrow open the same
            // screen.
            if (v == ra_about_me || v == iv_about_us) {

                System.out.println("aboutus");
                Intent intent = new Intent(context, PaymentCenterAboutUs.class);
                context.startActivity(intent);

                System.out.println("aboutus.......................................");

            } else if (v == btn_login_out) {

                // The dialog is shown before the request starts. Every outcome of loginOut ends in
                // sendMessage, which dismisses it.
                dialog = new MyProgressDialog(context);
                dialog.setMessage("正在注销。。");
                dialog.show();
                loginOut();

            } else if (v == ra_update_pass || v == iv_update_pass) {

                Intent intent = new Intent(context, PaymentCenterModifyPwd.class);
                context.startActivity(intent);
            } else if (v == ra_saving_setting || v == iv_saving_setting) {
                Intent intent = new Intent(context, PaymentCenterBindPhone.class);
                context.startActivity(intent);
            } else if (v == ra_charge_record || v == iv_charge_record) {

                Intent intent = new Intent(context, PaymentCenterChargeRecord.class);
                context.startActivity(intent);

            } else if (v == ra_pay_record || v == iv_pay_record) {

                Intent intent = new Intent(context, PaymentCenterConsumeRecord.class);
                context.startActivity(intent);

            } else if (v == iv_icon) {

                // The avatar opens the user center web page in the in-app browser.
                gotoUrl(Constants.USER_CENTER_WEB_URL, "用户中心");

            } else if (v == tv_mayi_coin) {

                gotoUrl(Constants.CHARGE_CENTER_WEB_URL, "充值中心");

            }


        }
    }

    /**
     * 注销
     */
    private void loginOut() {

        // The user is read from the shared global at call time. If it is null, the DAO is skipped
        // and an error message is sent at once.
        UserBean user = PaymentConstants.NOW_LOGIN_USER;

        if (user != null) {

            IAccountDao accountFactory = AccountFactory.createFactory(context);
            accountFactory.loginOut(user.getName(), new ResponseCallBack() {
                @Override
                public void onSuccess(Object obj) {

                    try {

                        JSONObject loginoutJson = (JSONObject) obj;
                        // Only the exact code "success" counts. The login screen is started, then
                        // this screen's activity is popped, then the success toast is queued. Any
                        // other code sends an error.
                        if (loginoutJson.getString("loginOutCode").equals("success")) {
                            Intent login_intent = new Intent(context, PaymentCenterLogin.class);
                            context.startActivity(login_intent);
                            PaymentActivityManager.getActivityManager().popActivity((Activity) context);
                            sendMessage(LOGINOUT_SUCCESS, "注销成功");
                        } else {
                            sendMessage(LOGINOUT_ERROR, "注销失败");
                        }
                        // The registered listener gets the raw JSON for both success and failure
                        // codes. It is skipped when an exception is thrown earlier, for example
                        // when the key is missing or the context is not an Activity.
                        if (PaymentListener.getListener() != null) {
                            PaymentListener.getListener().pushLoginOutListener(loginoutJson.toString());
                        }

                    } catch (Exception e) {
                        PaymentLog.getInstance().E("PaymentCenter", e);
                        // On an exception after the login screen has started, an error toast is
                        // still shown.
                        sendMessage(LOGINOUT_ERROR, e.toString());
                    }
                }

                @Override
                public void onFail(Object obj) {


                    // When the request itself fails, a message asks the user to check the network
                    // and try again.
                    sendMessage(LOGINOUT_ERROR, "注销失败，请检查网络稍后重试");

                }
            });

        } else {
            sendMessage(LOGINOUT_ERROR, "注销失败");
        }

    }

    /**
     * These are only message what codes that tell the outcome. The handler treats both the same
     * way.
     */
    private static final int LOGINOUT_ERROR = 129;
    private static final int LOGINOUT_SUCCESS = 130;

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                // This case falls through on purpose, so both codes share the dismissal and the
                // toast.
                case LOGINOUT_ERROR:

                case LOGINOUT_SUCCESS:

                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // The text comes from the bundle key "mess" that sendMessage writes.
                    String mess = msg.getData().getString("mess");
                    android.widget.Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();

                    break;
            }

        }
    }

    /**
     * The text is wrapped in a Bundle and queued on the handler, so callers on any thread end up
     * showing the toast on the handler's thread.
     */
    private void sendMessage(int type, String mess) {

        Bundle bundle = new Bundle();
        bundle.putString("mess", mess);
        Message msg = Message.obtain();
        msg.what = type;
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    /**
     * 跳转至浏览器
     *
     * @param url
     * @param title
     */
    private void gotoUrl(String url, String title) {
        System.out.println("url:" + url);
        // A null or empty URL does nothing. Otherwise the page opens in MiniBrowserActivity with
        // the url and title extras.
        if (url != null && !url.equals("")) {
            try {
                Intent intent = new Intent(context, MiniBrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                PaymentToast.ToastLong(context, "亲,你还没安装浏览器哦~");
                PaymentLog.getInstance().E("UsercenterLayout", e);
            }

        }

    }

}
