/*
 * Builds an outer pager whose pages are themselves ViewPagers, one per emotion set, and keeps one
 * shared CirclePageIndicator following whichever inner pager is current. The default set is always
 * page 0, followed by one GIF set per name in the emotions array in array order; "tusiji" takes
 * its texts from a string array and every other name takes an item count from a JSON setting.
 * resetIndicator rebinds the indicator when the outer page changes. The listener installed by
 * initPageLinstenner tells the Handler when the inner pager reaches its first or last page. The
 * constructor installs that listener before binding the indicator to the default pager.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.zalradex.R;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmoteViewPagerAdapter extends PagerAdapter {
	private List<ViewPager> pageViews;
	private LayoutInflater layoutInflater;
	private String[] mEmotions;
	private EditText editMsg;
	private int[] eNumbers;
	private Context mContext;
	private String[] emotionTexts;
	/**
	 * Outer index the indicator was last bound to; resetIndicator compares the new position with
	 * it to tell a forward move from a backward one.
	 */
	private int CurrentEmotionInAllEmotionsPosition = 0;
	/**
	 * Last inner page selected, written by the indicator listener.
	 */
	private int sonEmotionPosition = 0;
	private CirclePageIndicator circleIndicator_emote;
	private Handler mHandler;
	private ViewPager mCurrentViewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private ViewPager.OnPageChangeListener sonPageChangeListener;

	public EmoteViewPagerAdapter(Context ctx, EditText text,
			CirclePageIndicator indicator,Handler handler,String[] emotions,int eType) {
		pageViews = new ArrayList<ViewPager>();
		mHandler = handler;
		mContext = ctx;
		mEmotions = emotions;
		editMsg  = text;
		circleIndicator_emote = indicator;
		circleIndicator_emote.setPageColor(ctx.getResources().getColor(R.color.light_gray));
		circleIndicator_emote.setFillColor(ctx.getResources().getColor(R.color.gray));
		layoutInflater = LayoutInflater.from(mContext);
		
		Bundle setting = SettingKeyValue.loadSetting(mContext,ModeType.SET_TYPE.EMOTIONS_GIF_LIST_STRING);
    	String jsonEmotionString =  setting.getString(EmotionSave.EmotionGIF_LIST_STRING); 
		ViewPager defaultViewPager = new  ViewPager(mContext);
		DefaultEmotePagerAdapter  defaultEmotionPagerAdapter = new DefaultEmotePagerAdapter(mContext,editMsg);
		defaultViewPager.setAdapter(defaultEmotionPagerAdapter);
		pageViews.add(defaultViewPager);
		// With eType 2 no GIF sets are added, so the outer pager holds only the default set.
		if(eType == 2){
			System.out.println("暂停");
		}else{
			if(setting != null){
				try {
					for(int i=0;i<mEmotions.length;i++){
						String emotionName = mEmotions[i];
						// "default" is already page 0, so it is skipped here to avoid adding it
						// twice.
						if(emotionName.equals("default")){
							//不做处理
						}else{
							if(emotionName.equals("tusiji")){
								String[] emotionTexts = mContext.getResources().getStringArray(R.array.tusiji_emotion_texts);
								final ViewPager gifViewPager = new ViewPager(mContext);
								GifEmotePagerAdapter gifViewPagerAdapter = new GifEmotePagerAdapter(mContext,editMsg,
											emotionTexts,emotionName,mHandler );
								gifViewPager.setAdapter(gifViewPagerAdapter);
								pageViews.add(gifViewPager);
							}else{
								// 16 is kept when the JSON list is empty or has no entry with this
								// name; if several entries match, the last one wins.
								int num = 16;
								if(jsonEmotionString != null && jsonEmotionString.length() >0){
									JSONArray jsonEmotion = new JSONArray(jsonEmotionString);
									for(int n=0,nSize = jsonEmotion.length();n<nSize;n++){
										JSONObject jo = (JSONObject) jsonEmotion.get(n);
										String  name = jo.getString("name");
										if(name.equals(emotionName)){
											num = jo.getInt("num");
										}
									}
								}
								final ViewPager gifViewPager = new ViewPager(mContext);
								GifEmotePagerAdapter gifViewPagerAdapter = new GifEmotePagerAdapter(mContext,editMsg,
											num,emotionName,mHandler );
								gifViewPager.setAdapter(gifViewPagerAdapter);
								pageViews.add(gifViewPager);
							} 
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		initPageLinstenner();
		// The indicator starts on the default set, matching an initial
		// CurrentEmotionInAllEmotionsPosition of 0.
		mCurrentViewPager = defaultViewPager;
		circleIndicator_emote.setViewPager(mCurrentViewPager);
	}
	//重新设置circleIndicator的样式
	public void resetIndicator(int position,boolean changeViewPagerFromButton){
		// Position must be a valid index into pageViews; there is no range check before get.
		mCurrentViewPager = pageViews.get(position);
		if(circleIndicator_emote != null && mCurrentViewPager!= null){
			int size = mCurrentViewPager.getAdapter().getCount();
			circleIndicator_emote.setViewPager(pageViews.get(position));
			// Example: swiping from outer page 2 back to 1 puts the indicator on the last inner
			// page (size-1), so the user lands at the end of the previous set. A button press puts
			// both indicator and pager on 0. Moving forward always starts at 0, and the same
			// position leaves the item unchanged.
			if(CurrentEmotionInAllEmotionsPosition < position){
				//向后翻页
				circleIndicator_emote.setCurrentItem(0);
			}else if(CurrentEmotionInAllEmotionsPosition > position){
				//向前翻页
				if(!changeViewPagerFromButton){
					circleIndicator_emote.setCurrentItem(size-1);
				}else{
					circleIndicator_emote.setCurrentItem(0);
					mCurrentViewPager.setCurrentItem(0);
				}
			}
			CurrentEmotionInAllEmotionsPosition = position;
		}
	}
	//初始化翻页监听器
	public void initPageLinstenner(){
		ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				sonEmotionPosition = position;
				// Size comes from the inner pager resetIndicator last stored, so the first/last
				// test follows the current set.
				int size = mCurrentViewPager.getAdapter().getCount();
				// For a one-page set, position 0 is both last and first, so 3104 is sent and then
				// 3103.
				if(position == size -1){
					if(mHandler != null){//滑到最后一个
						Message msg = new Message();
						msg.what =  3104;
						mHandler.sendMessage(msg);
					}
				}
				if(position == 0){
					// Re-sets the indicator to item 0 before 3103 is sent.
					setupIndicator(0);
					if(mHandler != null){//滑到第一个
						Message msg = new Message();
						msg.what =  3103;
						mHandler.sendMessage(msg);
					}
				}
			}
		};
		// The indicator forwards page changes of whatever pager it is bound to, so this one
		// listener serves every set after each rebind.
		circleIndicator_emote.setOnPageChangeListener(mPageChangeListener);
	}
	//重置circleIndicator
	public void setupIndicator(int position){
		circleIndicator_emote.setCurrentItem(position);
	}
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The stored ViewPager is both the added view and the returned key, which is why
		// isViewFromObject can compare by identity.
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The pager is only detached, not dropped from pageViews, so instantiateItem can add the
		// same instance again later.
		if (pageViews.get(position) != null) {
			container.removeView(pageViews.get(position));
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
