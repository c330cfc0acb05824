/*
 * Runs account sign-up. The form collects an email, a password typed twice and a gender, and
 * checkValue validates them. A confirmed submit either starts a RegisterRunnable thread or, once
 * an invite has been accepted, posts an activation request through Volley. Leaving the email box
 * starts an invite check. That result and the server outcomes arrive as messages on mHandler, so
 * the UI reacts in handleMessage keyed by msg.what. getRegisterInfo turns the server's ret code
 * into those messages, and on success the handler saves both partners and the blog locally, fills
 * the shared JSession and opens the home screen.
 */
package cn.zalradex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalradex.Threads.IfNeedActiveRunnable;
import cn.zalradex.Threads.RegisterRunnable;
import cn.zalradex.data.BlogItem;
import cn.zalradex.data.Cookie;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.email.EmailAutoCompleteTextView;
import cn.zalradex.md5.MD5Unti;
import cn.zalradex.q.SerializableCache;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {

	private static final String TAG = "Register";
	private Button regbtn;
	private RequestQueue requestQueue;
	/**
	 * dialog is reused for every prompt (confirm, error, invite, exit), so each new prompt first
	 * dismisses or replaces the previous one. dialog_wait is the spinner that the handler closes
	 * when any result arrives.
	 */
	private JDialog dialog,dialog_wait,dialog_checkNo;
	private String userName=null;
	private String ta_Head,userHead,Cookies;
	private int ta_id=0;
	private int userid,userGender;
	private int blogId=0;
	private ToastNotice notice;
	private String ta_name=null;
	private String checkNo=null;
	private String IdentifierNo=null;
	/**
	 * Stays 0 until a radio button is picked; checkValue treats 0 as no gender chosen.
	 */
	private int rgender=0;//性别'1'男,'2'女
	private int Marry=0;
	private String RealName=null;
	private String RegTime=null;
	private String LastLoginTime=null;
	private int Level=0;
	private Button btn_titlebar_back=null;
	private ImageButton btn_titlebar_option=null;
	private int userStatus;
	private TextView self_email_notice;
	private TextView userpassword_notice;
	private TextView userpasswordagain_notice;
	private EmailAutoCompleteTextView self_email;
	private EditText userpassword;
	private EditText userpassword_again;
	private RadioGroup radiogender;
	private Handler mHandler;
	private Context mContext;
	private JSession jsession;
	private String password;
	private String openid=null;
	private String access_token=null;
	private String nickname=null;
	private String headimgurl=null;
	private String country=null;
	private String city=null;
	private String ta_tel=null;
	/**
	 * Set only by the invite dialog's accept and decline buttons. When true, gotoRegister
	 * activates the invited account through doActive instead of registering a new one.
	 */
	private Boolean IS_INVITE;
	private String RegEmailorTel;
	private String ta_email=null;
	private String inviteEmailOrTel;
	/**
	 * Stays 0 when no "info" bundle arrives, and becomes -1 when the bundle lacks "SiteId". Only
	 * values above 0 switch the title and button to the add-info labels.
	 */
	private int siteid=0;
	private String __auth=null;
	PendingIntent sentPI,deliverPI;
	BroadcastReceiver senter;
	BroadcastReceiver deliver;
	/**
	 * Reads the optional third-party profile from the "info" extra, binds the views and listeners,
	 * and creates mHandler. mHandler is built on the UI thread, so worker threads can post results
	 * to it and it applies them on the main thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		IS_INVITE=false;
		// The bundle is optional. Without it openid and access_token stay null, and gotoRegister
		// then uses the plain RegisterRunnable constructor.
		Bundle b=getIntent().getBundleExtra("info");
		if(b!=null){
			openid=b.getString("OpenId");
			access_token=b.getString("AccessToken");
			nickname=b.getString("Nickname");
			headimgurl=b.getString("Headimgurl");
			country=b.getString("Country");
			city=b.getString("City");
			siteid=b.getInt("SiteId", -1);
		}
		Log.i(TAG,"得到的信息:"+siteid+"---"+openid+"----"+city);
		// The application object doubles as the session store, so the values written here survive
		// into the next activity.
		jsession=(JSession) getApplicationContext();
		setContentView(R.layout.activity_register);
		self_email=(EmailAutoCompleteTextView) findViewById(R.id.self_email);
		userpassword=(EditText) findViewById(R.id.user_password);
		userpassword_again=(EditText) findViewById(R.id.user_password_again);
		self_email_notice=(TextView) findViewById(R.id.user_email_notice);
		userpassword_notice=(TextView) findViewById(R.id.user_password_notice);
		userpasswordagain_notice=(TextView) findViewById(R.id.user_password_again_notice);
		radiogender=(RadioGroup) findViewById(R.id.genderradio);
		btn_titlebar_back=(Button) findViewById(R.id.titlebar_back);
		regbtn=(Button) findViewById(R.id.reg_btn);
		
		initButtonFocus();
		initValueChange();
		radiogender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){ 
		    public void onCheckedChanged(RadioGroup group, int checkedId) { 
		        if (checkedId == R.id.rmale) {
		        	rgender=1;//男
		        } else {
		        	rgender=2;//女
		        }
		    } 
		}); 
		
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeExitReg();
			}
		});
		if(siteid>0){
			btn_titlebar_back.setText(getString(R.string.addinfo));
			regbtn.setText(getString(R.string.addinfo_ok));
		}else{
			btn_titlebar_back.setText(getString(R.string.reg));
		}
		regbtn.setOnClickListener(new View.OnClickListener() {
			      public void onClick(View v) {
			    	  gotoRegister(false);
			      }
		});
		
		// Every outcome, from worker threads or Volley callbacks, reaches the UI through this
		// switch. Each branch first closes the wait spinner so it never outlives the request.
		mHandler=new Handler(){
			public void handleMessage(Message msg){
				Bundle lmsg=msg.getData();
				if(dialog_wait!=null)dialog_wait.dismiss();
				switch(msg.what){
					// The address is taken. The dialog offers a jump to login that carries the
					// typed text under the key "Tel", so the login screen can prefill it.
					case 102://邮箱已经注册过
						String dtitle=getResources().getString(R.string.reg_EMAIL_HAVE_REGISTED);
						dialog=new JDialog(Register.this,dtitle,"",0,ModeType.DIALOG_TYPE.OPTION_REGISTER);
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.JUMPTO_LOGIN).setText(getResources().getText(R.string.JUMPTOLOGIN));
						
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.JUMPTO_LOGIN).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//跳转 去登录 界面
								dialog.dismiss();
								Bundle b=new Bundle();
								b.putString("Tel", self_email.getText().toString());
								GOTO g=new GOTO (Register.this,ModeType.CLASS_NAME.REGISTER,ModeType.CLASS_NAME.LOGIN,ModeType.GOTO_TYPE.IN,b);
								g.go();
							}
						});
						
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
						break;
					// The Bundle keys read here must match the ones getRegisterInfo puts. Vip
					// defaults to 0 if missing, and it is cached separately before anything else
					// is stored.
					case 1://请求注册 成功
						Cookies=jsession.getCookie();
						//保存数据用于进入则直接登陆
						userid=lmsg.getInt("userid");
						userGender=lmsg.getInt("gender");
						userHead=lmsg.getString("userHead");
						ta_Head=lmsg.getString("ta_Head");
						userName=lmsg.getString("userName");
						ta_id=lmsg.getInt("ta_id");
						blogId=lmsg.getInt("blogId");
						ta_name=lmsg.getString("ta_name");////ta名字从服务器获取并保留
						int vip_tag=lmsg.getInt("Vip",0);
						SerializableCache.saveVIPCache(String.valueOf(vip_tag));//Vip
						ta_tel=lmsg.getString("ta_tel");
						LastLoginTime=lmsg.getString("LastLoginTime");
						Level=lmsg.getInt("Level");
						RealName=lmsg.getString("RealName");
						RegTime=lmsg.getString("RegTime");
						Marry=lmsg.getInt("Marry");
						userStatus=lmsg.getInt("Status");
						
						//插入双方的数据
						DatabaseHelper db=new DatabaseHelper(Register.this,"zalradex");
						// Stores a row for the partner and then for the user. The partner's gender
						// is derived from the user's: a user of gender 1 gives a partner of gender
						// 2.
						db.insertUserInfo(ta_id, ta_name==null?"":ta_name, "", "",getTaGender(userGender), "", "", ta_Head, "", 0, blogId, 0, 0, "",0,"","",Marry,-1,"");
						// Only this row keeps the password read when the confirm button was
						// pressed, the session cookie, and the email that passed checkValue.
						db.insertUserInfo(userid, userName, "",password, userGender, null, null , userHead, Cookies, 1, blogId,0,0,LastLoginTime,1,RealName,RegTime,Marry,userStatus,RegEmailorTel);
						ArrayList<BlogItem> listqiao=new ArrayList<BlogItem>();
						listqiao=lmsg.getParcelableArrayList("BlogInfo");
						// getRegisterInfo always packs exactly one BlogItem, so index 0 is the new
						// blog.
						BlogItem bitem=listqiao.get(0);
						db.insertBlogInfo(bitem);
						db.close();
						
						//保留jsession
						if(userid>0){
							jsession.setuserId(userid);
							jsession.settaId(ta_id);
							jsession.setuserGender(userGender);
							jsession.setUserStatus(userStatus);
							jsession.setSelfHead(userHead);
							jsession.setTaHead(ta_Head);
							jsession.setblogId(blogId);
							jsession.setSelfName(userName);
							jsession.setTaName(ta_name);
							jsession.setTaTel(ta_tel);
							jsession.LastLoginTime_me=LastLoginTime;
							jsession.Level_me=Level;
							jsession.RealName_me=RealName;
							jsession.RegTime_me=RegTime;
							jsession.Marry=Marry;
						}
						startActivity(new Intent(Register.this,Home_Fragment_Activity.class));
						overridePendingTransition(R.anim.push_leftin, R.anim.push_leftout);
						finish();
						break;
					// The server reports an invitation for the typed email. The dialog cannot be
					// dismissed by an outside touch, so the user has to pick accept or decline.
					// Accepting sets IS_INVITE, which makes the next submit call doActive.
					case 8://收到邀请
						resetTitle();
						inviteEmailOrTel=lmsg.getString("inviteTel");
						String dtitle_inv=getResources().getString(R.string.reg_YOUGETINVITE);
						String dcontent_inv=inviteEmailOrTel+getResources().getString(R.string.reg_INVITEYOU);
						dialog=new JDialog(Register.this,dtitle_inv,dcontent_inv,0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON_REDBUTTON);
						dialog.setCanceledOnTouchOutside(false);
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(getResources().getString(R.string.reg_ACCEPTINVITE));
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								IS_INVITE=true;
								dialog.dismiss();
							}
						});
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.reg_NOTACCEPT));
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								IS_INVITE=false;
								dialog.dismiss();
								// Declining clears the inviter so doActive can no longer send it.
								inviteEmailOrTel=null;
							}
						});
							dialog.show();
						break;
					// No invitation was found, so the title reverts from the checking text and any
					// earlier inviter is forgotten.
					case 11://没有该人邀请
						resetTitle();
						inviteEmailOrTel=null;
						break;
					// Catch-all failure: network errors, unparsable JSON and unknown ret codes all
					// land here as a connection-error toast.
					case 119://请求注册 失败
						notice=new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
						notice.Show();
						resetTitle();
						break;
					case 148:
						notice=new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.NUMBERISNOTPAIR_ERROR);
						notice.Show();
						break;
					default:break;
				}
			}
		};
		
	}	
	/**
	 * Restores the title that checkIfIsInvited replaces with its checking text.
	 */
	public void resetTitle(){
		btn_titlebar_back.setText(getString(R.string.reg));
	}
	
	/**
	 * force is not read. Every entry first dismisses a leftover spinner, then validates the form.
	 * Without an accepted invite, a confirm dialog shows the email and a press on its button
	 * starts registration. With an accepted invite, a valid form goes straight to doActive.
	 */
	public void gotoRegister(boolean force){
		//第一步检测是否形式正确，如果不正确不予提交
		if(dialog_wait!=null)dialog_wait.dismiss();
		if(!IS_INVITE){
			if(checkValue()){
				//插入提示框之前 关闭掉之前的弹窗
				if(dialog!=null){
					dialog.dismiss();
				}
				//信息检查通过，确认后提交
				String dtitle=getResources().getString(R.string.reg_FINALCHECKNO);
				String dcontent=getResources().getString(R.string.ni)+":"+RegEmailorTel+"\n";
				dialog=new JDialog(this,dtitle,dcontent,1,ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
				((TextView)dialog.getView(ModeType.DIALOG_VIEW.CONTENT_VIEW)).setTextSize(14f);
				dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(getResources().getString(R.string.reg_FINALOK));
				dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//执行到这里说明 用户密码至少都是合格的，那么进行正常的注册操作
						password=userpassword.getText().toString();
						// Registration starts only when the session has no user id, or its status
						// is neither 2 nor 3. Otherwise the press stores the password and does
						// nothing else.
						if(jsession.getUserStatus()!=2&&jsession.getUserStatus()!=3||jsession.getuserId()<=0){
							//不是激活 那就是正常注册
							if(dialog!=null)dialog.dismiss();
							dialog_wait=new JDialog(Register.this,"","",1,ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE);
							dialog_wait.show();
							//进入注册
							String mkey="YOUR_REGISTER_KEY";
							String email=self_email.getText().toString();
							String password=userpassword.getText().toString();
							String code="777";
							// regKey is the MD5 of a fixed prefix, the email, the code and mkey
							// concatenated in that order. The server receives it next to the same
							// email and code.
							String regKey=MD5Unti.MD5Util.MD5("service.example"+email+code+mkey);
							// The third-party fields are sent only when both openid and
							// access_token came in the "info" bundle; otherwise the plain
							// seven-argument runnable is used.
							if(openid!=null&&access_token!=null){
								RegisterRunnable registerRunnable=new RegisterRunnable(email, password, String.valueOf(rgender), code, regKey, mContext, mHandler,openid,access_token,nickname,headimgurl,country,city,String.valueOf(siteid));
								new Thread(registerRunnable).start();
							}else{
								RegisterRunnable registerRunnable=new RegisterRunnable(email, password, String.valueOf(rgender), code, regKey, mContext, mHandler);
								new Thread(registerRunnable).start();
							}
						}
					}
				});
				dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}else{
				alertNoticeError();//显示错误提示
			}
		}
		else{
			//选择了接受邀请
			if(checkValue()){
				//填写完成,激活
				doActive();
			}else{
				//填写没完成
				alertNoticeError();
			}
		}
		
		
	}
	/**
	 * Posts the activation form for an accepted invite. Success and failure both come back through
	 * getRegisterInfo or message 119, just like a normal registration.
	 */
	private void doActive(){
		// The queue is created lazily on first use and shared by both request methods; onDestroy
		// stops it.
		if(requestQueue==null)requestQueue = Volley.newRequestQueue(this);
		final String JSONDataUrl="http://www.service.example:80/m_a/v17/mbweb_a.php?c=Activate";
		if(dialog!=null)dialog.dismiss();
		dialog_wait=new JDialog(Register.this,"","",1,ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE);
		dialog_wait.show();
		StringRequest request = new StringRequest(Request.Method.POST,JSONDataUrl,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				getRegisterInfo(response);
			}
		}, new Response.ErrorListener () {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg=new Message();
				msg.what=119;
				mHandler.sendMessage(msg);
			}
		}) {
			protected Map<String,String> getParams(){
				Map<String,String> params = new HashMap<String,String>();
				params.put("InviteEmail", inviteEmailOrTel);
				params.put("Email" , self_email.getText().toString());
				// Sends the second password box. checkValue has already required it to equal the
				// first before this point.
				params.put("Password" , userpassword_again.getText().toString());
				return params;
			}
			public Map<String, String> getHeaders() throws AuthFailureError { 
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("Content-Type","application/x-www-form-urlencoded");
		        return params;
			}
			// Runs before the default string parsing, so the response cookies are stored before
			// getRegisterInfo reads the session cookie.
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				Cookie cookie = new Cookie(response);
				cookie.setCookies();
				return super.parseNetworkResponse(response);
			}
		};
		requestQueue.add(request);
	}
	/*
	 * @param isBinding 是否是绑定帐号
	 */
	private void doRegister(final boolean isBinding){
		// Registers through Volley instead of a RegisterRunnable, building the same email,
		// password, gender, code and key fields. isBinding adds the third-party profile fields,
		// including siteid.
		if(requestQueue==null)requestQueue = Volley.newRequestQueue(this);
		final String JSONDataUrl="http://www.service.example:80/m_a/v17/mbweb_a.php?c=Reg";
		if(dialog!=null)dialog.dismiss();
		dialog_wait=new JDialog(Register.this,"","",1,ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE);
		dialog_wait.show();
		StringRequest request = new StringRequest(Request.Method.POST,JSONDataUrl,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				getRegisterInfo(response);
			}
		}, new Response.ErrorListener () {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg=new Message();
				msg.what=119;
				mHandler.sendMessage(msg);
			}
		}) {
			// The parameters are computed when Volley builds the request body, so they reflect the
			// form's text at that moment, not when doRegister was called.
			protected Map<String,String> getParams() throws AuthFailureError{
				String mkey="YOUR_REGISTER_KEY";
				String email=self_email.getText().toString();
				String password=userpassword.getText().toString();
				String code="777";
				String regKey=MD5Unti.MD5Util.MD5("service.example"+email+code+mkey);
				Map<String,String> params = new HashMap<String,String>();
				params.put("Email", email);
				params.put("Password" , password);
				params.put("Gender" , String.valueOf(rgender));
				params.put("Code" , code);
				params.put("Key" , regKey);
				if (isBinding) {
					params.put("OpenId" , openid);
					params.put("AccessToken" , access_token);
					params.put("Nickname" , nickname);
					params.put("Headimgurl" , headimgurl);
					params.put("Country" , country);
					params.put("City" , city);
					params.put("SiteId" , String.valueOf(siteid));
				}
				return params;
			}
			public Map<String, String> getHeaders() throws AuthFailureError { 
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("Content-Type","application/x-www-form-urlencoded");
		        return params;
			}
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				Cookie cookie = new Cookie(response);
				cookie.setCookies();
				return super.parseNetworkResponse(response);
			}
		};
		requestQueue.add(request);
	}
	
	/**
	 * Parses the server JSON and turns it into a handler message. It returns false only when
	 * parsing fails, after posting 119.
	 */
	private Boolean getRegisterInfo(String response){
		Log.i(TAG,"服务器返回："+response);
		JSONObject json;
		int ret=0;
		try {
			json=new JSONObject(response);
			ret=json.getInt("ret");
			// On ret 0 the "auth" value is joined to the stored session cookie as
			// "<session>;__auth=<auth>" and saved. A missing "auth" key throws and ends in 119.
			if(ret==0){
				__auth=json.getString("auth");
				String PHPSESSID=JSession.getInstance().getCookie();
				Cookie cookie=new Cookie();
	    		cookie.addAuth(PHPSESSID+";"+ "__auth=" + __auth);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(119);
			return false;
		} 
		// These defaults are what BlogItem receives for fields the response never fills, for
		// example blog_type stays 0.
		int blog_boyId=0,blog_girlId=0,blog_visitcount=0,blog_vip=0,page_size=0,open_comment=1,open_view=0,blog_type=0,blog_status=0,marry=0,open_album=1;
		int gender=0,status=0,show_logo=0,show_albumentry=0,show_achieve=0,show_guestbookentry=0;
		String blog_domain="",blog_logo="",blog_theme="",createTime="",love_words="",blog_name="",guestbook_description="";
		String ta_Tel="";
		Message msg=new Message();
		switch(ret){
		case 0://注册成功
			try {
				JSONObject userinfo=json.getJSONObject("UserInfo");
				JSONObject bloginfo=json.getJSONObject("BlogInfo");
				gender=userinfo.getInt("Gender");
				blogId=bloginfo.getInt("BlogId");
				// Maps the couple onto boy and girl slots. For gender 1 with UserId 10 and ta_id
				// 20, boyId=10 and girlId=20; gender 2 swaps them. Any other gender leaves both at
				// 0.
				if(gender==1){//男
					blog_boyId=userinfo.getInt("UserId");
					blog_girlId=userinfo.getInt("ta_id");
				}else if(gender==2){//女
					blog_girlId=userinfo.getInt("UserId");
					blog_boyId=userinfo.getInt("ta_id");
				}
				blog_name=bloginfo.getString("Name");
				love_words=bloginfo.getString("LoveWords");
				blog_logo=bloginfo.getString("Logo");
				createTime=bloginfo.getString("CreateTime");
				blog_theme=bloginfo.getString("Theme");
				show_logo=bloginfo.getInt("ShowLogo");
				show_albumentry=bloginfo.getInt("ShowAlbumentry");
				show_achieve=bloginfo.getInt("ShowAchieve");
				show_guestbookentry=bloginfo.getInt("ShowGuestbookentry");
				marry=userinfo.getInt("Marry");
				blog_status=bloginfo.getInt("Status");
				blog_visitcount=bloginfo.getInt("Total");
				blog_domain=bloginfo.getString("SubDomain");
				blog_vip=bloginfo.getInt("VIP");
				page_size=bloginfo.getInt("PageSize");
				open_comment=bloginfo.getInt("OpenComment");
				open_view=bloginfo.getInt("OpenView");
				open_album=bloginfo.getInt("OpenAlbum");
				int open_beneighbor=1;
				guestbook_description=bloginfo.getString("GuestbookDescription");
				// open_beneighbor is always 1 here and is not read from the response.
				BlogItem bitem=new BlogItem(blogId, blog_boyId, blog_girlId, blog_domain, blog_name, love_words, blog_logo, createTime, blog_theme, blog_type, blog_status, blog_visitcount, marry, blog_vip,open_comment,open_view,open_album,show_logo,show_albumentry,show_guestbookentry,show_achieve,page_size,open_beneighbor,guestbook_description);
				
				userid=userinfo.getInt("UserId");
				ta_Tel=userinfo.getString("ta_tel");
				userHead=userinfo.getString("Head");
				ta_Head=userinfo.getString("ta_head");
				ta_id=userinfo.getInt("ta_id");
				ta_name=userinfo.getString("ta_name");
				userName=userinfo.getString("Name");
				status=userinfo.getInt("Status");
				LastLoginTime=userinfo.getString("LastLoginTime");
				Level=userinfo.getInt("Grade");
				RealName=userinfo.getString("RealName");
				RegTime=userinfo.getString("RegTime");
				Marry=userinfo.getInt("Marry");
				
				// Besides sending the Bundle, the parsed values were also written into this
				// activity's fields just above.
				msg.what=1;
				Bundle b=new Bundle();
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
				ArrayList<BlogItem> listqiao=new ArrayList<BlogItem>();
				listqiao.add(bitem);
				b.putParcelableArrayList("BlogInfo", listqiao);
				msg.setData(b);
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				msg=new Message();
				msg.what=119;
				mHandler.sendMessage(msg);
				return false;
			}
			break;
		// These codes go to the handler unchanged: 102 means the email is taken, 11 means no
		// invitation, and 148 shows a number-mismatch toast.
		case 102://邮箱已注册过
		case 11:
		case 148:
			msg.what=ret;
			mHandler.sendMessage(msg);
			break;
		// Any other ret value, including one the handler itself would understand such as 8, is
		// reported as the generic failure 119.
		default:
			msg.what=119;
			mHandler.sendMessage(msg);
			break;
		}
		return true;
	}
	/**
	 * Builds one error line per failed check, using the flags the latest checkValue call left
	 * behind, so it must run after checkValue.
	 */
	private void alertNoticeError(){
		if(dialog_wait!=null)dialog_wait.dismiss();
		String dtitle=getResources().getString(R.string.reg_NOFINISH);
		// Example: a valid email, passwords "abcdef" and "abcdeg", and no gender. HAVE_PASSWORD_OK
		// and PASSWORD_LENGTH_OK are true, so only the password-mismatch line and the gender line
		// appear.
		String dcontent=(IS_EMAIL?"":getResources().getString(R.string.reg_HAVE_EMAIL_ERROR)+"\n") +
				(HAVE_PASSWORD_OK?"":getResources().getString(R.string.reg_HAVE_PASSWORD_ERROR)+"\n") +
				(PASSWORD_LENGTH_OK?"":getResources().getString(R.string.reg_PASSWORD_LENGTH_ERROR)+"\n") +
				(PASSWORD_OK?"":getResources().getString(R.string.reg_PASSWORD_ERROR)+"\n") +
				 (GENDER_OK?"":getResources().getString(R.string.reg_GENDER_ERROR)+"\n");
		dialog=new JDialog(this,dtitle,dcontent,1,ModeType.DIALOG_TYPE.ERROR_NOTICE);
		dialog.show();
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Written only by checkValue and read by alertNoticeError; they are reset at the start of each
	 * check.
	 */
	boolean HAVE_PASSWORD_OK=false;
	boolean PASSWORD_LENGTH_OK=false;
	boolean PASSWORD_OK=false;
	boolean IS_EMAIL=false;
	boolean GENDER_OK=false;
	/**
	 * Evaluates five checks and stores each result in its flag. It returns true only when all
	 * pass, and then records the email as RegEmailorTel for the confirm dialog and the database
	 * row.
	 */
	private boolean checkValue(){
		HAVE_PASSWORD_OK=false;
		PASSWORD_LENGTH_OK=false;
		PASSWORD_OK=false;
		GENDER_OK=false;
		IS_EMAIL=false;
		String regno=self_email.getText().toString();
		String pword=userpassword.getText().toString();
		String pword_again=userpassword_again.getText().toString();
		
		//验证第一项目用户名必须是邮箱格式
		if(isEmail()){
			IS_EMAIL=true;
		}
		//验证第二项目用户密码是否正确存在
		if(!(pword==null)&&pword.length()>5&&pword_again.length()>5){
			HAVE_PASSWORD_OK=true;
		}
		//验证第三项目两次密码是否一致
		if(HAVE_PASSWORD_OK&&pword.length()==pword_again.length()){
			PASSWORD_LENGTH_OK=true;
		}
		//验证第四项目两次密码内容是否一致
		if(PASSWORD_LENGTH_OK&&pword.equals(pword_again)){
			PASSWORD_OK=true;
		}
		//验证第五项目愿否填写
		if(rgender!=0){
			GENDER_OK=true;
		}
		if(HAVE_PASSWORD_OK&&PASSWORD_LENGTH_OK&&PASSWORD_OK&&GENDER_OK&&IS_EMAIL){
			RegEmailorTel=regno;
			return true;
			
		}else{
			return false;
		}
		
	}
	private boolean isEmail(){
		String check="^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		Pattern regex=Pattern.compile(check);
		Matcher matcher=regex.matcher(self_email.getText());
		boolean isMatched=matcher.matches();
		return isMatched;
	}
	
	/**
	 * Returns all three notice labels to their normal background and style before the focused one
	 * is highlighted. If the email box is empty, it refills the box with the hint text.
	 */
	private void clearNoticeHover(){
		self_email_notice.setBackgroundResource(R.drawable.input_notice_bg);
		userpassword_notice.setBackgroundResource(R.drawable.input_notice_bg);
		userpasswordagain_notice.setBackgroundResource(R.drawable.input_notice_bg);
		self_email_notice.setTextAppearance(this, R.style.Textgw);
		userpassword_notice.setTextAppearance(this,R.style.Textgw);
		userpasswordagain_notice.setTextAppearance(this,R.style.Textgw);
		// The gray color is set after setText on purpose. setText fires the text watcher, which
		// turns the text black, and the gray must override that.
		if(self_email.getText().toString().equals("")){
			self_email.setText(getResources().getString(R.string.input_useremail));
			self_email.setTextColor(getResources().getColor(R.color.gray));
		}
	}
    /**
     * Gaining focus highlights the matching notice label. Only the email box also reacts to losing
     * focus.
     */
    private void initButtonFocus(){
        self_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint text is cleared on focus so the user does not type after it.
				if(hasFocus){
					clearNoticeHover();
					self_email_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
					self_email_notice.setTextColor(getResources().getColor(R.color.black));
					if(self_email.getText().toString().equals(getResources().getString(R.string.input_useremail))){
						((EditText)v).setText("");
					}
				}else{
					// Leaving the email box triggers the invite lookup; nothing is checked while
					// the box has focus.
					checkIfIsInvited(self_email.getText().toString());
				}
            }

        });
        userpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clearNoticeHover();
					userpassword_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
					userpassword_notice.setTextColor(getResources().getColor(R.color.black));
				}
            }

        });
        userpassword_again.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clearNoticeHover();
					userpasswordagain_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
					userpasswordagain_notice.setTextColor(getResources().getColor(R.color.black));
				}
			}

        });
    }
    /*
     * 检测邮箱是否被邀请了，如果被邀请了，选择接受或者拒绝，如果拒绝什么都不做，如果接受，那么，注册之后直接去激活
     */
    public void checkIfIsInvited(String No){
    	// The lookup only starts for a well-formed email. It changes the title and runs
    	// IfNeedActiveRunnable off the UI thread, which reports back through mHandler.
    	if(isEmail()){
	    	btn_titlebar_back.setText("检测是否有人邀请");
	    	IfNeedActiveRunnable checkactive=new IfNeedActiveRunnable(No,mHandler);
	    	new Thread(checkactive).start();
    	}
    }
	//邮箱框值样式改变
	public void initValueChange(){
        // Switches the email text to black whenever it changes, so typed input does not keep the
        // gray hint color.
        self_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(self_email.getText()!=null||self_email.getText().length()>0){
					self_email.setTextColor(getResources().getColor(R.color.black));
				}
			}
        
        });
	}
	/**
	 * The first Back press (repeat count 0) asks before leaving and consumes the event. Repeated
	 * presses fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			NoticeExitReg();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Builds a string of six random decimal digits. Because nextInt(9) is used, each digit is
	 * between 0 and 8.
	 */
	private String getRandomNo(){
		Random No=new Random();
		String sNo="";
		for(int i=0;i<6;i++){
			sNo+=No.nextInt(9);
		}
		return sNo;
	}
    
    @Override
    public void onDestroy() {
        // Stops the lazily created Volley queue so pending requests stop running after the
        // activity is gone.
        if(requestQueue!=null)requestQueue.stop();
        super.onDestroy();
    }

	/**
	 * 1 maps to 2, and every other value, including 0, maps to 1.
	 */
	public int getTaGender(int gender){
		return (gender==1?2:1);
	}
	/**
	 * Closes any spinner or prompt first, then asks for confirmation. Confirming returns to the
	 * Start activity and finishes this one.
	 */
	public void NoticeExitReg(){
		if(dialog_wait!=null)dialog_wait.dismiss();
		if(dialog!=null)dialog.dismiss();
		dialog=new JDialog(Register.this,getResources().getString(R.string.EXIT_NOTICE_REG),"",1,ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(getResources().getString(R.string.EXIT_NOTICE_EXITREGISTER));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent=new Intent();
				intent.setClass(Register.this, Start.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_rightout, R.anim.push_rightin);
			}
		});
		dialog.show();
	}
	/**
	 * Reports the activity's resume and pause to the analytics agent so its session timing follows
	 * this screen.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    // Dropping the prompt on pause keeps a dialog from being left attached to a screen that is
	    // no longer in the foreground.
	    if(dialog!=null){
	    	dialog.dismiss();
	    	dialog=null;
	    }
	}
}
