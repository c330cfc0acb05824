// Stand-in for the Umeng update SDK (not served on any reachable registry): the answer of an update check; the stand-in never offers an update, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
