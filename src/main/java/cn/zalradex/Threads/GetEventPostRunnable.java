/*
 * Loads one page of posts, ordered by votes or by time and optionally tagged, and delivers them to
 * a Handler. run calls doDiarylist to POST the Page, Order and Tag form fields and parse the JSON
 * reply. prepareMsg turns each entry of Posts into a DiaryItem and passes the ret code to sendMsg,
 * which wraps the list in a Bundle on success. A null reply or any exception while parsing becomes
 * message 119.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.ModeType.ORDER;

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
import org.json.JSONObject;

public class GetEventPostRunnable implements Runnable {

	public int Page = 0;
	private String Order;
	private String Tag;
	private int ret;
	private Handler mHandler;
	private static HttpParams httpParameters;
	public int userid;
	/**
	 * Static, so each constructor call replaces the cookie string used by every instance.
	 */
	public static String Cookies;
	/**
	 * Filled by prepareMsg and sent, wrapped in another list, with the success message.
	 */
	private List<DiaryItem> list = new ArrayList<DiaryItem>();
	private int Total;

	public GetEventPostRunnable(String cookies,int userid, int page,
			ORDER order,  Handler handler) {
		this.Page = page;
		this.Cookies = cookies;
		this.userid = userid;
		this.mHandler = handler;
		// ORDER.TOP maps to "vote"; every other value maps to "time".
		Order = order == ORDER.TOP ? "vote" : "time";
	}

	/**
	 * Same as the first constructor, but also sets Tag. Tag is sent in the request and copied into
	 * each DiaryItem's tags.
	 */
	public GetEventPostRunnable(String cookies,int userid, int page,
			String tag, ORDER order, Handler handler) {
		this.Page = page;
		this.Cookies = cookies;
		this.userid = userid;
		this.mHandler = handler;
		Order = order == ORDER.TOP ? "vote" : "time";
		Tag = tag;
	}

	public void run() {
		JSONObject json = doDiarylist();
		if (json != null) {
			prepareMsg(json);
		} else {
			sendMsg(119);
		}
	}

	/**
	 * 117 is reported as what 119. 0 gives what 1 with arg1 set to Page and the list under
	 * "msgData". Any other code sends a Message with default fields, and the Bundle is not
	 * attached.
	 */
	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();
		switch (ret) {
		case 119:
			msg.what = 119;
			break;
		case 118:
			msg.what = 118;
			break;
		case 110:
			msg.what = 110;
			break;
		case 117:
			msg.what = 119;
			break;
		case 0:
			msg.what = 1;
			msg.arg1 = Page;
			// raw list: the bundle only accepts a Parcelable list type
			ArrayList listqiao = new ArrayList();
			// The item list becomes the single element of listqiao. So a page of 5 posts arrives
			// as a one-element list whose element holds the 5 items.
			listqiao.add(list);
			b.putParcelableArrayList("msgData", listqiao);
			msg.setData(b);
		}
		mHandler.sendMessage(msg);
	}

	@SuppressWarnings({ "deprecation", "unused" })
	public void prepareMsg(JSONObject json) {
		int diaryId, userId, weather, type, CommentCnt, Status, from, rank, vote;
		String createTime, title, content, short_content, tags;
		int dgender = 0;
		int Important = 0;
		int blogid = 0;
		try {
			// ret is read before Posts, so a reply lacking Posts throws and is reported as 119
			// rather than with its own ret.
			ret = json.getInt("ret");
			JSONArray diarys = json.getJSONArray("Posts");

			for (int i = 0; i < diarys.length(); i++) {
				JSONObject j = (JSONObject) diarys.get(i);
				diaryId = j.getInt("PostId");
				CommentCnt = j.getInt("CommentCnt");
				short_content = j.getString("ShortContent");
			    content = j.getString("Content");
				createTime = j.getString("CreateTime");
				// Fields the reply doesn't carry are fixed: from 0, type 1, weather 0 and Status
				// 1. dgender, Important and blogid stay 0.
				from = 0;
				tags = this.Tag;
				type = 1;
				weather = 0;
				Status = 1;
				userId = j.getInt("UserId");
				String photos = j.getString("Photos");
				title = j.getString("Title");
				vote = j.getInt("VoteCount");
				rank = j.getInt("rankings");
				String head = j.getString("Head");
					// A Photos string shorter than 10 characters counts as no photos. A longer one
					// is parsed as a JSON array, and the first element's min and PhotoId go to the
					// photo constructor with the raw string.
					if (photos.length() < 10) {
						DiaryItem item = new DiaryItem(diaryId, null, userId,
								title, content, short_content, createTime,
								CommentCnt, dgender, type, Status, from,
								tags, weather, blogid, Important, vote, rank,head);
						list.add(item);
					} else {
						JSONArray ps  = new JSONArray(photos);
						JSONObject m = (JSONObject) ps.get(0);
						String min = m.getString("min");
						int minid = m.getInt("PhotoId");
						DiaryItem item = new DiaryItem(diaryId, null, userId,
								title, content, short_content, createTime,
								CommentCnt, dgender, type, Status, from,
								tags, weather, photos, min, minid, blogid,
								Important, vote, rank,head);
						list.add(item);
					}
			}

			sendMsg(ret);
		} catch (Exception e) {
			e.printStackTrace();
			sendMsg(119);
		}
	}

	public JSONObject doDiarylist() {
		JSONObject json = null, allinfo = null;
		Map<String, String> parmas = new HashMap<String, String>();
		// With the first constructor Tag is null and is put into the map as it is.
		parmas.put("Page", String.valueOf(Page));
		parmas.put("Order", Order);
		parmas.put("Tag", Tag);
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		// Posts to the loveletter command, with 7000 ms connect and read timeouts.
		String c="c=loveletter";
		String API_URL = "http://www.diary-app.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost = new HttpPost(API_URL + c);
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				String key = i.next();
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
				getCookies(response);
				if (entity != null) {
					String info = EntityUtils.toString(entity);
					allinfo = new JSONObject(info);
				}
				json = allinfo;    
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutdown runs on every path, and each call builds its own client.
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	public void getCookies(HttpResponse response){
	       Cookie cookie=new Cookie(response);
	       cookie.getCookies();
	}

}
