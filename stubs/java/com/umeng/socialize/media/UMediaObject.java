// Stand-in for the Umeng social SDK (not served on any reachable registry): what can be set as a share's media (an image or a platform's share content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
