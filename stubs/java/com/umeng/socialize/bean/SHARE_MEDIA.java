// Stand-in for the Umeng social SDK (not served on any reachable registry): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, RENREN
}
