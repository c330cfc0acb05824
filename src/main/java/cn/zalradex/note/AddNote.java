/*
 * Screen for writing a note with a title, a body and a date-time, where the text is autosaved as a
 * per-user draft and restored when the screen opens. Each edit to the title or content and each
 * date or time pick calls saveDraft. The save button validates the fields, shows a wait dialog and
 * runs AddNoteRunnable on a new thread. The runnable reports back through mHandler with a message
 * code. On success the fields and the draft are cleared, and a dialog leads back to the note list.
 * One shared dialog field holds whichever dialog is current, so each new dialog replaces the
 * previous reference.
 */
package cn.zalradex.note;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.zalradex.R;
import cn.zalradex.Threads.AddNoteRunnable;
import cn.zalradex.data.DateFormat;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.emotion.EmotionParser;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddNote extends Activity {
	private EditText textTitle = null;
	private TextView textDate = null;
	private TextView textTitle_bg = null;
	private TextView textDate_bg = null;
	private Button btnSubmit = null;
	/**
	 * Guards against opening two calendars, since both the focus listener and the click listener
	 * on the date view call showCandenlar.
	 */
	private Boolean CanlenlarIsShow = false;
	private EditText textContent = null;
	private TextView textContent_bg = null;

	private JSession jsession;
	private int UserId = 0;
	private int BlogId = 0;
	private String Cookies;

	/**
	 * checkValue fills these with whitespace-stripped copies for validation, and the save click
	 * then overwrites them with the raw field text before sending.
	 */
	private String Title;
	private String Content;
	private String Date;

	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private Button btn_titlebar_option = null;

	/**
	 * Holds only the most recent dialog, so the handler and onPause dismiss whichever dialog was
	 * opened last.
	 */
	private JDialog dialog;
	private Context mContext;
	private ToastNotice notice;

	private ModeType.CLASS_NAME From;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_addnote);
		jsession = (JSession) getApplicationContext();
		Cookies = jsession.getCookie();
		UserId = jsession.getuserId();
		BlogId = jsession.getblogId();
		From = ModeType.CLASS_NAME.ADDNOTE;

		textTitle = (EditText) findViewById(R.id.title);
		textContent = (EditText) findViewById(R.id.content);
		textDate = (TextView) findViewById(R.id.date);
		textDate.setClickable(true);
		textTitle_bg = (TextView) findViewById(R.id.title_bg);
		textDate_bg = (TextView) findViewById(R.id.date_bg);
		textContent_bg = (TextView) findViewById(R.id.content_bg);
		initTextView();
		initHandler();
		initTitleBar();
	}

	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (Button) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		btn_titlebar_back.setText(getString(R.string.note_add));
		btn_titlebar_option.setText(getString(R.string.save));
		btn_titlebar_option.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validation runs on stripped copies, but the values actually sent are the
				// unstripped field texts. The date text is converted through DateFormat.GetPhpDate
				// before sending.
				if (checkValue()) {
					Title = textTitle.getText().toString();
					Content = textContent.getText().toString();
					Date = textDate.getText().toString();
					DateFormat df = new DateFormat(Date);
					Date = df.GetPhpDate();
				} else {
					return;
				}
				// Stored in the shared field so handleMessage can dismiss this wait dialog when
				// the runnable's reply arrives.
				dialog = new JDialog(AddNote.this, "", getString(R.string.note_issaving), 0,
						ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
				dialog.show();

				// The runnable gets mHandler, and its results come back as msg.what codes handled
				// in initHandler.
				AddNoteRunnable sendNote = new AddNoteRunnable(Cookies, Title, Content, Date, BlogId, mHandler, From);
				new Thread(sendNote).start();
			}
		});

	}

	private void goBack() {
		Bundle b = new Bundle();
		b.putInt("from", 1);// 1代表从添加日记页面
		// Tells the list screen not to refresh, since nothing was saved; showSuccess passes true
		// instead.
		b.putBoolean("dorefresh", false);
		GOTO g = new GOTO(this, ModeType.CLASS_NAME.ADDNOTE, ModeType.CLASS_NAME.LISTNOTE, ModeType.GOTO_TYPE.OUT, b);
		g.go();
	}

	private void initHandler() {
		// Created with the no-argument constructor on the UI thread, so handleMessage runs on the
		// main looper. It can therefore touch views even though the runnable posts from a worker
		// thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				msg.getData();
				// Every code except 301 dismisses the current dialog, normally the wait dialog.
				// Code 301 matches no case below, so it leaves the dialog open and does nothing
				// else.
				if (dialog != null && msg.what != 301)
					dialog.dismiss();
				switch (msg.what) {
				case 1:// 成功
					showSuccess();
					// Order matters. Clearing the fields fires the TextWatchers, which save an
					// empty draft, and clearDraft then removes those keys.
					clearSubmitData();
					clearDraft();
					break;
				case 118:// 用户过期
					notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:// 网络链接异常
					notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				// Posted locally by checkValue when the title is empty after stripping.
				case 153:
					dialog = new JDialog(AddNote.this, getString(R.string.notice_TITLE),
							getString(R.string.q_notitle), 0, ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				// Posted locally by checkValue when the date is empty after stripping.
				case 154:
					dialog = new JDialog(AddNote.this, getResources().getString(R.string.notice_TITLE),
							getString(R.string.note_noticetime_no), 0, ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				}
			}
		};

	}

	/**
	 * Strips every whitespace character, so "  \n " counts as empty. The title is checked before
	 * the date, and content may be empty. On failure it posts 153 or 154 and returns false, which
	 * stops the save click before any network work.
	 */
	private Boolean checkValue() {
		Title = replaceBlank(textTitle.getText().toString());
		Content = replaceBlank(textContent.getText().toString());
		Date = replaceBlank(textDate.getText().toString());
		if (Content.length() == 0) {
			// A body of only whitespace is emptied, which fires the content watcher to restore the
			// hint and save the draft.
			textContent.setText("");
		}
		Message msg = new Message();
		if (Title.length() == 0) {
			msg.what = 153;
			textTitle.setText("");
			mHandler.sendMessage(msg);
			return false;
		} else if (Date.length() == 0) {
			msg.what = 154;
			textDate.setText("");
			mHandler.sendMessage(msg);
			return false;
		}
		return true;
	}

	/**
	 * The calendar is prefilled only when the date text is longer than 5 characters. Otherwise it
	 * gets an empty string.
	 */
	private void showCandenlar() {
		CanlenlarIsShow = true;
		String dContent = "";
		if (textDate.getText().toString().length() > 5)
			dContent = textDate.getText().toString();
		dialog = new JDialog(AddNote.this, "", dContent, 0, ModeType.DIALOG_TYPE.CALENDAR);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked date replaces the whole field, dropping any earlier time.
				// showTimePicker then appends a new time.
				String tdate = dialog.getDate();
				// 用户点击确定后,出现时间选择
				textDate.setText(tdate);
				if (textDate_bg.getText().toString().length() > 0 && tdate.length() > 5) {
					textDate_bg.setText("");
				}
				dialog.dismiss();
				// Resetting the flag here matters because dismiss also fires the onDismiss
				// listener set below.
				saveDraft();
				CanlenlarIsShow = false;
				// Replaces the shared dialog reference. The calendar was already dismissed above,
				// so nothing is lost.
				showTimePicker();
			}
		});
		dialog.getButton(ModeType.CALENDAR_BTN_TYPE.MONTH_BACKWARD).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.changeTime((ModeType.CALENDAR_BTN_TYPE) v.getTag());
			}
		});
		dialog.getButton(ModeType.CALENDAR_BTN_TYPE.MONTH_FORWARD).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.changeTime((ModeType.CALENDAR_BTN_TYPE) v.getTag());
			}
		});
		dialog.getButton(ModeType.CALENDAR_BTN_TYPE.YEAR_FORWARD).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.changeTime((ModeType.CALENDAR_BTN_TYPE) v.getTag());
			}
		});
		dialog.getButton(ModeType.CALENDAR_BTN_TYPE.YEAR_BACKWARD).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.changeTime((ModeType.CALENDAR_BTN_TYPE) v.getTag());
			}
		});
		// Also resets the flag when the calendar closes by back key or outside touch, so the date
		// field can open it again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				CanlenlarIsShow = false;
			}
		});
		dialog.show();
	}

	/**
	 * Appends " HH:MM:00" to the date already in the field, zero-padding single digits. For
	 * example, hour 9 and minute 5 give "09:05:00".
	 */
	private void showTimePicker() {
		dialog = new JDialog(AddNote.this, "", "", 0, ModeType.DIALOG_TYPE.TIMEPICKER);
		final TimePicker tp = (TimePicker) dialog.getView(ModeType.DIALOG_VIEW.TIMEPICKER);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String h = String.valueOf(tp.getCurrentHour());
				String m = String.valueOf(tp.getCurrentMinute());
				String date = textDate.getText().toString();
				if (h.length() == 1)
					h = "0" + h;
				if (m.length() == 1)
					m = "0" + m;
				String hms = h + ":" + m + ":00";
				textDate.setText(date + " " + hms);
				saveDraft();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The first back press (repeat count 0) goes to the list screen instead of finishing. Held-key
	 * repeats fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * getDraft defaults each key to "" when the preferences exist, so t, c and d are normally
	 * empty rather than null. The TextWatchers are added only after the restore, so setting the
	 * restored text does not re-save the draft.
	 */
	private void initTextView() {
		Bundle b = new Bundle();
		b = getDraft();
		String t = b.getString("title");
		CharSequence c = b.getString("content");
		String d = b.getString("day");
		if (t.length() > 0) {
			textTitle.setText(t);
			textTitle_bg.setText("");
		}
		if (c.length() > 0) {
			// The restored content goes through EmotionParser.replace, and the resulting
			// CharSequence is set on the field as is.
			EmotionParser parser = new EmotionParser(this);
			c = parser.replace(c);
			textContent.setText(c);
			textContent.requestFocus();
			textContent_bg.setBackgroundResource(R.drawable.input_pressed);
			textContent_bg.setText("");
		}
		if (d.length() > 0) {
			textDate.setText(d);
			textDate_bg.setText("");
		}

		textDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only opens the calendar when none is showing, which avoids a duplicate when
				// focus and click arrive together.
				if (hasFocus && !CanlenlarIsShow) {
					showCandenlar();
					textTitle_bg.setBackgroundResource(R.drawable.input_normal);
					textContent_bg.setBackgroundResource(R.drawable.input_normal);
				}
			}
		});

		textDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CanlenlarIsShow) {
					showCandenlar();
				}
				textTitle_bg.setBackgroundResource(R.drawable.input_normal);
				textContent_bg.setBackgroundResource(R.drawable.input_normal);
			}

		});

		textContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textContent_bg.setBackgroundResource(R.drawable.input_pressed);
				textTitle_bg.setBackgroundResource(R.drawable.input_normal);
				// Hides the title when twice its height exceeds the content height. For example, a
				// 60px title and a 100px body give 120 > 100, so the title is hidden. The
				// focus-loss branch below shows it again.
				if ((textTitle.getHeight() * 2) > textContent.getHeight()) {
					textTitle.setVisibility(View.GONE);
					textTitle_bg.setVisibility(View.GONE);
				}
			}
		});

		textTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textTitle_bg.setBackgroundResource(R.drawable.input_pressed);
				textContent_bg.setBackgroundResource(R.drawable.input_normal);
			}
		});

		textContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textContent_bg.setBackgroundResource(R.drawable.input_pressed);
					textTitle_bg.setBackgroundResource(R.drawable.input_normal);
					if ((textTitle.getHeight() * 2) > textContent.getHeight()) {
						textTitle.setVisibility(View.GONE);
						textTitle_bg.setVisibility(View.GONE);
					}
				} else {
					// Losing focus restores the title field and its background view.
					if (!textTitle.isShown()) {
						textTitle.setVisibility(View.VISIBLE);
						textTitle_bg.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		textTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textTitle_bg.setBackgroundResource(R.drawable.input_pressed);
					textContent_bg.setBackgroundResource(R.drawable.input_normal);
				}
			}
		});

		// 动态监听标题是否有内容
		textTitle.addTextChangedListener(new TextWatcher() {
			// The _bg view acts as a hint: its text is cleared while the field has content and
			// restored when the field becomes empty.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (textTitle.getText() != null && textTitle.getText().length() > 0) {
					textTitle_bg.setText("");
				} else if (textTitle.getText() == null || textTitle.getText().length() == 0) {
					textTitle_bg.setText(getResources().getString(R.string.note_what));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Saves on every edit, so the draft always mirrors the three fields.
			public void afterTextChanged(Editable s) {
				saveDraft();
			}
		});

		// 动态监听正文是否有内容
		textContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (textContent.getText() != null && textContent.getText().length() > 0) {
					textContent_bg.setText("");
				} else if (textContent.getText() == null || textContent.getText().length() == 0) {
					textContent_bg.setText(getResources().getString(R.string.note_detail));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				saveDraft();
			}
		});
	}

	public void saveDraft() {
		// One preference file per user, for example "zalradex_notedraft_u42" for user 42. getDraft
		// and clearDraft must build the same name and use the same keys.
		String LOCALDRAFT = "zalradex_notedraft_u" + UserId;
		SharedPreferences sharedPreferences = getSharedPreferences(LOCALDRAFT, Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putString("title", textTitle.getText().toString());
		editor.putString("content", textContent.getText().toString());
		editor.putString("day", textDate.getText().toString());
		// commit writes synchronously, and it runs on the UI thread for every keystroke.
		editor.commit();
	}

	public Bundle getDraft() {
		Bundle b = new Bundle();
		String LOCALDRAFT = "zalradex_notedraft_u" + UserId;
		SharedPreferences sharedPreferences = getSharedPreferences(LOCALDRAFT, Activity.MODE_PRIVATE);
		if (sharedPreferences != null) {
			String title = sharedPreferences.getString("title", "");
			String content = sharedPreferences.getString("content", "");
			String day = sharedPreferences.getString("day", "");
			b.putString("title", title);
			b.putString("content", content);
			b.putString("day", day);
		}
		return b;
	}

	public void clearDraft() {
		String LOCALDRAFT = "zalradex_notedraft_u" + UserId;
		SharedPreferences sharedPreferences = getSharedPreferences(LOCALDRAFT, Activity.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Removes all three keys, so the next getDraft returns empty strings.
		editor.clear().commit();
	}

	/**
	 * Emptying the fields fires the TextWatchers, which restore the hints and save an empty draft.
	 */
	private void clearSubmitData() {
		textContent.setText("");
		textTitle.setText("");
		textDate.setText("");
		Title = null;
		Content = null;
		Date = null;
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s* matches each whitespace run, including tabs and newlines, so "a b\tc" becomes
			// "abc". Empty matches remove nothing, and null input returns "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public void showSuccess() {
		String dTitle = getResources().getString(R.string.congratulations) + ","
				+ getResources().getString(R.string.note_saved);
		String dContent = getResources().getString(R.string.your) + getResources().getString(R.string.note)
				+ getResources().getString(R.string.save_success);
		// The dialog's back button navigates with dorefresh true, so the list screen is told a
		// note was added.
		dialog = new JDialog(AddNote.this, dTitle, dContent, 0, ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle b = new Bundle();
				b.putInt("from", 1);// 1代表从添加日记页面
				b.putBoolean("dorefresh", true);

				GOTO g = new GOTO(AddNote.this, ModeType.CLASS_NAME.ADDNOTE, ModeType.CLASS_NAME.LISTNOTE,
						ModeType.GOTO_TYPE.OUT, b);
				g.go();
			}
		});
		dialog.show();

	}

	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Dismisses and drops any open dialog so it does not outlive the paused window. The
		// handler's null check then skips dismissing it.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
