/*
 * Reports this device as online by posting the session user id as Alias, the UID, ChannelId and
 * Tag, the type "android" and Online=1 to the c=Online endpoint. The first constructor takes a
 * caller-supplied tag and the second uses a fixed one. run() calls doSendOnline() and passes the
 * reply's "ret" to sendMsg(), which forwards success as what 17 to the Handler if one was given. A
 * null reply becomes 119 and a missing "ret" becomes 116.
 */
package cn.zalradex.Threads;

import android.content.Context;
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

public class SetOnlineRunnable implements Runnable
{

	private String ChannelId;
	/**
	 * Sent as the UID form field; the second constructor fills it from its rid argument.
	 */
	private String UID; // 用户UID 为平台标识号
	private String Tag;
	/**
	 * The cookie this instance sends; the static Cookies is written alongside it but the request
	 * reads this field.
	 */
	private String mCookies;
	public   String       mContent;
	public   int          userId          = 0;
	private String otherName;
	public   int          userGender      = 0;
	private  Context      ctx             = null;
	private  Handler      mHandler        = null; 
	public   static String Cookies        = null; 
	public   static String newCookies     = null;



	/**
	 * 构造函数
	 * @param pCookies
	 * @param pChannelId
	 * @param pUID        主要的标识
	 * @param pTag
	 * @param pHandler
	 */
	public SetOnlineRunnable(String pCookies,String pChannelId,String pUID,String pTag,
			Handler pHandler)
	{
		SetOnlineRunnable.Cookies = pCookies;
		this.mCookies = pCookies;
		this.UID = pUID;
		this.Tag = pTag;
		this.mHandler = pHandler;
		this.ChannelId = pChannelId;
		// Field initializers run before the constructor body, so userId is still 0 here and
		// otherName becomes "0".
		this.otherName = String.valueOf(this.userId);
	}

	/**
	 * 在某些情况下，我们只有UID信息
	 * @param handler
	 * @param cookie
	 * @param mChannelId
	 * @param rid
	 */
	public SetOnlineRunnable(Handler handler, String cookie, String mChannelId, String rid) {
		SetOnlineRunnable.Cookies = cookie;
		this.mCookies = cookie;
		this.UID = rid;
		// This constructor always sends the same fixed tag instead of taking one from the caller.
		this.Tag = "MIUI,v20";
		this.mHandler = handler;
		this.ChannelId = mChannelId;
		this.otherName = String.valueOf(this.userId);
	}

	/**
	 * 线程开始运行处
	 */
	public void run()
	{
		JSONObject json;
		try
		{
			json = doSendOnline(mContent);
			if (json != null)
			{
				int ret = json.getInt("ret");
				sendMsg(ret);
			}
			else
			{
				sendMsg(119);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Unlike the other runnables, a reply without a readable "ret" is reported as 116,
			// separate from the 119 used for no reply.
			sendMsg(116);
		}
	}

	public void sendMsg(final int ret)
	{
		Message msg = new Message();
		switch (ret)
		{
		case 0:
			// Success is sent as what 17; any unlisted ret is sent as what 0.
			msg.what = 17;
			break;
		case 116:
			msg.what = 116;
			break;
		case 118:
			msg.what = 118;
			break;
		case 119:
			msg.what = 119;
			break;
		}
		// With no Handler the message is dropped, so the request can run without anyone listening.
		if (this.mHandler != null) this.mHandler.sendMessage(msg);
	}

	/***
	 * 连接服务器，获取返回数据
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONObject doSendOnline(String msgcontent) throws JSONException
	{
		JSONObject json = null;
		JSONObject allinfo = null;
		HttpParams timeoutParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(timeoutParams, 20000);
		HttpConnectionParams.setSoTimeout(timeoutParams, 20000);
		Map<String, String> parmas = new HashMap<String, String>();
		// The alias is read from the JSession session at request time, not from the userId field.
		parmas.put("Alias", String.valueOf(cn.zalradex.data.JSession.getInstance().getuserId()));
		parmas.put("UID", this.UID);
		parmas.put("ChannelId", this.ChannelId);
		System.out.println("Tag"+this.Tag);
		parmas.put("Tag", this.Tag);
		parmas.put("Type", "android");
		parmas.put("Online", "1");// 必段参数 上线为1 下线为 0
		DefaultHttpClient client = new DefaultHttpClient(timeoutParams);
		String API_URL = "http://api.sample-host.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost = new HttpPost(API_URL + "c=Online");// upload bind API
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null)
		{
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) 
			{
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}
		try
		{
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,"utf-8");  // 编码post请求内容
			httpPost.setEntity(p_entity);
			if (this.mCookies != null) httpPost.setHeader("Cookie", this.mCookies);
			HttpResponse response = client.execute(httpPost);		// execute api	
			HttpEntity entity = response.getEntity();			     // as the response		
			getCookies(response);
			if (entity != null)
			{
				String info = EntityUtils.toString(entity);
				allinfo = new JSONObject(info);
			}
			json = allinfo;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The client is released after every call, success or failure.
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * get user's cookies 
	 * @param response
	 */
	public void getCookies(HttpResponse response)
	{
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}

}
