/*
 * Sends a text chat message to the service and reports the result to a Handler. run calls
 * doSentMSG, which posts the text under the Message command and returns the parsed reply, or null.
 * For a ret of 0, prepareMsg turns the ChatLog object into a MsgItem stored in Item; then sendMsg
 * packs either that item or the error code into a Message. A null reply or a missing ret becomes
 * code 119.
 */
package cn.zalradex.Threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.MsgItem;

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
import org.json.JSONException;
import org.json.JSONObject;

public class SendMSGRunnable implements Runnable {

	private static final String TAG = "SendMSGRunnable";
	/**
	 * Static, so each new instance overwrites the cookie string used by all instances.
	 */
	public static String Cookies;
	public static String newCookies;
	public String mContent = null;
	public Handler mHandler;
	public int Userid = 0;
	public int blogId = 0;
	/**
	 * The constructor does not set this, so it stays 0 unless a caller assigns it before run.
	 */
	public int userGender = 0;
	private List<MsgItem> list = new ArrayList<MsgItem>();
	private static Context ctx;

	/**
	 * Written by prepareMsg and read by sendMsg(0), so prepareMsg must run first on the same
	 * instance.
	 */
	MsgItem Item;

	public SendMSGRunnable(String cookies, int blogid, String mcontent,
			int userid, Handler handler) {
		this.mContent = mcontent;
		this.Cookies = cookies;
		this.Userid = userid;
		this.mHandler = handler;
		this.blogId = blogid;
	}

	@Override
	public void run() {
		JSONObject json;
		try {
			// Any failure inside doSentMSG shows up here as null, and a reply without ret throws
			// JSONException. Both send 119.
			json = doSentMSG(mContent);
			if (json != null) {
				int ret = json.getInt("ret");

				prepareMsg(ret, json);

			} else {
				sendMsg(119);// 发送失败，
			}

		} catch (JSONException e) {
			sendMsg(119);// 发送失败，
		}

	}

	/**
	 * Success sends what 1101 with a one-element msgData list holding Item. Codes 118 and 119 keep
	 * their value in what and carry arg1 1114. Any other code sends what 0 with no data. With no
	 * handler, the message is only printed.
	 */
	public void sendMsg(int ret) {

		Message msg = new Message();
		switch (ret) {

		case 0:
			ArrayList listqiao = new ArrayList<MsgItem>();
			listqiao.add(Item);
			msg.what = 1101;
			Bundle b = new Bundle();
			b.putParcelableArrayList("msgData", listqiao);
			msg.setData(b);
			break;
		case 118:
			msg.what = 118;
			msg.arg1=1114;
			break;
		case 119:

			msg.what = 119;
			msg.arg1=1114;
			break;

		}

		if (mHandler != null) {

			mHandler.sendMessage(msg);

		} else {

			System.out.println("mHandler==null");
		}

	}

	/**
	 * Non-zero codes skip the switch and are forwarded unchanged by the closing sendMsg call.
	 */
	public void prepareMsg(int ret, JSONObject json) throws JSONException {
		int msgId = 0;
		String content = null;
		String createTime = null;
		int type = 0;
		int puserId = 0;
		int pgender = 1;
		int status = 1;
		switch (ret) {
		case 0:
			JSONObject msgs = json;
			JSONObject j = msgs.getJSONObject("ChatLog");

			// 构造返回的消息
			msgId = j.getInt("Id");
			content = j.getString("Content");
			createTime = j.getString("SendTime");
			type = j.getInt("Type");
			puserId = j.getInt("SendUserId");
			// The sender's gender is relative to the viewer. If SendUserId equals Userid, it takes
			// userGender; otherwise it takes the other of 1 and 2, so userGender 2 gives 1. Any
			// other userGender leaves the default of 1.
			if (puserId == Userid) {
				// 自己
				pgender = userGender;
			} else {
				if (userGender == 1) {
					pgender = 2;
				} else if (userGender == 2) {
					pgender = 1;
				}

			}

			Log.i(TAG, "应用发送文本：" + puserId + "-" + content + "-" + createTime
					+ "-" + msgId + "-" + pgender + "-" + type + "-" + status
					+ "-" + blogId);
			// status is fixed at 1, and blogId comes from the constructor.
			MsgItem item = new MsgItem(null, puserId, content, createTime,
					msgId, pgender, type, status, blogId);
			Item = item;

			break;
		}
		sendMsg(ret);

	}

	public JSONObject doSentMSG(String msgcontent) throws JSONException {
		JSONObject json = null;
		JSONObject allinfo = null;

		HttpParams timeoutParams = new BasicHttpParams();
		// Allows 12000 ms for connecting and 12000 ms for reading.
		HttpConnectionParams.setConnectionTimeout(timeoutParams, 12000);
		HttpConnectionParams.setSoTimeout(timeoutParams, 12000);
		Map<String, String> parmas = new HashMap<String, String>();

		// The message text is the only form field.
		parmas.put("Content", msgcontent);
		DefaultHttpClient client = new DefaultHttpClient(timeoutParams);

		HttpPost httpPost = new HttpPost(
				"http://www.service.example:80/m_a/v17/mbweb_a.php?c=Message");

		// BasicNameValuePair 存储post请求的数据
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");

			httpPost.setEntity(p_entity);
			if (Cookies != null) {
				// 如果有cookie 填近header
				httpPost.setHeader("Cookie", Cookies);
			}
			HttpResponse response = client.execute(httpPost);

			HttpEntity entity = response.getEntity();

			getCookies(response);

			// A non-JSON body throws here and is caught below, so the method returns null.
			if (entity != null) {
				String info = EntityUtils.toString(entity);
				allinfo = new JSONObject(info);

			}
			json = allinfo;
		}

		catch (Exception e) {
			// Every exception is logged and swallowed, leaving json null for run to report as 119.
			Log.e(TAG, "send failed", e);
		} finally {
			// The client is created per call, so its connection manager is shut down on every
			// path.
			client.getConnectionManager().shutdown();
		}

		return json;

	}

	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();

	}

}
