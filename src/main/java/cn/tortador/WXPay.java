/*
 * Static helpers that send a payment request or a webpage share to WeChat through its open SDK.
 * Both go through createApi, which registers the app id; when WeChat is missing, createApi shows a
 * toast and returns null, and the caller then just returns. pay fills a PayReq from the server's
 * prepay id, a fresh nonce and the current time in seconds. It signs the request with an MD5 over
 * the fields in key order plus the API key, upper-cased.
 */
package cn.tortador;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 微信支付、微信分享
 */
public class WXPay {
	// 微信开放平台的AppID、商户号和API密钥，占位，发布前换成真实值
	private static final String APP_ID = "wx0000000000000000";
	private static final String PARTNER_ID = "0000000000";
	private static final String API_KEY = "";

	/**
	 * 调起微信支付
	 * @param prepayId 服务器返回的预支付交易会话ID
	 */
	public static void pay(Activity activity, String prepayId) {
		IWXAPI api = createApi(activity);
		if (api == null) {
			return;
		}

		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// A random UUID without its hyphens gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Whole seconds, e.g. 12345678 ms becomes 12345.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Pairs are joined in ascending key order (appid, noncestr, package, partnerid, prepayid,
		// timestamp) with key appended last. md5 returns lowercase hex, which is upper-cased here.
		req.sign = md5("appid=" + req.appId
				+ "&noncestr=" + req.nonceStr
				+ "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp
				+ "&key=" + API_KEY).toUpperCase();
		api.sendReq(req);
	}

	/**
	 * 分享网页到微信
	 * @param scene 0：微信好友，1：朋友圈
	 */
	public static void share2weixin(Context context, String title, String desc, String url, int scene) {
		IWXAPI api = createApi(context);
		if (api == null) {
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Suffixing the millisecond time gives each share request its own transaction string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Any scene other than 1, not only 0, goes to a chat session.
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 注册到微信，没有安装微信时提示并返回null
	 */
	private static IWXAPI createApi(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
			return null;
		}
		return api;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 and formatting with %02x gives two lowercase hex digits per
				// byte, e.g. byte -1 prints as ff, so a 16-byte digest becomes 32 characters.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			// Turns the checked exceptions from the digest lookup and the UTF-8 encoding into an
			// unchecked one.
			throw new RuntimeException(e);
		}
	}
}
