/*
 * Starts an Alipay payment for one order and reports the outcome to a listener. The constructor
 * stores the order fields, and pay() builds the order string from them on the calling thread. It
 * then runs the blocking PayTask on a new background thread, reads resultStatus out of the
 * returned string and posts onSuccess or onFailed to the main looper. Any status other than the
 * success code counts as failure, including a missing or unreadable one.
 */
package cn.tortador;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付
 */
public class AliPay {
	// 商户PID和收款账号，占位，发布前换成真实值
	private static final String PARTNER = "2088000000000000";
	private static final String SELLER = "seller@example.com";
	private static final String RESULT_STATUS_SUCCESS = "9000";  //支付成功

	private String orderNo;
	private String subject;
	private String body;
	private String price;
	private String notifyUrl;

	public AliPay(String orderNo, String subject, String body, String price, String notifyUrl) {
		this.orderNo = orderNo;
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.notifyUrl = notifyUrl;
	}

	/**
	 * 在子线程调起支付宝支付，在主线程回调结果
	 */
	public void pay(final Activity activity, final PayResultListener listener) {
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment flow returns, which is why it runs on a
				// separate thread rather than the caller's.
				String result = new PayTask(activity).pay(orderInfo, true);
				final boolean success = RESULT_STATUS_SUCCESS.equals(getResultStatus(result));
				// The callbacks are posted to the main looper so listeners can touch views
				// directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							listener.onSuccess();
						} else {
							listener.onFailed();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Joins key="value" pairs with & in a fixed order, with each order field inserted verbatim
	 * between quotes. The last four pairs are the same for every order.
	 */
	private String getOrderInfo() {
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + orderNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	/**
	 * 从结果串resultStatus={9000};memo={...};result={...}中取出resultStatus
	 */
	private static String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		// For resultStatus={9000};memo={};result={} the key is found at index 0, start moves past
		// the opening brace and end is the next closing brace. The substring between them is the
		// status, and a missing key or brace gives null.
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start == -1) {
			return null;
		}
		start += key.length();
		int end = result.indexOf("}", start);
		return end == -1 ? null : result.substring(start, end);
	}

	public interface PayResultListener {
		void onSuccess();

		void onFailed();
	}
}
