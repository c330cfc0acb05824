/*
 * Downloads the emotion list with an HTTP GET and hands the raw body to a Handler. run calls
 * doGetEmotion, which sends message 0 with the body under "emotionInfo" when the response has an
 * entity. It sends 119 when there is no entity or the request throws. The body is not parsed on
 * this path.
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
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGifEmotionRunnable implements Runnable{
	
	public int Page = 0;

	private int ret=-1;
	public static String Cookies;

	private Handler mHandler;

	public  int userGender;
	private static HttpParams httpParameters;
	private String jsonbg = null;
	public int UserId=0;
	public int BlogId=0;
	public int TaID=0;
	
	
	public GetGifEmotionRunnable( Handler handler) {

		this.mHandler=handler;

	}
	
	public void run() {
		doGetEmotion();
	}

	/**
	 * Success becomes what 1 with jsonbg in the Bundle; 118, 119 and 110 are copied into what.
	 * Nothing is sent when no Handler was given.
	 */
	public void sendMsg(int ret){
		Message msg=new Message();
		Bundle b=new Bundle();
		switch(ret){
		case 0:
			msg.what=1;
			b.putString("emotionInfo", jsonbg);
			msg.setData(b);
			break;
		case 118:
			msg.what=118;
			break;
		case 119:
			msg.what=119;
			break;
		case 110:
			msg.what=110;
			break;
		}
		if(mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Parses jsonbg and forwards its ret field. On a parse error it sends 119 and then also sends
	 * the ret argument as passed in.
	 */
	public void prepareMsg(int ret){
		
		JSONObject json;
		try {
			json = new JSONObject(jsonbg);
			ret = json.getInt("ret");
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
		sendMsg(ret);
	}
	
public void doGetEmotion(){
		
		// The map stays empty, and the request URL carries no query string.
		Map<String, String> parmas=new HashMap<String, String>();

		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String API_URL="http://img.diary-app.example:80/e/";
		HttpGet httpGet = new HttpGet(API_URL+"all_emotion.php");
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}
		try {
				HttpResponse response = client.execute(httpGet);	
				HttpEntity entity = response.getEntity();
				// Cookies go to Cookie before the entity check.
				getCookies(response);
				if (entity != null) {
					String info = EntityUtils.toString(entity);
					// Kept in a field so sendMsg can put the body into the Bundle.
					jsonbg = info;
					sendMsg(0);
				}else{
					sendMsg(119);
				}
		} catch (Exception e) {
			e.printStackTrace();
			sendMsg(119);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	
	public void getCookies(HttpResponse response){
       Cookie cookie=new Cookie(response);
       cookie.getCookies();
 }

}
