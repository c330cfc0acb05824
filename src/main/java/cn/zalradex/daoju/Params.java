/*
 * Request description for NetWorkTask: URL, form fields, context, result callback and
 * progress-dialog flag.
 */
package cn.zalradex.daoju;

import android.content.Context;

import java.util.Map;

public class Params {
	public String  url;
	public Map<String, String> params;
	public Context context;
	public OnResultListener listener;
	//加载时是否显示提示框
	public boolean isShowProgress = false;

	
}
