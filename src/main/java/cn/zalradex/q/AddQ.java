/*
 * Lets a user write a question, or a feedback message, with a title, content and emoticons; in
 * question mode they can also offer oil and deposit amounts and post anonymously. Title and
 * content are saved to per-user SharedPreferences after every edit and restored on open.
 * Submitting validates the text, shows a wait dialog and runs SendQuestionRunnable on a new
 * thread, which reports back through mHandler by message code. On success the handler stores the
 * returned item in QKeyList, clears the draft and deducts the paid amounts from the session.
 * Layout resizes are also routed through the handler to show or hide the title field.
 */
package cn.zalradex.q;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.ResizeLayout.ResizeLayout;
import cn.zalradex.Threads.SendQuestionRunnable;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.QItem;
import cn.zalradex.data.QKeyList;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.emotion.DefaultEmotePagerAdapter;
import cn.zalradex.emotion.EmotionParser;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddQ extends Activity{
	/**
	 * Chosen from the "info" extra: a "from" value of 1 gives LISTCOMMUNITY, any other value
	 * MYFEEDBACK. It picks the view set, the draft file, the submit path and where goBack returns
	 * to.
	 */
	private ModeType.CLASS_NAME From;
	private JDialog dialog;
	private Handler mHandler;
	private EditText textTitle=null;
	private EditText textContent=null;
	private TextView textTitle_bg=null;
	private TextView textContent_bg=null;
	private LinearLayout addPricePanel=null;
	private EditText textOil=null;
	private EditText textDeposit=null;
	private Button btnAddPrice=null;
	private Button btnAddCryptonym=null;
	private Button btnAddPhoto;
	private Button btnAddFace;
	
	/**
	 * Static, so they are cleared in onDestroy only when they still belong to this instance.
	 */
	private static RelativeLayout addEmotePanel;
	private static ViewPager Emotions; 
	private CirclePageIndicator circleIndicator_emote;
	private String Cookies=null;
	private String Title=null;
	private String Content=null;
	private final int BIGGER=1;
	private final int SMALLER=0;
	private String UserName = null;
	/**
	 * Counts resize callbacks; the first two only lay out the screen, so 301 messages are sent
	 * only from the third one on.
	 */
	private int CountFocus = 0;
	private int blogId=0;
	private int userId=0;
	private int userGender=0;
	private static final String defaultName="WenWen";
	private DisplayMetrics dm = new DisplayMetrics();
	private ToastNotice notice;
	private Context mContext;
	private String[] emotionTexts;
	/**
	 * Amounts parsed at submit and subtracted from the session balances in clearSubmitData after a
	 * success.
	 */
	private int paid_oil=0;
	private int paid_deposit=0;
	/**
	 * Anonymous flag, flipped by btnAddCryptonym and sent only in question mode.
	 */
	private boolean Cryptonym=false;
	/**
	 * Category name from the extras, stored with the new item in QKeyList on success.
	 */
	private String Tags=null;
	private int CateId=0;

	private JSession jsession;
	/*标题栏*/
	private Button btn_titlebar_back=null;
	private TextView text_titlebar_name=null;
	private Button btn_titlebar_option=null;
@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		// Runs before the views exist because From and Tags must be set before any init method or
		// draft access.
		initExtras();
		setContentView(R.layout.activity_addq);
		 jsession = (JSession) getApplicationContext();
		 
	
		UserName = jsession.getSelfName();
		Cookies = jsession.getCookie();
		blogId=jsession.getblogId();
		userId=jsession.getuserId();
		userGender = jsession.getuserGender();
		this.dm = getResources().getDisplayMetrics();
		Bundle b = new Bundle();
		b =  this.getIntent().getBundleExtra("info");
		if(b != null){
			this.From = b.getInt("from") == 1 ? ModeType.CLASS_NAME.LISTCOMMUNITY
					: ModeType.CLASS_NAME.MYFEEDBACK;
		};
		
		// initResize must come first: it finds textTitle and textContent, which initEmotion hands
		// to the emote adapter and initTextView fills from the draft.
		initResize();
		initEmotion();
		initTextView();
		initHandler();
		// Only question mode wires the price and anonymous buttons; in feedback mode
		// addPricePanel, textOil and textDeposit stay null, so every use of them checks From.
		if(From==ModeType.CLASS_NAME.LISTCOMMUNITY){
			initNormalView();
		}else{
			initSystemView();
		}
		initTitleBar();
	}
	private void initExtras(){
		Bundle b = new Bundle();
		b =  this.getIntent().getBundleExtra("info");
		if(b != null){		
		this.From = b.getInt("from") == 1 ? ModeType.CLASS_NAME.LISTCOMMUNITY
				: ModeType.CLASS_NAME.MYFEEDBACK;
		this.Tags=b.getString("CateName");
		this.CateId=b.getInt("CateId");
		};
	}
	private void initTitleBar(){
		btn_titlebar_back=(Button)findViewById(R.id.titlebar_back);
		btn_titlebar_option=(Button)findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				goBack();								
			}			
		});
		btn_titlebar_back.setText(getString(R.string.q_ADDQUESTION));
		btn_titlebar_option.setText(getString(R.string.submit));
		btn_titlebar_option.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// checkValue stores the whitespace-stripped Title and Content that are sent below.
				if(checkValue()){					
					if(From==ModeType.CLASS_NAME.LISTCOMMUNITY){	
						// An empty box counts as 0; for example oil "20" and deposit "" send 20
						// and 0.
						paid_oil=textOil.getText().toString().length()!=0?Integer.parseInt(textOil.getText().toString()):0;		
						paid_deposit=textDeposit.getText().toString().length()!=0?Integer.parseInt(textDeposit.getText().toString()):0;
						showWait();
						// The runnable reports its outcome to mHandler; the wait dialog shown just
						// before is dismissed there.
						SendQuestionRunnable sendQ=new SendQuestionRunnable(Cookies,Title,Content,Cryptonym,paid_oil,paid_deposit,2,mHandler,From);
						Thread t=new Thread(sendQ);
						t.start();
					}else if(From==ModeType.CLASS_NAME.MYFEEDBACK){
						showWait();
						SendQuestionRunnable sendQ=new SendQuestionRunnable(Cookies,Title,Content,mHandler,From);
						Thread t=new Thread(sendQ);
						t.start();
					}
				}
			}			
		});
	}
	/**
	 * Leaves the screen toward whichever screen opened it, as recorded in From.
	 */
	private void goBack(){
		GOTO g = new GOTO(this, ModeType.CLASS_NAME.ADDQ, From,
				ModeType.GOTO_TYPE.OUT);
			g.go();	
	}
	/**
	 * Returns true only when content is non-empty after blanks are removed. An empty title blocks
	 * question mode with code 153, while feedback mode fills in the user's name plus the q_system
	 * text. An empty content posts code 154 and returns false. The fields are reset to "" so the
	 * hint text shows again.
	 */
	private boolean checkValue(){
		boolean filled=false;
		Title=AddQ.replaceBlank(textTitle.getText().toString());
		int tl=Title.length();
		Content=AddQ.replaceBlank(textContent.getText().toString());
		Message msg=new Message();
		if(tl==0){
			if(From==ModeType.CLASS_NAME.LISTCOMMUNITY){				
				msg.what=153;
				textTitle.setText("");
				mHandler.sendMessage(msg);
				return filled;
			}else if(From==ModeType.CLASS_NAME.MYFEEDBACK){
				textTitle.setText(jsession.getSelfName()+getString(R.string.q_system));				
				Title=AddQ.replaceBlank(textTitle.getText().toString());
			}
		}	
		if(Content.length()==0){
			msg.what=154;
			textContent.setText("");
			mHandler.sendMessage(msg);
			
		}else{
			filled=true;
		}		
		return filled;
	}
	
	private void showWait(){
		dialog=new JDialog(this,"",getString(R.string.q_submitting),0,ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
		dialog.show();
	}
	/**
	 * Every message except 301 first dismisses the current dialog, which closes the submit wait
	 * dialog whatever the result code is.
	 */
	private void initHandler(){
		this.mHandler = new Handler() {
			public void handleMessage(Message msg) { 
				Bundle lmsg = msg.getData();
				if (dialog!=null&&msg.what!=301) {
					dialog.dismiss();
				}
				switch (msg.what) {
				case 1://提问成功
					// Refreshes the cached cookie from the session after a success.
					Cookies=jsession.getCookie();
					List<QItem>Q=new ArrayList<QItem>();
					Q=lmsg.getParcelableArrayList("msgData");
						/*调取QItem*/
						QItem q=Q.get(0);
						if(q!=null){
							QKeyList.getInstance().addItem(q);
							QKeyList.getInstance().addItem(q, defaultName,Tags);
						}

					String dTitle=getResources().getString(R.string.notice_TITLE_SUCCESS);
					String dContent=getResources().getString(R.string.dear)+UserName+","
							+getResources().getString(R.string.q_submitok);
					dialog=new JDialog(AddQ.this,dTitle,dContent,0,ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
					
					// The back button of the success dialog goes to the community list with
					// addSuccess set to true.
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							Bundle b=new Bundle();
							b.putBoolean("addSuccess", true);
							GOTO g = new GOTO(AddQ.this, ModeType.CLASS_NAME.ADDQ,
									ModeType.CLASS_NAME.LISTCOMMUNITY,
									ModeType.GOTO_TYPE.OUT,b);
							
								g.go();
							dialog.dismiss();
						}							
					});
					dialog.show();
					// Draft and inputs are cleared only after a confirmed success, so a failed
					// send keeps the text.
					clearDraft();
					clearSubmitData();
					break;
				case 119://未连网
					notice=new ToastNotice(mContext, Gravity.TOP,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 118://登入超时
					notice=new ToastNotice(mContext, Gravity.TOP,ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 153://缺少标题
					dialog=new JDialog(AddQ.this, getResources().getString(R.string.notice_TITLE), getString(R.string.q_notitle), 0,
							ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);				
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							dialog.dismiss();
						}							
					});
					dialog.show();
					break;
				case 154://缺少内容
					dialog=new JDialog(AddQ.this, getResources().getString(R.string.notice_TITLE),getString(R.string.q_nocontent),0,
							ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							dialog.dismiss();
						}							
					});
					dialog.show();
					break;
				case 155://油不够
					// arg1 carries the user's current oil, which is shown and also written into
					// the session.
					int ne_oil=msg.arg1;
					dialog=new JDialog(AddQ.this, getResources().getString(R.string.notice_TITLE),
							getString(R.string.q_oil_isnotenough)+getString(R.string.your_own)+String.valueOf(ne_oil)+getString(R.string.Num)+getString(R.string.Oil),
							0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							dialog.dismiss();
						}							
					});
					dialog.show();
					jsession.setOil(ne_oil);
					break;
				
				case 156://定金不够
					// arg1 carries the user's current deposit, shown and stored in the session in
					// the same way.
					int ne_deposit=msg.arg1;
					dialog=new JDialog(AddQ.this, getResources().getString(R.string.notice_TITLE),
							getString(R.string.q_deposit_isnotenough)+getString(R.string.your_own)+String.valueOf(ne_deposit)+getString(R.string.Num)+getString(R.string.Deposit),
							0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							dialog.dismiss();
						}							
					});
					dialog.show();
					jsession.setDeposit(ne_deposit);
					break;
				case 172://问题重复
					dialog=new JDialog(AddQ.this, getResources().getString(R.string.notice_TITLE),getString(R.string.q_repeated),0,
							ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));

					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							dialog.dismiss();
						}							
					});
					dialog.show();
					break;
					
				// 301 comes from the resize listener: arg1 1 means the layout grew, 0 means it
				// shrank, and -1 means it changed too little and is ignored.
				case 301://软键盘状态变化
					if(msg.arg1==1){
						//布局变高（软键盘收起），显示title
						textTitle.setVisibility(View.VISIBLE);
						textTitle_bg.setVisibility(View.VISIBLE);
					}else{
						//如果title没有获得焦点，并且title高度大于Content的1/2，则隐藏
						if(msg.arg1==0&&!textTitle.isFocused()&&textTitle.getHeight()*2>textContent.getHeight()){
							textTitle.setVisibility(View.GONE);
							textTitle_bg.setVisibility(View.GONE);
						}
					}
					break;
					
				}
			}
		};
	}
	/**
	 * Subtracts what was paid from the session balances, for example oil 50 minus paid 10 gives
	 * 40. This must run before paid_oil and paid_deposit are reset to 0 at the end.
	 */
	private void clearSubmitData(){
		int user_oil=jsession.user_oil;
		int user_deposit=jsession.user_deposit;
		
		user_oil-=paid_oil;	
		user_deposit-=paid_deposit;
		
		jsession.setOil(user_oil);
		jsession.setDeposit(user_deposit);
		
		if(From==ModeType.CLASS_NAME.LISTCOMMUNITY){
			textDeposit.setText("");
			textOil.setText("");	
			Cryptonym=false;
		}
		textTitle.setText("");
		textContent.setText("");
		Title=null;
		Content=null;
		paid_oil=0;
		paid_deposit=0;
	}
	private void initEmotion(){
		circleIndicator_emote=(CirclePageIndicator)this.findViewById(R.id.circleindicator_emote);
		addEmotePanel = (RelativeLayout) this.findViewById(R.id.addEmotePanel);
		Emotions = (ViewPager) this.findViewById(R.id.EmoteViewPager);
		// The adapter gets textContent, which is why initResize has to run before this.
		DefaultEmotePagerAdapter emotionAdapter=new DefaultEmotePagerAdapter(this,this.textContent);
		Emotions.setAdapter(emotionAdapter);
		
		circleIndicator_emote.setViewPager(Emotions);
		btnAddFace=(Button)this.findViewById(R.id.btnAddFace);
		btnAddFace.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				displayEmotion();
				// Hides the keyboard so the emoticon panel takes its place.
				hideInput(textContent);
			}		
		});
	}
	private void displayEmotion(){
		// Toggles between showing and hiding, based on whether the panel is visible now.
		if(AddQ.addEmotePanel.isShown()){
			hideEmotion();
		}else{
			showEmotion();
		}
	}
	private void showEmotion(){
		AddQ.Emotions.setVisibility(View.VISIBLE);
		AddQ.addEmotePanel.setVisibility(View.VISIBLE);
		btnAddFace.setBackgroundResource(R.drawable.add_face_focused);
		// Only question mode has a price panel; it closes so the two panels never show together.
		if(this.From==ModeType.CLASS_NAME.LISTCOMMUNITY){
			hideAddPrice();
		}
	}
	private void hideEmotion(){
		AddQ.Emotions.setVisibility(View.GONE);
		AddQ.addEmotePanel.setVisibility(View.GONE);
		btnAddFace.setBackgroundResource(R.drawable.add_face);
	}
	private void displayAddPrice(){
		if(addPricePanel.isShown()){
			hideAddPrice();
		}else{
			showAddPrice();
		}
		// Opening or closing the price panel always hides the emoticons.
		hideEmotion();
	}
	/**
	 * After closing, the button icon shows whether an amount is set. Both boxes empty gives the
	 * normal icon; either box above 0 gives the pressed icon. Non-empty boxes that are all zero
	 * leave the icon as it was.
	 */
	private void hideAddPrice(){
		addPricePanel.setVisibility(View.GONE);	
		//若没有油和定金，
		if(textOil.getText().toString().length()==0&&textDeposit.getText().toString().length()==0){
			btnAddPrice.setBackgroundResource(R.drawable.add_price_normal);
		}else{
			if(textOil.getText().toString().length()!=0&&Integer.parseInt(textOil.getText().toString())>0){
				btnAddPrice.setBackgroundResource(R.drawable.add_price_pressd);
			}
			if(textDeposit.getText().toString().length()!=0&&Integer.parseInt(textDeposit.getText().toString())>0){
				btnAddPrice.setBackgroundResource(R.drawable.add_price_pressd);
			}
		}
	}
	private void showAddPrice(){
		addPricePanel.setVisibility(View.VISIBLE);
	}
	private void initResize(){
		textTitle = (EditText) this.findViewById(R.id.title);
		textContent = (EditText) this.findViewById(R.id.content);	
		textContent.setFocusable(true);
		textTitle_bg = (TextView) this.findViewById(R.id.title_bg);
		textContent_bg = (TextView) this.findViewById(R.id.content_bg);		
		// The listener sits on the ResizeLayout that contains content_bg, which resizes when the
		// soft keyboard opens or closes.
		ResizeLayout layout = (ResizeLayout) this
				.findViewById(R.id.content_bg).getParent();
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			public void OnResize(int w, int h, int oldw, int oldh) {		
				int change=-1;
				// The threshold is 55 scaled pixels plus rounding; for example scaledDensity 2.0
				// gives 111 px. Only a change in height larger than this counts.
				int titleHeight=(int)(dm.scaledDensity*55+1.5f);
				
				// For example, with oldh 1200 and h 700, the height dropped by more than 111, so
				// change is 0 and the keyboard is taken as opened.
				if(h < oldh-titleHeight){
					change=0;
				}
				if(h >oldh+titleHeight){
					change=1;
				}
				if(CountFocus>1){
					Message msg=new Message();
					msg.what=301;
					msg.arg1=change;
					mHandler.sendMessage(msg);
				}
				CountFocus++;
			}
		});	
	}
	/**
	 * Feedback mode hides the price and anonymous buttons and disables their clicks.
	 */
	private void initSystemView(){
		btnAddPrice=(Button)this.findViewById(R.id.btnAddPrice);
		btnAddCryptonym=(Button)this.findViewById(R.id.btnAddCryptonym);
		btnAddPrice.setVisibility(View.GONE);
		btnAddCryptonym.setVisibility(View.GONE);
		btnAddPrice.setClickable(false);
		btnAddCryptonym.setClickable(false);
	}
	
	private void initNormalView(){
		btnAddPrice=(Button)this.findViewById(R.id.btnAddPrice);
		btnAddCryptonym=(Button)this.findViewById(R.id.btnAddCryptonym);
		addPricePanel=(LinearLayout)this.findViewById(R.id.addPricePanel);
		textOil=(EditText)this.findViewById(R.id.Oil);
		textDeposit=(EditText)this.findViewById(R.id.Deposit);
		
		btnAddPrice.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				displayAddPrice();
			}			
		});
		btnAddCryptonym.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(Cryptonym){
					btnAddCryptonym.setBackgroundResource(R.drawable.add_cryptonym_normal);
					Cryptonym=false;
				}else{
					btnAddCryptonym.setBackgroundResource(R.drawable.add_cryptonym_pressed);
					Cryptonym=true;
				}
			}			
		});
	}
	/**
	 * Restores the saved draft; getDraft defaults both fields to "", so the length checks cannot
	 * see null. Restored content goes through EmotionParser.replace so emoticons show again. The
	 * setText calls here also fire the watchers added below only if those are attached first,
	 * which they are not, so nothing is saved back yet.
	 */
	private void initTextView(){
		Bundle Draft=new Bundle();
		Draft=this.getDraft();
		String t=Draft.getString("title");
		String c=Draft.getString("content");
		if(t.length()>0){
			textTitle.setText(t);
			textTitle_bg.setText("");
		}
		if(c.length()>0){
			EmotionParser emotionParser=new EmotionParser(this);
			textContent.setText(emotionParser.replace(c));
			textContent.requestFocus();
			textContent_bg.setBackgroundResource(R.drawable.input_pressed);
			textContent_bg.setText("");
		}
		textContent.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				hideEmotion();
				textContent_bg.setBackgroundResource(R.drawable.input_pressed);
				textTitle_bg.setBackgroundResource(R.drawable.input_normal);
				
				//隐藏title输入框
				if(textTitle.getHeight()*2>textContent.getHeight()){
					textTitle.setVisibility(View.GONE);
					textTitle_bg.setVisibility(View.GONE);
				}
			}			
		});
		textTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				hideEmotion();
				textTitle_bg.setBackgroundResource(R.drawable.input_pressed);
				textContent_bg.setBackgroundResource(R.drawable.input_normal);
			}	
		});
		textContent.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					textContent_bg.setBackgroundResource(R.drawable.input_pressed);
					textTitle_bg.setBackgroundResource(R.drawable.input_normal);
					hideEmotion();			
					//隐藏title输入框
					if(textTitle.getHeight()*2>textContent.getHeight()){
						textTitle.setVisibility(View.GONE);
						textTitle_bg.setVisibility(View.GONE);
					}
				}
			}	
		});
		textTitle.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					textTitle_bg.setBackgroundResource(R.drawable.input_pressed);
					textContent_bg.setBackgroundResource(R.drawable.input_normal);
					hideEmotion();				
				}
			}	
		});
		// The *_bg TextViews act as hints behind the inputs: the hint text is cleared while text
		// exists and restored when the field is emptied. Each change also rewrites the draft.
		textTitle.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(textTitle.getText()!=null&&textTitle.getText().length()>0){
					textTitle_bg.setText("");
				}else if(textTitle.getText()==null||textTitle.getText().length()==0){
					textTitle_bg.setText(getResources().getString(R.string.q_TITLE));
				}
			}	
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {		
			}	
			public void afterTextChanged(Editable s) {
				saveDraft();
			}
		});
		textContent.addTextChangedListener(new TextWatcher() {	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(textContent.getText()!=null&&textContent.getText().length()>0){
					textContent_bg.setText("");
				}else if(textContent.getText()==null||textContent.getText().length()==0){
					textContent_bg.setText(getResources().getString(R.string.q_CONTENT));
				}
			}	
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}	
			public void afterTextChanged(Editable s) {
				saveDraft();
			}
		});

	}

	/**
	 * Reports InputMethodManager.isActive(), meaning some view is currently active for the input
	 * method.
	 */
	public boolean softInputShow(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen=imm.isActive();
		return isOpen;
	}
	public void hideInput(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	}
	/**
	 * Each user has their own draft file per mode, named from userId: question mode and the
	 * default case share one file, and feedback mode uses another. commit writes the file
	 * synchronously.
	 */
	public void saveDraft(){
		SharedPreferences sharedPreferences;
		switch (this.From) {
		case LISTCOMMUNITY:
			sharedPreferences= this.getSharedPreferences("zalradex_qdraft_u"+this.userId, MODE_PRIVATE);
			break;
		case MYFEEDBACK:
			sharedPreferences= this.getSharedPreferences("zalradex_feedbackdraft_u"+this.userId, MODE_PRIVATE);
			break;
		
		default:
			sharedPreferences= this.getSharedPreferences("zalradex_qdraft_u"+this.userId, MODE_PRIVATE);
			break;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("title", this.textTitle.getText().toString());
		editor.putString("content", this.textContent.getText().toString());
		editor.commit();
	}

	/**
	 * Uses the same file choice as saveDraft, so a draft written in one mode is read back only in
	 * that mode.
	 */
	public Bundle getDraft(){
		SharedPreferences sharedPreferences;
		Bundle b=new Bundle();
		switch (this.From) {
		case LISTCOMMUNITY:
			sharedPreferences= this.getSharedPreferences("zalradex_qdraft_u"+this.userId, MODE_PRIVATE);
			break;
		case MYFEEDBACK:
			sharedPreferences= this.getSharedPreferences("zalradex_feedbackdraft_u"+this.userId, MODE_PRIVATE);
			break;
		
		default:
			sharedPreferences= this.getSharedPreferences("zalradex_qdraft_u"+this.userId, MODE_PRIVATE);
			break;
		}
		if(sharedPreferences!=null){
			String title = sharedPreferences.getString("title", "");
			String content = sharedPreferences.getString("content", "");
			b.putString("title", title);
			b.putString("content",content);		
			return b;
		}else{			
			return b;
		}
	}
	/**
	 * Writes empty strings rather than removing the keys, so getDraft then returns "" for both
	 * fields.
	 */
	public void clearDraft(){
		SharedPreferences sharedPreferences;
		switch (this.From) {
		case LISTCOMMUNITY:
			sharedPreferences= this.getSharedPreferences("zalradex_qdraft_u"+this.userId, MODE_PRIVATE);
			break;
		case MYFEEDBACK:
			sharedPreferences= this.getSharedPreferences("zalradex_feedbackdraft_u"+this.userId, MODE_PRIVATE);
			break;
		
		default:
			sharedPreferences= this.getSharedPreferences("zalradex_qdraft_u"+this.userId, MODE_PRIVATE);
			break;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("title", "");
		editor.putString("content", "");
		editor.commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		 boolean flag = false; 
		 //判断是否是返回键
		 if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){ 
			 goBack();
			 flag = true;  
		 }  
		    
		 if(!flag)    
		   flag = super.onKeyDown(keyCode, event);//让系统处理  
		    
		 return flag;  
		}
	
	/**
	 * Removes every whitespace character, so "How do I \n fix this" becomes "HowdoIfixthis". A
	 * null input returns "".
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	@Override
	protected void onResume() {   
		super.onResume();
		// Starts the MobclickAgent analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static views only if they were created by this instance, so a newer AddQ's
		// panel is not cleared and this activity's views are not kept referenced after it is
		// destroyed.
		if (addEmotePanel != null && addEmotePanel.getContext() == this) {
			addEmotePanel = null;
			Emotions = null;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Dismisses any open dialog when leaving the foreground, so it does not stay attached to
		// the paused window.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
