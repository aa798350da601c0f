/*
 * Base for platform login back ends, kept as one process-wide singleton built by an SdkFactory.
 * createSingleton must run before getSingleton, login, exit or getPlatform, because they read the
 * static instance and factory it sets. login marks a login as running and hands the callback to
 * the subclass's doLogin, which reports through SdkResult. exit is passed to the factory together
 * with the stored activity.
 */
package com.braratro.thirdparty.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.common.SdkResult;

public abstract class AbsLogin {
    public interface LoginExitCallBack {
        void onExit();

    }

    /**
     * log tag
     */
    protected static final String TAG = "Login";

    /**
     * singleton instance
     */
    private static AbsLogin mInstance;

    private static SdkFactory mFactory;
    /**
     * 应用上下文
     */
    protected Activity mActivity;
    protected String mOpenId = null;
    protected String mAccessToken = null;

    /**
     * 取得登录产品类型
     * 
     * @return
     */
    public abstract SdkFactory.SdkType getType();

    /**
     * 具体登陆动作，由各平台实现
     */
    protected abstract void doLogin(final SdkResult callback);

    /**
     * 单例模式，构造函数受保护
     * 
     * @param activity
     */
    protected AbsLogin(Activity activity) {

        mActivity = activity;
    }

    /**
     * 单例模式，创建Login的单例实现
     * 
     * @param activity
     */
    public static void createSingleton(Activity activity, SdkFactory factory) {

        // Any earlier instance is torn down first; destroy clears mInstance, so the null check
        // below then passes and a fresh instance is always built from the given factory.
        if (mInstance != null) {
            mInstance.destroy();
        }
        if (mInstance == null) {
            make(activity, factory);
            mFactory = factory;
        }
    }

    /**
     * 取得单例实例
     * 
     * @return
     */
    public static AbsLogin getSingleton() {
        if (mInstance == null) {
            throw new RuntimeException("should call Login.createSingleton() first!");
        }
        return mInstance;
    }

    /**
     * 实例化Login
     * 
     * @param activity 上下文
     */
    private static void make(Activity activity, SdkFactory factory) {
        // The factory chooses the concrete subclass; a null result throws a RuntimeException
        // instead of leaving the singleton unset.
        mInstance = factory.buildLogin(activity);
        if (mInstance == null) {
            throw new RuntimeException("无法创建Login实例！");
        }
    }

    /**
     * 退出管理
     */
    public final void exit(LoginExitCallBack callback) {
        mFactory.exit(mActivity, callback);
    }

    /**
     * 登录管理
     */
    public final void login(SdkResult callback) {

        // 这个判断不是原子操作，如果想做到互斥的目的应该用一个锁。
        if (mIsLoginning) {
            Log.e(TAG, "错误：尝试登陆，但是已经有一个登陆流程在进行中！");
        }

        mIsLoginning = true;

        // A login already in progress only leads to the log line above; the call still reaches
        // doLogin, on the singleton rather than on this object.
        mInstance.doLogin(callback);
    }

    /**
     * 销毁操作
     */
    protected void destroy() {
        mActivity = null;
        mInstance = null;
        mFactory = null;
    }

    // 是否正在进行登录流程
    private boolean mIsLoginning;

    public String getPlatform() {
        return SdkFactory.getPlatForm(mInstance.getType());
    }

    /**
     * something like Activity.onActivityResult()
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
