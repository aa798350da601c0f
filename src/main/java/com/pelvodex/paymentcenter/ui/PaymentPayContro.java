/*
 * Singleton payment entry point: getInstance keeps one shared instance and records the latest
 * context. pay checks connectivity, warns but continues off Wi-Fi, requires a non-blank product
 * description, then passes the call on to MMYInstance.
 */
package com.pelvodex.paymentcenter.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.pelvodex.paymentcenter.ui.pay.MMYInstance;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentNetworkManager;

public class PaymentPayContro {
    private static PaymentPayContro instance = null;
    private static Context context = null;
    public static PaymentListener listeners = null;

    private PaymentPayContro() {
    }

    /**
     * 单例模式获取PayControl实例
     *
     * @param ctx 上下文
     * @return PaymentPayContro实例
     */
    public static PaymentPayContro getInstance(Context ctx) {
        // Context is overwritten on every call, even when the instance already exists.
        context = ctx;
        if (instance == null) {
            instance = new PaymentPayContro();
        }
        return instance;
    }

    /**
     * MMY支付
     *
     * @param activity      当前Activity
     * @param userArea      游戏区服
     * @param userName      用户名
     * @param productName   物品名称
     * @param productPrice  价格
     * @param productDesc   产品描述
     */
    public synchronized void pay(Activity activity, String userArea, String userName, String productName,
            String productPrice, String productDesc) {
        PaymentLog.getInstance().d("准备支付");
        // With no usable network it shows a toast and returns without paying; on a non-Wi-Fi
        // network it only shows a warning.
        if (!PaymentNetworkManager.checkNetIsCanUse(activity)) {
            Toast.makeText(activity, "当前网络不可用，请设置网络。", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!PaymentNetworkManager.isWifiActive(activity)) {
                Toast.makeText(activity, "您当前使用的不是wifi网络，建议使用wifi网络。", Toast.LENGTH_SHORT).show();
                
            }
        }
        // A null or whitespace-only description throws IllegalArgumentException, but only after
        // the network checks have passed.
        if (productDesc == null || productDesc.trim().length() <= 0) {
            throw new IllegalArgumentException("productDesc can not be null");
        }

        // The other arguments are passed through unchecked.
        MMYInstance.getMMYInstance().pay(activity, userArea, userName, productName, productPrice, productDesc);
    }
}
