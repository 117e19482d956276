/*
 * Handles messages for an InputSmsEditText: message 10 carries an SMS body in obj, and the
 * extracted code is written into the field only when both the body and the code are non-empty and
 * the field is visible. Other messages are ignored.
 */
package com.zenbevio.secure.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenbevio.secure.e.SecureUtils;

class VerifyCodeHandler extends Handler{

    final InputSmsEditText editText;

    VerifyCodeHandler(InputSmsEditText editText) {
        this.editText = editText;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // 短信内容
            case 10:
                String body = (String) msg.obj;
                if (!SecureUtils.isEmpty(body) && !SecureUtils.isEmpty(editText.getVerifyCode(body))
                        && editText.getVisibility() == View.VISIBLE) {
                    // getVerifyCode runs a second time on the same body. Unlike the receiver
                    // adapter, this path replaces any text already entered.
                    editText.setText(editText.getVerifyCode(body));
                }
                break;

            default:
                break;
        }
    }
}
