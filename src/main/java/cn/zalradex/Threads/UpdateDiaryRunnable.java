/*
 * Loads one page of diary posts on a background thread and posts the result to a Handler. The pull
 * position picks the endpoint: TOP uses the new-posts query and anything else the older one, and
 * LastPostId is sent along with the shared static cookie string. run reads ret from the parsed
 * response. Only ret 0 goes through prepareMsg, which builds a DiaryItem for each entry of
 * "Posts". Any other code, or 119 for a missing response or bad JSON, goes straight to sendMsg.
 * Every message carries an arg2 taken from the position, and ret 110 is delivered after a
 * one-second delay.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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

public class UpdateDiaryRunnable implements Runnable{
	public int lastdiary ;
	public int userid ;
	public int blogid;
	public int userGender;
	private static HttpParams httpParameters;
	private Handler mHandler;
	private List<DiaryItem> list = new ArrayList<DiaryItem>();
	public static String Cookies;
	private ModeType.PULL_POSITION Position;
	private int ret;
	
	/**
	 * Query fragments appended to the base URL: GETNEWURL for TOP pulls, GETOLDURL otherwise.
	 */
	private final String GETNEWURL = "c=GetNewPosts";
	private final String GETOLDURL =  "c=GetPosts";

	private static final String TAG = UpdateDiaryRunnable.class.getSimpleName();

	public UpdateDiaryRunnable(String cookies, int lastdiary, int blogid,int userid,
			int usergender, Handler handler,ModeType.PULL_POSITION position) {
		this.lastdiary = lastdiary;
		Cookies = cookies;
		this.userid = userid;
		this.userGender = usergender;
		this.mHandler = handler;
		this.blogid = blogid;
		this.Position = position;
	}

	public void run() {
		try {
			JSONObject json = doDiarylist();
			if (json!=null ) {
				ret = json.getInt("ret") ;
			}else {
				ret = 119;
			}
			if(ret == 0){
				prepareMsg(json);
			}else{
				sendMsg(ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
	}

	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();
		
		// arg2 is 48 for a TOP pull and 80 otherwise. It is set before the switch, so every ret,
		// unknown ones included, carries it; the 110 case below assigns the same values again.
		msg.arg2 = (Position == ModeType.PULL_POSITION.TOP ? 48:80);

		switch (ret) {

		case 0:
			msg.what = 1;
			msg.arg1 = 11;
			// The list travels as the single element of an outer list under "msgData", so
			// receivers read element 0.
			ArrayList listqiao = new ArrayList();
			listqiao.add(list);
			b.putParcelableArrayList("msgData", listqiao);
			msg.setData(b);
			break;

		case 110:
			msg.what = 110;
			
			if(Position == ModeType.PULL_POSITION.TOP){
				msg.arg2 = 48;
			}else{
				msg.arg2 = 80;
			}
			break;

		// 117 is the parse-failure code raised by prepareMsg. It reaches the handler as what 119
		// with the same arg1 as the other errors.
		case 117:
			msg.what = 119;
			msg.arg1 = 1201;
			break;
		case 118:
			msg.what = 118;
			msg.arg1 = 1201;
			break;
		case 119:
			msg.what = 119;
			msg.arg1 = 1201;
			break;
		default:
			break;

		}
		if (mHandler != null) {
			// A 110 message is delivered after 1000 ms; every other message goes out at once.
			if(ret ==110){
				mHandler.sendMessageDelayed(msg, 1000);
			}else{
				mHandler.sendMessage(msg);
			}
			
		}

	}

	public void prepareMsg(JSONObject json) {

		try {
			JSONArray diarys = json.getJSONArray("Posts");
			for (int i = 0; i < diarys.length(); i++) {
				// Important is always 0 here, because nothing in the response sets it.
				int Important =0;
				JSONObject j = (JSONObject) diarys.get(i);
				// Any missing or mistyped field throws, which abandons the whole page and sends
				// 117 rather than a partial list.
				int diaryId = j.getInt("PostId");
				int CommentCnt =  j.getInt("CommentCnt");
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
				
				// dgender depends on whether the author is the current user. With userGender 1,
				// the user's own post gets 1 and another author's post gets 2. With userGender 2
				// the values swap. Any other userGender is copied unchanged.
				int dgender = userGender;
				if(userGender == 1){
					if(userId == userid){
						dgender = 1;
					}else{
						dgender = 2;
					}
				}else if(userGender ==2){
					if(userId ==userid){
						dgender = 2;
					}else{
						dgender = 1;
					}
				}
				
				// A Photos string shorter than 10 characters is treated as holding no photos and
				// uses the constructor without photo fields. Longer strings are parsed as a JSON
				// array.
				if (photos.length() < 10) {
					DiaryItem item = new DiaryItem(
							 diaryId,
							 null
							,userId
							,title
							,content
							,shortContent
							,createTime
							,CommentCnt
							,dgender
							,type
							,Status
							,openComment
							,openView
							,from
							,tags
							,weather
							,blogid
							,Important);
					list.add(item);
				} else {
					// Only the first photo's "min" value and PhotoId are extracted, and the raw
					// photos string is passed on as well. An empty array or non-JSON text throws
					// into the catch and yields 117.
					JSONArray ps = new JSONArray(photos);
					JSONObject m = (JSONObject) ps.get(0);
					String min = m.getString("min");
					int minid = m.getInt("PhotoId");
					DiaryItem item = new DiaryItem(
							diaryId,
							null, 
							userId,
							title,
							content,
							shortContent,
							createTime,
							CommentCnt,
							dgender,
							type,
							Status,
							openComment,
							openView,
							from,
							tags, 
							weather, 
							photos, 
							min, 
							minid, 
							blogid,
							Important);
					list.add(item);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			sendMsg(117);
			return;
		}
		
		// Reached only when every post has parsed.
		sendMsg(0);

	}

	/**
	 * 获取日记列表
	 */
	public JSONObject doDiarylist() {
		
		HttpPost httpPost;
		JSONObject allinfo = null;
		JSONObject json;
		String c;
		
		Map<String, String> parmas = new HashMap<String, String>();
		// Sent to both endpoints; only the query fragment changes with the pull position.
		parmas.put("LastPostId", String.valueOf(lastdiary));

		// Each call builds its own client with 7000 ms connect and read timeouts, replaces the
		// static parameters object and shuts the client down in finally.
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		if (Position == ModeType.PULL_POSITION.TOP) {
			c = GETNEWURL;
		}else{
			c = GETOLDURL;
		}	
		
		String API_URL = "http://www.photoapp.example:80/m_a/v17/mbweb_a.php?";
		httpPost = new HttpPost(API_URL + c);
		
		Log.i(TAG, "请求的地址：" + API_URL + c);
		
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, (String) parmas.get(key)));
			}
		}
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			httpPost.setEntity(p_entity);
			if (Cookies != null) {
				httpPost.setHeader("Cookie", Cookies);
			}
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// Runs for every response before the body is read.
			getCookies(response);

			if (entity != null) {
				String info = EntityUtils.toString(entity);
				
				// Logs the full raw body at info level.
				Log.i(TAG, "获取日记列表-服务器返回：" + info);
				
				allinfo = new JSONObject(info);
			}

			json = allinfo;

		} catch (Exception e) {
			e.printStackTrace();
			json =null;

		} finally {
			client.getConnectionManager().shutdown();
		}

		return json;
	}

	/**
	 * 获取cookie
	 * 
	 * @param response
	 */
	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}

}
