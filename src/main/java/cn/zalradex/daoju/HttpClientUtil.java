/*
 * Each call builds a new DefaultHttpClient but gives it the process-wide PersistentCookieStore.
 * Cookies set by the reply are therefore saved and written through to SharedPreferences. Only a
 * 200 reply's body is returned. Other statuses and any exception give null, and exceptions are
 * logged with the URL.
 */
package cn.zalradex.daoju;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 道具商城的网络请求：以表单 POST 发送参数，带上登录时存下的 Cookie（PersistentCookieStore），
 * 返回服务器回复的原文。失败返回 null。
 */
public class HttpClientUtil {
	private static final String TAG = "HttpClientUtil";
	private Context mContext;

	public HttpClientUtil(Context context) {
		mContext = context;
	}

	/**
	 * params 可以为 null（不带参数）。商城和登录不在同一个主机名下，所以登录 Cookie 由存储里取出，
	 * 放在请求头里发送。
	 */
	public String sendPost(String url, Map<String, String> params) {
		HttpParams httpParameters = new BasicHttpParams();
		// Seven seconds each to connect and to wait for data; a timeout throws and ends in null.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		CookieStore cookieStore = PersistentCookieStore.getInstance(mContext);
		client.setCookieStore(cookieStore);
		try {
			HttpPost httpPost = new HttpPost(url);
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
			}
			// With null or empty params an empty form body is still sent.
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
			StringBuilder cookies = new StringBuilder();
			// Stored cookies are joined by "; ", so cookies a=1 and b=2 give "a=1; b=2". With no
			// cookies the header is left out.
			for (Cookie c : cookieStore.getCookies()) {
				if (cookies.length() > 0)
					cookies.append("; ");
				cookies.append(c.getName()).append('=').append(c.getValue());
			}
			if (cookies.length() > 0)
				httpPost.setHeader("Cookie", cookies.toString());
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (Exception e) {
			Log.e(TAG, "sendPost " + url, e);
		} finally {
			// Runs on every path. The body is already read into a String before this, so the
			// return value survives the shutdown.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
