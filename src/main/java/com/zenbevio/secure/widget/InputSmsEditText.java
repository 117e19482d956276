package com.zenbevio.secure.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zenbevio.secure.e.SecureUtils;
import com.zenbevio.secure.e.SmsContentObserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拦截短信。并自动填充
 */
public class InputSmsEditText extends InputEditText {

    VerifyCodeReceiver mReceiver = null;
    /**
     * Both match strings start empty, which makes getVerifyCode return an empty string until
     * updateSmsInfo sets them.
     */
    String mMoneyOrder = "";
    String mShortCardno = "";
    private Context mContext;
	private SmsContentObserver smsContentObserver;
    Handler mHandler = new VerifyCodeHandler(this);
    
    /**
     * Same value as the literal 10 that VerifyCodeHandler switches on.
     */
    private static final int MSG_OUTBOXCONTENT = 10;

    public InputSmsEditText(Context context) {
        super(context);
        this.mContext = context;
        constructInputSmsView(context);
    }

    public InputSmsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        constructInputSmsView(context);
    }

    public InputSmsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        constructInputSmsView(context);
    }

    /**
     * 初始化
     */
    private void constructInputSmsView(Context context) {
        // 8 dp of horizontal padding on both sides and none vertically.
        this.setPadding(SecureUtils.dipToPx(context, 8.0F), 0, SecureUtils.dipToPx(context, 8.0F), 0);
    }

    /**
     * 获取短信验证码（6位数字），短信需包含银行卡后四位及订单信息，否则返回空串
     */
    final String getVerifyCode(String src) {
        String verifyCode = "";
        // Takes the first run of six digits; inside a longer run such as "12345678", find returns
        // "123456".
        Pattern p = Pattern.compile("[0-9]{6}");
        Matcher m = p.matcher(src);
        if (m.find()) {
            verifyCode = m.group();
        }

        // 校验短信验证码是否为本订单
        if (TextUtils.isEmpty(verifyCode)) {
            verifyCode = "";
        }
        else if (!TextUtils.isEmpty(mShortCardno) && (src.indexOf(mShortCardno) != -1)) {
            // 短信包含银行卡后四位
            if (!TextUtils.isEmpty(mMoneyOrder) && (src.indexOf(mMoneyOrder) != -1)) {
                // 短信包含订单信息
            }
            else {
                // The card suffix is present but the order text is empty or missing, so the code
                // is rejected.
                verifyCode = "";
            }
        }
        else {
            // An empty card suffix or one absent from the message rejects the code.
            verifyCode = "";
        }
        // Example: with suffix "8888" and order "20.00", the body "card 8888 paid 20.00 code
        // 123456" returns "123456"; dropping "20.00" from it returns "".
        return verifyCode;
    }

	/**
	 * 验证码 注册ContentObserver
	 */
	private void initSMSReceiver(Handler handler) {
		boolean hasSmsPermission = false;
		try {
			PackageManager pm = mContext.getPackageManager();
			// The flag reflects only the permission list the package requests in its manifest.
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String permName : info.requestedPermissions) {
					if (permName.equals(Manifest.permission.READ_SMS)) {
						hasSmsPermission = true;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure the flag stays false and no observer is registered.
			e.printStackTrace();
		}
		// 拥有读取短信权限时，注册ContentObserver
		if (hasSmsPermission && SecureUtils.canObserveSms()) {
			// One observer instance is created and reused across attach and detach cycles.
			if (smsContentObserver == null) {
				smsContentObserver = new SmsContentObserver(getContext(), handler);
			}

			// 监听短信数据库变化
			Uri uri = Uri.parse("content://sms");
			getContext().getContentResolver().registerContentObserver(uri, true, smsContentObserver);
		}
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is created once but re-registered on every attach with a fresh adapter.
        if (null == mReceiver) {
            mReceiver = new VerifyCodeReceiver(getContext());
        }
        mReceiver.register(new VerifyCodeInterceptAdapter(this));
        initSMSReceiver(mHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mReceiver) {
            mReceiver.unRegister();
        }
		// The observer field is kept after unregistering, so the next attach registers the same
		// instance again.
		if (smsContentObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(smsContentObserver);
		}
    }

	/**
	 * 更新短信信息
	 */
	public void updateSmsInfo(String shortCardno, String moneyOrder) {
		this.mMoneyOrder = moneyOrder;
		this.mShortCardno = shortCardno;
	}

}
