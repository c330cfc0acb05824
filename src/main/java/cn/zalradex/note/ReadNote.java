/*
 * Shows one reminder note, read-only, taken from the note list that JSession holds under
 * NTYPE.NOTES, at the index passed in the starting intent. onCreate fetches that list and the
 * session values and binds the views. It then reads the "position" extra before initTextView fills
 * the screen, so the index is in place first. The title-bar back button and the hardware back key
 * both hand control to goBack, which leaves for the note list. A Handler turns message codes into
 * notice dialogs or toasts, and onPause closes any dialog that is still open.
 */
package cn.zalradex.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.data.DateFormat;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.data.ModeType.NTYPE;
import cn.zalradex.data.ModeType.TOASTNOTICE_TYPE;
import cn.zalradex.data.NoteItem;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.emotion.HtmlEmote;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ReadNote extends Activity {

	private JSession jsession;
	private String Cookies;
	private CLASS_NAME From;
	private TextView noticeTime = null;
	private TextView content = null;
	private TextView description = null;
	private TextView noteDay_yearmonth = null;
	private TextView noteDay_date = null;
	private ImageView status = null;
	private TextView uptoNow = null;
	private String Title;
	private String Date;
	private String Content;
	private Boolean CanlenlarIsShow = false;
	private JDialog dialog;
	private RelativeLayout nSummery = null;
	private ToastNotice notice;
	/**
	 * The list is fetched from the JSession instance, and this screen only reads entries from it
	 * by index.
	 */
	private List<NoteItem> nLists;
	private TextView leftTime = null;
	private int UserId = 0;
	private int BlogId = 0;
	/**
	 * Index of the note to show in nLists, set from the "position" extra; it stays 0 when the
	 * extra is absent, so the first note is shown.
	 */
	private int position = 0;
	private Context mContext;
	private Handler mHandler;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private Button btn_titlebar_option = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list must be fetched before initTextView runs, since that method reads its size and
		// its entries.
		nLists = JSession.getInstance().getNoteList(NTYPE.NOTES);
		mContext = this;
		setContentView(R.layout.activity_readnote);
		jsession = (JSession) getApplicationContext();
		Cookies = jsession.getCookie();
		UserId = jsession.getuserId();
		BlogId = jsession.getblogId();
		From = CLASS_NAME.ADDNOTE;
		noticeTime = (TextView) findViewById(R.id.noteDay_noticetime);
		content = (TextView) findViewById(R.id.content);
		description = (TextView) findViewById(R.id.description);
		status = (ImageView) findViewById(R.id.status);
		leftTime = (TextView) findViewById(R.id.lefttime);
		uptoNow = (TextView) findViewById(R.id.uptonow);
		nSummery = (RelativeLayout) findViewById(R.id.nSummery);
		// initExtras has to run before initTextView; otherwise position is still 0 and the first
		// note would be shown whatever was tapped.
		initExtras();
		initTextView();
		initHandler();
		initTitleBar();
	}

	private void initExtras() {
		final Intent intent = getIntent();
		if (intent != null) {
			// getIntExtra returns the given default 0 when the intent carries no "position" extra.
			position = intent.getIntExtra("position", 0);
		}
	}

	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}

		});
		btn_titlebar_back.setText(getString(R.string.note));
	}

	/**
	 * Both the title-bar button and the back key lead here. It returns to the note list with
	 * "from" = 1 and "dorefresh" false, so the list is asked not to reload.
	 */
	private void goBack() {
		Bundle b = new Bundle();
		b.putInt("from", 1);
		b.putBoolean("dorefresh", false);
		GOTO g = new GOTO(this, CLASS_NAME.ADDSPECIALDAY,
				CLASS_NAME.LISTNOTE, GOTO_TYPE.OUT, b);
		g.go();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				msg.getData();
				// Any dialog still open is closed before a new message is handled, except on code
				// 301, which leaves it showing and does nothing else.
				if (dialog != null) {
					if (msg.what != 301) {
						dialog.dismiss();
					}
				}
				switch (msg.what) {
				// Codes 153 and 154 each build a one-button notice dialog whose CANCEL button is
				// relabelled and only dismisses it; the new dialog replaces the field, so the next
				// message or onPause closes this one.
				case 153:
					dialog = new JDialog(ReadNote.this, ReadNote.this
							.getResources().getString(R.string.notice_TITLE),
							ReadNote.this.getString(R.string.q_notitle), 0,
							DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setText(
							ReadNote.this.getResources().getString(
									R.string.i_see));
					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL)
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				case 154:
					dialog = new JDialog(ReadNote.this, ReadNote.this
							.getResources().getString(R.string.notice_TITLE),
							ReadNote.this.getString(R.string.special_nodate), 0,
							DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setText(
							ReadNote.this.getResources().getString(
									R.string.i_see));
					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL)
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				// Codes 118 and 119 show a toast at the top of the screen for a login timeout or a
				// network error; they do not replace the dialog field.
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
				case 301:
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 监听back键、返回上一层
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ishandle = true;
		// Only the first press of the back key navigates; repeated presses and all other keys fall
		// through to the Activity's default handling, whose result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
		} else {
			ishandle = super.onKeyDown(keyCode, event);
		}
		return ishandle;

	}

	private void initTextView() {
		String contents = null;
		System.out.println(position + " --- " + nLists.size());
		// An index past the end of the list, for example position 5 in a list of 5 notes, leaves
		// every view at its layout default instead of failing on get.
		if (position >= nLists.size()) {
			return;
		}
		if (position < nLists.size()) {
			contents = nLists.get(position).getContent();
		}
		// HtmlEmote turns the body text into a SpannableString, so the content view gets styled
		// text; a null body leaves the view unchanged.
		if (contents != null) {
			HtmlEmote htmle = new HtmlEmote();
			SpannableString contentemote = htmle.ContentsHtmls(contents,
					mContext);
			content.setText(contentemote);
		}
		nLists.get(position).getCreateTime();

		String Description = nLists.get(position).getDescription();
		// A null description leaves the view as it is, while an empty one shows the no-description
		// string.
		if (Description != null) {
			description.setText(Description.length() == 0 ? mContext
					.getString(R.string.n_nodescription) : Description);
		}
		// The left-day value is formatted by DateFormat first; the prompt time below then decides
		// whether that text is shown at all.
		long nextday = nLists.get(position).getLeftDay();
		DateFormat df = new DateFormat(nextday);
		String lefttime = df.CoumputerTime();
		String prompttime = nLists.get(position).getPromptTime();
		// An empty prompt time means no reminder is set: the plain-text icon and the
		// no-notice-time label are shown, and the remaining time is cleared to "". Otherwise the
		// normal icon is used, the label is followed by ": " and the prompt time, and the
		// remaining time gets the left label in front.
		if (prompttime.length() == 0) {
			status.setImageResource(R.drawable.icon_notestatus_text);
			noticeTime.setText(mContext.getString(R.string.note_noticetime_no));
			lefttime = "";
		} else {
			status.setImageResource(R.drawable.icon_notestatus_normal);
			noticeTime.setText(mContext.getString(R.string.note_noticetime)
					+ ": " + prompttime);
			lefttime = mContext.getString(R.string.n_left) + lefttime;
		}

		leftTime.setText(lefttime);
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
		// The dialog is dismissed and the field cleared on pause, so no dialog stays open after
		// the screen is left and later handler checks find null.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

}
