/*
 * Runs the screen for writing a forum post: a title and body, optional photos, emoticons, a
 * Cryptonym toggle and, when opened from an event, a tag spinner. onCreate reads the session and
 * the "info" extras, then builds the views in an order where later steps use fields set by earlier
 * ones, and restores a per-user draft that every edit rewrites in SharedPreferences. Submitting
 * checks the fields, joins the session's photo ids and starts a SendQuestionRunnable on a new
 * thread. Its results come back as messages to one Handler, which closes the wait dialog and shows
 * success or error dialogs. The photo grid and the returned-intent path share the session's diary
 * photo list.
 */
package cn.zalradex.q;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.SendQuestionRunnable;
import cn.zalradex.data.ActivityResult;
import cn.zalradex.data.EventItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.QItem;
import cn.zalradex.data.QKeyList;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.emotion.DefaultEmotePagerAdapter;
import cn.zalradex.emotion.EmotionParser;
import cn.zalradex.image.PhotoItemAdapter;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddBBS extends Activity implements  View.OnClickListener {
	private Context mContext;
	private EditText textTitle = null;
	private EditText textContent = null;
	private TextView textTitle_bg = null;
	private TextView textContent_bg = null;
	private GridView photosView = null;
	private PhotoItemAdapter photosAdapter;
	private Button btnAddPhoto = null;
	private Button btnAddCryptonym = null;
	private Button btnAddFace = null;
	private  CirclePageIndicator  circleIndicator_emote;
	/**
	 * Session cookie passed to the sender thread; it is read again from the session after each
	 * successful submit.
	 */
	private String Cookies = null;
	private String Title = null;
	private String Content = null;
	private final int BIGGER = 1;
	private final int SMALLER = 0;

	private String UserName = null;
	private JDialog dialog;

	private int CountFocus = 0;
	private ShowDialog sdialog = null;
	private int blogId = 0;
	private int userId = 0;
	private int userGender = 0;
	private DisplayMetrics dm = new DisplayMetrics();
	private int paid_oil = 0;
	private int paid_deposit = 0;
	private String[] emotionTexts;
	private String spDir;
	private ToastNotice notice;
	/**
	 * Flag flipped by the Cryptonym button and sent with the post; a successful community post
	 * resets it to false.
	 */
	private boolean Cryptonym = false;
	private PhotoItem pi;
	/**
	 * Backs the photo grid adapter. It holds the session's chosen photos followed by pi, which
	 * initPhotos and onNewIntent keep as the last entry.
	 */
	private List<PhotoItem> listphotoTemp = new ArrayList<PhotoItem>();
	private JSession jsession;
	private RelativeLayout addEmotePanel;
	private ViewPager Emotions;
	private Handler mHandler;
	/**
	 * Where the screen was opened from. It chooses the view setup, whether submit sends anything
	 * and where goBack returns.
	 */
	private ModeType.CLASS_NAME From;
	private EventItem event;
	private final int GET_IMAGE_VIA_CAMERA = 99;
	private final int GET_IMAGE_VIA_ALBUM = 100;
	private Spinner tagSpinner;
	/**
	 * Tag sent with the post: the category name, or the chosen event tag when the screen is opened
	 * from an event.
	 */
	private String Tags = "";
	private int CateId = 0;
	private String CateName = null;
	private String defaultName = "BBS";
	private String bbsHolderTitle;
	private String bbsHolderContent;
	//titlebar
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private Button btn_titlebar_option = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_addbbs);
		jsession = JSession.getInstance();
		pi = new PhotoItem(GET_IMAGE_VIA_CAMERA);
		/*
		 * 获取session中的内容
		 */
		UserName = jsession.getSelfName();
		Cookies = jsession.getCookie();
		blogId = jsession.getblogId();
		userId = jsession.getuserId();
		userGender = jsession.getuserGender();
		this.dm = getResources().getDisplayMetrics();
		spDir = jsession.getDir(2);
		//判别调用来源
		initExtras();

		// initExtras has already set From and the placeholder strings, which initResize writes
		// into the hint views.
		initResize();
        initEmotion();
		//Handler的处理
		initHandler();
		//照片处理
		initPhotos();
		
		// initTextView uses the fields bound by initResize, and it uses From from initExtras to
		// find the draft file.
		initTextView();
		
		// Only community posts get the Cryptonym toggle; other sources hide both the photo and
		// Cryptonym buttons.
		if(From == ModeType.CLASS_NAME.LISTCOMMUNITY){
			initNormalView();
		}else{
			initSystemView();
		}

		initTitleBar();
	}


	/**
	 * Runs only for an event. It splits the event's tag string on commas into spinner entries and
	 * preselects the first; for example, "run,walk" gives two entries and Tags "run".
	 */
	private void initSpinnerTags(){
		tagSpinner = (Spinner)findViewById(R.id.tag_event);
		if(event!=null){
			tagSpinner.setVisibility(View.VISIBLE);
			final String[] event_tags = event.getTag().split(",");
			Tags = event_tags[0].toString();
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, event_tags){
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					// Each dropdown row is inflated fresh; only the row at the selected position
					// gets the highlight color, the white background and its icon.
					View view = getLayoutInflater().inflate(R.layout.layout_spinner, parent, false);
					TextView label = (TextView)view.findViewById(R.id.label);
					label.setText(getItem(position));
					
					if (tagSpinner.getSelectedItemPosition() == position) {
						label.setTextColor(getResources().getColor(R.color.cheng));
						view.setBackgroundColor(getResources().getColor(R.color.white));
						view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
					}
					return view;
				}
			};

			tagSpinner.setAdapter(adapter);
			tagSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(position>=0 && position< event_tags.length){
						Tags = event_tags[position].toString();
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {} 
			});
		}
	}

	/**
	 * Reads the "info" bundle. A normal open picks LISTCOMMUNITY when "from" is 1 and MYFEEDBACK
	 * otherwise, and takes the category. An event open always uses LISTCOMMUNITY, builds the
	 * EventItem from the same bundle and sets up the tag spinner. Each branch picks its own
	 * placeholder texts.
	 */
	private void initExtras(){
		Bundle b = new Bundle();
		b = getIntent().getBundleExtra("info");
		if(b != null){
			Boolean isFromEvent = b.getBoolean("fromEvent",false);
			if (!isFromEvent){
				From = ((b.getInt("from",0) == 1) ? ModeType.CLASS_NAME.LISTCOMMUNITY : ModeType.CLASS_NAME.MYFEEDBACK);
				Tags = b.getString("CateName");
				CateName = b.getString("CateName");
				CateId = b.getInt("CateId");
				bbsHolderContent = getString(R.string.bbs_CONTENT);
				bbsHolderTitle = getString(R.string.bbs_TITLE);
			}else{
				From = ModeType.CLASS_NAME.LISTCOMMUNITY;
				event =new EventItem(b);
				bbsHolderContent = getString(R.string.event_CONTENT);
				bbsHolderTitle = getString(R.string.event_TITLE);
				initSpinnerTags();
			}
		}

	}
	/**
	 * Seeds the grid with pi when the list is empty, so the grid starts with at least that one
	 * entry.
	 */
	private void initPhotos(){
		if(listphotoTemp.size()==0){
			listphotoTemp.add(pi);
		}

		btnAddPhoto = (Button) findViewById(R.id.btnAddPhoto);
		photosView = (GridView) findViewById(R.id.photos);

		// Touching the grid closes the keyboard and the emoticon panel; returning false lets the
		// grid still handle the touch.
		photosView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideInput(v);
				hideEmotion();
				return false;
			}
		});

		btnAddPhoto.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
			}

		});

		// The adapter is given mHandler, so initHandler has to run before initPhotos, as it does
		// in onCreate.
		photosAdapter = new PhotoItemAdapter(this,mHandler,listphotoTemp);
		photosView.setAdapter(photosAdapter);

	}
	/**
	 * Clears both the local list and the session's photo list, so a later reader of the session
	 * list starts empty.
	 */
	protected void onDestroy() {
		super.onDestroy();
		listphotoTemp.clear();
		jsession.getDiaryPicTemp().clear();
	}
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Both fields are unfocused on every resume; the focus listeners act only on gaining
		// focus, so this changes no highlights.
		if (textContent.isFocused()) {
			textContent.clearFocus();
		}


		if (textTitle.isFocused()) {
			textTitle.clearFocus();
		}

	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		// Dismissed dialogs are set to null, so the handler's null checks skip them if a message
		// arrives while the screen is paused.
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
		if(sdialog!=null){
			sdialog.dismiss();
			sdialog = null;
		}
	}
	
	private void initTitleBar(){
		btn_titlebar_back = (Button)findViewById(R.id.titlebar_back);
		btn_titlebar_option = (Button)findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				goBack();
			}
		});

		// When opened from an event, the back button is labelled with the event title.
		if(event==null){
			btn_titlebar_back.setText(getString(R.string.q_ADDBBS));
		}else{
			btn_titlebar_back.setText(event.getTitle());
		}
		btn_titlebar_option.setText(getString(R.string.submit));

		btn_titlebar_option.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				if(checkValue()){
					String photo = "";
					// Joins the photo ids from the session list with commas and no trailing comma:
					// ids 7 and 9 give "7,9", one id gives "7", and no photos give an empty
					// string.
					int size = jsession.getDiaryPicTemp().size();
					for (int i = 0; i < size; i++) {
						if (size == 1) {
							photo += ((PhotoItem) jsession.getDiaryPicTemp().get(i)).getPhotoId();
						} else {
							if (i == size - 1) {
								photo += ((PhotoItem) jsession.getDiaryPicTemp().get(i)).getPhotoId();
							} else {
								photo += ((PhotoItem) jsession.getDiaryPicTemp().get(i)).getPhotoId() + ",";
							}
						}
					}
					// The raw field text is sent, not the whitespace-stripped copy checkValue
					// made; the stripping only decides whether a field is empty.
					Title = textTitle.getText().toString();
					Content = textContent.getText().toString();
					if(From == ModeType.CLASS_NAME.LISTCOMMUNITY){
						int type = 5;
						// showWait sets dialog, which the handler dismisses when the thread's
						// reply arrives, unless that reply is 301.
						showWait();
						SendQuestionRunnable sendQ = new SendQuestionRunnable(Cookies, Title , Content , photo,Tags,Cryptonym,type,CateId,mHandler,From);
						// The network call runs off the UI thread; its results return only as
						// mHandler messages.
						new Thread(sendQ).start();
					}else if(From == ModeType.CLASS_NAME.MYFEEDBACK){

					}

				}
			}

		});
	}

	/**
	 * Leaves this screen toward the source recorded in From; both the title-bar back button and
	 * the back key use it.
	 */
	private void goBack(){
		GOTO g = new GOTO(this,ModeType.CLASS_NAME.ADDBBS,From,ModeType.GOTO_TYPE.OUT);
		g.go();
	}

	/**
	 * Validates after removing all whitespace, so "  \n" counts as empty. An empty title stops a
	 * community post with message 153. For MYFEEDBACK, an empty title is instead filled with the
	 * user's name plus a fixed suffix, and the check continues. An empty body sends 154. Returns
	 * true only when the body has text.
	 */
	private boolean checkValue(){
		boolean z = false;
		Title = replaceBlank(textTitle.getText().toString());
		Content = replaceBlank(textContent.getText().toString());
		// One Message serves whichever error is found; at most one is sent, because the community
		// title branch returns before the body check.
		Message msg = new Message();
     	if(Title.length() == 0){
			if(From == ModeType.CLASS_NAME.LISTCOMMUNITY){
				//无标题
				msg.what = 153;
				// Clearing the field also fires its TextWatcher, which restores the placeholder
				// and saves the draft.
				textTitle.setText("");
				mHandler.sendMessage(msg);
				return z;
			}else if(From == ModeType.CLASS_NAME.MYFEEDBACK){
				textTitle.setText(jsession.getSelfName() + getString(R.string.q_system));
			}

		}

		if(Content.length() == 0){
			//无内容
			msg.what = 154;
			textContent.setText("");
			mHandler.sendMessage(msg);
		}else{
			 z = true;
		}

		return z;
	}


	private void showWait(){
		dialog = new JDialog(this,"",getString(R.string.q_submitting),0,ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
		dialog.show();
	}

	/**
	 * One Handler on the UI thread receives the submit thread's replies and the validation
	 * messages. Every message first dismisses any open dialogs, except 301, which leaves them
	 * showing.
	 */
	private void initHandler(){
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				Bundle lmsg = msg.getData();
				//消息301时不关闭对话框
				if(dialog!=null){
					if(msg.what !=301){
						dialog.dismiss();
					}

				}
				if(sdialog!=null){
					if(msg.what !=301){
						sdialog.dismiss();
					}

				}
				switch(msg.what){
				// On success, the first QItem in "msgData" is added to QKeyList twice: once
				// plainly and once under defaultName and the category name. A success dialog
				// follows, and its back button returns to the community list with "addSuccess" set
				// to true.
				case 1:
					//提交成功
					Cookies = jsession.getCookie();
					ArrayList<QItem> qList = new ArrayList<QItem>();
					qList = lmsg.<QItem>getParcelableArrayList("msgData");
					QItem qbbs = qList.get(0);
					if(qbbs != null){
						QKeyList.getInstance().addItem(qbbs);
						QKeyList.getInstance().addItem(qbbs,defaultName,CateName);
					}
					String dTitle = getResources().getString(R.string.notice_TITLE_SUCCESS);
					String dContent = getResources().getString(R.string.dear) + UserName + "," +getResources().getString(R.string.bbs_submitok);
					dialog = new JDialog(AddBBS.this,dTitle,dContent,0,ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putBoolean("addSuccess", true);
							GOTO g = new GOTO(AddBBS.this,ModeType.CLASS_NAME.ADDBBS,ModeType.CLASS_NAME.LISTCOMMUNITY,ModeType.GOTO_TYPE.OUT,b);
							g.go();
							dialog.dismiss();
						}
					});
					dialog.show();
					// The draft is cleared before the fields are emptied. Emptying them fires
					// saveDraft, which writes the same empty strings, so the stored draft stays
					// empty.
					clearDraft();
					clearSubmitData();
					break;
				case 153:
					dialog = new JDialog(AddBBS.this,getResources().getString(R.string.notice_TITLE),getString(R.string.q_notitle),0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				case 154:
					dialog = new JDialog(AddBBS.this,getResources().getString(R.string.notice_TITLE),getString(R.string.q_nocontent),0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				case 155:
					//油量不足
					int ne_oil = msg.arg1;
					dialog = new JDialog(AddBBS.this,getResources().getString(R.string.notice_TITLE),getString(R.string.q_oil_isnotenough) + getString(R.string.your_own) + String.valueOf(ne_oil) + getString(R.string.Num) + getString(R.string.Oil),0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					jsession.setOil(ne_oil);
					break;
				case 156:
					//存款不足
					int ne_deposit = msg.arg1;
					dialog = new JDialog(AddBBS.this,getResources().getString(R.string.notice_TITLE),getString(R.string.q_deposit_isnotenough) + getString(R.string.your_own) + String.valueOf(ne_deposit) + getString(R.string.Num) + getString(R.string.Deposit),0,ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					jsession.setDeposit(ne_deposit);
					break;
				case 9000:
					//选择照片
					chosePhoto();
					break;
				// 119 and 118 show a toast at the top for the NETCONNECT_ERROR and LOGIN_TIMEOUT
				// notice types.
				case 119:
					notice = new ToastNotice(AddBBS.this.mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 118:
					notice = new ToastNotice(AddBBS.this.mContext,Gravity.TOP,ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				}
			}
		};
	}
	/**
	 * Subtracts paid_oil and paid_deposit from the session balances; for example, oil 100 with
	 * paid_oil 10 becomes 90. When both are 0, the balances are written back unchanged. Then
	 * resets the form fields and the paid counters for the next post.
	 */
	private void clearSubmitData(){
		int user_oil = (jsession.user_oil - paid_oil);
		int user_deposit = (jsession.user_deposit - paid_deposit);
		jsession.setOil(user_oil);
		jsession.setDeposit(user_deposit);
		if(From == ModeType.CLASS_NAME.LISTCOMMUNITY){
			Cryptonym = false;
		}
		textTitle.setText("");
		textContent.setText("");
		Title = null;
		Content = null;
		paid_oil = 0;
		paid_deposit = 0;
	}
	
	
	/**
	 * The emoticon pager adapter is given textContent, so initResize must bind that field first,
	 * as onCreate does.
	 */
	private void initEmotion(){
		 circleIndicator_emote = (CirclePageIndicator) findViewById(R.id.circleindicator_emote);
		 addEmotePanel = (RelativeLayout) findViewById(R.id.addEmotePanel);
		 Emotions = (ViewPager) findViewById(R.id.EmoteViewPager);
		 
		 DefaultEmotePagerAdapter emotionAdapter = new DefaultEmotePagerAdapter(this, textContent);
		 Emotions.setAdapter(emotionAdapter);
		 circleIndicator_emote.setViewPager(Emotions);
		 
		 btnAddFace = (Button) findViewById(R.id.btnAddFace);
		 btnAddFace.setOnClickListener(new View.OnClickListener(){

					// Opens or closes the panel and always closes the keyboard as well.
					public void onClick(View v) {
						displayEmotion();
						hideInput(textContent);
					}
		 }
		 );
	}
	
	/**
	 * Toggles on isShown, which is false while the panel or any of its parents is hidden.
	 */
	private void displayEmotion(){
		if(addEmotePanel.isShown()){
			hideEmotion();
		}else{
			showEmotion();	
		}	
	}
	
	private void showEmotion(){
		Emotions.setVisibility(View.VISIBLE);
		addEmotePanel.setVisibility(View.VISIBLE);
		btnAddFace.setBackgroundResource(R.drawable.add_face_focused);	
	}
	
	private void hideEmotion(){
		Emotions.setVisibility(View.GONE);
		addEmotePanel.setVisibility(View.GONE);
		btnAddFace.setBackgroundResource(R.drawable.add_face);
	}

	/**
	 * Binds the two EditTexts and the TextViews behind them, which hold the placeholder text
	 * chosen in initExtras.
	 */
	private void initResize(){

		textTitle = (EditText) findViewById(R.id.title);
		textContent = (EditText) findViewById(R.id.content);
		textContent.setFocusable(true);
		textTitle_bg = (TextView) findViewById(R.id.title_bg);
		textContent_bg = (TextView) findViewById(R.id.content_bg);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.addbbs);
		textTitle_bg.setText(bbsHolderTitle);
		textContent_bg.setText(bbsHolderContent);
	}

	private void initSystemView(){
		btnAddPhoto = (Button) findViewById(R.id.btnAddPhoto);
        btnAddCryptonym = (Button) findViewById(R.id.btnAddCryptonym);
		btnAddPhoto.setVisibility(View.GONE);
		btnAddCryptonym.setVisibility(View.GONE);
		btnAddPhoto.setClickable(false);
		btnAddCryptonym.setClickable(false);
	}
	
	/**
	 * Each click flips Cryptonym and swaps the button background to match the new state.
	 */
	private void initNormalView(){
		btnAddCryptonym = (Button) findViewById(R.id.btnAddCryptonym);
		btnAddCryptonym.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						if(Cryptonym){
							btnAddCryptonym.setBackgroundResource(R.drawable.add_cryptonym_normal);
							Cryptonym = false;
						}else{
							btnAddCryptonym.setBackgroundResource(R.drawable.add_cryptonym_pressed);
							Cryptonym = true;
							
						}


					}
		}
		);
	}

	/**
	 * Restores the saved draft. A non-empty title fills the title field and blanks its
	 * placeholder; a non-empty body goes through EmotionParser and is then focused and
	 * highlighted. The listeners are attached only afterwards, so restoring the draft does not
	 * call saveDraft.
	 */
	private void initTextView(){

		Bundle Draft = new Bundle();
		Draft = getDraft();
		String t  = Draft.getString("title");
		String c  = Draft.getString("content");
		if(t.length()>0){
			textTitle.setText(t);
			textTitle_bg.setText("");
		}
		if(c.length()>0){
			EmotionParser emotionParser = new EmotionParser(this);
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
				// When twice the title's height exceeds the body's height, the title row is
				// hidden; for example, a 60px title and a 100px body give 120 > 100.
				if(textTitle.getHeight() * 2 > textContent.getHeight()){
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
					if(textTitle.getHeight() * 2 > textContent.getHeight()){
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

		// Each edit shows the placeholder only while the field is empty, then saves both fields as
		// the draft, so the draft follows every keystroke.
		textTitle.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(textTitle.getText()!=null && textTitle.getText().length()>0){
					textTitle_bg.setText("");
				}else if(textTitle.getText() == null || textTitle.getText().length()==0){
					textTitle_bg.setText(bbsHolderTitle);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				saveDraft();
			}

		});

		textContent.addTextChangedListener(new TextWatcher(){

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(textContent.getText()!=null && textContent.getText().length()>0){
					textContent_bg.setText("");
				}else if(textContent.getText() == null || textContent.getText().length()==0){
					textContent_bg.setText(bbsHolderContent);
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
	 * Returns InputMethodManager.isActive(), which reports whether some view is active in the
	 * input method.
	 */
	public boolean softInputShow(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		return isOpen;
	}

	public void hideInput(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}



	/**
	 * Writes both fields under the keys "title" and "content" with a synchronous commit.
	 */
	public void saveDraft(){
		SharedPreferences sharedPreferences = null;
		switch(From){
		case LISTCOMMUNITY:
			// Both branches use the same per-user file, so every source shares one draft. For
			// userId 42 the file is "zalradex_bbsdraft_u42".
			sharedPreferences = getSharedPreferences("zalradex_bbsdraft_u" + userId, Context.MODE_PRIVATE);
			break;
		default:
			sharedPreferences = getSharedPreferences("zalradex_bbsdraft_u" + userId, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("title", textTitle.getText().toString());
		editor.putString("content", textContent.getText().toString());
		editor.commit();
	}

	/**
	 * Missing keys read as empty strings, so initTextView can call length() on both values.
	 */
	public Bundle getDraft(){
		Bundle b = new Bundle();
		SharedPreferences sharedPreferences = null;
		switch(From){
		case LISTCOMMUNITY:
			sharedPreferences = getSharedPreferences("zalradex_bbsdraft_u" + userId, Context.MODE_PRIVATE);
			break;
		default:
			sharedPreferences = getSharedPreferences("zalradex_bbsdraft_u" + userId, Context.MODE_PRIVATE);
		}
		if(sharedPreferences != null){
			String title = sharedPreferences.getString("title", "");
			String content = sharedPreferences.getString( "content","");
			b.putString("title",title);
			b.putString("content",content);
		}
		return b;
	}
	/**
	 * Blanks the stored strings instead of removing the keys; getDraft reads the result the same
	 * as having no draft.
	 */
	public void clearDraft(){
		SharedPreferences sharedPreferences = null;
		switch(From){
		case LISTCOMMUNITY:
			sharedPreferences = getSharedPreferences("zalradex_bbsdraft_u" + userId, Context.MODE_PRIVATE);
			break;
		default:
			sharedPreferences = getSharedPreferences("zalradex_bbsdraft_u" + userId, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("title", "");
		editor.putString("content", "");
		editor.commit();
	}

	public boolean onKeyDown(int keyCode ,KeyEvent event){
		boolean z = false;
		// Only the first back-key event goes back; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			z = true;
		}else{
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}



	/**
	 * Closes the emoticon panel and the keyboard for the clicked view.
	 */
	public void onClick(View v) {
		System.out.println("click");
		hideEmotion();
		hideInput(v);
	}

	/**
	 * Removes every whitespace character, and null gives an empty string; for example, "a b\n"
	 * becomes "ab". The \s* alternative also matches empty positions, and replaceAll replaces
	 * those with nothing.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {

			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");

		}
		return dest;
	}

	/**
	 * Reached through handler message 9000. The ShowDialog is kept in sdialog, so onPause and the
	 * handler can dismiss it.
	 */
	public void chosePhoto(){
		sdialog = new ShowDialog(mContext,ModeType.DIALOG_TYPE.TAKE_PHOTO,ModeType.CLASS_NAME.ADDBBS);
		sdialog.show();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result, together with spDir from the session, to ActivityResult before the
        // superclass call.
        ActivityResult ar = new ActivityResult(mContext,ModeType.CLASS_NAME.ADDBBS,spDir);
        ar.execResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
	/**
	 * setIntent makes later getIntent calls return the new intent. When it carries fromGetPhoto,
	 * the grid list is rebuilt from the session photos with pi appended last, and the adapter is
	 * told to redraw.
	 */
	public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle b = new Bundle();
        b = getIntent().getBundleExtra("info");
        if(b!=null){
            boolean fromGetPhoto = b.getBoolean("fromGetPhoto",false);
            if(fromGetPhoto){
                listphotoTemp.clear();
                listphotoTemp.addAll(jsession.getDiaryPicTemp());
                listphotoTemp.add(pi);
                photosAdapter.notifyDataSetChanged();
            }
        }
    }
}
