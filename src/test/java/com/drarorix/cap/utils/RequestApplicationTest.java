package com.drarorix.cap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarorix.cap.backend.PayBackend;
import com.drarorix.cap.encryption.Des3;
import com.drarorix.cap.encryption.MD5;
import com.drarorix.cap.vo.ScanGradleInfoResVO;
import com.drarorix.cap.vo.UserLoginResVO;
import com.google.gson.Gson;

import it.sauronsoftware.base64.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the app's network jobs rest on, against the running back-end stand-in. */
public class RequestApplicationTest {

	private final String key = Des3.generate32Key();

	@Before
	public void start() throws Exception {
		PayBackend.start(0);
	}

	@After
	public void stop() {
		PayBackend.stop();
	}

	/** What every activity does with a "1|cipher|md5" answer: MD5 check, then 3DES decode. */
	private <T> T open(String answer, Class<T> type) throws Exception {
		String[] parts = answer.split("\\|");
		assertEquals(answer, "1", parts[0]);
		String md5 = new String(Base64.decode(parts[2].getBytes("UTF-8")));
		assertEquals(MD5.mD5ofStr(parts[1]), md5);
		return new Gson().fromJson(Des3.decode(parts[1], key), type);
	}

	private static String[] refused(String answer) throws Exception {
		String[] parts = answer.split("\\|");
		assertEquals(answer, "-1", parts[0]);
		return new String[] { parts[1], new String(Base64.decode(parts[2].getBytes("UTF-8")), "UTF-8") };
	}

	@Test
	public void des3RoundTripWith32CharKey() throws Exception {
		assertEquals(32, key.length());
		String json = "{\"reqMsg\":\"登录成功\"}";
		String cipher = Des3.encode(json, key);
		assertEquals(json, Des3.decode(cipher, key));
		assertFalse(cipher.equals(Des3.encode(json, Des3.generate32Key())));
	}

	@Test
	public void loginThenGradeInfo() throws Exception {
		UserLoginResVO user = open(RequestApplication.userLogin("13800000001", "123456", key), UserLoginResVO.class);
		assertEquals("0000", user.getReqCode());
		assertEquals("10001", user.getUserId());
		assertEquals("1", user.getBankStatus());
		assertEquals(2, user.getLoginSystemMsg().size());
		ScanGradleInfoResVO grade = open(RequestApplication.userGradleInfo("10001", key), ScanGradleInfoResVO.class);
		assertEquals(1, grade.getGrade());
		assertEquals(3, grade.getEffectiveNums());
		assertEquals(7, grade.getNextEffectiveNums());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		UserLoginResVO user = open(RequestApplication.userLogin("13800000001", "654321", key), UserLoginResVO.class);
		assertEquals("1002", user.getReqCode());
		assertEquals(null, user.getUserId());
	}

	@Test
	public void tamperedCipherFailsTheMd5Check() throws Exception {
		RequestApplication.userLogin("13800000001", "123456", key);
		String[] parts = RequestApplication.userGradleInfo("10001", key).split("\\|");
		String tampered = (parts[1].charAt(0) == 'A' ? "B" : "A") + parts[1].substring(1);
		String md5 = new String(Base64.decode(parts[2].getBytes("UTF-8")));
		assertTrue(MD5.mD5ofStr(parts[1]).equals(md5));
		assertFalse(MD5.mD5ofStr(tampered).equals(md5));
	}

	@Test
	public void noLiveLoginIs9990AndNewerLoginElsewhereIs9991() throws Exception {
		RequestApplication.userLogin("13800000001", "123456", key);
		assertTrue(PayBackend.loginElsewhere("13800000001", "123456"));
		String[] elsewhere = refused(RequestApplication.cardPackageList("10001", 1, key));
		assertEquals("9991", elsewhere[0]);

		RequestApplication.userLogin("13800000001", "123456", key);
		PayBackend.expireSessions("13800000001");
		String[] expired = refused(RequestApplication.getshareInTheInfo("10001", key));
		assertEquals("9990", expired[0]);
		assertEquals("会话失效，请重新登陆", expired[1]);
		// another user's id with this login is no live login either
		RequestApplication.userLogin("13800000001", "123456", key);
		assertEquals("9990", refused(RequestApplication.userGradleInfo("10002", key))[0]);
	}
}
