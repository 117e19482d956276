/*
 * Base for the app's Robolectric tests: PayBackend is started before each test and stopped after
 * it, and static helpers drive screens by view id, wait for answers that arrive on worker threads
 * by idling the main looper, and follow started activities through their intents. Every wait goes
 * through waitFor, and open, login and next chain click, nextIntent and start, so each step both
 * checks the target screen and starts it.
 */
package com.drarorix.cap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorix.cap.acty.MainActy;
import com.drarorix.cap.acty.UserLoginActy;
import com.drarorix.cap.backend.PayBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Screens of the app driven under Robolectric against the running back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The password used for every login in these tests.
	 */
	public static final String PASSWORD = "123456";

	@Before
	public void startBackend() throws Exception {
		PayBackend.start(0);
	}

	@After
	public void stopBackend() {
		PayBackend.stop();
	}

	/** Runs main-looper work until the condition holds (network answers arrive on other threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is ten seconds; the condition is checked before the deadline, so a
		// condition that holds on the last pass still succeeds.
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			// Runs the tasks queued on the main looper, where answers from worker threads are
			// posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// A short sleep between polls lets worker threads make progress.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the activity asked for next (waits for it), started for real. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent i = nextIntent(from);
		// The class name is checked first so a wrong target fails clearly; the same intent is then
		// used, so its extras reach the new screen.
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return start(expected, i);
	}

	public static Intent nextIntent(Activity from) {
		// A one-element array, because the lambda cannot assign a local; getNextStartedActivity
		// removes the intent it returns, so each call consumes one started activity.
		Intent[] got = new Intent[1];
		waitFor("a started activity", () -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		return got[0];
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Fails with the id if the view is missing, then idles so work posted by the click runs
		// before returning.
		assertNotNull("view " + id, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String waitText(Activity a, int id) {
		// Waits for any non-empty text, not for a particular value.
		waitFor("text in view " + id, () -> text(a, id).length() > 0);
		return text(a, id);
	}

	public static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a showing alert dialog whose message contains the text. */
	public static AlertDialog waitDialog(String message) {
		AlertDialog[] d = new AlertDialog[1];
		waitFor("dialog \"" + message + "\"", () -> {
			for (Dialog x : ShadowDialog.getShownDialogs()) {
				if (x instanceof AlertDialog && x.isShowing()
						&& String.valueOf(shadowOf((AlertDialog) x).getMessage()).contains(message)) {
					d[0] = (AlertDialog) x;
				}
			}
			return d[0] != null;
		});
		return d[0];
	}

	public static void press(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static PopupWindow latestPopup() {
		// Null when no popup has been shown in the app yet.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Logs in on the start screen and returns the main screen it opens. */
	public static MainActy login(String mobile) {
		// Builds a fresh login screen each time, so several logins in one test each return a new
		// main screen.
		UserLoginActy login = Robolectric.buildActivity(UserLoginActy.class).setup().get();
		((EditText) login.findViewById(R.id.login_mobile_edtv)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password_edtv)).setText(PASSWORD);
		click(login, R.id.login_btn);
		return next(login, MainActy.class);
	}

	/** Opens a page from the main screen by its button. */
	public static <T extends Activity> T open(MainActy main, int buttonId, Class<T> page) {
		click(main, buttonId);
		return next(main, page);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, so a field declared in a
			// superclass fails with NoSuchFieldException, which becomes an AssertionError.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
