/*
 * Lets the user enter a special day (title, content and a date chosen in a calendar dialog) and
 * send it in the background. The title and content are stored as a per-user draft in
 * SharedPreferences on every edit, and the draft is restored when the screen opens. On save,
 * checkValue validates the input and a worker thread runs AddNoteRunnable, which reports back
 * through mHandler. The handler runs on the UI thread, shows success, error or toast feedback, and
 * on success clears both the fields and the stored draft.
 */
package cn.zalradex.note;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

public class AddSpecialDay extends Activity {
	private ModeType.CLASS_NAME From;
	private Handler mHandler;
	private JDialog dialog;
	private EditText textTitle = null;
	private TextView textDate = null;
	private TextView textTitle_bg = null;
	private TextView textDate_bg = null;
	/**
	 * Set while the calendar dialog is open, so that a focus change and a click arriving together
	 * on the date field don't open a second calendar.
	 */
	private Boolean CanlenlarIsShow = false;
	private EditText textContent = null;
	private TextView textContent_bg = null;
	
	/**
	 * Filled with whitespace-stripped text by checkValue, then overwritten with the raw text and
	 * the converted date by the save click before being sent.
	 */
	private String Title;
	private String Content;
	private String Date;
	private String Cookies;
	private int UserId = 0;
	private int BlogId = 0;
	
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private Button btn_titlebar_option = null;

	private ToastNotice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_addspecialday);
		// UserId must be read before initTextView, because the draft file name is built from it.
		jsession = ((JSession) getApplicationContext());
		Cookies = jsession.getCookie();
		UserId = jsession.getuserId();
		BlogId = jsession.getblogId();
		From = ModeType.CLASS_NAME.ADDSPECIALDAY;
		
		textTitle = (EditText) findViewById(R.id.title);
		textContent = (EditText) findViewById(R.id.content);
		textDate = (TextView) findViewById(R.id.date);
		textDate.setClickable(true);

		textTitle_bg = (TextView) findViewById(R.id.title_bg);
		textDate_bg = (TextView) findViewById(R.id.date_bg);

		textContent_bg = (TextView) findViewById(R.id.content_bg);
		
		// Restores the draft before any TextWatcher is attached, so filling the fields here does
		// not trigger saveDraft.
		initTextView();
		
		// The no-argument Handler binds to the looper of the thread creating it, which is the UI
		// thread here, so handleMessage may touch views.
		initHandler();
		initTitleBar(); 
	}
	private void initTitleBar(){
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (Button) findViewById(R.id.titlebar_option);
		
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				goBack();
			}
		});
		btn_titlebar_back.setText(getString(R.string.special_day));
		btn_titlebar_option.setText(getString(R.string.save));
		
		btn_titlebar_option.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	  // The stored title and content keep their inner spaces; the stripped copies
			    	  // from checkValue are used only for validation.
			    	  if(checkValue()){
			    		  	Title = textTitle.getText().toString();
							Content = textContent.getText().toString();
							// Appends a fixed time to the picked day before DateFormat converts
							// it, so the sent value always carries a time part.
							Date = textDate.getText().toString()+" 00:00:01";
							DateFormat df= new DateFormat(Date);
							Date =df.GetPhpDate();
							dialog = new JDialog(AddSpecialDay.this, "",
									getString(R.string.issaving), 0,
									ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
							dialog.show();
							// Runs on its own thread; the result arrives in mHandler as a message
							// code, which closes the wait dialog shown above.
							AddNoteRunnable sendNote = new AddNoteRunnable(
									Cookies, Title, Content, Date, BlogId, mHandler,
									From);
							Thread sendNThread = new Thread(sendNote);
							sendNThread.start();
			    	  }
			    }
		});
				
	}
	/**
	 * Leaves for the note list with from=2 and dorefresh=false; showSuccess uses dorefresh=true
	 * after a successful save.
	 */
	private void goBack(){
		Bundle b = new Bundle();
		b.putInt("from", 2);
		b.putBoolean("dorefresh", false);
		GOTO g = new GOTO(AddSpecialDay.this,
				ModeType.CLASS_NAME.ADDSPECIALDAY,
				ModeType.CLASS_NAME.LISTNOTE, 
				ModeType.GOTO_TYPE.OUT, b);
		g.go();
	}
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			// 当有消息发送出来的时候就执行Handler的这个方法
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				// Any message other than 301 closes the current dialog, normally the wait dialog.
				// The null check matters because onPause sets dialog to null.
				if (dialog != null && msg.what!=301)
					dialog.dismiss();
				switch (msg.what) {
				case 1:
					showSuccess();
					// clearSubmitData empties the fields, which fires the watchers and rewrites an
					// empty draft. clearDraft runs afterwards so that the stored file ends up
					// cleared.
					clearSubmitData();
					clearDraft();
					break;
				// 153 and 154 are sent by checkValue itself for a missing title or date, not by
				// the worker thread.
				case 153:
					dialog = new JDialog(AddSpecialDay.this,
							getResources().getString(R.string.notice_TITLE),
							getString(R.string.q_notitle), 0,
							ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(
							getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				case 154:
					dialog = new JDialog(AddSpecialDay.this,
							getResources().getString(R.string.notice_TITLE),
							getString(R.string.special_nodate), 0,
							ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(
							getResources().getString(R.string.i_see));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				case 118:
					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:
					notice = new ToastNotice(mContext, Gravity.TOP,
							ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				}
			}
		};
	}

	/**
	 * Strips all whitespace before testing, so a title of "  \n" counts as empty and gives 153. A
	 * missing date gives 154. Returns true only when both are present. The error dialog appears
	 * only after this method returns, once the looper delivers the message.
	 */
	private Boolean checkValue() {
		Title = replaceBlank(textTitle.getText().toString());
		Content = replaceBlank(textContent.getText().toString());
		Date = replaceBlank(textDate.getText().toString());
		// Content is optional; whitespace-only content is just erased from the field.
		if(Content.length() == 0){
			textContent.setText("");
		}
		Boolean b = false;
		Message msg = new Message();
		if (Title.length() == 0) {
			msg.what = 153;
			// Clearing the field fires the title watcher, which puts the hint back and saves the
			// draft.
			textTitle.setText("");
			mHandler.sendMessage(msg);
		} else if (Date.length() == 0) {
			msg.what = 154;
			textDate.setText("");
			mHandler.sendMessage(msg);
		} else
			b = true;

		return b;
	}

	private void showCandenlar() {
		CanlenlarIsShow = true;
		// The stored date is passed to the calendar only if it is longer than 5 characters;
		// otherwise an empty string is passed.
		String dContent = "";
		if (textDate.getText().toString().length() > 5)
			dContent = textDate.getText().toString();
		dialog = new JDialog(this, "", dContent, 0,
				ModeType.DIALOG_TYPE.CALENDAR);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// textDate has no TextWatcher, so saveDraft is called explicitly after a
						// date is picked.
						String tdate = dialog.getDate();
						textDate.setText(tdate);
						if (textDate_bg.getText().toString().length() > 0
								&& tdate.length() > 5)
							textDate_bg.setText("");
						dialog.dismiss();
						saveDraft();
						CanlenlarIsShow = false;
					}
				});
		dialog.getButton(ModeType.CALENDAR_BTN_TYPE.MONTH_BACKWARD)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Each navigation button carries its CALENDAR_BTN_TYPE as its tag, and
						// changeTime reads that tag to know which way to move.
						dialog.changeTime((ModeType.CALENDAR_BTN_TYPE) v.getTag());
					}
				});
		dialog.getButton(ModeType.CALENDAR_BTN_TYPE.MONTH_FORWARD)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.changeTime((ModeType.CALENDAR_BTN_TYPE) v.getTag());
					}
				});
		dialog.getButton(ModeType.CALENDAR_BTN_TYPE.YEAR_FORWARD)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.changeTime((ModeType.CALENDAR_BTN_TYPE) v.getTag());
					}
				});
		dialog.getButton(ModeType.CALENDAR_BTN_TYPE.YEAR_BACKWARD)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.changeTime((ModeType.CALENDAR_BTN_TYPE) v.getTag());
					}
				});
		// Clears the guard when the calendar closes by any other path, such as the back key, so it
		// can be opened again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialogInterface) {
				CanlenlarIsShow = false;
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back event is taken over; key repeats from holding the button go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}
	private void initTextView() {
		Bundle b = new Bundle();
		Bundle Draft = getDraft();
		String t = Draft.getString("title");
		String c = Draft.getString("content");
		String d = Draft.getString("day");
		// getDraft substitutes "" for missing keys, so a first visit leaves every field at its
		// hint.
		if (t.length() > 0) {
			textTitle.setText(t);
			textTitle_bg.setText("");
		}
		if (c.length() > 0) {
			EmotionParser emotionParser= new EmotionParser(this);
			// Saved content is passed through EmotionParser.replace before it is shown.
			textContent.setText(emotionParser.replace(c));
			textContent.requestFocus();
			textContent_bg.setBackgroundResource(R.drawable.input_pressed);
			textContent_bg.setText("");
		}
		if (d.length() > 0) {
			textDate.setText(d);
			textDate_bg.setText("");
		}
		textDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && !CanlenlarIsShow) {
					showCandenlar();
					textTitle_bg
							.setBackgroundResource(R.drawable.input_normal);
					textContent_bg
							.setBackgroundResource(R.drawable.input_normal);
				}
			}
		});

		textDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!CanlenlarIsShow) {
					showCandenlar();
				}
				textTitle_bg.setBackgroundResource(R.drawable.input_normal);
				textContent_bg.setBackgroundResource(R.drawable.input_normal);
			}
		});

		textContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				textContent_bg.setBackgroundResource(R.drawable.input_pressed);
				textTitle_bg.setBackgroundResource(R.drawable.input_normal);
				// Hides the title row when it is tall relative to the content box. For example, a
				// 60 px title with a 100 px content box gives 120 > 100, so the title is hidden.
				// Focus loss below brings it back.
				if (textTitle.getHeight() * 2 > textContent.getHeight()) {
					textTitle.setVisibility(View.GONE);
					textTitle_bg.setVisibility(View.GONE);
				}
			}
		});

		textTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				textTitle_bg.setBackgroundResource(R.drawable.input_pressed);
				textContent_bg.setBackgroundResource(R.drawable.input_normal);
			}
		});

		textContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					textContent_bg
							.setBackgroundResource(R.drawable.input_pressed);
					textTitle_bg.setBackgroundResource(R.drawable.input_normal);
					if (textTitle.getHeight() * 2 > textContent.getHeight()) {
						textTitle.setVisibility(View.GONE);
						textTitle_bg.setVisibility(View.GONE);
					}
				} else {
					if (!textTitle.isShown()) {
						textTitle.setVisibility(View.VISIBLE);
						textTitle_bg.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		textTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					textTitle_bg
							.setBackgroundResource(R.drawable.input_pressed);
					textContent_bg
							.setBackgroundResource(R.drawable.input_normal);
				}
			}
		});

		textTitle.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The background view under each field doubles as its hint: its text is cleared
				// while the field has text and restored when the field is empty.
				if (textTitle.getText() != null
						&& textTitle.getText().length() > 0) {
					textTitle_bg.setText("");
				} else if (textTitle.getText() == null
						|| textTitle.getText().length() == 0) {
					textTitle_bg.setText(getResources().getString(
							R.string.special_date_title));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// Saves on every keystroke, so the draft always matches the fields.
				saveDraft();
			}
		});
		textContent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (textContent.getText() != null
						&& textContent.getText().length() > 0) {
					textContent_bg.setText("");
				} else if (textContent.getText() == null
						|| textContent.getText().length() == 0) {
					textContent_bg.setText(getResources().getString(
							R.string.special_date_content));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				saveDraft();
			}
		});

	}

	/**
	 * Draft file name is per user; for example, UserId 42 gives "zalradex_note_s_draft_u42".
	 * commit writes synchronously on the UI thread.
	 */
	public void saveDraft() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"zalradex_note_s_draft_u" + UserId, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("title", textTitle.getText().toString());
		editor.putString("content", textContent.getText().toString());
		editor.putString("day", textDate.getText().toString());
		editor.commit();
	}

	public Bundle getDraft() {
		Bundle b = new Bundle();
		SharedPreferences sharedPreferences = getSharedPreferences(
				"zalradex_note_s_draft_u" + UserId, MODE_PRIVATE);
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
		SharedPreferences sharedPreferences = getSharedPreferences(
				"zalradex_note_s_draft_u" + UserId, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removes every key in the user's draft file, not only the three written by saveDraft.
		editor.clear().commit();
	}

	private void clearSubmitData() {
		textContent.setText("");
		textTitle.setText("");
		textDate.setText("");
		Title = null;
		Content = null;
		Date = null;
	}

	/**
	 * "\\s*" alone already matches every whitespace run, so all spaces, tabs and newlines are
	 * removed, inner ones included: "My  day\n" becomes "Myday". Null gives "".
	 */
	public static String replaceBlank(String input) {
		String dest = "";
		if (input != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(input);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public void showSuccess() {
		String dTitle = getResources().getString(R.string.congratulations)
				+ ","
				+ getResources()
						.getString(R.string.special_saved);
		String dContent = getResources().getString(R.string.your)
				+ getResources().getString(R.string.specialday)
				+ getResources().getString(R.string.save_success);
		dialog = new JDialog(
				this, dTitle, dContent, 0,
				ModeType.DIALOG_TYPE.SUCCESS_NOTICE);
		// Unlike goBack, this passes dorefresh=true and names ADDNOTE as the source screen.
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Bundle b = new Bundle();
						b.putInt("from", 2);
						b.putBoolean("dorefresh", true);
						GOTO g = new GOTO(AddSpecialDay.this,
								ModeType.CLASS_NAME.ADDNOTE,
								ModeType.CLASS_NAME.LISTNOTE,
								ModeType.GOTO_TYPE.OUT, b);
						g.go();
					}
				});
		dialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Closes any open dialog (wait, calendar, error or success) when leaving the screen.
		// Nulling it makes later handler messages skip the dismiss.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	private Context mContext;
	private JSession jsession;

}
