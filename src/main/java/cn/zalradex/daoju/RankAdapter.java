/*
 * Shows a ranking table: position 0 is a header row, and each later position shows its rank number
 * with weekly and monthly use figures for dataList entry position minus one. The first three ranks
 * get special badge backgrounds and white text, while the rest fall back to the look the rank
 * label had when its row was first inflated.
 */
package cn.zalradex.daoju;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;

public class RankAdapter extends MyBaseAdapter {
	public RankAdapter(Context context, OnResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Adds one for the header row.
		return dataList.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (position == 0) {
			convertView = View.inflate(context, R.layout.rank_head_listview_item,
					null);
			return convertView;
		} else {
			// Only a RelativeLayout with a ViewHolder tag is reused; any other view is replaced by
			// a fresh row.
			if (convertView != null && convertView instanceof RelativeLayout) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context,
						R.layout.rank_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_rank_num = (TextView) convertView
						.findViewById(R.id.tv_rank_num);
				// The default background and text colors are saved once per row so that a recycled
				// row that showed a top-three badge can be restored.
				viewHolder.rankBackground = viewHolder.tv_rank_num.getBackground();
				viewHolder.rankTextColors = viewHolder.tv_rank_num.getTextColors();
				viewHolder.iv_card_category = (ImageView) convertView
						.findViewById(R.id.iv_card_category);
				viewHolder.tv_card_category = (TextView) convertView
						.findViewById(R.id.tv_card_category);
				viewHolder.tv_weekend_num = (TextView) convertView
						.findViewById(R.id.tv_weekend_num);
				viewHolder.tv_month_num = (TextView) convertView
						.findViewById(R.id.tv_month_num);
				convertView.setTag(viewHolder);
			}
			switch(position){
			// Rank 1 uses drawable one; ranks 2 and 3 share drawable two.
			case 1:
				viewHolder.tv_rank_num.setBackgroundResource(R.drawable.one);
				viewHolder.tv_rank_num.setTextColor(Color.WHITE);
				break;
			case 2:
			case 3:
				viewHolder.tv_rank_num.setBackgroundResource(R.drawable.two);
				viewHolder.tv_rank_num.setTextColor(Color.WHITE);
				break;
			default:
				// Without this reset, a row reused from ranks 1 to 3 would keep its badge and
				// white text when shown at, say, rank 7.
				viewHolder.tv_rank_num.setBackgroundDrawable(viewHolder.rankBackground);
				viewHolder.tv_rank_num.setTextColor(viewHolder.rankTextColors);
				break;
			}
			viewHolder.tv_rank_num.setText(String.valueOf(position));
			// id is parsed and reduced by one to index images_small, so ids must lie in 1 to 8.
			viewHolder.iv_card_category.setBackgroundResource(images_small[Integer.valueOf(dataList.get(position -1).getId()) -1]);
			viewHolder.tv_card_category.setText(dataList.get(position - 1).getName());
			viewHolder.tv_weekend_num.setText(dataList.get(position - 1).getWeekuse());
			viewHolder.tv_month_num.setText(dataList.get(position - 1).getMonthuse());
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_rank_num;
		Drawable rankBackground;
		ColorStateList rankTextColors;
		ImageView iv_card_category;
		TextView tv_card_category;
		TextView tv_weekend_num;
		TextView tv_month_num;
	}
}
