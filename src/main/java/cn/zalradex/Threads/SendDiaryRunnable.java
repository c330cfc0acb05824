/*
 * Posts a diary entry, either new or edited, to the service and reports the outcome to an Android
 * Handler. run calls doSendDiary, which builds form fields from the constructor arguments, sends
 * them with the shared cookie string, and passes the parsed JSON reply to prepareMsg. For a ret of
 * 0, prepareMsg builds a DiaryItem, stores it in Item, and calls SendMsg, which wraps that item in
 * a Message; other ret codes go straight to SendMsg. Network and parse failures end in
 * SendMsg(119).
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.DiaryItem;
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

public class SendDiaryRunnable implements Runnable {
	/**
	 * Static, so each constructor call replaces the cookie string that every instance sends in its
	 * Cookie header.
	 */
	public static String Cookies;

	public static String newCookies;
	public String Content = null;
	public int UserId = 0;
	public int blogId = 0;
	public String Title = null;
	private Handler mHandler;

	private List<MsgItem> list = new ArrayList<MsgItem>();
	private String Photos = null;
	/**
	 * Zero makes doSendDiary create a new post, and a positive value makes it edit that post. Only
	 * the second constructor sets it.
	 */
	private int PostId = 0;
	private int userGender;
	private int Weather;
	private DiaryItem Item;
	/**
	 * Passed as the last DiaryItem argument for every item built here.
	 */
	private static final int Important = 0;
	private  String Tag;

	public SendDiaryRunnable(String cookies, int blogid, String title,
			String content, String tag,String photos, int weather, int userid, int usergender,
			Handler handler) {
		this.Content = content;
		this.Title = title;
		this.Cookies = cookies;
		this.UserId = userid;
		this.mHandler = handler;
		this.blogId = blogid;
		this.userGender = usergender;
		this.Photos = photos;
		this.Weather = weather;
		this.Tag = tag;
	}

	/**
	 * Same as the first constructor plus postid, which switches doSendDiary to the edit command.
	 */
	public SendDiaryRunnable(String cookies, int blogid, String title,
			String content,String tag, String photos, int weather, int userid, int usergender,
			Handler handler, int postid) {
		this.Content = content;
		this.Title = title;
		this.Cookies = cookies;
		this.UserId = userid;
		this.mHandler = handler;
		this.blogId = blogid;
		this.userGender = usergender;
		this.Photos = photos;
		this.Weather = weather;
		this.PostId = postid;
		this.Tag = tag;
	}

	@Override
	public void run() {
		doSendDiary();
	}

	/**
	 * Maps a server ret code to msg.what. Code 0 becomes 1, with a one-element msgData list
	 * holding Item. Codes 109, 111, 118 and 119 pass through unchanged. Any other code leaves what
	 * at 0 with an empty bundle. Item must already be set by prepareMsg before this is called with
	 * 0.
	 */
	public void SendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();
		switch (ret) {

		case 0:
			msg.what = 1;
			ArrayList<DiaryItem> listqiao = new ArrayList<DiaryItem>();
			listqiao.add(Item);
			// putParcelableArrayList only compiles because DiaryItem is Parcelable, which is what
			// lets the receiver read the item back from the bundle.
			b.putParcelableArrayList("msgData", listqiao);
			break;
		case 109:
			msg.what = 109;
			break;
		case 111:
			msg.what = 111;
			break;
		case 118:
			msg.what = 118;
			break;
		case 119:
			msg.what = 119;
			break;

		}
		msg.setData(b);

		mHandler.sendMessage(msg);
	}

	/**
	 * When ret is 0, reads the Posts object, derives the display gender, builds Item and sends
	 * code 0. Any other ret is forwarded as is. A missing or mistyped key sends 119 instead.
	 */
	public void prepareMsg(JSONObject json) {

		int dgender = userGender;

		try {
			int ret = json.getInt("ret");
			if (ret == 0) {

				JSONObject j = json.getJSONObject("Posts");
				int diaryId = j.getInt("PostId");
				int CommentCnt = j.getInt("CommentCnt");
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
				if (tags == null) {
					tags = "";
				}

				// Gender is relative to the viewer: a post by UserId keeps userGender, and a post
				// by anyone else takes the other value. For example, userGender 2 with a post by
				// another user gives dgender 1. A userGender other than 1 or 2 leaves dgender
				// equal to it.
				if (userGender == 1) {
					if (userId == UserId) {
						// 男用户自己
						dgender = 1;
					} else {
						// 男用户的对方是女的
						dgender = 2;
					}
				} else if (userGender == 2) {

					if (userId == UserId) {
						// 女用户自己
						dgender = 2;
					} else {
						// 女用户的对方是男的
						dgender = 1;
					}

				}

				// A Photos string shorter than 10 characters counts as no photos, so the item is
				// built without photo fields.
				if (photos.length() < 10) {// 没有图片

					Item = new DiaryItem(diaryId, null, userId, title, content,
							shortContent, createTime, CommentCnt, dgender,
							type, Status, openComment, openView, from, tags,
							weather, blogId, Important);

				} else {

					// Photos is itself JSON array text. Only the first entry's min and PhotoId are
					// copied out, while the whole string is kept on the item.
					JSONArray ps = new JSONArray(photos);// 获取图片地址（数组格式）
					JSONObject m = (JSONObject) ps.get(0);
					String min = m.getString("min");
					int minid = m.getInt("PhotoId");
					Item = new DiaryItem(diaryId, null, userId, title, content,
							shortContent, createTime, CommentCnt, dgender,
							type, Status, openComment, openView, from, tags,
							weather, photos, min, minid, blogId, Important);

				}
				SendMsg(0);
			} else {
				SendMsg(ret);
			}

		} catch (JSONException e) {

			SendMsg(119);
		}

	}

	/**
	 * Runs the request synchronously on the calling thread, so it belongs on a worker thread
	 * rather than the Android main thread.
	 */
	public void doSendDiary() {
		HttpParams timeoutParams = new BasicHttpParams();
		// Allows 20000 ms both for connecting and for waiting on data.
		HttpConnectionParams.setConnectionTimeout(timeoutParams, 20000);
		HttpConnectionParams.setSoTimeout(timeoutParams, 20000);
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("Content", Content);
		parmas.put("Title", Title);
		// Optional fields are added only when they have a value: Weather when it is positive,
		// PhotoId and Tags when non-empty. Otherwise the server receives no such key at all.
		if (Weather > 0) {
			parmas.put("Weather", String.valueOf(Weather));
		}

		if (Photos != null && Photos.length() > 0) {

			parmas.put("PhotoId", Photos);

		}
		if (Tag != null && Tag.length() > 0) {

			parmas.put("Tags", Tag);

		}
		DefaultHttpClient client = new DefaultHttpClient(timeoutParams);
		String API_URL = "http://www.service.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost = null;
		// A PostId of 12 sends c=EditPost with PostId=12 in the form, while a PostId of 0 sends
		// c=Post.
		if (PostId > 0) {
			httpPost = new HttpPost(API_URL + "c=EditPost");
			parmas.put("PostId", String.valueOf(PostId));
		} else if (PostId == 0) {
			httpPost = new HttpPost(API_URL + "c=Post");
		}

		// BasicNameValuePair 存储post请求的数据
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}
		try {
			// The form is encoded as UTF-8 so that non-ASCII titles and content keep their
			// characters.
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");

			httpPost.setEntity(p_entity);
			if (Cookies != null) {
				// 如果有cookie 填近header
				httpPost.setHeader("Cookie", Cookies);
			}
			HttpResponse response = client.execute(httpPost);

			HttpEntity entity = response.getEntity();

			// The response is handed to Cookie before its body is read.
			getCookies(response);

			// Only a non-null body reaches prepareMsg. A body that is not a JSON object throws
			// here, and the catch reports it as 119.
			if (entity != null) {
				String info = EntityUtils.toString(entity);
				System.out.println(info);
				JSONObject json = new JSONObject(info);
				prepareMsg(json);

			}

		} catch (Exception e) {
			e.printStackTrace();
			SendMsg(119);
		} finally {
			// Each call creates its own client, so shutting down its connection manager here
			// releases the connection whether the request succeeded or failed.
			client.getConnectionManager().shutdown();
		}

	}

	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();

	}

}
