/*
 * Ids come from View.generateViewId at class load, so their values can differ between runs.
 */
package com.zenbevio.secure.d;

import android.view.View;

/**
 * 控件库在代码中创建的视图的id（不依赖资源文件，与应用的R.id不冲突）
 */
public final class ViewIds {
    /** LoadingView中显示文字的TextView */
    public static final int TEXT_LOADING = View.generateViewId();

    private ViewIds() {
    }
}
