/*
 * An edit text that shows a right-side clear icon only while it is focused and non-empty, and
 * clears its text when a touch is released near the right edge. The override of
 * setCompoundDrawablesWithIntrinsicBounds remembers the left and right drawables in fields and
 * withholds the right one whenever the view is unfocused, so setEditTextDrawable and
 * onFocusChanged both rely on it to hide or restore the icon. Long clicks are disabled and the
 * context menu is emptied.
 */
package com.zenbevio.secure.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;

import com.zenbevio.secure.d.BaseEditText;

/**
 * 编辑框。右侧的“x”drawable点击后清除内容
 */
public class InputEditText extends BaseEditText {
    private Drawable dLeft;
    private Drawable dRight;
    private Rect rBounds;

    public InputEditText(Context context) {
        super(context);
        initEditText(context);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditText(context);
    }

    public InputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEditText(context);
    }

    private void initEditText(Context context) {
        setLongClickable(false);
        setEditTextDrawable(context);
        // 設置EditText的顯示方式
        addTextChangedListener(new DrawableTextWatcher(this, context));
    }

    /**
     * 設置EditText的顯示方式
     */
    final void setEditTextDrawable(Context context) {
        // With empty text only the left icon is requested; otherwise both are, though the override
        // still drops the right one while unfocused.
        if (getText().toString().length() == 0) {
            setCompoundDrawablesWithIntrinsicBounds(dLeft, null, null, null);
        }
        else {
            setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dRight, null);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dLeft = null;
        dRight = null;
        rBounds = null;
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        // Clearing after the base call removes every item the base class added, so no menu entries
        // remain.
        menu.clear();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getText().toString().length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(dLeft, null, dRight, null);
        }
        else {
            setCompoundDrawablesWithIntrinsicBounds(dLeft, null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right slot, which is non-null only while the clear icon is actually
        // displayed, so taps on a hidden icon do nothing.
        if (null != dRight && null != getCompoundDrawables()[2]) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                rBounds = dRight.getBounds();
                final int x = (int) event.getX();
                // The hit zone is three icon widths from the right edge: a 600 px wide view with a
                // 40 px icon clears on any release with x > 480. The event still goes to super
                // afterwards.
                if (x > this.getWidth() - rBounds.width() * 3) {
                    // 点击清除
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
            Drawable top,
            Drawable right,
            Drawable bottom) {
        // Null arguments never overwrite the remembered drawables, so passing null for the right
        // slot hides the icon without forgetting it.
        if (null != right) {
            dRight = right;
        }
        if (null != left) {
            dLeft = left;
        }
        // The right icon is only ever displayed while the view has focus.
        if (!isFocused()) {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, null, bottom);
        }
        else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * 设置右边的drawable
     */
    public void setRightDrawable(Drawable d) {
        // Only stores the drawable; it appears at the next call that sets the compound drawables,
        // such as a focus change.
        this.dRight = d;
    }
}
