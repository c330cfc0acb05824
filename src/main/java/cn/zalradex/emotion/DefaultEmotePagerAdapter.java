/*
 * Builds the pager of built-in emotion grids and inserts a tapped emotion into the given text
 * field. The constructor inflates four grid pages up front. It gives each page an item-click
 * listener and an EmoteGridAdapter for its slice of the emotion ids and texts. The pager methods
 * then only add and remove those same views.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.zalradex.R;

import java.util.ArrayList;
import java.util.List;

public class DefaultEmotePagerAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * The four pages are created once and reused; instantiateItem and destroyItem add and remove
	 * these exact views rather than making new ones.
	 */
	private List<View> gridViews = new ArrayList<View>();

	private String[] emotionTexts;

	private EditText editMsg = null;
	
	private LayoutInflater layoutInflater;

	public DefaultEmotePagerAdapter(Context ctx, EditText editM) {
		mContext = ctx;
		emotionTexts = mContext.getResources().getStringArray(
				R.array.default_emotion_texts);

		editMsg = editM;
		layoutInflater = LayoutInflater.from(mContext);

		GridView statusView = (GridView) layoutInflater.inflate(
				R.layout.grid_emotion, null);
		GridView statusView2 = (GridView) layoutInflater.inflate(
				R.layout.grid_emotion, null);
		GridView statusView3 = (GridView) layoutInflater.inflate(
				R.layout.grid_emotion, null);
		GridView statusView4 = (GridView) layoutInflater.inflate(
				R.layout.grid_emotion, null);
		gridViews.add(statusView);
		gridViews.add(statusView2);
		gridViews.add(statusView3);
		gridViews.add(statusView4);

		// 表情监听
		statusView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View emote,
					int position, long id) {
				@SuppressWarnings("resource")
				EmotionParser emotionParser = new EmotionParser(mContext);
				// The tapped view's tag is passed through EmotionParser.replace and inserted at
				// the selection start, so text after the cursor is kept.
				int cursor = editMsg.getSelectionStart();
				editMsg.getText().insert(cursor,
						emotionParser.replace(emote.getTag().toString()));
			}
		});

		statusView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View emote,
					int position, long id) {
				@SuppressWarnings("resource")
				EmotionParser emotionParser = new EmotionParser(mContext);
				int cursor = editMsg.getSelectionStart();

				editMsg.getText().insert(cursor,
						emotionParser.replace(emote.getTag().toString()));
			}
		});

		statusView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View emote,
					int position, long id) {
				@SuppressWarnings("resource")
				EmotionParser emotionParser = new EmotionParser(mContext);
				int cursor = editMsg.getSelectionStart();
				editMsg.getText().insert(cursor,
						emotionParser.replace(emote.getTag().toString()));
			}
		});

		statusView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View emote,
					int position, long id) {
				@SuppressWarnings("resource")
				EmotionParser emotionParser = new EmotionParser(mContext);
				int cursor = editMsg.getSelectionStart();
				editMsg.getText().insert(cursor,
						emotionParser.replace(emote.getTag().toString()));
			}
		});

		// 每页28个表情
		int pageNum = emotionTexts.length / 28 + 1;
		// Integer division plus one: 100 texts give 100 / 28 + 1 = 4 pages. Each loop index takes
		// its slice from EmotionId and the grid inside the matching page.
		for (int i = 0; i < pageNum; i++) {
			EmoteGridAdapter mEmoteGridAdapter = new EmoteGridAdapter(mContext,
					EmotionId.getEmotionIds(i), EmotionId.getEmotionTexts(i),
					gridViews.get(i));
			GridView sgrid = (GridView) gridViews.get(i)
					.findViewById(R.id.egrid);
			sgrid.setAdapter(mEmoteGridAdapter);
		}

	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return gridViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(gridViews.get(position));
		// Returning the view itself as the page key is what lets isViewFromObject compare with ==.
		return gridViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached; it stays in gridViews, ready for the next instantiateItem.
		if (gridViews.get(position) != null) {
			container.removeView(gridViews.get(position));
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
