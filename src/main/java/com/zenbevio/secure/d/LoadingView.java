/*
 * Loading panel built entirely in code: a vertical, centered layout with a rounded translucent
 * background, a spinner, and below it a text line that can be looked up by ViewIds.TEXT_LOADING to
 * set the message.
 */
package com.zenbevio.secure.d;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbevio.secure.e.SecureUtils;

/**
 * 加载中的视图：圆角深色底，转圈进度条，下方一行文字（id为ViewIds.TEXT_LOADING）
 */
public class LoadingView extends LinearLayout {

    public LoadingView(Context context) {
        super(context);
        // One 16 dip padding value, converted once. At density 2 it is 32 px, and the text's top
        // gap reuses it halved, giving 16 px.
        int pad = SecureUtils.dipToPx(context, 16.0F);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(pad, pad, pad, pad);
        setMinimumWidth(SecureUtils.dipToPx(context, 120.0F));
        GradientDrawable bg = new GradientDrawable();
        // The alpha byte 0xCC is 204 of 255, which makes the background about 80 percent opaque
        // black.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(SecureUtils.dipToPx(context, 8.0F));
        setBackground(bg);

        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setId(ViewIds.TEXT_LOADING);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, pad / 2, 0, 0);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
