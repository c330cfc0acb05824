/*
 * Posts a position string to the service and reports the result to a Handler. run calls doSentMSG,
 * which sends the text as the Pos field under the Position command and returns the parsed reply,
 * or null. For a ret of 0, prepareMsg copies ChatLog values into instance fields, and sendMsg then
 * reads those fields into a Bundle. Null replies and JSON errors become code 119.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.MsgItem;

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
import org.json.JSONException;
import org.json.JSONObject;

public class SendPositionRunnable implements Runnable {

	private static final String TAG = "SendPositionRunnable";
	public String pContent = null;
	public int userid;
	public int userGender;
	/**
	 * Static, so each constructor call replaces the cookie string that every instance sends.
	 */
	public static String Cookies;
	public static String newCookies;

	private List<MsgItem> list = new ArrayList<MsgItem>();

	private Handler mHandler;

	private MsgItem Item;

	/**
	 * Filled by prepareMsg on success and read by sendMsg, so they hold only the latest reply for
	 * this instance.
	 */
	private int msgId;
	private String content;
	private String createTime;
	private int type;
	private int puserId;
	private int pgender = 1;
	private int status = 1;

	/**
	 * Unlike the chat senders, this constructor takes usergender and has no blog id.
	 */
	public SendPositionRunnable(String cookies, String pcontent, int userid,
			int usergender, Handler handler) {
		this.pContent = pcontent;
		this.Cookies = cookies;
		this.userid = userid;
		this.userGender = usergender;
		this.mHandler = handler;
	}

	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();

	@Override
	public void run() {
		try {
			JSONObject json = doSentMSG(pContent);
			// doSentMSG returns null when the request fails or the body is not JSON, and getInt
			// throws if ret is missing. Both paths lead to 119.
			if (json != null) {
				int ret = json.getInt("ret");
				prepareMsg(ret, json);
			} else {
				sendMsg(119);// 发送失败，
			}

		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}

	}

	public void sendMsg(int ret) {

		Message msg = new Message();
		Bundle b = new Bundle();
		switch (ret) {

		// Success sends what 1109. msgId and msgTime come from the reply, but msgContent is the
		// text that was sent, msgGender is userGender, and msgStatus is fixed at 1.
		case 0:
			msg.what = 1109;
			b.putInt("msgId", msgId);
			b.putInt("msgGender", userGender);
			b.putString("msgContent", pContent);
			b.putInt("msgStatus", 1);
			b.putString("msgTime", createTime);
			Log.i(TAG, msgId + "-" + userGender + "-" + pContent + "-"
					+ createTime);
			msg.setData(b);
			break;
		// Codes 118 and 119 keep their value in what and carry arg1 1117. Any other code sends
		// what 0 with an empty bundle.
		case 118:
			msg.what = 118;
			msg.arg1 = 1117;
			break;
		case 119:

			msg.what = 119;
			msg.arg1 = 1117;
			break;

		}

		// mHandler is used without a null check, so it must be non-null.
		mHandler.sendMessage(msg);
	}

	public void prepareMsg(int ret, JSONObject json) throws JSONException {

		// Only ret 0 reads ChatLog. Every code, including 0, then reaches sendMsg unchanged.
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
			// If SendUserId equals userid, the sender takes userGender; otherwise it takes the
			// other of 1 and 2. Any other userGender leaves the default of 1.
			if (puserId == userid) {
				// 自己
				pgender = userGender;
			} else {
				if (userGender == 1) {
					pgender = 2;
				} else if (userGender == 2) {
					pgender = 1;
				}

			}

			break;
		}
		sendMsg(ret);

	}

	public JSONObject doSentMSG(String msgcontent) throws JSONException {
		JSONObject json = null;
		JSONObject allinfo = null;

		HttpParams timeoutParams = new BasicHttpParams();
		// Allows 20000 ms each for connecting and for reading.
		HttpConnectionParams.setConnectionTimeout(timeoutParams, 20000);
		HttpConnectionParams.setSoTimeout(timeoutParams, 20000);
		Map<String, String> parmas = new HashMap<String, String>();
		// The caller's text is sent as given, as the only form field, Pos.
		parmas.put("Pos", msgcontent);
		Log.i(TAG, "参数Pos:" + msgcontent);
		DefaultHttpClient client = new DefaultHttpClient(timeoutParams);

		HttpPost httpPost = new HttpPost(
				"http://www.service.example:80/m_a/v17/mbweb_a.php?c=Position");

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

			if (entity != null) {
				String info = EntityUtils.toString(entity);
				// A body that is not JSON is caught here, which leaves allinfo null so that run
				// reports 119.
				try {
					Log.i(TAG, "服务器返回：" + info);

					allinfo = new JSONObject(info);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			json = allinfo;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The per-call client's connection manager is shut down whatever the outcome.
			client.getConnectionManager().shutdown();
		}

		return json;

	}

	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();

	}
}
