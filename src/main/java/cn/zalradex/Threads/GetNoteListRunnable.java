/*
 * Fetches one page of notes or special days from the server on a worker thread, stores them in the
 * local database and reports the result to a Handler. run calls doNoteList to POST the request and
 * reads the reply's ret code. On 0, prepareMsg parses and saves every note and sends the success
 * message; on any other code, sendMsg posts that code. When doNoteList fails it has already sent
 * 119 and returns null, so run stops there without sending a second message. The pull position
 * decides both the sort order sent to the server and the what value the Handler receives.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.NoteItem;
import cn.zalradex.database.DatabaseHelper;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoteListRunnable implements Runnable {
	private int Nid;
	/**
	 * Static, so it is shared by every instance and each constructor call replaces it; doNoteList
	 * sends whichever value was set last.
	 */
	public static String Cookies;
	private Handler mHandler;
	private ModeType.PULL_POSITION Position;
	private ModeType.NTYPE Ntype = ModeType.NTYPE.SPECAILDAYS;
	private int BlogId;
	/**
	 * Counts the notes parsed in prepareMsg and is sent as arg2 on success; it is never reset
	 * within an instance.
	 */
	private int size = 0;
	private static HttpParams httpParameters;
	private int ret;
	@Override
	public void run() 
	{
		try {
			JSONObject json = doNoteList();
			if(json == null)
				return;
			if(json != null)
			{
				// A reply without an integer ret throws JSONException, which ends in a 119
				// message.
				ret = json.getInt("ret");
			}
			if(ret == 0)
			{
				prepareMsg(json);
			}
			else
			{
				sendMsg(ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
		
	}
	
	public GetNoteListRunnable(String cookies,int nid,ModeType.NTYPE type,int blogid,Handler handler,ModeType.PULL_POSITION position)
	{
		Nid = nid;
		Position = position;
		Cookies = cookies;
		Ntype = type;
		BlogId = blogid;
		mHandler = handler;
	}
	
	public void sendMsg(int ret)
	{
		Message msg = new Message();
		Bundle b = new Bundle();
		// on errors arg2 carries the pull position: 48 for top, 80 for bottom
		switch(ret)
		{
		case 119:
			msg.what = 119;
			msg.arg2 = Position == ModeType.PULL_POSITION.TOP ? 48 : 80;
			break;
		case 110:
			msg.what = 110;
			msg.arg2 = Position == ModeType.PULL_POSITION.TOP ? 48 : 80;
			break;
		case 118:
			msg.what = 118;
			msg.arg2 = Position == ModeType.PULL_POSITION.TOP ? 48 : 80;
			break;
		// On success, what is 1 for a top pull and 2 for a bottom pull, and stays 0 for any other
		// position. arg1 is 2 for special days and 1 for notes, and arg2 is the number of notes
		// saved. For example, three notes from a bottom pull of notes give what 2, arg1 1, arg2 3.
		case 0:
			if(Position == ModeType.PULL_POSITION.TOP)
			{
				msg.what = 1;
			}
			if(Position == ModeType.PULL_POSITION.BOTTOM)
			{
				msg.what = 2;
			}
			switch(Ntype)
			{
			case SPECAILDAYS:
				msg.arg1 = 2;
				break;
			case NOTES:
				msg.arg1 = 1;
				break;
			}
			msg.arg2 = size;
			break;
		}
		mHandler.sendMessage(msg);	
	}
	
	public void prepareMsg(JSONObject json)
	{
		DatabaseHelper db = null;
		try
		{
			// Each array entry must carry all ten fields; a missing or mistyped one throws, so the
			// loop stops, the database is closed and 119 is sent instead of success.
			JSONArray Notes = json.getJSONArray("Notes");
			db = new DatabaseHelper(JSession.getInstance(),"zalradex");
			for(int i =0;i<Notes.length();i++)
			{
				JSONObject j = (JSONObject)Notes.get(i);
				int NoteId = j.getInt("NoteId");
				int UserId = j.getInt("UserId");
				String Description = j.getString("Description");
				String Content = j.getString("Content");
				int Type = j.getInt("Type");
				int Status = j.getInt("Status");
				String CreateTime = j.getString("CreateTime");
				String PromptTime = j.getString("PromptTime");
				String PromptPeriod = j.getString("PromptPeriod");
				String PromptType = j.getString("PromptType");
				NoteItem item = new NoteItem(NoteId,UserId,Content,Description,CreateTime,PromptTime,PromptPeriod,PromptType,Type,Status,BlogId);
				// size goes up before the insert, so it counts the note even if insertNoteInfo
				// then throws; that case still ends in 119, which does not report size.
				size++;
				db.insertNoteInfo(item);
			}
			// Closed before sendMsg, so the database is released before the Handler is notified.
			db.close();
			sendMsg(0);
		}
		catch (Exception e) {
			if(db != null)
				db.close();
			sendMsg(119);
			e.printStackTrace();
		}
	}
	
	public JSONObject doNoteList() throws JSONException
	{
		JSONObject allinfo = null;
		Map<String,String> parmas=new HashMap<String,String>();
		parmas.put("NoteId", String.valueOf(Nid));
		// TOP asks for ascending order and BOTTOM for descending; any other position adds no Order
		// field.
		if(Position == ModeType.PULL_POSITION.TOP)
		{
			parmas.put("Order","ASC");
		}
		else if(Position == ModeType.PULL_POSITION.BOTTOM)
		{
			parmas.put("Order","DESC");
		}
		switch(Ntype)
		{
		case SPECAILDAYS:
			parmas.put("Type","SpecailDays");
			break;
		case NOTES:
			parmas.put("Type","Note");
			break;
		}
		// The connect and read timeouts are both 7000 ms; the params object is static and rebuilt
		// on every call.
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost("http://www.app.example:80/m_a/v17/mbweb_a.php?"+"c=GetNotes");
		ArrayList<BasicNameValuePair> pairs=new ArrayList<BasicNameValuePair>();
		// A HashMap gives no fixed iteration order, so the form fields may be sent in any order.
		if(parmas!=null){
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
			// Hands the response to Cookie before the body is read.
			getCookies(response);
			if(entity!=null){
				String info = EntityUtils.toString(entity);
				System.out.println("info"+info);
				allinfo = new JSONObject(info);
			}
			else
				sendMsg(119);
		} catch (Exception e) {
			e.printStackTrace();
			allinfo=null;
			sendMsg(119);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return allinfo;
	}
	
	/**
	 * Builds a Cookie from the response and calls its getCookies; the result is not kept.
	 */
	public void getCookies(HttpResponse response)
	{
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}
		
}
