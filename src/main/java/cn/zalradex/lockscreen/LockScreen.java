package cn.zalradex.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.GOTO_TYPE;

/**
 * The lock screen. With no lock password yet, the user sets one (typed twice) and the app locks;
 * otherwise opening this screen locks the app at once. The right password clears the lock and
 * returns to the screen named by info.from: 1 Home, 2 ListMSG, 11 (or none, from a push) the home
 * tabs.
 */
public class LockScreen extends Activity {
	private Context mContext;
	private LockPatternUtils lockPatternUtils;
	private TextView lockTitle;
	private EditText lockPassword;
	private int from = 11;
	// The first entry while a new password is being set; null while unlocking.
	private String firstInput = null;
	private boolean setting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockscreen);
		mContext = this;
		Bundle info = getIntent().getBundleExtra("info");
		if (info != null && info.containsKey("from"))
			from = info.getInt("from");
		lockPatternUtils = new LockPatternUtils(mContext);
		lockTitle = (TextView) findViewById(R.id.lock_title);
		lockPassword = (EditText) findViewById(R.id.lock_password);
		Button btnConfirm = (Button) findViewById(R.id.lock_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = lockPassword.getText().toString();
				lockPassword.setText("");
				if (setting)
					setPassword(input);
				else
					unlock(input);
			}
		});
		if (lockPatternUtils.isPasswordSet()) {
			lock();
		} else {
			setting = true;
			lockTitle.setText(R.string.lock_set_new);
		}
	}

	private void lock() {
		setting = false;
		lockPatternUtils.setLocking(true);
		lockTitle.setText(R.string.lock_input);
	}

	private void setPassword(String input) {
		if (firstInput == null) {
			if (input.length() < 4) {
				lockTitle.setText(R.string.lock_too_short);
				return;
			}
			firstInput = input;
			lockTitle.setText(R.string.lock_set_again);
		} else if (firstInput.equals(input)) {
			lockPatternUtils.savePassword(input);
			lock();
		} else {
			firstInput = null;
			lockTitle.setText(R.string.lock_not_same);
		}
	}

	private void unlock(String input) {
		if (!lockPatternUtils.checkPassword(input)) {
			lockTitle.setText(R.string.lock_wrong);
			return;
		}
		lockPatternUtils.setLocking(false);
		goBack();
	}

	private void goBack() {
		GOTO g;
		switch (from) {
		case 1:
			g = new GOTO(mContext, CLASS_NAME.LOCKSCREEN, CLASS_NAME.HOME, GOTO_TYPE.OUT);
			break;
		case 2:
			g = new GOTO(mContext, CLASS_NAME.LOCKSCREEN, CLASS_NAME.LISTMSG, GOTO_TYPE.OUT);
			break;
		default:
			g = new GOTO(mContext, CLASS_NAME.LOCKSCREEN, CLASS_NAME.HOME_FRAGMENT, GOTO_TYPE.OUT);
			break;
		}
		g.go();
		// GOTO finishes the caller for the home screens but not for ListMSG.
		finish();
	}

	/**
	 * Back while setting a first password leaves without a lock. Back while locked only hides the
	 * app: the lock stays, and the app comes back to this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (setting) {
				goBack();
			} else {
				moveTaskToBack(true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
