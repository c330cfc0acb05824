/*
 * Posts an agree or against vote on one answer to the server's AddAgree command on a worker thread
 * and reports the outcome to the caller's Handler. run calls doSentMSG, which sends AnswerId and
 * Type as a UTF-8 form with the saved cookie header. run then reads the integer "ret" from the
 * JSON reply and hands it to sendMsg, which turns it into a Message. A missing or unparsable reply
 * is reported as 119.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.Cookie;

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

/**
 * @说明：操作点赞或踩的请求服务器线程
 *
 */
public class SendAgreeRunnable implements Runnable{
	private int AnswerId = 0;
	private int AgreeType = 0;
	private Handler mHandler;
	public String sContent;
	/**
	 * Static, so constructing any instance replaces the cookie header that every instance of this
	 * class sends.
	 */
	public static String Cookies ;
	public static String newCookies;
	public int userGender;
	public SendAgreeRunnable(String pref_cookie,int answerid, int agreetype, Handler handler) {
		AnswerId = answerid;
		Cookies = pref_cookie;
		AgreeType = agreetype;
		mHandler = handler;
	}
	@Override
	public void run() {
		JSONObject json;
		try {
			json = doSentMSG(sContent);
			if(json != null){
				// getInt throws if "ret" is absent or not numeric, and the catch below reports
				// that as 119.
				int ret = json.getInt("ret");
				sendMsg(ret);
			}
			else{
				sendMsg(119);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
		
	}
	
	/**
	 * Maps the server code to Message.what: 0 becomes 1004 with the answer id in arg1 and the vote
	 * type in arg2, 160 becomes 1006, and 118 and 119 pass through unchanged. Any other code
	 * leaves what at 0, and the message is still sent.
	 */
	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();
		switch (ret) {
		case 0:
			msg.what = 1004;
			msg.arg1 = AnswerId;
			msg.arg2 = AgreeType;
			break;
		case 160: 
			msg.what = 1006;
			break;
		case 118:
			msg.what = 118;
			break;
		case 119:
			msg.what = 119;
			break;
		default:
			break;
		}
		
		mHandler.sendMessage(msg);
	}
	/**
	 * Each call builds its own client with 20-second connect and read timeouts and shuts it down
	 * afterwards. Returns null when the request fails with an IOException or
	 * IllegalStateException, or when the reply has no body. It also returns null when the body is
	 * not valid JSON, since that parse error is caught here and allinfo stays null.
	 */
	public JSONObject doSentMSG(String msgcontent) throws JSONException{
		JSONObject allinfo = null;
		JSONObject json = null;
		final HttpParams httpParameters =  new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,20000);
		HttpConnectionParams.setSoTimeout(httpParameters,20000);
		HttpEntity entity;
		//参数总集
		Map<String ,String> parmas=new HashMap<String ,String>();
		parmas.put("Type",String.valueOf(AgreeType));
		parmas.put("AnswerId",String.valueOf(AnswerId));

		//client拿到httpclient客户端
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		//post请求HttpPost
		String API_URL = "http://api.service.example:80/m_a/v17/mbweb_a.php?";
		final HttpPost httpPost = new HttpPost(API_URL + "c=AddAgree");
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			// A HashMap gives no fixed order, so the two form fields may be sent in either order.
			Set<String> keys = parmas.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, (String)parmas.get(key)));
			}
		}
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			httpPost.setEntity(p_entity);
			if(Cookies!=null){
				httpPost.setHeader("Cookie",  Cookies);
			}
			final HttpResponse response = client.execute(httpPost);
			entity = response.getEntity();
			// Passes the response to Cookie before the body is read.
			getCookies(response);
			if(entity!=null){
				String info = EntityUtils.toString(entity);
				try {
					allinfo = new JSONObject(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				json = allinfo;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on both early returns, releasing the connection.
			client.getConnectionManager().shutdown();
		}
		return json;
		
	}
	public void getCookies(final HttpResponse response){
		
		final Cookie cookie = new Cookie(response); // 获取cookie
		cookie.getCookies();
	}
	
}
