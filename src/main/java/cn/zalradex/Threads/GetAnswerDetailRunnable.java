/*
 * Fetches one answer by id from the AnswerDetail endpoint on a worker thread and reports the
 * result to a Handler. run gets the parsed reply from doDiaryDetail and reads its "ret" code. Only
 * when that code is 0 does prepareMsg build an AnswerItem; sendMsg then turns the final code into
 * a Message. A null reply, or one without a readable "ret", is reported as 119. Cookies is static,
 * so each new instance replaces the value that every instance sends.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.AnswerItem;
import cn.zalradex.data.Cookie;
import cn.zalradex.data.ModeType;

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
import org.json.JSONException;
import org.json.JSONObject;

public class GetAnswerDetailRunnable implements Runnable{

	private static HttpParams httpParameters;
	public static String Cookies;
	private int aPage = 1;
	private int Qid;
	public int Aid;
	private AnswerItem aitem;
	private List<AnswerItem> alist = new ArrayList<AnswerItem>();
	private ModeType.ORDER Order;
	private int ret;
	private Handler mHandler;
	public int userGender;

	public GetAnswerDetailRunnable(String Cookies1, int aid, int qid,int userGender1,
			Handler mHandler1) {
		Aid = aid;
		Cookies = Cookies1;
		Qid = qid;
		mHandler = mHandler1;
		userGender = userGender1;
	}

	@Override
	public void run() {
		try {
			JSONObject json = doDiaryDetail();
			if(json!=null){
				// A missing or non-integer "ret" throws here, and the catch reports 119 instead.
				ret = json.getInt("ret");
				if (ret == 0) {
					// prepareMsg can change ret to 117 when a field of "Answer" is missing, so the
					// sendMsg below sees that code rather than 0.
					prepareMsg(json);
				}
			}else{
				ret = 119;
			}
			sendMsg(ret);
		} catch (JSONException e) {
			e.printStackTrace();
			this.sendMsg(119);
		}
	}

	/**
	 * Maps a result code to Message.what. A code outside the listed cases leaves what at its
	 * default of 0, and the message is still sent.
	 */
	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		switch (ret) {
		case 0:
			// On success, arg1 carries the answer id, arg2 the question id, and "msgData" holds a
			// one-element list with the AnswerItem. If no item exists, arg1 is 0 and no data is
			// attached.
			msg.what = 10020;
			if (aitem != null) {
				msg.arg1 = aitem.getAnswerId();
				msg.arg2 = Qid;
				ArrayList list = new ArrayList();
				list.add(aitem);
				bundle.putParcelableArrayList("msgData", list);
				msg.setData(bundle);
			} else {
				msg.arg1 = 0;
			}
			break;
		case 119:
			msg.what = 119;
			break;
		case 190:
			msg.what = 190;
			break;
		case 117:
			msg.what = 117;
			break;
		case 118:
			msg.what = 118;
			break;
		case 110:
			msg.what = 110;
			break;
		}
		mHandler.sendMessage(msg);
	}

	public void prepareMsg(JSONObject json) {
		// Stays empty, so the item is built without comments.
		String commentlist = "";
		try {
			JSONObject answer = json.getJSONObject("Answer");
			int AnswerId = answer.getInt("AnswerId");
			int a_UserId = answer.getInt("UserId");
			int IsExpert = answer.getInt("IsExpert");

			int IsDarren = answer.getInt("IsDarren");
			int IsBest = answer.getInt("IsBest");
			int Agree = answer.getInt("Agree");
			int Against = answer.getInt("Against");
			int a_Status = answer.getInt("Status");
			int Gender = answer.getInt("Gender");
			int a_VIP = answer.getInt("VIP");
			int IsMyanswer = answer.getInt("IsMyanswer");
			int ReplyCount = answer.getInt("ReplyCount");
			String Content = answer.getString("Answer");
			String ReplyTime = answer.getString("ReplyTime");
			String Name = answer.getString("Name");
			String a_Head = answer.getString("Head");
			aitem = new AnswerItem(AnswerId, a_UserId, IsExpert, IsDarren,
					IsBest, Agree, Against, a_Status, Gender, a_VIP,
					IsMyanswer, ReplyCount, Content, ReplyTime, Name, a_Head,
					commentlist);

		} catch (JSONException e) {
			e.printStackTrace();
			// Overwrites the ret that run just read, so run sends 117.
			ret = 117;
		}
	}

	/**
	 * Posts the answer id as a form field and returns the reply body parsed as JSON. It returns
	 * null when the request, the read or the parse throws, or when the reply has no body.
	 */
	public JSONObject doDiaryDetail() {
		JSONObject allinfo = null;
		Map<String,String> parmas = new HashMap<String,String>();
		parmas.put("AnswerId", String.valueOf(Aid));

		httpParameters = new BasicHttpParams();
		// The 7000 ms limit applies to both connecting and socket reads; a timeout throws and ends
		// in a null result.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				7000);
		HttpConnectionParams.setSoTimeout(httpParameters,
				7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String API_URL = "http://www.app.example:80/m_a/v17/mbweb_a.php?";
		HttpPost httpPost=new HttpPost(API_URL+"c=AnswerDetail");
		ArrayList<BasicNameValuePair> pairs=new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Iterator iterator = parmas.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				// With its single entry, the form body is AnswerId=<Aid>, for example AnswerId=42.
				pairs.add(new BasicNameValuePair(key, (String) parmas.get(key)));
			}
		}

		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			httpPost.setEntity(p_entity);
			if(Cookies!=null){
				httpPost.setHeader("Cookie", Cookies);
			}
			HttpResponse  response=client.execute(httpPost);
			HttpEntity  entity=response.getEntity();
			this.getCookies(response);
			if (entity != null) {
				String info = EntityUtils.toString(entity);
				allinfo = new JSONObject(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike and releases the per-call client's connections.
			client.getConnectionManager().shutdown();
		}
		return allinfo;
	}

	public void getCookies(HttpResponse response) {
		Cookie cook = new Cookie(response);
		cook.getCookies();
	}
}
