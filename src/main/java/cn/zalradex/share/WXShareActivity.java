/*
 * Receives responses from the messaging SDK. onCreate builds the IWXAPI handle, registers the app
 * id, and passes the launching intent to a ResponseHandler. onNewIntent does the same for later
 * intents once the handle exists. onActivityResult only logs what comes back.
 */
package cn.zalradex.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Set;

public class WXShareActivity extends Activity {

	private IWXAPI wxApi;
	private int wxFlag = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays the literal "null" if data or its extras are missing, because the exception that
		// follows is caught, or if the extras bundle is empty.
		String result = "null";
		try {
			Bundle b = data.getExtras();
			Set<String> set = b.keySet();
			if (set.size() > 0) {
				result = "result size:" + set.size();
			}
			for (String key : set) {
				Object value = b.get(key);
				Log.d("TestData", "Result:" + key + "   " + value.toString());
			}
		} catch (Exception ex) {

		}
		Log.d("TestData", "onActivityResult   " + requestCode + "   "
				+ resultCode + "   " + result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.handleIntent(getIntent(), new ResponseHandler(this));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (wxApi != null) {
			// setIntent makes later getIntent calls return this newest intent rather than the one
			// that launched the activity.
			setIntent(intent);
			wxApi.handleIntent(intent, new ResponseHandler(this));
		}
	}

}
