/*
 * Calls the backend: each public method names a path and its form fields, and post() adds desKey,
 * sends a URL-encoded POST to SERVER_URL plus the path, keeps the session cookie, and returns the
 * raw reply. Failures do not throw; they return "-1|9999|Base64(message)", the same shape as a
 * backend error, so callers parse every result one way.
 */
package com.drarorix.cap.utils;

import com.drarorix.cap.encryption.MD5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 后台接口：每个请求都带上客户端的3DES密钥(desKey)，返回后台的原始应答：
 * "1|3DES(json)|Base64(MD5(密文))" 或 "-1|错误码|Base64(错误描述)"
 */
public class RequestApplication {

	/** 网络不通时的错误码 */
	public static final String NET_ERROR_CODE = "9999";
	private static final String SESSION_COOKIE = "CAPSESSION";
	/** 登录后后台发给本机的会话 */
	private static volatile String sessionId;

	/** 登录：mobile 手机号，password 密码（发送其MD5） */
	public static String userLogin(String mobile, String password, String desResStrg) {
		// The password is sent only as its uppercase hex MD5.
		return post("userLogin", desResStrg, "mobile", mobile, "password", MD5.mD5ofStr(password));
	}

	/** 用户等级信息 */
	public static String userGradleInfo(String userId, String desResStrg) {
		return post("userGradleInfo", desResStrg, "userId", userId);
	}

	/** 查询最新版本 */
	public static String getVersionInfo(String versionCode, String desResStrg) {
		return post("getVersionInfo", desResStrg, "versionCode", versionCode);
	}

	/** 卡包：isClearCard 1 结算卡，2 其他银行卡 */
	public static String cardPackageList(String userId, int isClearCard, String desResStrg) {
		return post("cardPackageList", desResStrg, "userId", userId, "isClearCard", String.valueOf(isClearCard));
	}

	/** 从卡包中删除银行卡 */
	public static String deleteCardPackage(String userId, int cardPId, String desResStrg) {
		return post("deleteCardPackage", desResStrg, "userId", userId, "cardPId", String.valueOf(cardPId));
	}

	/** 设为结算卡 */
	public static String setJsuanCard(String userId, int cardPId, String desResStrg) {
		return post("setJsuanCard", desResStrg, "userId", userId, "cardPId", String.valueOf(cardPId));
	}

	/** 分润用户人数 */
	public static String getshareInTheInfo(String userId, String desResStrg) {
		return post("getshareInTheInfo", desResStrg, "userId", userId);
	}

	/** 下单：orderTypeId 100 D0 / 101 D1 / 102 升级，金额单位分，返回二维码地址 */
	public static String wechatPaymentInfo(String userId, String orderTypeId, String strMoneytz,
			String dateStrgId, String dateStrg, String desResStrg) {
		return post("wechatPaymentInfo", desResStrg, "userId", userId, "orderTypeId", orderTypeId,
				"orderAmt", strMoneytz, "orderId", dateStrgId, "orderTime", dateStrg);
	}

	private static String post(String path, String desResStrg, String... nameValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Arguments pair up as name, value; a trailing name without a value is dropped, e.g.
		// ("a","1","b") sends only a=1.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		// desKey is always sent, and it replaces any field of the same name.
		params.put("desKey", desResStrg);
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Only values are URL-encoded, and a null value is sent empty, as in mobile=.
				body.append(e.getKey()).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
			// SERVER_URL is read on each call, so a new server applies to the next request; it
			// must end with / for the path to join.
			conn = (HttpURLConnection) new URL(ConstantsUtil.SERVER_URL + path).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Read once into a local, since another call may replace the shared session meanwhile.
			String sid = sessionId;
			if (sid != null) {
				conn.setRequestProperty("Cookie", SESSION_COOKIE + "=" + sid);
			}
			OutputStream os = conn.getOutputStream();
			os.write(out);
			os.close();
			int status = conn.getResponseCode();
			// Status 400 and above reads the error stream, which may be null and then gives an
			// empty answer.
			InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			String answer = is == null ? "" : read(is);
			String cookie = conn.getHeaderField("Set-Cookie");
			// Only the session cookie is taken; its value runs to the first ';' or the end, e.g.
			// "CAPSESSION=ab12; Path=/" stores "ab12".
			if (cookie != null && cookie.startsWith(SESSION_COOKIE + "=")) {
				int end = cookie.indexOf(';');
				sessionId = cookie.substring(SESSION_COOKIE.length() + 1, end < 0 ? cookie.length() : end);
			}
			// Any status other than 200, or an empty body, becomes an error string naming the
			// status, e.g. 500 ends in "(500)".
			if (status != HttpURLConnection.HTTP_OK || answer.length() == 0) {
				return error("后台应答异常(" + status + ")");
			}
			return answer;
		} catch (Exception e) {
			// Any exception, including a 15 s connect or 30 s read timeout, becomes the network
			// error reply.
			return error("网络连接失败，请稍后重试");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String error(String msg) {
		return "-1|" + NET_ERROR_CODE + "|"
				+ Base64.getEncoder().encodeToString(msg.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		is.close();
		// Decoded as UTF-8 and trimmed, so trailing newlines do not end up in the last field.
		return bos.toString("UTF-8").trim();
	}
}
