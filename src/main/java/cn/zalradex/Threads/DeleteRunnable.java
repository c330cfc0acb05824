/*
 * Deletes one server item, named by a type string and an id, through the Delete endpoint on a
 * worker thread, and reports the result to the Handler with the list position the caller supplied.
 * run calls doDelete, which sends the message itself: the server's "ret" goes to sendMsg when a
 * body arrives, and any exception sends code 119. Cookies is static and replaced by each
 * constructor.
 */
package cn.zalradex.Threads;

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
import org.json.JSONObject;

public class DeleteRunnable implements Runnable{
	
	private String Type;
	private int XID;
	public static String Cookies;
	private Handler mHandler;
	private int Position = 0;
	/**
	 * Starts at 119 and is overwritten with the server code once a body is parsed.
	 */
	private int ret = 119;
	
    public DeleteRunnable(String cookies,String type,int xid,int position,Handler handler ){
        this.Type=type;
        this.Cookies=cookies;
        this.XID=xid;
        this.mHandler=handler;
        this.Position=position;
        
	}
	@Override
	public void run() {
	  doDelete();
	}
	/**
	 * Code 0 sends what 9999 with the position in arg2, plus arg1 1121 when Type is "Message". 127
	 * sends 9998 and 159 sends 9997, each with the position in arg1. 118 and 119 carry 17 in arg2.
	 * Any other code sends what 0, and a null handler drops the message.
	 */
	public void sendMsg(int ret){
		Message msg=new Message();
		switch(ret){
		case 118://需要登录
			msg.what=118;
			msg.arg2=17;
		    break;
		case 127:
			msg.what=9998;
			msg.arg1=Position;
			break;
		case 0:
			msg.what=9999;
			if(Type.equals("Message")){
				msg.arg1=1121;
			}
			System.out.println("del success note ");
			msg.arg2=Position;
			break;
		case 159:
			msg.what=9997;
			msg.arg1=Position;
			break;
		case 119:
			msg.what=119;
		  	msg.arg1 = 1122;
			msg.arg2=17;
			break;
		}
		 if(mHandler!=null)
		 mHandler.sendMessage(msg);
	}
	public JSONObject doDelete() {
		JSONObject json=null;
		HttpResponse response;
		DefaultHttpClient httpClient;
        HttpPost httpPost;
		String info;
		JSONObject allinfo=null;
		HttpParams httpParameters=new BasicHttpParams();
		// Connect and read timeouts are 5000 ms each.
		HttpConnectionParams.setConnectionTimeout(httpParameters,5*1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5*1000);
		//存放请求数据
		Map<String,String> parmas = new HashMap<String,String>();
		parmas.put("Type", Type);
		parmas.put("Id", String.valueOf(XID));
		HttpEntity entity;
		httpClient = new DefaultHttpClient(httpParameters);
		httpPost = new HttpPost("http://www.lovenotes.example:80/m_a/v17/mbweb_a.php?c=Delete");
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
			if(Cookies!=null){//跟服务器校二，说我登录了
				httpPost.setHeader("Cookie", Cookies);
			}
			response=httpClient.execute(httpPost);
		    entity=response.getEntity();//. 取得返回消息
			getCookies(response);//获得Cookie值
			// A response with no entity sends no message at all.
			if(entity!=null){
			   info=EntityUtils.toString(entity);
			   allinfo=new JSONObject(info);
			   json=allinfo;
			   ret=json.getInt("ret");
			   sendMsg(ret);
			}
		}catch (Exception e) {
		 // A failure at any step, including a body without an int "ret", is reported as code 119.
		 this.sendMsg(119);
	    }finally{
			httpClient.getConnectionManager().shutdown();
		}
		// Returns the parsed reply or null; run ignores the value.
		return  json;
	}
	// 获取Cookie的值
	public  void getCookies(HttpResponse response){
           // The response goes to Cookie and its getCookies is called; nothing it returns is used
           // here.
           Cookie cookie=new Cookie(response);
           cookie.getCookies();
	}
}
