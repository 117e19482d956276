/*
 * SMS receiver registered in code rather than in the manifest. register stores the listener and
 * registers with the context given at construction. onReceive joins the message parts into one
 * text and asks the listener for a code, and unRegister removes the receiver. The listener must be
 * set by register before any broadcast arrives.
 */
package com.zenbevio.secure.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

/**
 * 收短信广播（SMS_RECEIVED）：把短信内容交给监听器，取得验证码时回调。广播照常传给其他应用。
 */
class VerifyCodeReceiver extends BroadcastReceiver {

    /**
     * 拦截短信验证码
     */
    interface VerifyCodeInterceptListener {
        /** 从短信内容取验证码，不是本订单的短信返回空串 */
        String doIntercept(String body);

        /** 取得验证码 */
        void onVerifyCodeIntercept(String value);
    }

    private final Context context;
    private VerifyCodeInterceptListener listener;

    VerifyCodeReceiver(Context context) {
        this.context = context;
    }

    /** 注册广播（每次attach一次，detach时unRegister） */
    void register(VerifyCodeInterceptListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // One below SYSTEM_HIGH_PRIORITY, so among the receivers of the ordered broadcast this one
        // runs early.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        // On API 33 and up the receiver is registered with RECEIVER_EXPORTED, so broadcasts sent
        // from outside the app, such as the system's SMS delivery, can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    void unRegister() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so call this once after each register.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null) {
            return;
        }
        // 长短信分成多段，拼回全文
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            // Null parts and parts without a body are skipped, so the joined text may be shorter
            // than the message or empty.
            if (part != null && part.getMessageBody() != null) {
                body.append(part.getMessageBody());
            }
        }
        String code = listener.doIntercept(body.toString());
        // TextUtils.isEmpty treats null and "" alike, so the listener may return either to mean no
        // code.
        if (!TextUtils.isEmpty(code)) {
            listener.onVerifyCodeIntercept(code);
        }
    }
}
