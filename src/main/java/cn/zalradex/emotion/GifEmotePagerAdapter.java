/*
 * Builds the pages of a ViewPager of emotion grids with eight emotions per page. Every page is
 * created up front in a constructor and kept in gridViews for the adapter's lifetime. One
 * constructor takes emotion names and bundled drawables and fills each page with a
 * GifEmoteGridAdapter. The other generates numbered file paths for a downloaded set and uses
 * downGifEmoteGridAdapter. Both pass the same Handler to every page and attach an item-click
 * listener that inserts EmotionParser's result for the clicked view's tag at the EditText cursor.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.zalradex.R;
import cn.zalradex.data.JSession;

import java.util.ArrayList;
import java.util.List;

public class GifEmotePagerAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<View> gridViews = new ArrayList<View>();
	private Handler mHandler;
	private int mNum;
	private EditText editMsg;
	private GridView statusViews[];
	private String eName = null;
	private String eDir;
	private String[] filePathNames;// 多个gif文件路径与名称
	private String[] eNames;// 多个gif表情名
	private int[] emotionResource;
	private String[] emotionTexts;

	public GifEmotePagerAdapter(Context ctx, EditText IptMsg, String[] emotionsGifs,
			String ename,Handler handler) {
		mContext = ctx;
		editMsg = IptMsg;
		mHandler = handler;
		eDir = JSession.getInstance().getDir(6);
		eName = ename;
		emotionTexts = emotionsGifs;
		layoutInflater = LayoutInflater.from(mContext);
		int size = emotionTexts.length;
		// Only the "tusiji" set builds pages here; any other name leaves gridViews empty, so
		// getCount returns 0.
		if (ename.equals("tusiji")) {
			emotionResource = new int[size];
			for (int a = 0; a < size; a++) {
				// Grid icons come from drawables named after each entry with "_cover" appended;
				// getIdentifier returns 0 when no such drawable exists.
				emotionResource[a] = mContext.getResources().getIdentifier(
						emotionTexts[a] + "_cover", "drawable",
						mContext.getPackageName());
			}

			int pagesize = 8;
			// The page count rounds up, so 19 emotions give 2 + 1 = 3 pages.
			int n = (size / pagesize) + (size % pagesize == 0 ? 0 : 1);
			for (int i = 0; i < n; i++) {
				GridView statusView = (GridView) layoutInflater.inflate(
						R.layout.grid_emotion_gif, null);
				gridViews.add(statusView);
				statusView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View emote,
							int arg2, long arg3) {
						EmotionParser emotionParser = new EmotionParser(
								mContext);
						int cursor = editMsg.getSelectionStart();
						editMsg.getText().insert(
								cursor,
								emotionParser.replace(emote.getTag()
										.toString()));
					}
				});
			}

			for (int i = 0; i < n; i++) {
				// 此处新建一个数组用来保存每次传入的size大小，当需要结束时size可能小于页面大小
				int count = Math.min(pagesize, size - i * pagesize);
				int[] currentResouce = new int[count];
				String[] currentText = new String[count];
				// 为数组赋值
				for (int x = 0; x < count; x++) {
					int position = i * pagesize + x;
					currentResouce[x] = emotionResource[position];
					currentText[x] = emotionTexts[position];
				}
				// 把数组传给Adapter
				if (currentResouce != null && currentText != null) {
					GifEmoteGridAdapter mGifEmoteGridAdapter = new GifEmoteGridAdapter(mContext,
							currentResouce, currentText, gridViews.get(i),mHandler);
					// The grid adapter goes on the view with id gifgrid found inside the inflated
					// page.
					GridView sgrid = (GridView) gridViews.get(i).findViewById(
							R.id.gifgrid);
					sgrid.setAdapter(mGifEmoteGridAdapter);
				}
			}
		}
	}

	public GifEmotePagerAdapter(Context ctx, EditText IptMsg, int num, String ename, Handler handler) {
		mContext = ctx;
		mHandler = handler;
		editMsg = IptMsg;
		mNum = num;
		eDir = JSession.getInstance().getDir(6);
		eName = ename;
		layoutInflater = LayoutInflater.from(mContext);
		int size = mNum;
		filePathNames = new String[size];
		eNames = new String[size];
		for (int a = 0; a < size; a++) {
			// Paths and names are numbered from 1. With set name "pack", entry 0 becomes eDir +
			// "pack/pack_1.png" and its name is "pack_1".
			filePathNames[a] = eDir + eName + "/" + eName + "_" + (a + 1)
					+ ".png";
			eNames[a] = eName + "_" + (a + 1);
		}

		int pagesize = 8;
		// Same rounding up as the other constructor, here applied to num.
		int n = (size / pagesize) + (size % pagesize == 0 ? 0 : 1);
		for (int i = 0; i < n; i++) {
			GridView statusView = (GridView) layoutInflater.inflate(
					R.layout.grid_emotion_gif, null);
			gridViews.add(statusView);
			statusView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View emote,
						int arg2, long arg3) {
					EmotionParser emotionParser = new EmotionParser(mContext);
					int cursor = editMsg.getSelectionStart();
					editMsg.getText().insert(cursor,
							emotionParser.replace(emote.getTag().toString()));
				}
			});
		}

		for (int i = 0; i < n; i++) {
			// 此处新建一个数组用来保存每次传入的size大小，当需要结束时size可能小于页面大小
			int count = Math.min(pagesize, size - i * pagesize);
			String[] currentFilePathNames = new String[count];
			String[] currentText = new String[count];
			// 为数组赋值
			for (int x = 0; x < count; x++) {
				int position = i * pagesize + x;
				currentFilePathNames[x] = filePathNames[position];
				currentText[x] = eNames[position];
			}
			// 把数组传给Adapter
			if (currentFilePathNames != null) {
				// Each page gets only its own slice; with 10 items, page 1 gets positions 8 and 9.
				downGifEmoteGridAdapter mGifEmoteGridAdapter = new downGifEmoteGridAdapter(
						mContext, currentFilePathNames, currentText,
						gridViews.get(i),mHandler);
				GridView sgrid = (GridView) gridViews.get(i).findViewById(
						R.id.gifgrid);
				sgrid.setAdapter(mGifEmoteGridAdapter);
			}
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
		// Views are never recreated here. The same GridView is added back each time its page is
		// instantiated, and the view itself is returned as the key that isViewFromObject compares
		// by identity.
		container.addView(gridViews.get(position));
		return gridViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in gridViews and is added again later.
		if (gridViews.get(position) != null) {
			container.removeView(gridViews.get(position));
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
