/*
 * Asks the server, on a background thread, whether the given phone or email has a pending invite,
 * and reports the outcome to a Handler. run calls doIfNeedActive, which posts the value as a
 * single form field named Email with 7-second connect and read timeouts, passes the response to
 * Cookie and parses the body as JSON; run then maps the "ret" code to a Message through sendMsg.
 * On a network or parse failure doIfNeedActive itself sends code 119 and returns null, so run
 * posts nothing more in that case.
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

public class IfNeedActiveRunnable implements Runnable {
public int userId;
public int userGender;
public static String Cookies;
public static String newCookies;
public String mContent;
private String EmailorTel;
private String taTel;
private Handler mHandler;
public IfNeedActiveRunnable(String usertel,Handler handler)
{
	EmailorTel=usertel;
	mHandler=handler;
}
	@Override
	public void run() {
		try {
			JSONObject json;
			
			json = doIfNeedActive(mContent);
			// A null result means either the 119 message was already sent inside doIfNeedActive or
			// the response had no body; in both cases nothing further is posted.
			if(json!=null)
			{
				int ret=json.getInt("ret");
				if(ret==0)
				{
					// Tel is read only for ret 0; a missing Tel key throws JSONException, and the
					// catch below sends 119 instead of the success message.
					taTel=json.getString("Tel");
				}
				sendMsg(ret);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
		
		

	}
	/**
	 * Turns a server code into a Message: 0 becomes what 8 carrying both phone numbers, 11 becomes
	 * what 11 with only the registering number, 119 stays 119 with no data, and any other code
	 * sends a Message whose what keeps its default of 0.
	 */
	public void sendMsg(int ret)
	{
		
		Message msg = new Message();
		Bundle b = new Bundle();
		switch(ret)
		{
		case 0:
			msg.what=8;
			b.putString("regTel",EmailorTel);
			b.putString("inviteTel",taTel);
			msg.setData(b);
			break;
		case 11:
			msg.what=11;
			b.putString("regTel",EmailorTel);
			msg.setData(b);
			break;
		case 119:
			msg.what=119;
			break;
		default:
			break;
		}
		mHandler.sendMessage(msg);
	}
	public JSONObject doIfNeedActive(String msgcontent) throws JSONException
	{
		String url="http://www.app-server.example:80/m_a/v17/mbweb_a.php?c=CheckInvite";
		JSONObject json=null;
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params,7000);
		HttpConnectionParams.setSoTimeout(params,7000);
		// Only one field is sent; the map-to-pair loop below turns it into a single Email=value
		// form pair.
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("Email", EmailorTel);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpPost httpPost = new HttpPost(url);
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();  
     	if (parmas != null)
		{
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
			    String key = (String) i.next();
			    pairs.add(new BasicNameValuePair(key, parmas.get(key))); 
			}}	
     	try {
			// Form values are URL-encoded as UTF-8, so non-ASCII input keeps its characters in the
			// POST body.
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			httpPost.setEntity(p_entity);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// The response goes to Cookie before the body is read, and this happens even when the
			// body is empty.
			getCookies(response);
			if (entity != null) {
				String info = EntityUtils.toString(entity);
				JSONObject allinfo = new JSONObject(info);
				json=allinfo;
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
			json=null;
			sendMsg(119);
		} catch (IOException e) {
			e.printStackTrace();
			json=null;
			sendMsg(119);
		}catch (Exception e3) {
			sendMsg(119);
		} finally {
			// A new client is built on every call, so its connection manager is shut down here on
			// every path, success or failure.
			client.getConnectionManager().shutdown();
		}
		return json;
		
	}
	public void getCookies(HttpResponse response)
	{
		Cookie cookie=new Cookie(response);
		  cookie.getCookies();
	}

}
