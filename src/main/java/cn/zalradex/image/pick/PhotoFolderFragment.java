/*
 * Lists the device's picture folders for the album picker. When the view is built, loadFolders
 * queries MediaStore and groups the rows into one list per folder. FolderAdapter shows each
 * folder's name, picture count and first picture as its cover. A tap passes that folder's list to
 * the hosting activity, which must implement OnPageLodingClickListener.
 */
package cn.zalradex.image.pick;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.zalradex.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The picture folders of the device (MediaStore buckets), newest first. A tap hands the folder's
 * pictures to the activity's OnPageLodingClickListener.
 */
public class PhotoFolderFragment extends Fragment {

	/**
	 * Each inner list holds at least one picture, because a list is only created just before a
	 * picture is added to it, so get(0) always finds one.
	 */
	private List<List<PhotoInfo>> folders;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photofolder, container, false);
		ListView listView = (ListView) view.findViewById(R.id.folderlist);
		// The folders are queried again each time the view is built, so they reflect the media
		// store at that moment.
		folders = loadFolders(getActivity());
		listView.setAdapter(new FolderAdapter());
		// The tapped position indexes folders directly, since the adapter's rows follow the same
		// list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((OnPageLodingClickListener) getActivity()).onPageLodingClickListener(folders.get(position));
			}
		});
		return view;
	}

	/**
	 * Reads every picture from MediaStore, grouped by folder in the order of their newest picture.
	 */
	static List<List<PhotoInfo>> loadFolders(Context ctx) {
		LinkedHashMap<String, List<PhotoInfo>> map = new LinkedHashMap<String, List<PhotoInfo>>();
		Cursor c = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query can return null, and then the result is an empty list.
		if (c != null) {
			// Rows arrive newest first, so a folder's first row is its newest picture. Rows A
			// (Camera), B (Screenshots), C (Camera) give Camera [A, C] then Screenshots [B], and
			// LinkedHashMap keeps that first-seen order.
			while (c.moveToNext()) {
				// Column indexes 0, 1 and 2 follow the projection order: id, file path, bucket
				// name.
				String folder = c.getString(2);
				List<PhotoInfo> list = map.get(folder);
				if (list == null) {
					list = new ArrayList<PhotoInfo>();
					map.put(folder, list);
				}
				list.add(new PhotoInfo(c.getInt(0), c.getString(1), folder));
			}
			c.close();
		}
		// The map's values are copied into a list so that an adapter position picks a folder by
		// index.
		return new ArrayList<List<PhotoInfo>>(map.values());
	}

	private class FolderAdapter extends BaseAdapter {

		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.nophoto).cacheInMemory(true).build();

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_photofolder, parent, false);
			List<PhotoInfo> list = folders.get(position);
			((TextView) convertView.findViewById(R.id.foldername)).setText(list.get(0).getFolder());
			((TextView) convertView.findViewById(R.id.foldercount)).setText(String.valueOf(list.size()));
			// The folder's newest picture serves as its cover, and the nophoto drawable is shown
			// if it fails to load.
			ImageLoader.getInstance().displayImage("file://" + list.get(0).getPath_absolute(),
					(ImageView) convertView.findViewById(R.id.foldercover), options);
			return convertView;
		}
	}
}
