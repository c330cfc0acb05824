package cn.zalradex.dragsortlistview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.zalradex.ListMSG;

/**
 * Reorders the installed emotion packs (the gear at the end of the pack tabs). DSLVFragment saves
 * each drop; going back tells the chat screen to rebuild its emotion keyboard.
 */
public class EmotionOrderDragActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, DSLVFragment.newInstance(0, 0)).commit();
		}
	}

	private void goBack() {
		Bundle b = new Bundle();
		b.putBoolean("fromEmotionSort", true);
		Intent intent = new Intent(this, ListMSG.class);
		intent.putExtra("info", b);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
