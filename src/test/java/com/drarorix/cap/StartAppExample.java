/*
 * Walks from login to the main screen and on to the user centre with the AppTestBase helpers,
 * printing the visible text of each screen so the app can be run and looked at without assertions.
 * print walks each screen's view tree depth first from the window's decor view.
 */
package com.drarorix.cap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorix.cap.acty.MainActy;
import com.drarorix.cap.acty.UserCenterActy;
import com.drarorix.cap.acty.UserLoginActy;
import com.drarorix.cap.backend.PayBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Start command of the app: starts the back-end stand-in, launches the launcher screen (UserLoginActy),
 * logs in as 13800000001 / 123456 and prints what each screen shows.
 */
public class StartAppExample extends AppTestBase {

	@Test
	public void start() {
		System.out.println("back end: " + PayBackend.url());
		UserLoginActy login = Robolectric.buildActivity(UserLoginActy.class).setup().get();
		print(login);
		((EditText) login.findViewById(R.id.login_mobile_edtv)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password_edtv)).setText(PASSWORD);
		click(login, R.id.login_btn);
		MainActy main = next(login, MainActy.class);
		print(main);
		UserCenterActy centre = open(main, R.id.main_user_center_btn, UserCenterActy.class);
		// The level text is filled from an answer, so it is waited for before the user centre is
		// printed.
		waitText(centre, R.id.img_gradle_tv);
		print(centre);
	}

	private static void print(Activity a) {
		// Idles first so that pending layout and posted work appear in the print.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// An invisible view hides its whole subtree, children included.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView subclasses such as buttons and edit fields print here; a view that is neither a
		// TextView nor a ViewGroup prints nothing.
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text prints the hint in parentheses, or "(null)" when no hint is set.
			String s = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + s);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
