/*
 * Runs one account or blog setting change off the UI thread and reports the outcome through an
 * Android Handler. run() calls doModify(), which picks form fields and the endpoint from the
 * CLASS_NAME type and POSTs them with the stored cookie. It then reads the integer "ret" from the
 * JSON reply and passes it to sendMsg(), which turns it into a Message. A missing reply or a JSON
 * error is reported as 119. The static Cookies value is shared by every instance, so the most
 * recent constructor call decides which cookie all later requests send.
 */
package cn.zalradex.Threads;

import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.ModeType;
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

public class ModifyRunnable implements Runnable {

	/**
	 * Static and overwritten by each constructor; doModify() sends it as the raw Cookie header
	 * whenever it is non-null.
	 */
	public static String Cookies = null; // 网站返回cookie
	public static String newCookies = null; // 网站返回cookie
	public String mContent = null;
	public int Userid = 0;
	public int blogId = 0;
	public int userGender = 0;
	MsgItem Item;

	private List<MsgItem> list = new ArrayList<MsgItem>();
	private String Url = null;

	public Handler mHandler;
	/**
	 * Single-value types (MODIFYNICK, MODIFYDOMAIN) read ModifyContent; pair types (BLOGPRIVACY,
	 * MODIFYPASSWORD, INVITE_TA) read ModifyContent1 and ModifyContent2, so the constructor used
	 * must match the type.
	 */
	private String ModifyContent = null;
	private String ModifyContent1 = null;
	private String ModifyContent2 = null;

	private ModeType.CLASS_NAME Type;

	/**
	 * 单个参数的修改
	 * 
	 * @param Url
	 *            cookie
	 * @param ModifyContent
	 *            修改内容
	 * @param MODIFYTYPE
	 *            修改类型
	 * @param handler
	 */
	public ModifyRunnable(String Url, String ModifyContent,
			ModeType.CLASS_NAME MODIFYTYPE, Handler handler) {
		// The first argument is stored as the cookie string, not as the address; the request
		// address is the fixed Set endpoint assigned below.
		this.Cookies = Url;
		this.mHandler = handler;
		this.Type = MODIFYTYPE;
		this.ModifyContent = ModifyContent;
		this.Url = "http://www.lovelog.example:80/m_a/v17/mbweb_a.php?c=Set";
	}

	/**
	 * 两个参数的修改
	 * 
	 * @param Url
	 *            cookie
	 * @param ModifyContent
	 *            第一个修改内容
	 * @param ModifyContent1
	 *            第二个修改内容
	 * @param MODIFYTYPE
	 *            修改类型
	 * @param handler
	 */
	public ModifyRunnable(String Url, String ModifyContent,
			String ModifyContent1, ModeType.CLASS_NAME MODIFYTYPE, Handler handler) {
		this.Cookies = Url;
		this.mHandler = handler;
		this.Type = MODIFYTYPE;
		// Fills only the pair fields and leaves ModifyContent null, so this constructor suits only
		// the pair-based types.
		this.ModifyContent1 = ModifyContent;
		this.ModifyContent2 = ModifyContent1;
		this.Url = "http://www.lovelog.example:80/m_a/v17/mbweb_a.php?c=Set";
	}

	public void run() {
		try {
			JSONObject json = doModify();

			// A null result means the request or parsing failed inside doModify(); 119 is the
			// shared failure code.
			if (json != null) {
				int ret = json.getInt("ret");
				sendMsg(ret);
			} else
				sendMsg(119);

		} catch (JSONException e) {
			sendMsg(119);
		}

	}

	/*
	 * 发送消息
	 */
	public void sendMsg(int ret) {
		Message msg = new Message();
		// Listed server codes pass through unchanged as msg.what. Success becomes what 1. A code
		// that is not listed leaves what at the Message default of 0.
		switch (ret) {
		case 0:
			msg.what = 1;
			switch (Type) {
			case BLOGPRIVACY:
				// The setting name chooses arg1, and the value string must parse as an int. For
				// example, ModifyContent1 "OpenAlbum" with ModifyContent2 "1" gives arg1 2 and
				// arg2 1.
				if (ModifyContent1.equals("OpenView")) {
					msg.arg1 = 1;
				} else if (ModifyContent1.equals("OpenAlbum")) {
					msg.arg1 = 2;
				} else if (ModifyContent1.equals("OpenComment")) {
					msg.arg1 = 3;
				}
				msg.arg2 = Integer.parseInt(ModifyContent2);
				mHandler.sendMessage(msg);
				return;
			default:
				break;
			}
			break;
		case 101:
			msg.what = 101;
			break;
		case 103:
			msg.what = 103;
			break;
		case 106:
			msg.what = 106;
			break;
		case 117:
			msg.what = 117;
			break;
		case 118:
			msg.what = 118;
			break;
		case 119:
			msg.what = 119;
			break;
		case 125:
			msg.what = 125;
			break;
		case 127:
			msg.what = 127;
			break;
		case 161:
			msg.what = 161;
			break;
		case 208:
			msg.what = 208;
			break;
		}
		// Every path sends one message, except the BLOGPRIVACY success, which has already sent its
		// message and returned.
		mHandler.sendMessage(msg);
	}

	public JSONObject doModify() throws JSONException {
		JSONObject json = null;
		JSONObject allinfo = null;

		HttpParams httpParameters = new BasicHttpParams();
		// Both the connect and the read wait are capped at 12 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 12000);
		HttpConnectionParams.setSoTimeout(httpParameters, 12000);

		Map<String, String> parmas = new HashMap<String, String>();
		switch (Type) {
		case BLOGPRIVACY:
			parmas.put("Type", "Blog");
			parmas.put(ModifyContent1, ModifyContent2);
			break;
		case MODIFYNICK:
			parmas.put("Type", "User");
			parmas.put("Name", ModifyContent);
			break;
		case MODIFYPASSWORD:
			// Password changes go to a separate endpoint and carry no "Type" field; the change
			// persists on this instance's Url.
			this.Url = "http://www.lovelog.example:80/m_a/v17/mbweb_a.php?c=ChangePassword";

			parmas.put("OldPassword", ModifyContent1);
			parmas.put("NewPassword", ModifyContent2);
			break;
		case MODIFYDOMAIN:
			parmas.put("Type", "Blog");
			parmas.put("SubDomain", ModifyContent);
			break;

		case INVITE_TA:
			parmas.put("Type", "ActiveTel");
			parmas.put("Tel", ModifyContent1);
			parmas.put("BlogId", ModifyContent2);
			break;
		}

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		HttpPost httpPost = new HttpPost(Url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

		// A type that is not handled above leaves the map empty, so the form is posted with no
		// fields.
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
			// The cookie is read from the static field at send time, so a later constructor call
			// on another instance can change what is sent here.
			if (Cookies != null)
				httpPost.setHeader("Cookie", Cookies);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();

			// The response is handed to Cookie before the body is read, for each reply whatever
			// its content.
			getCookies(response);

			if (entity != null) {
				String info = EntityUtils.toString(entity);
				allinfo = new JSONObject(info);
			}
			json = allinfo;

		} catch (Exception e) {
			// Any network, encoding or JSON failure lands here and leaves json null, which run()
			// reports as 119.
			e.printStackTrace();
		} finally {
			// The connection manager is shut down on both success and failure, so each client
			// serves a single request.
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}
}
