/*
 * Robolectric tests for the secure input widgets. Each test builds a fresh activity, adds widgets
 * to a vertical LinearLayout, then drives them with focus changes, touches, SMS broadcasts, inbox
 * change notifications or looper time, and checks the text, drawables or dialog state. Every
 * helper that causes work idles the main looper before returning, so posted callbacks have run by
 * the time a test asserts. Inbox answers every query with the same message, so the observer test
 * turns only on the field's visibility.
 */
package com.zenbevio.secure.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zenbevio.secure.d.ViewIds;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureWidgetsTest {

    /**
     * The card tail 6789 and order A100 match what smsField passes to updateSmsInfo. The other
     * tests replace one of them to check that the message is then rejected.
     */
    private static final String SMS = "您尾号6789的卡正在支付订单A100，验证码123456，请勿泄露";

    private Activity activity;
    private LinearLayout screen;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);
    }

    /**
     * The 600-pixel width puts a touch at x=590 inside the right compound drawable, which is index
     * 2 of getCompoundDrawables. Idling the looper lets layout and focus work finish.
     */
    private <T extends View> T put(T view) {
        screen.addView(view, new LinearLayout.LayoutParams(600, LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private InputSmsEditText smsField() {
        InputSmsEditText field = put(new InputSmsEditText(activity));
        field.updateSmsInfo("6789", "A100");
        return field;
    }

    @Test
    public void clearableField() {
        InputEditText field = put(new InputEditText(activity));
        EditText other = put(new EditText(activity));
        field.requestFocus();
        field.setText("abc");
        // While the field has focus and holds text, the right drawable is present. Moving focus
        // away removes it.
        assertNotNull(field.getCompoundDrawables()[2]);
        other.requestFocus();
        assertNull(field.getCompoundDrawables()[2]);
        // The field has no focus here, so x=590 touches where the icon was, and the text must
        // survive.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 590, 10, 0));
        assertEquals("abc", field.getText().toString()); // no clear icon shown, so nothing cleared

        field.requestFocus();
        // x=100 is far from the icon at the right edge, so this touch must not clear the text.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals("abc", field.getText().toString());
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 590, 10, 0));
        assertEquals("", field.getText().toString());
        assertNull(field.getCompoundDrawables()[2]);

        // With long click off and no context menu items, there is no way to reach copy or paste.
        assertFalse(field.isLongClickable());
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        field.onCreateContextMenu(menu);
        assertEquals(0, menu.size());
    }

    @Test
    public void smsBroadcastFillsEmptyField() {
        InputSmsEditText field = smsField();
        receiveSms(SMS);
        assertEquals("123456", field.getText().toString());
    }

    @Test
    public void smsObserverFillsVisibleField() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        InputSmsEditText field = smsField();
        // An invisible field is expected to ignore the change notification. After it becomes
        // visible, the same notification fills in the code.
        field.setVisibility(View.INVISIBLE);
        inboxChanged();
        assertEquals("", field.getText().toString());
        field.setVisibility(View.VISIBLE);
        inboxChanged();
        assertEquals("123456", field.getText().toString());
    }

    @Test
    public void progressShowsLoadingDialog() {
        Dialog dialog = Progress.show(activity, "正在支付");
        assertTrue(dialog.isShowing());
        assertEquals("正在支付", ((TextView) dialog.findViewById(ViewIds.TEXT_LOADING)).getText().toString());
        // A back press must leave the loading dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void resendCountdownTicksThenFinishes() {
        List<Long> ticks = new ArrayList<>();
        // A one-element array lets the anonymous listener change the counter, since a lambda or
        // inner class can only capture effectively final locals.
        int[] finished = {0};
        SendSmsTimeCount count = new SendSmsTimeCount(new SendSmsTimeCount.OnTimeTick() {
            public void onTick(long left) { ticks.add(left); }
            public void onFinish() { finished[0]++; }
        });
        assertTrue(count.start());
        // 30 s into the countdown, a second start returns false. By 61 s, onFinish has run once.
        // More than 100 ticks, the first above 59000 ms and the last below 1000 ms, means ticks
        // arrive more often than once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(count.start());
        assertEquals(0, finished[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, finished[0]);
        assertTrue(ticks.size() > 100 && ticks.get(0) > 59000 && ticks.get(ticks.size() - 1) < 1000);
        assertTrue(count.start());
    }

    @Test
    public void messageForAnotherCardOrOrderGivesNoCode() {
        InputSmsEditText field = smsField();
        assertEquals("", field.getVerifyCode(SMS.replace("6789", "1111")));
        assertEquals("", field.getVerifyCode(SMS.replace("A100", "A200")));
    }

    @Test
    public void broadcastDoesNotOverwriteUserText() {
        InputSmsEditText field = smsField();
        // Text already typed must not be replaced by a code from a later SMS.
        field.setText("12");
        receiveSms(SMS);
        assertEquals("12", field.getText().toString());
    }

    private void inboxChanged() {
        activity.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receiveSms(String body) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The platform reads received messages from the "pdus" array and its "format" extra, here
        // 3gpp.
        intent.putExtra("pdus", new Object[] {pdu(body)});
        intent.putExtra("format", "3gpp");
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GSM SMS-DELIVER PDU, UCS2 text, sender 10690000 */
    static byte[] pdu(String body) {
        // UTF-16BE gives two bytes per character, so the 34-character SMS becomes 68 bytes.
        // Casting the length to a byte limits the body to under 256 bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00, (byte) text.length});
        out.writeBytes(text);
        return out.toByteArray();
    }

    /** SMS inbox: one message, the newest */
    public static class Inbox extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * The projection, selection and sort order are ignored. Every query returns one row with a
         * body column.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"body"});
            c.addRow(new Object[] {SMS});
            return c;
        }
        /**
         * The provider is read-only: type, insert, delete and update do nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
