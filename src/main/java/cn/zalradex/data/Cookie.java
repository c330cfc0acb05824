/*
 * Pulls PHPSESSID and __auth values out of Set-Cookie response headers, joins them into one cookie
 * string and passes it to prepareCookie. getCookies reads an Apache HttpResponse and setCookies
 * reads a Volley NetworkResponse, so each needs the matching constructor; addAuth skips parsing
 * and sends a given string. prepareCookie saves any non-null string on the JSession instance. When
 * the string contains "_auth", it also writes it as user_cookies through
 * DatabaseHelper.updateString, passing table "user", column "user_active" and value "1".
 */
package cn.zalradex.data;

import android.content.ContentValues;
import android.util.Log;

import cn.zalradex.database.DatabaseHelper;

import com.android.volley.NetworkResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class Cookie {
	private static final String TAG = "Cookie";
	private HttpResponse Response;

	private String Cookies;
	/**
	 * Static, so every Cookie instance and every call add to one shared map that is never cleared.
	 * A PHPSESSID or __auth seen in an earlier response is still picked up whenever a later
	 * response carries any Set-Cookie header.
	 */
	private static HashMap<String, String> CookieContiner = new HashMap<String, String>();
	private NetworkResponse VolleyResponse;

	public Cookie() {
		super();
	}
	
	public Cookie(HttpResponse response) {
		super();
		this.Response = response;
	}

	public Cookie(NetworkResponse volleyRes) {
		super();
		this.VolleyResponse = volleyRes;
	}

	public void getCookies() {
		Log.i(TAG, "Response----" + Response.toString());
		// Response is set only by the HttpResponse constructor, so this method needs an instance
		// built that way.
		Header[] cookies = Response.getAllHeaders();
		String PHPSESSID = null;

		String __auth = null;

		for (int i = 0; i < cookies.length; i++) {
			if (cookies[i].getName().equals("Set-Cookie")) {
				String cookie = cookies[i].getValue();
				Log.i(TAG, "cookie的值----" + "第" + i + "次");
				// Example: "PHPSESSID=ab; path=/" gives keys PHPSESSID and path, so attributes
				// land in the map too. Splitting on the first "=" keeps the whole text after it as
				// the value.
				String[] cookievalues = cookie.split(";");
				for (int j = 0; j < cookievalues.length; j++) {
					String[] keyPair = cookievalues[j].split("=", 2);
					String key = keyPair[0].trim();
					String value = keyPair.length > 1 ? keyPair[1].trim() : "";
					CookieContiner.put(key, value);
				}
				if (CookieContiner.get("__auth") != null) {
					__auth = "__auth=" + (String) CookieContiner.get("__auth");
				}
				if (CookieContiner.get("PHPSESSID") != null) {
					PHPSESSID = "PHPSESSID="
							+ (String) CookieContiner.get("PHPSESSID");
				}

			}
		}

		Cookies = null;
		// Example: PHPSESSID=a and __auth=b give "PHPSESSID=a;__auth=b"; only one of them gives
		// just that pair, reusing the PHPSESSID variable to hold it; neither gives null, which
		// prepareCookie ignores.
		if (PHPSESSID == null && __auth == null) {
			Cookies = null;
		} else if (PHPSESSID != null && __auth != null) {
			Cookies = PHPSESSID + ";" + __auth;
		} else {
			PHPSESSID = PHPSESSID == null ? __auth : PHPSESSID;
			Cookies = PHPSESSID;
		}
		Log.i(TAG, "大Cookies的值----" + (Cookies != null));
		prepareCookie(Cookies);
	}
	
	public void addAuth(String getAuth){
		Cookies = getAuth;
		prepareCookie(Cookies);
	}
	
	public void setCookies() {
		Map<String, String> cookies = VolleyResponse.headers;
		String PHPSESSID = null;

		String __auth = null;
		// Map.Entry用来表示集合中的一个Key-Value对
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			String Key = entry.getKey().toString();
			String Value = entry.getValue().toString();
			System.out.println("key=" + Key);
			// Only an entry whose key equals "Set-Cookie" exactly, in that case, is parsed, and
			// prepareCookie runs once per such entry rather than once per call.
			if (Key.equals("Set-Cookie")) {
				String cookie = Value;
				String[] cookievalues = cookie.split(";");

				for (int j = 0; j < cookievalues.length; j++) {
					String[] keyPair = cookievalues[j].split("=", 2);
					String key = keyPair[0].trim();
					String value = keyPair.length > 1 ? keyPair[1].trim() : "";
					CookieContiner.put(key, value);
				}
				if (CookieContiner.get("__auth") != null) {
					__auth = "__auth=" + CookieContiner.get("__auth");
				}
				if (CookieContiner.get("PHPSESSID") != null) {
					PHPSESSID = "PHPSESSID=" + CookieContiner.get("PHPSESSID");
				}

				Cookies = null;
				if (PHPSESSID == null && __auth == null) {
					Cookies = null;
				} else if (PHPSESSID != null && __auth != null) {
					Cookies = PHPSESSID + ";" + __auth;
				} else {
					Cookies = PHPSESSID != null ? PHPSESSID : __auth != null ? __auth
							: null;
				}
				System.out.println("preareCookies" + (Cookies != null));
				prepareCookie(Cookies);
			}

		}
	}

	public void prepareCookie(String newCookies) {

		if (newCookies != null) {
			JSession j = JSession.getInstance();
			j.setCookie(newCookies);
			// Matches "__auth=" pairs, so a PHPSESSID-only string updates the session but not the
			// database.
			if(newCookies.contains("_auth")){
				DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
				String[] active = { "1" };
				ContentValues cv = new ContentValues();
				cv.put("user_cookies", newCookies);
				db.updateString(cv, "user", "user_active", active);
				db.close();
			}
		} 
	}
}
