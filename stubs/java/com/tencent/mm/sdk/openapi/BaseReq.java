// Stand-in for the old WeChat SDK (not served on any reachable registry): a request from WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
