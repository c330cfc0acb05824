/*
 * Shows each Data entry as a grid cell with a large image, a radio button carrying the name and
 * checked state, and deposit and oil texts. Cells are recycled through a ViewHolder kept in the
 * view tag, and images come from the images_big table inherited from MyBaseAdapter.
 */
package cn.zalradex.daoju;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zalradex.R;

public class CommunityAdapter extends MyBaseAdapter {

	public CommunityAdapter(Context context, OnResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Throws if setDataList has not been called yet, since dataList starts null.
		return dataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a LinearLayout carrying a ViewHolder tag is reused; any other view is replaced by a
		// freshly inflated cell.
		if (convertView != null && convertView instanceof LinearLayout) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.community_gridview_item, null);
			viewHolder.iv_card_category_big2 = (ImageView) convertView.findViewById(R.id.iv_card_category_big2);
			viewHolder.rb_card_category2 = (RadioButton) convertView.findViewById(R.id.rb_card_category2);
			viewHolder.tv_oil = (TextView) convertView.findViewById(R.id.tv_oil);
			viewHolder.tv_deposit = (TextView) convertView.findViewById(R.id.tv_deposit);
			convertView.setTag(viewHolder);
		}
		// The id string is parsed and shifted to a zero-based index, so id "1" picks
		// images_big[0]; ids outside 1 to 8 throw.
		viewHolder.iv_card_category_big2.setBackgroundResource(images_big[Integer.valueOf(dataList.get(position).getId()) - 1]);
		viewHolder.rb_card_category2.setText(dataList.get(position).getName());
		viewHolder.rb_card_category2.setChecked(dataList.get(position).isRadioButtonChecked());
		viewHolder.tv_deposit.setText(dataList.get(position).getDeposit());
		viewHolder.tv_oil.setText(dataList.get(position).getOil());
		
		return convertView;
	}


	class ViewHolder {
		ImageView iv_card_category_big2;
		RadioButton rb_card_category2;
		TextView tv_oil;
		TextView tv_deposit;
	}
}
