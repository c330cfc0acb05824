// Stand-in for the Umeng social SDK (not served on any reachable registry): the entity handed to client listeners; it carries nothing the app reads.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
