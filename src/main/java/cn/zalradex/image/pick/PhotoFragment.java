/*
 * Shows one folder's pictures in a grid and toggles their chosen flag. The arguments must carry
 * "count" and a PhotoSerializable under "list". Each tap flips the tapped PhotoInfo in place and
 * redraws the grid. It then hands the whole list, flags included, to the activity, which must
 * implement OnPhotoSelectClickListener.
 */
package cn.zalradex.image.pick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.zalradex.R;

import java.util.List;

/**
 * The pictures of one folder in a grid. A tap chooses or unchooses a picture (at most "count"
 * pictures, no limit when it is 0) and reports the list to the activity's
 * OnPhotoSelectClickListener.
 */
public class PhotoFragment extends Fragment {

	private List<PhotoInfo> list;
	private int count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo, container, false);
		// A missing "count" reads as 0, which means no limit.
		count = getArguments().getInt("count");
		list = ((PhotoSerializable) getArguments().getSerializable("list")).getList();
		GridView grid = (GridView) view.findViewById(R.id.photogrid);
		final PhotoAdapter adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PhotoInfo info = list.get(position);
				// Only a new choice is refused at the limit, so unchoosing always works. With
				// count 3 and three chosen, tapping a fourth picture shows the toast, while
				// tapping a chosen one drops the total to two.
				if (!info.isChoose() && count > 0 && chosen() >= count) {
					Toast.makeText(getActivity(), getString(R.string.photo_pick_max, count), Toast.LENGTH_SHORT).show();
					return;
				}
				info.setChoose(!info.isChoose());
				// Redraws the check marks from the flag just changed.
				adapter.notifyDataSetChanged();
				((OnPhotoSelectClickListener) getActivity()).onPhotoSelectClickListener(list);
			}
		});
		return view;
	}

	/**
	 * Recounts the whole list on each tap instead of keeping a running total, so the result
	 * matches the flags however they were set.
	 */
	private int chosen() {
		int n = 0;
		for (PhotoInfo info : list) {
			if (info.isChoose())
				n++;
		}
		return n;
	}

	private class PhotoAdapter extends BaseAdapter {

		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.nophoto).cacheInMemory(true).build();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_photo, parent, false);
			// The check icon is set in both states, so a recycled cell never keeps another
			// picture's mark.
			PhotoInfo info = list.get(position);
			ImageLoader.getInstance().displayImage("file://" + info.getPath_absolute(),
					(ImageView) convertView.findViewById(R.id.photo), options);
			((ImageView) convertView.findViewById(R.id.check))
					.setImageResource(info.isChoose() ? R.drawable.check_on_pink : R.drawable.check_off_pink);
			return convertView;
		}
	}
}
