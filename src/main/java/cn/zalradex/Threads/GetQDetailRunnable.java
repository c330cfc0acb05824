/*
 * Fetches one page of a question's detail from the remote API and hands the parsed result to a
 * Handler. run() calls doQDetail(), which posts the order, page, question id and type as a UTF-8
 * form with the stored cookie and parses the reply into JSON. prepareMsg() turns that JSON into a
 * QItem (first page only) and a list of AnswerItem objects. sendMsg() then maps the outcome code
 * to Message.what. The ret field carries the status between these steps, so prepareMsg can turn a
 * success into 117 before sendMsg reads it.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalradex.data.AnswerItem;
import cn.zalradex.data.Cookie;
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

public class GetQDetailRunnable implements Runnable {
	
	/**
	 * Built by prepareMsg only when aPage is 1; on later pages it stays null, so the first element
	 * of the sent list is null.
	 */
	private QItem qItem;
	private ModeType.ORDER Order;
	private List<QItem> list = new ArrayList<QItem>();
	/**
	 * Status code shared by run, prepareMsg and sendMsg: the server's "ret" value, 117 after the
	 * body fails to parse into items, or 119 when no JSON arrived.
	 */
	private int ret;
	private Handler mHandler;
	/**
	 * Page to request; stays 1 when the six-argument constructor is used, which also makes
	 * prepareMsg read the question block.
	 */
	private int aPage = 1;
	/**
	 * Sent as the "Type" form field; prepareMsg reads "Agree" when it is 2 and the extra question
	 * fields when it is 1.
	 */
	private int Type = 0;
	private int newQid;
	private List<AnswerItem> alist = new ArrayList<AnswerItem>();
	public int Qid;
	public int Userid;
	public int userGender;
	/**
	 * Static, so every construction overwrites the cookie used by any instance that sends its
	 * request afterwards.
	 */
	public static String Cookies;
	public int blogid;
	private static final String TAG = "GetQDetailRunnable";
	private static HttpParams httpParameters;

	public GetQDetailRunnable(String cookies, int qid, int userid,
							  Handler handler, int page, ModeType.ORDER order, int type) {
		Qid = qid;
		Order = order;
		Cookies = cookies;
		Userid = userid;
		mHandler = handler;
		aPage = page;
		Type = type;
	}

	/**
	 * Same as the other constructor but leaves aPage at 1, so it always loads the first page
	 * together with the question.
	 */
	public GetQDetailRunnable(String cookies, int qid, int userid,
							  Handler handler, ModeType.ORDER order, int type) {
		Qid = qid;
		Order = order;
		Cookies = cookies;
		Userid = userid;
		mHandler = handler;
		Type = type;

	}

	
	
	@Override
	public void run() {
		try {
			JSONObject json = doQDetail();
			if (json != null) {
				// A reply without an integer "ret" throws here and is reported as 119 by the catch
				// below.
				ret = json.getInt("ret");

				if (ret == 0) {
					// May set ret to 117, which the sendMsg call below then sends instead of 0.
					prepareMsg(json);
				}
			} else
				ret = 119;
			// Passes the field, so a change made by prepareMsg is what gets sent.
			sendMsg(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			sendMsg(119);
		}
	}

	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		
		// Success becomes what 10000 with the page number in arg1; the listed error codes are
		// copied to what unchanged, and any other code leaves what at its default of 0 with no
		// data.
		switch (ret) {
		case 0:
			msg.what = 10000;
			msg.arg1 = aPage;
			// Holds two elements in fixed order, the QItem at index 0 and the answer list at index
			// 1, which the receiver must read by position.
			ArrayList listqiao = new ArrayList();
			listqiao.add(qItem);
			listqiao.add(alist);
			bundle.putParcelableArrayList("msgData", listqiao);
			msg.setData(bundle);
			break;
		case 151:
			msg.what = 151;
			break;
		case 118:
			msg.what = 118;
			break;
		case 117:
			msg.what = 117;
			break;
		case 119:
			msg.what = 119;
			break;
		case 110:
			msg.what = 110;
			break;

		}
		// With no handler the result is dropped.
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}

	public void prepareMsg(JSONObject json) {
		try {
			// Read first, so a reply lacking "Answers" fails with 117 before any question or
			// answer is built.
			JSONArray answers = json.getJSONArray("Answers");

			// Defaults for fields that only the Type 1 reply carries; for other types QItem gets
			// these zeros and nulls.
			int AppointUserId = 0;
			int Oil = 0;
			int Deposit = 0;
			int IsClosed = 0;
			int IsExpertAnswer = 0;
			int IsDarrenAnswer = 0;
			int IsShowSetBest = 0;
			int Sex = 0;
			String MoreQuestion = null;
			int is_passed=0;
			String AnswerUsername=null;

			// 问题详情部分（仅第一页）
			if (aPage == 1) {
				JSONObject questionJson = json.getJSONObject("Question");

				int QuestionId = questionJson.getInt("QuestionId");
				int UserId = questionJson.getInt("UserId");
				String Title = questionJson.getString("Title");
				String Detail = questionJson.getString("Details");
				String Tags = questionJson.getString("Tag");
				int Status = questionJson.getInt("Status");
				int IsHot = questionJson.getInt("IsHot");
				int IsTop = questionJson.getInt("IsTop");
				int IsWonderful = questionJson.getInt("IsWonderful");
				int IsRecommend = questionJson.getInt("IsRecommend");
				String AddTime = questionJson.getString("AddTime");
				int Cryptonym = questionJson.getInt("Cryptonym");
				int VIP = questionJson.getInt("VIP");
				int count = questionJson.getInt("count");

				String LastTime = questionJson.getString("LastTime");
				String AskUsername = questionJson.getString("Name");
				String Head = questionJson.getString("Head");
				int from = questionJson.getInt("From");
				
				int IsOffical = questionJson.getInt("IsOffical");
				
				int agree = 0;
				// 2为BBS
				if(Type==2){
					// Only the Type 2 reply carries "Agree"; other types pass 0.
					agree = questionJson.getInt("Agree");
				}
				// 1为文问
				if (Type==1) {
					// Any of these keys missing from a Type 1 reply throws and turns the whole
					// result into 117.
					AppointUserId = questionJson.getInt("AppointUserId");
					Oil = questionJson.getInt("Oil");
					Deposit = questionJson.getInt("Deposit");
					IsShowSetBest = questionJson.getInt("IsShowSetBest");
					IsClosed = questionJson.getInt("IsClosed");
					MoreQuestion = questionJson.getString("MoreQuestion");
					IsExpertAnswer = questionJson.getInt("IsExpertAnswer");
					IsDarrenAnswer = questionJson.getInt("IsDarrenAnswer");
					Sex = questionJson.getInt("Sex");
					is_passed=questionJson.getInt("IsPassed");
					AnswerUsername=questionJson.getString("AnswerUsername");
				}

				qItem = new QItem(QuestionId, UserId, Title, Detail, Type,
						AppointUserId, Tags, Status, Oil, Deposit, IsHot,
						IsTop, IsWonderful, IsRecommend, IsClosed,
						IsShowSetBest, IsExpertAnswer, IsDarrenAnswer, AddTime,
						Cryptonym, Sex, MoreQuestion, is_passed, VIP,count,
						AnswerUsername, LastTime, AskUsername, Head,IsOffical,agree,from);
			}
			// 答案列表部分

			if (answers.length() > 0) {
				// Answers are appended to alist in the order the server returned them.
				for (int i = 0; i < answers.length(); i++) {
					String commentlist=null;
					JSONObject answerJson = answers.getJSONObject(i);
					int AnswerId = answerJson.getInt("AnswerId");
					int a_UserId = answerJson.getInt("UserId");
					int IsExpert = answerJson.getInt("IsExpert");
					int IsDarren = answerJson.getInt("IsDarren");
					int IsBest = answerJson.getInt("IsBest");
					int Agree = answerJson.getInt("Agree");
					int Against = answerJson.getInt("Against");
					int a_Status = answerJson.getInt("Status");
					int Gender = answerJson.getInt("Gender");
					int a_VIP = answerJson.getInt("VIP");
					int IsMyanswer = answerJson.getInt("IsMyanswer");
					int ReplyCount = answerJson.getInt("ReplyCount");
					String Content = answerJson.getString("Answer");
					String ReplyTime = answerJson.getString("ReplyTime");
					String Name = answerJson.getString("Name");
					String a_Head = answerJson.getString("Head");
					// Comments are read only when ReplyCount is positive; with ReplyCount 0 the
					// answer gets a null comment list.
					if (ReplyCount>0) {
						commentlist=answerJson.getString("CommentList");
					}
					Log.i(TAG, "用作AnswerItem的vip-----"+a_VIP);
					AnswerItem aItem = new AnswerItem(AnswerId, a_UserId,
							IsExpert, IsDarren, IsBest, Agree, Against,
							a_Status, Gender, a_VIP, IsMyanswer, ReplyCount,
							Content, ReplyTime, Name, a_Head, commentlist);
					alist.add(aItem);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// A failure midway leaves already-parsed answers in alist, but run then sends 117
			// without any data.
			ret = 117;
		}
	}

	// 数据的处理
	public JSONObject doQDetail() throws JSONException {
		JSONObject json = null;

		Map<String, String> parmas = new HashMap<String, String>();

		// An Order that is neither ASC nor DESC sends no "Order" field.
		if (Order == ModeType.ORDER.ASC) {
			parmas.put("Order", "ASC");// 升序
		} else if (Order == ModeType.ORDER.DESC) {
			parmas.put("Order", "DESC");// 降序
		}

		parmas.put("Page", String.valueOf(aPage));
		
		parmas.put("QuestionId", String.valueOf(Qid));
		
		parmas.put("Type", String.valueOf(Type));
		
		// Rebuilt on every call; connect and read timeouts are both 7000 ms, so a stalled server
		// fails after about seven seconds per phase and ends up as 119.
		httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 7000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 7000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		String API_URL = "http://www.api-host.example:80/m_a/v17/mbweb_a.php?";

		// The controller name goes in the query string; the other fields go in the POST body.
		HttpPost httpPost = new HttpPost(API_URL+"c=Detail");
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}

		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			httpPost.setEntity(p_entity);

			// Without a cookie the request is still sent, just without the Cookie header.
			if (Cookies != null) {
				httpPost.setHeader("Cookie", Cookies);
			}
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// Hands the response to Cookie before the body is read.
			getCookies(response);
			String allinfo = null;
			// A reply with no body leaves json null, which run reports as 119.
			if (entity != null) {
				allinfo = EntityUtils.toString(entity);
				Log.i(TAG, "服务器返回----" + allinfo);
				json = new JSONObject(allinfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		} finally {
			// Shuts down the connection manager on every path, since a new client is made per
			// request.
			client.getConnectionManager().shutdown();
		}

		return json;
	}

	// 获取cookie
	public void getCookies(HttpResponse response) {
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}
}
