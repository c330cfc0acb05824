/*
 * Lets a user request a password reset by email: the entered address is checked against a regex,
 * confirmed in a two-button dialog, then sent on a background thread through
 * ResetPasswordRunnable. The runnable's result code comes back through mHandler and is shown as a
 * success dialog or an error toast. The email field fakes a placeholder by putting gray hint text
 * into the field itself; the focus listener clears it and the text watcher turns real input black.
 * EMAIL_OK is shared state written by checkValue and read by alertNoticeError, so the check must
 * run first. The back key and the title-bar button both leave for the login screen.
 */
package cn.zalradex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalradex.Threads.ResetPasswordRunnable;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.DIALOG_VIEW;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.data.ModeType.TOASTNOTICE_TYPE;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;

import com.umeng.analytics.MobclickAgent;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPasswordEmail extends Activity {

	private EditText useremail;
	private TextView useremail_notice;
	private Context mContext;
	
	protected boolean FromRegButton = false;
	//--标题条--
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private String openid = null;
	private String access_token = null;
	private int siteid = 0;
	private JSession jsession;
	private Handler mHandler;
	private ShowDialog sdialog;
	private ToastNotice notice;
	private JDialog dialog;
	private JDialog dialog_wait;
	private Button resetbtn;
	private TextView sendcode_status;
	BroadcastReceiver deliver;
	PendingIntent deliverPI;
	PendingIntent sentPI;
	BroadcastReceiver senter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Launch extras are optional; without an "info" bundle, openid and access_token stay null
		// and siteid stays 0.
		Bundle info = this.getIntent().getBundleExtra("info");
		if (info != null) {
			this.openid = info.getString("OpenId");
			this.access_token = info.getString("AccessToken");
			this.siteid = info.getInt("SiteId");
		}
		// The application object must be a JSession, or this cast throws ClassCastException.
		jsession = (JSession) getApplicationContext();
		
		setContentView(R.layout.activity_resetpassword_email);
		
		//初始化控件
		useremail = (EditText) this.findViewById(R.id.user_email);
		useremail_notice = (TextView) this.findViewById(R.id.user_email_notice);
		btn_titlebar_back = (Button) this.findViewById(R.id.titlebar_back);
		sendcode_status = (TextView) this.findViewById(R.id.sentcode_status);
		resetbtn = (Button) this.findViewById(R.id.reset_btn);
		// Both helpers dereference useremail and useremail_notice, so they must run after the
		// findViewById calls above.
		initButtonFocus();
		initValueChange();
		
		//回退
		btn_titlebar_back.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				GOTO g = new GOTO(ResetPasswordEmail.this,CLASS_NAME.RESETPASSWORD_EMAIL, CLASS_NAME.LOGIN, GOTO_TYPE.OUT);
				g.go();				
			}			
		});
		btn_titlebar_back.setText(getString(R.string.password_resetbyemail));
		
		//重置按钮
		resetbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoResetPasswordEmail(false);
			}

		});
		
		//------异步通讯Handler------------------------
		this.mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				msg.getData();
				// Any open spinner or dialog is closed before the outcome is shown, whatever the
				// code.
				if(dialog_wait != null){
					dialog_wait.dismiss();
				}
				if(sdialog != null){
					sdialog.dismiss();
				}
				// Codes map to outcomes: 0 shows the success dialog, 119 a network error toast,
				// 169 an unknown-email toast and 166 a send-failure toast; any other code only
				// closes the dialogs.
				switch (msg.what){
				case 0:
					String dTitle = getString(R.string.congratulations)+","+getString(R.string.oprate_success);
					String dContent = getString(R.string.your)+getString(R.string.email_resetpasswordsuccess);
					
					dialog = new JDialog(ResetPasswordEmail.this, dTitle, dContent, 0, DIALOG_TYPE.SUCCESS_NOTICE);
					
					TextView content = (TextView)dialog.getView(DIALOG_VIEW.CONTENT_VIEW);
					// Replaces the content text given to the constructor with the
					// check-your-reset-link message.
					content.setText(getString(R.string.email_pleasecheckreseturl));
					dialog.getButton(DIALOG_BUTTON_TYPE.BACK).setText(getString(R.string.JUMPTOLOGIN));
					dialog.getButton(DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							GOTO g = new GOTO(ResetPasswordEmail.this, CLASS_NAME.RESETPASSWORD, CLASS_NAME.LOGIN, GOTO_TYPE.OUT);
							g.go();
						}
					});
					dialog.show();
					break;
				case 119:
					notice = new ToastNotice(mContext, Gravity.TOP, TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 169:
					notice = new ToastNotice(mContext, Gravity.TOP, TOASTNOTICE_TYPE.EMIALISNOTEXIST_ERROR);
					notice.Show();
					break;
				case 166:
					notice = new ToastNotice(mContext, Gravity.TOP, TOASTNOTICE_TYPE.EMIALSENDFAIL_ERROR);
					notice.Show();
					break;
				}
			}
		};
		//------异步通讯Handler END------------------------
	}
	
	public void gotoResetPasswordEmail(boolean force) {
		if (dialog_wait != null) {
			dialog_wait.dismiss();
		}
		if (checkValue()) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Captured as final here, so edits made while the confirm dialog is open do not change
			// the address that is submitted.
			final String	UserEmail = useremail.getText().toString();
			String dtitle = getString(R.string.password_reset_confirm);
			String dcontent = getString(R.string.please_check)+"\n"+UserEmail+"\n"+getString(R.string.email_sendtoothers);
			dialog = new JDialog(ResetPasswordEmail.this, dtitle, dcontent, 1, DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
			dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(getResources().getString(R.string.password_reset_sendemail));
			dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					//弹出一个处理中的对话框
					
					dialog_wait = new JDialog(ResetPasswordEmail.this, "", "", 1, DIALOG_TYPE.WAIT_BIG_CIRCLE);
					dialog_wait.show();
					//提交更新
					ResetPasswordRunnable reset = new ResetPasswordRunnable(mHandler, UserEmail);
					Thread t = new Thread(reset);
					t.start();

				}
				
			});
			dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					
					dialog.dismiss();
				}
				
			});
			dialog.show();			
		}else{
			alertNoticeError();
		}
	}
	
	private void alertNoticeError() {
		if (dialog_wait != null) {
			dialog_wait.dismiss();
		}
		String dtitle = this.getResources().getString(R.string.password_notokforreset);
		// Relies on EMAIL_OK from the preceding checkValue call; when it is true the dialog body
		// is empty.
		String emailNotice = EMAIL_OK?"":this.getResources().getString(R.string.email_notok)+"\n";
		dialog = new JDialog(this, dtitle, emailNotice, 1, DIALOG_TYPE.ERROR_NOTICE);
		dialog.show();
		dialog.getButton(DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Returns the same value as EMAIL_OK; result is never set false, so the email check is the
	 * only condition.
	 */
	private boolean checkValue() {
		boolean result = true;
		EMAIL_OK = false;
		if (isEmail(useremail.getText().toString())) {
			EMAIL_OK = true;
		}
		if (EMAIL_OK == false) {
			return false;
		}
		
		return result;
	}
	boolean EMAIL_OK = false;
	public boolean isEmail(String email)
	{
	    String regex = "^(?:[-_]?[a-zA-Z0-9]++)*+@(?:[-_]?[a-zA-Z0-9]++)++[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
	    Pattern pattern = Pattern.compile(regex);
	    Matcher matcher = pattern.matcher(email);
	    return matcher.matches();
	}
	private void clearNoticeHover() {	
		useremail_notice.setBackgroundResource(R.drawable.input_notice_bg);
		useremail_notice.setTextAppearance(this, R.style.Textgw);
		// Refills an empty field with the hint string as real text, creating the placeholder that
		// the focus listener later removes.
		if (useremail.getText().toString().equals("")) {
			useremail.setText(getResources().getString(R.string.input_useremail));
			// The gray must be set after setText, because setText fires the watcher from
			// initValueChange, which turns non-empty text black.
			useremail.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	private void initButtonFocus() {
		useremail.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == true)
				{
					
					// Resets the styles first and may insert the placeholder into an empty field,
					// which the check below then clears again.
					clearNoticeHover();
					useremail_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
					useremail_notice.setTextColor(getResources().getColor(R.color.black));
					// Placeholder detection is by exact text match, so text typed to equal the
					// hint string is cleared too.
					if(useremail.getText().toString().equals(getString(R.string.input_useremail)))
					{
						((EditText)v).setText("");
					}
					
				}
				
			}
		});
	}
	
	public void initValueChange(){
		useremail.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
	
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
	
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text, the placeholder included, turns black here; clearNoticeHover
				// then recolors the placeholder gray.
				if(useremail.getText() != null && useremail.getText().length()>0){
					useremail.setTextColor(getResources().getColor(R.color.black));
				}
			}
			
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press of a held back key navigates; repeats and other keys fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        		//返回登录页面
        		GOTO g = new GOTO(ResetPasswordEmail.this, CLASS_NAME.RESETPASSWORD_EMAIL, CLASS_NAME.LOGIN, GOTO_TYPE.OUT);
				g.go();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Builds six digits, each in 0-8 because nextInt(9) excludes 9; e.g. it may return 408172.
	 */
	private String getRandomNo(){
        Random No = new Random();
        String sNo = "";
        for(int i=0;i<6;i++){
        	sNo += No.nextInt(9);
        }
        return sNo;
	}
	
    public void onResume() {
  	  super.onResume();
  	  // Paired with the onPause call below so the analytics agent can track session time for this
  	  // screen.
  	  MobclickAgent.onResume(this);
  	 }
   public void onPause() {
  	  super.onPause();
  	  MobclickAgent.onPause(this);
   }
	
}
