/*
 * Fetches an album list from the server on a background thread and reports the outcome to a
 * Handler. run calls doPhotolist, which posts a form with the shared static cookie string, passes
 * the response to Cookie and returns the parsed JSON or null. prepareMsg then turns each entry of
 * the "Album" array into an AlbumItem, and sendMsg delivers a Message chosen by the server's ret
 * value. A missing response or any JSON error ends in code 119. Cookies is static, so constructing
 * any instance replaces the cookie that every instance of this class sends.
 */
package cn.zalradex.Threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.AlbumItem;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAlbumRunnable implements Runnable{
	private static HttpParams httpParameters;
	private Handler mHandler;
	private Context ctx;
	/**
	 * Parsed albums accumulate here during the prepareMsg loop, and sendMsg ships the whole list
	 * when ret is 0; nothing in this class clears it.
	 */
	private List<AlbumItem> list = new ArrayList<AlbumItem>();
	public static String Cookies;
	private static String newCookies;
	private String Direction;
	public int lastAlbumId=0;
	public int userid;
	public int userGender;
	public int blog_id=0;
	private int taid = 0;
	private int post_id = 0;
	private String user_name = "";

	

	public UpdateAlbumRunnable(String cookies,
			int blogid, int userid,int taid, Handler handler) {
		Cookies = cookies;
		this.userid = userid;
		this.mHandler = handler;
		blog_id = blogid;
	}

	public void run() {
		try {
			// A null result covers a failed request, a body that is not JSON, or a response
			// without an entity.
			JSONObject json = doPhotolist(lastAlbumId);
			if(json!=null){
				// getInt throws when "ret" is absent or not numeric, which lands in the catch
				// below and sends 119.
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
			msg.what = 11;
			// The album list is wrapped as the single element of an outer list, so a receiver
			// reads element 0 of "msgData" to get the items.
			ArrayList listqiao = new ArrayList();
			listqiao.add(list);
			b.putParcelableArrayList("msgData", listqiao);
			msg.setData(b);
			break;

		case 118:
			msg.what = 118;
			msg.arg1 = 1301;
			break;
		case 119:
			msg.what = 119;
			msg.arg1 = 1301;
			break;
		case 110:
			msg.what = 110;
			break;
		// Any other ret still sends a Message, with what left at 0 and no data.
		default:
			break;

		}
 		if(mHandler!=null){
 			mHandler.sendMessage(msg);
 		}

	}

	public void prepareMsg(int ret, JSONObject json) {

		switch (ret) {

		case 0: // 请求相册列表成功

			try {
				// Every key except UserId is required. A missing key in any album abandons the
				// whole list and sends 119 instead of ret.
				JSONArray albums = json.getJSONArray("Album");
				for (int i = 0; i < albums.length(); i++) {
					JSONObject j = (JSONObject) albums.get(i);
					int album_id = j.getInt("AlbumId");
					String album_name = j.getString("AlbumName");
					String description = j.getString("Description");
					String Tags = j.getString("Tags");
					String create_time = j.getString("CreateTime");
					int Count = j.getInt("Count");
					// Overwrites the instance's blog_id, so after the loop it holds the BlogId of
					// the last album.
					blog_id = j.getInt("BlogId");
					String Cover_url = j.getString("CoverUrl");
					int type = j.getInt("Type");
					album_id = j.getInt("AlbumId");
					int status = j.getInt("Status");
					int user_id = 0;
					// An album without its own UserId falls back to the top-level UserId of the
					// response.
					try{
					user_id = j.getInt("UserId");
					}catch(JSONException es){
						user_id = json.getInt("UserId");
					}
					AlbumItem item = new AlbumItem(album_id, user_id,
							album_name, 
							description
							, Cover_url, create_time, blog_id, status
							, Count, type, Tags);

					list.add(item);

				}

				// This break sits inside the try, so a fully parsed list leaves the switch and
				// reaches sendMsg(0) below. The catch returns early, so only the 119 message goes
				// out.
				break;
			} catch (JSONException e) {
				e.printStackTrace();
				sendMsg(119);
				return;
			}

		default:
			break;

		}
		
		// Non-zero ret values skip parsing and are forwarded unchanged.
		sendMsg(ret);

	}

	/**
	 * 获取相册列表
	 * 
	 * @param lastphoto
	 * @throws JSONException
	 */
	public JSONObject doPhotolist(int lastphoto) throws JSONException {
		HttpPost httpPost;
		JSONObject allinfo = null;
		JSONObject json;

		// The map stays empty, so the encoded form body carries no fields.
		Map<String, String> parmas = new HashMap<String, String>();

		// A fresh client with 7000 ms connect and read timeouts is built for each call, and its
		// connection manager is shut down in finally.
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		httpPost = new HttpPost("http://www.photoapp.example:80/m_a/v17/mbweb_a.php?c=GetAlbums");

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
			// Runs for every response before the body is read, whatever its status.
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
