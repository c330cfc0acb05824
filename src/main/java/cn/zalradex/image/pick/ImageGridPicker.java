/*
 * Shows the photos of one device folder in a PhotoFragment and returns the first chosen photo to
 * the caller. It gathers the photos from PhotoFolderFragment.loadFolders, keeping the groups whose
 * first photo belongs to the folder named in the intent. A selection callback then finishes the
 * activity with the photo's absolute path and its MediaStore mini-thumbnail path.
 */
package cn.zalradex.image.pick;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zalradex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one device folder (extra "folder"). Tapping one returns it to the caller as
 * "source" and "thumb".
 */
public class ImageGridPicker extends FragmentActivity implements OnPhotoSelectClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		// The image loader configuration is checked before the fragment starts loading thumbnails.
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		String folder = getIntent().getStringExtra("folder");
		((TextView) findViewById(R.id.title)).setText(folder);
		findViewById(R.id.btnright).setVisibility(View.GONE);
		((Button) findViewById(R.id.btnback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// After recreation the fragment manager restores the existing fragment, so a new one is
		// added only on the first create.
		if (savedInstanceState == null) {
			List<PhotoInfo> list = new ArrayList<PhotoInfo>();
			for (List<PhotoInfo> f : PhotoFolderFragment.loadFolders(this)) {
				// Each group is tested by its first photo's folder, and the photos of every
				// matching group are merged.
				if (folder.equals(f.get(0).getFolder()))
					list.addAll(f);
			}
			PhotoSerializable photos = new PhotoSerializable();
			photos.setList(list);
			Bundle args = new Bundle();
			args.putInt("count", 1);
			args.putSerializable("list", photos);
			PhotoFragment fragment = new PhotoFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.body, fragment).commit();
		}
	}

	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {
		// Only the first chosen photo is returned. If nothing is chosen, the activity stays open.
		for (PhotoInfo info : list) {
			if (info.isChoose()) {
				Intent data = new Intent();
				data.putExtra("source", info.getPath_absolute());
				data.putExtra("thumb", thumbOf(info.getImage_id()));
				setResult(RESULT_OK, data);
				finish();
				return;
			}
		}
	}

	/**
	 * The path of the picture's MediaStore thumbnail, or null when it has none.
	 */
	private String thumbOf(int imageId) {
		String thumb = null;
		// The query asks only for the DATA column, so the path is read from column 0.
		Cursor c = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), imageId,
				MediaStore.Images.Thumbnails.MINI_KIND, new String[] { MediaStore.Images.Thumbnails.DATA });
		if (c != null) {
			if (c.moveToFirst())
				thumb = c.getString(0);
			c.close();
		}
		return thumb;
	}
}
