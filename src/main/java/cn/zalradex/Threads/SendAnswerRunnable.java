/*
 * Publishes an answer to a question through the server's Answer command on a worker thread and
 * hands the result to the caller's Handler. run calls doDiarylist, which posts QuestionId, Answer,
 * From and Type with the saved cookie header and returns the JSON reply or null. prepareMsg then
 * reads "ret". For 0 it rebuilds the stored answer from the reply's "Answer" object into aItem
 * before sendMsg packs it into the Message, so aItem must be set before sendMsg(0) runs. Null
 * replies and JSON errors become 119.
 */
package cn.zalradex.Threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import cn.zalradex.data.AnswerItem;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：发布回答服务器线程
 *
 */
public class SendAnswerRunnable implements Runnable{
	private Handler mHandler;
	public int Userid;
	public int lastcommentid = 0;
	/**
	 * Static, so any new instance replaces the cookie header used by all instances of this class.
	 */
	public static String Cookies ;
	private int Qid = 0;
	private String user_name = "";
	private String Content = null;
	private int Gender = 0;
	private int Type = 0;
	public int userGender;
	private AnswerItem aItem;
	/**
	 * Static and reassigned on every request, so all instances share one reference.
	 */
	private static HttpParams httpParameters;
	public int blog_id; 
	public SendAnswerRunnable(String pref_cookie, String sQuestion, int cQid, int userid, int cGender, Handler handler, int type) {
		Cookies = pref_cookie;
		Userid = userid;
		mHandler = handler;
		Qid = cQid;
		Content = sQuestion;
		Gender = cGender;
		Type = type;
	}
	@Override
	public void run() {
		JSONObject json;
		try {
			json = doDiarylist(lastcommentid);
			if(json != null){
				int flag = json.getInt("ret");
				prepareMsg(flag, json);
			}
			else{
				sendMsg(119);
			}
		} catch (JSONException e) {
			sendMsg(119);
			e.printStackTrace();
		}
	}
	
	//消息通知主线程
	public void sendMsg(int ret) {
		Message msg = new Message();
		Bundle b = new Bundle();
		switch (ret) {
		case 0:
			msg.what = 10001;
			ArrayList<Parcelable> listqiao = new ArrayList<Parcelable>();
			listqiao.add(aItem);
			b.putParcelableArrayList("msgData", listqiao);
			msg.setData(b);
			break;
		case 119:
			msg.what = 119;
			break;
		case 118:
			msg.what = 118;
			break;
		case 132:
			msg.what = 132;
			break;
		case 171:
			msg.what = 171;
			break;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Only code 0 is parsed; any other code goes straight to sendMsg. On 0, IsMyAnswer is fixed at
	 * 1, ReplyCount at 0, and the gender argument comes from the constructor. The status starts as
	 * that gender but is overwritten by the reply's "Status".
	 */
	public void prepareMsg(int ret, JSONObject json){
		int an_id = 0;
		int uid = 0;
		int an_isExpert = 0;
		int an_IsDarren = 0;
		int an_IsBest = 0;
		int an_Agree = 0;
		int an_Against = 0;
		String an_CreateTime = null;
		String an_Answer = null;
		String an_name = null;
		int an_status = Gender;
		String an_head = null;
		int VIP = 0;
		int IsMyAnswer = 1;
		int ReplyCount = 0;
		switch (ret) {
		case 0:
			JSONObject j;
			try {
				j = json.getJSONObject("Answer");
				an_id = j.getInt("AnswerId");
				uid = j.getInt("UserId");
				an_isExpert = j.getInt("IsExpert");
				an_IsDarren = j.getInt("IsDarren");
				an_IsBest = j.getInt("IsBest");
				an_Agree = j.getInt("Agree");
				an_Against = j.getInt("Against");
				an_status = j.getInt("Status");
				VIP = j.getInt("VIP");
				an_Answer = j.getString("Answer");
				an_CreateTime = j.getString("ReplyTime");
				an_name = j.getString("Name");
				an_head = j.getString("Head");
				aItem = new AnswerItem(an_id, uid, an_isExpert, an_IsDarren, an_IsBest, an_Agree, an_Against, an_status, Gender,VIP,IsMyAnswer,ReplyCount, an_Answer, an_CreateTime, an_name, an_head);
			} catch (JSONException e) {
				e.printStackTrace();
				// Returns after reporting 119, so only one message reaches the Handler for this
				// request.
				sendMsg(119);
				return;
			}
			break;
		}
		sendMsg(ret);
	}
	
	/*发布回答*/
	public JSONObject doDiarylist(int lastcomment) throws JSONException{
		JSONObject allinfo = null;
		JSONObject json = null;
		HttpEntity entity;
		//参数总集
		Map<String ,String> parmas=new HashMap<String ,String>();
		parmas.put("QuestionId",String.valueOf(Qid));
		parmas.put("Answer",Content);
		// From is sent as the fixed value 4.
		parmas.put("From","4");
		parmas.put("Type",String.valueOf(Type));
		httpParameters =  new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,7000);
		HttpConnectionParams.setSoTimeout(httpParameters,7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		String API_URL = "http://api.service.example:80/m_a/v17/mbweb_a.php?";
		final HttpPost httpPost = new HttpPost(API_URL + "c=Answer");
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, (String)parmas.get(key)));
			}
		}
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			//执行全部请求，并做出响应
			httpPost.setEntity(p_entity);
			if(Cookies!=null){
				httpPost.setHeader("Cookie",  Cookies);
			}
			try {
				final HttpResponse response = client.execute(httpPost);
				 entity = response.getEntity();
				 getCookies(response);
				if(entity!=null){
					String info = EntityUtils.toString(entity);
					allinfo = new JSONObject(info);
				}
				// Also null when the response has no body.
				json = allinfo;
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return json;
	}
	
	public void getCookies(final HttpResponse response){
		
		final Cookie cookie = new Cookie(response); // 获取cookie
		cookie.getCookies();
	}
}
