/*
 * Sends a note or a yearly special-day entry to the server's Note endpoint on a worker thread,
 * saves the returned note in the local database and reports the outcome to the caller's Handler.
 * The ModeType given to the constructor picks both the request's Type field and its prompt period.
 * run calls doNote for the HTTP exchange, prepareMsg turns a "ret" of 0 into a NoteItem, and
 * sendMsg maps the code to a Message, inserting the NoteItem into the "zalradex" database before
 * the message goes out. Cookies is static, so the latest constructor's cookie is sent by every
 * instance.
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
import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteRunnable implements Runnable {
	private int lastcommentid=0;
	private int UserId=0;
	private int NoteId=0;
	private String Description=null;
	private int BlogId=0;
	private String Content=null;
	private boolean Cym=false;
	private String PromptTime=null;
	private String CreateTime=null;
	private String PromptPeriod=null;
	private String PromptType=null;
	private Handler mHandler;
	private int userGender;
	private int Status;
	public static String Cookies;
	private static HttpParams httpParameters;
	private ModeType.CLASS_NAME From;
	private int Type;
	private String Date;
	private NoteItem nItem;
	
	public AddNoteRunnable(String cookies ,String content,String description,String date,int blog,Handler handler,ModeType.CLASS_NAME classname){
		this.BlogId=blog; 
		this.Cookies=cookies;
		this.From=classname;
		this.Content=content;
		this.Description=description;
		this.mHandler=handler;
		this.Date=date;
		// Type starts as 2 for ADDSPECIALDAY and 1 for any other mode; on success prepareMsg
		// replaces it with the server's "Type".
		Type=(classname==ModeType.CLASS_NAME.ADDSPECIALDAY?2:1);
	}
	
	@Override
	public void run() {
		JSONObject json;
		try {
			// doNote returns null on any network or parse failure, and that case is reported as
			// what 119.
			json=doNote();
			if(json!=null){
				int ret=json.getInt("ret");
				prepareMsg(ret,json);
			}else{
				sendMsg(119);
			}
		} catch (JSONException e) {
			sendMsg(119);
			e.printStackTrace();
		}
	}
	
	/**
	 * Code 0 becomes what 1; 118, 119, 153, 154 and 132 keep their own value; any other code
	 * leaves what at 0.
	 */
	public void sendMsg(int ret){
		Message msg=new Message();
		Bundle b=new Bundle();
		switch(ret){
		case 0:
			msg.what=1;	
		    // JSession's singleton is used as the context for the database helper.
		    DatabaseHelper db=new DatabaseHelper(JSession.getInstance(),"zalradex");
		    if(nItem!=null){
		    	db.insertNoteInfo(nItem);
		    }else{
		    	// This nested call sends its own message, with what 0 since 117 has no case, and
		    	// the what 1 message below is still sent after it.
		    	this.sendMsg(117);
		    }
		    // Each success opens and closes its own helper around the single insert.
		    db.close();
		   
			break;
		case 118://需要登录
		    msg.what=118;
			break;
		case 119:
			msg.what=119;
			break;
		case 153:
			msg.what=153;
			break;
		case 154:
			msg.what=154;
			break;
		case 132:
			msg.what=132;
		}
		 mHandler.sendMessage(msg);
		
	}	
	/**
	 * Every ret value reaches sendMsg at the end, except a 0 whose "Note" object cannot be read,
	 * which sends 119 and returns early.
	 */
	public void prepareMsg(int ret,JSONObject json){
		switch(ret){
		 case 0:
			 try {
				 JSONObject note=json.getJSONObject("Note");
			     NoteId=note.getInt("NoteId");
			     UserId=note.getInt("UserId");
			     Status=note.getInt("Status");
			     CreateTime=note.getString("CreateTime");
		         Content=note.getString("Content");
		         Description=note.getString("Description");
		         PromptTime=note.getString("PromptTime");
		         Type=note.getInt("Type");
		         PromptPeriod=note.getString("PromptPeriod");
		         PromptType=note.getString("PromptType");
		         // BlogId is not read from the reply; the value given to the constructor goes into
		         // the item.
		         nItem=new NoteItem(NoteId,UserId,Content,Description,CreateTime,PromptTime,PromptPeriod,PromptType,Type,Status,BlogId);
		      } catch (JSONException e) {
		           e.printStackTrace();
		           sendMsg(119);
		           return;
		       }
		     break;
		 case 145:
			 try {
				// For code 145 the server's "msg" text is only printed to standard output; sendMsg
				// then gets 145, which has no case, so what stays 0.
				System.out.println(json.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 break;
	     }
	    sendMsg(ret);
	}
   public JSONObject doNote() throws JSONException{
		HttpResponse response;
		DefaultHttpClient httpClient;
	    HttpPost httpPost;
		String info;
		JSONObject allinfo=null;
		Map<String,String> parmas = new HashMap<String,String>();
		// ADDSPECIALDAY posts Type "SpecailDays" with period "Y", ADDNOTE posts "Note" with period
		// "D", both with Date as PromptTime; any other mode sends an empty form.
		switch(From){
		     case ADDSPECIALDAY:
				 parmas.put("Type", "SpecailDays");
				 parmas.put("Content", Content);
				 parmas.put("Description", Description);
			     parmas.put("PromptTime", Date);
			     parmas.put("PromptPeriod", "Y");//提示周期
				 break;
		     case ADDNOTE:
				 parmas.put("Type", "Note");
				 parmas.put("Content", Content);
		    	 parmas.put("Description", Description);
		    	 parmas.put("PromptTime", Date);
			     parmas.put("PromptPeriod", "D");//提醒周期
				 break;
	     }
		HttpEntity entity;
		String API_URL="http://www.lovenotes.example:80/m_a/v17/mbweb_a.php?";
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7*1000);
		// Connect and read timeouts are 7000 ms each.
		HttpConnectionParams.setSoTimeout(httpParameters, 7*1000);
		httpClient = new DefaultHttpClient(httpParameters);
		httpPost = new HttpPost(API_URL+"c=Note");
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();;
		if(parmas!=null){
			Set<String> keys=parmas.keySet();
			for(Iterator<String> i=keys.iterator();i.hasNext();){
				 String key=(String)i.next();
				 pairs.add(new BasicNameValuePair(key,(String)parmas.get(key)));
			 } 
		}
		try{
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			httpPost.setEntity(p_entity);
			if(Cookies!=null)//跟服务器校二，说我登录了
			      httpPost.setHeader("Cookie", Cookies);
			 // The inner try catches failures of the request and parsing and leaves allinfo null;
			 // the outer one covers building the form entity.
			 try{
				 response=httpClient.execute(httpPost);
			     entity=response.getEntity();//. 取得返回消息
				 getCookies(response);//获得Cookie值
				 if(entity!=null){
				    info=EntityUtils.toString(entity);
					allinfo=new JSONObject(info);
				 }
				}catch(Exception e){
				  e.printStackTrace();
				}
			}catch (Exception e) { 
		       	e.printStackTrace(); 
		       	allinfo=null;
		      }
		// Reached on every path, because both try blocks catch all exceptions.
		httpClient.getConnectionManager().shutdown();
		return allinfo;
  }
	// 获取Cookie的值
	public  void getCookies(HttpResponse response){
               // The response goes to Cookie and its getCookies is called; nothing it returns is
               // used here.
               Cookie cookie=new Cookie(response);
               cookie.getCookies();
     }
}
