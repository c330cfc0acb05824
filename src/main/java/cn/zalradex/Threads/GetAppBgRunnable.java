/*
 * Requests background data from the AppBg endpoint, optionally for one user, and passes the raw
 * reply text to a Handler. run calls doPhotolist, which stores the body in jsonbg, or leaves
 * jsonbg null on any failure. A null body is reported as 119. Otherwise prepareMsg reads the "ret"
 * code and sendMsg builds the Message. Cookies is static, so each constructor call replaces the
 * value that every instance sends.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.Cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppBgRunnable implements Runnable {
	private static HttpParams httpParameters;
	public int Page = 0;
	public int UserId = 0;
	public static String Cookies;
	public int BlogId = 0;
	public int TaID = 0;
	public int userGender;
	private Handler mHandler;
	/**
	 * Passed into prepareMsg only as a starting value, which the parsed "ret" replaces there.
	 */
	private int ret = -1;
	private String jsonbg = null;
	

	public GetAppBgRunnable(String Cookies1,
			int p, int UID, Handler mHandler1) {
		this.Page = p;
		this.mHandler = mHandler1;
		this.Cookies = Cookies1;
		this.UserId = UID;
	}

	@Override
	public void run() {
		this.doPhotolist();
		if(jsonbg!=null){
			this.prepareMsg(ret);
		}else{
			sendMsg(119);
		}
	}

	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		switch (ret) {
		case 0:
			msg.what = 1;
			// 2 when a UserId was sent, 1 otherwise; for example, UserId 5 gives 2.
			msg.arg1 = this.UserId > 0 ? 2 : 1;
			// The unparsed reply text is forwarded, so the receiver must parse it itself.
			bundle.putString("msgData", jsonbg);
			msg.setData(bundle);
			break;
		case 119:
			msg.what = 119;
			break;
		case 118:
			msg.what = 118;
			break;
		case 110:
			msg.what = 110;
			break;
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The parameter is reassigned from the reply's "ret". If the text isn't JSON or has no integer
	 * "ret", 119 is sent and the early return keeps it to one message.
	 */
	public void prepareMsg(int ret) {
		try {
			JSONObject json = new JSONObject(jsonbg);
			ret = json.getInt("ret");
		} catch (JSONException e) {
			e.printStackTrace();
			this.sendMsg(119);
			return;
		}
		this.sendMsg(ret);
	}

	public void doPhotolist() {
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("Page", String.valueOf(Page));
		// A UserId of 0 or less is left out of the form.
		if (UserId > 0) {
			parmas.put("UserId", String.valueOf(UserId));
		}
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				7000);
		HttpConnectionParams.setSoTimeout(httpParameters,
				7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String API_URL = "http://www.app.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost = new HttpPost(API_URL + "c=AppBg");
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Iterator iterator = parmas.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				pairs.add(new BasicNameValuePair(key, (String) parmas.get(key)));
			}
		}

		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			httpPost.setEntity(p_entity);
			if (Cookies != null) {
				httpPost.setHeader("Cookie", Cookies);
			}
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			this.getCookies(response);
			if (entity != null) {
				String info = EntityUtils.toString(entity);
				// Stays null if execute or the read throws, or if the reply has no body; run
				// reports that as 119.
				jsonbg = info;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public void getCookies(HttpResponse response) {
		Cookie cook = new Cookie(response);
		cook.getCookies();
	}
}
