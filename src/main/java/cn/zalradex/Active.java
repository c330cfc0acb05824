/*
 * Drives a phone-number registration screen: it reads the phone, code and two password fields,
 * sends a six-digit code, and hands the form to a RegisterTask. onCreate must run first, because
 * it fetches the JSession application object, creates the SMS sent and delivered PendingIntents
 * and their receivers, reads registration data from the launching intent's "info" bundle, wires
 * the views to listener classes and creates the Handler that the background tasks report to. The
 * phone field is shared state: validateInput and requestVerifyCode store it, and register reads
 * it. A static timestamp keeps code requests at least 60 seconds apart.
 */
package cn.zalradex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalradex.a.PhoneCheckTask;
import cn.zalradex.a.RegisterTask;
import cn.zalradex.a.SendCodeTask;
import cn.zalradex.data.ButtonId;
import cn.zalradex.data.CallbackHelper;
import cn.zalradex.data.DialogStyle;
import cn.zalradex.data.JSession;
import cn.zalradex.data.LoadingDialog;
import cn.zalradex.data.MessageType;

import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;

public class Active extends Activity {

	/**
	 * defaultPhone is a placeholder number that checkPhone refuses to look up.
	 */
	String phone=null,password=null,token=null,tempName=null,openKey=null,accessSecret=null,verifyCode=null,defaultPhone="10000000000";
	String userName,userId;
	EditText phoneInput,passwordInput,confirmPasswordInput,codeInput;
	TextView phoneLabel,passwordLabel,codeLabel,hintLabel;
	/**
	 * While true, requestVerifyCode refuses to send again; only resetCodeSending clears it.
	 */
	boolean codeSending=false;
	LoadingDialog waitDialog,optionDialog,errorDialog;
	String pendingPhone=null;
	CallbackHelper notice;
	private String inviteNo;
	Button getCodeButton;
	
	private Button confirmButton;
	private String savedPassword="",savedCode="";
	private Button backButton=null;
	private TextView titleView=null;
	private ImageButton helpButton=null;
	
	int flag=0;
	String nickname=null,avatarUrl=null;
	
	String headImage=null;
	int codeLength,pageIndex=0;
	int stepIndex,stepCount;
	
	private String openId=null,accessToken=null;
	private int siteId=0;

	/**
	 * Results of the separate checks in validateInput, kept as fields so they can be read after
	 * the call; checked is reset but never set in this class.
	 */
	boolean passwordValid=false,codeValid=false,phoneValid=false,passwordLengthsMatch=false,hasSavedInfo=false,matchesSaved=false,passwordsMatch=false,checked=false;
	

	private String regNo=null;

	Context context;
	
	
//进行发送验证码
	final void sendVerifyCode(){

		 // Builds the code locally and sends it by SMS. sentIntent and deliveredIntent must
		 // already exist, so this relies on onCreate having run.
		 try { 
        SmsManager smsManager = SmsManager.getDefault(); 
        SecureRandom rand = new SecureRandom();
    	String ver="";
    	// Six draws of nextInt(10) give six digits from 0 to 9, so leading zeros are kept, e.g.
    	// "042917".
    	for (int i = 0; i < 6; i++) {
    		ver+=rand.nextInt(10);
		}
    	
    	verifyCode=ver;
    	// The phone and code go to the session object, whose x() array validateInput and register
    	// read back later.
    	session.a(phone, verifyCode);
    	
        String text  =getResources().getString(R.string.smscontent1)+ver+getResources().getString(R.string.smscontent2);
        
    		// divideMessage splits text longer than one SMS into parts, and each part is sent
    		// separately with the same status intents.
    		for (String msg : smsManager.divideMessage(text)) {
				smsManager.sendTextMessage(phone, null, msg, sentIntent,deliveredIntent);
			}
                    
		} catch (Exception e) {
			notice = new CallbackHelper(context, 48, MessageType.NOPERMISSION_SENDMSG);
			notice.a();
		
			e.printStackTrace();  
		}
		
	}
	// 上次发送验证码的时间
	static long lastSendTime=0;

	PendingIntent sentIntent,deliveredIntent;
	BroadcastReceiver sentReceiver,deliveredReceiver;
	
	/**
	 * Maps 1 to 2 and any other value to 1, e.g. 2 gives 1 and 0 gives 1.
	 */
	public static int flipSimSlot(int curSimSlot){
		return curSimSlot==1?2:1;
	}
	
	// 恢复输入框标签样式，空输入框显示提示文字
	void resetFieldStyles() {
		phoneLabel.setBackgroundResource(2130837719);
		passwordLabel.setBackgroundResource(2130837719);
		codeLabel.setBackgroundResource(2130837719);
		phoneLabel.setTextAppearance(this, 2131427347);
		passwordLabel.setTextAppearance(this, 2131427347);
		codeLabel.setTextAppearance(this, 2131427347);
		// An empty field gets placeholder text and colour written in as real content, not as an
		// Android hint.
		if (phoneInput.getText().toString().equals("")) {
			phoneInput.setText(getResources().getString(2131296478));
			phoneInput.setTextColor(getResources().getColor(2131165188));
		}
		if (codeInput.getText().toString().equals("")) {
			codeInput.setText(getResources().getString(2131296470));
			codeInput.setTextColor(getResources().getColor(2131165188));
		}
	}
	
	// 校验输入，全部通过时返回true
	boolean validateInput() {
		// Every flag is cleared first so results from an earlier call cannot leak into this one.
		passwordValid=false;
		codeValid=false;
		phoneValid=false;
		passwordLengthsMatch=false;
		hasSavedInfo=false;
		matchesSaved=false;
		passwordsMatch=false;
		checked=false;
		String phoneText=phoneInput.getText().toString();
		// Stores the phone for register(), which does not read the input itself.
		phone=phoneText;
		String codeText=codeInput.getText().toString();
		String passwordText=passwordInput.getText().toString();
		String confirmText=confirmPasswordInput.getText().toString();
		String savedPhone=session.x()[0];
		String sentCode=session.x()[1];
		// Phone and code need more than five characters and a leading digit; only the first
		// character is checked, so "1abcdef" passes.
		if(phoneText.length()>5&&Character.isDigit(phoneText.charAt(0)))
			phoneValid=true;
		if(codeText.length()>5&&Character.isDigit(codeText.charAt(0)))
			codeValid=true;
		if(passwordText.length()>5&&confirmText.length()>5)
			passwordValid=true;
		// Equal lengths already follow from passwordsMatch, so this check never changes the result
		// on its own.
		if(passwordText.length()==confirmText.length())
			passwordLengthsMatch=true;
		if(passwordText.equals(confirmText))
			passwordsMatch=true;
		// Fails unless the session holds both a phone and a code. Example: session gives
		// {"13800000000","123456"}, fields hold the same phone and "123456", and both passwords
		// are "abcdef", so it returns true.
		if(savedPhone!=null&&sentCode!=null){
			hasSavedInfo=true;
			if(hasSavedInfo&&savedPhone.equals(phoneText)&&sentCode.equals(codeText))
				matchesSaved=true;
		}
		return passwordValid&&codeValid&&phoneValid&&passwordLengthsMatch&&hasSavedInfo&&matchesSaved&&passwordsMatch;
	}
	
	// 获取验证码，60秒内不能重复发送
	void requestVerifyCode() {
		phone=phoneInput.getText().toString();
		// This needs more than six characters, a stricter rule than validateInput's more than
		// five.
		if(phone.length()>6&&Character.isDigit(phone.charAt(0))&&!codeSending){
			// Whole seconds since the last send. Math.abs treats a clock set back as elapsed time.
			// On the first request lastSendTime is 0, so the gap is huge and the code is sent.
			int elapsed=(int)(Math.abs(lastSendTime-System.currentTimeMillis())/1000L);
			if(elapsed<60){
				// Shows the seconds left. For a send 45.8 s ago, elapsed is 45 and the notice
				// shows "15".
				notice=new CallbackHelper(context, MessageType.LEFTTIME_SENDCHECKCODE, String.valueOf(60-elapsed));
				notice.a();
			}else{
				// The timestamp is set before sending, so a failed send still starts the 60-second
				// wait.
				lastSendTime=System.currentTimeMillis();
				// An 11-character number goes to the background SendCodeTask; any other length is
				// sent from this device through sendVerifyCode.
				if(phone.length()==11)
					new Thread(new SendCodeTask(phone, handler)).start();
				else
					sendVerifyCode();
				waitDialog=new LoadingDialog(this, "", "", 1, DialogStyle.WAIT_BIG_CIRCLE);
				waitDialog.show();
				codeSending=true;
				getCodeButton.setText(getResources().getString(2131296533));
			}
		}else{
			errorDialog=new LoadingDialog(this, getResources().getString(2131296531),
					getResources().getString(2131296530), 1, DialogStyle.ERROR_NOTICE);
			errorDialog.a(ButtonId.BACK).setOnClickListener(new ErrorBackClickListener(this));
			errorDialog.show();
		}
	}
	
	void resetCodeSending() {
		codeSending=false;
	}
	
	void resendToPendingPhone() {
		new Thread(new SendCodeTask(pendingPhone, handler, (byte) 0)).start();
	}

	
//注册
	public final void register() {
		// Dismissing first keeps at most one wait dialog on screen.
		if(waitDialog!=null)
			waitDialog.dismiss();
		DialogStyle dialogStyle = DialogStyle.WAIT_BIG_CIRCLE;

		waitDialog = new LoadingDialog(this, "", "",
				1, dialogStyle);
		waitDialog.show();
		
		password=passwordInput.getText().toString();

		// Three registration paths. A session E() of 2 or 3 with a positive JSession.i() passes
		// that value. Otherwise a positive siteId from the intent passes openId and accessToken.
		// If neither holds, only phone, invite, password and the stored code are sent. All three
		// use session.x()[1] as the code.
		if((session.E()==2||session.E()==3)&&JSession.i()>0){
			RegisterTask registerTask=null;
			registerTask=new RegisterTask(phone,inviteNo,
					password,session.x()[1],JSession.i(),
					handler);
			new Thread(registerTask).start();
		}
		else if(siteId>0)
			new Thread(new RegisterTask(phone,inviteNo,
					password,session.x()[1],openId,accessToken,siteId,handler)).start();
		else
			new Thread(new RegisterTask(phone,inviteNo,
					password,session.x()[1],handler)).start();
		
		
	}
	
	
	
	//验证用户名
	public final void checkPhone(String phone) {
		

		// Short-circuit order matters: length is checked before charAt(0), so an empty string
		// returns without an exception.
		if (phone.length()<=5||!Character.isDigit(phone.charAt(0))||defaultPhone.equals(phone))
			return;
	
		new Thread(new PhoneCheckTask(phone, handler)).start();

	}
	
	/**
	 * 退出对话框
	 */
	public final void showExitDialog() {
		// Both earlier dialogs are dismissed so the exit dialog never stacks on top of another.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}

		if (optionDialog != null) 
			optionDialog.dismiss();

		optionDialog = new LoadingDialog(
				Active.this,
				getResources().getString(
						R.string.alert_dialog_question_exitapp),
				"", 1,
				DialogStyle.OPTION_CUSTOM_THREEBUTTON);

		// 取消
		optionDialog.a(ButtonId.CANCEL).setOnClickListener(
				new CancelClickListener(Active.this));

		optionDialog.a(ButtonId.BTNONE).setText(
				getResources()
						.getString(R.string.btn_close));
		optionDialog.a(ButtonId.BTNONE).setOnClickListener(new NoneButtonListener(Active.this));

		optionDialog.a(ButtonId.BTNTWO).setText(
				getResources().getString(R.string.btn_ok));
		optionDialog.a(ButtonId.BTNTWO).setOnClickListener(
				new TwoButtonListener(Active.this));

		optionDialog.show();
		
	}
	
	//初始化
	 @Override 
	 protected void onCreate(Bundle savedInstanceState){
	  super.onCreate(savedInstanceState);
	
	context=this;
	
	// The application object must be a JSession, or this cast throws ClassCastException.
	session = (JSession) getApplicationContext();
	
	// Both PendingIntents broadcast custom actions that the receivers registered here pick up;
	// onDestroy unregisters the receivers.
	sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(
			"SENT_SMS_ACTION"), 0);
	sentReceiver=new SentReceiver(this);
	registerReceiver(sentReceiver, new IntentFilter("SENT_SMS_ACTION"));

	deliveredIntent = PendingIntent.getBroadcast(this, 0,
			new Intent("DELIVERED_SMS_ACTION"), 0);
	deliveredReceiver=new DeliveredReceiver(this);
	registerReceiver(deliveredReceiver, new IntentFilter("DELIVERED_SMS_ACTION"));
	
	Bundle bundle=new Bundle();
	
	// Replaces the empty Bundle just created; a missing "info" extra leaves null, which the
	// fallbacks below handle.
	bundle=this.getIntent().getBundleExtra("info");
	
	// Without a bundle, the strings become "" and siteId 0, so the later length checks and the
	// siteId test still work.
	regNo=(bundle==null)?"":bundle.getString("RegNo");
	inviteNo=(bundle==null)?"":bundle.getString("InviteNo");
	savedCode=(bundle==null)?"":bundle.getString("Code");
	savedPassword=(bundle==null)?"":bundle.getString("Password");
	siteId=(bundle==null)?0:bundle.getInt("SiteId");
	
	if(siteId>0){
		// siteId can only be positive when the bundle exists, so reading from it here cannot hit a
		// null bundle.
		openId=bundle.getString("OpenId");
		accessToken=bundle.getString("AccessToken");
	}

	setContentView(R.layout.register);


	phoneInput=(EditText)findViewById(R.id.murmur);
	inviteNoLabel=(TextView)findViewById(R.id.varhint);
	passwordInput=(EditText)findViewById(R.id.hname);
	confirmPasswordInput=(EditText)findViewById(R.id.hvon);
	codeInput=(EditText)findViewById(R.id.hpass);
	
	// A supplied registration number of more than five characters is shown and locked against
	// editing.
	if(regNo.length()>5){
		phoneInput.setText(regNo);
		phoneInput.setFocusable(false);
		phoneInput.setClickable(false);
		phoneInput.setLongClickable(false);
	}
	
	if(inviteNo.length()>5)
		inviteNoLabel.setText(getResources().getString(R.string.inviter)+inviteNo+getResources().getString(R.string.inviter_coin));
	
	if(savedPassword.length()!=0)
		passwordInput.setText(savedPassword);
	
	if(savedCode.length()!=0)
		codeInput.setText(savedCode);
	
	getCodeButton=(Button)findViewById(R.id.send);
	getCodeButton.getBackground().setAlpha(200);
	hintLabel=(TextView)findViewById(R.id.vard);

	phoneLabel=(TextView)findViewById(R.id.kummer);
    passwordLabel=(TextView)findViewById(R.id.passwordlabel);
    
    codeLabel=(TextView)findViewById(R.id.codelebal);
	backButton = (Button) findViewById(R.id.progressBack);
	

	phoneInput.setOnFocusChangeListener(new PhoneFocusListener(this));
	passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
	confirmPasswordInput.setOnFocusChangeListener(new ConfirmFocusListener(this));
	codeInput.setOnFocusChangeListener(new CodeFocusListener(this));
	phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
	codeInput.addTextChangedListener(new CodeTextWatcher(this));
	
	 if (regNo != null) {
         phoneInput.setText(regNo);
     }

     confirmButton=(Button)findViewById(R.id.submit);
     backButton.setOnClickListener(new NextClickListener(this));
	
    titleView=(TextView)findViewById(R.id.titleText);
    titleView.setText(getString(R.string.title_register));
    confirmButton.setOnClickListener(new SubmitClickListener(this));
    getCodeButton.setOnClickListener(new GetCodeClickListener(this));
     
     // Every SendCodeTask, PhoneCheckTask and RegisterTask started in this class reports through
     // this handler.
     handler=new SendHandler(this);
      
	  }
	 private TextView inviteNoLabel;
	 @Override 
	 public boolean  onCreateOptionsMenu(Menu menu) { 
	  // Adds no items; returning true still allows a menu.
	  return  true; 
	 } 
	 

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregisters the two receivers registered in onCreate, so the activity does not leak
			// them.
			unregisterReceiver(deliveredReceiver);
			unregisterReceiver(sentReceiver);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first press is caught and opens the exit dialog; repeats from a held key go
			// to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
				showExitDialog();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Pause and resume are reported to Umeng analytics so it can time the screen.
			MobclickAgent.onPause(this);
		}
		 
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}

		/**
		 * Set in onCreate and used by the code send, validation and registration steps.
		 */
		JSession session;
		int retryCount=0,pendingCount=0;
		Handler handler;
		

}
