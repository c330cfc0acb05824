package cn.zalradex.popmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalradex.data.ModeType.POPMENU_BUTTON_TYPE;
import cn.zalradex.data.ModeType.PopType;

import java.util.ArrayList;
import java.util.List;

/**
 * A small pop-up list of MenuItems. The rows are built when show is called, in the order they were
 * added. Choosing a row closes the pop-up and hands the item to the listener.
 */
public class PopupMenu {

	public interface OnItemSelectedListener {
		void onItemSelected(MenuItem item);
	}

	private Context mContext;
	private PopType mType;
	private List<MenuItem> items = new ArrayList<MenuItem>();
	private OnItemSelectedListener mListener;
	private PopupWindow mWindow;

	public PopupMenu(Context context, PopType type) {
		mContext = context;
		mType = type;
	}

	public MenuItem add(POPMENU_BUTTON_TYPE itemId, int titleRes) {
		MenuItem item = new MenuItem(itemId, titleRes);
		items.add(item);
		return item;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * The head menus drop down under the tapped view. The chat menu's anchor is an inflated view
	 * that is not on screen, so it is shown at the bottom of the activity window instead.
	 */
	public void show(View anchor) {
		float density = mContext.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		int iconSize = (int) (24 * density);
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		for (final MenuItem item : items) {
			TextView row = new TextView(mContext);
			row.setText(item.titleRes);
			row.setTextColor(Color.DKGRAY);
			row.setTextSize(16);
			row.setPadding(pad, pad, pad * 2, pad);
			row.setGravity(Gravity.CENTER_VERTICAL);
			if (item.icon != null) {
				item.icon.setBounds(0, 0, iconSize, iconSize);
				row.setCompoundDrawables(item.icon, null, null, null);
				row.setCompoundDrawablePadding(pad);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mListener != null)
						mListener.onItemSelected(item);
				}
			});
			list.addView(row);
		}
		int width = (mType == PopType.LISTMSG_BOTTOM) ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		mWindow = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mWindow.setOutsideTouchable(true);
		if (mType == PopType.LISTMSG_BOTTOM) {
			View root = ((Activity) mContext).getWindow().getDecorView();
			mWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		} else {
			mWindow.showAsDropDown(anchor);
		}
	}

	public void dismiss() {
		if (mWindow != null && mWindow.isShowing())
			mWindow.dismiss();
	}
}
