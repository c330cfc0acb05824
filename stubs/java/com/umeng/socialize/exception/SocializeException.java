// Stand-in for the Umeng social SDK (not served on any reachable registry): the error handed to onError.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
