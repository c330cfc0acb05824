// Stand-in for the Umeng social SDK (not served on any reachable registry): the share content for the WeChat circle of friends.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
