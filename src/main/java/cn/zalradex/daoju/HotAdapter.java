/*
 * Lists Data entries as rows under a fixed header row, each showing a small image, the name, and
 * use and buy counts. Position 0 is always the header, so data rows read dataList at position
 * minus one, and getCount adds one for it.
 */
package cn.zalradex.daoju;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;

public class HotAdapter extends MyBaseAdapter {
	public HotAdapter(Context context, OnResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// One extra slot for the header, so an empty list still yields one row.
		return dataList.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (position == 0) {
			// The header is inflated anew each time and never gets a ViewHolder.
			convertView = View.inflate(context, R.layout.hot_head_listview_item,
					null);
			return convertView;
		} else {
			// Data rows reuse only a RelativeLayout with a ViewHolder tag; anything else is
			// replaced by a new row view.
			if (convertView != null && convertView instanceof RelativeLayout) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context,
						R.layout.hot_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_card_category = (ImageView) convertView
						.findViewById(R.id.iv_card_category);
				viewHolder.tv_card_category = (TextView) convertView
						.findViewById(R.id.tv_card_category);
				viewHolder.tv_use_nums = (TextView) convertView
						.findViewById(R.id.tv_use_nums);
				viewHolder.tv_buy_nums = (TextView) convertView
						.findViewById(R.id.tv_buy_nums);
				convertView.setTag(viewHolder);
			}
			// Position 1 reads dataList[0]; if its id were "3", this would select images_small[2].
			viewHolder.iv_card_category.setBackgroundResource(images_small[Integer.valueOf(dataList.get(position - 1).getId()) - 1]);
			viewHolder.tv_card_category.setText(dataList.get(position - 1).getName());
			viewHolder.tv_use_nums.setText(dataList.get(position - 1).getUsecnt());
			viewHolder.tv_buy_nums.setText(dataList.get(position - 1).getBuycnt());
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv_card_category;
		TextView tv_card_category;
		TextView tv_use_nums;
		TextView tv_buy_nums;
	}
}
