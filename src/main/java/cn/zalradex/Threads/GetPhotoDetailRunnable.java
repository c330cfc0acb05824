/*
 * Loads one photo's details from the server on a worker thread and sends them to a Handler as a
 * PhotoItem. run calls doDiaryDetail to POST the photo id, reads ret, and on 0 lets prepareMsg
 * build the item. sendMsg then reports ret, which prepareMsg changes to 117 when parsing fails. A
 * photo owned by UserId, or by the id JSession.getInstance().gettaId() returns, is also saved to
 * the local database and flagged in the message.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.AnswerItem;
import cn.zalradex.data.Cookie;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.database.DatabaseHelper;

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

public class GetPhotoDetailRunnable implements Runnable 
{
	public int Pid;
	public int BlogId;
	
	private int ret;
	private Handler mHandler;
	private PhotoItem pitem;
	private int aPage = 1;
	/**
	 * Set to 1 by prepareMsg when the photo belongs to UserId or the session's id; it is sent as
	 * arg2.
	 */
	private int ISOURS = 0;
	private int newQid;
	private ModeType.ORDER Order;
	private List<AnswerItem> alist = new ArrayList<AnswerItem>();
	private static HttpParams httpParameters;

	/**
	 * Static, so it is shared by every instance and the latest constructor call wins.
	 */
	public static String Cookies;
	public int UserId;
	@Override
	public void run() 
	{
		JSONObject json;
		try {
			json = doDiaryDetail();
			if(json!=null)
			{
				ret = json.getInt("ret");
				if(ret == 0)
				{
					prepareMsg(json);
				}
			}
			else
			{
				// A null reply means the request or its parsing failed, and it is reported as 119.
				ret = 119;
			}
			// This runs after prepareMsg, so a 117 stored in ret is what gets sent. Any ret
			// outside the cases in sendMsg gives a message with what 0.
			sendMsg(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
		
	}

	public GetPhotoDetailRunnable(String cookies,int pid,int userid,int blogid,Handler handler)
	{
		Pid = pid;
		Cookies = cookies;
		BlogId = blogid;
		mHandler = handler;
		UserId = userid;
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
			// On success, what is 10030, arg1 is the photo id, arg2 is the ownership flag, and the
			// item goes in a one-element list under msgData.
			msg.what = 10030;
			if(pitem!=null)
			{
				msg.arg1 = pitem.getPhotoId(); 
				msg.arg2 = ISOURS;
				ArrayList<PhotoItem> listqiao = new ArrayList<PhotoItem>();
				listqiao.add(pitem);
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
		try {
				JSONObject j = json.getJSONObject("Photo");
				int photo_id = j.getInt("PhotoId");
				String rUrl = j.getString("rUrl");
				String mUrl = j.getString("mUrl");
				String create_time = j.getString("CreateTime");
				int user_id = j.getInt("UserId");
				String Content = j.getString("Content");
				int CommentCnt = j.getInt("CommentCnt");
				int from_where = j.getInt("From");
				int type = j.getInt("Type");
				int album_id = j.getInt("AlbumId");
				int open_view = j.getInt("OpenView");
				int open_comment = j.getInt("OpenComment");
				int status = j.getInt("Status");
				pitem = new PhotoItem(photo_id,Content,user_id,album_id,status,create_time,mUrl,rUrl,BlogId,CommentCnt,type,from_where,open_comment,open_view);
				// Only the viewer's own photos are cached. With UserId 5, a photo whose UserId is
				// 5 sets ISOURS and is inserted. A photo whose UserId is 7, and which does not
				// match the session id either, is only sent.
				if(user_id == UserId||user_id == JSession.getInstance().gettaId())
				{
					ISOURS = 1;
					DatabaseHelper db = new DatabaseHelper(JSession.getInstance(),"zalradex");
					db.insertPhotoInfo(pitem);
					db.close();
				}
		} catch (JSONException e) {
			e.printStackTrace();
			ret = 117;
		}
	}

	/**
	 * Posts the photo id with 7000 ms connect and read timeouts and returns the parsed reply. It
	 * returns null on an empty entity or any exception and sends no message itself, leaving that
	 * to run.
	 */
	public JSONObject doDiaryDetail()
	{
		JSONObject allinfo = null;
		Map<String,String> parmas=new HashMap<String,String>();
		parmas.put("PhotoId", String.valueOf(Pid));
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String API_URL = "http://www.app.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost = new HttpPost(API_URL+"c=PhotoDetail");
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
	 * Passes the response to Cookie and calls getCookies; the result is not used here.
	 */
	public void getCookies(HttpResponse response)
	{
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}

	
}
