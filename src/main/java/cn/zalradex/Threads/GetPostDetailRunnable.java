/*
 * Loads one post's details, optionally with a page size, and sends them to a Handler as a
 * DiaryItem. run calls doDiaryDetail to POST the post id and reports a null reply as 119.
 * Otherwise prepareMsg checks ret, parses the post, works out the gender value to store and sends
 * the message itself. Nothing is saved to the database, and each path through run and prepareMsg
 * sends exactly one message.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalradex.data.AnswerItem;
import cn.zalradex.data.Cookie;
import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.ModeType;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPostDetailRunnable implements Runnable 
{
	public int Pid;
	public int BlogId;
	
	private int ret;
	private Handler mHandler;
	private DiaryItem ditem;
	private int aPage = 1;
	private int newQid;
	private ModeType.ORDER Order;
	/**
	 * The caller must set this before run. The values 1 and 2 drive the gender choice in
	 * prepareMsg, and any other value is passed through unchanged.
	 */
	public int userGender;
	private List<AnswerItem> alist = new ArrayList<AnswerItem>();
	private static HttpParams httpParameters;

	/**
	 * Static and shared across instances; each constructor overwrites it.
	 */
	public static String Cookies;
	public int UserId;
	private static final String TAG = "GetPostDetailRunnable";
	/**
	 * Zero, as the shorter constructor leaves it, means no PageSize field is sent.
	 */
	int pageSize = 0;
	@Override
	public void run() 
	{
		JSONObject json = doDiaryDetail();
		if(json!=null)
		{
				prepareMsg(json);
		}
		else
		{
			ret = 119;
			sendMsg(ret);
		}	
	}

	public GetPostDetailRunnable(String cookies,int pid,int userid,int blogid,Handler handler )
	{
		Pid = pid;
		Cookies = cookies;
		BlogId = blogid;
		mHandler = handler;
		UserId = userid;
	}
	public GetPostDetailRunnable(String cookies,int pid,int userid,int blogid,int pagesize,Handler handler )
	{
		Pid = pid;
		Cookies = cookies;
		BlogId = blogid;
		mHandler = handler;
		UserId = userid;
		pageSize = pagesize;
	}
	public void sendMsg(int ret)
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		switch(ret)
		{
		case 119:
			msg.what = 119;
			break;
		case 118:
			msg.what = 118;
			break;
		case 117:
			msg.what = 117;
			break;
		case 110:
			msg.what = 110;
			break;
		case 0:
			// On success, what is 10010, arg1 is the post id, and the item goes in a one-element
			// list under msgData.
			msg.what = 10010;
			if(ditem!=null)
			{
				msg.arg1 = ditem.getDiaryId(); 
				ArrayList<DiaryItem> listqiao = new ArrayList<DiaryItem>();
				listqiao.add(ditem);
				b.putParcelableArrayList("msgData", listqiao);
				msg.setData(b);
			}
			else
				msg.arg1 = 0;
			break;
		}
		mHandler.sendMessage(msg);	
	}
	
	public void prepareMsg(JSONObject json)
	{
		int dgender;
		dgender = userGender;
		
		try {
				// A missing ret throws and is reported as 119 by the catch below.
				ret = json.getInt("ret");
				if(ret != 0)
				{
					// the screens' 110 case is for comment pages, so other errors show as 119
					sendMsg(ret == 118 ? 118 : 119);
					return;
				}
				JSONObject j = json.getJSONObject("Post");
				
				
				int diaryId = j.getInt("PostId");
				int CommentCnt = j.getInt("CommentCnt");
				String shortContent = j.getString("ShortContent");
				String content = j.getString("Content");
				String createTime = j.getString("CreateTime");

				int from = j.getInt("From");
				int openComment = j.getInt("OpenComment");
				int openView = j.getInt("OpenView");
				String tags = j.getString("Tags");
				int type = j.getInt("Type");
				int weather = j.getInt("Weather");

				int Status = j.getInt("Status");
				int userId = j.getInt("UserId");
				String photos = j.getString("Photos");
				String title = j.getString("Title");
				int Important = 0;

				// The stored value keeps userGender for the viewer's own posts and flips it for
				// anyone else's. With userGender 2, a post whose UserId matches gives 2 and a post
				// by another user gives 1.
				if (userGender == 1) {
					if (userId == UserId) {
						dgender = 1;
					} else {
						dgender = 2;
					}
				} else if (userGender == 2) {
					if (userId == UserId) {
						dgender = 2;
					} else {
						dgender = 1;
					}
				}
				
				// A Photos string under ten characters, such as an empty JSON array, is treated as
				// having no photos. Longer strings are parsed as an array whose first entry
				// supplies the min field and its PhotoId.
				if(photos.length() < 10)
					ditem = new DiaryItem(diaryId, null,userId, title,content,shortContent,createTime, CommentCnt, dgender, type,Status,openComment, openView, from, tags, weather,BlogId,Important);
				else
				{
					// An empty or malformed array here throws JSONException and ends in 119.
					JSONArray ps = new JSONArray(photos);
					JSONObject m = (JSONObject) ps.get(0);
					String min = m.getString("min");
					int minid = m.getInt("PhotoId");
					ditem = new DiaryItem(diaryId, null,userId, title,content,shortContent,createTime, CommentCnt, dgender, type,Status,openComment, openView, from, tags, weather, photos,min,minid,BlogId,Important);
				}
				if(ditem != null)
					sendMsg(0);
				else
					sendMsg(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
	}

	/**
	 * Posts PostId, plus PageSize when it is positive, with 7000 ms connect and read timeouts. It
	 * logs the address and the raw reply, and returns null without sending a message on an empty
	 * entity or any exception.
	 */
	public JSONObject doDiaryDetail()
	{
		JSONObject allinfo = null;
		Map<String,String> parmas=new HashMap<String,String>();
		parmas.put("PostId", String.valueOf(Pid));
		if(pageSize > 0)
			parmas.put("PageSize", String.valueOf(pageSize));
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String API_URL = "http://www.app.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost = new HttpPost(API_URL+"c=PostDetail");
		Log.i(TAG, "地址："+API_URL+"c=PostDetail");
		List<BasicNameValuePair> pairs=new ArrayList<BasicNameValuePair>();
		if(parmas!=null)
		{
			Set<String> keys = parmas.keySet();
			for(Iterator<String> i=keys.iterator(); i.hasNext();){
				String key = i.next();
				pairs.add(new BasicNameValuePair(key,parmas.get(key)));
			}
		}
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,"utf-8");
			httpPost.setEntity(p_entity);
			if(Cookies!=null)
				httpPost.setHeader("Cookie", Cookies);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			getCookies(response);
			if(entity!=null){
				String info = EntityUtils.toString(entity);
				Log.i(TAG, "服务器返回："+info);
				allinfo = new JSONObject(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			allinfo=null;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return allinfo;
	}
	
	/**
	 * Hands the response to Cookie and calls getCookies; nothing it returns is kept.
	 */
	public void getCookies(HttpResponse response)
	{
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}

	
}
