/*
 * Holds a String PROXY and an int PORT as mutable process-wide static values.
 */
package cn.zalradex.daoju;

public class GlobalParams {
	public static  String PROXY = "";
	public static  int PORT = 0;
}
