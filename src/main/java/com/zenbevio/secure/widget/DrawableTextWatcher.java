/*
 * Acts only after a change, calling back into the InputEditText it was built with so that its
 * clear icon is refreshed.
 */
package com.zenbevio.secure.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 文字变化后刷新InputEditText右侧的清除图标：有文字时显示，为空时隐藏
 */
class DrawableTextWatcher implements TextWatcher {

    private final InputEditText editText;
    private final Context context;

    DrawableTextWatcher(InputEditText editText, Context context) {
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so typing and setText both refresh the icon.
        editText.setEditTextDrawable(context);
    }
}
