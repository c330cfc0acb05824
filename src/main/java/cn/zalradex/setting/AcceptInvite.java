/*
 * Shows who sent a blog-merge invitation and, when the user taps the accept button, posts the
 * inviter's blog id to the server with Volley and stores the blog returned in the reply. onCreate
 * reads the session and wires the views and the handler. initExtras then fills the inviter label
 * and taBlogId from the "info" bundle, and doAcceptInvite later sends that id. doAcceptInvite's
 * Volley callbacks turn each result into a message code for mHandler: 1 for success, the server's
 * ret otherwise, and 119 for a parse or network failure. The handler closes the wait dialog and
 * shows either a success dialog or a toast.
 */
package cn.zalradex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Setting;
import cn.zalradex.data.BlogItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptInvite extends Activity {
	private Context mContext;
	private String InviteEmail = null;
	private String Cookies = null;
	private TextView textInviteEmail;
	private Button btnModify;
	private ToastNotice notice;
	private Handler mHandler;
	private JDialog dialog;
	private JSession jsession;
	private int BlogId;
	private String TaTel = null;
	/**
	 * Inviter's blog id taken from the launching intent and sent as the BlogId form field; it
	 * stays null when no "info" bundle was passed.
	 */
	private String taBlogId;
	/**
	 * True from the moment a request is queued until either Volley callback runs; the accept
	 * button ignores taps while it is set.
	 */
	private boolean AcceptInviteING = false;
	/**
	 * Created on the first accept and reused for later taps; onDestroy stops it and clears it.
	 */
	private RequestQueue requestQueue = null;

	private Button btn_titlebar_back = null;// 标题栏
	private TextView text_titlebar_name = null;// 标题栏
	private ImageButton btn_titlebar_option = null;// 标题栏

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.setContentView(R.layout.activity_acceptinvite);

		jsession = JSession.getInstance();
		Cookies = jsession.getCookie();
		AcceptInviteING = false;

		BlogId = jsession.getblogId();
		textInviteEmail = (TextView) findViewById(R.id.taemail);
		btnModify = (Button) findViewById(R.id.modify_btn);
		initHandler();
		initTitleBar();
		// Must run after textInviteEmail is looked up, because it writes the inviter label into
		// that view.
		initExtras();
		btnModify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap while a request is still pending returns here, so it creates neither a
				// second wait dialog nor a second POST.
				if (AcceptInviteING)
					return;
				// This wait dialog stays up until mHandler receives any result message, which
				// dismisses it first.
				dialog = new JDialog(AcceptInvite.this, "",
						getString(R.string.acceptinginvite),
						0,
						ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
				dialog.show();
				if (AcceptInviteING == false)
					doAcceptInvite();
			}
		});

	}

	private void initExtras() {
		Bundle mBundle = new Bundle();
		Intent mIntent = this.getIntent();
		// getBundleExtra returns null when the intent carries no "info" bundle; the label then
		// keeps its layout text and taBlogId stays null.
		mBundle = mIntent.getBundleExtra("info");
		if (mBundle != null) {
			InviteEmail = mBundle.getString("EmailorTel");
			// The label reads as the inviter string, a colon, then the email or phone number from
			// the bundle.
			textInviteEmail.setText(getString(R.string.inviter) + ":"
					+ this.InviteEmail);
			taBlogId = mBundle.getString("taBlogId");
		}
	}

	private void doAcceptInvite() {
		// Set before the request is queued so that taps during the request are ignored; both
		// listeners clear it.
		AcceptInviteING = true;
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		String JSONDataUrl = "http://www.lovediary.example:80/m_a/v17/mbweb_a.php?c=BlogMerge";
		StringRequest request = new StringRequest(Request.Method.POST,
				JSONDataUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cleared first so the button works again even if the parsing below
						// throws.
						AcceptInviteING = false;
						try {
							JSONObject json = new JSONObject(response);
							// A ret of 0 means the invite was accepted. Any other value is
							// forwarded as msg.what, so 118 shows the login-timeout toast and
							// other codes only dismiss the wait dialog.
							int ret = json.getInt("ret");
							Message msg = new Message();
							if (ret == 0) {
								int blogId = 0, blog_boyId = 0, blog_girlId = 0, marry = 0, open_comment = 0, open_view = 0, open_album = 0, show_albumentry = 0, show_guestbookentry = 0, blog_type;
								String blog_name = "", love_words = "", blog_logo = "", createTime = "", blog_theme = "", blog_domain = "", guestbook_description = "";
								int show_logo, show_achieve, blog_status, blog_visitcount;
								int blog_vip, page_size, open_beneighbor;

								JSONObject bloginfo = json
										.getJSONObject("BlogInfo");

								blogId = bloginfo.getInt("BlogId");
								blog_boyId = bloginfo
										.getInt("BoyUserId");
								blog_girlId = bloginfo
										.getInt("GirlUserId");
								blog_name = bloginfo
										.getString("Name"); // 名称
								love_words = bloginfo
										.getString("LoveWords");
								blog_logo = bloginfo
										.getString("Logo");// logo
								createTime = bloginfo
										.getString("CreateTime");
								blog_theme = bloginfo
										.getString("Theme");
								show_logo = bloginfo
										.getInt("ShowLogo");
								show_achieve = bloginfo
										.getInt("ShowAchieve");
								blog_type = 0;
								blog_status = bloginfo
										.getInt("Status");
								blog_visitcount = bloginfo
										.getInt("Total");
								blog_domain = bloginfo
										.getString("SubDomain");

								blog_vip = bloginfo
										.getInt("VIP");
								page_size = bloginfo
										.getInt("PageSize");
								// The privacy and entry flags are not read from this reply, so the
								// stored blog gets 0 for each flag and 1 for open_beneighbor.
								open_comment = 0;
								open_view = 0;
								open_album = 0;
								marry = 0;
								show_albumentry = 0;
								show_guestbookentry = 0;
								open_beneighbor = 1;
								// Overrides the Status value just read, so the row saved below and
								// the session both get status 1 whatever the server sent.
								blog_status = 1;

								BlogItem bitem = new BlogItem(blogId,
										blog_boyId, blog_girlId, blog_domain,
										blog_name, love_words, blog_logo,
										createTime, blog_theme, blog_type,
										blog_status, blog_visitcount, marry,
										blog_vip, open_comment, open_view,
										open_album, show_logo, show_albumentry,
										show_guestbookentry, show_achieve,
										page_size, open_beneighbor,
										guestbook_description);
								// Saves the merged blog locally, then points the session at it
								// (id, status, name, logo) before the success message is posted.
								DatabaseHelper db = new DatabaseHelper(
										AcceptInvite.this,
										"zalradex");
								db.insertBlogInfo(bitem);
								db.close();
								jsession.setblogId(blogId);
								jsession.setBlogStatus(blog_status);
								jsession.setBlogName(blog_name);
								jsession.setBlogLogo(blog_logo);
								msg.what = 1;
								mHandler.sendMessage(msg);
								// Repeats the status of 1 that the session already holds, since
								// blog_status was forced to 1 above.
								jsession.setBlogStatus(1);

							} else {
								msg.what = ret;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = new Message();
							msg.what = 119;
							mHandler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure clears the flag and reports 119, which shows the
						// network-error toast.
						AcceptInviteING = false;
						Message msg = new Message();
						msg.what = 119;
						mHandler.sendMessage(msg);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("BlogId", taBlogId);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				// Read from the session when the request is sent rather than from the Cookies
				// field captured in onCreate.
				params.put("Cookie", jsession.getCookie());
				return params;
			}
		};
		// Volley delivers both listeners on the main thread, so they touch the fields and mHandler
		// without locking.
		requestQueue.add(request);
	}

	// 提取用户和博客资料
	private Boolean getRegisterInfo(String response) {
		int ret;
		JSONObject json;
		try {
			json = new JSONObject(response);
			ret = json.getInt("ret");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		switch (ret) {
		case 0:
			try {
				int user_id, ta_id, gender, blogId, blog_boyId, blog_girlId, marry, open_comment, open_view, open_album, show_albumentry, show_guestbookentry, blog_type;
				String blog_name, love_words, blog_logo, createTime, blog_theme, blog_domain, LastLoginTime, RealName, RegTime, guestbook_description = "";
				String userName, userHead, ta_userHead, ta_Tel, ta_name, Tel, ta_email;
				int show_logo, show_achieve, blog_status, blog_visitcount;
				int blog_vip, page_size, open_beneighbor;
				int Oil, Deposit, Marry, Status, Level;
				JSONObject userinfo = json
						.getJSONObject("UserInfo");
				JSONObject bloginfo = json
						.getJSONObject("BlogInfo");
				gender = userinfo.getInt("Gender");
				blogId = bloginfo.getInt("BlogId");
				if (gender == 1) {
					blog_boyId = userinfo
							.getInt("UserId");
					blog_girlId = userinfo
							.getInt("ta_id");
				} else if (gender == 2) {
					blog_girlId = userinfo
							.getInt("UserId");
					blog_boyId = userinfo
							.getInt("ta_id");
				} else {
					blog_boyId = 0;
					blog_girlId = 0;
				}
				blog_name = bloginfo.getString("Name"); // 名称
				love_words = bloginfo
						.getString("LoveWords");
				blog_logo = bloginfo.getString("Logo");// logo
				createTime = bloginfo
						.getString("CreateTime");
				blog_theme = bloginfo
						.getString("Theme");
				show_logo = bloginfo
						.getInt("ShowLogo");
				show_albumentry = bloginfo
						.getInt("ShowAlbumentry");
				show_achieve = bloginfo
						.getInt("ShowAchieve");
				show_guestbookentry = bloginfo
						.getInt("ShowGuestbookentry");
				blog_type = 0;
				marry = userinfo.getInt("Marry");
				blog_status = bloginfo
						.getInt("Status");
				blog_visitcount = bloginfo
						.getInt("Total");
				blog_domain = bloginfo
						.getString("SubDomain");

				blog_vip = bloginfo.getInt("VIP");
				page_size = bloginfo
						.getInt("PageSize");
				open_comment = bloginfo
						.getInt("OpenComment");
				open_view = bloginfo.getInt("OpenView");
				open_album = bloginfo
						.getInt("OpenAlbum");
				open_beneighbor = 1;
				guestbook_description = bloginfo
						.getString("GuestbookDescription");

				BlogItem bitem = new BlogItem(blogId, blog_boyId, blog_girlId,
						blog_domain, blog_name, love_words, blog_logo,
						createTime, blog_theme, blog_type, blog_status,
						blog_visitcount, marry, blog_vip, open_comment,
						open_view, open_album, show_logo, show_albumentry,
						show_guestbookentry, show_achieve, page_size,
						open_beneighbor, guestbook_description);
				user_id = userinfo.getInt("UserId");
				ta_Tel = userinfo.getString("ta_tel");
				Tel = userinfo.getString("Tel");
				ta_email = userinfo
						.getString("ta_email");
				userHead = userinfo.getString("Head");
				ta_userHead = userinfo
						.getString("ta_head");
				ta_id = userinfo.getInt("ta_id");
				ta_name = userinfo.getString("ta_name");
				userName = userinfo.getString("Name");
				Status = userinfo.getInt("Status");
				LastLoginTime = userinfo
						.getString("LastLoginTime");
				Level = userinfo.getInt("Grade");
				RealName = userinfo
						.getString("RealName");
				RegTime = userinfo.getString("RegTime");
				Marry = userinfo.getInt("Marry");
				Deposit = userinfo.getInt("Deposit");
				Oil = userinfo.getInt("Oil");

				DatabaseHelper db = new DatabaseHelper(this,
						"zalradex");
				db.insertUserInfo(ta_id, ta_name == null ? "" : ta_name,
						ta_Tel, "", (jsession.getuserGender() == 1 ? 2
								: 1), "", "", ta_userHead == null ? ""
								: ta_userHead, "", 0, blogId, 0, 0, "", 0, "",
						"", Marry, 1, ta_email);
				db.insertUserInfo(user_id, userName == null ? "" : userName,
						Tel, "", jsession.getuserGender(), "", "", userHead == null ? ""
								: userHead, Cookies, 1, blogId, Deposit, Oil,
						LastLoginTime, Level, RealName, RegTime, Marry, 1,
						jsession.getSelfEmail());
				db.close();

			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		// The screen title is written onto the back button itself.
		btn_titlebar_back.setText(getString(R.string.acceptinginvite));
	}

	/**
	 * Both the title-bar back button and the hardware back key lead here; the exit is handed to
	 * GOTO with the OUT type.
	 */
	private void goBack() {
		GOTO g = new GOTO(this, ModeType.CLASS_NAME.MODIFYNICK, ModeType.CLASS_NAME.SETTING,
				ModeType.GOTO_TYPE.OUT);
		g.go();
	}

	private void initHandler() {
		// The no-argument constructor binds this handler to the looper of the thread running
		// onCreate, which is the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every result, including codes with no case below, first closes whichever dialog
				// is showing.
				if (dialog != null)
					dialog.dismiss();
				switch (msg.what) {
				case 118:
					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				// On success, the dialog's back button returns to Setting with a slide animation
				// and finishes this screen.
				case 1:
					String dTitle = getString(R.string.congratulations);
					String dContent = getString(R.string.when_acceptinvite);
					dialog = new JDialog(AcceptInvite.this, dTitle, dContent,
							0, ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(AcceptInvite.this,
											Setting.class);
									startActivity(intent);
									overridePendingTransition(R.anim.push_rightout, R.anim.push_rightin);
									AcceptInvite.this.finish();
								}
							});
					dialog.show();
					break;
				case 119:
					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of the back key is handled here; auto-repeats fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below to track this screen in analytics.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The dialog is dropped on pause, so a result that arrives later finds it null and skips
		// the dismiss.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			// Stops the dispatcher threads that newRequestQueue started, and clears the field.
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

}
