/*
 * Shows the list of downloadable GIF emotion packs and marks the ones already installed. onCreate
 * runs a fixed order: it loads the saved installed-pack names, wires the title bar, creates
 * mHandler, builds the adapter with that handler, then fills the list. The list JSON comes from a
 * saved setting when present. Otherwise GetGifEmotionRunnable fetches it on a background thread
 * and delivers it to mHandler as message 1, which saves it as the new cache and parses it. The
 * adapter holds the same emotionItemList instance, so clearing and refilling it, then calling
 * notifyDataSetChanged, redraws the rows.
 */
package cn.zalradex.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import cn.zalradex.R;
import cn.zalradex.Threads.GetGifEmotionRunnable;
import cn.zalradex.data.EmotionItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.emotion.EmotionSave;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmotionDownload extends Activity {

	public Context mContext;
	public Spinner tagSpinner_1;
	public Spinner tagSpinner_2;
	public boolean updateING = false;
	
	public String localEmotionsString = null;
	public String[] localEmotions = null;
	public ListView emotionListView;
	
	public List<EmotionItem> emotionItemList = new ArrayList<EmotionItem>();   
	public EmotionDownloadItemAdapter adapter;
	
	public Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);	
		mContext = this;
		setContentView(R.layout.activity_emotionsetuplist);
		// getLocalEmotions must run before getEmotion, because updateListView reads localEmotions
		// to flag installed packs; initHandler must run before initAdapter so the adapter receives
		// a non-null handler.
		getLocalEmotions();
		initTitleBar();
		initHandler();
		initAdapter();
		getEmotion();
	}
	
	/**
	 * Splits the saved installed-pack string on the pipe character, so "a|b" gives localEmotions
	 * {"a","b"}; the backslashes are needed because split takes a regex, and a bare | would split
	 * between every character.
	 */
	private void getLocalEmotions(){
		Bundle b = SettingKeyValue.loadSetting(mContext, ModeType.SET_TYPE.EMOTIONS_GIF);
		if(b != null){
			localEmotionsString = b.getString(EmotionSave.EmotionGIF);
			localEmotions = localEmotionsString.split("\\|");
			if(localEmotions!=null && localEmotions.length>0){
				for(int i=0;i<localEmotions.length;i++){
				}
			}
		}
	}
	
	private void initAdapter(){
		emotionListView = (ListView) findViewById(R.id.list);
		adapter = new EmotionDownloadItemAdapter(mContext,emotionItemList,mHandler);
		emotionListView.setAdapter(adapter);
	}
	/**
	 * 读取服务器表情列表  从缓存中先读取 如果没有，就求情  
	 * **/
	public void getEmotion() {  
		Bundle cacheEmotionList = SettingKeyValue.loadSetting(mContext, ModeType.SET_TYPE.EMOTIONS_GIF_LIST_STRING);
		String EmotionListString = cacheEmotionList.getString(EmotionSave.EmotionGIF_LIST_STRING);
		// A non-empty cached list is parsed at once and no request is made, so this screen fetches
		// from the server only when the cache is empty.
		if((EmotionListString != null) && (EmotionListString.length()>0)){//两个都满足 为真
			//直接读取
			updateListView(EmotionListString);
		}
		else{
			//发起请求...
			GetGifEmotionRunnable gg = new GetGifEmotionRunnable(mHandler);
			// The runnable reports back through mHandler, so parsing and list updates run on the
			// thread that created the handler in onCreate.
			new Thread(gg).start();
		}
	
	}
	
	
	private void initHandler(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle msgData = msg.getData();
				// The flag is cleared for every incoming message, whatever its what code.
				updateING = false;
				switch (msg.what) {
				// Message 1 carries the raw JSON array under the key emotionInfo; saving it first
				// lets the next getEmotion call take the cached path.
				case 1:
					if (msgData != null) {
						String emotionListString = msgData.getString("emotionInfo");
						//保存 
						SettingKeyValue.saveSetting(EmotionDownload.this.mContext, ModeType.SET_TYPE.EMOTIONS_GIF_LIST_STRING, emotionListString);
						//下面判断是否已经安装  
						updateListView(emotionListString);
					}

					break;
				default:
					break;
				}
			}
		};
		
	}



	/**
	 * Rebuilds emotionItemList from a JSON array of objects with id, order, name, num, cover,
	 * description and cname, passing the constant 1 as the third constructor value. An item is
	 * marked downloaded and installed when its name equals an entry of localEmotions. Example:
	 * with localEmotions {"cat"} and items named cat and dog, cat gets both flags set to 1 and dog
	 * is left as constructed.
	 */
	private void updateListView(String emotionListString){
		int lsize = (localEmotions != null) ? localEmotions.length : 0;
		
		if(emotionListString !=null){
			try {
				JSONArray ja = new JSONArray(emotionListString);
				int size = ja.length();
				// An empty array leaves the current list and adapter untouched; the list is
				// cleared only when at least one item will replace it. A JSONException, such as a
				// missing key, ends parsing silently: items added before it stay in the list, and
				// the adapter is not notified.
				if((ja != null) && (size>0)){
					if(emotionItemList.size()>0){
						emotionItemList.clear();
					}
					
					for(int i=0;i<size;i++){
						JSONObject jo = ja.getJSONObject(i);
						EmotionItem ei = new EmotionItem(
								jo.getInt("id"),jo.getInt("order"),1,jo.getString("name"),
								jo.getInt("num"), jo.getString("cover"),jo.getString("description"),
								jo.getString("cname")
								);
						
						if(lsize>0){
							  for (int n = 0; n < lsize; n++) { 
								  if(localEmotions[n].equals(ei.getEmotionName())){
									  ei.setIsInstalled(1);
									  ei.setIsDownloaded(1);
								  }
							  }
						}
						emotionItemList.add(ei);
					}
					
					if(adapter != null){
						adapter.notifyDataSetChanged(); 
					}
				}
				
			} catch (JSONException e) {
				
			}

		}
	}
	
	/**
	 * Leaves this screen for the message-list screen through GOTO, putting fromFaceSetting=true in
	 * the extras; the back key and the title-bar back button both end here.
	 */
	private void goBack(){
		Bundle b = new Bundle();
		b.putBoolean("fromFaceSetting", true);
		GOTO g = new GOTO(EmotionDownload.this,ModeType.CLASS_NAME.EMOTIONDOWNLOAD, ModeType.CLASS_NAME.LISTMSG, ModeType.GOTO_TYPE.OUT,b);
		g.go();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is consumed; held-key repeats and all other
		// keys fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Button btn_titlebar_back;
	public ImageButton btn_titlebar_option; // 标题栏右边的扩展按钮

	private void gotoOrder() {  
	}

	// 标题栏初始
	private void initTitleBar() {

		// The back button is labelled with the emotion string, the option button calls gotoOrder,
		// and both tag spinners are hidden when the layout has them.
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);

		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		btn_titlebar_back.setText(getString(R.string.emotion));
		btn_titlebar_option.setImageResource(R.drawable.emotion_order_icon);
		btn_titlebar_option.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				gotoOrder();
			}
		});

		tagSpinner_1 = (Spinner) findViewById(R.id.tag_1);
		tagSpinner_2 = (Spinner) findViewById(R.id.tag_2);
		
		 
		if (tagSpinner_1 != null) { 
			tagSpinner_1.setVisibility(View.GONE);
		}

		if (tagSpinner_2 != null) {
			tagSpinner_2.setVisibility(View.GONE);
		}

		getResources().getTextArray(R.array.bbs_tags);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}

	@Override
	protected void onResume() { 
		super.onResume();	 
	}
	

}
