/*
 * On each change notification, queries the SMS inbox for the body column sorted newest first and
 * posts the first row's text to the handler given at construction. That handler is also passed to
 * the ContentObserver superclass, so onChange runs on its thread.
 */
package com.zenbevio.secure.e;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * 监听短信数据库：有变化时读取收件箱最新一条短信的内容，以what=10发给构造时给的Handler
 */
public class SmsContentObserver extends ContentObserver {

    private static final int MSG_INBOX_BODY = 10;
    private static final Uri INBOX = Uri.parse("content://sms/inbox");

    private final Context context;
    private final Handler handler;

    public SmsContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        String body = null;
        // 没有READ_SMS授权时query抛SecurityException，什么也不发
        try (Cursor c = context.getContentResolver().query(INBOX, new String[] {"body"}, null, null, "date desc")) {
            // A null cursor or an empty inbox leaves body null, and then nothing is sent.
            if (c != null && c.moveToFirst()) {
                body = c.getString(0);
            }
        } catch (SecurityException e) {
            return;
        }
        if (body != null) {
            handler.obtainMessage(MSG_INBOX_BODY, body).sendToTarget();
        }
    }
}
