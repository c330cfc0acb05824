/*
 * Screen where the signed-in user changes their password. Three fields take the old password, the
 * new one and a repeat of it. checkValue runs four checks in order and shows a one-button notice
 * for the first that fails; only then is a wait dialog shown and a ModifyRunnable started on a new
 * thread with the cookie, both passwords and mHandler. handleMessage dismisses the current dialog
 * and reacts to msg.what: 1 shows a success dialog that closes the screen, 101 an old-password
 * error dialog that keeps it open, and 118 or 119 a toast. The focus listeners share
 * clearNoticeHover, so only the focused field's label is highlighted.
 */
package cn.zalradex.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import cn.zalradex.data.ToastNotice;

import com.umeng.analytics.MobclickAgent;

public class ModifyPassword extends Activity  
{
	private EditText textOldPassword;
	private TextView textOldPassword_notice;
	private EditText textNewPassword;
	private TextView textNewPassword_notice;
	private EditText textNewPassword_again;
	private TextView textNewPassword_again_notice;
	private Button btnModify;
	/**
	 * Session cookie read once in onCreate and passed to each request.
	 */
	private String Cookies = null;
	private String UserName = null;
	/**
	 * Holds the latest dialog of any kind; each new dialog replaces the reference, and onPause
	 * dismisses and clears it.
	 */
	private JDialog dialog;
	private Context mContext;
	private Handler mHandler;
	private JSession jsession;
	private ToastNotice notice;
	
    private Button btn_titlebar_back = null;
    private TextView text_titlebar_name = null;
    private ImageButton btn_titlebar_option = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ModifyPassword.this;
		setContentView(R.layout.activity_modifypassword);
		// The application object is the session store, so this cast depends on JSession being the
		// app's Application class.
		jsession = (JSession)getApplicationContext();
		UserName = jsession.getSelfName();
		Cookies = jsession.getCookie();
		textOldPassword = (EditText)findViewById(R.id.old_password);
		textOldPassword_notice = (TextView)findViewById(R.id.old_password_notice);
		textNewPassword = (EditText)findViewById(R.id.new_password);
		textNewPassword_notice = (TextView)findViewById(R.id.new_password_notice);
		textNewPassword_again = (EditText)findViewById(R.id.new_password_again);
		textNewPassword_again_notice = (TextView)findViewById(R.id.new_password_again_notice);
		btnModify = (Button)findViewById(R.id.modify_btn);
		// The handler, listeners and title bar are set up after every view is found, since each of
		// them dereferences those fields.
		initHandler();
		initFocusChange();
		initValueChange();
		
		btnModify.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A failing check has already shown its own notice, so the click does nothing
				// more.
				if(checkValue())	
				{		
					dialog = new JDialog(ModifyPassword.this,"",getString(R.string.modifying_password),0,ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
					dialog.show();
			    	// Field text is read at click time, so edits made after this do not change a
			    	// request already sent.
			    	ModifyRunnable mModifyRunnable = new ModifyRunnable(Cookies, 
			    			textOldPassword.getText().toString(),
			    			textNewPassword.getText().toString(),
			    			ModeType.CLASS_NAME.MODIFYPASSWORD,
			    			mHandler);		    	
					// The request runs off the UI thread; its outcome comes back only through
					// mHandler.
					new Thread(mModifyRunnable).start();		
				}
			}
			
		});
		initTitleBar();
	}
	
    private void initTitleBar() {
        btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
        btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
        btn_titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
        });
        btn_titlebar_back.setText(getString(R.string.setting_modifypassword));
    }
    private void goBack(){
    	finish();
    }

	private void initHandler()
	{
		// Built in onCreate on the main thread, so handleMessage runs on the UI thread and may
		// create dialogs.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
		    	// Clears the wait dialog before any outcome is shown; a late message after onPause
		    	// finds it null and skips this.
		    	if(dialog != null)
		    	{
		    		dialog.dismiss();
		    	}
				switch(msg.what)
				{
				case 1:
					// A screen closed while the request ran takes no dialog.
					if (isFinishing()) break;
					String dTitle = getResources().getString(R.string.congratulations)+","+getResources().getString(R.string.modify_success);
					String dContent = getResources().getString(R.string.your)+getResources().getString(R.string.password)+getResources().getString(R.string.modify_success);
					dialog = new JDialog(ModifyPassword.this, dTitle,
							 dContent, 0, ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
					break;
				// Unlike case 1, the error dialog's button only dismisses it, leaving the fields
				// filled so the user can correct the old password and retry.
				case 101:
					if (isFinishing()) break;
					dialog = new JDialog(ModifyPassword.this, getResources().getString(R.string.notice_TITLE),
							 getResources().getString(R.string.password_oldpassword_err), 0, ModeType.DIALOG_TYPE.ERROR_NOTICE);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				// Codes 118 and 119 show only a top toast; the screen stays open.
				case 118:
					notice = new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				//无网络
				case 119:
					notice = new ToastNotice(mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				}
			}
		};
	}
	
	//check if the userinfo is valid
	private boolean checkValue()
	{
		// Any empty field fails first, before the fields are compared with each other.
		if(textNewPassword.getText().length() == 0 || textOldPassword.getText().length() == 0 || textNewPassword_again.getText().length() == 0)
		{
			dialog = new JDialog(ModifyPassword.this,getResources().getString(R.string.notice_TITLE)
					,getString(R.string.password_isnone),0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		} 
		// Mismatch is checked before length, so "abc12" typed twice passes this step and then
		// fails the length check (5 < 6), while "abcdef" and "abcdeg" stop here.
		if(!textNewPassword.getText().toString().equals(textNewPassword_again.getText().toString()))
		{
			dialog = new JDialog(ModifyPassword.this,getResources().getString(R.string.notice_TITLE)
					,getString(R.string.password_isnotsame),0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		}
		// Minimum length is 6 characters: "abcde" (5) is rejected and "abcdef" (6) passes.
		if(textNewPassword.getText().length() < 6)
		{
			dialog = new JDialog(ModifyPassword.this,getResources().getString(R.string.notice_TITLE)
					,getString(R.string.password_tooshort),0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		}
		// Last check: a new password of "abcdef" when the old field also holds "abcdef" is
		// rejected even though it meets every earlier rule.
		if(textNewPassword.getText().toString().equals(textOldPassword.getText().toString()))
		{
			dialog = new JDialog(ModifyPassword.this,getResources().getString(R.string.notice_TITLE)
					,getString(R.string.password_sameasold),0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return false;
		}
		return true;
	}
	
	public void initFocusChange(){
		textOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Each listener first resets all three labels and then highlights its own, so
					// exactly one label looks active after a focus change; reversing the order
					// would erase the new highlight.
					clearNoticeHover();
					textOldPassword.setTextColor(getResources().getColor(R.color.black));
					textOldPassword_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
					textOldPassword_notice.setTextColor(getResources().getColor(R.color.black));
				}
    		}
		});
		textNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clearNoticeHover();
					textNewPassword.setTextColor(getResources().getColor(R.color.black));
					textNewPassword_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
					textNewPassword_notice.setTextColor(getResources().getColor(R.color.black));
				}
    		}
		});
		textNewPassword_again.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clearNoticeHover();
					textNewPassword_again.setTextColor(getResources().getColor(R.color.black));
					textNewPassword_again_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
					textNewPassword_again_notice.setTextColor(getResources().getColor(R.color.black));
				}
    		}
		});
	}
	
	public void initValueChange(){
		// Only the old-password field gets a text watcher; the two new-password fields change
		// colour only through the focus listeners and clearNoticeHover.
		textOldPassword.addTextChangedListener(new TextWatcher(){
				@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
				{
						if(null != textOldPassword.getText() || textOldPassword.getText().length()>0){
						textOldPassword.setTextColor(getResources().getColor(R.color.black));
						  }
				}
				@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
				@Override
			public void afterTextChanged(Editable s) {
			}
				});	
	}
	
	/**
	 * Restores every notice label to the plain background and Textgw style, and greys only fields
	 * that are still empty, so fields with typed text keep their black colour.
	 */
	private void clearNoticeHover(){
		textNewPassword_again_notice.setBackgroundResource(R.drawable.input_notice_bg);
		textNewPassword_notice.setBackgroundResource(R.drawable.input_notice_bg);
		textOldPassword_notice.setBackgroundResource(R.drawable.input_notice_bg);
		textNewPassword_again_notice.setTextAppearance(this,R.style.Textgw);
		textNewPassword_notice.setTextAppearance(this,R.style.Textgw);
		textOldPassword_notice.setTextAppearance(this,R.style.Textgw);
		if(textOldPassword.getText().toString().equals(""))
		{
			textOldPassword.setTextColor(getResources().getColor(R.color.gray));
		}
		if(textNewPassword_again.getText().toString().equals(""))
		{
			textNewPassword_again.setTextColor(getResources().getColor(R.color.gray));
		}
		if(textNewPassword.getText().toString().equals(""))
		{
			textNewPassword.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press closes the screen; repeats from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions open in onResume and close in onPause, so the two calls must stay
		// paired.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		
		// Dismissing here keeps no dialog attached to a paused screen, and nulling it makes a
		// later result skip the dismiss in handleMessage.
		if(dialog!=null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
}
