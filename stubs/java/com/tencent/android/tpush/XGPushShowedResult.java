// Stand-in for the Tencent XG push SDK (not served on any reachable registry): a callback argument type; the stand-in never delivers one.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
