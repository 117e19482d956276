/*
 * Checks the rules the jobs rest on: the amount keypad and its limits, the card and real-name
 * branches chosen per test user, that an answer with a spoiled MD5 part changes no view, that a
 * failed removal keeps the card, and the login field checks and back-key exit. Tests log in
 * through AppTestBase against PayBackend; one of them routes the app through a local proxy to
 * alter answers.
 */
package com.drarorix.cap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.drarorix.cap.acty.*;
import com.drarorix.cap.application.ContextApplication;
import com.drarorix.cap.backend.PayBackend;
import com.drarorix.cap.utils.ConstantsUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/** The rules the jobs rest on: keypad and amount limits, card and real-name branches, MD5 check, login fields. */
public class AppRulesTest extends AppTestBase {

	/**
	 * Waits for the version dialog but leaves it open, so later dialogs are found by their own
	 * message.
	 */
	private ReceivablesPageActy collectPage(String mobile) {
		ReceivablesPageActy page = open(login(mobile), R.id.main_receivables_btn, ReceivablesPageActy.class);
		waitDialog("有新版本啦"); // the version check answers first on every visit
		return page;
	}

	private static void keys(ReceivablesPageActy page, int... ids) {
		for (int id : ids) {
			click(page, id);
		}
	}

	@Test
	public void keypadAndAmountLimits() {
		ReceivablesPageActy page = collectPage("13800000001");
		keys(page, R.id.btndian, R.id.btn0, R.id.btn0);
		assertEquals("0", text(page, R.id.input_scanpayment_edtv)); // no point first, one leading zero
		keys(page, R.id.btndian, R.id.btndian, R.id.btn5);
		assertEquals("0.5", text(page, R.id.input_scanpayment_edtv)); // one point only
		keys(page, R.id.btnback, R.id.btnback, R.id.btnback, R.id.btnback);
		// Four back presses clear the three characters of 0.5, and the extra press on the empty
		// field leaves it empty.
		assertEquals("", text(page, R.id.input_scanpayment_edtv));

		// Each case pairs an amount with the toast it must raise: empty, just under 10, and just
		// over 50000.
		String[][] cases = { { "", "请输入金额！" }, { "9.99", "每笔最低金额不能小于10！" }, { "50000.01", "每笔最高金额不能大于50000" } };
		for (String[] c : cases) {
			((EditText) page.findViewById(R.id.input_scanpayment_edtv)).setText(c[0]);
			click(page, R.id.btn_ensure);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// A refused amount opens no popup.
			assertNull(latestPopup());
		}
		// Waiting for hasCard lets the accepted amount below open the popup; 50000 itself passes,
		// so the upper limit is inclusive.
		waitFor("settlement card", () -> (Boolean) field(page, "hasCard"));
		((EditText) page.findViewById(R.id.input_scanpayment_edtv)).setText("50000");
		click(page, R.id.btn_ensure);
		latestPopup().getContentView().findViewById(R.id.ibt_d1).performClick();
		assertEquals("金额：50000 元", text(next(page, ScanCodeScanpayActy.class), R.id.scanpay_money_tv));
	}

	@Test
	public void settlementCardAndRealNameBranches() {
		// verified, no settlement card: offer to bind one
		ReceivablesPageActy page = collectPage("13800000007");
		((EditText) page.findViewById(R.id.input_scanpayment_edtv)).setText("100");
		click(page, R.id.btn_ensure);
		press(waitDialog("您还未绑定银行卡"), AlertDialog.BUTTON_POSITIVE);
		// Accepting the bind-card offer starts YunEditCardPackageActy with operationType 1.
		assertEquals(1, next(page, YunEditCardPackageActy.class).getIntent().getIntExtra("operationType", 0));

		// not yet verified: go to real-name screen; the card package is closed to them
		MainActy main = login("13800000003");
		UserCenterActy centre = open(main, R.id.main_user_center_btn, UserCenterActy.class);
		click(centre, R.id.bank_btn);
		// For this user the bank button shows a toast instead of the card package.
		assertEquals("实名认证审核中，请稍后重试", ShadowToast.getTextOfLatestToast());
		page = open(main, R.id.main_receivables_btn, ReceivablesPageActy.class);
		((EditText) page.findViewById(R.id.input_scanpayment_edtv)).setText("100");
		click(page, R.id.btn_ensure);
		press(waitDialog("您还未实名认证"), AlertDialog.BUTTON_POSITIVE);
		// Accepting leads to RealNameActy, which is checked by its title.
		assertEquals("实名认证", text(next(page, RealNameActy.class), R.id.plain_title_tv));

		// under review / refused: a toast only
		String[][] cases = { { "13800000004", "实名认证审核中!" }, { "13800000006", "您的实名认证失败!" } };
		// These two users get only a toast, so there is no dialog to press.
		for (String[] c : cases) {
			page = collectPage(c[0]);
			((EditText) page.findViewById(R.id.input_scanpayment_edtv)).setText("100");
			click(page, R.id.btn_ensure);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void md5MismatchIsIgnored() throws Exception {
		MainActy main = login("13800000001");
		AtomicInteger answered = new AtomicInteger();
		String backend = PayBackend.url();
		// Binds to loopback on port 0, so the system picks a free port, which is read back below
		// for the server address.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/cap/", ex -> { // forwards to the back end, spoils the MD5 part of good answers
			// substring(5) strips the five-character /cap/ prefix, so /cap/x is forwarded to the
			// back-end URL plus x; the Cookie header is copied so the request keeps the logged-in
			// session.
			HttpURLConnection c = (HttpURLConnection) new URL(backend + ex.getRequestURI().getPath().substring(5)).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Cookie", ex.getRequestHeaders().getFirst("Cookie"));
			try (InputStream in = ex.getRequestBody(); OutputStream out = c.getOutputStream()) {
				in.transferTo(out);
			}
			// split takes a regular expression, so the pipe is escaped to split on a literal pipe;
			// every answer is assumed to have at least three fields.
			String[] parts = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\\|");
			// The third field is replaced with the Base64 of a fixed string, so the MD5 check
			// fails while the rest of the answer stays intact.
			parts[2] = Base64.getEncoder().encodeToString("00000000000000000000000000000000".getBytes());
			byte[] body = String.join("|", parts).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
			answered.incrementAndGet();
		});
		proxy.start();
		try {
			// The server is pointed at the proxy only after login, so the login itself went
			// straight to the back end.
			ConstantsUtil.setServer("http://127.0.0.1:" + proxy.getAddress().getPort() + "/cap/");
			UpGradeActy up = open(main, R.id.main_upgrade_btn, UpGradeActy.class);
			// Waits until one answer has passed through the proxy and the app has logged the
			// altered MD5 it received.
			waitFor("the spoiled answer handled", () -> answered.get() == 1 && ShadowLog.getLogsForTag("info").stream()
					.anyMatch(l -> l.msg.startsWith("服务器返回的MD5-->000000")));
			// Both views stay empty and the page's dialog is hidden, which shows the answer was
			// dropped.
			assertEquals("", text(up, R.id.img_fee_tv));
			assertEquals("", text(up, R.id.img_gradl_tv));
			assertFalse(((Dialog) field(up, "dialog")).isShowing());
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	public void cardStaysListedWhenItsRemovalFails() {
		UserCenterActy centre = open(login("13800000001"), R.id.main_user_center_btn, UserCenterActy.class);
		click(centre, R.id.bank_btn);
		CardPackageActy cards = next(centre, CardPackageActy.class);
		ListView lv = cards.findViewById(R.id.carry_info);
		waitFor("other cards", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		latestPopup().getContentView().findViewById(R.id.yichu_btn).performClick();
		// The back end is stopped after the popup but before the removal is confirmed, so only the
		// removal request fails.
		PayBackend.stop();
		press(waitDialog("移出卡包"), AlertDialog.BUTTON_NEGATIVE);
		// The hidden dialog marks that the failed answer has been handled.
		waitFor("the failed answer", () -> !((Dialog) field(cards, "dialog")).isShowing());
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void emptyLoginFieldRefusedAndBackKeyExits() {
		UserLoginActy login = Robolectric.buildActivity(UserLoginActy.class).setup().get();
		// With both fields empty the mobile toast comes first; with the mobile filled the password
		// toast follows, and no screen is started.
		click(login, R.id.login_btn);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_mobile_edtv)).setText("13800000001");
		click(login, R.id.login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		MainActy main = login("13800000001");
		UpGradeActy up = open(main, R.id.main_upgrade_btn, UpGradeActy.class);
		// Shown dialogs are counted before the back key, so exactly one new dialog must appear.
		int before = ShadowDialog.getShownDialogs().size();
		up.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(before + 1, ShadowDialog.getShownDialogs().size()); // asked once
		press(waitDialog("确定要退出吗"), AlertDialog.BUTTON_POSITIVE);
		// Confirming finishes the upgrade page and the main screen behind it, and clears the
		// stored user.
		assertTrue(up.isFinishing() && main.isFinishing());
		assertNull(((ContextApplication) RuntimeEnvironment.getApplication()).getUserVO());
	}
}
