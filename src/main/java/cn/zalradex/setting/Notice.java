/*
 * Shows the notification settings screen with ten OffOnSwitch toggles, two for sound and shake and
 * eight for push categories. onCreate loads the saved notice settings through SettingKeyValue,
 * reads the session cookie and user name, builds the message handler and title bar, and then binds
 * each switch to its stored boolean. Toggling a switch writes its new value back with saveSetting
 * under the matching SET_TYPE key straight away, with no separate save step. onResume reloads and
 * rebinds when the shared NoticeSet is null, and onPause closes any open dialog.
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
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.setting.button.OffOnSwitch;

import com.umeng.analytics.MobclickAgent;

public class Notice extends Activity {
	private String Cookies = null;
	private String UserName = null;
	private OffOnSwitch opensound = null;
	private OffOnSwitch openshake = null;
	private OffOnSwitch push_diarynew = null;
	private OffOnSwitch push_diarycomment = null;
	private OffOnSwitch push_photonew = null;
	private OffOnSwitch push_photocomment = null;
	private OffOnSwitch push_albumnew =null;
	private OffOnSwitch push_msg =null;
	private OffOnSwitch push_qreply =null;
	private OffOnSwitch push_qcomment =null;
	/**
	 * Each defaults to true and is overwritten in initSwitchButton from SettingKeyValue.NoticeSet
	 * before its switch state is set.
	 */
	boolean opensound_s = true;
	boolean openshake_s = true;
	boolean push_diarynew_s = true;
	boolean push_diarycomment_s = true;
	boolean push_photonew_s = true;
	boolean push_photocomment_s = true;
	boolean push_albumnew_s = true;
	boolean push_msg_s = true;
	boolean push_qreply_s = true;
	boolean push_qcomment_s = true;
	
	/**
	 * The shared SettingKeyValue singleton that every switch listener uses to save changes.
	 */
	private SettingKeyValue set = SettingKeyValue.getInstance();
	
	private JSession jsession;
	private Context mContext;
	private Handler mHandler;
	private JDialog dialog;
	private Button btnModify;
	private ToastNotice notice;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before initExtras, which passes it to getNoticeSet.
		mContext = this;
		setContentView(R.layout.activity_setnotice);
		
		initExtras();
		// The cast works only if the app's Application object is a JSession; Cookies and UserName
		// are read once, here.
		jsession = (JSession) getApplicationContext();
		Cookies = jsession.getCookie();
		UserName = jsession.getSelfName();

		initHandler();

		initTitleBar();
		initSwitchButton();
	}
	
	private void initSwitchButton(){
		opensound = (OffOnSwitch) findViewById(R.id.opensound);
		openshake = (OffOnSwitch) findViewById(R.id.openshake);
		push_diarynew = (OffOnSwitch) findViewById(R.id.pushdiarynew);
		push_diarycomment = (OffOnSwitch) findViewById(R.id.pushdiarycomment);
		push_photonew = (OffOnSwitch) findViewById(R.id.pushphotonew);
		push_photocomment = (OffOnSwitch) findViewById(R.id.pushphotocomment);
		push_albumnew = (OffOnSwitch) findViewById(R.id.pushalbumnew);
		push_msg = (OffOnSwitch) findViewById(R.id.pushmsg);
		push_qreply = (OffOnSwitch) findViewById(R.id.pushqreply);
		push_qcomment = (OffOnSwitch) findViewById(R.id.pushqcomment);
		
		// Values are read from the static NoticeSet by string key, while the listeners below save
		// through ModeType.SET_TYPE constants. A new toggle needs both a key here and a SET_TYPE
		// in its listener, and the existing pairs use the same name on both sides.
		opensound_s = SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSOUND");
		openshake_s = SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSHAKE");
		push_diarynew_s = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYNEW");
		push_diarycomment_s = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYCOMMENT");
		push_photonew_s = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTONEW");
		push_photocomment_s = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
		push_albumnew_s=SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHALBUMNEW");
		push_msg_s =SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHMSG");
		push_qreply_s =SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQREPLY");
		push_qcomment_s =SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQCOMMENT");
		
		// Each switch gets its stored state first and its listener second. For example, turning
		// sound off calls saveSetting with NOTICE_OPENSOUND and Boolean false.
		opensound.updateSwitchState(opensound_s);
		opensound.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				set.saveSetting(mContext, ModeType.SET_TYPE.NOTICE_OPENSOUND,
						Boolean.valueOf(isSwitchOn));
			}
		});
		openshake.updateSwitchState(openshake_s);
		openshake.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				set.saveSetting(mContext, ModeType.SET_TYPE.NOTICE_OPENSHAKE,
						Boolean.valueOf(isSwitchOn));
			}
		});
		push_diarynew.updateSwitchState(push_diarynew_s);
		push_diarynew.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				set.saveSetting(mContext, ModeType.SET_TYPE.NOTICE_PUSHDIARYNEW,
						Boolean.valueOf(isSwitchOn));
			}
		});
		push_diarycomment.updateSwitchState(push_diarycomment_s);
		push_diarycomment.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				set.saveSetting(mContext, ModeType.SET_TYPE.NOTICE_PUSHDIARYCOMMENT,
						Boolean.valueOf(isSwitchOn));
			}
		});
		push_photonew.updateSwitchState(push_photonew_s);
		push_photonew.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				set.saveSetting(mContext, ModeType.SET_TYPE.NOTICE_PUSHPHOTONEW,
						Boolean.valueOf(isSwitchOn));
			}
		});
		
		push_photocomment.updateSwitchState(push_photocomment_s);
		push_photocomment.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				set.saveSetting(mContext, ModeType.SET_TYPE.NOTICE_PUSHPHOTOCOMMENT,
						Boolean.valueOf(isSwitchOn));
			}
		});
		push_msg.updateSwitchState(push_msg_s);
		push_msg.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				set.saveSetting(mContext, ModeType.SET_TYPE.NOTICE_PUSHMSG,
						Boolean.valueOf(isSwitchOn));
			}
		});
		push_albumnew.updateSwitchState(push_albumnew_s);
		push_albumnew.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				set.saveSetting(mContext, ModeType.SET_TYPE.NOTICE_PUSHALBUMNEW,
						Boolean.valueOf(isSwitchOn));
			}
		});
		push_qreply.updateSwitchState(push_qreply_s);
		push_qreply.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				set.saveSetting(mContext, ModeType.SET_TYPE.NOTICE_PUSHQREPLY,
						Boolean.valueOf(isSwitchOn));
			}
		});
		push_qcomment.updateSwitchState(push_qcomment_s);
		push_qcomment.setOnSwitchListener(new OffOnSwitch.OnSwitchListener() {
			public void onSwitched(boolean isSwitchOn) {
				set.saveSetting(mContext, ModeType.SET_TYPE.NOTICE_PUSHQCOMMENT,
						Boolean.valueOf(isSwitchOn));
			}
		});
	}

	/**
	 * Loads the notice settings for this context into the SettingKeyValue singleton.
	 * initSwitchButton reads what this loads, so onCreate and onResume both call this first.
	 */
	private void initExtras() {
		SettingKeyValue.getInstance().getNoticeSet(mContext);
	}

	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		// The back button also serves as the screen title, showing the setting_notice string.
		btn_titlebar_back.setText(getString(R.string.setting_notice));
	}

	private void goBack() {
		finish();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String dTitle;
				String dContent;
				// Any dialog still showing is closed before a message is handled, so only one
				// JDialog is held at a time.
				if (dialog != null) {
					dialog.dismiss();
				}
				switch (msg.what) {
				// what 1 shows a success dialog. Its back button closes the dialog, opens the
				// Setting screen with the push_rightout/push_rightin animation and finishes this
				// screen.
				case 1:
					dTitle = getString(R.string.congratulations) + ","
							+ getString(R.string.modify_success);
					dContent = getString(R.string.your)
							+ getString(R.string.nickname)
							+ getString(R.string.modify_success);
					dialog = new JDialog(Notice.this, dTitle, dContent,
							0,
							ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									
									Intent intent = new Intent();
									intent.setClass(Notice.this, Setting.class);
									startActivity(intent);
									overridePendingTransition(R.anim.push_rightout, R.anim.push_rightin);
									finish();
								}
							});
					dialog.show();
					break;
				/* toast notice */
				case 119:
					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 118:
					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// If NoticeSet is null, the settings are loaded again and every switch is rebound, because
		// initSwitchButton reads from it; otherwise the switches keep their current state.
		if (SettingKeyValue.getInstance().NoticeSet == null) {
			initExtras();
			initSwitchButton();
		}
		// Paired with MobclickAgent.onPause in onPause, so the analytics library sees both the
		// start and the end of each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back press (repeat count 0) finishes the screen and is consumed; repeats
		// and other keys fall through to Activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The dialog is closed and the reference cleared when the screen pauses; the handler
		// checks for null before dismissing, so a later message still works.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
