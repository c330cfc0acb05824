/*
 * Loads a page of Baike entries from the GetBaike endpoint for a pull-to-refresh list and delivers
 * them to a Handler. PULL_POSITION shapes the request: a top pull asks for ascending order, and a
 * bottom pull sends Id with descending order. run calls doQlist for the JSON reply and fills list
 * through prepareMsg when "ret" is 0. sendMsg then packs the result with the position, Qtype and
 * category name. Without Cookies, no request is made and 118 is reported.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ModeType.PULL_POSITION;
import cn.zalradex.data.QItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

public class GetBaikelistRunnable implements Runnable {

	/**
	 * Leaves Id at 0, so a bottom pull built with this constructor sends Id=0.
	 */
	public GetBaikelistRunnable(String Cookies1, ModeType.QTYPE qtype, String cate, Handler mHandler1,PULL_POSITION position) {
		this.Position = position;
		this.Cookies = Cookies1;
		this.Qtype = qtype;
		this.mHandler = mHandler1;
		this.Cate = cate;
	}
	
	public GetBaikelistRunnable(String Cookies1, int id,ModeType.QTYPE qtype, String cate, Handler mHandler1,PULL_POSITION position) {
		this.Qtype = qtype;
		this.Position = position;
		this.Cookies = Cookies1;
		this.mHandler = mHandler1;
		this.Cate = cate;
		this.Id = id;
	}
	
	private static HttpParams httpParameters;
	public static String Cookies;
	private int Qid;
	private List<QItem> list = new ArrayList<QItem>();
	private String Cate = "";
	private int Id = 0;
	private PULL_POSITION Position;
	private ModeType.QTYPE Qtype;
	private int ret;
	private Handler mHandler;
	private JSession jsession;

	@Override
	public void run() {
		try {
			JSONObject json = doQlist();
			if (json != null) {
				// A missing or non-integer "ret" throws, and the catch sends 119.
				ret = json.getInt("ret");
				if (ret == 0) {
					prepareMsg(json);
				}
			} else {
				ret = 119;
			}
			sendMsg(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			this.sendMsg(119);
		}
	}

	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Gravity.TOP only for a top pull; any other position, including null, gives
		// Gravity.BOTTOM.
		msg.arg2 = Position == PULL_POSITION.TOP ? Gravity.TOP
				: Gravity.BOTTOM;
		switch (ret) {
		case 110:
			msg.what = 110;
			break;
		case 0:
			// what is 1 for a top pull and 2 for a bottom pull.
			if (Position == PULL_POSITION.TOP) {
				msg.what = 1;
			}
			if (Position == PULL_POSITION.BOTTOM) {
				msg.what = 2;
			}
			// arg1 is 2 for WENWEN and 1 for BBS; any other type leaves it at 0.
			switch (Qtype) {
			case WENWEN:
				msg.arg1 = 2;
				break;
			case BBS:
				msg.arg1 = 1;
				break;
			}
			ArrayList listqiao = new ArrayList();
			// "msgData" is a one-element list whose only element is the whole QItem list.
			listqiao.add(list);
			bundle.putString("CateName", this.Cate);
			bundle.putParcelableArrayList("msgData", listqiao);
			msg.setData(bundle);
			break;
		case 119:
			msg.what = 119;
			break;
		case 118:
			msg.what = 118;
			break;
		case 999:
			msg.what = 999;
			break;
		}
		mHandler.sendMessage(msg);
	}

	public void prepareMsg(JSONObject json) {
		try {
			// Each object in the "Baike" array becomes one QItem, in array order. A missing field
			// throws and sets ret to 119.
			JSONArray qlist = json.getJSONArray("Baike");		
			for (int i = 0; i < qlist.length(); i++) {
				
				JSONObject jsonItem = (JSONObject) qlist.get(i);
				int Id = jsonItem.getInt("Id");
				String Title = jsonItem.getString("Name");
				String Detail = jsonItem.getString("Content");
				String Tags = jsonItem.getString("Tags");
				int Agree = jsonItem.getInt("Agree");
				String AddTime = jsonItem.getString("CreateTime");
				int Level = jsonItem.getInt("Level");
				int Pid = jsonItem.getInt("Pid");
				String Photos= jsonItem.getString("Photos");
				int PV = jsonItem.getInt("PV");
				
				QItem item = new QItem(Id,Title,Detail,Tags,Agree,AddTime,Level,Pid,Photos,PV);
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// run passes this 119 to sendMsg, so entries parsed before the failure are not
			// delivered.
			ret = 119;
		}
	}

	/**
	 * Returns the parsed reply, a synthesized {"ret":118} when Cookies is null, or null when
	 * anything throws or the reply has no body.
	 */
	public JSONObject doQlist() {
		JSONObject allinfo = null;
		Map<String, String> parmas = new HashMap<String, String>();
		// If Position is neither TOP nor BOTTOM, the form is sent empty.
		if (Position == PULL_POSITION.TOP) {
			
			parmas.put("Order", "ASC");
		} else if (Position == PULL_POSITION.BOTTOM) {
			// For example, a bottom pull with Id 57 posts Id=57 and Order=DESC.
			parmas.put("Id", String.valueOf(this.Id));
			parmas.put("Order", "DESC");
		}
		// Declared outside the try so finally can reach it; it is still null if setup throws
		// first, hence the null check there.
		DefaultHttpClient client = null;
		try {
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					7000);
			HttpConnectionParams.setSoTimeout(httpParameters,
					7000);
			client = new DefaultHttpClient(httpParameters);
			String API_URL = "http://www.app.example:80/m_a/v17/mbweb_a.php?";
			HttpPost httpPost = new HttpPost(API_URL + "c=GetBaike");
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			if (parmas != null) {
				Iterator iterator = parmas.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					pairs.add(new BasicNameValuePair(key, (String) parmas
							.get(key)));
				}
			}
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			httpPost.setEntity(p_entity);
			if (Cookies == null) {// 不存在Cookies 则 ret == 118
				allinfo = new JSONObject().put("ret", 118);
			} else {
				httpPost.setHeader("Cookie", Cookies);
				HttpResponse response = client.execute(httpPost);
				HttpEntity entity = response.getEntity();
				this.getCookies(response);
				if (entity != null) {
					String info = EntityUtils.toString(entity);
					System.out.println(" id "+Id +" ");
					allinfo = new JSONObject(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return allinfo;
	}

	public void getCookies(HttpResponse response) {
		Cookie cook = new Cookie(response);
		cook.getCookies();
	}
}
