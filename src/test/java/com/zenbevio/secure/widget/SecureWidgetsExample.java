/*
 * Builds one Activity with Robolectric and drives each secure widget in turn, printing what it
 * does. It covers the clear icon of InputEditText, one InputSmsEditText filled from an SMS
 * broadcast, another after a change to the SMS content, the Progress dialog and the
 * SendSmsTimeCount countdown. The main looper is advanced by hand after each step, since
 * broadcasts, content notifications and timers run only then. Fixtures come from
 * SecureWidgetsTest: the Inbox provider under the authority sms and pdu for building a message.
 */
package com.zenbevio.secure.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.secure.d.ViewIds;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Puts the secure widgets on a screen and shows each job. */
@RunWith(RobolectricTestRunner.class)
public class SecureWidgetsExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.setupContentProvider(SecureWidgetsTest.Inbox.class, "sms");
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        InputEditText field = new InputEditText(activity);
        InputSmsEditText byBroadcast = new InputSmsEditText(activity);
        // Created now but added to the screen only after byBroadcast is removed.
        InputSmsEditText byObserver = new InputSmsEditText(activity);
        // 600 pixels wide and -2, WRAP_CONTENT, high; the width places the tap below.
        screen.addView(field, 600, -2);
        screen.addView(byBroadcast, 600, -2);
        activity.setContentView(screen);
        // A zero-duration idle runs pending main-looper work such as layout.
        idle(Duration.ZERO);

        field.requestFocus();
        field.setText("6222 0000 1234");
        // The clear icon is the right-hand compound drawable, index 2, checked once the focused
        // field has text.
        System.out.println("clearable field: '" + field.getText() + "', clear icon shown: " + (field.getCompoundDrawables()[2] != null));
        // An ACTION_UP at x 590 in the 600-pixel field falls near the right edge, where the clear
        // icon sits.
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 590, 10, 0));
        System.out.println("after a tap on the icon: '" + field.getText() + "'");

        // The message below names the same card tail 6789 and order A100 that are passed here.
        byBroadcast.updateSmsInfo("6789", "A100");
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The text is packed as a 3gpp PDU under the "pdus" extra, the form SMS_RECEIVED_ACTION
        // carries.
        sms.putExtra("pdus", new Object[] {SecureWidgetsTest.pdu("您尾号6789的卡正在支付订单A100，验证码654321")});
        sms.putExtra("format", "3gpp");
        activity.sendBroadcast(sms);
        // The broadcast is delivered only when the looper idles.
        idle(Duration.ZERO);
        System.out.println("SMS broadcast -> code field: '" + byBroadcast.getText() + "'");

        // Only one code field is on screen at a time, and this one sees no broadcast, only the
        // content change announced below.
        screen.removeView(byBroadcast);
        screen.addView(byObserver, 600, -2);
        byObserver.updateSmsInfo("6789", "A100");
        activity.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        idle(Duration.ZERO);
        System.out.println("SMS inbox change -> code field: '" + byObserver.getText() + "'");

        // Progress.show returns the dialog already showing, its text in the view
        // ViewIds.TEXT_LOADING.
        Dialog dialog = Progress.show(activity, "正在支付");
        System.out.println("Progress.show: showing " + dialog.isShowing() + ", text '"
                + ((TextView) dialog.findViewById(ViewIds.TEXT_LOADING)).getText() + "'");
        // The state after Back is printed, and dismiss follows whatever it was.
        dialog.onBackPressed();
        System.out.println("after back: showing " + dialog.isShowing());
        dialog.dismiss();

        SendSmsTimeCount count = new SendSmsTimeCount(new SendSmsTimeCount.OnTimeTick() {
            public void onTick(long left) {
                // Prints only on ticks within 500 ms below a 10-second mark; adding 500 rounds to
                // whole seconds, so 59600 ms left prints 60.
                if (left % 10000 >= 9500) {
                    System.out.println("resend in " + (left + 500) / 1000 + " s");
                }
            }
            public void onFinish() {
                System.out.println("resend enabled");
            }
        });
        // start is called twice, and both results are printed, showing how a start while already
        // running is answered.
        System.out.println("countdown started: " + count.start() + ", again while running: " + count.start());
        // Advancing 61 seconds of looper time lets the countdown tick, and finish if it is that
        // short.
        idle(Duration.ofSeconds(61));
    }

    private static void idle(Duration d) {
        // idleFor moves the paused main looper's clock forward by d and runs everything that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
