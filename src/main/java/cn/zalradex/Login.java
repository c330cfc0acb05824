/*
 * Signs a user in with an email or phone account and password, then stores the reply and opens the
 * home screen. onCreate fills the account box, wires the buttons and builds mHandler. gotoLogin
 * checks the input, shows a wait dialog and runs LoginRunnable on a new thread with mHandler. The
 * handler is created on the main thread, so replies arrive there. It closes the dialog and
 * switches on msg.what. On 1 it copies the reply Bundle into fields, writes the partner row, user
 * row and blog info to the local database, fills JSession and goes home. On 4 and 119 it only
 * shows a toast.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zalradex.Threads.LoginRunnable;
import cn.zalradex.data.BlogItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.q.SerializableCache;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 账号登录：邮箱或手机号加密码。登录成功后保存用户与空间信息，记住账号，进入主界面。
 */
public class Login extends Activity {
	private static final String TAG = "Login";
	private Context mContext;
	private JSession jsession;
	private JDialog dialog;
	private Handler mHandler;
	private EditText usertel,userpassword;
	private Button btn_titlebar_back,loginbtn,btn_forget,btn_reg;
	/**
	 * These fields only carry values from the reply Bundle in handleMessage into the database rows
	 * and JSession; nothing reads them outside a single message.
	 */
	private int user_id,ta_id,userStatus;
	private String userHead,utelno,upassword,Cookies,ta_Head,ta_tel,userName,user_email,ta_email;
	private String ta_name,LastLoginTime,RealName,RegTime;
	private int user_gender,blogId,Oil,Deposit,Level,Marry;
	/**
	 * These stay 0 when the account has no blog (blogId 0), so the partner row is stored with
	 * status 0 and JSession gets blog status 0.
	 */
	private int ta_status = 0;
	private int blog_status = 0;
	private int vip_tag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		jsession = JSession.getInstance();
		setContentView(R.layout.activity_login);
		usertel = (EditText) findViewById(R.id.user_tel);
		userpassword = (EditText) findViewById(R.id.user_password);
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		loginbtn = (Button) findViewById(R.id.login_btn);
		btn_forget = (Button) findViewById(R.id.forget_password);
		btn_reg = (Button) findViewById(R.id.reg);

		//注册或找回密码后带回来的账号优先，否则用上次登录成功的账号
		String tel = null;
		Bundle b = getIntent().getBundleExtra("info");
		if(b != null){
			tel = b.getString("Tel");
		}
		// An empty account brought back in the extra counts as absent. If no account was
		// remembered either, setText(null) leaves the box empty.
		if(tel == null || tel.equals("")){
			tel = SettingKeyValue.loadSetting(mContext, ModeType.SET_TYPE.REMEMBER_TEL).getString("uTel");
		}
		usertel.setText(tel);

		btn_titlebar_back.setText(getString(R.string.login));
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		loginbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoLogin();
			}
		});
		btn_forget.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new GOTO(mContext,ModeType.CLASS_NAME.LOGIN,ModeType.CLASS_NAME.RESETPASSWORD,ModeType.GOTO_TYPE.IN).go();
			}
		});
		btn_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new GOTO(mContext,ModeType.CLASS_NAME.LOGIN,ModeType.CLASS_NAME.REGISTER,ModeType.GOTO_TYPE.IN).go();
			}
		});
		// gotoLogin hands mHandler to LoginRunnable. The buttons can only be pressed after
		// onCreate returns, so creating the handler last is still early enough.
		initHandler();
	}

	/**
	 * 两项都填了才发请求，否则弹框列出没填的项。
	 */
	public void gotoLogin(){
		// The account is trimmed but the password is not, so spaces in a password are sent as
		// typed.
		utelno = usertel.getText().toString().trim();
		upassword = userpassword.getText().toString();
		if(utelno.equals("") || upassword.equals("")){
			// Each missing item adds its own line; with both boxes empty the dialog shows the two
			// messages, each ending in a newline.
			String dcontent = (utelno.equals("")?getString(R.string.login_account_isnone)+"\n":"") +
					(upassword.equals("")?getString(R.string.password_isnone)+"\n":"");
			dialog = new JDialog(this, getString(R.string.please_check), dcontent, 1, ModeType.DIALOG_TYPE.ERROR_NOTICE);
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return;
		}
		// The wait dialog stays up until the handler receives a message, whatever its code.
		dialog = new JDialog(this, "", "", 0, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE);
		dialog.show();
		new Thread(new LoginRunnable(utelno, upassword, "", mHandler, mContext)).start();
	}

	public void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lmsg = msg.getData();
				// Dismissed before the switch, so codes other than 1, 4 and 119 also clear the
				// wait dialog, with no toast.
				if(dialog != null){
					dialog.dismiss();
				}
				switch(msg.what){
				case 1:
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.LOGIN_SUCCESS).Show();
					//未登录时保存，下次打开登录页（userId为0）读得到
					SettingKeyValue.saveSetting(mContext, ModeType.SET_TYPE.REMEMBER_TEL, utelno);
					Cookies = jsession.getCookie();
					user_id = lmsg.getInt("user_id");
					user_email = lmsg.getString("user_email");
					user_gender = lmsg.getInt("gender");
					userHead = lmsg.getString("userHead");
					ta_Head = lmsg.getString("ta_Head");
					userName = lmsg.getString("user_name");
					ta_id = lmsg.getInt("ta_id");
					// A reply without "Vip" counts as 0; the cache keeps it as a string, e.g. "0".
					vip_tag = lmsg.getInt("Vip", 0);
					SerializableCache.saveVIPCache(vip_tag+"");
					ta_email = lmsg.getString("ta_email");
					blogId = lmsg.getInt("blogId");
					ta_name = lmsg.getString("ta_name");
					ta_tel = lmsg.getString("ta_tel");
					Oil = lmsg.getInt("Oil");
					Deposit = lmsg.getInt("Deposit");
					LastLoginTime = lmsg.getString("LastLoginTime");
					Level = lmsg.getInt("Level");
					RealName = lmsg.getString("RealName");
					RegTime = lmsg.getString("RegTime");
					Marry = lmsg.getInt("Marry");
					userStatus = lmsg.getInt("Status");
					DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
					ArrayList<BlogItem> blist = lmsg.getParcelableArrayList("BlogInfo");
					if(blogId!=0){
						// Relies on BlogInfo holding at least one item whenever blogId is
						// non-zero; only the first item is used.
						BlogItem bitem = blist.get(0);
						// Logo strings of four characters or fewer are ignored and the session
						// logo is left as it was.
						if(bitem.getBlogLogo() != null && bitem.getBlogLogo().length() > 4){
							jsession.setBlogLogo(bitem.getBlogLogo());
						}
						db.insertBlogInfo(bitem);
						blog_status = bitem.getStatus();
						// A blog status of -99 marks the partner row -99; any other value, e.g. 0
						// or 2, marks it 1.
						ta_status = blog_status==-99 ? -99 : 1;
					}
					// The partner row is written before the user row. It gets the opposite gender
					// (user 1 gives 2, anything else gives 1), no password or cookie, 0 where the
					// user row has 1, and zeros for money and level.
					db.insertUserInfo(ta_id,ta_name==null?"":ta_name, ta_tel, "", user_gender==1?2:1, "", "", ta_Head==null?"":ta_Head, "", 0, blogId, 0, 0, "", 0, "", "", Marry, ta_status, ta_email);
					db.insertUserInfo(user_id,userName==null?"":userName,utelno, upassword, user_gender, "", "", userHead==null?"":userHead, Cookies, 1, blogId, Deposit, Oil, LastLoginTime, Level, RealName, RegTime, Marry, userStatus,user_email);
					// With a non-positive user_id both rows are still written and the home screen
					// still opens, but JSession keeps its old values.
					if(user_id>0){
						jsession.setCookie(Cookies);
						jsession.setuserId(user_id);
						jsession.setUserStatus(userStatus);
						jsession.settaId(ta_id);
						jsession.setTaTel(ta_tel);
						jsession.setuserGender(user_gender);
						jsession.setSelfHead(userHead);
						jsession.setTaHead(ta_Head);
						jsession.setblogId(blogId);
						jsession.setBlogStatus(blog_status);
						jsession.setSelfEmail(user_email);
						jsession.setSelfName(userName);
						jsession.setTaName(ta_name);
						jsession.setOil(Oil);
						jsession.setDeposit(Deposit);
						jsession.LastLoginTime_me = LastLoginTime;
						jsession.Level_me = Level;
						jsession.RealName_me = RealName;
						jsession.RegTime_me = RegTime;
						jsession.Marry = Marry;
					}
					// Closed only after both inserts and the blog insert, since they share this
					// helper.
					db.close();
					Log.i(TAG, "从login跳转到home主界面");
					new GOTO(mContext,ModeType.CLASS_NAME.LOGIN,ModeType.CLASS_NAME.HOME_FRAGMENT,ModeType.GOTO_TYPE.IN).go();
					break;
				case 4:
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.USERPASSWORD_ERROR).Show();
					break;
				case 119:
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR).Show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Start 打开本页时已经关掉自己，返回时重新打开 Start。
	 */
	public void goBack(){
		startActivity(new Intent(mContext, Start.class));
		finish();
		overridePendingTransition(R.anim.push_rightout, R.anim.push_rightin);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event of a press counts, so holding Back does not open Start more
		// than once. Returning true stops the default Back handling, which would finish without
		// reopening Start.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can time each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
