/*
 * Feeds a GridView one square emotion image per entry of the resource id array. When a text array
 * is given, each item view and its ImageView are tagged with the matching text. Sizes are computed
 * once in the constructor from JSession's density and DMW values.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zalradex.R;
import cn.zalradex.data.JSession;

public class EmoteGridAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private int mLayout;
	private int emotePadding=0;
	private int emoteWidth=0;
	private int emoteMargin=0;

	private String[] emotionsText;
	private int[] emotionIds;
	private GridView EmoteGrid;
	public EmoteGridAdapter(Context context, int[] emotionids, String[] emotiontext,View emoteGrid){
		mInflater = LayoutInflater.from(context);

		emotionIds = emotionids;
		emotionsText = emotiontext;
		
		float DisplayDense = JSession.getInstance().getDensity();
		emotePadding = (int)(10*DisplayDense);
		int DMW = JSession.getInstance().getDMW();
		// Integer division by 11; for example, a DMW of 1100 gives 100-pixel squares.
		emoteWidth = (int)(DMW/11);
		
		int width = (int)(DMW-70*DisplayDense);
		width = (int)width/3;
		emoteMargin = (int)((width-emoteWidth)/2);		
	}

	@Override
	public int getCount() {
		return emotionIds.length;
	}

	@Override
	public Object getItem(int position) {
		return emotionIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new item is inflated on every call and convertView is never reused, so each
		// scrolled-in cell builds a fresh view.
		convertView = mInflater.inflate(R.layout.item_emotion, null);
		ImageView imageEmotion = (ImageView)convertView.findViewById(R.id.imageEmotion);
		imageEmotion.setImageResource(emotionIds[position]);
		// emotionsText may be null, which leaves the items untagged; when it is given, it needs at
		// least as many entries as emotionIds.
		if(emotionsText!=null){
		convertView.setTag(emotionsText[position]);
		imageEmotion.setTag(emotionsText[position]);
		}
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) imageEmotion.getLayoutParams();
		// The existing LinearLayout params object is edited in place, so the image becomes
		// emoteWidth square with zero margins.
		params.width = emoteWidth;
		params.height = emoteWidth;
		params.setMargins(0, 0, 0, 0);
		
		return convertView;
	}

}
