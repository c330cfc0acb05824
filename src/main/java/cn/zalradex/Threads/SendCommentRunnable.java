/*
 * Posts a comment to the server's Comment command on a worker thread and hands the server's copy
 * of it to the caller's Handler. The first constructor is for diary and album comments identified
 * by a post id. The second is for question and answer comments identified by question and answer
 * ids. Type chooses which ids doSendComment sends and which reply fields prepareMsg reads. run
 * passes the JSON reply's "ret" to prepareMsg, which builds item for code 0 and then calls
 * sendMsg. A null reply or a JSON error is reported as 119.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import cn.zalradex.data.CommentItem;
import cn.zalradex.data.Cookie;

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

/**
 * @说明：发布评论服务器线程
 *
 */
public class SendCommentRunnable implements Runnable{
	private static final String TAG = "SendCommentRunnable";
	private Handler mHandler;
	public int UserId;
	public int lastcommentid = 0;
	/**
	 * Static, so constructing any instance replaces the cookie header that every instance of this
	 * class sends.
	 */
	public static String Cookies ;
	private int Diary_id = 0;
	private String Content = null;
	public int BlogId;
	private CommentItem item;
	/**
	 * Public and set by the caller. prepareMsg uses it only as the starting status before the
	 * reply's "Status" replaces it.
	 */
	public int userGender;
	/**
	 * Static and reassigned on every request.
	 */
	private static HttpParams httpParameters;
	private int Type;
	private int QId = 0;
	private int answerId = 0;
	public SendCommentRunnable(String pref_cookie, String content, int postid, int blogid , int userid, int type, String username,  Handler handler) {
		Cookies = pref_cookie;
		UserId = userid;
		BlogId = blogid;
		Diary_id = postid;
		Type = type;
		Content = content;
		mHandler = handler;
	}
	public SendCommentRunnable(String pref_cookie, int cQid,int answerid,  int userid, String content, int type, String username,  Handler handler) {
		Cookies = pref_cookie;
		UserId = userid;
		QId = cQid;
		answerId = answerid;
		Type = type;
		Content = content;
		mHandler = handler;
	}

	@Override
	public void run() {
		JSONObject json;
		try {
			json = doSendComment();
			if(json != null){
				int ret = json.getInt("ret");
				prepareMsg(ret, json);
			}
			else{
				sendMsg(119);
			}
		} catch (JSONException e) {
			sendMsg(119);
			e.printStackTrace();
		}
	}
	
	//消息通知主线程
	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();
		switch (ret) {
		case 0:
			msg.what = 1000;
			ArrayList<Parcelable> listqiao = new ArrayList<Parcelable>();
			listqiao.add(item);
			b.putParcelableArrayList("msgData", listqiao);
			msg.setData(b);
			break;
		case 132:
			msg.what = 132;
			break;
		case 119:
			msg.what = 119;
			break;
		case 118:
			msg.what = 118;
			break;
		case 110:
			msg.what = 110;
			break;
		}
		mHandler.sendMessage(msg);
	}

	//解析返回的评论并通知主线程
	public void prepareMsg(int ret, JSONObject json){
		int comment_id = 0;
		int post_id = 0;
		int blog_id = 0;
		int uid = 0;
		int an_from = 1;
		int an_parent_id = 0;
		int an_Status = userGender;
		String head = null;
		String create_time = null;
		String content = null;
		String name = null;
		int type = 0;
		switch (ret) {
		case 0:
			JSONObject j;
			try {
				j = json.getJSONObject("Comment");
				// Types 1 and 2 read the same diary-style fields and set the source to 4. They
				// take the blog id from the constructor rather than from the reply.
				switch(Type){
				case 1:
					comment_id = j.getInt("CommentId");
					post_id = j.getInt("PostId");
					content = j.getString("Content");
					create_time = j.getString("CreateTime");
					an_from = 4;
					an_parent_id = j.getInt("ParentId");
					type = j.getInt("Type");
					an_Status = j.getInt("Status");
					uid = j.getInt("UserId");
					head = j.getString("Head");
					name = j.getString("Name");
					blog_id = BlogId;
					item = new CommentItem(comment_id,content,post_id, uid, an_parent_id,an_Status,create_time,head,blog_id,name,type,an_from);
					break;
					
				case 2:
					comment_id = j.getInt("CommentId");
					post_id = j.getInt("PostId");
					content = j.getString("Content");
					create_time = j.getString("CreateTime");
					an_from = 4;
					an_parent_id = j.getInt("ParentId");
					type = j.getInt("Type");
					an_Status = j.getInt("Status");
					uid = j.getInt("UserId");
					head = j.getString("Head");
					name = j.getString("Name");
					blog_id = BlogId;
					item = new CommentItem(comment_id,content,post_id, uid, an_parent_id,an_Status,create_time,head,blog_id,name,type,an_from);
					break;
				case 3:
					comment_id = j.getInt("QCommentId");
					// This local shadows the QId field. QId and aAnswerId declared here stay in
					// scope for cases 4 and 5 because a switch body is one block. Those cases
					// therefore assign these locals, and the field is left unchanged.
					int QId = j.getInt("QuestionId");
					content = j.getString("Details");
					create_time = j.getString("AddTime");
					an_from = j.getInt("From");
					int aAnswerId = j.getInt("AnswerId");
					an_parent_id = j.getInt("ParentId");
					// Types 3 to 5 set type to the case number instead of reading it from the
					// reply, and read the source from "From".
					type = 3;  //评论问题
					an_Status = j.getInt("Status");
					uid = j.getInt("UserId");
					head = j.getString("Head");
					name = j.getString("Name");
					item = new CommentItem(comment_id,content,QId, aAnswerId, uid, an_parent_id,an_Status,create_time,head,name,type,an_from);
					break;
					
				case 4: //回答
					comment_id = j.getInt("QCommentId");
					QId = j.getInt("QuestionId");
					content = j.getString("Details");
					create_time = j.getString("AddTime");
					an_from = j.getInt("From");
					aAnswerId = j.getInt("AnswerId");
					an_parent_id = j.getInt("ParentId");
					type = 4;  //评论回答
					an_Status = j.getInt("Status");
					uid = j.getInt("UserId");
					head = j.getString("Head");
					name = j.getString("Name");
					item = new CommentItem(comment_id,content,QId, aAnswerId, uid, an_parent_id,an_Status,create_time,head,name,type,an_from);
					break;
					
				case 5:  //二级回答的回答
					comment_id = j.getInt("QCommentId");
					QId = j.getInt("QuestionId");
					content = j.getString("Details");
					create_time = j.getString("AddTime");
					an_from = j.getInt("From");
					aAnswerId = j.getInt("AnswerId");
					an_parent_id = j.getInt("ParentId");
					type = 5;  //评论回答
					an_Status = j.getInt("Status");
					uid = j.getInt("UserId");
					head = j.getString("Head");
					name = j.getString("Name");
					item = new CommentItem(comment_id,content,QId, aAnswerId, uid, an_parent_id,an_Status,create_time,head,name,type,an_from);
					break;
				}

			} catch (JSONException e) {

				e.printStackTrace();
				// Returns after reporting 119, so the Handler receives a single message for this
				// request.
				sendMsg(119);
				return;
			}
			break;
		}
		sendMsg(ret);
	}
	
	/**
	 * Any exception while encoding, sending, reading or parsing is caught and yields null, as does
	 * a reply without a body. The client is built with 5-second connect and read timeouts and is
	 * shut down in finally.
	 */
	public JSONObject doSendComment(){
		JSONObject allinfo = null;
		JSONObject json = null;
		//参数总集
		Map<String ,String> parmas=new HashMap<String ,String>();
		// Diary_id as a decimal string. The question constructor leaves it at 0, so for example
		// Type 1 from that constructor sends PostId "0".
		String sid = Diary_id + "";
		if(Type == 1){ //发布日记评论
			parmas.put("PostId",sid);
		}
		else if(Type == 2){  //发布相册评论
			parmas.put("PhotoId",sid);
		}
		else if(Type == 3 || Type == 4|| Type == 5){ //问答类评论
			parmas.put("QuestionId",String.valueOf(QId));
			parmas.put("AnswerId",String.valueOf(answerId));
			Log.i(TAG,"评论的----问题id----" + QId + "----回答id-----" + answerId);
		}
		// Content and Type are sent for every type. A type with no id branch, such as 6, sends
		// only these two fields.
		parmas.put("Content",Content);
		parmas.put("Type",String.valueOf(Type));
		Log.i(TAG,"评论的----Type----" + Type);
		httpParameters =  new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,5000);
		HttpConnectionParams.setSoTimeout(httpParameters,5000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String API_URL = "http://api.service.example:80/m_a/v17/mbweb_a.php?";
		final HttpPost httpPost = new HttpPost(API_URL + "c=Comment");
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, (String)parmas.get(key)));
			}
		}
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			httpPost.setEntity(p_entity);
			if(Cookies!=null){
				httpPost.setHeader("Cookie",  Cookies);
			}
			final HttpResponse response = client.execute(httpPost);
			final HttpEntity entity = response.getEntity();
			getCookies(response);
			String info;
				if(entity!=null){
					info  = EntityUtils.toString(entity);
					// Logs the raw reply body before it is parsed.
					Log.i(TAG,"服务器返回-----" + info);
					allinfo = new JSONObject(info);
				}
				json = allinfo;
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}
	
	public void getCookies(final HttpResponse response){
		
			final Cookie cookie = new Cookie(response); // 获取cookie
			cookie.getCookies();
	}
}
