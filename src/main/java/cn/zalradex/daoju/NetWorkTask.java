/*
 * Runs one POST request off the main thread and hands the response to a listener. executeProxy
 * must be the entry point: it copies the listener and context from the first Params and can show a
 * waiting dialog, which onPostExecute dismisses before reporting.
 */
package cn.zalradex.daoju;

import android.content.Context;
import android.os.AsyncTask;

import cn.zalradex.data.JDialog;
import cn.zalradex.data.ModeType;

public class NetWorkTask extends AsyncTask<Params, Integer, Object> {
	
	private OnResultListener onResultListener;
	private Context mContext;
	private int mTag;
	private JDialog jDialog;
	private final static String TAG = "NetWorkTask";

	@Override
	protected Object doInBackground(Params... params) {
		HttpClientUtil clientUtil = new HttpClientUtil(mContext);
		// Only the first Params is used; any later ones are ignored.
		String result = clientUtil.sendPost(params[0].url, params[0].params);
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (jDialog != null) {
			jDialog.dismiss();
		}
		 if (onResultListener != null) {
			// 无数据
			int errorCode = 0;
			if (result == null) {
				// A null response is reported as error code 100 with a null result; anything else
				// goes out with code 0.
				errorCode = 100;
			}
			onResultListener
					.onGetResult(errorCode == 100 ? null : result, errorCode);
		}
	}

	public final AsyncTask<Params, Integer, Object> executeProxy(
			Params... params) {
		onResultListener = params[0].listener;
		mContext = params[0].context;
		if (params[0].isShowProgress) {
			jDialog = new JDialog(mContext, "","正在加载", 0,
					ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
			jDialog.show();
		}
		return super.execute(params);
	}
}
