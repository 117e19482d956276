/*
 * Edit box base that draws its own clear icon at the right end. Each of the three constructors
 * runs the superclass constructor first and then initClearIcon, so the icon is set once whichever
 * constructor code or layout inflation uses.
 */
package com.zenbevio.secure.d;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zenbevio.secure.e.SecureUtils;

/**
 * 控件库编辑框的基类。构造时把右侧的清除图标（灰色“x”，由代码画出，不需要资源文件）交给
 * setCompoundDrawablesWithIntrinsicBounds，子类的重写在父类构造期间把它存下来。
 */
public class BaseEditText extends EditText {

    public BaseEditText(Context context) {
        super(context);
        initClearIcon(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearIcon(context);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon(context);
    }

    /**
     * Runs from the constructor, so a subclass override of setCompoundDrawablesWithIntrinsicBounds
     * executes before that subclass's own field initializers have run.
     */
    private void initClearIcon(Context context) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon(context), null);
    }

    /**
     * The x is two strokes in a 20 by 20 path space that PathShape scales to the bounds. At
     * density 2 the size is 40 px, so the point (2,2) is drawn at (4,4).
     */
    private static Drawable clearIcon(Context context) {
        Path x = new Path();
        x.moveTo(2, 2);
        x.lineTo(18, 18);
        x.moveTo(18, 2);
        x.lineTo(2, 18);
        ShapeDrawable icon = new ShapeDrawable(new PathShape(x, 20, 20));
        int size = SecureUtils.dipToPx(context, 20.0F);
        icon.setIntrinsicWidth(size);
        icon.setIntrinsicHeight(size);
        icon.setBounds(0, 0, size, size);
        icon.getPaint().setColor(Color.GRAY);
        icon.getPaint().setStyle(Paint.Style.STROKE);
        icon.getPaint().setStrokeWidth(2.0F);
        icon.getPaint().setAntiAlias(true);
        return icon;
    }
}
