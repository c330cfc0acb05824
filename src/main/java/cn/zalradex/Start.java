/*
 * Entry screen that either sends an already signed-in user straight to the home screen or offers
 * password login, registration and WeChat login. A WeChat login runs in stages: social-SDK
 * authorization, a profile fetch, then a background LoginByOtherRunnable whose result comes back
 * as a Message to mHandler. The handler's cases share this activity's fields and the JSession
 * singleton. On success it writes the user and partner rows to the local database and fills the
 * session. A reply of 162 opens a prompt that carries the WeChat identity on to registration.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.Threads.LoginByOtherRunnable;
import cn.zalradex.data.BlogItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.MsgItem;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.q.SerializableCache;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Start extends Activity {
private Context mContext;
private Button btnlogin;
private Button btnreg;
private Button btnactive;
private EditText usertel;
private JDialog dialog;
private JSession jsession;
private TextView textjson;
private Handler mHandler;
/**
 * Replaced wholesale in case 2 by the first element of the "msgData" parcelable list, then handed
 * to the database.
 */
private List<MsgItem> list=new ArrayList<MsgItem>();
/**
 * These fields and the ones on the next three lines are filled from the login reply bundle in case
 * 1 and then copied into the database rows and the session.
 */
private int user_id,ta_id,userStatus;
private String userHead,utelno,upassword,Cookies,ta_Head,ta_tel,userName,user_email,ta_email;//jiluai的账号
private String ta_name,LastLoginTime,RealName,RegTime;
private int user_gender,blogId,Oil,Deposit,Level,Marry;
/**
 * Stays 0 when the reply has blogId 0; otherwise case 1 sets it to -99 or 1 from the blog's
 * status.
 */
private int ta_status = 0;
private int blog_status = 0;
private static final String TAG = "Start";
private Button btnlogin_weixin;

/**
 * Taken from msg.arg1 of a 162 reply and passed to registration as "SiteId".
 */
private int siteid=0;//第三方登录的对象
/**
 * Set only when the profile fetch returns status 200 with a non-null map; case 162 reads it to
 * prefill registration.
 */
private Map<String, Object> info_wx = null;//微信的第三方登录信息

private int vip_tag= 0;


public static String appId_wx = "YOUR_WEIXIN_APP_ID";
public static String appSecret = "YOUR_WEIXIN_APP_SECRET";

private IWXAPI api;


/**
 * One controller serves both the authorization call and the later profile fetch.
 */
UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_start);
		
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mContext, appId_wx,appSecret);
		// The WeChat handler must be registered here, before any click reaches doOauthVerify with
		// SHARE_MEDIA.WEIXIN.
		wxHandler.addToSocialSDK();
		
		jsession = JSession.getInstance();
		btnlogin = (Button) this.findViewById(R.id.login);
		btnlogin_weixin = (Button) this.findViewById(R.id.btnlogin_by_weixin); 
		// Both buttons stay unclickable until init() has finished; init() may also finish this
		// activity and jump home.
		btnlogin.setClickable(false);
		btnreg = (Button) this.findViewById(R.id.reg);
		btnreg.setClickable(false);
		init();
		// mHandler is created after init(), but it is only read when loginByOther runs on a later
		// click, so it is set by then.
		initHandler();
		btnlogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Start.this, Login.class));
				overridePendingTransition(R.anim.push_leftin,R.anim.push_leftout);
				// Finishing keeps this screen off the back stack, so Back from Login does not
				// return here.
				finish();
			}
		});
		btnreg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myintent = new Intent(Start.this,Register.class);
				startActivity(myintent);
				overridePendingTransition(R.anim.push_leftin,R.anim.push_leftout);
				finish();
			}
		});
		
		btnlogin_weixin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//授权过程中禁用微信登录按钮，失败或取消后恢复
				btnlogin_weixin.setEnabled(false);
				// After a successful auth the button stays disabled. Only onError, onCancel, a
				// failed login reply, or the cancel button of the case 162 prompt enable it again.
				mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Log.i(TAG,"授权开始");
					}
					@Override
					public void onError(SocializeException e,SHARE_MEDIA platform) {
						Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
						btnlogin_weixin.setEnabled(true);
					}
					@Override
					public void onComplete(final Bundle value,SHARE_MEDIA platform) {				   
							Log.i(TAG, "授权完成----");
							//获取微信信息
							mController.getPlatformInfo(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

					            @Override
					            public void onStart() {
					         
					            }
	
					            @Override
					            public void onComplete(int status, Map<String, Object> info) {
					                // Any other status only logs, so no login request is started.
					                if(status == 200 && info != null){
					                	//先保存微信的账号信息
					                	info_wx=info;
					                	// Without the auth bundle no login is attempted, even
					                	// though info_wx has already been saved.
					                	if (value != null) {
				                		    String access_token = value.getString("access_token");
				                		    String openid =  value.getString("openid");
				                		    //用openid和access_token走jiluai的登录流程
				                		    loginByOther(openid,access_token,ModeType.LOGIN_TYPE.LOGIN_WEIXIN);
				                		
					                	} 
					                	Log.i(TAG, "获取用户信息成功");
					                	

					                }else{
					                    Log.i(TAG, "发生错误："+status);
					                }
					            }
					        });
					}
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(mContext, "微信登录已取消", Toast.LENGTH_SHORT).show();
						btnlogin_weixin.setEnabled(true);
					}
					});
			}
		});
	}
	
	/**
	 * Shows a blocking wait dialog and stores openid and token in the session, where case 162
	 * reads them back. Then the network login runs on a new thread that reports to mHandler.
	 */
	public void loginByOther(String openid,String access_token,ModeType.LOGIN_TYPE type){
		dialog = new JDialog(this, "", "", 0, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE);
		dialog.show();
		jsession.setOpenId(openid);//存了用户的第三方登录信息的辨别id
		jsession.setAccessToken(access_token);
				
		LoginByOtherRunnable loginbyother = new LoginByOtherRunnable(openid, access_token,type,mHandler,mContext);
		Thread mythread = new Thread(loginbyother);	
		mythread.start();
	}
	
	public void initHandler() {
		// A Handler built with no arguments attaches to the looper of the creating thread, here
		// the UI thread, so worker replies are handled where views may be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 判断收到的消息 判断消息的类型相当于android事件源的ID
				//msg.what用来判断消息的类型 通过msg的data方式来获取
				Bundle lmsg = msg.getData();
				// Every reply closes the current dialog first, which removes the wait spinner
				// whatever the result.
				if(dialog != null){
					dialog.dismiss();
				}
				switch(msg.what){
				// Successful login: copy the reply into fields, persist them, fill the session,
				// then go home.
				case 1:
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.LOGIN_SUCCESS).Show();
					Cookies = jsession.getCookie();
					user_id = lmsg.getInt("user_id");
					user_email = lmsg.getString("user_email");
					user_gender = lmsg.getInt("gender");
					userHead = lmsg.getString("userHead");//userhead
					ta_Head = lmsg.getString("ta_Head");//tahead
					userName = lmsg.getString("user_name");//jiluai的用户name
					ta_id = lmsg.getInt("ta_id");
					// Falls back to 0 when "Vip" is absent; the cache stores it as text, e.g. 1
					// becomes "1".
					vip_tag = lmsg.getInt("Vip", 0);
					SerializableCache.saveVIPCache(vip_tag+"");
					ta_email = lmsg.getString("ta_email");
					blogId = lmsg.getInt("blogId");
					ta_name = lmsg.getString("ta_name");
					ta_tel= lmsg.getString("ta_tel");
					Oil = lmsg.getInt("Oil");
					Deposit = lmsg.getInt("Deposit");
					LastLoginTime = lmsg.getString("LastLoginTime");
					Level = lmsg.getInt("Level");
					Log.i("Start", "Level-----"+Level+"-----vip_tag------"+vip_tag);
					RealName = lmsg.getString("RealName");
					RegTime = lmsg.getString("RegTime");
					Marry = lmsg.getInt("Marry");
					userStatus = lmsg.getInt("Status");
					DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
					ArrayList<BlogItem> blist = new ArrayList<BlogItem>();		
					blist = lmsg.getParcelableArrayList("BlogInfo");
					// A nonzero blogId requires "BlogInfo" to hold at least one item, and only the
					// first one is used.
					if(blogId!=0){
						BlogItem bitem = blist.get(0);
						// A logo is kept only if longer than 4 characters, e.g. "a.png" (5) is
						// stored and "" is skipped.
						if(bitem.getBlogLogo() != null && bitem.getBlogLogo().length() > 4){
							jsession.setBlogLogo(bitem.getBlogLogo());
						}							
						db.insertBlogInfo(bitem);
						blog_status = bitem.getStatus();
						// A blog status of -99 is mirrored onto the partner row; any other status
						// marks the partner as 1.
						if(blog_status==-99){
							ta_status =-99;
						}else{
							ta_status =1;
						}						
					}		
					// The partner row gets the opposite gender via getTaGender and empty strings
					// for missing name or head. The user row after it carries the cookie and the
					// flag 1.
					db.insertUserInfo(ta_id,ta_name==null?"":ta_name, ta_tel, "", getTaGender(user_gender), "", "", ta_Head==null?"":ta_Head, "", 0, blogId, 0, 0, "", 0, "", "", Marry, ta_status, ta_email);
					db.insertUserInfo(user_id,userName==null?"":userName,utelno, upassword, user_gender, "", "", userHead==null?"":userHead, Cookies, 1, blogId, Deposit, Oil, LastLoginTime, Level, RealName, RegTime, Marry, userStatus,user_email);
					
					// The session is filled only for a positive id, yet navigation below happens
					// either way.
					if(user_id>0){
						jsession.setCookie(Cookies);//保存Cookies
						jsession.setuserId(user_id);
						jsession.setUserStatus(userStatus);
						jsession.settaId(ta_id);
						jsession.setTaTel(ta_tel);
						jsession.setuserGender(user_gender);
						jsession.setSelfHead(userHead);//jiluai的userhead
						jsession.setTaHead(ta_Head);//jiluai的tahead
						jsession.setblogId(blogId);//空间ID
						jsession.setBlogStatus(blog_status);
						System.out.println("----------"+blog_status);
						jsession.setSelfEmail(user_email);
						jsession.setSelfName(userName);//jiluai中的用户name
						jsession.setTaName(ta_name);
						jsession.setOil(Oil);
						jsession.setDeposit(Deposit);	
						jsession.LastLoginTime_me = LastLoginTime;
						jsession.Level_me=Level;
						jsession.RealName_me=RealName;
						jsession.RegTime_me=RegTime;
						jsession.Marry=Marry;
					}
					db.close();
					new GOTO(mContext,ModeType.CLASS_NAME.LOGIN,ModeType.CLASS_NAME.HOME_FRAGMENT,ModeType.GOTO_TYPE.IN).go();//成功要跳转到我的主页面
					break;
				case 119:
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR).Show();
					btnlogin_weixin.setEnabled(true);
					break;
				// Message-list reply: the first parcelable is cast to the message list; the screen
				// moves home only if the list is non-null and the database accepted it.
				case 2://加载消息
					Cookies = jsession.getCookie();
					ArrayList<Parcelable> listqiao = new ArrayList<Parcelable>();
					listqiao = (ArrayList<Parcelable>) lmsg.getParcelableArrayList("msgData");
					list = (List<MsgItem>) listqiao.get(0);
					DatabaseHelper dbMsgHelper = new DatabaseHelper(mContext,"zalradex");
					boolean inserttoDB = dbMsgHelper.prepareMsgInfo(list);
					dbMsgHelper.close();					
					if (list != null && inserttoDB) {
						startActivity(new Intent(mContext,Home_Fragment_Activity.class));
						Log.i(TAG, "从login跳转到home主界面");
						overridePendingTransition(R.anim.push_leftin,R.anim.push_leftout);
						((Activity) mContext).finish();
					}
					break;
				// Password error: show the notice and let the user try WeChat again.
				case 4:
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.USERPASSWORD_ERROR).Show();//密码错误
					btnlogin_weixin.setEnabled(true);
					break;
				// Code 108 only re-enables the WeChat button, with no notice.
				case 108:
					btnlogin_weixin.setEnabled(true);
					break;
				// The third-party account is new to the service, so the user is offered
				// registration or cancel.
				case 162://第三方登录先跳出弹框，提示信息，有两个button，然后跳转到注册页
					siteid = msg.arg1;//记住第三方的登录对象
						//弹框，有两个button，跳转到注册页
					dialog = new JDialog(mContext, getString(R.string.login_success_weixin_yibu), "", 0, ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON_REDBUTTON);
					((TextView) dialog.getView(ModeType.DIALOG_VIEW.CONTENT_VIEW)).setText(getString(R.string.login_youarenew));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.login_addinfo));
					// With cancel disabled the prompt can only close through its two buttons, so
					// one of them always runs.
					dialog.setCancelable(false);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									Bundle b =  new Bundle();
									// Registration receives the identity saved in loginByOther
									// plus the WeChat profile fields when they were fetched.
									b.putString("OpenId", jsession.getOpenId());
									b.putString("AccessToken", jsession.getAccessToken());
									b.putInt("SiteId", siteid);
									if(info_wx != null){
										b.putString("Nickname", info_wx.get("nickname").toString());
										b.putString("Headimgurl", info_wx.get("headimgurl").toString());
										b.putString("Country", info_wx.get("country").toString());
										b.putString("City",  info_wx.get("city").toString());
									}									
									// The OUT direction with the bundle hands the collected values
									// to the register screen.
									GOTO g = new GOTO(mContext,ModeType.CLASS_NAME.LOGIN,ModeType.CLASS_NAME.REGISTER,ModeType.GOTO_TYPE.OUT,b);
									g.go();
								}
							});
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getString(R.string.cancel));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//取消后，微信登录按钮可以再点一次
									dialog.dismiss();
									btnlogin_weixin.setEnabled(true);
								}
							});
					dialog.show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Derives the partner's gender from the user's: 1 gives 2, and any other value gives 1, e.g. 2
	 * or 0 both give 1.
	 */
	public int getTaGender(int user_gender){
		if (user_gender==1) {
			return 2;
		}else{
			return 1;
		}
	}
	
	/**
	 * Runs the update checks, then createDB, which may finish this activity before the buttons are
	 * enabled.
	 */
	private void init(){
		jsession.UpdateCheck(mContext);//更新
		UmengUpdateAgent.silentUpdate(JSession.getInstance());//友盟不要动画的更新手段
		btnlogin.setText("初始化中");
		
		btnlogin.setText(getString(R.string.login));
		createDB();
		btnlogin.setClickable(true);
		btnreg.setClickable(true);
	}
	public void createDB(){
		//没有cookie时从数据库读取用户信息到session，已登录则直接进入主界面
		if(jsession.getCookie() == null){
			jsession.getUsersInfoFromDB();
		}
		// A nonzero id counts as signed in, whether it came from an existing session cookie or
		// from the database read above.
		if(jsession.getuserId() != 0){
			startActivity(new Intent(this,Home_Fragment_Activity.class));
			overridePendingTransition(R.anim.push_leftin,R.anim.push_leftout);
			finish();
		}
	}
	
	
	//umeng
	@Override
	public void onResume() {
		super.onResume();
		// Analytics resume and pause calls are made in pairs so each visit to this screen is
		// timed.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
