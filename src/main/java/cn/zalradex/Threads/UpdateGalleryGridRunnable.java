/*
 * Fetches one page of photos for an album on a background thread and sends the result to a
 * Handler. doPhotolist posts AlbumId and LastPhotoId with the shared static cookie string and
 * returns the parsed JSON or null. run reads ret, prepareMsg builds a PhotoItem for each entry of
 * "Photos" when ret is 0, and sendMsg turns the code into a Message. A null response, a missing
 * ret or a malformed photo entry is reported as 119. Cookies is static, so each new instance
 * replaces the cookie that all instances send.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.PhotoItem;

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

public class UpdateGalleryGridRunnable implements Runnable {
	private static HttpParams httpParameters;
	private Handler mHandler;
	private List<PhotoItem> list = new ArrayList<PhotoItem>();
	public static String Cookies;
	private String Direction;
	public int Lastphotoid = 0;
	public int UserId = 0;
	public int BlogId = 0;
	public int TaID = 0;
	public int userGender;
	private int albumId = 0;
	private String user_name = "";
	private int newlastphotoId;
	

	public UpdateGalleryGridRunnable(String cookies, int album_id,
			int lastphotoid, int blogid, int userid, int taid,
			String direction, Handler handler) {
		this.Lastphotoid = lastphotoid;
		Cookies = cookies;
		this.UserId = userid;
		this.BlogId = blogid;
		this.Direction = direction;
		this.albumId = album_id;
		this.mHandler = handler;
	}

	public void run() {
		try {
			JSONObject json = doPhotolist();
			if(json!=null){
				int ret = json.getInt("ret");
				prepareMsg(ret, json);
			}else{
				sendMsg(119);
			}
			
		} catch (JSONException e) {
			sendMsg(119);
			e.printStackTrace();
		}
	}

	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();

		switch (ret) {

		case 0:
			// Wrapped as the single element of an outer list, so receivers read element 0 of
			// "msgData".
			ArrayList listqiao = new ArrayList();
			listqiao.add(list);
			msg.what = 11;
			b.putParcelableArrayList("msgData", listqiao);
			msg.setData(b);
			break;

		// Error codes are copied into what with arg1 left at 0. Unknown codes send a message with
		// what 0.
		case 118:
			msg.what = 118;
			break;
		case 119:
			msg.what = 119;
			break;
		case 110:
			msg.what = 110;
			break;
		default:
			break;

		}
		// The handler given to the constructor must be non-null, since it is called directly here.
		mHandler.sendMessage(msg);

	}

	public void prepareMsg(int ret, JSONObject json) {

		switch (ret) {

		case 0: // 请求照片列表成功

			try {
				JSONArray photos = json.getJSONArray("Photos");
				for (int i = 0; i < photos.length(); i++) {
					JSONObject j = (JSONObject) photos.get(i);
					// Only these keys are read from each entry. A missing one throws, and the
					// whole page is replaced by a 119 message.
					int photo_id = j.getInt("PhotoId");
					String rUrl = j.getString("rUrl");
					String mUrl = j.getString("mUrl");
					String create_time = j.getString("CreateTime");
					int user_id = j.getInt("UserId");
					String Content = j.getString("Content");
					int CommentCnt = j.getInt("CommentCnt");
					// Origin, comment permission, visibility and status are fixed locally at 0, 1,
					// 1 and 1 rather than read from the response.
					int from_where = 0;
					int type = j.getInt("Type");
					int album_id = j.getInt("AlbumId");
					int open_view = 1;
					int open_comment = 1;
					int status = 1;
					
					// BlogId comes from the constructor, not from the photo entry.
					PhotoItem item = new PhotoItem(photo_id, Content,
							user_id, album_id, status, create_time, mUrl,
							rUrl, BlogId,CommentCnt,type, from_where,
							open_comment, open_view);

					list.add(item);

				}
				// This break sits inside the try, so it exits the switch and the parsed list is
				// sent with ret 0. The catch returns, so only one message goes out.
				break;
			} catch (JSONException e) {
				e.printStackTrace();
				sendMsg(119);
				return;
			}

		default:
			break;

		}
		
		// Non-zero codes are forwarded without parsing.
		sendMsg(ret);

	}

	/**
	 * 获取相册中的照片列表
	 * 
	 * @throws JSONException
	 */
	public JSONObject doPhotolist() throws JSONException {
		HttpPost httpPost;
		JSONObject allinfo = null;
		JSONObject json;

		Map<String, String> parmas = new HashMap<String, String>();
		// Both ids go out as string form fields, and their order in the body follows HashMap
		// iteration, not insertion.
		parmas.put("AlbumId", String.valueOf(albumId));
		parmas.put("LastPhotoId", String.valueOf(Lastphotoid));
		// A new client with 7000 ms timeouts is built for each call and shut down in finally.
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		httpPost = new HttpPost("http://www.photoapp.example:80/m_a/v17/mbweb_a.php?" + "c=Photos");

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
