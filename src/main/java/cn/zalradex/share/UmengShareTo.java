/*
 * Configures a UMSocialService before its share panel opens, in one static call that keeps no
 * state of its own. Two handlers built from the same app credentials are registered, the second
 * marked for Moments. Each share media object gets an identical title, text, target URL and image.
 */
package cn.zalradex.share;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 友盟分享：加入微信好友和朋友圈两个平台，并给每个平台设好标题、文字、链接和图片。之后由
 * controller.openShare 打开分享面板。
 */
public class UmengShareTo {
	// 微信 appid / appsecret
	private static final String WX_APPID = "YOUR_WECHAT_APP_ID";
	private static final String WX_APPSECRET = "YOUR_WECHAT_APP_SECRET";

	public static void shareTo(String title, String content, String targetUrl, UMImage image,
			UMSocialService controller, Context ctx) {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(ctx, WX_APPID, WX_APPSECRET);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(ctx, WX_APPID, WX_APPSECRET);
		// This flag is the only difference between the two handlers.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// Plain text kept as the controller's default share content, alongside the per-platform
		// media set below.
		controller.setShareContent(content);

		CircleShareContent circle = new CircleShareContent();
		circle.setShareContent(content);
		circle.setTitle(title);
		circle.setTargetUrl(targetUrl);
		circle.setShareImage(image);
		controller.setShareMedia(circle);

		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setShareContent(content);
		weixin.setTitle(title);
		weixin.setTargetUrl(targetUrl);
		weixin.setShareImage(image);
		controller.setShareMedia(weixin);
	}
}
