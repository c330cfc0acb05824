package cn.zalradex.image.pick;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zalradex.R;

import java.util.List;

/**
 * Album picker, started for a result: it lists the picture folders of the device; ImageGridPicker
 * shows the chosen folder, and the picked picture comes back as the extras "source" (its path) and
 * "thumb" (its thumbnail's path, or null).
 */
public class LocalAlbum extends FragmentActivity implements OnPageLodingClickListener {

	private static final int PICK_IN_FOLDER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.pick_album));
		findViewById(R.id.btnright).setVisibility(View.GONE);
		((Button) findViewById(R.id.btnback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.body, new PhotoFolderFragment()).commit();
	}

	@Override
	public void onPageLodingClickListener(List<PhotoInfo> list) {
		Intent intent = new Intent(this, ImageGridPicker.class);
		intent.putExtra("folder", list.get(0).getFolder());
		startActivityForResult(intent, PICK_IN_FOLDER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IN_FOLDER && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
