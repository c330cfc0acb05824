/*
 * Fills one grid page with square emotion icons taken from drawable resource ids and handles taps
 * on them. A short tap sends a Message with what 1111 and the item's text under "eName" to the
 * supplied Handler. A long press shows an enlarged preview in a separate window added through the
 * WindowManager and placed above the pressed cell. Lifting or cancelling the touch hides and
 * removes the preview. The touch, click and long-click listeners of every cell share the longPress
 * flag, and the preview shares showCount to know whether it is already attached.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.zalradex.R;
import cn.zalradex.data.JSession;

import pl.droidsonroids.gif.GifImageView;

public class GifEmoteGridAdapter extends BaseAdapter {

	private Context mContext;
	private GridView EmoteGrid;
	private LayoutInflater mInflater;
	private int mLayout;
	private PopupWindow mPopupWindow;
	private int emotePadding = 0;
	private int emoteWidth = 0;
	private int emoteMargin = 0;
	private int[] emotionIds;
	private String[] emotionsText;
	private Handler mHandler;
	private GifImageView mGifPreviewView;
	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	/**
	 * Zero means the preview view is not attached to the window manager. showGifPreview adds it at
	 * zero and only moves it above zero, and clearGifPreview sets it back to zero after removing
	 * it.
	 */
	private int showCount = 0;// popuwindow第一次显示时是show,之后是update
	private float dm = 0;
	/**
	 * Set by a long press and cleared on each ACTION_DOWN. While it is true, the click Android
	 * still delivers after the long press sends no message.
	 */
	private boolean longPress = false;

	public GifEmoteGridAdapter(Context context, int[] emotionids,
			String[] emotiontext, View emotegrid, Handler handler) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		emotionIds = emotionids;
		dm = JSession.getInstance().getDensity();
		emotionsText = emotiontext;
		mHandler = handler;
		final float density = JSession.getInstance().getDensity();
		this.emotePadding = (int) (10.0F * density);
		int emotegrids = JSession.getInstance().getDMW();
		// Each cell image is a square whose side is one eighth of the getDMW value, so 1080 gives
		// 135.
		this.emoteWidth = (emotegrids / 8);
		int convertViewWidth = (int) (emotegrids - 40.0F * density) / 3;
		this.emoteMargin = ((convertViewWidth - this.emoteWidth) / 2);
		// One preview view per adapter is reused for every cell of this page.
		mGifPreviewView = new GifImageView(mContext);
		initGifPreview(mGifPreviewView);
	}

	public int getCount() {

		return emotionIds.length;
	}

	public Object getItem(int i) {
		return emotionIds[i];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int i, View view, ViewGroup parent) {
		// A new item view is inflated on every call, so the passed-in view is not reused and the
		// listeners are attached fresh each time.
		view = this.mInflater
				.inflate(R.layout.item_emotion_gif, null);
		ImageView emote = (ImageView) view.findViewById(R.id.imageEmotion);
		emote.setImageResource(emotionIds[i]);
		// Tags carry the emotion text, so item-click code that reads getTag gets the name.
		if (emotionsText != null) {
			view.setTag(emotionsText[i]);
			emote.setTag(emotionsText[i]);
		}
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) emote
				.getLayoutParams();
		lp.width = this.emoteWidth;
		lp.height = this.emoteWidth;
		lp.setMargins(0, 0, 0, 0);

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					longPress = false;
					break;
				case MotionEvent.ACTION_OUTSIDE:
					clearGifPreview();
					break;
				case MotionEvent.ACTION_CANCEL:
					clearGifPreview();
					break;
				case MotionEvent.ACTION_UP:
					clearGifPreview();
					break;
				}
				// Returning false lets the view's own click and long-click detection still run on
				// this touch.
				return false;
			}

			// The preview is hidden and detached when the touch ends; showCount is reset so the
			// next show adds it again.
			private void clearGifPreview() {
				// 清理预览效果
				if (wm != null && mGifPreviewView != null) {

					mGifPreviewView.setVisibility(View.GONE);
					if (showCount > 0) {
						wm.removeView(mGifPreviewView);
						showCount = 0;
					}
				}
			}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!longPress) {
					Message msg = new Message();
					msg.what = 1111;
					Bundle b = new Bundle();
					b.putString("eName", emotionsText[i]);
					msg.setData(b);
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
					longPress = false;
				}
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				try {
					longPress = true;// 设置长按标识
					showGifPreview(i, v);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false means a click still follows on release; only the longPress flag
				// stops that click from sending a message.
				return false;
			}

		});
		return view;
	}

	public void initGifPreview(View v) {
		// 获取WindowManager
		wm = (WindowManager) JSession.getInstance().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// wm and wmParams are shared with showGifPreview and setPosition, which overwrite x and y
		// on every show.
		wmParams = new WindowManager.LayoutParams();
		// 设置LayoutParams(全局变量）相关参数
		wmParams.type = 2002;
		wmParams.flags |= 8;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = 1;
	}

	// 设置预览属性与效果
	public void setEmotionGifDrawable(int emotionId) {
		if (mGifPreviewView != null) {
			// The preview drawable is looked up by the emotion text itself as a resource name,
			// while the pager builds the grid icons with a "_cover" suffix. So the name "x" shows
			// x_cover in the grid and x in the preview.
			String gName = emotionsText[emotionId];
			int gSource = mContext.getResources().getIdentifier(gName,
					"drawable", mContext.getPackageName());
			mGifPreviewView.setImageResource(gSource);
		}
	}

	public void showGifPreview(int emotionId, View v) {

		if (mGifPreviewView != null) {
			setPosition(v);
			// At zero the view is added with wmParams; otherwise it is already attached and only
			// its layout is updated.
			if (showCount == 0) {
				if (mGifPreviewView != null) {

					wm.addView(mGifPreviewView, wmParams);
					mGifPreviewView.setBackgroundResource(R.drawable.gif_preview_bg);
				}
			} else {
				wm.updateViewLayout(mGifPreviewView, wmParams);
			}
			setEmotionGifDrawable(emotionId);
			mGifPreviewView.setVisibility(View.VISIBLE);
		}
		showCount++;
	}

	public void setPosition(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ v.getWidth(), location[0] + v.getHeight());

		int rootHeight = v.getMeasuredHeight();
		// The preview is treated as a square the size of the cell's measured height.
		int rootWidth = rootHeight;

		JSession.getInstance().getDMW();

		// With dm 2 and a cell at (100, 500) measuring 80 by 80, x is 140 - 80 = 60 and y is 500 -
		// 80 + 30 - 200 = 250.
		int xPos = anchorRect.centerX() - rootWidth;
		int yPos = anchorRect.top - rootHeight + (int) (15 * dm);
		wmParams.x = xPos;
		// 要上移gif高度加 + (int)(15*dm)才准
		wmParams.y = yPos - (int) (100 * dm);
	}
}
