package com.drarorix.cap.utils;

import static org.junit.Assert.assertEquals;

import com.drarorix.cap.backend.PayBackend;
import com.drarorix.cap.encryption.Des3;

import it.sauronsoftware.base64.Base64;

import org.junit.Test;

/** The client's own error path: with the back end down a request answers -1|9999|Base64(message). */
public class RequestApplicationTest {

	@Test
	public void backEndDownIs9999() throws Exception {
		PayBackend.start(0);
		PayBackend.stop();
		String[] parts = RequestApplication.userLogin("13800000001", "123456", Des3.generate32Key()).split("\\|");
		assertEquals("-1", parts[0]);
		assertEquals("9999", parts[1]);
		assertEquals("网络连接失败，请稍后重试", new String(Base64.decode(parts[2].getBytes("UTF-8")), "UTF-8"));
	}
}
