/*
 * Handles the WeChat callbacks for the activity it is given, closing that activity after each one.
 */
package cn.zalradex.share;

import android.app.Activity;
import android.widget.Toast;

import cn.zalradex.R;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调：分享的结果以提示告诉用户，然后关闭接收回调的页面。
 */
public class ResponseHandler implements IWXAPIEventHandler {
	private Activity mActivity;

	public ResponseHandler(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not processed; the activity just closes.
		mActivity.finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		int text;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			text = R.string.share_ok;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			text = R.string.share_cancel;
			break;
		// Every code other than success and user cancel, including any unlisted one, shows the
		// failure text.
		default:
			text = R.string.share_failed;
			break;
		}
		Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
		mActivity.finish();
	}
}
