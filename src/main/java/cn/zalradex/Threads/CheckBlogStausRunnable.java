/*
 * Asks the server's myblog endpoint for the blog's Status field on a worker thread and tells the
 * Handler whether the blog is usable. run gets the parsed reply from doSendOnline, stores Status
 * when "ret" is 0, and SendMsg maps the outcome to what 19, 20, 116 or 118. Every message carries
 * 17 in arg2. Cookies is static and overwritten by each constructor.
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

public class CheckBlogStausRunnable implements Runnable {
	private int Status;
	public int userId;
	public int userGender;
	public static String newCookies;
	public static String Cookies;
	public String mContent;
	private Handler mHandler;
	private Context ctx;
	private int BlogId;

	/**
	 * BlogId is stored, but the request body holds only Field=Status.
	 */
	public CheckBlogStausRunnable(String cookies, int blogid,Handler handler) {
	  this.Cookies=cookies;
	  this.mHandler=handler;
	  this.BlogId=blogid;
	}
	
	@Override
	public void run() {
		
		JSONObject jBlog;
		try {
			// A null reply becomes what 116 by way of code 119; a reply without an int "ret", or
			// with ret 0 but no int "Status", becomes 116 directly.
			jBlog = doSendOnline(mContent);
			if (jBlog != null) {
				int ret = jBlog.getInt("ret");
				if (ret == 0) {
				Status=jBlog.getInt("Status");
				}
				 this.SendMsg(ret);
			} else {
				 this.SendMsg(119);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.SendMsg(116);
		}
	}

	/**
	 * Example: ret 0 with Status 1 gives what 20, and Status -1 gives 19. A Status other than -99,
	 * -1, 0 or 1 leaves what at 0, as does any ret other than 0, 116, 118 and 119.
	 */
	public void SendMsg(int ret) {
		Message msg=new Message();
		switch(ret){
		case 0:
			// 状态 -99、-1、0 视为博客不可用，1 为正常
	        switch (Status) {	
			case -99:
				msg.what=19;
				break;
			case -1:
				msg.what=19;
			    break;
			case 0:
				msg.what=19;
				break;
			case 1:
				msg.what=20;
				break;
			}
		  break;
		case 116:
		case 119:
		  msg.what=116;
		  break;
		case 118://需要登录
		  msg.what=118;
		  break;
	  }
      msg.arg2=17;
      mHandler.sendMessage(msg);
	}

	public JSONObject doSendOnline(String msgcontent)
			throws JSONException {
		HttpResponse response;
		String info;
		JSONObject allinfo = null;
        HttpParams httpParameters=new BasicHttpParams();
        // Connect and read timeouts are 20000 ms each.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20*1000);
	    HttpConnectionParams.setSoTimeout(httpParameters,20*1000);
	    Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("Field", "Status");
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	    String API_URL = "http://www.lovenotes.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost = new HttpPost(API_URL + "c=myblog");
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		;
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, (String) parmas.get(key)));
			}
		}
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			httpPost.setEntity(p_entity);
			// 以cookie的形式向服务器传入值
			if (Cookies != null)
				httpPost.setHeader("Cookie", Cookies);
			response = httpClient.execute(httpPost);
			// 取得响应的消息实体
			HttpEntity entity = response.getEntity();
			getCookies(response);// 获得Cookie值
			if (entity != null) {
				info = EntityUtils.toString(entity);
				allinfo = new JSONObject(info);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block shuts the connection manager down even when the request throws.
			httpClient.getConnectionManager().shutdown();
		}

		return allinfo;
	}

	// 获取Cookie的值
	public void getCookies(HttpResponse response) {
    // The response goes to Cookie and its getCookies is called; nothing it returns is used here.
    Cookie cookie=new Cookie(response);
    cookie.getCookies();
	}

}
