// Stand-in for the Umeng social SDK (not served on any reachable registry): an SSO handler that forwards an activity result to the SDK.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// the stand-in's sign-in never goes through another app, so there is no result to take
	}
}
