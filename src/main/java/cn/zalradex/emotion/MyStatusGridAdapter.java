/*
 * Backs one page of the status picker grid. Each cell shows the drawable and name at the same
 * index of the two parallel arrays, which must be the same length. A click sends a message to the
 * given Handler with what 9 and the drawable id in arg1.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalradex.R;

/**
 * One page of the status picker: icon and name per cell. A tap posts what 9 with the icon's
 * drawable id in arg1, which ListMSG maps to the status code.
 */
public class MyStatusGridAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	private int[] statusIds;
	private String[] statusNames;

	public MyStatusGridAdapter(Context context, Handler handler, int[] ids, String[] names) {
		mContext = context;
		mHandler = handler;
		statusIds = ids;
		statusNames = names;
	}

	@Override
	public int getCount() {
		return statusIds.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed drawable id, not a view or a name.
		return statusIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cells are recycled, so a view is inflated only when none is offered for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_add_msgtype, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.imgbutton);
		TextView name = (TextView) convertView.findViewById(R.id.addwhat);
		icon.setImageResource(statusIds[position]);
		name.setText(statusNames[position]);
		// The listener is replaced on every bind, so a recycled cell reports the id for its
		// current position rather than an old one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler receives the message on its own thread, so the click only posts the
				// id.
				Message msg = new Message();
				msg.what = 9;
				msg.arg1 = statusIds[position];
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
