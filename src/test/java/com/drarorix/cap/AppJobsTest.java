/*
 * Runs one user job per test through the real screens, using the AppTestBase helpers to click,
 * wait for answers from PayBackend and follow the intent each screen starts. Each test logs in
 * afresh as a test user whose back-end data drives the branch under test, then asserts on view
 * text, intent extras and the application's stored user.
 */
package com.drarorix.cap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorix.cap.acty.*;
import com.drarorix.cap.application.ContextApplication;
import com.drarorix.cap.backend.PayBackend;
import com.drarorix.cap.vo.CardPackageInfoResVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** One test a job, from the start screen through the real pages and the back-end stand-in. */
public class AppJobsTest extends AppTestBase {

	/**
	 * The running application, cast to the app's own class so its stored user can be read.
	 */
	private static ContextApplication app() {
		return (ContextApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void loginWrongPasswordThenLoginAndLogout() {
		// Built directly rather than through login(), so that a wrong password can be typed.
		UserLoginActy login = Robolectric.buildActivity(UserLoginActy.class).setup().get();
		((EditText) login.findViewById(R.id.login_mobile_edtv)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password_edtv)).setText("654321");
		click(login, R.id.login_btn);
		// After the refused login no user object is stored.
		waitDialog("手机号或密码错误");
		assertNull(app().getUserVO());

		MainActy main = login("13800000001");
		assertEquals("10001", app().getUserVO().getUserId());
		UserCenterActy centre = open(main, R.id.main_user_center_btn, UserCenterActy.class);
		click(centre, R.id.exit_login_btn);
		press(waitDialog("是否退出登录"), AlertDialog.BUTTON_POSITIVE);
		// Confirming the logout must start the login screen with the quit extra set, clear the
		// stored user and finish the user centre.
		Intent back = nextIntent(centre);
		assertEquals(UserLoginActy.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("quit", false));
		assertNull(app().getUserVO());
		assertTrue(centre.isFinishing());
		// Reads the second log line under that tag; after logout it must show an empty alias and
		// null tags.
		assertEquals("alias=[] tags=null", ShadowLog.getLogsForTag("JPushInterface").get(1).msg);
	}

	@Test
	public void collectMoneyD0OrderOpensQrScreen() throws Exception {
		ReceivablesPageActy page = open(login("13800000001"), R.id.main_receivables_btn, ReceivablesPageActy.class);
		// These five key presses build the amount 19.99 in the amount field.
		for (int id : new int[] { R.id.btn1, R.id.btn9, R.id.btndian, R.id.btn9, R.id.btn9 }) {
			click(page, id);
		}
		assertEquals("19.99", text(page, R.id.input_scanpayment_edtv));
		// The confirm button opens the settlement popup only after the page's hasCard field, read
		// by reflection, turns true once the card answer is in.
		waitFor("settlement card", () -> (Boolean) field(page, "hasCard"));
		click(page, R.id.btn_ensure);
		// Choosing ibt_d0 in the popup starts the QR screen.
		latestPopup().getContentView().findViewById(R.id.ibt_d0).performClick();
		ScanCodeScanpayActy qr = next(page, ScanCodeScanpayActy.class);
		assertEquals("金额：19.99 元", text(qr, R.id.scanpay_money_tv));
		String order = text(qr, R.id.scanpay_order_tv);
		// The order number is T followed by 18 digits after a four-character label; substring(4)
		// below drops that label, and 19.99 becomes orderAmt=1999.
		assertTrue(order, order.matches("订单号：T\\d{18}"));
		// the QR URL carries the order type and the amount in fen the back end was sent
		assertEquals("二维码：" + PayBackend.url() + "qr/" + order.substring(4) + "?orderTypeId=100&orderAmt=1999",
				text(qr, R.id.scanpay_qrcode_tv));
	}

	@Test
	public void newerVersionDownloadsApkAndAsksToInstall() {
		// Set before the page opens, because the version check that leads to the download starts
		// as soon as the page is shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReceivablesPageActy page = open(login("13800000001"), R.id.main_receivables_btn, ReceivablesPageActy.class);
		// The first positive press starts the download; the second one asks for the install
		// intent.
		press(waitDialog("有新版本啦"), AlertDialog.BUTTON_POSITIVE);
		press(waitDialog("文件下载完成，去安装?"), AlertDialog.BUTTON_POSITIVE);
		// The page's pb field, read by reflection, must stand at 100 once the download has
		// finished.
		assertEquals(100, ((ProgressBar) field(page, "pb")).getProgress());
		Intent install = nextIntent(page);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// With a delta, assertEquals compares as doubles, so any size from 23552 to 25600 bytes
		// passes.
		assertEquals(24576, new File(install.getData().getPath()).length(), 1024); // the APK the back end sends
		// The APK sits one folder below the app's external files directory, so its parent's parent
		// must be that directory.
		assertEquals(page.getExternalFilesDir(null), new File(install.getData().getPath()).getParentFile().getParentFile());
	}

	@Test
	public void systemThenPersonalMessages() {
		ReceivablesPageActy page = open(login("13800000001"), R.id.main_receivables_btn, ReceivablesPageActy.class);
		waitDialog("有新版本啦"); // the version check answers first
		click(page, R.id.personal_message_btn);
		// The message button first shows the system message dialog; its item count and first title
		// come from the back end.
		Dialog system = ShadowDialog.getLatestDialog();
		ListView list = system.findViewById(R.id.msg_list);
		assertEquals(2, list.getAdapter().getCount());
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("系统维护通知  2026-12-01 09:00", ((TextView) item.findViewById(R.id.item_msg_title_tv)).getText().toString());
		// The positive button of the system dialog opens the personal message dialog in its place.
		system.findViewById(R.id.positive_btn).performClick();
		Dialog personal = ShadowDialog.getLatestDialog();
		ListView plist = personal.findViewById(R.id.msg_list);
		assertEquals(1, plist.getAdapter().getCount());
		View pitem = plist.getAdapter().getView(0, null, plist);
		assertTrue(((TextView) pitem.findViewById(R.id.item_msg_content_tv)).getText().toString().contains("1280.00"));
		personal.findViewById(R.id.positive_btn).performClick();
		// After the second positive press, neither dialog is still showing.
		assertTrue(!personal.isShowing() && !system.isShowing());
	}

	/**
	 * Logs in again with the given mobile, opens the user centre and follows the bank button to
	 * the card package.
	 */
	private CardPackageActy cardPackage(String mobile) {
		UserCenterActy centre = open(login(mobile), R.id.main_user_center_btn, UserCenterActy.class);
		click(centre, R.id.bank_btn);
		return next(centre, CardPackageActy.class);
	}

	/**
	 * Returns -1 while the other-card list has no adapter yet, so wait conditions compare a number
	 * instead of failing on null.
	 */
	private static int listCount(CardPackageActy cards) {
		ListView lv = cards.findViewById(R.id.carry_info);
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	@Test
	public void cardPackageSettlementCardListSetRemoveAndAdd() {
		CardPackageActy cards = cardPackage("13800000001");
		// The settlement header is filled from an answer, so its first view is waited for; the
		// other header views are read straight after it.
		assertEquals("****4567", waitText(cards, R.id.img_card_tv));
		assertEquals("张*明", text(cards, R.id.img_name_tv));
		assertEquals("中国建设银行", text(cards, R.id.img_bank_tv));
		assertEquals("广东省深圳市", text(cards, R.id.data_card_tv));
		// Besides the settlement card, two other cards are expected.
		waitFor("other cards", () -> listCount(cards) == 2);
		ListView lv = cards.findViewById(R.id.carry_info);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("****5432", ((TextView) row.findViewById(R.id.item_card_no_tv)).getText().toString());

		// set the first other card (ICBC ...5432) as settlement card
		lv.performItemClick(row, 0, 0);
		// The row click opens a popup; jiesuan_btn then asks for confirmation, and this dialog
		// confirms with its negative button.
		latestPopup().getContentView().findViewById(R.id.jiesuan_btn).performClick();
		press(waitDialog("设置为结算卡"), AlertDialog.BUTTON_NEGATIVE);
		waitToast("设置为结算卡成功！");
		// The header switches to the chosen ...5432 card once the page has reloaded.
		waitFor("new settlement card", () -> text(cards, R.id.img_card_tv).equals("****5432"));
		assertEquals("中国工商银行", text(cards, R.id.img_bank_tv));

		// remove the old settlement card, now first among the other cards, from the package
		waitFor("old settlement card listed", () -> listCount(cards) == 2
				&& ((CardPackageInfoResVO) lv.getAdapter().getItem(0)).getBankCard().endsWith("4567"));
		// At this point row 0 is the old ...4567 card, as the wait above checked.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		latestPopup().getContentView().findViewById(R.id.yichu_btn).performClick();
		press(waitDialog("移出卡包"), AlertDialog.BUTTON_NEGATIVE);
		waitToast("银行卡已从卡包中删除！");
		// After the removal, one other card is left.
		waitFor("one other card", () -> listCount(cards) == 1);

		// The add button must start YunEditCardPackageActy with operationType 1 and isClearCard 2;
		// the 0 defaults only show up when an extra is missing.
		click(cards, R.id.tianjia_btn);
		Intent add = nextIntent(cards);
		assertEquals(YunEditCardPackageActy.class.getName(), add.getComponent().getClassName());
		assertEquals(1, add.getIntExtra("operationType", 0));
		assertEquals(2, add.getIntExtra("isClearCard", 0));

		// a user's only other card, set as settlement card, no longer stands under the other cards
		CardPackageActy only = cardPackage("13800000002");
		// The second user has exactly one other card; once it becomes the settlement card, the
		// list drops to zero.
		waitFor("the only other card", () -> listCount(only) == 1);
		ListView olv = only.findViewById(R.id.carry_info);
		olv.performItemClick(olv.getAdapter().getView(0, null, olv), 0, 0);
		latestPopup().getContentView().findViewById(R.id.jiesuan_btn).performClick();
		press(waitDialog("设置为结算卡"), AlertDialog.BUTTON_NEGATIVE);
		waitFor("settlement card", () -> text(only, R.id.img_card_tv).equals("****0000"));
		waitFor("no other card", () -> listCount(only) == 0);
	}

	@Test
	public void userCentreIdLevelLinksPhoneAndComingSoon() {
		UserCenterActy centre = open(login("13800000002"), R.id.main_user_center_btn, UserCenterActy.class);
		// The ID line shows the mobile the user logged in with.
		assertEquals("ID：13800000002", text(centre, R.id.img_id_tv));
		// The level line is filled from an answer, so it is waited for.
		assertEquals("当前等级：伙计", waitText(centre, R.id.img_gradle_tv));
		// ids and pages are parallel arrays: each click must start the page at the same index.
		int[] ids = { R.id.bank_btn, R.id.promote_btn, R.id.my_information_btn, R.id.my_store_btn, R.id.feedback_btn,
				R.id.version_update_btn, R.id.instructions_btn };
		Class<?>[] pages = { CardPackageActy.class, ScanCodeRecommendationActy.class, YunPersonalDataActy.class,
				MyShopActy.class, FeedBackActy.class, YunVersionActy.class, GuideActy.class };
		for (int i = 0; i < ids.length; i++) {
			click(centre, ids[i]);
			// nextIntent consumes the started intent, so each pass sees only the intent from its
			// own click.
			assertEquals(pages[i].getName(), nextIntent(centre).getComponent().getClassName());
		}
		// YunVersionActy is also started directly, with an empty intent, to check its title.
		assertEquals("版本信息", text(start(YunVersionActy.class, new Intent()), R.id.plain_title_tv));
		click(centre, R.id.name_card_tv);
		press(waitDialog("是否拨打电话"), AlertDialog.BUTTON_POSITIVE);
		Intent call = nextIntent(centre);
		// Accepting the phone dialog must start a CALL intent for the service number.
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel://4000000000", call.getDataString());
		click(centre, R.id.qr_code_btn);
		// qr_code_btn only shows a dialog, which is dismissed here.
		press(waitDialog("即将发布"), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void upgradePageLevelFeeCountsAndLinks() {
		UpGradeActy up = open(login("13800000001"), R.id.main_upgrade_btn, UpGradeActy.class);
		// For this user the fee is 0.55%, and the counts line reads 3 promoted with 7 more needed.
		assertEquals("当前费率：0.55%", waitText(up, R.id.img_fee_tv));
		assertEquals("当前等级：小二", text(up, R.id.img_gradl_tv));
		assertEquals("已推广3人，还差7人升级为伙计", text(up, R.id.img_gradle_tv));
		click(up, R.id.shanghu_shouyi_btn);
		assertEquals(BusinessIncomeAnalysisActy.class.getName(), nextIntent(up).getComponent().getClassName());
		click(up, R.id.hehuoren_shouyi_btn);
		press(waitDialog("即将发布"), AlertDialog.BUTTON_POSITIVE);
		click(up, R.id.rebate_btn);
		// For this user the grade extra is 1.
		assertEquals(1, next(up, YunReduceTransfeeActy.class).getIntent().getIntExtra("grade", 0));
	}

	@Test
	public void buyUpgradeOrder102AndInvitation() {
		UpGradeActy up = open(login("13800000002"), R.id.main_upgrade_btn, UpGradeActy.class);
		waitText(up, R.id.img_fee_tv);
		click(up, R.id.rebate_btn);
		YunReduceTransfeeActy buy = next(up, YunReduceTransfeeActy.class);
		// For the second user the hj_Rbtn option is hidden; zg_Rbtn is the option bought below.
		assertEquals(View.GONE, buy.findViewById(R.id.hj_Rbtn).getVisibility());
		click(buy, R.id.invitation_btn);
		assertEquals(ScanCodeRecommendationActy.class.getName(), nextIntent(buy).getComponent().getClassName());
		click(buy, R.id.zg_Rbtn);
		click(buy, R.id.payat_once_btn);
		ScanCodeScanpayActy qr = next(buy, ScanCodeScanpayActy.class);
		// The purchase opens the same QR screen as a collection, here with amount 250 and an order
		// URL starting with qr/T.
		assertEquals("金额：250 元", text(qr, R.id.scanpay_money_tv));
		assertTrue(text(qr, R.id.scanpay_qrcode_tv).startsWith("二维码：" + PayBackend.url() + "qr/T"));
	}

	@Test
	public void sharedProfitUsersPerLevel() {
		YunShareUserActy share = open(login("13800000001"), R.id.main_share_user_btn, YunShareUserActy.class);
		// All the per-level counts come from one answer, so only the first is waited for and the
		// rest are read at once.
		assertEquals("直接:2人", waitText(share, R.id.tv_xiaoer_zhijie_num));
		assertEquals("间接:2人", text(share, R.id.tv_xiaoer_jianjie_num));
		assertEquals("直接:1人", text(share, R.id.tv_huoji_zhijie_num));
		assertEquals("间接:0人", text(share, R.id.tv_huoji_jianjie_num));
		assertEquals("直接:1人", text(share, R.id.tv_dianzhang_zhijie_num));
		click(share, R.id.iv_huoji);
		YunShareUserListActy list = next(share, YunShareUserListActy.class);
		// The extra key here is Grade, with a capital G, and iv_huoji gives 2.
		assertEquals(2, list.getIntent().getIntExtra("Grade", 0));
		assertEquals("分润用户列表", text(list, R.id.plain_title_tv));
	}

	@Test
	public void sessionExpiredAndLoggedInElsewhereLeadToLogin() {
		MainActy main = login("13800000001");
		// Expiring this user's sessions on the back end makes the next page's request come back
		// with the session dialog.
		PayBackend.expireSessions("13800000001");
		ReceivablesPageActy page = open(main, R.id.main_receivables_btn, ReceivablesPageActy.class);
		press(waitDialog("会话失效，请重新登陆"), AlertDialog.BUTTON_POSITIVE);
		// Accepting the dialog must start the login screen and finish the page.
		next(page, UserLoginActy.class);
		assertTrue(page.isFinishing());

		main = login("13800000001");
		// A second login with the same password from elsewhere must succeed, which ends the first
		// session.
		assertTrue(PayBackend.loginElsewhere("13800000001", PASSWORD));
		YunShareUserActy share = open(main, R.id.main_share_user_btn, YunShareUserActy.class);
		press(waitDialog("您的账号已经被异地登陆"), AlertDialog.BUTTON_POSITIVE);
		next(share, UserLoginActy.class);
		assertTrue(share.isFinishing());
	}
}
