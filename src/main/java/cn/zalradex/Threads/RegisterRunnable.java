/*
 * Registers an account, either a plain e-mail one or one linked to a third-party login, and sends
 * the result to a Handler. run() stores the parsed reply of dopostRegister() in the json field and
 * then calls sendMsg() with its "ret" code. On success, dopostRegister() also builds an auth
 * cookie string from the JSession cookie and the returned auth token. sendMsg() then unpacks the
 * user and blog data into a Bundle, including a BlogItem. Because sendMsg() reads the json field,
 * it gives meaningful data only after run() has assigned that field.
 */
package cn.zalradex.Threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalradex.daoju.PersistentCookieStore;
import cn.zalradex.data.BlogItem;
import cn.zalradex.data.Cookie;
import cn.zalradex.data.JSession;

import java.io.IOException;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRunnable implements Runnable {
	private static final String TAG = "RegisterRunnable";
	private int userid;
	private int userStatus;
	private String userHead;
	private String ta_Head;
	/**
	 * Filled only when the server returns ret 0, and combined with the session cookie in
	 * dopostRegister().
	 */
	private String __auth = null;// 注册成功时返回的auth
	private int blogId = 0;
	private int ta_id = 0;
	private String ta_name = null;
	private String userName = null;
	private String LastLoginTime = null;
	private int Level = 0;
	private int Marry = 0;
	private String RealName = null;
	private String RegTime = null;
	private String openid = null;
	private String access_token = null;
	private String nickname = null;
	private String headimgurl = null;
	private String country = null;
	private String city = null;
	private String siteid = null;
	/**
	 * Assigned by run() before sendMsg() is called; sendMsg() reports 119 whenever this is still
	 * null.
	 */
	private JSONObject json;

	private Handler mHandler;
	private Context mContext;
	private String email; // 邮箱
	private String password;// 账户密码
	private String gender;// 性别
	private String code;// 验证码
	private String key;

	/**
	 * Static, so concurrent registrations overwrite each other's value. run() and sendMsg() use
	 * their own local or parameter ret, not this field.
	 */
	private static int ret;

	// 正常注册
	public RegisterRunnable(String email, String password, String gender,
			String code, String key, Context context, Handler handler) {
		this.email = email;
		this.password = password;
		this.gender = gender;
		this.code = code;
		this.key = key;
		this.mContext = context;
		this.mHandler = handler;
	}

	// 第三方登录注册
	public RegisterRunnable(String email, String password, String gender,
			String code, String key, Context context, Handler handler,
			String openid, String access_token, String nickname,
			String headimgurl, String country, String city, String siteid) {

		this.email = email;
		this.password = password;
		this.gender = gender;
		this.code = code;
		this.key = key;
		this.mContext = context;
		this.mHandler = handler;

		this.openid = openid;
		this.access_token = access_token;
		this.nickname = nickname;
		this.headimgurl = headimgurl;
		this.city = city;
		this.country = country;
		this.siteid = siteid;
	}

	/*
	 * 发送消息
	 */
	public void sendMsg(int ret) {
		// Only ret 0, 102 and 148 are told apart; every other code, a null reply and a parsing
		// failure all become what 119.
		Message msg = Message.obtain();
		if (json != null) {
			switch (ret) {
			case 0:
				try {
					int blog_boyId = 0;
					int blog_girlId = 0;

					JSONObject userinfo = json.getJSONObject("UserInfo");
					JSONObject bloginfo = json.getJSONObject("BlogInfo");
					int gender = userinfo.getInt("Gender");
					blogId = bloginfo.getInt("BlogId");
					// The user's own id fills the slot for their gender and the partner's ta_id
					// fills the other. For example, Gender 2 with UserId 7 and ta_id 9 gives girl
					// 7 and boy 9. Any other gender leaves both ids at 0.
					if (gender == 1) {
						blog_boyId = userinfo.getInt("UserId");
						blog_girlId = userinfo.getInt("ta_id");
					} else if (gender == 2) {
						blog_girlId = userinfo.getInt("UserId");
						blog_boyId = userinfo.getInt("ta_id");
					}

					String blog_name = bloginfo.getString("Name");
					String love_words = bloginfo.getString("LoveWords");
					String blog_logo = bloginfo.getString("Logo");
					String createTime = bloginfo.getString("CreateTime");

					String blog_theme = bloginfo.getString("Theme");
					int show_logo = bloginfo.getInt("ShowLogo");
					int show_albumentry = bloginfo.getInt("ShowAlbumentry");
					int show_achieve = bloginfo.getInt("ShowAchieve");
					int show_guestbookentry = bloginfo
							.getInt("ShowGuestbookentry");

					// Blog type and neighbour visibility are fixed at 0 and 1 rather than read
					// from the reply.
					int blog_type = 0;

					int marry = userinfo.getInt("Marry");
					int blog_status = bloginfo.getInt("Status");
					int blog_visitcount = bloginfo.getInt("Total");
					String blog_domain = bloginfo.getString("SubDomain");

					int blog_vip = bloginfo.getInt("VIP");
					int page_size = bloginfo.getInt("PageSize");
					int open_comment = bloginfo.getInt("OpenComment");
					int open_view = bloginfo.getInt("OpenView");
					int open_album = bloginfo.getInt("OpenAlbum");

					// 是否能被邻居围观
					int open_beneighbor = 1;
					String guestbook_description = bloginfo
							.getString("GuestbookDescription");

					// The constructor's argument order must match BlogItem's parameter list
					// exactly, because many adjacent arguments are ints.
					BlogItem bitem = new BlogItem(blogId, blog_boyId,
							blog_girlId, blog_domain, blog_name, love_words,
							blog_logo, createTime, blog_theme, blog_type,
							blog_status, blog_visitcount, marry, blog_vip,
							open_comment, open_view, open_album, show_logo,
							show_albumentry, show_guestbookentry, show_achieve,
							page_size, open_beneighbor, guestbook_description);

					userid = userinfo.getInt("UserId");
					String ta_Tel = userinfo.getString("ta_tel");
					userHead = userinfo.getString("Head");
					ta_Head = userinfo.getString("ta_head");
					ta_id = userinfo.getInt("ta_id");
					ta_name = userinfo.getString("ta_name");
					userName = userinfo.getString("Name");
					int status = userinfo.getInt("Status");
					LastLoginTime = userinfo.getString("LastLoginTime");
					Level = userinfo.getInt("Grade");
					RealName = userinfo.getString("RealName");
					RegTime = userinfo.getString("RegTime");
					Marry = userinfo.getInt("Marry");
					// Success is marked with what 1 before the Bundle is filled; if a later step
					// throws, the catch replaces it with 119.
					msg.what = 1;
					Bundle b = new Bundle();
					b.putInt("userid", userid);
					b.putInt("gender", gender);
					b.putString("userHead", userHead);
					b.putString("ta_Head", ta_Head);
					b.putString("userName", userName);
					b.putString("ta_name", ta_name);
					b.putInt("ta_id", ta_id);
					b.putString("ta_tel", ta_Tel);
					b.putInt("blogId", bitem.getBlogId());
					b.putString("subDomain", bitem.getBlogDomain());
					b.putInt("Vip", bitem.getBlogVip());
					b.putInt("Status", status);
					b.putString("LastLoginTime", LastLoginTime);
					b.putInt("Level", Level);
					b.putInt("Marry", Marry);
					b.putString("RealName", RealName);
					b.putString("RegTime", RegTime);
					// The BlogItem travels as a one-element Parcelable list under "BlogInfo", so
					// receivers read element 0.
					ArrayList<BlogItem> listqiao = new ArrayList<BlogItem>();
					listqiao.add(bitem);
					b.putParcelableArrayList("BlogInfo", listqiao);
					msg.setData(b);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 119;
				}
				break;
			// These two server codes are forwarded unchanged; the 102 case falls through to share
			// the 148 body.
			case 102:
			case 148:
				msg.what = ret;
				break;
			default:
				msg.what = 119;
				break;
			}
		} else
			msg.what = 119;
		mHandler.sendMessage(msg);
	}

	public void run() {
		try {
			// The reply must be stored in the field before sendMsg() runs, because sendMsg() reads
			// it from there.
			json = dopostRegister();

			if (json != null) {
				int ret = json.getInt("ret");
				sendMsg(ret);
			} else
				sendMsg(119);

		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
	}

	public JSONObject dopostRegister() {
		String url = "http://www.lovelog.example:80/m_a/v17/mbweb_a.php?c=Reg";
		JSONObject json = null;
		JSONObject allinfo = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("Email", email);
		params.put("Password", password);
		params.put("Gender", gender);
		params.put("Code", code);
		params.put("Key", key);
		// Third-party fields are added only when openid, access_token and siteid are all non-null.
		// nickname, headimgurl, country and city are then sent even if they are null.
		if (openid != null && access_token != null && siteid != null) {
			params.put("OpenId", openid);
			params.put("AccessToken", access_token);
			params.put("Nickname", nickname);
			params.put("Headimgurl", headimgurl);
			params.put("Country", country);
			params.put("City", city);
			params.put("SiteId", siteid);
		}

		Log.i(TAG, "提交服务器地址:" + url);
		Set<String> kvs = params.keySet();
		for (String key : kvs) {
			// 只记录参数名，不记录密码等参数值
			Log.i(TAG, "提交服务器参数：key=" + key);
		}

		DefaultHttpClient client = new DefaultHttpClient();
		// 持久化保存cookies
		client.setCookieStore(PersistentCookieStore.getInstance(mContext));
		HttpPost httpPost = new HttpPost(url);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

		// The map is always created above, so this check always passes.
		if (params != null) {
			Set<String> keys = params.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, params.get(key)));
			}
		}

		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			httpPost.setEntity(p_entity);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// Response cookies go to Cookie before the body is parsed.
			getCookies(response);
			if (entity != null) {
				String info = EntityUtils.toString(entity);
				allinfo = new JSONObject(info);
				// 注册成功时返回auth
				ret = allinfo.getInt("ret");
				// On success, the auth token is appended to the JSession cookie as
				// "PHPSESSID;__auth=token" and stored through Cookie.addAuth. If "auth" is
				// missing, the JSONException discards the whole reply and the caller sees 119.
				if (ret == 0) {
					__auth = allinfo.getString("auth");

					String PHPSESSID = JSession.getInstance().getCookie();

					Cookie cookie = new Cookie();
					cookie.addAuth(PHPSESSID + ";__auth=" + __auth);
				}

			}
			json = allinfo;

		} catch (IllegalStateException e) {
			e.printStackTrace();
			json = null;
		} catch (IOException e) {
			e.printStackTrace();
			json = null;
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		} finally {
			// The connection manager is shut down on every path, so this client is used for one
			// request only.
			client.getConnectionManager().shutdown();
		}
		return json;

	}

	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}
}
