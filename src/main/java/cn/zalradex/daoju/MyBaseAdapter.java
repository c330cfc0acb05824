/*
 * Shared base for the card adapters: holds the data list, context and callback, two parallel
 * eight-entry image tables, and default getItem, getItemId and change notification.
 */
package cn.zalradex.daoju;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.zalradex.R;

import java.util.List;

public abstract class MyBaseAdapter extends BaseAdapter {

	/**
	 * Indexed by a one-based item id minus one; keep both tables in the same order.
	 */
	protected int[] images_big = { R.drawable.bianseka1 , R.drawable.chentieka1, R.drawable.shanchuka1,
			R.drawable.zhidingka1, R.drawable.zhuanjiaka1,
			R.drawable.yongxiongka1, R.drawable.shiguangji1,
			R.drawable.huanfuka1 };
	protected int[] images_small = { R.drawable.bianseka2 , R.drawable.chentieka2, R.drawable.shanchuka2,
			R.drawable.zhidingka2, R.drawable.zhuanjiaka2,
			R.drawable.yongxiongka2, R.drawable.shiguangji2,
			R.drawable.huanfuka2 };
	protected List<Data> dataList;
	protected Context context;
	protected OnResultListener listener;
	public List<Data> getDataList() {
		return dataList;
	}

	public void setDataList(List<Data> dataList) {
		this.dataList = dataList;
	}
	public OnResultListener getListener(){
		return listener;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; a position past the end of a non-empty list still
		// throws.
		return dataList != null && dataList.size() > 0 ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Skips the refresh while no list is set, since the subclasses' getCount would dereference
		// it.
		if (dataList != null) {
			super.notifyDataSetChanged();
		} else {
			System.out.println("dataList is null");
		}
	}
}
