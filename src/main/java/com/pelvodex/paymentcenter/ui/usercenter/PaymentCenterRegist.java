/*
 * Implements the player registration screen: it collects a username and password, checks them
 * locally, sends a registration request through the account DAO, and on success reports the login
 * data to a listener and opens a phone-binding screen. The register button and the keyboard's done
 * action on the password field take the same path. That path is checkData, then a progress dialog,
 * then regist, whose callback posts messages to MyHandler, which dismisses the dialog and shows an
 * error toast or handles the success. The name, pass and dialog fields are shared across these
 * steps. remindBindDialog offers a separate dialog that binds a phone through completeInfo and
 * reports the login itself.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.util.PaymentToast;

import org.json.JSONObject;

/**
 * <p>
 * 玩家用户注册
 */
public class PaymentCenterRegist extends Activity implements
        android.view.View.OnFocusChangeListener {
    /**
     * Message codes used as Message.what for MyHandler; all error codes share one handler branch
     * that shows the "toast" string, while USER_REGIST_SUCCESS carries account fields in its
     * Bundle.
     */
    private static final int CHECK_USER_DATA_SUCCESS = 66;
    private static final int CHECK_USER_DATA_ERROR = 77;
    private static final int USERNAME_CHECK_CANTUSE = 101;
    private static final int USER_REGIST_SUCCESS = 102;
    private static final int USER_REGIST_ERROR = 103;
    private static final int CLOSE_DIALOG = 104;
    private LinearLayout btn_regist_exit;
    private Button btn_regist_regist;
    private EditText et_regist_name;
    private EditText et_regist_pass;
    private ImageView iv_regist_display_pass;
    private Context context;
    /**
     * Created in initUtil from onCreate; regist and bindPhone both call through it, so it must
     * exist before any button press.
     */
    private IAccountDao accountDao = null;
    private TextView tv_regist_title = null;
    private LinearLayout ra_regist_title = null;
    private TextView tv_faqs;// 玩家常见问题
    private LinearLayout la_regist_divider_welcome = null;
    private LinearLayout la_regist_divider_title = null;
    /**
     * Built in initUtil during onCreate, so it is bound to the main thread's looper; sendMessage
     * and the posted Runnables depend on it being non-null.
     */
    private MyHandler myHandler = null;
    /**
     * Captured from the fields just before checkData; regist sends these untrimmed values, while
     * checkData validates trimmed copies.
     */
    private String pass;
    private String name;
    /**
     * Shared progress dialog: the register path and bindPhone assign it, and MyHandler dismisses
     * it and sets it to null after a result.
     */
    private MyProgressDialog dialog = null;
    private TextView tv_game_center; // 游戏中心
    private boolean isShowPass = false;
    private TextView tv_regist_welcome; // 欢迎回来。
    /**
     * Read from the launching Intent; when true, a successful registration also sets
     * PaymentConstants.MMY_IS_FLOAT_OPREATE.
     */
    private boolean isFloatRegist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window. FEATURE_NO_TITLE);
        context = this;
        isFloatRegist = getIntent().getBooleanExtra("isFloatRegist", false);
        setContentView(getViewId("layout", "paycenter_activity_pay_center_regist"));
        // initViewValue must follow initView because it writes into tv_regist_title, which
        // initView looks up.
        initUtil();
        initView();
        initViewValue();

    }

    private void initViewValue() {
        // The title becomes "注册", a tab, then the app name, and only when that name is non-null
        // and not blank; otherwise the layout's own text stays.
        if (PaymentConstants.MMY_APP_NAME != null
                && PaymentConstants.MMY_APP_NAME.trim().length() > 0) {
            tv_regist_title.setText("注册" + "\t" + PaymentConstants.MMY_APP_NAME);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initUtil() {
        accountDao = AccountFactory.createFactory(this);
        myHandler = new MyHandler();
        // Registering with the activity manager lets popActivity and finishAll close this screen
        // along with the rest of the payment flow.
        PaymentActivityManager.getActivityManager().pushActivity(this);
    }

    /**
     * <p>
     * 初始化当前界面
     */
    private void initView() {
        // The header layout la_top_title acts as the exit button; its clicks are routed to
        // popActivity in MyOnClickListener.
        btn_regist_exit = (LinearLayout) findViewById(getViewId("id",
                "la_top_title"));
        btn_regist_regist = (Button) findViewById(getViewId("id",
                "btn_regist_regist"));
        et_regist_name = (EditText) findViewById(getViewId("id", "et_regist_user_name"));
        et_regist_pass= (EditText) findViewById(getViewId("id", "et_regist_password"));

        // Both fields are looked up by the same id, so they refer to the same view.
        la_regist_divider_title = (LinearLayout) findViewById(getViewId(
                "id", "la_usercenter_title"));
        ra_regist_title = (LinearLayout) findViewById(getViewId("id",
                "la_usercenter_title"));
        tv_regist_title = (TextView) findViewById(getViewId("id",
                "tv_top_title"));
        iv_regist_display_pass = (ImageView)findViewById(getViewId("id", "iv_regist_display_pass"));

        // 常见问题
        tv_faqs = (TextView) findViewById(getViewId("id", "tv_questions"));
        // Each view gets its own MyOnClickListener instance, but onClick tells them apart by
        // comparing the clicked view with the fields.
        tv_faqs.setOnClickListener(new MyOnClickListener());
        btn_regist_exit.setOnClickListener(new MyOnClickListener());
        btn_regist_regist.setOnClickListener(new MyOnClickListener());
        // The activity itself listens for focus changes, so leaving the name field runs the
        // username length checks in onFocusChange.
        et_regist_name.setOnFocusChangeListener(this);
        // Pressing done on the keyboard in the password field runs the same check-and-register
        // sequence as the register button.
        et_regist_pass.setOnEditorActionListener(new MyEditActionListener());
        iv_regist_display_pass.setOnClickListener(new MyOnClickListener());
        tv_game_center = (TextView) findViewById(getViewId("id",
                "tv_gamecenter"));
        // 游戏中心：长按显示版本号和渠道号
        tv_game_center.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Version and channel lookups run as a thread-pool task; the toast text starts
                // with the version and appends each non-empty channel, the market channel without
                // a leading comma.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        String channel = PaymentDevice.getChanelFromXml(context);
                        String adsChannel = PaymentDevice
                                .getAdChannel(context);
                        String mmyChannel = PaymentDevice.getMarketChannel(context);
                        String version = PaymentDevice.getVersionName(context);
                        String mess = "版本号:" + version;
                        if (channel != null && !channel.equals("")) {
                            mess += ",渠道号:" + channel;
                        }
                        if (mmyChannel != null && !mmyChannel.equals("")) {
                            mess += "电子市场渠道号:" + mmyChannel;
                        }
                        if (adsChannel != null && !adsChannel.equals("")) {
                            mess += ",广告渠道号:" + adsChannel;
                        }

                        PaymentToast.ToastLong(context, mess);
                    }
                };
                PaymentThreadPoolManager.getInstance().addTask(runnable);
                return false;
            }
        });


    }

    /**
     * <p>
     * 注册的方法
     */
    private void regist() {

        // The third argument is passed as an empty string; the result arrives in the callback and
        // is turned into handler messages rather than touching views directly.
        accountDao.regist(name, pass, "", new ResponseCallBack() {

            @Override
            public void onSuccess(Object obj) {

                // A null response is reported with the same network-failure text as onFail.
                if (obj != null) {
                    try {
                        JSONObject json = (JSONObject) obj;
                        String registState = json.getString("registCode");
                        // Only a "registCode" equal to "success" after trimming counts as success;
                        // any other code shows the server's "message" after the "注册失败>>" prefix.
                        if (registState.trim().equals("success")) {

                            if (isFloatRegist) {
                                PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
                            }

                            // getString throws if any of these keys is missing, and that exception
                            // lands in the catch below with the generic network message.
                            String uid = json.getString("uid");
                            String username = json.getString("uname");
                            String token = json.getString("token");
                            String session = json.getString("session");

                            Bundle bundle = new Bundle();
                            bundle.putString("uid", uid);
                            bundle.putString("username", username);
                            bundle.putString("token", token);
                            bundle.putString("session", session);
                            // The four account values travel to MyHandler in the message's Bundle,
                            // where USER_REGIST_SUCCESS turns them into the login result.
                            sendMessage(USER_REGIST_SUCCESS, bundle);
                        } else {
                            new Bundle().putString("login_state", "failed");

                            String error = json.getString("message");
                            sendMessage(USER_REGIST_ERROR, "注册失败>>" + error);
                        }

                    } catch (Exception e) {
                        // Any exception here, including a cast failure when obj is not a
                        // JSONObject, is logged and reported as a network failure.
                        PaymentLog.getInstance().E("PaymentCenterRegist", e);
                        sendMessage(USER_REGIST_ERROR, "注册失败,请检查手机网络稍后重试.");
                    }
                } else {

                    sendMessage(USER_REGIST_ERROR, "注册失败,请检查手机网络稍后重试.");
                }
            }

            @Override
            public void onFail(Object obj) {
                sendMessage(USER_REGIST_ERROR, "注册失败,请检查手机网络稍后重试.");
            }
        });
    }

    /**
     * Wraps the text under the "toast" key, which MyHandler reads for every error code.
     */
    private void sendMessage(int type, String mess) {
        Bundle bundle = new Bundle();
        bundle.putString("toast", mess);
        Message msg = Message.obtain();
        msg.what = type;
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    /**
     * Uses the caller's Bundle directly as the message data, so the success branch can read uid,
     * username, token and session from it.
     */
    private void sendMessage(int type, Bundle bundle) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    /**
     * Returns true only when every check passes; each failure posts USERNAME_CHECK_CANTUSE with
     * its own text and returns false, and an unsupported GBK encoding throws to the caller. The
     * name is measured in GBK bytes: "ab" is 2 bytes and is rejected, while two Chinese characters
     * take 4 bytes and pass.
     */
    private boolean checkData() throws Exception {
        String mPass = et_regist_pass.getText().toString().trim();

        byte[] mName = et_regist_name.getText().toString()
                .trim().getBytes("GBK");

        if (mName.length == 0) {
            sendMessage(USERNAME_CHECK_CANTUSE, "用户名不能为空");
            return false;
        }

        if (mName.length < 3 || mName.length > 15) {
            sendMessage(USERNAME_CHECK_CANTUSE, "用户名长度应为3-15个字节");
            return false;
        }

        // The password length is counted in characters after trimming, so "abc12" (5) fails and
        // "abc123" (6) passes; there is no upper bound.
        if (mPass.length() == 0) {
            // 密码为空！
            sendMessage(USERNAME_CHECK_CANTUSE, "你忘了填写密码");
            return false;
        }
        if (mPass.length() < 6) {
            // 密码长度不够！
            sendMessage(USERNAME_CHECK_CANTUSE, "密码长度应为6位以上");
            return false;
        }

        return true;
    }

    /**
     * <p>
     * 注册完成后，提示用户绑定手机
     */
    public void remindBindDialog(final Context ctx, final Bundle bundle) {
        // Builds the bind-phone dialog from named resources; it does nothing when ctx is null, and
        // the Bundle must hold uid, username, token and session for bindPhone.
        if (ctx != null) {
            final Dialog dialog_complete = new Dialog(ctx,
                    PaymentResourceFileUtil.GetXML(ctx, "style", "paycenter_dialogstyle"));
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout la_bind = (RelativeLayout) inflater.inflate(
                    PaymentResourceFileUtil.GetXML(ctx, "layout",
                            "paycenter_dialog_bindphone"), null);

            // The buttons and phone field are looked up inside the inner la_bindphone layout
            // rather than the inflated root.
            RelativeLayout layout = (RelativeLayout) la_bind
                    .findViewById(PaymentResourceFileUtil.GetXML(ctx,
                            "id", "la_bindphone"));

            Button btn_submit = (Button) layout.findViewById(
                    PaymentResourceFileUtil.GetXML(ctx,
                    		"id", "btn_bindphone_submit"));
            Button btn_cancel = (Button) layout.findViewById(
                    PaymentResourceFileUtil.GetXML(ctx,
                    		"id", "btn_bindphone_cancel"));
            final EditText et_phone = (EditText) layout
                    .findViewById(PaymentResourceFileUtil.GetXML(ctx, "id", "et_paycenter_bindphone_phone"));

            btn_cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_complete.dismiss();
                }
            });
            btn_submit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Submit hands the dialog to bindPhone so it can close the dialog only after a
                    // successful bind.
                    bindPhone(ctx,bundle,dialog_complete,et_phone);// 绑定

                }
            });

            PaymentScreenUtil.getScreenHeight(ctx);
            PaymentScreenUtil.getScreenWidth(ctx);

            dialog_complete.setContentView(la_bind);

            dialog_complete.getWindow().setGravity(Gravity.CENTER);
            // Touching outside does not close the dialog; only the cancel button or a successful
            // bind dismisses it.
            dialog_complete.setCanceledOnTouchOutside(false);
            dialog_complete.show();

        }

    }

    /**
     * <p>
     * 绑定手机
     */
    private void bindPhone(final Context ctx, final Bundle bundle,
                           final Dialog dialog_complete, EditText et_phone) {
        // Replaces the shared progress dialog before validation, so a rejected number leaves an
        // unshown dialog in that field.
        dialog = new MyProgressDialog(this);
        dialog.setMessage("正在绑定。。");
        String phone = et_phone.getText().toString();
        // Only the character count is checked: "1380013800" (10 characters) is rejected with a
        // toast, and any 11-character string is sent.
        if (phone == null || phone.length() != 11) {
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                    PaymentToast.ToastShort(ctx, "手机号必须是11位。");

                }
            });

            return;
        }
        myHandler.post(new Runnable() {

            @Override
            public void run() {
                dialog.show();
            }
        });
        // Only the phone number is supplied; the other four arguments are null.
        accountDao.completeInfo(null, null, null, null, phone,
                new ResponseCallBack() {

                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            JSONObject json = (JSONObject) obj;
                            // On success, the stored Bundle is copied into the same login bundle
                            // shape used after registration, with username stored as "uname" and
                            // login_state set to "success".
                            if (json.getString("completeCode").equals("success")) {
                                String uid = bundle.getString("uid");
                                String username = bundle.getString("username");
                                String token = bundle.getString("token");
                                String session = bundle.getString("session");

                                Bundle loginSuccessBundle = new Bundle();
                                loginSuccessBundle.putString("login_state",
                                        "success");

                                loginSuccessBundle.putString("uname", username);
                                loginSuccessBundle.putString("uid", uid);
                                loginSuccessBundle.putString("token", token);
                                loginSuccessBundle.putString("session", session);

                                PaymentListener.getListener().pushValueInLoginListener(
                                        loginSuccessBundle);

                               // Dismissals and the toast are posted to the handler so they run on
                               // the main thread.
                               myHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        PaymentToast.ToastShort(ctx, "绑定手机成功。");
                                        dialog_complete.dismiss();
                                        dialog.dismiss();
                                    }
                                });

                                // Runs in the callback right after posting the UI work, closing
                                // every activity registered with the manager.
                                PaymentActivityManager.getActivityManager().finishAll();

                            } else {
                                final String error = json.getString("message");
                                myHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        dialog.dismiss();
                                        PaymentToast.ToastShort(ctx, "绑定失败，" + error);

                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as a missing "completeCode" or "message"
                            // key, gives the generic network message.
                            PaymentLog.getInstance().E("PaymentCenterRegist", e);
                            myHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    PaymentToast.ToastShort(ctx, "绑定失败，请检查网络稍后重试。");
                                    dialog.dismiss();
                                }
                            });
                        }

                    }

                    @Override
                    public void onFail(Object obj) {
                        myHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                PaymentToast.ToastShort(ctx, "绑定失败，请检查网络稍后重试。");
                                dialog.dismiss();

                            }
                        });
                    }
                });

    }


    /**
     * Resolves a resource id from its type ("id", "layout", "drawable") and name through
     * PaymentResourceFileUtil, so every view and drawable here is looked up by string.
     */
    private int getViewId(String file, String name) {
        return PaymentResourceFileUtil.GetXML(this, file, name);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back first hands this activity to the manager's popActivity, the same call the
            // header exit button makes.
            case KeyEvent.KEYCODE_BACK:
                clickReturnForResult();
                break;
            default:
                break;
        }
        // The key is passed on to super in every case, so the default back handling still runs
        // after clickReturnForResult.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击返回键finsh Activity
     */
    private void clickReturnForResult() {
        PaymentActivityManager.getActivityManager().popActivity(this);
    }




    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }



    /**
     * <p>
     * 我的监听事件
     */
    class MyOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The fields are captured into name and pass before checkData so regist sends exactly
            // what was validated, apart from trimming.
            if (v == btn_regist_regist) {
                pass = et_regist_pass.getText().toString();
                name = et_regist_name.getText().toString();

                try {
                    if (checkData()) {
						// The dialog is stored in the field before regist so MyHandler can dismiss
						// it when the success or error message arrives.
						dialog = new MyProgressDialog(PaymentCenterRegist.this);
						dialog.setMessage("正在注册...");
						dialog.show();
						regist();
                        // 注册的方法
                    }
                } catch (Exception e1) {
                    // Reached when checkData throws, for example if the GBK encoding is
                    // unavailable.
                    sendMessage(USER_REGIST_ERROR, "帐号或密码不合法，请重新输入");
                }
            } else if (v == btn_regist_exit) {
                PaymentActivityManager.getActivityManager().popActivity(PaymentCenterRegist.this);
            }else if(v == iv_regist_display_pass){//显示密码
                // Each click flips the flag and switches between visible-password and masked
                // input, changing the eye icon to match.
                isShowPass = !isShowPass;
                if(isShowPass){
                    et_regist_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iv_regist_display_pass.setImageResource(getViewId("drawable", "pay_display_password"));
                }else{
                    et_regist_pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
                    iv_regist_display_pass.setImageResource(getViewId("drawable", "pay_undisplay_password"));
                }
            }else if (v == tv_faqs) {// 玩家注册问题
                // Opens the PaymentCenterQuestion FAQ screen on top of this one.
                Intent intent = new Intent(PaymentCenterRegist.this,
                        PaymentCenterQuestion.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Handles every message built by sendMessage on the looper it was created on; all view changes
     * from registration results happen here.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = null;
            switch (msg.what) {
                case CHECK_USER_DATA_SUCCESS:
                    // Writes the saved name and pass back into the input fields.
                    et_regist_name.setText(name);
                    et_regist_pass.setText(pass);
                    break;
                case CHECK_USER_DATA_ERROR:
                case USERNAME_CHECK_CANTUSE:
                // The three error codes share this branch: it dismisses and clears the progress
                // dialog, then toasts the text stored under "toast".
                case USER_REGIST_ERROR:
                    message = msg.getData().getString("toast");
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    Toast.makeText(PaymentCenterRegist.this, message, Toast.LENGTH_SHORT)
                            .show();
                    break;
                // Success closes the dialog and sends the login bundle, with username stored as
                // "uname", to the login listener.
                case USER_REGIST_SUCCESS:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    Bundle bundle = msg.getData();
                    String uid = bundle.getString("uid");
                    String username = bundle.getString("username");
                    String token = bundle.getString("token");
                    String session = bundle.getString("session");

                    Bundle loginSuccessBundle = new Bundle();
                    loginSuccessBundle.putString("login_state", "success");

                    loginSuccessBundle.putString("uname", username);
                    loginSuccessBundle.putString("uid", uid);
                    loginSuccessBundle.putString("token", token);
                    loginSuccessBundle.putString("session", session);

                    // 注册成功的数据，通知登录监听
                    PaymentListener.getListener().pushValueInLoginListener(loginSuccessBundle);

                    // finishAll runs before startActivity, and the bind-phone screen is then
                    // started from this activity's context.
                    PaymentActivityManager.getActivityManager().finishAll();

                    Intent intent = new Intent(context, PaymentCenterBindPhone.class);

                    startActivity(intent);

                    break;
                default:
                    break;
            }
        }

        public MyHandler() {
            // Handler's implicit no-argument super constructor binds it to the looper of the
            // constructing thread, which is the main thread because initUtil runs in onCreate.
            getMainLooper();
        }
    }

    class MyEditActionListener implements OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME_ACTION_DONE starts registration, but the method returns true for every
            // action, so all editor actions on the password field are consumed.
            switch (actionId){
                case EditorInfo.IME_ACTION_DONE:
                    pass = et_regist_pass.getText().toString();
                    name = et_regist_name.getText().toString();
                    try {
                        if (checkData()) {
                            dialog = new MyProgressDialog(PaymentCenterRegist.this);
                            dialog.setMessage("正在注册...");
                            dialog.show();
                            regist();
                        }
                    } catch (Exception e) {
                        sendMessage(USER_REGIST_ERROR, "帐号或密码不合法，请重新输入");
                    }

                    break;
                default:
                    break;
            }

            return true;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the name field is checked on focus loss, using the same GBK byte rules as
        // checkData: empty gives one toast, and fewer than 3 or more than 15 bytes gives another.
        if(v == et_regist_name){
            if (!hasFocus) {
                String xname = et_regist_name.getText().toString().trim();
                byte[] mName = null;
                try {
                    mName = xname.getBytes("GBK");
                } catch (Exception e) {
                    PaymentLog.getInstance().E("PaymentCenterRegist", e);
                }
                if (mName.length == 0) {
                    sendMessage(USERNAME_CHECK_CANTUSE, "用户名不能为空");
                    return ;
                }
                if (mName.length < 3 || mName.length > 15) {
                    sendMessage(USERNAME_CHECK_CANTUSE, "用户名长度应为3-15个字节");
                    return ;
                }
            }

        }


    }

}
