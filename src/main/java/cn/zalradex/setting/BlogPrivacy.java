/*
 * Shows three privacy switches for the blog (view, album and comment), starts each one from the
 * locally stored privacy settings and sends every toggle to the server on a background thread.
 * initExtras loads the stored values into SettingKeyValue.PrivacySet, which initSwitchButton then
 * reads, so initExtras must run first. Each toggle starts a ModifyRunnable with a field name, "1"
 * or "0", and mHandler. Only a success message (what 1) writes the new value back to the local
 * settings, choosing the setting by arg1, and then shows a confirmation dialog.
 */
package cn.zalradex.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.ModifyRunnable;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.setting.button.OffOnSwitch;

import com.umeng.analytics.MobclickAgent;

public class BlogPrivacy extends Activity {
	private TextView textUserNick_notice;
	private Context mContext;
	private String Cookies = null;
	private EditText textUserNick;
	private Button btnModify;
	private String UserName = null;
	private ToastNotice notice;
	private Handler mHandler;
	private JDialog dialog;
	private JSession jsession;

	private Button btn_titlebar_back = null;// 标题栏
	private TextView text_titlebar_name = null;// 标题栏
	private ImageButton btn_titlebar_option = null;// 标题栏

	private OffOnSwitch openview, openalbum, opencomment;
	private boolean openview_s, openalbum_s, opencomment_s;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.setContentView(R.layout.activity_blogprivacy);
		initExtras();
		// The session is the application object here, so this cast needs JSession to be the app's
		// Application class.
		jsession = (JSession) this.getApplicationContext();
		Cookies = jsession.getCookie();
		UserName = jsession.getSelfName();

		openview = (OffOnSwitch) findViewById(R.id.openview);

		initHandler();
		initTitleBar();
		initSwitchButton();
	}

	private void initExtras() {
		// Loads the stored privacy values into the static PrivacySet that initSwitchButton reads;
		// it uses mContext, which onCreate sets first.
		SettingKeyValue.getInstance().getPrivacySet(mContext);
	}

	private void initSwitchButton() {
		openview = (OffOnSwitch) findViewById(R.id.openview);
		openalbum = (OffOnSwitch) findViewById(R.id.openalbum);
		opencomment = (OffOnSwitch) findViewById(R.id.opencomment);
		openview_s = SettingKeyValue.PrivacySet
				.getBoolean("PRIVACY_OPENVIEW");
		openalbum_s = SettingKeyValue.PrivacySet
				.getBoolean("PRIVACY_OPENALBUM");
		opencomment_s = SettingKeyValue.PrivacySet
				.getBoolean("PRIVACY_OPENCOMMENT");
		// Each switch gets its stored state before its listener is attached, so setting the
		// initial state cannot call setPrivacy.
		openview.updateSwitchState(openview_s);

		openview.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					// The server field names OpenView, OpenAlbum and OpenComment take "1" for on
					// and "0" for off.
					setPrivacy("OpenView", "1");
				} else {
					setPrivacy("OpenView", "0");
				}
			}
		});
		openalbum.updateSwitchState(openalbum_s);
		openalbum.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					setPrivacy("OpenAlbum", "1");
				} else {
					setPrivacy("OpenAlbum", "0");
				}
			}
		});
		opencomment.updateSwitchState(opencomment_s);
		opencomment.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					setPrivacy("OpenComment", "1");
				} else {
					setPrivacy("OpenComment", "0");
				}
			}
		});
	}

	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		btn_titlebar_back.setText(getString(R.string.setting_blogprivacy));
	}

	private void goBack() {
		finish();
	}

	/**
	 * Each toggle starts its own thread, so quick repeated toggles can send several requests at
	 * once with no ordering between them.
	 */
	private void setPrivacy(String cname, String ccontent) {
		Runnable mModifyRunnable = new ModifyRunnable(Cookies, cname, ccontent,
				ModeType.CLASS_NAME.BLOGPRIVACY, mHandler);
		new Thread(mModifyRunnable).start();
	}

	private void initHandler() {
		// Created during onCreate, so it is bound to the main looper and handles messages sent
		// from the worker threads on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null)
					dialog.dismiss();
				SettingKeyValue set = SettingKeyValue.getInstance();
				switch (msg.what) {
				case 1:
					System.out.println(msg.arg1 + " " + msg.arg2);
					// arg1 picks the setting (1 view, 2 album, 3 comment) and an arg2 of 1 means
					// on. Any other arg1 saves nothing but still shows the success dialog.
					switch (msg.arg1) {
					case 1:
						set.saveSetting(mContext,
								ModeType.SET_TYPE.PRIVACY_OPENVIEW, msg.arg2 == 1 ? true
										: false);
						break;
					case 2:
						set.saveSetting(mContext,
								ModeType.SET_TYPE.PRIVACY_OPENALBUM, msg.arg2 == 1 ? true
										: false);

						break;
					case 3:
						set.saveSetting(mContext,
								ModeType.SET_TYPE.PRIVACY_OPENCOMMENT, msg.arg2 == 1 ? true
										: false);

						break;
					}
					String dTitle = getString(R.string.congratulations) + ","
							+ getString(R.string.modify_success);
					String dContent = "";
					dContent = getString(R.string.your)
							+ getString(R.string.setting_blogprivacy)
							+ getString(R.string.modify_success);

					dialog = new JDialog(BlogPrivacy.this, dTitle, dContent,
							0, ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				// Codes 118 and 119 show the login-timeout and network-error toasts; neither
				// changes the stored setting.
				case 118:
					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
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
		// Only the first key-down of the back key closes the screen; auto-repeats fall through to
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
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The dialog is dropped on pause, so a later message finds it null and skips the dismiss.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
