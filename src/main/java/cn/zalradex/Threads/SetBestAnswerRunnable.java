/*
 * Marks an answer as the best one by posting its AnswerId to the server's c=SetBest endpoint, then
 * reports the result to a Handler. run() calls doModify(), which sends the static Cookies header
 * with 12-second timeouts and returns the parsed reply or null. The reply's "ret" goes straight to
 * sendMsg() without further parsing. On success the message carries the answer id so the receiver
 * knows which answer changed; a null reply or a missing "ret" becomes 119.
 */
package cn.zalradex.Threads;

import android.os.Handler;
import android.os.Message;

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

public class SetBestAnswerRunnable implements Runnable 
{

	public Handler mHandler = null;
	public int  Userid    = 0;   // 用户ID
	public int  userGender= 0;   // 用户性别
	public   int blogId   =0;
	MsgItem  Item;               // 客户反馈信息包装
	public  String			  mContent     = null;
	private List<MsgItem>     list         = new ArrayList<MsgItem>();
	/**
	 * Static and overwritten by every constructor, and doModify reads it at send time, so an
	 * instance constructed later can change the cookie an earlier, not yet run instance sends.
	 */
	public  static  String    Cookies      = null; // User's Cookies used for session
	public  static  String    newCookies   = null; // session newCookies
	/**
	 * The answer to mark; it is both the AnswerId form field and arg1 of the success message.
	 */
	private 		int AId 			   = 0 ;


	/**
	 * 构造函数
	 * @param pCookies
	 * @param pAid
	 * @param pHandler
	 */
	public SetBestAnswerRunnable(String pCookies,int pAid,Handler pHandler)
	{
		SetBestAnswerRunnable.Cookies = pCookies;
		this.mHandler = pHandler;
		this.AId = pAid ;
	}


	/**
	 * 线程开始运行处
	 */
	public void run()
	{
		try
		{
			JSONObject json = doModify();
			if (json != null)  // 返回结果存在
			{
				// There is no separate parsing step here; only "ret" is read from the reply.
				int ret = json.getInt("ret");
				sendMsg(ret);
			}
			else                // 不存在
			{
				sendMsg(119);
			}
		}
		catch (JSONException e)
		{
			sendMsg(119);
		}
	}

	
	/**
	 * 返回主线程UI（Toast or 刷新UI）
	 * @param ret
	 */
	public void sendMsg(final int ret) 
	{
		Message msg = new Message();
		switch (ret)
		{
		case 0:
			// Success uses what 170 and returns the answer id in arg1, e.g. AId 42 gives arg1 42.
			msg.what   = 170;
			msg.arg1   = AId ;
			break;
		case 101: // 非法操作
			msg.what = 101;
			break;
		case 118: // 检查网络设置
			msg.what = 118;
			break;
		case 119: // 网络问题，请稍候再试
			msg.what = 119;
			// Any code not listed leaves what at 0 and the message is still sent.
			break;
		}
		mHandler.sendMessage(msg);
	}


	/**
	 * 连接服务器，获取返回数据
	 * @return 	JSONObject while success
	 * @throws JSONException
	 */
	public JSONObject doModify() throws JSONException
	{
		JSONObject json = null;           // 根据Returns值判定是否成功
		JSONObject allinfo = null;
		HttpParams timeoutParams = new BasicHttpParams();      // Http协议的相关参数
		// Connect and read each time out after 12 seconds.
		HttpConnectionParams.setConnectionTimeout(timeoutParams, 12000);
		HttpConnectionParams.setSoTimeout(timeoutParams, 12000);
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("AnswerId", String.valueOf(AId));
		DefaultHttpClient client = new DefaultHttpClient(timeoutParams);
		String   API_URL         = "http://api.sample-host.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost        = new HttpPost(API_URL + "c=SetBest");   // set best Api
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();// 定义了一个队列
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
			// 组装post请求内容
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,"utf-8");
			httpPost.setEntity(p_entity);
			if (SetBestAnswerRunnable.Cookies != null) httpPost.setHeader("Cookie",SetBestAnswerRunnable.Cookies); 
			HttpResponse response = client.execute(httpPost);       //send the httpPost put into server
			HttpEntity entity = response.getEntity();
			getCookies(response);
			if (entity != null)
			{
				String info = EntityUtils.toString(entity);         // receive messages from the server side
				allinfo = new JSONObject(info);   //received messages translate into JSON file
			}
			json = allinfo;
		}
		catch (Exception e)
		{
			json = null;    // run() 统一发送119
		}
		finally
		{
			// The client is shut down whether or not the request succeeded, so each call uses a
			// fresh one.
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Get user's cookies
	 * @param response
	 */
	public void getCookies(HttpResponse response)
	{
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}


}
