/*
 * Passes payments for two methods to PaymentGateway.pay through one shared instance. Both show a
 * toast on failure; only alipay reports success, through its listener, which must not be null when
 * payment succeeds.
 */
package com.garvito.www.utils;

import android.app.Activity;
import android.widget.Toast;

import pay.PaymentGateway;

/**
 * 支付：支付宝、微信
 */
public class PayUtils {

    private static PayUtils payUtils = new PayUtils();

    private PayUtils() {
    }

    public static PayUtils getInstance() {
        return payUtils;
    }

    /**
     * 支付宝支付，成功时回调listener
     */
    public void alipay(Activity activity, String money, String subject, OnAliPayListener listener) {
        // Both methods pass subject then money to the gateway, though alipay takes money before
        // subject in its own parameters.
        if (PaymentGateway.pay(subject, money)) {
            listener.onPaySuccess();
        } else {
            Toast.makeText(activity, "充值失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信支付
     */
    public void weixinPay(Activity activity, String subject, String money) {
        if (!PaymentGateway.pay(subject, money)) {
            Toast.makeText(activity, "充值失败!", Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnAliPayListener {
        void onPaySuccess();
    }
}
