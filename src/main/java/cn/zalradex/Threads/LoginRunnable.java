/*
 * Logs in with a phone number and password on a background thread and passes the user's profile
 * and blog to a Handler. The constructor stores the credentials in static fields. run calls
 * dopostlogin, which posts Tel and Password with the persistent cookie store attached, parses
 * UserInfo and BlogInfo into fields and a BlogItem, and sets json only once all parsing succeeds.
 * sendMsg then turns the ret code into a Message built from those fields. BlogInfo is required for
 * every successful response here, not only when Status is 1.
 */
package cn.zalradex.Threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalradex.daoju.PersistentCookieStore;
import cn.zalradex.data.BlogItem;
import cn.zalradex.data.Cookie;

import java.io.IOException;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRunnable implements Runnable {
	public static Boolean iflogin;
	private static final String TAG="LoginRunnable";
	private static int blogId;
	public static int user_id;
    public static int gender;
	public  static String user_name;
	public static String name;
	public static String userHead;
	public static int ta_id=0;
	public static String ta_Head;
	public static String ta_email;
	private static int status;
	private static String ta_tel = null;
	private static String ta_name = null;
	public static String user_email;
	public static String id;
	public static String password;
	public int user_vip=0;
	private static int vip;
	public static String subDomain;
	public static int blogstatus;
	private Handler mHandler;
	private Context ctx;
	private Context mContext;
	private JSONObject json;
	private int Oil = 0;
	private int Deposit = 0;
	private String LastLoginTime = null;
	private int Level = 0;
	private int Marry = 0;
	private String RealName = null;
	private String RegTime = null;
	public LoginRunnable(String username,String userpassword,String imei,Handler handler,Context ctx)
	{
		// id and password are static, so each new instance replaces the credentials that every
		// other instance and class reading them will see.
		this.id=username;
		this.password=userpassword;		
		this.mHandler=handler;
		this.mContext=ctx;
		
	}
	private static int ret;
	@Override
	public void run() {
		
		try {
		// dopostlogin reports through the json field rather than a return value; each caught
		// failure and a body-less response leave json null, and then 119 is sent.
		dopostlogin(this.id,this.password);
		if(json!=null)
		{
		int ret=json.getInt("ret");
		sendMsg(ret);
		}else
		{
			sendMsg(119);
		}
		
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
		
	}
	public void sendMsg(int ret)
	{
		
		Message msg = new Message();
		Bundle b = new Bundle();
		// json is non-null only when the whole success parse finished, so for ret 0 bitem has been
		// built before it is dereferenced below.
		if(json!=null)
		{
		switch(ret)
		{
		case 0:
			msg.what=1;
			b.putInt("user_id", user_id);
			b.putInt("gender", gender);
			b.putString("user_email", user_email);
			b.putString("userHead",userHead);
			b.putString("ta_Head",ta_Head);
			b.putString("user_name",user_name);
			b.putString("ta_name",ta_name);
			b.putString("ta_email",ta_email);
			b.putInt("ta_id",ta_id);
			b.putString("ta_tel",ta_tel);
			b.putInt("blogId",bitem.getBlogId());
			b.putString("subDomain",bitem.getBlogDomain());
			// Vip is UserInfo's VIP value, the same one passed into the BlogItem.
			b.putInt("Vip", user_vip);
			b.putInt("Status", status);
			b.putInt("Oil",Oil);
			b.putInt("Deposit",Deposit);
			b.putString("LastLoginTime",LastLoginTime);
			b.putInt("Level",Level);
			b.putInt("Marry",Marry);
			b.putString("RealName",RealName);
			b.putString("RegTime",RegTime);
			ArrayList<BlogItem> list=new ArrayList<BlogItem>();
			list.add(bitem);
			b.putParcelableArrayList("BlogInfo", list);
			msg.setData(b);
			break;
		// Only codes 0, 101 and 119 are mapped; 101 becomes what 4, and any other code sends a
		// Message with what 0 and no data.
		case 101:
			msg.what=4;
			break;
		case 119:
			msg.what=119;
			break;
		default:
			break;
		}}
		else
			msg.what=119;
		
		mHandler.sendMessage(msg);
	}
	/**
	 * Rebuilt on each successful login; it reaches the Handler as a one-element BlogInfo list.
	 */
	BlogItem bitem;
	public void dopostlogin(String usertel,String userpassword) {
		String url="http://www.app-server.example:80/m_a/v17/mbweb_a.php?c=LoginByTel";
		
		Map<String, String> parmas=new HashMap<String, String>();
		parmas.put("Tel", usertel);
		parmas.put("Password", userpassword);
		DefaultHttpClient client = new DefaultHttpClient();
		// Attaches the cookie store returned for this context, so the client sends its cookies and
		// keeps the ones the login response sets.
		client.setCookieStore(PersistentCookieStore.getInstance(mContext));
		HttpPost httpPost = new HttpPost(url);
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();  
		if (parmas != null)
		{
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
			    String key = (String) i.next();
			    pairs.add(new BasicNameValuePair(key, parmas.get(key))); 
			}}
     try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			httpPost.setEntity(p_entity);
			System.out.println("p_entity"+p_entity);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			getCookies(response);
			if (entity != null) {

				String info = EntityUtils.toString(entity);
				// The HTTP status code is only logged; a non-200 response with a JSON body is
				// still handled by its ret value.
				Log.i(TAG, "login服务器返回----"+info+"----Code----"+response.getStatusLine().getStatusCode());
				JSONObject allinfo = new JSONObject(info);
				// ret goes to the static field; run reads the code again from json.
				ret=allinfo.getInt("ret");
				if(ret==0)
				{
					JSONObject userinfo=allinfo.getJSONObject("UserInfo");
					// Both objects are fetched before any field is set, so a response without
					// BlogInfo fails with JSONException before any static user field changes.
					JSONObject bloginfo=allinfo.getJSONObject("BlogInfo");
					gender=userinfo.getInt("Gender");
				
						blogId=bloginfo.getInt("BlogId");
						int blog_boyId=0;
						int blog_girlId=0;
						// Gender 1 puts UserId in the boy slot and ta_id in the girl slot, Gender
						// 2 does the reverse, and any other value leaves both 0; e.g. Gender 2,
						// UserId 7 and ta_id 9 give boy 9 and girl 7.
						if(gender==1)
						{
							blog_boyId=userinfo.getInt("UserId");
							blog_girlId=userinfo.getInt("ta_id");
						}else if(gender==2){
							blog_girlId=userinfo.getInt("UserId");
							blog_boyId=userinfo.getInt("ta_id");
			    	      }
						String blog_name=bloginfo.getString("Name");
						String  love_words=bloginfo.getString("LoveWords");
						String blog_logo=bloginfo.getString("Logo");
						String createTime=bloginfo.getString("CreateTime");
						String blog_theme=bloginfo.getString("Theme");
						int show_logo=bloginfo.getInt("ShowLogo");
						int show_albumentry=bloginfo.getInt("ShowAlbumentry");
						int show_achieve=bloginfo.getInt("ShowAchieve");
						int show_guestbookentry=bloginfo.getInt("ShowGuestbookentry");
						int blog_type=0;
						int marry=userinfo.getInt("Marry");
						int blog_status=bloginfo.getInt("Status");
						int blog_visitcount=bloginfo.getInt("Total");
						String blog_domain=bloginfo.getString("SubDomain");
						int page_size=bloginfo.getInt("PageSize");
						int open_comment=bloginfo.getInt("OpenComment");
						int open_view=bloginfo.getInt("OpenView");
						int open_album=bloginfo.getInt("OpenAlbum");
						int open_beneighbor=1;
						String guestbook_description=bloginfo.getString("GuestbookDescription");
						// the blog item carries the user's VIP level, so read it first
						user_vip=userinfo.getInt("VIP");
						bitem=new BlogItem(blogId,blog_boyId,blog_girlId,blog_domain,blog_name,love_words,blog_logo,createTime,blog_theme,
								blog_type,blog_status,blog_visitcount,marry,user_vip,open_comment,open_view,open_album ,show_logo,
								show_albumentry, show_guestbookentry, show_achieve,page_size,open_beneighbor,guestbook_description); 
					
					// These reads follow the BlogItem, so a missing key here leaves bitem, gender
					// and blogId already replaced while json ends up null and the run reports 119.
					user_id=userinfo.getInt("UserId");
					ta_tel=userinfo.getString("ta_tel");
					userHead=userinfo.getString("Head");
					ta_Head=userinfo.getString("ta_head");
					ta_id=userinfo.getInt("ta_id");
					ta_name=userinfo.getString("ta_name");
					user_email=userinfo.getString("Email");	
					ta_email=userinfo.getString("ta_email");
					user_name=userinfo.getString("Name");
					status=userinfo.getInt("Status");
					Oil=userinfo.getInt("Oil");
					Deposit=userinfo.getInt("Deposit");
					LastLoginTime=userinfo.getString("LastLoginTime");
					Level=userinfo.getInt("Grade");
					RealName=userinfo.getString("RealName");
					RegTime=userinfo.getString("RegTime");
					Marry=userinfo.getInt("Marry");
				}
				
				
				// The only place json is set from a response, reached only after every field above
				// parsed.
				json=allinfo;
			}else
				json=null;

		} catch (IllegalStateException e) {
			e.printStackTrace();
			json=null;
		} catch (IOException e) {
			e.printStackTrace();
			json=null;
		}catch (JSONException e3) {
			e3.printStackTrace();
			json=null;
		} finally {
			// Closes the per-call client's connections on every path, including failures.
			client.getConnectionManager().shutdown();
		}
		
	}
	public void getCookies(HttpResponse response)
	{
		Cookie cookie=new Cookie(response);
		  cookie.getCookies();
	}

}
