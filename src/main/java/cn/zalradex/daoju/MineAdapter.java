/*
 * Shows owned items as grid cells with a large image, the item name on a radio button with its
 * checked state, and a remaining-count label. Unlike the other adapters it reads the propid,
 * propname and count fields, and it recycles cells through a tagged ViewHolder.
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

public class MineAdapter extends MyBaseAdapter{
	public MineAdapter(Context context, OnResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Reuse requires a LinearLayout root that already holds a ViewHolder tag.
		if (convertView != null && convertView instanceof LinearLayout) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.mine_gridview_item, null);
			viewHolder.iv_card_category_big = (ImageView) convertView.findViewById(R.id.iv_card_category_big);
			viewHolder.rb_card_category = (RadioButton) convertView.findViewById(R.id.rb_card_category);
			viewHolder.tv_remain_num = (TextView) convertView.findViewById(R.id.tv_remain_num);
			convertView.setTag(viewHolder);
		}
		// propid is parsed and reduced by one, so "8" selects the last of the eight images; values
		// outside 1 to 8 throw.
		viewHolder.iv_card_category_big.setBackgroundResource(images_big[Integer.valueOf(dataList.get(position).getPropid()) -1]);
		viewHolder.tv_remain_num.setText("剩余数量:" + dataList.get(position).getCount());
		//保存数据
		viewHolder.tv_remain_num.setTag(Integer.valueOf(position));
		viewHolder.rb_card_category.setText(dataList.get(position).getPropname());
		viewHolder.rb_card_category.setChecked(dataList.get(position).isRadioButtonChecked());
		return convertView;
	}


	class ViewHolder {
		ImageView iv_card_category_big;
		RadioButton rb_card_category;
		TextView tv_remain_num;
	}
}
