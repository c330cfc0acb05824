/*
 * Hosts the emotion keyboard: a pager of emotion grids, a page indicator and a tab strip with one
 * tab per emotion set. init must run first, because it inflates the layout, looks up the pager and
 * indicator and stores the caller's handler and text field; it then calls reset, which builds the
 * set list, the adapter and the tabs. The adapter and the tab strip both report back through
 * mHandler. A tap on an emotion (message 1111) is forwarded to the activity's handler, and a tab
 * click (message 3101) moves the pager. changeViewPagerFromButton is shared between that handler
 * and the page listener.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.zalradex.R;
import cn.zalradex.chat.EmotionDownload;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;

import com.viewpagerindicator.CirclePageIndicator;

public class EmotionKeyboardView extends RelativeLayout {
	private static final String TAG = "EmotionKeyboardView";
	public Context mContext;
	
	public static final int EMOTION_CHAT = 1;
	public static final int EMOTION_COMMENT = 2;
	
	/**
	 * Set only by init, never by the constructors; reset chooses which emotion sets to show by
	 * comparing it with EMOTION_CHAT and EMOTION_COMMENT.
	 */
	public int eType;
	
	private Handler activityHandler;
	
	//添加更多表情
	private ImageView addEmotion;
	// 表情
	private EmotionsViewPager gridEmotions;	
	//分页表情滚动RadioGroup
	private RadioGroup emotionRadioGroup;
	
	private HorizontalScrollView emotionChangePanel;
	
	/**
	 * Set by a 3101 tab message just before the pager moves, then read and cleared in
	 * onPageSelected, so the adapter can tell a tab-driven page change from a swipe.
	 */
	private boolean changeViewPagerFromButton=false;
	
	private EmoteViewPagerAdapter emotionAdapter;
	
	private Handler mHandler;
	
	private CirclePageIndicator circleIndicator_emote;
	
	private EmotionSelectScrollView eSelectView;
	
	private EditText editMsg;
	
	/**
	 * Names of the emotion sets; each name becomes one pager section in the adapter and one tab in
	 * the strip.
	 */
	private String[] emotions=null;
	
	public EmotionKeyboardView(Context context) {
		super(context);
		mContext = context;
		initHandler();
	}
	
	public EmotionKeyboardView(Context context,int eType) {
		super(context);
		mContext = context;
		initHandler();
	}
	
	public EmotionKeyboardView(Context context, AttributeSet attr) {
		super(context,attr);
		mContext = context;
		initHandler();
	}
	
	/**
	 * Called from every constructor so mHandler already exists when init hands it to the adapter
	 * and the tab strip.
	 */
	public void initHandler(){
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1111: {
					System.out.println("----按了表情");
					// A new Message is built because the received one is still being dispatched
					// and cannot be sent again; only its data bundle is carried over.
					Message gifmsg = new Message();
					gifmsg.what = 1111;
					gifmsg.setData(msg.getData());
					if (activityHandler != null) {
						activityHandler.sendMessage(gifmsg);
					}
					break;}
				case 3101:{
					int position = msg.arg1;
					// Set only when the page will really change: setCurrentItem on the current
					// page fires no onPageSelected, so the flag would otherwise stay set and mark
					// the next swipe as a tab click.
					changeViewPagerFromButton = position != gridEmotions.getCurrentItem();
					gridEmotions.setCurrentItem(position);
				break;}
				default:
				}
			}
		};
	}
	 
	/**
	 * Reads the saved set list, a string split on '|'. For example, "default|tusiji" gives two
	 * sets, while a non-empty string without '|' gives only {"default"}. When the setting is empty
	 * or missing, the pair default|tusiji is used and saved. Comment mode always shows only the
	 * default set, unless no setting bundle exists. With a bundle and any other eType, emotions
	 * keeps its previous value.
	 */
	public void reset(boolean isInit){
		
		Bundle b = SettingKeyValue.loadSetting(mContext, ModeType.SET_TYPE.EMOTIONS_GIF);
		if(b!=null){
			String emotionsList = b.getString(EmotionSave.EmotionGIF);
			if(this.eType == EMOTION_CHAT){
				if(emotionsList!=null&&emotionsList.length()>0){
					if(emotionsList.indexOf("|")!=-1){
						emotions = emotionsList.split("\\|");
					}else{
						emotions = new String[]{"default"};
					}
				}else{
					   emotions = new String[]{"default","tusiji"};
					   emotionsList="default|tusiji";
					   SettingKeyValue.saveSetting(mContext, ModeType.SET_TYPE.EMOTIONS_GIF, emotionsList);		    
				}
			}else if(this.eType == EMOTION_COMMENT){
				emotions = new String[]{"default"};
			}
		}
		else{
			   emotions = new String[]{"default","tusiji"};
			   String emotionsList="default|tusiji";
			   SettingKeyValue.saveSetting(mContext, ModeType.SET_TYPE.EMOTIONS_GIF, emotionsList);
		}
		
		// The adapter receives mHandler, so taps inside the grids come back here as message 1111
		// before reaching activityHandler.
		emotionAdapter=new EmoteViewPagerAdapter(
				mContext,
				editMsg,
				circleIndicator_emote,
				mHandler,
				emotions,this.eType);
		
		gridEmotions.setAdapter(emotionAdapter);
		gridEmotions.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {

				// Tells the adapter which page is selected and whether a tab caused the change.
				// The flag is then cleared so later swipes are not mistaken for tab clicks.
				if (emotionAdapter != null) {
					emotionAdapter.resetIndicator(arg0, changeViewPagerFromButton);
					
				}
				changeViewPagerFromButton=false;
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			public void onPageScrollStateChanged(int arg0) {
				
			}
			});
		
		
		eSelectView = (EmotionSelectScrollView) this.findViewById(R.id.emotionMore);
		// If emotions is null the tab strip is left as it was. isInit true inflates the strip and
		// builds its tabs; false clears the old tabs and rebuilds them.
		if(emotions!=null){
			if(isInit) 
				eSelectView.init(mHandler,emotions);
			else
				eSelectView.reset(emotions,isInit);
		}
				
		addEmotion = (ImageView)findViewById(R.id.emotion_add);
		addEmotion.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mContext, EmotionDownload.class);
				mContext.startActivity(i);
			}
			
		});
	}
	
	public void init(Handler handler,int etype, EditText editmsg){
			
		eType = etype;
		editMsg = editmsg;
		
		activityHandler = handler; 
		
	    // Both known types inflate the same layout; no layout is inflated for any other value.
	    switch(eType){
	    case EMOTION_CHAT:
		    LayoutInflater.from(mContext).inflate(R.layout.layout_emotion, this);
	    break;
	    case EMOTION_COMMENT:
		    LayoutInflater.from(mContext).inflate(R.layout.layout_emotion, this);
	    break;
	    }
		
	    circleIndicator_emote = (CirclePageIndicator) findViewById(R.id.circleindicator_emote);
	    gridEmotions = (EmotionsViewPager)findViewById(R.id.EmoteViewPager);
	    // false keeps normal swiping; true would make the pager ignore all touches.
	    gridEmotions.setTouchIntercept(false);
	    boolean isInit=true;
	    reset(isInit);	
	    }
}
