// Stand-in for the old WeChat SDK (not served on any reachable registry): WeChat's answer to a share, with its error code.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
