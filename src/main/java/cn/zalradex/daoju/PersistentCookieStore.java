/*
 * Keeps cookies in a BasicCookieStore in memory and mirrors each change into a private
 * SharedPreferences file. That file is read back once, when the singleton is first built. The
 * public methods are synchronized, so the memory store and the file change together.
 */
package cn.zalradex.daoju;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 登录、注册线程共用的Cookie仓库：服务器设置的Cookie同时写入SharedPreferences，重启应用后读回。
 * 每条记为 名称|域名|路径 → 值|过期毫秒（-1为会话Cookie）。
 */
public class PersistentCookieStore implements CookieStore {
	private static final String PREFS = "zalradex_cookies";
	private static PersistentCookieStore mStore = null;
	private final BasicCookieStore mCookies = new BasicCookieStore();
	private final SharedPreferences mPrefs;

	private PersistentCookieStore(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
			// The -1 limit keeps empty parts, so a cookie with an empty domain still splits into
			// three. Entries of any other shape are skipped.
			String[] key = e.getKey().split("\\|", -1);
			String[] val = String.valueOf(e.getValue()).split("\\|", -1);
			if (key.length != 3 || val.length != 2) {
				continue;
			}
			BasicClientCookie c = new BasicClientCookie(key[0], val[0]);
			c.setDomain(key[1]);
			c.setPath(key[2]);
			// -1 marks a session cookie, which gets no expiry date and is reloaded as is.
			long expiry = Long.parseLong(val[1]);
			if (expiry >= 0) {
				c.setExpiryDate(new Date(expiry));
			}
			mCookies.addCookie(c);
		}
	}

	public static synchronized CookieStore getInstance(Context context) {
		if (mStore == null) {
			// The application context keeps the singleton from holding on to the first caller's
			// Activity.
			mStore = new PersistentCookieStore(context.getApplicationContext());
		}
		return mStore;
	}

	private static String keyOf(Cookie c) {
		return c.getName() + "|" + c.getDomain() + "|" + c.getPath();
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		mCookies.addCookie(cookie);
		// BasicCookieStore replaces a cookie with the same name, domain and path and does not keep
		// an expired one. An expired cookie here therefore also deletes the saved entry.
		if (cookie.getExpiryDate() != null && cookie.isExpired(new Date())) {
			mPrefs.edit().remove(keyOf(cookie)).commit();
		} else {
			long expiry = cookie.getExpiryDate() == null ? -1 : cookie.getExpiryDate().getTime();
			mPrefs.edit().putString(keyOf(cookie), cookie.getValue() + "|" + expiry).commit();
		}
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return mCookies.getCookies();
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = mCookies.clearExpired(date);
		if (removed) {
			// Only when something was removed is the file cleared and rewritten from the cookies
			// still in memory.
			SharedPreferences.Editor editor = mPrefs.edit().clear();
			for (Cookie c : mCookies.getCookies()) {
				long expiry = c.getExpiryDate() == null ? -1 : c.getExpiryDate().getTime();
				editor.putString(keyOf(c), c.getValue() + "|" + expiry);
			}
			editor.commit();
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		mCookies.clear();
		mPrefs.edit().clear().commit();
	}
}
