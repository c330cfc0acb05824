/*
 * Adapter that renders each EmotionItem as an EmotionDownloadItemView, sharing the caller's list
 * instance and handler. A new row is inflated, initialised once with its item, position and
 * handler, and stored in a ViewHolder tag. A recycled row reuses that view and only gets
 * setContent for its new position. The constructor also reads the user, chat-partner and blog ids
 * and two directories from the JSession singleton.
 */
package cn.zalradex.chat;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zalradex.R;
import cn.zalradex.data.EmotionItem;
import cn.zalradex.data.JSession;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EmotionDownloadItemAdapter extends BaseAdapter {
	private List<EmotionItem> emotionList = new ArrayList<EmotionItem>();
	private ImageLoader mImageLoader = null;

	final int VIEW_TYPE = 5;
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	final int TYPE_6 = 6;
	final int TYPE_7 = 7;
	private int mCount;
	private LayoutInflater layoutInflater;
	private Context mContext;
	
	private String pDir = null;
	private String eDir = null;
	private int BlogId = 0;  // 当前讨论话题的ID
	private int UserId = 0; // 当前用户的Id
	private int TaId = 0;  // 当前 聊天对象的ID
	
	private JSession jsession = JSession.getInstance();
	private Handler mHandler;
	
	public EmotionDownloadItemAdapter(Context context,
			List<EmotionItem> emotionItemList, Handler handler) {
		super();
		UserId = jsession.getuserId();
		TaId = jsession.gettaId();
		String pdir = jsession.getDir(1);
		String edir = jsession.getDir(6);
		BlogId = jsession.getblogId();
		
		// The list is kept by reference, so the activity's clear and add calls are what this
		// adapter shows after notifyDataSetChanged.
		emotionList = emotionItemList;
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
		pDir = pdir;
		eDir = edir;
		mHandler = handler;
	} 

	@Override
	public int getItemViewType(int position) {
		// All rows share one layout, so every position reports TYPE_1, which fits within the 8
		// types declared below.
		return TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		return 8;
	}

	@Override
	public int getCount() {
		if(emotionList != null){
			return emotionList.size();
		}
		else {
			return 0;
		}
		
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		getItemViewType(position);
		 
		// A fresh holder is made on each call, but it is replaced by the tagged one when a row is
		// recycled.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_emotion_download, null);
			if (convertView != null) {
				holder.downloadView = (EmotionDownloadItemView) convertView
						.findViewById(R.id.item_emotion_download);
				// init runs only when a row is inflated; the per-position data comes from
				// setContent below, which runs for new and recycled rows alike.
				holder.downloadView.init(emotionList.get(position),position,mHandler);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder.downloadView != null) {
			holder.downloadView.setContent(emotionList.get(position), position);
		}

		return convertView;
	}

	static class ViewHolder {
		EmotionDownloadItemView downloadView;
	}

}
