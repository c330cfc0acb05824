/*
 * Requests or checks a verification code through the server's CheckCode command on a worker
 * thread. One constructor posts a phone number. The other waits the given number of milliseconds
 * and then posts a stored identifier, and doSendCode sends whichever of Tel and IdentifierNo is
 * non-null. doSendCode stores the reply in json and its "ret" in Ret. run reads Code and
 * Identifier from json only when Ret is 0, before sendMsg notifies the Handler.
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

public class SendCheckCodeRunnable implements Runnable {
	private int Code;
	public int userid;
	private String IdentifierNo = null;
	public int userGender;
	private Handler mHandler;
	public String Tel;
	private JSONObject json = null;
	/**
	 * Starts at 166 and is set to 166 on every caught failure in doSendCode. If the response has
	 * no body it keeps its previous value.
	 */
	private int Ret = 166;
	public static String Cookies ;
	public static String newCookies;
	/**
	 * Left at 0 by the phone-number constructor, so Thread.sleep returns at once in that mode.
	 */
	private long Sleep = 0;

	//等待sleep毫秒后再调用服务器验证
	public SendCheckCodeRunnable(String identifierNo, long sleep, Handler handler) {
		IdentifierNo = identifierNo;
		mHandler = handler; 
		Sleep = sleep;
	}
	
	//调用服务器发送
	public SendCheckCodeRunnable(String tel, Handler handler) {
		Tel = tel;
		mHandler = handler;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(Sleep);
			doSendCode();
			if(Ret == 0){
				Code = json.getInt("Code");
				IdentifierNo = json.getString("Identifier");
			}
			// Sent after the fields are read, so the success message carries the new code and
			// identifier.
			sendMsg(Ret);
			
		} catch (InterruptedException e1) {
			sendMsg(166);
			e1.printStackTrace();
		}catch (JSONException e) {
			sendMsg(166);
			e.printStackTrace();
		}
	}
	
	//通知主线程参数
	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();
		switch (ret) {
		case 0: 
			msg.what = 0;
			msg.arg1 = Code;
			b.putString("Tel", Tel);
			b.putString("IdentifierNo",IdentifierNo);
			msg.setData(b);
			break;
		case 119:
			msg.what = 166;
			break;
		case 166:
			msg.what = 166;
			break;
		default:
			msg.what = 166;
			break;
		}
		mHandler.sendMessage(msg);
	}

	public void doSendCode(){
		HttpEntity entity;
		//参数总集
		final HttpParams httpParameters =  new BasicHttpParams();
		// Connect and read timeouts are both 25 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParameters,25000);//设置连接超时
		HttpConnectionParams.setSoTimeout(httpParameters,25000);//Socket读取超时：
		Map<String ,String> parmas=new HashMap<String ,String>();
		if(Tel!=null){
			parmas.put("Tel",Tel);
		}
		if(IdentifierNo!=null){
			parmas.put("Identifier",IdentifierNo);
		}
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String API_URL = "http://api.service.example:80/m_a/v17/mbweb_a.php?";
		final HttpPost httpPost = new HttpPost(API_URL + "c=CheckCode");
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, (String) parmas.get(key)));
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
				getCookies(response);
				if(entity!=null){
				String info = EntityUtils.toString(entity);
				json = new JSONObject(info);
					Ret = json.getInt("ret");
				}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Ret = 166;
		} catch (IOException e) {
			e.printStackTrace();
			Ret = 166;
		} catch (JSONException e) {
			e.printStackTrace();
			Ret = 166;
		}catch (Exception e){ 
			Ret = 166;
			
		} finally {
			client.getConnectionManager().shutdown();
		}
		
	}

	public void getCookies(final HttpResponse response){
		
		final Cookie cookie = new Cookie(response); // 获取cookie
		cookie.getCookies();
	}
}
