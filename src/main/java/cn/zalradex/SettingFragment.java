/*
 * Builds the account settings screen: it inflates the layout, keeps references to its views, and
 * wires each button to a settings screen or action. It then fills in the user's name, figures,
 * head image and app background. initView must run before initData, because initData writes into
 * the views that initView looks up and attaches listeners to. When the blog status is -99, it
 * shows an invite button and posts a Volley request asking the server for a pending invite, which
 * it shows as a tappable notice. The lifecycle hooks report to analytics, install an update
 * listener, dismiss any open dialog and stop the request queue.
 */
package cn.zalradex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.data.ActivityResult;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.setting.BlogPrivacy;
import cn.zalradex.setting.InviteTa;
import cn.zalradex.setting.ModifyAppBg;
import cn.zalradex.setting.ModifyDomain;
import cn.zalradex.setting.ModifyNick;
import cn.zalradex.setting.ModifyPassword;
import cn.zalradex.setting.MyFeedBack;
import cn.zalradex.setting.Notice;
import cn.zalradex.setting.SmsVerifyActivity;
import cn.zalradex.webview.Help;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the settings tab; it works through the context, session, image loader and dialog
 * fields it inherits.
 */
public class SettingFragment extends BaseFragment {

	private static final String TAG="SettingFragment";
	/** 修改应用背景 **/
	public static final int MODIFY_APPBG_REQUEST_CODE = 888;
	/* 显示背景图 */
	private ImageView imgSetHead;
	/* 显示用户名 */
	private TextView textUserName;
	/* 显示剩余油 */
	private TextView textOil;
	/* 显示剩余金额 */
	private TextView textDeposit;
	/* 显示等级 */
	private TextView textLevel;
	/* 上次登陆时间*/
	private TextView textLastLoginTime;
	/* 显示邀请信息 */
	private TextView textInviteNotice;
	/* 修改昵称 */
	private Button btnModifyNick = null;
	/* 邀请Ta */
	private Button btnInviteTa = null;

	/* 修改密码 */
	private Button btnModifyPassword = null;
	/* 绑定号码 */
	private Button btnBindPhone = null;
	/* 检查更新 */
	private Button btnCheckUpdate = null;
	/* 二级域名 */
	private Button btnModifyDomain = null;

	/**
	 * Opens the feedback screen.
	 */
	private Button btnFeedBack;

	/**
	 * Head image; tapping it opens the take-photo dialog rather than a separate button.
	 */
	private ImageView btnModifyHead;
	/* 隐私设置 */
	private Button btnBlogPrivacy = null;
	/* 通知设置 */
	private Button btnSetNotice = null;
	/* 背景设置 */
	private Button btnChangeBackground = null;
	/* 关于我们 */
	private Button btnAboutUs = null;
	private Button btn_titlebar_back=null;
	private ImageButton btn_titlebar_option=null;
	/**
	 * Created lazily by checkInvite and stopped and cleared in onDestroy, so a later checkInvite
	 * would build a new queue.
	 */
	private RequestQueue requestQueue = null;

	@Override
	public View initView(LayoutInflater inflater) {
		// The view is not attached to a parent here; the fragment framework attaches the returned
		// view.
		View view = inflater.inflate(R.layout.activity_setting, null, false);

		btnModifyHead = (ImageView) view.findViewById(R.id.myhead);
		textUserName = (TextView) view.findViewById(R.id.username);


		textOil = (TextView) view.findViewById(R.id.oil);
		textDeposit = (TextView) view.findViewById(R.id.deposit);
		textLevel = (TextView) view.findViewById(R.id.level);
		textLastLoginTime = (TextView)view.findViewById(R.id.lastlogintime);
		textInviteNotice = (TextView) view.findViewById(R.id.isInvited);
		imgSetHead = (ImageView) view.findViewById(R.id.sethead);

		btnModifyNick = (Button) view.findViewById(R.id.modify_nick);
		btnModifyPassword = (Button) view.findViewById(R.id.modify_password);
		btnBindPhone = (Button) view.findViewById(R.id.bind_phone);
		btnFeedBack = (Button) view.findViewById(R.id.feedback);
		btnCheckUpdate = (Button) view.findViewById(R.id.checkupdate);
		btnModifyDomain = (Button) view.findViewById(R.id.modify_domain);
		btnBlogPrivacy = (Button) view.findViewById(R.id.blog_privacy);
		btnInviteTa = (Button) view.findViewById(R.id.btn_invite);
		btnSetNotice = (Button) view.findViewById(R.id.notice);
		btnChangeBackground = (Button) view.findViewById(R.id.background);
		btnAboutUs = (Button)view.findViewById(R.id.aboutus);
		// Listeners are attached only after every findViewById above, because setListener
		// dereferences each of these fields.
		setListener();
		return view;
	}

	@Override
	public void initData() {
		Bundle b = new Bundle();
		// The background URL comes from locally saved settings; a null bundle or an empty
		// "bg_rurl" leaves the header image as laid out.
		Bundle bsetting = SettingKeyValue.getInstance().loadAppBg(mContext);
		if (bsetting != null) {
			String bg_rurl = bsetting.getString("bg_rurl");
			if (bg_rurl != null && bg_rurl.length() > 0) {
				// The image loader is initialised before displayImage is called on it.
				jsession.initImageLoader(mContext, spDir);
				// On failure the nophoto drawable is shown; RGB_565 uses 2 bytes per pixel instead
				// of 4, and a 100 ms fade-in is applied. Images are also cached on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnFail(R.drawable.nophoto)
						.resetViewBeforeLoading(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.considerExifParams(true)
						.displayer(new FadeInBitmapDisplayer(100)).build();
				mImageLoader.displayImage(bg_rurl, imgSetHead, options);
			}
		}
		// A null or empty name falls back to the "nickname not set" string.
		if (userName == null || userName.length() == 0) {
			textUserName.setText(getResources().getString(
					R.string.nickname_isnotsetting));
		} else {
			textUserName.setText(userName);
		}
		textOil.setText(String.valueOf(jsession.user_oil));
		textLevel.setText(String.valueOf(jsession.Level_me));
		// The label text and the session value are joined with no separator.
		textLastLoginTime.setText(getResources().getString(R.string.lastlogin_time)+jsession.LastLoginTime_me);
		textDeposit.setText(String.valueOf(jsession.user_deposit));

		//自己主页头像

		if (null != selfHead) {
			// The user's own head image is loaded only when a path is known.
			loadImageU(selfHead, hDir, btnModifyHead);
		}
		
		int Status = jsession.getBlogStatus();
		// The invite button and the server check are used only for status -99; any other status
		// leaves the button as laid out and sends no request.
		if (Status == -99) {
			btnInviteTa.setVisibility(View.VISIBLE);
			btnInviteTa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, InviteTa.class));
				}
			});
			checkInvite();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is logged, then handed to ActivityResult under the SETTING mode with the head
		// image directory, before the base class sees it.
		Log.i(TAG, "我来处理ActivityResult" + resultCode + "-----" + requestCode);
		ActivityResult ar = new ActivityResult(mContext, ModeType.CLASS_NAME.SETTING,
				hDir);
		ar.execResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		// The listener is replaced on every resume, so only the most recent one receives update
		// results.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				// An available update is shown in a dialog; the "no update" case does nothing, and
				// the no-Wi-Fi and timeout cases only show a short toast.
				case UpdateStatus.Yes: // has update
					UmengUpdateAgent.showUpdateDialog(JSession.getInstance(),
							updateInfo);
					break;
				case UpdateStatus.No: // has no update

					break;
				case UpdateStatus.NoneWifi: // none wifi

					Toast.makeText(JSession.getInstance(), "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.Timeout: // time out

					Toast.makeText(JSession.getInstance(), "超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
		// Dismissing the dialog before the fragment is paused keeps it from outliving the screen;
		// the field is then cleared so it is not dismissed twice.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void checkInvite() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(mContext);
		}
		String JSONDataUrl = "http://www.service.example:80/m_a/v17/mbweb_a.php?c=CheckInvite";
		// Volley delivers the response on the main thread, so the listener can update the views
		// directly.
		StringRequest request = new StringRequest(StringRequest.Method.POST,
				JSONDataUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println(response);
						try {
							JSONObject json = new JSONObject(response);
							// A missing key or a body that is not JSON throws JSONException, which
							// is caught below, so no notice is shown.
							int ret = json.getInt("ret");
							Message msg = new Message();

							// Only ret 0 shows the notice; any other value leaves it untouched.
							if (ret == 0) {
								final String EmailorTel = json.getString("Tel");
								final String taBlogId = json
										.getString("BlogId");
								if (EmailorTel != null) {
									textInviteNotice.setVisibility(View.VISIBLE);
									String Notice = getString(R.string.reg_YOUGETINVITE)
											+ "\n"
											+ EmailorTel
											+ "\n"
											+ getString(R.string.reg_INVITEYOU);
									textInviteNotice.setText(Notice);
								}
								// Tapping the notice passes the inviter's contact and blog id to
								// the accept-invite screen.
								textInviteNotice
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Bundle b = new Bundle();
												b.putString("EmailorTel",
														EmailorTel);
												b.putString("taBlogId",
														taBlogId);
												GOTO g = new GOTO(
														mContext,
														ModeType.CLASS_NAME.SETTING,
														ModeType.CLASS_NAME.ACCEPT_INVITE,
														ModeType.GOTO_TYPE.IN, b);
												g.go();
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The only form field is the user's own email address from the session.
				params.put("Email", jsession.getSelfEmail());
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The POST body is sent form-encoded.
				params.put("Content-Type",
						"application/x-www-form-urlencoded");
				return params;
			}
		};
		requestQueue.add(request);
	}

	private void goBack() {
		// Leaves settings and returns to the home fragment.
		GOTO g = new GOTO(mContext, ModeType.CLASS_NAME.SETTING,
				ModeType.CLASS_NAME.HOME_FRAGMENT, ModeType.GOTO_TYPE.OUT);
		g.go();
	}

	private void setListener() {
		/** 修改背景 */
		btnChangeBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The "from" value 11 is passed to ModifyAppBg inside a bundle under the "info"
				// key.
				b.putInt("from", 11);
				Intent intent = new Intent(mContext, ModifyAppBg.class);
				intent.putExtra("info", b);
				((Home_Fragment_Activity)mContext).startActivityForResult(intent,
						MODIFY_APPBG_REQUEST_CODE);
			}
		});
		btnSetNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, Notice.class));
			}
		});
		btnCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从友盟接口获取自动更新
				UmengUpdateAgent.forceUpdate(JSession.getInstance());
			}
		});
		btnModifyDomain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, ModifyDomain.class));
			}
		});
		// 显示用户名
		textUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, ModifyNick.class));
			}
		});
		btnModifyHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is given this fragment, so results from the photo picker can come
				// back to onActivityResult.
				sdialog = new ShowDialog(mFragment, ModeType.DIALOG_TYPE.TAKE_PHOTO,
						ModeType.CLASS_NAME.SETTING);
				sdialog.show();
			}
		});
		btnFeedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, MyFeedBack.class));
			}
		});

		btnModifyNick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, ModifyNick.class));
			}
		});

		btnModifyPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, ModifyPassword.class));
			}
		});

		btnBindPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, SmsVerifyActivity.class));
			}
		});

		btnBlogPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, BlogPrivacy.class));
			}
		});
		
		btnAboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,Help.class);
				// The session cookie and the value 11 go to the help page. Unlike the other
				// buttons, this one uses the fragment's own startActivity.
				i.putExtra("cookies", jsession.getCookie());
				i.putExtra("from", 11);
				startActivity(i);
			}
		});

	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "SettingFragment----我被销毁了");
		if (requestQueue != null) {
			// Stopping the queue halts its dispatchers; clearing the field lets a later
			// checkInvite create a fresh queue.
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}
}
