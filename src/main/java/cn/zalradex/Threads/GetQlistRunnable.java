/*
 * Loads one page of a question or event list from the remote API and reports it to a Handler.
 * run() calls doQlist(), which builds the form from the pull direction and list kind, posts it
 * with the stored cookie and a persistent cookie store, and parses the reply. prepareMsg()
 * converts each array entry into a QItem appended to list, and sendMsg() packs the list with the
 * category name. The ret field is shared by these steps: doQlist and prepareMsg send their own
 * error messages and set ret, and run checks ret so that one message is sent per run.
 */
package cn.zalradex.Threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;

import cn.zalradex.daoju.PersistentCookieStore;
import cn.zalradex.data.Cookie;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.QItem;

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

/*
 * 
 * 处理数据的JSON
 * 
 */

public class GetQlistRunnable implements Runnable {

	/**
	 * Filled by prepareMsg and sent whole at index 0 of "msgData"; after a parse error the partly
	 * filled list is not sent.
	 */
	private List<QItem> list = new ArrayList<QItem>();
	/**
	 * In doQlist, TOP sends Order ASC and BOTTOM sends LastTime with Order DESC; in sendMsg it
	 * sets what and arg2.
	 */
	private ModeType.PULL_POSITION Position;
	private String Cate = "";
	private int Qid;
	private Handler mHandler;
	private ModeType.QTYPE Qtype;
	private Context mContext;
	/**
	 * Sent as "LastTime" on a BOTTOM pull; only the long-time constructor sets it, so the others
	 * send 0.
	 */
	private long Qtime = 0;
	private int ret;
	/**
	 * Static, and each constructor writes it, so the last constructed instance's cookie is used by
	 * any later request.
	 */
	public static String Cookies;
	private JSession jsession;
	private static HttpParams httpParameters;
	private static final String TAG = "GetQlistRunnable";

	/**
	 * Leaves Qtime at 0, so a BOTTOM pull from this instance sends LastTime 0.
	 */
	public GetQlistRunnable(String Cookies, int Qid, ModeType.QTYPE Qtype, String Cate,
			Handler mHandler, ModeType.PULL_POSITION Position, Context mContext) {
		this.Qid = Qid;
		this.Position = Position;
		this.Cookies = Cookies;
		this.Qtype = Qtype;
		this.mHandler = mHandler;
		this.Cate = Cate;
		this.mContext = mContext;
		
	}

	/**
	 * The only constructor that sets Qtime, the value a BOTTOM pull sends as "LastTime".
	 */
	public GetQlistRunnable(String Cookies, long Qtime, ModeType.QTYPE Qtype, String Cate,
			Handler mHandler, ModeType.PULL_POSITION Position, Context mContext) {
		this.Position = Position;
		this.Cookies = Cookies;
		this.Qtype = Qtype;
		this.mHandler = mHandler;
		this.Cate = Cate;
		this.Qtime = Qtime;
		this.mContext = mContext;
	}

	public GetQlistRunnable(String Cookies, ModeType.QTYPE Qtype, String Cate,
			Handler mHandler, ModeType.PULL_POSITION Position, Context mContext) {
		this.Qtype = Qtype;
		this.Position = Position;
		this.Cookies = Cookies;
		this.mHandler = mHandler;
		this.Cate = Cate;
		this.mContext = mContext;
	}

	@Override
	public void run() {
		try {
			// Reset first because doQlist and prepareMsg use a non-zero ret to signal that they
			// have already sent an error message.
			ret = 0;
			JSONObject json = doQlist();
			if (json != null) {
				ret = json.getInt("ret");

				if (ret == 0) {
					prepareMsg(json);
					// prepareMsg already sent 119 on a parse failure, so returning here avoids a
					// second message.
					if (ret != 0)
						return;
				}
			} else if (ret != 0)
				return;
			else
				ret = 119;
			// Reached with the server's own code, including non-zero ones such as 999 or 118, or
			// with 119 when the reply had no body.
			sendMsg(ret);
		} catch (JSONException e) {
			e.printStackTrace();

			// Reached when the reply has no integer "ret".
			sendMsg(119);
		}
	}

	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Any Position other than TOP yields Gravity.BOTTOM in arg2, on error messages too.
		msg.arg2 = (Position == ModeType.PULL_POSITION.TOP) ? Gravity.TOP
				: Gravity.BOTTOM;
		switch (ret) {
		case 0:
			// what is 1 for a TOP pull and 2 for BOTTOM; with any other position it stays 0.
			if (Position == ModeType.PULL_POSITION.TOP) {
				msg.what = 1;
			}
			if (Position == ModeType.PULL_POSITION.BOTTOM) {
				msg.what = 2;
			}
			// arg1 gives the list kind: WENWEN 2, BBS 1, VIP 5; HUODONG has no case and keeps arg1
			// at 0.
			switch (Qtype) {
			case WENWEN:
				msg.arg1 = 2;
				break;
			case BBS:
				msg.arg1 = 1;
				break;
			case VIP:
				msg.arg1 = 5;
				break;
			}

			// The receiver finds the QItem list at index 0 of "msgData" and the category under
			// "CateName".
			ArrayList listqiao = new ArrayList();
			listqiao.add(list);
			bundle.putString("CateName", Cate);
			bundle.putParcelableArrayList("msgData", listqiao);
			msg.setData(bundle);
			break;
		case 999:
			msg.what = 999;
			break;

		case 118:
			msg.what = 118;
			break;
		case 119:
			msg.what = 119;
			break;
		case 110:
			msg.what = 110;
			break;

		}
		// Without a handler the message is dropped.
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}

	public void prepareMsg(JSONObject json) {

		// Declared outside the loop, so a value read for one entry carries into the next unless
		// that entry's branch reads it again; fields a list kind never reads keep these defaults,
		// for example UserId is 0 for every event.
		String Name = null;
		String Head = null;
		String MoreQuestion = null;
		String AnswerUsername = null;
		int UserId = 0;
		int QuestionId = 0;
		int From = 0;
		int count = 0;
		int Cryptonym = 0;
		int Type = 0;// 1为文问，2为BBS，3为活动，5为VIP
		int Status = 1;
		int AppointUserId = 0;
		int Oil = 0;
		int Deposit = 0;
		int IsHot = 0;
		int IsTop = 0;
		int IsWonderful = 0;
		int IsRecommend = 0;
		int IsClosed = 0;
		int IsShowSetBest = 0;
		int IsExpertAnswer = 0;
		int IsDarrenAnswer = 0;
		String AddTime = null;
		
		int Sex = 0;
		int is_passed = 0;
		int IsOffical = 0;
		int VIP = 0;
		String LastTime = null;
		String Photos = null;

		// 活动专属
		String URL_h = null;
		String LINK_h = null;
		int is_join = 0;
		
		
		try {
			JSONArray qlist;
			// Events come from the "Event" array, every other kind from "Questions".
			if (Qtype == ModeType.QTYPE.HUODONG) {
				qlist = json.getJSONArray("Event");
			} else {
				qlist = json.getJSONArray("Questions");
			}

			QItem item = null;
			JSONObject itemJson = null;
			for (int i = 0; i < qlist.length(); i++) {

				itemJson = (JSONObject) qlist.get(i);

				// These three keys are required for every kind; a missing one aborts the whole
				// page.
				String Title = itemJson.getString("Title");
				String Detail = itemJson.getString("Details");
				String Tags = itemJson.getString("Tag");

				// 要区分文问和BBS的问题
				if (Qtype == ModeType.QTYPE.HUODONG) {
					URL_h = itemJson.getString("Url");
					LINK_h = itemJson.getString("Link");
					is_passed = itemJson.getInt("IsPassed");
					count = itemJson.getInt("Total");
					is_join = itemJson.getInt("IsJoin");
					Type = 3;
				}
				// Common question fields; an event entry never reads them.
				if (Qtype == ModeType.QTYPE.BBS || Qtype == ModeType.QTYPE.WENWEN
						|| Qtype == ModeType.QTYPE.VIP) {

					UserId = itemJson.getInt("UserId");
					
					Status = itemJson.getInt("Status");
					IsHot = itemJson.getInt("IsHot");
					IsTop = itemJson.getInt("IsTop");
					IsWonderful = itemJson.getInt("IsWonderful");
					AddTime = itemJson.getString("AddTime");
					From = itemJson.getInt("From");
					Cryptonym = itemJson.getInt("Cryptonym");
					count = itemJson.getInt("count");
					Head = itemJson.getString("Head");
					Name = itemJson.getString("Name");
					QuestionId = itemJson.getInt("QuestionId");
					IsRecommend = itemJson.getInt("IsRecommend");
					VIP = itemJson.getInt("VIP");
					LastTime = itemJson.getString("LastTime");

					IsOffical = itemJson.getInt("IsOffical");

				}
				int Agree=0;
				if (Qtype == ModeType.QTYPE.BBS) {
					Photos = itemJson.getString("Photos");
					itemJson.getInt("CateId");
					Agree = itemJson.getInt("Agree");
					Type = 2;
				}
				// 文问、VIP
				if (Qtype == ModeType.QTYPE.WENWEN) {

					// WENWEN and VIP read the same extra fields and use the same QItem
					// constructor; they differ only in the Type code.
					Type = 1;
					AppointUserId = itemJson.getInt("AppointUserId");
					Oil = itemJson.getInt("Oil");
					Deposit = itemJson.getInt("Deposit");
					IsClosed = itemJson.getInt("IsClosed");
					IsShowSetBest = itemJson.getInt("IsShowSetBest");
					IsExpertAnswer = itemJson.getInt("IsExpertAnswer");
					IsDarrenAnswer = itemJson.getInt("IsDarrenAnswer");
					Sex = itemJson.getInt("Sex");
					MoreQuestion = itemJson.getString("MoreQuestion");

					is_passed = itemJson.getInt("IsPassed");

					AnswerUsername = itemJson.getString("AnswerUsername");

				}
				if (Qtype == ModeType.QTYPE.VIP) {
					Type = 5;
					AppointUserId = itemJson.getInt("AppointUserId");
					Oil = itemJson.getInt("Oil");
					Deposit = itemJson.getInt("Deposit");
					IsClosed = itemJson.getInt("IsClosed");
					IsShowSetBest = itemJson.getInt("IsShowSetBest");
					IsExpertAnswer = itemJson.getInt("IsExpertAnswer");
					IsDarrenAnswer = itemJson.getInt("IsDarrenAnswer");
					Sex = itemJson.getInt("Sex");
					MoreQuestion = itemJson.getString("MoreQuestion");
					is_passed = itemJson.getInt("IsPassed");
					AnswerUsername = itemJson.getString("AnswerUsername");

				}

				// Picks the QItem constructor per kind: BBS uses one with Photos and without the
				// reward fields, HUODONG uses the event constructor with the link fields and
				// is_join.
				switch (Qtype) {
				case WENWEN:
					item = new QItem(QuestionId, UserId, Title, Detail, Type,
							AppointUserId, Tags, Status, Oil, Deposit, IsHot,
							IsTop, IsWonderful, IsRecommend, IsClosed,
							IsShowSetBest, IsExpertAnswer, IsDarrenAnswer,
							AddTime, Cryptonym, Sex, MoreQuestion, is_passed,
							VIP,count,AnswerUsername, LastTime, Name, Head, IsOffical,Agree,From);
					break;
				case BBS:
					item = new QItem(QuestionId, UserId, Title, Detail, Type,
							Tags, Status, IsHot, IsTop, IsWonderful,
							IsRecommend, IsClosed, AddTime, Cryptonym, Sex,
							VIP, count, LastTime, Name, Head, Photos,IsOffical,Agree,From);
					break;
				case VIP:
					item = new QItem(QuestionId, UserId, Title, Detail, Type,
							AppointUserId, Tags, Status, Oil, Deposit, IsHot,
							IsTop, IsWonderful, IsRecommend, IsClosed,
							IsShowSetBest, IsExpertAnswer, IsDarrenAnswer,
							AddTime, Cryptonym, Sex, MoreQuestion, is_passed,
							VIP,count,AnswerUsername, LastTime, Name, Head, IsOffical,Agree,From);
					break;
				case HUODONG:
					item = new QItem(Title, Detail,
							URL_h, LINK_h, is_passed, Tags, count,
							Type, is_join);
					break;
				}

				list.add(item);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// Sets ret before sending so run sees a non-zero code and does not send again.
			ret = 119;
			sendMsg(119);
		}

	}

	// 数据的处理
	public JSONObject doQlist() {
		JSONObject allinfo = null;

		Map<String, String> parmas = new HashMap<String, String>();

		// TOP sends only Order ASC; BOTTOM adds the LastTime value and Order DESC; any other
		// position sends neither.
		if (Position == ModeType.PULL_POSITION.TOP) {
			parmas.put("Order", "ASC");// 升序
		} else if (Position == ModeType.PULL_POSITION.BOTTOM) {
			parmas.put("LastTime", String.valueOf(Qtime));
			Log.i(TAG, "LastTime------" + String.valueOf(Qtime));
			parmas.put("Order", "DESC");// 降序
		}

		// CateId values match the Type codes that prepareMsg assigns: WENWEN 2, BBS 1, VIP 5;
		// events send only Cate.
		switch (Qtype) {
		case WENWEN:
			parmas.put("CateId", "2");
			parmas.put("Cate", Cate);
			break;
		case BBS:
			parmas.put("CateId", "1");
			// BBS omits "Cate" when it is empty, so Cate "" sends only CateId 1; the other kinds
			// always send it.
			if (Cate.length() > 0) {
				parmas.put("Cate", Cate);
			}
			break;
		case VIP:
			parmas.put("CateId", "5");
			parmas.put("Cate", Cate);
			break;
		case HUODONG:
			parmas.put("Cate", Cate);
			break;
		}

		DefaultHttpClient client = null;
		try {

			httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 7000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 7000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			client = new DefaultHttpClient(httpParameters);

			// Attaches the persistent cookie store in addition to the explicit Cookie header set
			// below.
			client.setCookieStore(PersistentCookieStore.getInstance(mContext));
			String API_URL = "http://www.api-host.example:80/m_a/v17/mbweb_a.php?";

			HttpPost httpPost = new HttpPost(API_URL + "c=GetQuestions");
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			if (parmas != null) {
				Set<String> keys = parmas.keySet();
				for (Iterator i = keys.iterator(); i.hasNext();) {
					String key = (String) i.next();
					pairs.add(new BasicNameValuePair(key, parmas.get(key)));

				}
			}

			Log.i(TAG, "提交服务器地址:" + API_URL + "c=GetQuestions");
			for (String key : parmas.keySet()) {
				Log.i(TAG, "提交服务器参数：key=" + key + "---value="
						+ parmas.get(key).toString());
			}
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			httpPost.setEntity(p_entity);
			// No cookie means no request: 118 is sent, ret becomes 118 and the method returns
			// null, which run treats as already reported.
			if (Cookies == null) {
				ret = 118;
				sendMsg(118);
			} else {

				httpPost.setHeader("Cookie", Cookies);
				HttpResponse response = client.execute(httpPost);
				HttpEntity entity = response.getEntity();
				// Hands the response to Cookie before the body is parsed.
				getCookies(response);
				

				// A reply with no body returns null with ret still 0, which run turns into 119.
				if (entity != null) {
					String allinfo1 = EntityUtils.toString(entity);
					Log.i(TAG, "服务器返回---" + allinfo1);
					allinfo = new JSONObject(allinfo1);
				}

			}

		} catch (Exception e) {
			// Any failure, including a 7000 ms timeout or a non-JSON body, sends 119 here and sets
			// ret so run sends nothing more.
			e.printStackTrace();
			allinfo = null;
			ret = 119;
			sendMsg(119);
		} finally {
			// Guarded because the client is created inside the try.
			if (client != null)
				client.getConnectionManager().shutdown();
		}

		return allinfo;

	}

	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}

}
