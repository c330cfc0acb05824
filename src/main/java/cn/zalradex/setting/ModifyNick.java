/*
 * Screen where the signed-in user changes their nickname. onCreate reads the cookie and current
 * name from the application's JSession and prefills the field, using a placeholder string when no
 * name is stored. Tapping the modify button runs checkValue, shows a wait dialog and starts a
 * ModifyRunnable on a new thread with the entered text and mHandler. handleMessage then dismisses
 * the current dialog and acts on msg.what: on 1 it writes the new name into the session and shows
 * a success dialog whose button closes the screen. The single dialog field is shared by every
 * dialog this screen opens.
 */
package cn.zalradex.setting;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.ModifyRunnable;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ToastNotice;

import com.umeng.analytics.MobclickAgent;

public class ModifyNick extends Activity 
{
	private EditText textUserNick;
	private TextView textUserNick_notice;
	private Button btnModify;
	/**
	 * Session cookie read once in onCreate and handed unchanged to each ModifyRunnable.
	 */
	private String Cookies = null;
	/**
	 * Name read at creation and used only to prefill the field; checkValue compares against the
	 * session's live value instead.
	 */
	private String UserName = null;
	/**
	 * Holds whichever dialog is current (wait, notice or success); each new dialog replaces the
	 * reference, so handleMessage and onPause only ever dismiss the latest one.
	 */
	private JDialog dialog;
	private JSession jsession;
	
	private static final String TAG = "ModifyNick";
	private Context mContext;
	private Handler mHandler;
	private ToastNotice notice;
	
    private Button btn_titlebar_back = null;
    private TextView text_titlebar_name = null;
    private ImageButton btn_titlebar_option = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mContext = ModifyNick.this;
		setContentView(R.layout.activity_modifynick);
		// The application object doubles as the session store, so this cast depends on JSession
		// being the app's Application class.
		jsession = (JSession)getApplicationContext();
		Cookies = jsession.getCookie();
		UserName = jsession.getSelfName();
		textUserNick = (EditText)findViewById(R.id.user_nick);
		textUserNick_notice = (TextView)findViewById(R.id.user_nick_notice);
		btnModify = (Button)findViewById(R.id.modify_btn);		
		// A null or empty stored name falls to the else branch, so the field is never left blank
		// on entry.
		if(UserName != null && UserName.length()>0)
		{
			textUserNick.setText(UserName);
		}
		else 
		{
			// The placeholder is real text in the field; initFocusChange clears it when the field
			// gains focus.
			textUserNick.setText(getResources().getString(R.string.nickname_isnone));
		}
		
		initHandler();
		
		btnModify.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Nothing is sent unless checkValue passes; a failing check has already shown its
				// own notice dialog.
				if(checkValue())	
				{	
					dialog = new JDialog(ModifyNick.this,"",getString(R.string.modifying_nick),0,ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
					dialog.show();
			    	// Reads the field at click time, so later edits do not affect a request
			    	// already started.
			    	ModifyRunnable mModifyRunnable = new ModifyRunnable(Cookies, 
			    			textUserNick.getText().toString(),ModeType.CLASS_NAME.MODIFYNICK,mHandler);
					// The request runs off the UI thread; only mHandler brings its outcome back to
					// this screen.
					new Thread(mModifyRunnable).start();		
				}
			}
			
		});

		initFocusChange();
		initValueChange();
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
        btn_titlebar_back.setText(getString(R.string.setting_modifynick));
    }
    private void goBack(){
    	finish();
    }
    
	@Override
	protected void onDestroy() 
	{
		Log.i(TAG, "ModifyNick onDestroy");
		super.onDestroy();
	}
	
	private void initHandler()
	{
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and may
		// touch views and dialogs.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
		    	// Removes the wait dialog before any outcome is shown; after onPause the field is
		    	// null and this step is skipped.
		    	if(dialog != null)
		    	{
		    		dialog.dismiss();
		    	}		    	
				switch(msg.what)
				{
				case 1:
					// The session is updated before the finishing check, so the new name is stored
					// even when no dialog can be shown.
					jsession.setSelfName(textUserNick.getText().toString(),true);
					// A screen closed while the request ran takes no dialog.
					if (isFinishing()) break;
					String dTitle = getString(R.string.congratulations)+","+getString(R.string.modify_success);
					String dContent = getString(R.string.your)+getString(R.string.nickname)+getString(R.string.modify_success);
					dialog = new JDialog(ModifyNick.this, dTitle,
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
				case 118:
					// Codes 118 and 119 show a top toast only, leaving the screen open so the user
					// can try again.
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
		// Order of checks: an empty field is rejected first, then a name equal to the one stored
		// in the session.
		if(textUserNick.getText().length() == 0)
		{
			dialog = new JDialog(ModifyNick.this,getResources().getString(R.string.notice_TITLE)
					,getString(R.string.nickname_isnone),0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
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
		// Compares with the session's current name, not UserName, so a name saved by an earlier
		// success here also counts as unchanged.
		if(textUserNick.getText().toString().equals(jsession.getSelfName()))
		{
			dialog = new JDialog(ModifyNick.this,getResources().getString(R.string.notice_TITLE)
					,getString(R.string.nickname_issame),0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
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
	
	public void initFocusChange()
	{
		textUserNick.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Only the placeholder string is cleared; a real stored name stays so the user
					// can edit it.
					if(textUserNick.getText().toString().equals(getResources().getString(R.string.nickname_isnone))){
						textUserNick.setText("");
					}
					// Switches the field and its label to the highlighted look while the field has
					// focus.
					textUserNick.setTextColor(getResources().getColor(R.color.black));
					textUserNick_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
					textUserNick_notice.setTextColor(getResources().getColor(R.color.black));
				}
			}});
	}
	
	public void initValueChange()
	{
		textUserNick.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(null != textUserNick.getText() || textUserNick.getText().length()>0){
					textUserNick.setTextColor(getResources().getColor(R.color.black));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press closes the screen; repeated key events from a held key go to the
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
		// Analytics sessions are opened in onResume and closed in onPause, so the two calls must
		// stay paired.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		
		// Dismissing here keeps no dialog attached to a paused screen, and nulling it makes a late
		// result skip the dismiss in handleMessage.
		if(dialog!=null)
		{
			dialog.dismiss();
			dialog = null;
		}

	}
}
