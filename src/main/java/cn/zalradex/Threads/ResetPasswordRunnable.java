/*
 * Requests and completes a password reset, either by phone with an SMS code or by e-mail, and
 * reports the server's "ret" code to a Handler. Each constructor sets the Type mode and
 * precomputes Key, an MD5 hash of a fixed prefix, the identifier and mkey. doRegister() posts the
 * fields for that mode to the GetPassword endpoint. run() reads "ret" from the reply, uses 119 for
 * a null reply or any exception, and passes it to sendMsg().
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.MsgItem;
import cn.zalradex.md5.MD5Unti;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ResetPasswordRunnable implements Runnable {
	private static final String TAG = "ResetPasswordRunnable";

	public static String Cookies = null; // 网站返回cookie
	public static String newCookies = null; // 网站返回cookie
	public String Password = null;
	public int userid = 0;
	public String Tel = null;
	public String ta_Tel = null;

	DiaryItem Item;

	private List<MsgItem> list = new ArrayList<MsgItem>();
	private Handler mHandler;
	private String Code = null;
	private String Key;

	/**
	 * Holds the last code reported by run(); -1 until run() finishes.
	 */
	private int ret = -1;
	private String RegTime = null;
	/**
	 * Mode selector: 1 requests an SMS code, 2 submits the code and a new password, 3 resets by
	 * e-mail.
	 */
	private int Type = 0;
	private String UserEmail = null;
	/**
	 * Appended last to every string hashed into Key, so the server must use the same value.
	 */
	private final String mkey = "MKEY_PLACEHOLDER";

	public ResetPasswordRunnable(String tel, String code, String newpassword,
			Handler handler) {
		// 第一次找回密码时，需要输入新密码
		this.Password = newpassword;
		this.Tel = tel;
		this.mHandler = handler;
		this.Code = code;
		// The hash covers the prefix, phone, code and mkey in that order. For tel "138" and code
		// "42", the input is "lovelog.example13842" followed by mkey.
		this.Key = MD5Unti.MD5Util.MD5("lovelog.example" + tel + code + mkey);
		System.out.println(tel + " " + code + " " + Key);
		this.Type = 2; // 请求修改
	}

	public ResetPasswordRunnable(String tel, Handler handler) {
		this.Tel = tel;
		this.mHandler = handler;
		this.Key = MD5Unti.MD5Util.MD5("lovelog.example" + tel + mkey);
		this.Type = 1;
	}

	public ResetPasswordRunnable(Handler handler, String email) {
		this.UserEmail = email;
		this.Key = MD5Unti.MD5Util.MD5("lovelog.example" + email + mkey);
		this.Type = 3;
		this.mHandler = handler;
	}

	public void run() {
		try {
			JSONObject json = doRegister();
			// Failure to parse "ret" throws, and the catch below also reports 119.
			ret = (json != null) ? json.getInt("ret") : 119;

			sendMsg(ret);

		} catch (Exception e) {
			sendMsg(119);
		}

	}

	/*
	 * 发送消息
	 */
	public void sendMsg(int ret) {
		Message msg = new Message();
		// Each code becomes msg.what unchanged; only 0 adds a Bundle, holding RegTime.
		switch (ret) {
		case 0:
			msg.what = 0;
			Bundle b = new Bundle();
			b.putString("RegTime", RegTime);
			msg.setData(b);
			break;
		case 1:
			msg.what = 1;
			break;
		case 119:
			msg.what = 119;
			break;
		case 166:
			msg.what = 166;
			break;
		case 167:
			msg.what = 167;
			break;
		case 169:
			msg.what = 169;
			break;
		case 999:
			msg.what = 999;
			break;
		default:
			msg.what = ret;
			break;
		}
		mHandler.sendMessage(msg);
	}

	public JSONObject doRegister() {
		JSONObject json = null;
		JSONObject allinfo = null;

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);

		Map<String, String> parmas = new HashMap<String, String>();
		// 请求短信时传递手机号和Key
		if (Type == 1 || Type == 2) {
			parmas.put("Tel", this.Tel);
			parmas.put("Time", Key);

		}
		if (Type == 2) {
			parmas.put("Password", Password);
			parmas.put("Code", Code);
		}
		if (Type == 3) {
			// E-mail mode sends only the hash and the address.
			parmas.put("Time", Key);
			parmas.put("Email", UserEmail);
		}
		// Both the connect and the read wait are capped at 20 seconds.
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String API_URL = "http://www.lovelog.example:80/m_a/v17/mbweb_a.php?";
		Log.i(TAG, "短信发送接口：" + API_URL);
		// All three modes post to the same GetPassword command and differ only in their fields.
		HttpPost httpPost = new HttpPost(API_URL + "c=GetPassword");
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}
		try {

			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			httpPost.setEntity(p_entity);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			getCookies(response);

			if (entity != null) {
				String info = EntityUtils.toString(entity);
				allinfo = new JSONObject(info);
			}
			json = allinfo;

		} catch (IllegalStateException e) {
			e.printStackTrace();
			json = null;
		} catch (IOException e) {
			e.printStackTrace();
			json = null;
		} catch (Exception e) {
			json = null;
		} finally {
			client.getConnectionManager().shutdown();
		}

		return json;

	}

	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}
}
