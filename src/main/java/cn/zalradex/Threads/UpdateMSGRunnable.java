/*
 * Fetches a page of chat messages from the server on a worker thread and hands the parsed result
 * to a Handler. run calls doMSGlist, which POSTs LastMsgId to one of two endpoints picked by the
 * pull position and returns the JSON reply or null. It then calls prepareMsg, which turns the
 * "Messages" array into MsgItem objects, and finally sendMsg, which posts the list or a status
 * code to the Handler. A null reply or a JSON error reports code 119. Cookies and newlastmsgid are
 * static, so every instance shares them.
 */
package cn.zalradex.Threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.ModeType;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMSGRunnable implements Runnable {
	/*
	 * 此Runnable负责异步获取历史聊天消息和更新消息列表
	 */
	private static final String TAG = "UpdateMSGRunnable";
	/**
	 * prepareMsg replaces this list on each call and sendMsg reads it for code 0, so prepareMsg
	 * must run before sendMsg(0) for the list to be filled.
	 */
	private List<MsgItem> list = new ArrayList<MsgItem>();

	/**
	 * Static, so each constructor call overwrites the value for every instance; doMSGlist sends it
	 * as the Cookie header only when it is non-null.
	 */
	public static String Cookies;
	private static Context Ctx;
	private static ModeType.CLASS_NAME ClassName;
	/**
	 * Static; set during parsing to the id of array element 0, which is processed last.
	 */
	private static int newlastmsgid = 0;

	public int userid = 0;
	public int userGender = 0;
	public int lastmsgid = 0;
	public int blogId = 0;
	private String NEW_MSG = null;
	private String OLD_MSG = null;
	private static HttpParams httpParameters;
	private Handler mHandler;
	private ModeType.PULL_POSITION Position;

	/**
	 * msgid becomes lastmsgid, which run sends as LastMsgId; pullPosition chooses both the
	 * endpoint and the Gravity value in arg2.
	 */
	public UpdateMSGRunnable(String Cookies, int msgid, int userid, int blogid, int gender,
			Handler handler,ModeType.PULL_POSITION pullPosition) {
		this.lastmsgid = msgid;

		this.Cookies = Cookies;
		this.userid = userid;
		this.userGender = gender;
		this.mHandler = handler;
		this.blogId = blogid;
		this.Position = pullPosition;

		String API_URL = "http://www.chatapp.example:80/m_a/v17/mbweb_a.php?";
		// Both endpoints share one base URL and differ only in the c command.
		NEW_MSG = API_URL + "c=GetNewMessages";
		OLD_MSG = API_URL + "c=GetMessages";
	}

	@Override
	public void run() {
		try {
			// A null result (network error, unparsable body or no entity) is reported as code 119.
			JSONObject json = doMSGlist(lastmsgid);
			if(json==null){
				sendMsg(119);
				return;
			}
			// getInt throws JSONException when "ret" is missing, and the catch below turns that
			// into 119.
			int flag = json.getInt("ret");
			prepareMsg(flag,json);

		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
	}

	public void sendMsg(int ret) {
		
		Message msg = new Message();
		Bundle b = new Bundle();
		
		// Every message carries the list edge in arg2: TOP gives Gravity.TOP, anything else gives
		// Gravity.BOTTOM.
		msg.arg2 = (Position == ModeType.PULL_POSITION.TOP) ? Gravity.TOP
				: Gravity.BOTTOM;
		
		// A code other than 0, 110, 118 or 119 leaves what at 0 but the message is still sent.
		switch (ret) {

		case  0: //MSG获取成功
			// The list is wrapped in an outer ArrayList so it can be stored as a parcelable array
			// list under "msgData", with what 1 and arg1 11.
			ArrayList listqiao = new ArrayList<List<MsgItem>>();
			listqiao.add(list);
			msg.what = 1;
			msg.arg1 = 11;
			b.putParcelableArrayList("msgData", listqiao);							
			msg.setData(b);
			break;

		case 110: 
			msg.what = 110;
			break;
		case 118:
			msg.what = 118;
			break;

		case 119:
			msg.what = 119;
			break;
		}
		
		mHandler.sendMessage(msg);
	}

	public void prepareMsg(int ret,JSONObject jsobj) throws JSONException {
		list = new ArrayList<MsgItem>();
		String content,createtime;
		int msgId,puserId,type,sStatus;
		// photoId and S are only read when the entry type is 2 or 3 respectively, which are also
		// the only cases that pass them to MsgItem.
		int pGender = userGender;
		int photoId = 0;
		int S = 0;
		switch (ret) {
		case 0:
			JSONArray msgarray = jsobj.getJSONArray("Messages");
			// Iterates from the end, so the list is the server array reversed: [a, b, c] yields
			// [c, b, a].
			for(int i = msgarray.length()-1;i>=0;i--)
			{
				JSONObject json1 = (JSONObject)msgarray.get(i);
				msgId = json1.getInt("Id");
				content = json1.getString("Content");
				createtime = json1.getString("SendTime");
				type = json1.getInt("Type");
				if(type == 2)
				{
					photoId = json1.getInt("PhotoId");
				}
				if(type == 3)
				{
					S = json1.getInt("S");
				}
				puserId = json1.getInt("SendUserId");
				// The sender gets userGender; anyone else gets the opposite of 1 or 2, and for any
				// other userGender pGender keeps its previous value.
				if (puserId == userid)
				{
					pGender = userGender;
				}else 
				{
					if (userGender == 1)
					{
						pGender = 2;
					}
					else if (userGender == 2)
					{
						pGender = 1;
					}
			
				}
				// Every item is built with sStatus 1; most cases then set status 2, while type 2
				// instead passes an extra trailing 2 to its constructor.
				sStatus = 1;
				if(i==0)
				{
					newlastmsgid = msgId;
				}
				MsgItem Item = null;
				
				switch (type){
				
				case 1:
					Item = new MsgItem(null, puserId, content, createtime, msgId, pGender, type, sStatus, blogId);
					Item.setsStatus(2);
					break;
				case 2:
					Item = new MsgItem(null, puserId, content, createtime,msgId, pGender, photoId, type, sStatus, blogId, 2);
					break;
				case 3:
					// Type 3 uses a constructor that takes S and no gender.
					Item = new MsgItem(null, puserId, content, msgId, S, type, createtime, sStatus, blogId);
					Item.setsStatus(2);
					break;
				case 4:
					Item = new MsgItem(null, puserId, content, createtime,msgId, pGender, type, sStatus, blogId);
					Item.setsStatus(2);
					break;
				case 5:
					Item = new MsgItem(null, puserId, content, createtime,msgId, pGender, type, sStatus, blogId);
					Item.setsStatus(2);
					break;
				case 6:
					Item = new MsgItem(null, puserId, content, createtime,msgId, pGender, type, sStatus, blogId);
					Item.setsStatus(2);
					break;
				default :	
					Item = new MsgItem(null, puserId, content, createtime, msgId, pGender, type, sStatus, blogId);
					Item.setsStatus(2);
					break;
				}
				list.add(Item);	
			}
			break;
		// Non-zero codes build no items, so an empty list goes along with the code to sendMsg.
		case 110: 
			break;
		case 118:
			break;

		case 119:
			break;
		}
		sendMsg(ret);
	}

	public JSONObject doMSGlist(int msgid) throws JSONException {
		String lastid = new String(msgid +"");
		JSONObject json = null;
		JSONObject allinfo = null;
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("LastMsgId", lastid);

		// A new parameter set is built on each call and stored in the static field, with 5000 ms
		// connect and read timeouts.
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String url;
		// BOTTOM asks for newer messages; TOP or any other value asks for older ones.
		if(Position == ModeType.PULL_POSITION.BOTTOM)
		{
			url = NEW_MSG;
		}else
		{
			url = OLD_MSG;
		}
		
		Log.i(TAG, "从服务器获取消息的url："+url);
		HttpPost httpPost = new HttpPost(url);
		
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			// The map holds one entry, so the form has the single field LastMsgId.
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}
		try {

			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			// 为http设置实体
			httpPost.setEntity(p_entity);
			if (Cookies != null)
				httpPost.setHeader("Cookie", Cookies);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// Cookie handling runs before the body is read, whatever the body holds.
			getCookies(response);
			// Any exception (network, encoding, JSON) is caught and printed, leaving allinfo null;
			// finally shuts down the connection manager in every case.
			if (entity != null) {
				String info = EntityUtils.toString(entity);
				Log.i(TAG , "服务器返回："+ info);
				allinfo = new JSONObject(info);
				return allinfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return allinfo;
	}
	/**
	 * Passes the response to Cookie and calls its getCookies; nothing is returned here.
	 */
	public void getCookies(HttpResponse response) {
		Cookie mCookies = new Cookie(response);
		mCookies.getCookies();
	}
}
