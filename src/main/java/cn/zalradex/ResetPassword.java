/*
 * Runs a password reset by phone: the user enters a phone number, asks for an SMS check code,
 * types the new password twice and confirms. Each server call runs as a ResetPasswordRunnable on a
 * new thread. The result comes back to mHandler as a numeric message code, and the handler closes
 * the waiting dialogs and shows a toast or dialog. checkValue fills the shared validity flags that
 * alertNoticeError then reads, so it has to run first. The back key and the title-bar button both
 * open the same exit dialog.
 */
package cn.zalradex;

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
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalradex.Threads.ResetPasswordRunnable;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;

import com.umeng.analytics.MobclickAgent;

public class ResetPassword extends Activity{
	protected boolean FromRegButton = false;
	/**
	 * Set to true when an SMS request thread starts and set back to false by every handler
	 * message. While it is true, sendCheckSMS refuses a second request.
	 */
	private boolean sendCheckING = false;
	private ShowDialog sdialog;
	private EditText usertel,userpassword,userpassword_again,checkcode;
	private TextView usertel_notice,userpassword_notice,userpasswordagain_notice,sendcode_status;
	private Button resetbtn;
	private Button sendcode,btn_reset_byemail = null;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private JDialog dialog,dialog_wait,dialog_checkNo;
	private ToastNotice notice;
	private JSession jsession;
	private Context mContext;

	
	
	/**
	 * Phone number sent to the server. sendCheckSMS sets it when a code is requested, and
	 * checkValue overwrites it when validation passes, so the reset uses the number as last
	 * validated.
	 */
	private String RegTelNo;
	/**
	 * openid, access_token and siteid come from the optional "info" bundle in onCreate. Without
	 * that bundle they stay null, null and 0.
	 */
	private String openid = null;
	private String access_token = null;
	private String password;
	private int siteid = 0;
	/**
	 * Check code captured when the confirm dialog is built, not when the user confirms.
	 */
	private String cCode = null;
	/**
	 * Flags written by checkValue and read by alertNoticeError to list each failed rule. IFCHECK
	 * is set only when the server reports that the code was sent.
	 */
	boolean HAVE_PASSWORD_OK = false;
	boolean HAVE_CHECKCODE_OK = false;
	boolean	HAVE_TELNO_OK = false;
	boolean PASSWORD_LENGTH_OK = false;
	boolean IFCHECK = false;
	boolean CHECKCODE_OK = false;
	boolean PASSWORD_OK = false;
	boolean GENDER_OK = false;

	private Handler mHandler;		
	/**
	 * Set in onDestroy so that messages from a worker thread still running afterwards show nothing
	 * on the closed screen.
	 */
	private boolean destroyed = false;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {    
    	super.onCreate(savedInstanceState);  
		mContext = this;

		// The bundle is optional, and getInt gives 0 when "SiteId" is missing.
		Bundle b = this.getIntent().getBundleExtra("info");
		if (b != null) {
			openid = b.getString("OpenId");
			access_token = b.getString("AccessToken");
			siteid	= b.getInt("SiteId");
		}
		
		
		// The cast only works if the application object is a JSession. Otherwise it throws
		// ClassCastException.
		jsession = ((JSession) getApplicationContext()); 
    	setContentView(R.layout.activity_resetpassword);
    	usertel = (EditText) this.findViewById(R.id.user_tel);
    	userpassword = (EditText) this.findViewById(R.id.user_password);
    	userpassword_again = (EditText) this.findViewById(R.id.user_password_again);
    	sendcode = (Button) this.findViewById(R.id.sendcode);
    	sendcode.getBackground().setAlpha(200);
    	checkcode = (EditText) this.findViewById(R.id.checkcode);
    	usertel_notice = (TextView)this.findViewById(R.id.user_tel_notice);
    	userpassword_notice = (TextView) findViewById(R.id.user_password_notice);
    	userpasswordagain_notice = (TextView)this.findViewById(R.id.user_password_again_notice);
    	btn_titlebar_back = (Button) this.findViewById(R.id.titlebar_back);
    	btn_reset_byemail = (Button) this.findViewById(R.id.reset_byemail);
    	sendcode_status = (TextView) this.findViewById(R.id.sentcode_status);
    	resetbtn = (Button) this.findViewById(R.id.reset_btn);
		// Listener setup needs the view fields found above, so these calls must come after the
		// findViewById lookups.
		initButtonFocus();	
		initValueChange();	
		//************************点击按钮************************// 
		btn_reset_byemail.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View view) {
				GOTO g = new GOTO(ResetPassword.this,
						ModeType.CLASS_NAME.RESETPASSWORD,
						ModeType.CLASS_NAME.RESETPASSWORD_EMAIL,
						ModeType.GOTO_TYPE.IN);
				g.go();

				
			}
		});
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {	
				// Back does not close the screen directly. It asks through the exit dialog first.
				NoticeOpenSMS();
			}
		});	
		// The title-bar back button also serves as the screen's title label.
		btn_titlebar_back.setText(getString(R.string.password_reset));
    	resetbtn.setOnClickListener(new View.OnClickListener() {			
    		public void onClick(View view) {
    			gotoResetPassword(false);
    		
    			
    		}
    	});
    	sendcode.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			sendCheckSMS();

    	    	
    		}
    	});
		// A Handler built without a Looper binds to the thread running onCreate, the main thread.
		// That lets results posted from worker threads update views here.
		mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (destroyed)
						return;
					msg.getData();
					// Every message, whatever its code, closes both waiting dialogs and releases
					// sendCheckING. Even an unlisted code therefore re-enables sending.
					if(dialog_wait != null)
						dialog_wait.dismiss();
					if(sdialog != null)
						sdialog.dismiss();
					sendCheckING = false;
					// Codes handled: 1 reset done, 0 code sent, 166 send error, 167 code passed,
					// 169 number not registered, 119 network error. Any other code gets only the
					// cleanup above.
					switch(msg.what){
						case 1:
							//Reseting Success...                    									
							String dTitle = getString(R.string.congratulations)+","+getString(R.string.oprate_success);
							String dContent = getString(R.string.your)+getString(R.string.password_resetsuccess);
							dialog = new JDialog(ResetPassword.this, 
									dTitle, 
									dContent, 
									0, 
									ModeType.DIALOG_TYPE.SUCCESS_NOTICE);									
							dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setText(getString(R.string.JUMPTOLOGIN));
							dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// The phone number goes to the login screen under "Tel".
									Bundle b = new Bundle();
									b.putString("Tel", usertel.getText().toString());
									GOTO g = new GOTO(ResetPassword.this, 
											ModeType.CLASS_NAME.RESETPASSWORD ,
											ModeType.CLASS_NAME.LOGIN,
											ModeType.GOTO_TYPE.OUT,
											b);
									g.go();
								}
							});
							dialog.show();								
							break;
						case 167:
							//CheckCode_Passed...
							notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.CHECKCODE_PASSED);
							notice.Show();	
							break;
						case 166:
							//CheckCode_SendError...
							notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PASSWORD_CHECKCODESEND_ERROR);
							notice.Show();	
							break;
						case 169:
							notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.TELNUMBER_ISNOTEXIST);
							notice.Show();									
							break;
						case 0:
							//CheckCode Send Sucess
							IFCHECK = true;
							notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.CHECKMSG_SENDOK);
							notice.Show();	
							break;
						case 119:
							notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
							notice.Show();							
							break;							
    				}

				}
        };	    	
    }
    //******************Reset Password Method************************//
    
    public void gotoResetPassword(boolean force){
		if(dialog_wait != null)
			dialog_wait.dismiss();
		//Check All the Value is Valid or Not//			
		 if(checkValue()){
			 if (dialog != null) {
					dialog.dismiss();
			 }
			 // The code is read now, but the password is read only when the user confirms. An edit
			 // in between changes the password that is sent but not the code.
			 cCode = checkcode.getText().toString();
			 String dtitle = getString(R.string.password_reset_confirm);
			 dialog = new JDialog(ResetPassword.this, dtitle, "", 1, ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
			 dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(getResources().getString(R.string.password_reset));
			 dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						dialog.dismiss();
						// This wait dialog stays up until mHandler gets any reply.
						dialog_wait = new JDialog(ResetPassword.this,"", "", 1, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE);
						dialog_wait.show();	
						password = userpassword.getText().toString();	
						// The four-argument constructor performs the reset. The two-argument form
						// in sendCheckSMS only requests the SMS.
						ResetPasswordRunnable reset = new ResetPasswordRunnable(RegTelNo,cCode,password,mHandler);
						new Thread(reset).start();
					}
				});
			 dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						dialog.dismiss();
					}
				});
			 dialog.show();	
		}
		else{
			//show the dialog to alert user
			alertNoticeError();
		}
    }
    
    private void alertNoticeError(){
    	
		if(dialog_wait != null)
			dialog_wait.dismiss();
    	String dtitle = getResources().getString(R.string.password_notokforreset);
    	// One line per failed flag. For example, tel "12345" (5 chars), code "123456" and
    	// passwords "abcdef"/"abcdeg" fail only HAVE_TELNO_OK and PASSWORD_OK, which gives two
    	// lines.
    	String dcontent =  ((HAVE_TELNO_OK)?"":(getResources().getString(R.string.reg_HAVE_TELNO_ERROR)+"\n")) +
    					   ((HAVE_PASSWORD_OK)?"":(getResources().getString(R.string.reg_HAVE_PASSWORD_ERROR)+"\n")) +
    					   ((HAVE_CHECKCODE_OK)?"":(getResources().getString(R.string.reg_HAVE_CHECKCODE_ERROR)+"\n"))+ 
    					   ((PASSWORD_LENGTH_OK)?"":(getResources().getString(R.string.reg_PASSWORD_LENGTH_ERROR)+"\n")) +
    					   ((PASSWORD_OK)?"":(getResources().getString(R.string.reg_PASSWORD_ERROR)+"\n"));
		dialog = new JDialog(ResetPassword.this, 
				dtitle, 
				dcontent, 
				1, 
				ModeType.DIALOG_TYPE.ERROR_NOTICE);
		dialog.show();
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();					
			}
		});
    }

    private boolean checkValue(){
    	// Every flag is cleared first so that no result from an earlier call carries over.
    	HAVE_PASSWORD_OK = HAVE_CHECKCODE_OK = HAVE_TELNO_OK = PASSWORD_LENGTH_OK = CHECKCODE_OK =  PASSWORD_OK = false;		
    	String regno = usertel.getText().toString();
    	String ccode = checkcode.getText().toString();
    	String pword = userpassword.getText().toString();
    	String pword_again = userpassword_again.getText().toString();   
    	
    	//These Values need check
    	String jregno = jsession.getregisterCheckInfo()[0];
    	String jccode = jsession.getregisterCheckInfo()[1];

    	//Check TelNumber
    	if((regno.length()>5)&&(Character.isDigit(regno.charAt(0)))){
    		HAVE_TELNO_OK = true;
    	}
    	//Check Checkcode
    	if((ccode.length()>5)&&(Character.isDigit(ccode.charAt(0)))){
    		HAVE_CHECKCODE_OK = true;
    	}
    	//Both Password have value
    	if((pword.length()>5)&&(pword_again.length()>5)){    
    		HAVE_PASSWORD_OK = true;
    	}
    	//Password length is equal
    	if(pword.length() == pword_again.length()){
    		 PASSWORD_LENGTH_OK = true;
    	}
    	//Password value is Equal
    	if(pword.equals(pword_again)){
    		 PASSWORD_OK = true;
    	}
    	//CheckCode is OK
    	if((jregno!=null) && (jccode!=null) && IFCHECK){
    		if((jregno.equals(regno)) && (jccode.equals(ccode))){
    			CHECKCODE_OK = true;
    		}
    	}
    	//All the value is true
    	if( HAVE_PASSWORD_OK && HAVE_CHECKCODE_OK && HAVE_TELNO_OK && PASSWORD_LENGTH_OK && PASSWORD_OK){
    		RegTelNo = regno;    	
    		return true;
    	}
    	else
    		return false;
    }

    /**
     * Puts the three notice labels back to their normal look. It also refills an empty phone or
     * code field with gray prompt text, which the focus listeners clear again.
     */
    private void clearNoticeHover(){
    	usertel_notice.setBackgroundResource(R.drawable.input_notice_bg);
    	userpassword_notice.setBackgroundResource(R.drawable.input_notice_bg);
    	userpasswordagain_notice.setBackgroundResource(R.drawable.input_notice_bg);

    	usertel_notice.setTextAppearance(ResetPassword.this, R.style.Textgw);
    	userpassword_notice.setTextAppearance(ResetPassword.this, R.style.Textgw);
    	userpasswordagain_notice.setTextAppearance(ResetPassword.this, R.style.Textgw);
    	if(usertel.getText().toString().equals("")){
        	// The color is set after setText because setText fires the text watcher, which turns
        	// the text black. Setting gray afterwards keeps the prompt gray.
        	usertel.setText(getResources().getString(R.string.input_usertel));
        	usertel.setTextColor(getResources().getColor(R.color.gray));
    	}
    	if(checkcode.getText().toString().equals("")){
    		checkcode.setText(getResources().getString(R.string.checkcode));
    		checkcode.setTextColor(getResources().getColor(R.color.gray));
    	}
    }
   
    //**************Button Hover**************Start****************//
    private void initButtonFocus(){
    	usertel.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){					
					clearNoticeHover();
					usertel_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
					usertel_notice.setTextColor(getResources().getColor(R.color.black));

					// The field is cleared only when it still holds the exact prompt, so typed
					// input survives a refocus.
					if(usertel.getText().toString().equals(getResources().getString(R.string.input_usertel)))
						((EditText)v).setText("");
				}
			}
    	});
    	userpassword.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						clearNoticeHover();
						userpassword_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
						userpassword_notice.setTextColor(getResources().getColor(R.color.black));
					}
			}
    	});    
    	userpassword_again.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						clearNoticeHover();
						userpasswordagain_notice.setBackgroundResource(R.drawable.input_notice_hover_bg);
						userpasswordagain_notice.setTextColor(getResources().getColor(R.color.black));
					}
			}
    	});     	
    	checkcode.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This runs on both gaining and losing focus. clearNoticeHover first puts the
				// prompt into an empty field, and the test below then removes it, so an empty code
				// field ends up empty either way. The prompt comes back the next time another
				// field's listener calls clearNoticeHover.
				clearNoticeHover();
				if(((EditText)v).getText().toString().equals(getResources().getString(R.string.checkcode)))
					((EditText)v).setText("");
			}
    	}); 
    }
    
    public void initValueChange(){
    	usertel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		
				// Any text change turns the text black, so typed input is never shown in the
				// prompt's gray.
				if((usertel.getText()!=null)||(usertel.getText().length()>0)){
					usertel.setTextColor(getResources().getColor(R.color.black));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
      	checkcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		
				if((checkcode.getText()!=null)||(checkcode.getText().length()>0)){
					checkcode.setTextColor(getResources().getColor(R.color.black));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
    	
    }
    //**************Backkey Onkey**************Start****************//
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back is handled. Repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			NoticeOpenSMS();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void sendCheckSMS(){
    	RegTelNo = usertel.getText().toString();
    	// Needs more than 6 characters, one more than checkValue requires. "138001" passes
    	// checkValue but is refused here, while "1380013" passes both. A request still in flight
    	// also leads to this same dialog.
    	if((RegTelNo.length()>6)&&(Character.isDigit(RegTelNo.charAt(0)))&&(!sendCheckING)){
        	sdialog = new ShowDialog(mContext,
    					ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,
    					ModeType.OPTION_TYPE.SEND_CHECKSMS);
    		sdialog.show();
    		// Set before the thread starts so that a quick second tap finds it already true.
    		sendCheckING = true;	
    		
    		//Send Check To Server;
  	
    		ResetPasswordRunnable reset = 
    				new ResetPasswordRunnable(RegTelNo,mHandler);
    		new Thread(reset).start();		

    	}
    	else{
    		//show dialog to Check
    		String dtitle = getResources().getString(R.string.please_check);
        	String dcontent = getResources().getString(R.string.checkcode_noTel);
        	dialog_checkNo = new JDialog(ResetPassword.this, 
    				dtitle, 
    				dcontent, 
    				1, 
    				ModeType.DIALOG_TYPE.ERROR_NOTICE);
        	dialog_checkNo.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dialog_checkNo.dismiss();					
    			}
    		});
        	dialog_checkNo.show();
    	}
    }
    
    @Override
    public void onDestroy(){
    	// removeCallbacksAndMessages(null) drops the queued messages. The flag covers messages
    	// that a still-running thread posts later.
    	destroyed = true;
    	mHandler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }
	public void NoticeOpenSMS(){
		// Open dialogs are closed first so the exit dialog does not stack on top of them.
		if(dialog_wait != null)
			dialog_wait.dismiss();
		if (dialog != null) {
			dialog.dismiss();
		}	
		dialog = new JDialog(ResetPassword.this,
				getString(R.string.EXIT_NOTICE_LOOKCHECKCODE), "", 1,
        		ModeType.DIALOG_TYPE.OPTION_CUSTOM_THREEBUTTON);
        dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE)
		.setText(getResources().getString(R.string.EXIT_NOTICE_OPENSMS));
		// The first button gets its text but is then hidden, so only Cancel and the exit-to-login
		// button remain visible.
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setVisibility(View.GONE);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO)
		.setText(getResources().getString(R.string.EXIT_NOTICE_EXITRESETPASSWORD));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				GOTO g = new GOTO(ResetPassword.this,
						ModeType.CLASS_NAME.RESETPASSWORD,
						ModeType.CLASS_NAME.LOGIN,
						ModeType.GOTO_TYPE.OUT);
				g.go();
			}
		});
		dialog.show();
	}
		
	// Umeng analytics session tracking
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
