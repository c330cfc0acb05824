/*
 * Posts a new-album form to the server's NewAlbum endpoint on a worker thread and reports the
 * outcome to the caller's Handler as a Message. run calls addAlbum for the HTTP exchange, which
 * returns the parsed JSON body or null. prepareMsg reads the "ret" code and, on 0, builds an
 * AlbumItem from the "Album" object, then sendMsg maps the code to a what value. A null body, an
 * unreadable "ret" or a malformed album all end as what 119. Cookies is static, so each
 * constructor call replaces the cookie that every instance sends.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.AlbumItem;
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

public class AddAlbumRunnable implements Runnable{
	private int taid=0;
	private int post_id=0;
	private String AlbumDescription=null;//专辑的描述
	private String AlbumName=null;//专辑的名称
	private String AlbumTags=null;//专辑的标签
	private JSONObject albums=null;
	private int type=0;
	private int user_id=0;
	private String album_name;
	private int album_id=0;
	private int status=1;
	private int from_where=0;
	private String description="";//专辑简介
	private String Content="";
	private String Tags="";
	private int Count=0;
	private String create_time;
	private String Cover_url="";
	private AlbumItem item;
	private Handler mHandler;
	public static String Cookies;
	public int blog_id;
	private static HttpParams httpParameters;
	public   int userid;
	public String OpenView;
	private String contextType;
	/**
	 * Only the cookie, user id, handler, blog id, visibility flag and the three album texts are
	 * stored here; the other fields keep their defaults until prepareMsg fills them from the
	 * reply.
	 */
	public AddAlbumRunnable(String cookies,String album_name,String album_description,String album_tags,String openview,int userid,int blogid,Handler handler){
		this.Cookies=cookies;
		this.userid=userid;
	    this.mHandler=handler;
	    this.blog_id=blogid;
	    this.OpenView=openview;
	    this.AlbumName=album_name;
	    this.AlbumDescription=album_description;
	    this.AlbumTags=album_tags;
	}
	@Override
	public void run() {
		JSONObject json;
		try {
			// addAlbum catches its own network and parse errors and returns null, so the
			// JSONException below can only come from reading "ret".
			json = addAlbum();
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
	 * Code 0 wraps the single AlbumItem from prepareMsg in a list under "msgData" and sends it as
	 * what 1, so item must be set first. Codes 110, 118 and 119 go out with no data, and any other
	 * code leaves what at its default 0.
	 */
	public void sendMsg(int ret){
		Message msg=new Message();
		Bundle b=new Bundle();
		switch(ret){
		case 110:
		    msg.what=110;
			break;
		case 0:
			ArrayList<AlbumItem> listqiao=new ArrayList<AlbumItem>();
		    listqiao.add(item);
			msg.what=1;
			b.putParcelableArrayList("msgData", listqiao);
			msg.setData(b);
			break;
		case 118://需要登录
			msg.what=118;
			break;
		case 119:
			msg.what=119;
			break;
		}
		 mHandler.sendMessage(msg);
		
	}	
	
	/**
	 * A ret other than 0, 110 or 118 sends no message, so the handler hears nothing for it.
	 */
	public void prepareMsg(int ret,JSONObject json){
		switch(ret){
		 case 0:
			 try {
				 albums=json.getJSONObject("Album");
				user_id=albums.getInt("UserId");
				album_id=albums.getInt("AlbumId");
				album_name=albums.getString("AlbumName");
				description=albums.getString("Description");
				Tags=albums.getString("Tags");
				create_time=albums.getString("CreateTime");
				Count=albums.getInt("Count");
				blog_id=albums.getInt("BlogId");
				Cover_url=albums.getString("CoverUrl");
				type=albums.getInt("Type");
				album_id=albums.getInt("AlbumId");
				status=albums.getInt("Status");
				item=new AlbumItem(album_id,user_id,album_name,description,Cover_url,create_time,blog_id,status,Count,type,Tags);
				 } catch (JSONException e) {
				   e.printStackTrace();
				   // A missing or mistyped album field stops here with what 119, before sendMsg(0)
				   // could send a null item.
				   sendMsg(119);
				   return;
				 }
		   sendMsg(0);
		     break;
		 case 110:
			 sendMsg(ret);
		     break;
		 case 118://需要登录
		     sendMsg(ret);
			 break;
		 }
	}
	public JSONObject addAlbum() throws JSONException{
		HttpResponse response;
		DefaultHttpClient httpClient;
        HttpPost httpPost;
		String info;
		JSONObject allinfo=null;
		Map<String,String> parmas = new HashMap<String,String>();
		parmas.put("OpenView", OpenView);
		parmas.put("OpenComment", "1");//是否允许评论
		parmas.put("AlbumName", AlbumName);
		parmas.put("Description", AlbumDescription);
		parmas.put("Tags", AlbumTags);
		HttpEntity entity;
		String API_URL="http://www.lovenotes.example:80/m_a/v17/mbweb_a.php?";
		httpParameters = new BasicHttpParams();
		// Connect and read timeouts are 7000 ms each; a timeout is caught below and the method
		// returns null.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7*1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7*1000);
		httpClient = new DefaultHttpClient(httpParameters);
		httpPost = new HttpPost(API_URL+"c=NewAlbum");
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();;
		if(parmas!=null){
			Set<String> keys=parmas.keySet();
			// Each map entry becomes one form pair; HashMap iteration order is unspecified, so
			// field order in the body is not fixed.
			for(Iterator<String> i=keys.iterator();i.hasNext();){
				 String key=(String)i.next();
				 pairs.add(new BasicNameValuePair(key,(String)parmas.get(key)));
			 } 
		  }
		try{
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			httpPost.setEntity(p_entity);
			if(Cookies!=null){//跟服务器校二，说我登录了
			   httpPost.setHeader("Cookie", Cookies);
			}
			
			response=httpClient.execute(httpPost);
				    
			
		  entity=response.getEntity();//. 取得返回消息
		  // Cookie handling runs before the body is read, even when the body then turns out null
		  // or not JSON.
		  getCookies(response);//获得Cookie值
		  if(entity!=null){
			   info=EntityUtils.toString(entity);
			   allinfo=new JSONObject(info);
			   }
		    }catch (Exception e) { 
		       e.printStackTrace(); 
		      }
		// Reached on every path, because the try above catches all exceptions.
		httpClient.getConnectionManager().shutdown();
		return allinfo;
    }
	// 获取Cookie的值
	public  void getCookies(HttpResponse response){
       // The response goes to Cookie and its getCookies is called; nothing it returns is used
       // here.
       Cookie cookie=new Cookie(response);
       cookie.getCookies();
 }
}
