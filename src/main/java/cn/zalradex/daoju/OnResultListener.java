/*
 * Callback receiving a NetWorkTask result with error code 0, or null with 100.
 */
package cn.zalradex.daoju;

public interface OnResultListener {

	void onGetResult(Object result, int errorCode);

}
