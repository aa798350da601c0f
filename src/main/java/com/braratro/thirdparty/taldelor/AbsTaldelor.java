/*
 * Base for a chat and voice messaging back end, kept as one process-wide singleton created through
 * an SdkFactory. Subclasses implement the login, room, text and voice operations, each taking a
 * TaldelorResult callback, plus clean for releasing resources. createSingleton must run before
 * getSingleton.
 */
package com.braratro.thirdparty.taldelor;

import android.app.Activity;

import com.braratro.thirdparty.common.TaldelorResult;
import com.braratro.thirdparty.common.SdkFactory;

/**
 * Taldelor 聊天与语音消息
 */
public abstract class AbsTaldelor {
    /**
     * log tag
     */
    protected static final String TAG = "AbsTaldelor";
    /**
     * singleton instance
     */
    private static AbsTaldelor mInstance;
    /**
     * 应用上下文
     */
    protected Activity mActivity;

    /**
     * 单例模式，构造函数公开
     * 
     * @param activity
     */
    public AbsTaldelor(Activity activity) {
        mActivity = activity;
    }

    /**
     * 单例模式，创建Gotye的单例实现
     * 
     * @param activity
     */
    public static void createSingleton(Activity activity, SdkFactory factory) {
        // Unlike the login singleton, an existing instance is kept, so later calls ignore the
        // activity and factory they are given.
        if (mInstance == null) {
            mInstance = factory.buildTaldelor(activity);
            // A null from the factory throws, so the singleton is never left unset after a normal
            // return.
            if (mInstance == null) {
                throw new RuntimeException("无法创建Login实例！");
            }
        }

    }

    /**
     * 取得单例实例
     * 
     * @return
     */
    public static AbsTaldelor getSingleton() {
        if (mInstance == null) {
            throw new RuntimeException("should call AbsTaldelor.createSingleton() first!");
        }
        return mInstance;
    }

    /**
     * 返回SDK类型
     * 
     * @return
     */
    public SdkFactory.SdkType getType() {
        // Fixed in the base class, so every subclass reports Taldelor unless it overrides this.
        return SdkFactory.SdkType.Taldelor;
    }

    /**
     * 销毁操作
     */
    protected void destroy() {
        // clean runs on the singleton, which need not be this object, before both references are
        // cleared; after that, createSingleton will build a new instance.
        if (mInstance != null) {
            mInstance.clean();
        }
        mActivity = null;
        mInstance = null;
    }

    public abstract void login(String userName, final TaldelorResult callback);

    public abstract void logout(final TaldelorResult callback);

    public abstract void updateUserInfo(String userInfo, final TaldelorResult callback);

    public abstract void enterChatRoom(long roomId, final TaldelorResult callback);

    public abstract void exitChatRoom(final TaldelorResult callback);

    public abstract void registerIncomingMessageHandler(final TaldelorResult callback);

    public abstract void sendTextMessageToUser(String text, String userName,
            final TaldelorResult callback);

    public abstract void sendTextMessageToRoom(String text, final TaldelorResult callback);

    public abstract void startVoiceMessage(final TaldelorResult callback);

    public abstract void stopVoiceMessage(final TaldelorResult callback);

    public abstract void playVoiceMessage(String messageID, final TaldelorResult callback);

    /**
     * 资源清理
     */
    public abstract void clean();
}
