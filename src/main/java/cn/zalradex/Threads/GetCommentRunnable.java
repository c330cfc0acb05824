/*
 * Fetches one page of comments for a post on a background thread and reports the outcome to a
 * Handler as a Message. run calls doCommentlist, which posts form fields built from the post id,
 * the last comment id, the pull direction and Type, then parses the reply as JSON. prepareMsg then
 * handles the comments. When Type is not 3 it writes each one to the local database. When Type is
 * 3 it collects them into a list handed to JSession. sendMsg builds the Message. Cookies is
 * static, so each constructor call replaces the cookie string that every instance sends.
 */
package cn.zalradex.Threads;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalradex.data.CommentItem;
import cn.zalradex.data.Cookie;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DB_INSERT_TYPE;
import cn.zalradex.data.ModeType.PULL_POSITION;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentRunnable implements Runnable {

	/**
	 * Static and assigned by each constructor, so the most recently constructed instance decides
	 * the Cookie header sent by every instance.
	 */
	public static String Cookies;
	public int Lastcommentid = 0;
	private int PostId = 0;
	private String user_name = "";
	public int userGender;
	private Handler mHandler;
	/**
	 * Selects the request's Type field: 2 sends PHOTO, 3 sends ANSWER, and any other value sends
	 * none. At 3 it also selects the answer-comment field names in prepareMsg. The first
	 * constructor leaves it at 0.
	 */
	private int Type = 0;
	private PULL_POSITION Direction;
	/**
	 * Only the third constructor sets this. With the others it stays null, so sendMsg never
	 * substitutes PostId into arg1.
	 */
	private CLASS_NAME From;
	/**
	 * Filled from the reply's Count field in prepareMsg and sent as arg2 of the success message.
	 */
	private int Count = 0;
	private int newlastcomment;
	public int UserId;
	public int BlogId;
	private static HttpParams httpParameters;
	/**
	 * Receives only Type 3 comments; the other types go to the database instead.
	 */
	private List<CommentItem> list = new ArrayList<CommentItem>();
	private static final String TAG = "GetCommentRunnable";

	
	/**
	 * taid, username and taname are accepted but not stored; Type stays 0 and From stays null.
	 */
	public GetCommentRunnable(String cookies,int postid,int lastcommentid,
			int blogid,int userid,int taid,String username,String taname, PULL_POSITION direction, Handler handler) {
		this.Lastcommentid = lastcommentid;
		this.Cookies = cookies;
		this.UserId = userid;
		this.mHandler=handler;
		this.BlogId = blogid;
		this.PostId = postid;
		this.Direction = direction;
		
	}
	public GetCommentRunnable(String cookies,int postid,int lastcommentid,
			int blogid, int type, PULL_POSITION direction, Handler handler) {
		this.Lastcommentid = lastcommentid;
		this.Type = type;
		this.Cookies = cookies;
		this.mHandler=handler;
		this.BlogId = blogid;
		this.PostId = postid;
		this.Direction = direction;
		
	}
	public GetCommentRunnable(String cookies,int postid,int lastcommentid,
			int blogid,int type, PULL_POSITION direction, CLASS_NAME from, Handler handler) {
		this.Lastcommentid = lastcommentid;
		this.Type = type;
		this.Cookies = cookies;
		this.BlogId = blogid;
		this.PostId = postid;
		this.Direction = direction;
		this.From = from;
		this.mHandler=handler;
	}
	
	
	/**
	 * Message 119 results in two cases. One is a null result from doCommentlist (a thrown request,
	 * no body, or a body that isn't JSON). The other is a reply without an int ret.
	 */
	public void run() {
		JSONObject json;
		try {
			json = doCommentlist(Lastcommentid);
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
	 * For 118, 119 and 110, what copies the code and arg2 is 48 when Direction is TOP, otherwise
	 * 80. For 0, what is 1001, arg1 is 1 for TOP or 2 otherwise, and arg2 is Count. For example, a
	 * bottom pull whose reply has Count 12 gives arg1 2 and arg2 12. Any other code sends a
	 * Message with default fields.
	 */
	public void sendMsg(int ret){
		Message msg=new Message();
		switch(ret){
		case 118:
			msg.what=118;
			if(Direction == PULL_POSITION.TOP){
				msg.arg2 = 48;
			}else{
				msg.arg2 = 80;
			}
			break;
		case 119:
			msg.what=119;
			if(Direction == PULL_POSITION.TOP){
				msg.arg2 = 48;
			}else{
				msg.arg2 = 80;
			}
			break;
		case 110:
			msg.what=110;
			if(Direction == PULL_POSITION.TOP){
				msg.arg2 = 48;
			}else{
				msg.arg2 = 80;
			}
			break;

		case 0:
			msg.what=1001;
			msg.arg1=Direction == PULL_POSITION.TOP?1:2;
			msg.arg2=Count;
			if(From == CLASS_NAME.LOOKPHOTOINALBUM ){
				msg.arg1 = PostId;
			}
			break;	
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Only ret 0 parses comments; every other ret goes straight to sendMsg. A missing or mistyped
	 * field in any comment stops the loop and sends 119, and comments inserted before it stay in
	 * the database.
	 */
	public void prepareMsg(int ret,JSONObject json){
		int comment_id, post_id;
		JSONObject j;
		switch(ret){
		case 0:
			JSONArray comments;
				try {
					comments = json.getJSONArray("Comments");
					Count = json.getInt("Count");
					// Opened for every Type. The finally block closes it even when a JSONException
					// leaves the loop.
					DatabaseHelper db=new DatabaseHelper(JSession.getInstance(),
						"zalradex");
					try {
					for (int i = 0; i < comments.length(); i++) {
						j = (JSONObject) comments.get(i);
						// Non-answer comments take BlogId from the constructor and are inserted at
						// once with DB_INSERT_TYPE.EXSIT.
						if(this.Type != 3){
							comment_id = j.getInt("CommentId");
							post_id = j.getInt("PostId");
							String content = j.getString("Content");
							String create_time = j.getString("CreateTime");
							int from = j.getInt("From");
							int parent_id = j.getInt("ParentId");
							int type = j.getInt("Type");
							int status = j.getInt("Status");
							int userId = j.getInt("UserId");
							String head = j.getString("Head");
							String username = j.getString("Name");
							CommentItem item=new CommentItem(comment_id, content, post_id,userId, parent_id, status, create_time, head,
								BlogId, username, type,from);
							db.insertCommentInfo(item,DB_INSERT_TYPE.EXSIT);
						}else if (this.Type == 3) {
							comment_id =  j.getInt("QCommentId");
							int q_id =  j.getInt("QuestionId");
							post_id =  j.getInt("AnswerId");
							String content =  j.getString("Details");
							String create_time =  j.getString("AddTime");
							int from =  j.getInt("From");
							int parent_id =  j.getInt("ParentId");
							int type = 3;
							int status =  j.getInt("Status");
							int userId =  j.getInt("UserId");
							String head =  j.getString("Head");
							String username =  j.getString("Name");
							CommentItem item=new CommentItem(comment_id, content,q_id,post_id, 
									userId, parent_id, status, create_time, head,
									username, type, from);
							 list.add(item);
						}

					}
					// JSession is updated only when at least one answer comment is held, so an
					// empty page leaves its previous list in place.
					if(list != null && list.size() > 0){
					  JSession.getInstance().setCommentList(list);
					}
					} finally {
						db.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendMsg(119);
					return;
				}
			
			break;
		}
		sendMsg(ret);
	}
	
	/**
	 * Builds a form-encoded POST. CurrCmtId is omitted when Lastcommentid is 0 or negative, so the
	 * first request has no cursor. Returns null when the call throws or the body isn't JSON, and
	 * the caller turns that into 119.
	 */
	public JSONObject doCommentlist(int lastcomment) throws JSONException {
		JSONObject json=null,allinfo = null;
		Map<String, String> parmas=new HashMap<String, String>();
		Log.i(TAG,"获取评论的参数："+PostId+"---"+Lastcommentid+"---");
		parmas.put("PostId", String.valueOf(PostId));
		if(Lastcommentid > 0){
			parmas.put("CurrCmtId", String.valueOf(Lastcommentid));
		}
		if(Direction == PULL_POSITION.TOP){
			parmas.put("Order", "ASC");
		}else{
			parmas.put("Order", "DESC");
		}
		if(Type==2){
			parmas.put("Type", "PHOTO");
		}
		if(Type==3){
			parmas.put("Type", "ANSWER");
		}
		// Connection and read timeouts are both 7000 milliseconds. httpParameters is static and is
		// rebuilt on every call.
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String API_URL="http://www.diary-app.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost = new HttpPost(API_URL + "c=GetComment");
		Log.i(TAG,"获取评论的地址："+API_URL + "c=GetComment");
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			Iterator<String> keyIterator = keys.iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}
		try {
		     UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");  
		     httpPost.setEntity(p_entity);
			if(Cookies!=null)
			      httpPost.setHeader("Cookie", Cookies);
				HttpResponse response = client.execute(httpPost);	
				HttpEntity entity = response.getEntity();
				// Response cookies go to Cookie before the body is read, whether or not an entity
				// is present.
				getCookies(response);
				if (entity != null) {
					String info = EntityUtils.toString(entity);
					Log.i(TAG,"评论信息服务器返回："+info);
					allinfo = new JSONObject(info);
				}
				json=allinfo;    
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, and each call creates its own client.
			client.getConnectionManager().shutdown();
		}
		return json;
	}
	
	
	/**
	 * Wraps the response in Cookie and calls its getCookies; what is kept from the response is
	 * decided inside Cookie.
	 */
	public void getCookies(HttpResponse response){
       Cookie cookie=new Cookie(response);
       cookie.getCookies();
 }
	
}
