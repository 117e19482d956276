/*
 * Links VerifyCodeReceiver to an InputSmsEditText: doIntercept hands message bodies to the field's
 * getVerifyCode, and onVerifyCodeIntercept writes the resulting value into the field.
 */
package com.zenbevio.secure.widget;

import android.text.TextUtils;

class VerifyCodeInterceptAdapter implements VerifyCodeReceiver.VerifyCodeInterceptListener {

    final InputSmsEditText editText;

    VerifyCodeInterceptAdapter(InputSmsEditText editText) {
        this.editText = editText;
    }

    @Override
    public String doIntercept(String body) {
        return editText.getVerifyCode(body);
    }

    /**
     * 拦截到验证码后，输入框为空时自动填充
     */
    @Override
    public void onVerifyCodeIntercept(String value) {
        // Trimming makes whitespace-only content count as empty, while any other existing text is
        // kept.
        if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
            return;
        }
        editText.setText(value);
    }

}
