/*
 * Fills one grid page with emotion icons decoded from image files on disk and handles taps on
 * them. Each entry of emotionsText is a file path used for the icon and as the view tag. eNames
 * holds the matching name, which a short tap sends to the Handler under "eName" in a Message with
 * what 1111. A long press shows a preview in a WindowManager window, loading the GIF that has the
 * same path with the extension swapped, and ending the touch hides and detaches it. All cells
 * share longPress and showCount.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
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

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class downGifEmoteGridAdapter extends BaseAdapter {

	private Context mContext;
	private GridView EmoteGrid;
	private LayoutInflater mInflater;
	private int mLayout;
	private PopupWindow mPopupWindow;
	private int emotePadding = 0;
	private int emoteWidth = 0;
	private int emoteMargin = 0;
	/**
	 * File paths of the icons, matched to eNames by index.
	 */
	private String[] emotionsText;
	private String[] eNames;
	private Handler mHandler;
	private GifImageView mGifPreviewView;
	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	private boolean longPress = false;
	/**
	 * Zero means the preview is not attached, so showGifPreview adds it; above zero it only
	 * updates its layout.
	 */
	private int showCount = 0;// popuwindow第一次显示时是show,之后是update
	private float dm = 0;

	public downGifEmoteGridAdapter(Context context, String[] emotiontexts,
			String[] enames, View emotegrid, Handler handler) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		dm = JSession.getInstance().getDensity();
		emotionsText = emotiontexts;
		eNames = enames;
		mHandler = handler;
		final float density = JSession.getInstance().getDensity();
		this.emotePadding = (int) (10.0F * density);
		int emotegrids = JSession.getInstance().getDMW();
		// Each cell image is a square whose side is one eighth of the getDMW value, so 1080 gives
		// 135.
		this.emoteWidth = (emotegrids / 8);
		int convertViewWidth = (int) (emotegrids - 40.0F * density) / 3;
		this.emoteMargin = ((convertViewWidth - this.emoteWidth) / 2);
		mGifPreviewView = new GifImageView(mContext);
		initGifPreview(mGifPreviewView);
	}

	public int getCount() {

		return emotionsText.length;
	}

	public Object getItem(int i) {
		return emotionsText[i];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int i, View view, ViewGroup parent) {
		view = this.mInflater.inflate(R.layout.item_emotion_gif, null);
		ImageView emote = (ImageView) view.findViewById(R.id.imageEmotion);
		if (emote != null && emotionsText[i] != null) {
			try {
				// decodeFile returns null when the file is missing or cannot be decoded, which
				// leaves the image empty.
				Bitmap bm = BitmapFactory.decodeFile(emotionsText[i]);
				emote.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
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
				return false;
			}

			private void clearGifPreview() {
				// 清理预览效果
				if (wm != null && mGifPreviewView != null) {

					mGifPreviewView.setVisibility(View.GONE);
					// Whether to detach is decided by the view having a window parent rather than
					// by showCount, so a preview that is already detached is not removed twice.
					if (mGifPreviewView.getParent() != null) {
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
					// The handler receives a name such as "pack_3", not the file path kept in the
					// tag.
					b.putString("eName", eNames[i]);
					System.out.println(eNames[i]+"----");
					msg.setData(b);
					if (mHandler != null) {
						mHandler.sendMessage(msg);
					}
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
				// Returning false means a click still follows on release; the longPress flag is
				// what keeps that click from sending a message.
				return false;
			}

		});
		return view;
	}

	public void initGifPreview(View v) {
		// 获取WindowManager
		wm = (WindowManager) JSession.getInstance().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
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
		if (mGifPreviewView != null && emotionsText != null
				&& emotionsText.length > 0) {
			String filePath = emotionsText[emotionId];
			if (filePath != null) {
				// Swaps a trailing "png" for "gif", so "/d/pack/pack_3.png" becomes
				// "/d/pack/pack_3.gif". If that file is absent, the preview keeps whatever image
				// it had before.
				filePath = filePath.replaceAll("png$", "gif");
				File file = new File(filePath);
				if (file.exists()) {
					try {
						GifDrawable gifFromPath = new GifDrawable(filePath);
						mGifPreviewView.setImageDrawable(gifFromPath);
					} catch (IOException e) {
						Uri uri = Uri.parse(filePath);
						mGifPreviewView.setImageURI(uri);
					}
				}
			}
		}
	}

	public void showGifPreview(int emotionId, View v) {

		if (mGifPreviewView != null) {
			setPosition(v);
			// At zero the view is added with wmParams; otherwise it is already attached and only
			// moved.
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
		int rootWidth = rootHeight;

		JSession.getInstance().getDMW();

		// With dm 2 and a cell at (100, 500) measuring 80 by 80, x is 140 - 80 = 60 and y is 500 -
		// 80 + 30 - 200 = 250.
		int xPos = anchorRect.centerX() - rootWidth;
		int yPos = anchorRect.top - rootHeight+ (int) (15 * dm);
		wmParams.x = xPos;
		// 要上移gif高度加 + (int)(15*dm)才准
		wmParams.y = yPos - (int) (100 * dm);
	}
}
