/*
 * Screen for creating a new album. It collects a name, description, tags and a public-view toggle,
 * and rejects input whose trimmed name or description is empty. Valid input is sent by an
 * AddAlbumRunnable on a background thread, using the cookie and user and blog ids read from the
 * application's JSession. Every outcome, including the local validation failure, arrives as a
 * Message to mHandler, which dismisses the current dialog before acting on the code. The title-bar
 * back button and the hardware back key both leave through goBack.
 */
package cn.zalradex.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalradex.ListAlbum;
import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.Threads.AddAlbumRunnable;
import cn.zalradex.data.AlbumItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.data.ModeType.TOASTNOTICE_TYPE;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 新建相册           
 *
 */
public class AddAlbum extends Activity {
	private Button addbtn;
	/**
	 * Read from the session in onCreate, and read again in handler case 1 so that later requests
	 * use the session's current value.
	 */
	private String Cookies;
	private JSession jsession;
	/**
	 * userid and blogid are read once in onCreate and passed unchanged to every AddAlbumRunnable.
	 */
	private int userid = 0;
	private int blogid = 0;
	private EditText albumname = null;
	private EditText albumdescription = null;
	private EditText albumtag = null;
	/**
	 * Replaced in handler case 2 by the first element of the received list, cast to a List.
	 */
	private List<AlbumItem> list = new ArrayList<AlbumItem>();

	/**
	 * Holds whichever dialog is showing: the wait dialog from addAlbum, the success dialog or the
	 * validation dialog; each new dialog overwrites the previous reference.
	 */
	private JDialog dialog;
	private ToastNotice notice;
	private Handler mHandler;

	/**
	 * Each _bg view sits behind its EditText: its background marks the focused field, and its text
	 * serves as the placeholder hint.
	 */
	private TextView albumname_bg;
	private TextView albumdescription_bg;
	private TextView albumtag_bg;

	private Context mContext;

	private Button btnopenview;

	/**
	 * Flipped by btnopenview and sent to the server as "1" when true and "0" when false.
	 */
	private boolean openView = false;

	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// The cast requires the application object to be a JSession; any other application class
		// throws ClassCastException here.
		jsession = (JSession) getApplicationContext();
		Cookies = jsession.getCookie();
		userid = jsession.getuserId();
		blogid = jsession.getblogId();

		setContentView(R.layout.activity_addalbum);
		addbtn = (Button) findViewById(R.id.add_btn);
		albumname = (EditText) findViewById(R.id.album_name);
		albumname_bg = (TextView) findViewById(R.id.album_name_bg);
		albumdescription = (EditText) findViewById(R.id.album_description);
		albumdescription_bg = (TextView) findViewById(R.id.album_description_bg);
		albumtag = (EditText) findViewById(R.id.album_tag);
		albumtag_bg = (TextView) findViewById(R.id.album_tag_bg);

		btnopenview = (Button) findViewById(R.id.openview_btn);

		// mHandler must exist before addAlbum can run, because both the validation failure and the
		// background runnable post to it.
		initHandler();

		btnopenview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag and drawable change together, so the checkbox image always matches the
				// value addAlbum will send.
				if (openView == false) {
					btnopenview.setBackgroundResource(R.drawable.check_on_pink);
					openView = true;
				} else {
					btnopenview.setBackgroundResource(R.drawable.check_off_pink);
					openView = false;
				}
			}
		});

		addbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addAlbum();

			}
		});

		albumname.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus is handled, because the newly focused field's listener resets
				// the other two backgrounds to normal.
				if (hasFocus) {
					albumname_bg.setBackgroundResource(R.drawable.input_pressed);
					albumdescription_bg
							.setBackgroundResource(R.drawable.input_normal);
					albumtag_bg.setBackgroundResource(R.drawable.input_normal);
				}
			}
		});

		albumdescription.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					albumdescription_bg
							.setBackgroundResource(R.drawable.input_pressed);
					albumname_bg.setBackgroundResource(R.drawable.input_normal);
					albumtag_bg.setBackgroundResource(R.drawable.input_normal);
				}
			}
		});

		albumtag.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					albumtag_bg.setBackgroundResource(R.drawable.input_pressed);
					albumdescription_bg
							.setBackgroundResource(R.drawable.input_normal);
					albumname_bg.setBackgroundResource(R.drawable.input_normal);
				}
			}
		});

		albumname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The else-if is the exact negation, so one branch always runs; for example,
				// deleting the last character brings back the album_name_notice hint.
				if (albumname.getText() != null
						&& albumname.getText().length() > 0) {
					albumname_bg.setText("");
				} else if (albumname.getText() == null
						|| albumname.getText().length() == 0) {
					albumname_bg.setText(getResources().getString(
							R.string.album_name_notice));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		albumdescription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (albumdescription.getText() != null
						&& albumdescription.getText().length() > 0) {
					albumdescription_bg.setText("");
				} else if (albumdescription.getText() == null
						|| albumdescription.getText().length() == 0) {
					albumdescription_bg.setText(getResources().getString(
							R.string.album_description_notice));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		albumtag.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (albumtag.getText() != null
						&& albumtag.getText().length() > 0) {
					albumtag_bg.setText("");
				} else if (albumtag.getText() == null
						|| albumtag.getText().length() == 0) {
					albumtag_bg.setText(getResources().getString(
							R.string.album_tag_notice));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Runs after setContentView, because it looks up title-bar views by id.
		initTitleBar();
	}

	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// The back button's label doubles as the screen title.
		btn_titlebar_back.setText(getString(R.string.addalbum));
	}

	/**
	 * Leaves for the album list with the OUT transition, via GOTO from ADDALBUM to LISTALBUM.
	 */
	private void goBack() {
		GOTO g = new GOTO(mContext, CLASS_NAME.ADDALBUM, CLASS_NAME.LISTALBUM,
				GOTO_TYPE.OUT);
		g.go();
	}

	private void initHandler() {

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Closes the wait dialog shown by addAlbum, if any, before a result dialog or
				// toast replaces it; the check is needed because onPause may already have set it
				// to null.
				if (dialog != null)
					dialog.dismiss();

				Bundle lmsg = msg.getData();

				switch (msg.what) {

				// Success: the returned album is stored in the local "zalradex" database, then a
				// dialog offers a back button that opens ListAlbum with a left-push animation and
				// finishes this screen.
				case 1:

					Cookies = jsession.getCookie();

					List<AlbumItem> listqiao = new ArrayList<AlbumItem>();
					listqiao = lmsg.getParcelableArrayList("msgData");
					// Only the first item is used, so the "msgData" list must contain at least one
					// AlbumItem.
					AlbumItem album = listqiao.get(0);

					DatabaseHelper db = new DatabaseHelper(AddAlbum.this,
							"zalradex");

					db.insertAlbumInfo(album);

					// Closed straight after the single insert, because the helper is created anew
					// for each success.
					db.close();

					String dTitle = getString(R.string.congratulations)
							+ ","
							+ getString(R.string.oprate_success);
					String dContent = getString(R.string.your)
							+ getString(R.string.album_addsuccess);
					dialog = new JDialog(AddAlbum.this, dTitle, dContent, 0,
							DIALOG_TYPE.SUCCESS_NOTICE);
					dialog.getButton(DIALOG_BUTTON_TYPE.BACK)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									Intent i = new Intent();
									i.setClass(AddAlbum.this, ListAlbum.class);
									startActivity(i);
									overridePendingTransition(
											R.anim.push_leftin,
											R.anim.push_leftout);
									finish();
								}
							});
					dialog.show();
					break;

				// The first element of "msgData" is itself treated as a list; if it is non-null,
				// the message screen opens and this one finishes.
				case 2:
					List listqqq = new ArrayList();
					listqqq = lmsg.getParcelableArrayList("msgData");
					list = (List) listqqq.get(0);
					if (list != null) {
						startActivity(new Intent(AddAlbum.this, ListMSG.class));
						finish();
					}
					break;

				// 118 and 119 show top-aligned toasts for login timeout and network error, and the
				// screen stays open for a retry.
				case 118:
					notice = new ToastNotice(mContext, Gravity.TOP,
							TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:
					notice = new ToastNotice(mContext, Gravity.TOP,
							TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				// 154 is posted only by addAlbum when validation fails; a one-button dialog
				// relabelled i_see closes itself on tap.
				case 154:
					dialog = new JDialog(AddAlbum.this,
							getString(R.string.notice_TITLE),
							getString(R.string.addalbum_nonameordescription),
							0, DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setText(
							getResources().getString(R.string.i_see));
					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;

				default:
					break;
				}

			}
		};
	}

	/**
	 * Name and description are trimmed, but tags are sent as typed; for example, a name of "   "
	 * trims to "" and triggers code 154 without any network call.
	 */
	protected void addAlbum() {
		String name = albumname.getText().toString();
		String description = albumdescription.getText().toString();
		String tags = albumtag.getText().toString();
		String sopenview = "";
		if (openView) {
			sopenview = "1";
		} else {
			sopenview = "0";
		}

		name = name.trim();

		description = description.trim();

		if (name.length() <= 0 || description.length() <= 0) {
			Message msg = new Message();
			msg.what = 154;
			mHandler.sendMessage(msg);
		} else {
			// The wait dialog stays up until handleMessage dismisses it, whatever code the
			// runnable posts.
			dialog = new JDialog(this, "", getString(R.string.addalbum_creating),
					0, DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
			dialog.show();
			AddAlbumRunnable mAddAlbumRunnable = new AddAlbumRunnable(Cookies,
					name, description, tags, sopenview, userid, blogid, mHandler);
			// handleMessage runs on the main thread, because mHandler was created there in
			// onCreate, so the runnable's results can safely touch views.
			new Thread(mAddAlbumRunnable).start();
		}
	}

	/**
	 * Removes all whitespace, since \s already covers tab, CR and LF; empty matches of \s* remove
	 * nothing extra. For example, "a b\tc" becomes "abc", and null gives "".
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);

			dest = m.replaceAll("");
		}
		return dest;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, with repeat count 0, is consumed and routed to goBack; auto-repeat
		// events fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			goBack();
			return true;// 如果不想继续向下派发事件的话，就什么也不做，在此处返回
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 此处友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		// 此处友盟统计
		MobclickAgent.onPause(this);

		// Dismissed and nulled on pause, so no dialog window stays attached while the activity is
		// in the background; handleMessage's null check then skips the dismiss.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

}
