/*
 * Supplies a two-page ViewPager of status grids, each page holding eight status icons paired with
 * names from the stauts_name string array. The constructor inflates both pages, slices the names
 * into groups of eight, and gives each page a MyStatusGridAdapter with the shared Handler. The
 * pager methods then just attach and detach these prebuilt views.
 */
package cn.zalradex.emotion;

import static cn.zalradex.data.ModeType.MYSTATUS_TYPE.*;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.zalradex.R;
import cn.zalradex.data.ModeType.MYSTATUS_TYPE;

import java.util.ArrayList;
import java.util.List;

public class MyStatusAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<View> gridViews = new ArrayList<View>();
	private MYSTATUS_TYPE[] mList;
	private int Count = 0;
	private Handler mHandler;

	public MyStatusAdapter(Context ctx,Handler handler) {
		// The 16 status types are kept in mList in this order, which differs from the order of the
		// drawables below.
		final MYSTATUS_TYPE[] menulist = { WATCH_TV, ON_ROAD, PLAY_GAME,
				HAVE_MEAL, AT_SCHOOL, AT_OFFICE, IN_MEETING, MISSING_YOU,
				ANGRY, HUNGREY, GOSHOPING, WASH_MYSELF, POOP, GOOD_MORNING,
				HAVE_A_CALL, GOOD_NIGHT };
		mHandler = handler;
		mList = menulist;
		mContext = ctx;
		layoutInflater = LayoutInflater.from(mContext);

		GridView statusView = (GridView) layoutInflater.inflate(
				R.layout.grid_status, null);
		GridView statusView2 = (GridView) layoutInflater.inflate(
				R.layout.grid_status, null);
		gridViews.add(statusView);
		gridViews.add(statusView2);
		// Each icon is paired with the name at the same index in its group of eight, so the string
		// array must follow this icon order.
		int[] statusResouce = new int[] { R.drawable.status_missing_you,
				R.drawable.status_at_office, R.drawable.status_have_meal,
				R.drawable.status_in_meeting, R.drawable.status_at_school,
				R.drawable.status_on_road, R.drawable.status_play_game,
				R.drawable.status_watch_tv };
		int[] statusResouce2 = new int[] { R.drawable.status_angry,
				R.drawable.status_hungry, R.drawable.status_shopping,
				R.drawable.status_bathing, R.drawable.status_poop,
				R.drawable.status_sports, R.drawable.status_good_morning,
				R.drawable.status_good_night };
		List<int[]> s = new ArrayList<int[]>();
		String[] statusName = mContext.getResources().getStringArray(
				R.array.stauts_name);
		List<String[]> sn = new ArrayList<String[]>();
		// Only whole groups are kept, so 17 names give per = 2 and the seventeenth name is
		// dropped.
		int per = statusName.length / 8;
		for (int i = 0; i < per; i++) {
			String[] statusnameP = new String[8];
			statusnameP[0] = statusName[i * 8 + 0];
			statusnameP[1] = statusName[i * 8 + 1];
			statusnameP[2] = statusName[i * 8 + 2];
			statusnameP[3] = statusName[i * 8 + 3];
			statusnameP[4] = statusName[i * 8 + 4];
			statusnameP[5] = statusName[i * 8 + 5];
			statusnameP[6] = statusName[i * 8 + 6];
			statusnameP[7] = statusName[i * 8 + 7];
			sn.add(statusnameP);
		}
		s.add(statusResouce);
		s.add(statusResouce2);
		// Loops over the two icon arrays and reads sn.get(i). With fewer than 16 names, sn holds
		// fewer than two groups and get(1) throws IndexOutOfBoundsException.
		for (int i = 0; i < s.size(); i++) {

			MyStatusGridAdapter mStatusGridAdapter = new MyStatusGridAdapter(
					mContext,mHandler, s.get(i), sn.get(i));
			GridView sgrid = (GridView) gridViews.get(i).findViewById(
					R.id.sgrid);
			sgrid.setAdapter(mStatusGridAdapter);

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
		// Adds the prebuilt page and returns the view itself, which matches isViewFromObject's
		// identity check.
		container.addView(gridViews.get(position));
		return gridViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (gridViews.get(position) != null) {
			container.removeView(gridViews.get(position));
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
