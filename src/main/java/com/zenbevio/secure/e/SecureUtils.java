/*
 * Stateless helpers of the widget library: dip to pixel conversion, an SDK level check, a
 * blank-string test and dialog window setup.
 */
package com.zenbevio.secure.e;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;

/**
 * 控件库的工具方法
 */
public final class SecureUtils {

    private SecureUtils() {
    }

    /** dip换算为像素，四舍五入 */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds half up for positive values: 3 dip at density 1.5 is
        // 4.5, plus 0.5 gives 5.0, so 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /** 系统是否提供公开的短信内容（Telephony.Sms，Android 4.4起），可以监听短信数据库 */
    public static boolean canObserveSms() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** null、空串或只有空白时为true */
    public static boolean isEmpty(String s) {
        // trim strips every character up to the space, so a string of only tabs or newlines also
        // counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /** 对话框无标题、透明底（只显示内容视图本身），须在setContentView之前调用 */
    public static void setupDialog(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // When getWindow returns null, only the no-title request takes effect.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
