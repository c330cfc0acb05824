/*
 * Binds a phone number to the signed-in account in two round trips. A send-code tap starts
 * SendCheckCodeRunnable on a new thread, and its reply reaches mHandler, which records the number
 * and code the server returned. A verify tap compares the typed number and code with those
 * records. Only on a match does it start ModifyRunnable with the session cookie and blog id. Both
 * threads report through mHandler, which closes the wait dialog and maps each message code to a
 * notice or the success dialog.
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

import cn.zalradex.R;
import cn.zalradex.Threads.ModifyRunnable;
import cn.zalradex.Threads.SendCheckCodeRunnable;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ToastNotice;

import com.umeng.analytics.MobclickAgent;

/**
 * 绑定手机：先向服务器要验证码，输入收到的验证码后把手机号绑定到当前账号。
 */
public class SmsVerifyActivity extends Activity {
	private Context mContext;
	private JSession jsession;
	/**
	 * Holds whichever dialog is current: the wait spinner of either request, then the success
	 * dialog. mHandler dismisses it on every incoming message.
	 */
	private JDialog dialog;
	private Handler mHandler;
	private EditText textTel,textCode;
	private Button btnSendCode,btnVerify,btn_titlebar_back;
	private String sentTel = null;//验证码发往的手机号
	private int sentCode = -1;//服务器给的验证码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_smsverify);
		jsession = (JSession) getApplicationContext();
		textTel = (EditText) findViewById(R.id.verify_tel);
		textCode = (EditText) findViewById(R.id.verify_code);
		btnSendCode = (Button) findViewById(R.id.verify_sendcode);
		btnVerify = (Button) findViewById(R.id.verify_btn);
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_back.setText(getString(R.string.verify_title));
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// mHandler must exist before either button can be tapped, since both runnables receive it
		// when they are constructed.
		initHandler();
		btnSendCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tel = textTel.getText().toString().trim();
				if(tel.length() == 0){
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.PHONENO_NOT_BLANK).Show();
					return;
				}
				dialog = new JDialog(mContext, "", "", 0, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE);
				dialog.show();
				// The network call runs off the UI thread, and its outcome comes back only as a
				// message to mHandler.
				new Thread(new SendCheckCodeRunnable(tel, mHandler)).start();
			}
		});
		btnVerify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tel = textTel.getText().toString().trim();
				String code = textCode.getText().toString().trim();
				if(code.length() == 0){
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.VERIFYCODE_NOT_BLANK).Show();
					return;
				}
				//验证码须是发给这个号码的那一个
				if(sentTel == null || !sentTel.equals(tel) || !code.equals(String.valueOf(sentCode))){
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.VERIFYCODE_FAIL_RETRY).Show();
					return;
				}
				dialog = new JDialog(mContext, "", "", 0, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE);
				dialog.show();
				new Thread(new ModifyRunnable(jsession.getCookie(), tel, String.valueOf(jsession.getblogId()), ModeType.CLASS_NAME.INVITE_TA, mHandler)).start();
			}
		});
	}

	private void initHandler() {
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views
		// and the fields the click listeners read.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle lmsg = msg.getData();
				if(dialog != null){
					dialog.dismiss();
				}
				switch(msg.what){
				case 0://验证码已发出
					sentTel = lmsg.getString("Tel");
					// The code arrives in arg1 and the number in the Bundle under "Tel". Both are
					// kept for the check in the verify listener.
					sentCode = msg.arg1;
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.VERIFYCODE_SUCCESS_WAITTING).Show();
					break;
				case 166:
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.VERIFYCODE_FAIL_RETRY).Show();
					break;
				case 1://绑定成功
					String dTitle = getString(R.string.congratulations)+","+getString(R.string.modify_success);
					String dContent = getString(R.string.your)+getString(R.string.verify_phone)+getString(R.string.modify_success);
					// Replaces the wait dialog just dismissed. Its back button closes the dialog
					// and then the activity.
					dialog = new JDialog(mContext, dTitle, dContent, 0, ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
					break;
				case 161:
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.PHONENO_ALREADY_USE).Show();
					break;
				case 118:
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT).Show();
					break;
				case 119:
					new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR).Show();
					break;
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity; auto-repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
