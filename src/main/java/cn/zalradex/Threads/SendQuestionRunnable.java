/*
 * Posts a new question or forum post to the server on a background thread and reports the outcome
 * to a Handler as a Message. run() calls doQuestion(), which builds form fields from From, qType,
 * CateId and the other constructor values, picks the c=BBS or c=Ask endpoint, sends the shared
 * Cookies header and parses the reply body into a JSONObject, or returns null on any failure.
 * prepareMsg() then reads the reply for the given "ret" code: 0 builds qItem, 155 and 156 record
 * shortfall amounts. sendMsg() turns the code into the Handler message. A null reply or an
 * unreadable "ret" becomes code 119. Cookies and httpParameters are static, so every instance
 * shares them.
 */
package cn.zalradex.Threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zalradex.data.Cookie;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.QItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 *  社区发送问题 
 */
public class SendQuestionRunnable implements Runnable
{

	private String Content = null; // 状态内容，在Community中编辑的内容
	private int Gender = 0;
	private boolean Cym = false; // 是否匿名
	private int Oil = 0; // 所用的油
	private int Deposit = 0; // 油的押金
	private int NE_Oil = 0;  // "余额不足"时的提示"您还需要XX个油"
	private int NE_Deposit = 0; // "余额不足"时的提示"您还需要XX个油币"
	private int qType = 0 ;   //发帖类型
	/**
	 * qType 5 selects the c=BBS endpoint, the Tag and PhotoId fields and the photo-carrying QItem;
	 * only the second constructor sets it, so the other two always post to c=Ask.
	 */
	private int Qid = 0;      // QID
	private String Tags = ""; //用户添加的标签
	private String PostURL = "" ; //提问题目标网址
	private String Title;    //提问标题
	private int CateId = 0;   //分类id
	private String Photo =null; //图片id
	private ModeType.CLASS_NAME From;// 接口来源
	/**
	 * No constructor sets userid, so it stays 0 unless assigned from outside; prepareMsg passes it
	 * to JSession to look up the asker name.
	 */
	public int userid;                // 用户ID
	public int userGender;            // 用户性别
	public int blog_id;
	public int lastcommentid = 0;
	private Context ctx;
	/**
	 * Set only when prepareMsg parses a ret 0 reply, and sendMsg wraps it for case 0.
	 */
	private QItem qItem ;             // 提问的返回消息，用于放入adapter
	private Handler mHandler = null;  // 处理线程发送过来的消息
	/**
	 * Static and overwritten by every constructor, so a request sends the cookie of the most
	 * recently constructed instance, not necessarily its own.
	 */
	public static String Cookies;     // User's Cookies for session



	/**
	 * Community 发提问所用的构造函数
	 * 
	 * @param cookie
	 * @param Title
	 * @param Content
	 * @param pHandler
	 * @param from
	 */
	public SendQuestionRunnable(String cookie,String Title,String Content,Handler pHandler,ModeType.CLASS_NAME from)
	{
		Cookies = cookie;
		this.From = from;
		this.Content = Content;
		this.Title = Title;
		this.mHandler = pHandler;
	}

	/**
	 * Community 发帖所用的构造函数
	 * @param pCookies
	 * @param pTitle
	 * @param pContent
	 * @param photo
	 * @param pTags
	 * @param pCym
	 * @param pType
	 * @param pCate
	 * @param pHandler
	 * @param pClass
	 */
	public SendQuestionRunnable(String pCookies, String pTitle, String pContent, String photo, String pTags,
			boolean pCym, int pType, int pCate, Handler pHandler, ModeType.CLASS_NAME pClass)
	
	{
		Cookies = pCookies;
		this.From = pClass;
		this.Content = pContent;
		this.Title = pTitle;
		this.mHandler = pHandler;
		this.Tags = pTags;     
		this.Cym = pCym;
		this.qType = pType;
		this.CateId = pCate;
		this.Photo = photo;
	}

	/**
	 * Carries oil and deposit amounts, anonymity and category; qType stays 0, so this request goes
	 * to c=Ask.
	 */
	public SendQuestionRunnable(String cookie,String Title, String Content, boolean Cym,int OilNum, int DepositNum, int Catalog, Handler mHandler, ModeType.CLASS_NAME from)
	{
		Cookies = cookie;
		this.From = from;
		this.Content = Content;
		this.Title = Title;
		this.mHandler = mHandler;
		this.Cym = Cym;
		this.Oil = OilNum;
		this.Deposit = DepositNum;
		this.CateId = Catalog;
	}


	/**
	 * 线程开始运行处
	 */
	public void run()
	{
		JSONObject json;
		try
		{
			json = doQuestion(); //获取服务端返回的数据
			if (json != null)
			{
				// A reply without an integer "ret" throws here and ends up as code 119 in the
				// catch below.
				int ret = json.getInt("ret");
				prepareMsg(ret, json);
			}
			else
			{
				sendMsg(119);
			}
		}
		catch (JSONException e)
		{
			sendMsg(119);
			e.printStackTrace();
		}
	}


	/**
	 * 向主线程UI发送消息（Toast or 返回UI）
	 * 
	 * @param ret
	 */
	public void sendMsg(final int ret)
	{
		// Each call sends exactly one message; a ret not listed below leaves what at 0 with no
		// data but the message is still sent.
		Message msg = new Message();
		Bundle b = new Bundle();
		switch (ret)
		{
		// Success is reported as what 1 with a one-element list under "msgData", so the receiver
		// can append it straight to a list adapter.
		case 0:
			msg.what = 1;
			ArrayList<QItem> listqiao = new ArrayList<QItem>();
			listqiao.add(qItem);
			b.putParcelableArrayList("msgData", listqiao);
			msg.setData(b);
			break;
		case 118:
			msg.what = 118;
			break;
		case 119:
			msg.what = 119;
			break;
		case 132:
			msg.what = 132;
			break;
		case 153:
			msg.what = 153;
			break;
		case 154:
			msg.what = 154;
			break;
		case 155:
			msg.what = 155;
			msg.arg1 = NE_Oil;
			break;
		case 156:
			msg.what = 156;
			msg.arg1 = NE_Deposit;
			break;
		case 172:
			msg.what = 172;
			break;
		}
		// mHandler is dereferenced without a check, so a Handler must be passed to the
		// constructor.
		mHandler.sendMessage(msg);
	}

	/**
	 * 解析服务端返回数据
	 * 
	 * @param ret
	 * @param json
	 */
	public void prepareMsg(int ret, JSONObject json)
	{
		// These locals shadow the fields of the same names, so the QItem reflects the server's
		// copy of Title, Tags, Oil and Deposit, not the values that were sent.
		int QuestionId = 0;// 问题ID
		int UserId = 0; // 问题提问者ID
		String Title = null;// 问题标题
		String Detail = null;// 问题内容
		int  type= 0;             //该问题是否是文字问题
		int AppointUserId = 0; // 问题提问者指定人
		String Tags = null;// 问题标签以逗号分隔
		int Status = 0;// 问题状态:1提问中，2等待定向回答，3已回答
		int Oil = 0;// 悬赏油数量
		int Deposit = 0;// 悬赏油币数量
		int IsHot = 0;// 是否为热门:1是从hot表里情取出的
		int IsTop = 0;// 是否置顶,不区分置顶的时间顺序和异常
		int IsWonderful = 0;// 是否精彩推荐，1是，取自top表
		int IsRecommend = 0;// 是否推荐，1为荐
		int IsClosed = 0;// 0为开放,1为关闭问题
		int IsShowSetBest = 0;// 是否能点最佳答案按钮:主表和副表的点赞，表明已有人点了;是问题发起者或者关注者
		int IsExpertAnswer = 0;    // 是否有专家回答过
		int IsDarrenAnswer = 0;    // 是否有达人回答过
		String MoreQuestion = null;// 更多关于版本问题，该项只有在更多关于版本问题列表中有.
		int is_passed = 0; //是否va认证
		String AskLastAnswerTime = null;  // 提问时间
		String AnswerUsername = null;     // 回答者用户名
		String AskUsername = null;	      // 提问者用户名
		String Photos = null;              //帖子带的图片id代表图片
		int IsOffical = 0 ;           //是否为官方
		int agree = 0 ;               //附注：不知道是不是该值
		switch (ret)
		{
		case 0:
			try
			{
				// Any missing key in "Question" throws; the catch then sends 119 and returns, so
				// the sendMsg(ret) at the end is skipped and only one message goes out.
				JSONObject j = json.getJSONObject("Question");
				QuestionId = j.getInt("QuestionId");
				UserId = j.getInt("UserId");
				Title = j.getString("Title");
				Detail = j.getString("Details");
				type = j.getInt("Type") ;
				Tags = j.getString("Tag");
				Status = j.getInt("Status");
				IsHot = j.getInt("IsHot");
				IsTop = j.getInt("IsTop");
				int from = j.getInt("From");
				// Asker name, gender and avatar come from the local JSession, not from the reply.
				AskUsername = JSession.getInstance().getName(userid);
				IsWonderful = j.getInt("IsWonderful");
				IsRecommend = j.getInt("IsRecommend");
				AskLastAnswerTime = j.getString("AddTime");
				int Cryptonym = j.getInt("Cryptonym");
				int Sex = JSession.getInstance().getuserGender();
				int VIP = j.getInt("VIP");
				int count = j.getInt("count");
				String Head = JSession.getInstance().getSelfHead();
				// For asks (qType not 5) the reply must also contain the reward and answer-state
				// keys; for posts type is forced to 2 and Photos is read instead.
				if(qType != 5)
				{
					IsClosed = j.getInt("IsClosed");
					Oil = j.getInt("Oil");
					Deposit = j.getInt("Deposit");
					//点击座位按钮，该页面中间的一行原来没有，需要在问题发起者点击之后将其照顾出来，
					IsShowSetBest = j.getInt("IsShowSetBest");
					//是否va认证
					is_passed =j.getInt("IsPassed");
					MoreQuestion = j.getString("MoreQuestion");
					IsExpertAnswer = j.getInt("IsExpertAnswer");
					IsDarrenAnswer = j.getInt("IsDarrenAnswer");
					AppointUserId = j.getInt("AppointUserId");
					IsOffical = j.getInt("IsOffical");
				} 
				else
				{
					type = 2;
					Photos = j.getString("Photos");
				}
				if(qType != 5)
				{
					qItem = new QItem(QuestionId, UserId, Title, Detail, type, AppointUserId, Tags, Status, Oil, Deposit, IsHot, IsTop, IsWonderful,
							IsRecommend,IsClosed, IsShowSetBest, IsExpertAnswer, IsDarrenAnswer, AskLastAnswerTime, Cryptonym,Sex, MoreQuestion,
							is_passed,VIP, count, AnswerUsername, AskLastAnswerTime, AskUsername,Head,IsOffical,agree,from);
				}
				else
				{
					qItem = new QItem(QuestionId, UserId, Title, Detail, type, Tags, Status, IsHot, IsTop, IsWonderful,
							IsRecommend,IsClosed, AskLastAnswerTime, Cryptonym,Sex, VIP, count,AskLastAnswerTime, AskUsername,Head,
							Photos,IsOffical,agree,from);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				sendMsg(119);
				return;
			}
			break;
		case 155: // 油不足
			try
			{
				// If "Oil" is missing, NE_Oil keeps its previous value (0 on a fresh instance) and
				// the 155 message is still sent with that value.
				NE_Oil = json.getInt("Oil");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;
		case 156:// 油币不足
			try
			{
				NE_Deposit = json.getInt("Deposit");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;
		}
		// Codes other than 0, 155 and 156 pass straight through without reading the reply.
		sendMsg(ret);
	}

	/**
	 * 连接服务器，获取返回数据
	 * @return
	 */
	public JSONObject doQuestion()
	{
		JSONObject json = null;
		JSONObject allinfo = null;
		Map<String, String> parmas = new HashMap<String, String>();
		String API_URL = "http://api.sample-host.example:80/m_a/v17/mbweb_a.php?";
		// LISTCOMMUNITY sends Type 1 with the Oil and Deposit amounts and adds Cryptonym=1 only
		// when Cym is true; MYFEEDBACK sends Type 0; any other From adds neither field.
		switch (From)
		{

		case LISTCOMMUNITY:// 社区页面所用的URL参数
			parmas.put("Type", "1");
			parmas.put("Oil", String.valueOf(Oil));
			parmas.put("Deposit", String.valueOf(Deposit));
			if (Cym)// 匿名
				parmas.put("Cryptonym", "1");
			break;
		case MYFEEDBACK:// 意见反馈
			parmas.put("Type", "0");
			break;
		}
		parmas.put("Detail", Content);
		parmas.put("Title", Title);
		// For example qType 5 with Photo "" posts Tag but no PhotoId, because the photo id is
		// added only when it is non-empty.
		if(qType == 5)      // 发表得帖子为文字描述
		{
			parmas.put("Tag", Tags);
			if(Photo != null && Photo.length()>0)
			{
				parmas.put("PhotoId", Photo);
			}
			PostURL = API_URL+"c=BBS";
		}
		else               // 文字使用与官方采用相同的接口。
		{
			PostURL = API_URL+"c=Ask";
		}
		// A category of 0 or less is left out of the form entirely.
		if(CateId > 0)
		{
			parmas.put("CateId", String.valueOf(CateId));
		}
		// The static params object is replaced on every call; both connect and read wait at most 7
		// seconds.
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(PostURL);   // 链接服务端口，遵循POST方法
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();   // 存储请求参数
		if (parmas != null)
		{
			// HashMap iteration order is unspecified, so the form field order can differ between
			// requests; form decoding does not depend on it.
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();)
			{
				String key = (String) i.next();
				pairs.add(new BasicNameValuePair(key, parmas.get(key)));
			}
		}
		try   // 经过服务器返回数据
		{
			// 设置编码格式
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			httpPost.setEntity(p_entity);
			if (Cookies != null)
				httpPost.setHeader("Cookie", Cookies);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// The response is handed to Cookie before the body is read.
			getCookies(response);
			if (entity != null)
			{
				String info = EntityUtils.toString(entity);
				allinfo = new JSONObject(info); // JSON数据转换
			}
			json = allinfo;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on success and failure alike, so each call's client is released and the next
			// call builds a new one.
			client.getConnectionManager().shutdown();
		}
		return json;
	}

	/**
	 * Get the user's cookies
	 * @param response
	 */
	public void getCookies(HttpResponse response)
	{
		Cookie cookie = new Cookie(response);
		cookie.getCookies();
	}

	private static HttpParams httpParameters;
}
