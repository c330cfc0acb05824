/*
 * Sends a status text to the server's c=Status endpoint and reports the result to a Handler. run()
 * calls doSentMSG() with sContent, which posts a single "Status" field with this instance's cookie
 * and 20-second timeouts and parses the reply. prepareMsg() reads the "ChatLog" object for ret 0
 * and sendMsg() packs the result into a Bundle for what 1110. A null reply, or a missing "ret" or
 * ChatLog key, becomes code 119.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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

public class SendStatusRunnable implements Runnable
{
	public  String  sContent  = null;     // 状态内容，在Community中编辑的内容
	public int      userid;               // 用户ID
	public int      userGender;           // 用户性别
	private int     msgId;                // 消息ID 
	private String  createTime;           // 消息创建时间
	private int     type;                 // 消息类型
	private String  content;              // 消息内容
	private int     puserId ;             // 发送者ID

	private List<MsgItem> list = new ArrayList<MsgItem>();
	private Handler mHandler   = null;   // 处理线程发送过来的消息
	/**
	 * Written by the constructor but not read when sending; the request uses mCookies, so each
	 * instance sends its own cookie.
	 */
	public  static  String Cookies        = null;   // User's Cookies for session 
	private String  mCookies = null;                // 本次请求使用的Cookies

	private static HashMap<String,String>  CookieContiner =new HashMap<String,String>();

	public  static String newCookies = null; 
	/**
	 * 构造函数，初始化变量
	 * @param cookies  
	 * @param content
	 * @param otherId
	 * @param blogid
	 * @param handler
	 */
	public SendStatusRunnable(String cookies,String content,int otherId, int blogid, Handler handler) 
	{
		this.sContent  = content ; 
		SendStatusRunnable.Cookies = cookies ; 
		this.mCookies  = cookies ; 
		// otherId is kept in userid, which prepareMsg compares against the reply's SendUserId.
		this.userid    = otherId  ; 
		this.mHandler  = handler  ; 
	}

	/***
	 * 线程开始运行处
	 */
	public void run() 
	{
		try 
		{
			// prepareMsg throws JSONException before calling sendMsg when a ChatLog key is
			// missing, so the catch below sends the only message, 119.
			JSONObject json = doSentMSG(this.sContent);
			if (json != null)
			{
				int ret = json.getInt("ret");
				prepareMsg(ret, json);
			} 
			else 
			{
				sendMsg(119);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			sendMsg(119);
		}
	}

	/**
	 * 向主线程UI发送消息（Toast or 返回UI）
	 * 
	 * @param ret
	 */
	public void sendMsg(final int ret) 
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		switch (ret) 
		{
		// The Bundle carries the text that was sent (sContent), not the server's copy in content;
		// msgGender is userGender, which no constructor sets, so it is 0 unless assigned from
		// outside.
		case 0:
			msg.what = 1110;
			b.putInt("msgId", msgId);
			b.putInt("msgGender", userGender);
			b.putString("msgContent", sContent);
			b.putInt("msgStatus", 1);
			b.putString("msgTime", createTime);
			msg.setData(b);
			break;
		case 118:
			msg.what = 118;
			// Both failure codes carry arg1 1118; any unlisted ret is sent as what 0 with no data.
			msg.arg1 = 1118;
			break;
		case 119:
			msg.what = 119;
			msg.arg1 = 1118;
			break;
		}
		mHandler.sendMessage(msg);
	}

	public void prepareMsg(int ret, JSONObject json) throws JSONException
	{
		switch (ret) 
		{
		case 0:
			JSONObject msgs = json;
			JSONObject j = msgs.getJSONObject("ChatLog");
			// Fills the fields that sendMsg(0) later reads; msgId and createTime keep their
			// defaults if this branch is not taken.
			msgId = j.getInt("Id");
			content = j.getString("Content");
			createTime = j.getString("SendTime");
			type = j.getInt("Type");// 1为发出去的
			puserId = j.getInt("SendUserId");// 聊天者的UserId
			if (puserId != this.userid && userGender != 1 && userGender == 2) 
			{
			}
			break;
		}
		sendMsg(ret);
	}


	/**
	 * 连接服务器，获取返回数据
	 * 
	 * @return
	 * @throws JSONException
	 */

	public JSONObject doSentMSG(String msgcontent) throws JSONException 
	{
		JSONObject json = null;
		JSONObject allinfo = null;
		HttpParams timeoutParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(timeoutParams, 20000);
		HttpConnectionParams.setSoTimeout(timeoutParams, 20000);
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("Status", msgcontent);
		DefaultHttpClient client = new DefaultHttpClient(timeoutParams);
		String API_URL = "http://api.sample-host.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost = new HttpPost(API_URL + "c=Status");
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
			// 发送post请求内容
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,"utf-8");
			httpPost.setEntity(p_entity);
			if (this.mCookies != null) httpPost.setHeader("Cookie", this.mCookies);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			getCookies(response);
			if (entity != null) 
			{
				String info = EntityUtils.toString(entity);
				try 
				{
					// A body that is not JSON is caught here, leaving allinfo null so run() sends
					// 119.
					allinfo = new JSONObject(info);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			json = allinfo;
		} 
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Get cookies of the user
	 * @param response
	 */
	public void getCookies(HttpResponse response)
	{
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}
}
