/*
 * Shows one special day, read-only, from the JSession list kept under NTYPE.SPECAILDAYS, at the
 * index given by the "position" extra. onCreate fetches that list and the session values, binds
 * the date views and reads the index. Only then does initTextView fill the screen, adding the
 * remind date, the count of days up to now and an alarm or blank status icon. The title-bar back
 * button and the back key both go through goBack to the note list. A Handler maps message codes to
 * notice dialogs and toasts, and onPause closes any open dialog.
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

public class ReadSpecialDay extends Activity {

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
	 * The list is fetched from the JSession instance, and this screen reads entries from it only
	 * by index.
	 */
	private List<NoteItem> nLists;
	private TextView leftTime = null;
	private int UserId = 0;
	private int BlogId = 0;
	/**
	 * Index into nLists taken from the "position" extra; it defaults to 0, the first special day.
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

		nLists = JSession.getInstance().getNoteList(NTYPE.SPECAILDAYS);
		mContext = this;
		setContentView(R.layout.activity_readspecialday);
		jsession = (JSession) getApplicationContext();
		Cookies = jsession.getCookie();
		UserId = jsession.getuserId();
		BlogId = jsession.getblogId();
		From = CLASS_NAME.ADDSPECIALDAY;
		noteDay_yearmonth = (TextView) findViewById(R.id.noteDay_yearmonth);
		noteDay_date = (TextView) findViewById(R.id.noteDay_date);
		content = (TextView) findViewById(R.id.content);
		description = (TextView) findViewById(R.id.description);
		status = (ImageView) findViewById(R.id.status);
		leftTime = (TextView) findViewById(R.id.lefttime);
		uptoNow = (TextView) findViewById(R.id.uptonow);
		nSummery = (RelativeLayout) findViewById(R.id.nSummery);
		// The index must be read before initTextView, which draws the entry at that position.
		initExtras();
		initTextView();
		initHandler();
		initTitleBar();
	}

	private void initExtras() {
		final Intent intent = getIntent();
		if (intent != null) {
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
		btn_titlebar_back.setText(getString(R.string.special_day));
	}

	/**
	 * This leaves to the note list with "from" = 2 and "dorefresh" false.
	 */
	private void goBack() {
		Bundle b = new Bundle();
		b.putInt("from", 2);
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
				// An open dialog is dismissed on every message except code 301, which changes
				// nothing.
				if (dialog != null) {
					if (msg.what != 301) {
						dialog.dismiss();
					}
				}
				switch (msg.what) {
				// Codes 153 and 154 replace the dialog field with a one-button notice whose
				// relabelled CANCEL button only closes it.
				case 153:
					dialog = new JDialog(ReadSpecialDay.this, ReadSpecialDay.this
							.getResources().getString(R.string.notice_TITLE),
							ReadSpecialDay.this.getString(R.string.q_notitle), 0,
							DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setText(
							ReadSpecialDay.this.getResources().getString(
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
					dialog = new JDialog(ReadSpecialDay.this, ReadSpecialDay.this
							.getResources().getString(R.string.notice_TITLE),
							ReadSpecialDay.this.getString(R.string.special_nodate),
							0, DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setText(
							ReadSpecialDay.this.getResources().getString(
									R.string.i_see));
					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL)
							.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				// Codes 118 and 119 show a top toast for a login timeout or a network error and
				// leave any dialog field as it is.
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
		// Only the first back-key press goes back; repeats and other keys get the Activity's
		// default result.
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
		// With an out-of-range index, for example position 3 in a list of 3, contents stays null,
		// so nothing is drawn, and the range check below then returns before any other get.
		if (position < nLists.size()) {
			contents = nLists.get(position).getContent();
		}
		if (contents != null) {
			HtmlEmote htmle = new HtmlEmote();
			SpannableString contentemote = htmle.ContentsHtmls(contents,
					mContext);
			content.setText(contentemote);
		}
		if (position >= nLists.size()) {
			return;
		}
		nLists.get(position).getCreateTime();

		String Description = nLists.get(position).getDescription();
		// A null description leaves the view unchanged; an empty one shows the no-description
		// string.
		if (Description != null) {
			description.setText(Description.length() == 0 ? mContext
					.getString(R.string.n_nodescription) : Description);
		}
		long nextday = nLists.get(position).getLeftDay();
		DateFormat df = new DateFormat(nextday);
		String lefttime = df.CoumputerTime();
		// Year and month are joined by one space with no padding, so a month such as 7 stays one
		// digit; the day goes into its own view.
		noteDay_yearmonth.setText(String.valueOf(nLists.get(position).getRemindYear())+ " " + String.valueOf(nLists.get(position).getRemindMonth()));
		noteDay_date.setText(String.valueOf(nLists.get(position).getRemindDay()));
		// The count of days up to now sits between the uptonow label with a trailing space and the
		// one-day unit string, with no space before the unit.
		uptoNow.setText(mContext.getString(R.string.uptonow)+" " + String.valueOf(nLists.get(position).getUptoNow())+mContext.getString(R.string.one_day));
		// A left-day value above 864000000 shows the blank image and anything up to it the alarm
		// icon; for example 900000000 gives blank and 864000000 gives alarm.
		if(nextday > 864000000){
			status.setImageResource(R.drawable.blankimg);
		}else{
			status.setImageResource(R.drawable.icon_notestatus_alarm);
		}
		// Unlike a note, a special day always gets the left label, since no prompt time is checked
		// here to hide it.
		lefttime = mContext.getString(R.string.s_left) + lefttime;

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
		// Dismissing and clearing the dialog on pause means none stays open once the screen is
		// left.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

}
