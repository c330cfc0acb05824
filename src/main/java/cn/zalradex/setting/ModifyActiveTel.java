/*
 * Lets the user edit the stored active phone number. onCreate reads the current number from the
 * JSession application object, prefills the input, and wires listener objects that are each built
 * with this activity. checkTelInput is the gate for a submitted value: it returns true only for a
 * non-empty value that differs from the current number, and otherwise shows a one-button dialog
 * whose button listener depends on which check failed. The back key is intercepted and turned into
 * a navigation out to the setting screen.
 */
package cn.zalradex.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalradex.data.HomeNavigator;
import cn.zalradex.data.ActionType;
import cn.zalradex.data.Direction;
import cn.zalradex.data.CallbackHelper;
import cn.zalradex.data.DialogButton;
import cn.zalradex.data.DialogStyle;
import cn.zalradex.data.JSession;
import cn.zalradex.data.LoadingDialog;

public class ModifyActiveTel extends Activity {
	LoadingDialog optionDialog;
	Context context;
	JSession session;
	String nickName = null;
	private Button confirmButton;
	Handler handler;
	int sessionValue;
	/**
	 * 电话号码输入框
	 */
	EditText telInput;
	/**
	 * 提示信息文本
	 */
	TextView hintView;
	private String currentTel = null;
	private Button backButton = null;
	private TextView titleView = null;
	private ImageButton menuButton = null;
	CallbackHelper callbackHelper;

	/**
	 * 校验输入的电话号码：为空或与当前号码相同时弹出提示框
	 */
	static boolean checkTelInput(ModifyActiveTel tel) {
		// Stays false on both dialog branches, so a caller gets false while the dialog is still on
		// screen.
		boolean valid = false;
		if (tel.telInput.getText().length() == 0) {
			// Assigning optionDialog here replaces the reference to any earlier dialog built by a
			// previous call.
			tel.optionDialog = new LoadingDialog(tel, tel.getResources().getString(2131296506),
					tel.getString(2131296656), 0, DialogStyle.OPTION_CUSTOM_ONEBUTTON);
			tel.optionDialog.getButton(DialogButton.CANCEL).setText(tel.getResources().getString(2131296504));
			tel.optionDialog.getButton(DialogButton.CANCEL).setOnClickListener(new EmptyTelDialogListener(tel));
			tel.optionDialog.show();
		} else if (tel.telInput.getText().toString().equals(tel.currentTel)) {
			// The comparison is exact string equality, so a stored "13800000000" and an input of
			// "13800000000 " with a trailing space count as different and pass as valid.
			tel.optionDialog = new LoadingDialog(tel, tel.getResources().getString(2131296506),
					tel.getString(2131296658), 0, DialogStyle.OPTION_CUSTOM_ONEBUTTON);
			tel.optionDialog.getButton(DialogButton.CANCEL).setText(tel.getResources().getString(2131296504));
			tel.optionDialog.getButton(DialogButton.CANCEL).setOnClickListener(new SameTelDialogListener(tel));
			tel.optionDialog.show();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 设置布局
		setContentView(R.layout.setting_modify_active_tel);
		// The cast only succeeds when the app's application class is JSession; otherwise onCreate
		// throws ClassCastException.
		session = (JSession) getApplicationContext();
		nickName = JSession.getNickName();
		currentTel = session.getActiveTel();
		sessionValue = JSession.getSessionValue();
		telInput = (EditText) this.findViewById(R.id.editor);
		hintView = (TextView) this.findViewById(R.id.hint);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		// 初始化电话号码输入框
		if (currentTel != null && currentTel.length() > 0) {
			telInput.setText(currentTel);
		} else {
			telInput.setText("");
		}
		handler = new SettingHandler(this);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		telInput.setOnFocusChangeListener(new FocusChangeListener(this));
		telInput.addTextChangedListener(new TelTextWatcher(this));
		// 初始化顶端导航栏
		backButton = (Button) this.findViewById(R.id.actionbar_back);
		titleView = (TextView) this.findViewById(R.id.actionbar_title);
		menuButton = (ImageButton) this.findViewById(R.id.actionbar_menu_button);
		backButton.setOnClickListener(new BackClickListener(this));
		titleView.setText(getString(R.string.modify_active_tel));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled (repeat count 0). Returning true skips the default back
		// handling, so leaving goes through sendModifyRequest instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			sendModifyRequest();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only navigates: it builds a HomeNavigator with direction OUT toward SETTING and calls
	 * navigate; it does not read the edited number.
	 */
	void sendModifyRequest() {
		HomeNavigator action = new HomeNavigator(context,
				ActionType.MODIFYNICK, ActionType.SETTING, Direction.OUT);
		action.navigate();
	}

}
