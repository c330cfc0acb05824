/*
 * Shows one scrolling list of a user's items, either special days or notes, picked with two tabs,
 * and lets the user pull for newer or older rows, open, copy, delete or add items. The shown list
 * and one cached list per type live in the shared JSession, and the adapter draws the shown list.
 * GetNotes first reads the local database for rows past the session's newest or oldest id; if none
 * are found it shows a refresh dialog and starts a GetNoteListRunnable on a worker thread. The
 * worker's replies, and deletion results from Del, come back to mHandler on the UI thread, which
 * re-reads the database through prepareList or shows a notice. onCreate must run init before
 * getIntentInfo and initHandler before initList, because those later steps use radioType and
 * mHandler.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.Threads.GetNoteListRunnable;
import cn.zalradex.data.Del;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.DIALOG_VIEW;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.data.ModeType.NTYPE;
import cn.zalradex.data.ModeType.OPTION_TYPE;
import cn.zalradex.data.ModeType.PULL_POSITION;
import cn.zalradex.data.ModeType.TOASTNOTICE_TYPE;
import cn.zalradex.data.NoteItem;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.SortByTims;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.note.ReadNote;
import cn.zalradex.note.ReadSpecialDay;
import cn.zalradex.pulltorefresh.PullToRefreshBase;
import cn.zalradex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.zalradex.pulltorefresh.PullToRefreshListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ListNote extends Activity {
	private Context mContext;
	public JSession jsession;
	private RadioGroup radioType;
	/**
	 * Changed by the tab listener and re-read from the checked tab in onResume; it decides which
	 * cached list becomes the shown one.
	 */
	private NTYPE CurrentNtype = NTYPE.SPECAILDAYS; // 当前显示类别
	private PullToRefreshListView listView;// 下拉列表
	private static TextView editAnswer = null;
	protected static final String LinearLayout = null;
	private static RelativeLayout system_notice;
	private ListView mListView;

	private int UserId = 0;
	private int BlogId = 0;
	private int ta_id = 0;
	private int usergender = 0;
	/**
	 * Static, refreshed from the session whenever a fetch result (message 1 or 2) arrives, and
	 * passed to each GetNoteListRunnable.
	 */
	private static String Cookies;
	/**
	 * Set once a server fetch thread starts and cleared by any handler message except 77, so at
	 * most one fetch started here runs at a time.
	 */
	private boolean updateING = false;
	private ListNoteItemAdapter mListNoteItemAdapter;
	private JDialog dialog;
	private ShowDialog sdialog;
	private ToastNotice notice;
	public static ImageView imageThumbnails;
	private String pDir = null;
	private String hDir = null;
	private String username = null;
	private String taname = null;
	private JImageLoader mImageLoader;
	private Handler mHandler;
	private TextView textTitlebar = null;
	private PULL_POSITION PullPosition;
	private boolean refreshING = false;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	/**
	 * The two codes double as type markers in handler messages and intent extras, and as the type
	 * column value in getNotesFromDB (2 for special days, 1 for notes).
	 */
	private final int FROM_SPECIALDAYS = 2;
	private final int FROM_NOTES = 1;
	/**
	 * Scratch list for rows read from the database; after a merge it is the same object stored in
	 * the session for that type.
	 */
	List<NoteItem> listTemp = new ArrayList<NoteItem>();

	/**
	 * Reads user, blog and cookie data from the application-wide JSession and wires the pull,
	 * click and long-click listeners before the ordered init steps.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.mContext = this;		
		setContentView(R.layout.activity_listnote);
		mImageLoader = new JImageLoader(this);
		jsession = ((JSession) getApplicationContext());
		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
		hDir = jsession.getDir(4);
		usergender = jsession.getuserGender();
		ta_id = jsession.gettaId();
		UserId = jsession.getuserId();
		BlogId = jsession.getblogId();
		username = jsession.getName(UserId);
		taname = jsession.getName(ta_id);

		system_notice = (RelativeLayout) findViewById(R.id.system_notice);

		listView = (PullToRefreshListView) findViewById(R.id.listQView);
		// Item listeners go on the inner ListView, whose row positions sit one above the session
		// list indices, hence every position - 1 below.
		mListView = listView.getRefreshableView();
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// GetDataTask does no work, so this only ends the pull animation on the UI thread;
				// loading runs separately on the thread below after a 200 ms pause.
				new GetDataTask(refreshView).execute();
				new Thread() {
					public void run() {
						try {
							sleep(200);
							// Runs on this worker thread, so GetNotes reaches the UI through
							// mHandler and runOnUiThread.
							GetNotes(PULL_POSITION.TOP, CurrentNtype);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(refreshView).execute();
				new Thread() {
					public void run() {
						try {
							sleep(200);
							GetNotes(PULL_POSITION.BOTTOM, CurrentNtype);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gotoReadMore(position);
			}
		});

		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {	
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					final int position, long id) {				
				
				// A three-button dialog: copy, delete and cancel for the pressed row.
				dialog = new JDialog(ListNote.this, getResources().getString(
						R.string.copy_note), "", 1,
						DIALOG_TYPE.OPTION_CUSTOM_THREEBUTTON);
				dialog.show();
				
				// Row 1 maps to index 0 of the shown list.
				final NoteItem item = jsession.getNoteList().get(
						position - 1);
				
				dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(
						getResources().getString(R.string.copy));
				dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Copies content and description joined by a newline through the
								// older text-only clipboard service.
								String CopyText = item.getContent() + "\n" + item.getDescription();
								ClipboardManager clip = (ClipboardManager) ListNote.this
										.getSystemService(Context.CLIPBOARD_SERVICE);
								clip.setText(CopyText);
								dialog.dismiss();
							}
						});
				dialog.getButton(DIALOG_BUTTON_TYPE.BTNTWO).setText(
						getString(R.string.del));
				dialog.getButton(DIALOG_BUTTON_TYPE.BTNTWO)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// The dialog closes first, then a separate confirmation dialog
								// replaces it in the dialog field.
								showDeleteConfirm(item.getNoteId(), position - 1);
							}
						});
				dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL)
						.setOnClickListener(new OnClickListener() {						
							@Override
							public void onClick(View v) {
								dialog.dismiss();								
							}
						});
				
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}
		});



		// init must run first so radioType exists when getIntentInfo checks a tab; initHandler
		// must precede initList because GetNotes may post to mHandler.
		init();
		initHandler();
		getIntentInfo();
		initList();
		initTitleBar();

	}

	/**
	 * Opens the reader for the shown type and passes the session list index (row position minus
	 * one) as the "position" extra.
	 */
	private void gotoReadMore(int position) {
		int type = (CurrentNtype == NTYPE.SPECAILDAYS) ? FROM_SPECIALDAYS
				: FROM_NOTES;

		if (type == FROM_SPECIALDAYS) {
			Intent readSpecailDay = new Intent();
			readSpecailDay.setClass(mContext, ReadSpecialDay.class);
			readSpecailDay.putExtra("position", position - 1);
			mContext.startActivity(readSpecailDay);
		} else if (type == FROM_NOTES) {
			Intent readNote = new Intent();
			readNote.setClass(mContext, ReadNote.class);
			readNote.putExtra("position", position - 1);
			mContext.startActivity(readNote);
		}

	}

	/**
	 * Reads the "info" bundle: "from" picks the tab (missing means notes) and "dorefresh" forces
	 * prepareList to re-read the database with a count of 1.
	 */
	private void getIntentInfo() {
		Bundle b = new Bundle();
		b = getIntent().getBundleExtra("info");
		if (b != null) {
			// Checking a tab fires the tab listener, which switches the shown list through
			// setCacheList.
			if (b.getInt("from", FROM_NOTES) == FROM_NOTES) {			
				((RadioButton) radioType.findViewById(R.id.notes)).setChecked(true);
				if (b.getBoolean("dorefresh", false)) {
					prepareList(PULL_POSITION.TOP, NTYPE.NOTES, 1);
				}
			} else if (b.getInt("from", FROM_NOTES) == FROM_SPECIALDAYS) {				
				((RadioButton) radioType.findViewById(R.id.special_days))
						.setChecked(true);
				if (b.getBoolean("dorefresh", false)) {
					prepareList(PULL_POSITION.TOP, NTYPE.SPECAILDAYS, 1);
				}
			}
		}
	}

	/**
	 * The adapter is built over the session's shown list, so later changes to that list reach the
	 * screen only through notifyDataSetChanged.
	 */
	private void initList() {		
		mListNoteItemAdapter = new ListNoteItemAdapter( ListNote.this,
				jsession.getNoteList(), UserId);
		mListView.setAdapter(mListNoteItemAdapter);
		// Loads special days on start; when getIntentInfo ran earlier the adapter was still null,
		// which is why prepareList and setCacheList test it.
		GetNotes(PULL_POSITION.TOP, NTYPE.SPECAILDAYS);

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

		// The same view is held as textTitlebar in init, so the tab listener replaces this label
		// later.
		btn_titlebar_back.setText(getString(R.string.special_day));

		 btn_titlebar_option
		 .setImageResource(R.drawable.titlebaricon_addnote);
		 btn_titlebar_option.setOnClickListener(new OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 showChoseAddWhat();
		 }
		 });
	}

	/**
	 * Back leaves through GOTO with the OUT type; onKeyDown routes the hardware back key here too.
	 */
	private void goBack() {
		GOTO g = new GOTO(mContext, CLASS_NAME.LISTMSG,
				CLASS_NAME.HOME_FRAGMENT, GOTO_TYPE.OUT);
		g.go();
	}
	
	private void init() {
		textTitlebar = (TextView) findViewById(R.id.titlebar_back);
		radioType = (RadioGroup) findViewById(R.id.typeradio);
		radioType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each branch records the new type, swaps in its cached list (or loads it
						// when empty) and relabels the title bar.
						switch (checkedId) {
						case R.id.special_days:
							CurrentNtype = NTYPE.SPECAILDAYS;
							setCacheList(NTYPE.SPECAILDAYS);
							textTitlebar.setText(getString(R.string.special_day));
							break;
						case R.id.notes:
							CurrentNtype = NTYPE.NOTES;
							setCacheList(NTYPE.NOTES);
							textTitlebar.setText(getString(R.string.n_NOTE));
							break;
						default:
							break;
						}

					}
				});
	}

	/**
	 * Offers a choice of what to add: the left image opens the special-day editor and the right
	 * one the note editor, each closing the dialog after navigating.
	 */
	private void showChoseAddWhat() {
		dialog = new JDialog(ListNote.this, "", "", 0,
				DIALOG_TYPE.OPTION_CUSTOM_TWOIMAGE_H);
		((ImageView) dialog.getView(DIALOG_VIEW.IMAGEVIEW_LEFT))
				.setImageResource(R.drawable.note_add_special);
		((ImageView) dialog.getView(DIALOG_VIEW.IMAGEVIEW_RIGHT))
				.setImageResource(R.drawable.note_add_notetext);
		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.getView(DIALOG_BUTTON_TYPE.BTNLEFT).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						GOTO gl = new GOTO(ListNote.this, CLASS_NAME.LISTNOTE,
								CLASS_NAME.ADDSPECIALDAY, GOTO_TYPE.IN);
						gl.go();
						dialog.dismiss();
					}
				});
		dialog.getView(DIALOG_BUTTON_TYPE.BTNRIGHT).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {						
						GOTO gr = new GOTO(ListNote.this, CLASS_NAME.LISTNOTE,
								CLASS_NAME.ADDNOTE, GOTO_TYPE.IN);
						gr.go();
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Fills the empty-list panel with texts for the current type and makes its button open the
	 * matching add screen.
	 */
	private void showSystemNotice() {
		TextView ns_title = (TextView) system_notice
				.findViewById(R.id.notice_title);
		TextView ns_content = (TextView) system_notice
				.findViewById(R.id.notice_content);
		Button ns_btn1 = (Button) system_notice.findViewById(R.id.notice_btn1);

		if (CurrentNtype == NTYPE.SPECAILDAYS) {
			ns_title.setText(getString(R.string.notice_nospecialday));
			ns_content.setText(getString(R.string.notice_preparespecialday));
			ns_btn1.setText(getString(R.string.notice_addspecialday));
		} else if (CurrentNtype == NTYPE.NOTES) {
			ns_title.setText(getString(R.string.notice_nonote));
			ns_content.setText(getString(R.string.notice_preparenote));
			ns_btn1.setText(getString(R.string.notice_addnote));
		}

		// The type is read at click time, so the button follows a tab switch made after the panel
		// was filled.
		ns_btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GOTO g = new GOTO();
				if (CurrentNtype == NTYPE.SPECAILDAYS) {
					g = new GOTO(ListNote.this, CLASS_NAME.LISTNOTE,
							CLASS_NAME.ADDSPECIALDAY, GOTO_TYPE.IN);
				}
				if (CurrentNtype == NTYPE.NOTES) {
					g = new GOTO(ListNote.this, CLASS_NAME.LISTNOTE,
							CLASS_NAME.ADDNOTE, GOTO_TYPE.IN);
				}
				g.go();
			}
		});

		if (system_notice != null)
			system_notice.setVisibility(View.VISIBLE);
	}

	/**
	 * The Handler is created on the UI thread, so worker threads and Del post here to touch views.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message but the refresh-dialog request 77 first clears the busy flag so the
				// next server fetch can start. It also closes any open dialog.
				if (msg.what != 77)
					updateING = false;
				if (dialog != null)
					dialog.dismiss();
				if (sdialog != null)
					sdialog.dismiss();
				// arg1 carries a type code or pull direction, arg2 a count, list position or
				// Gravity value, depending on the case.
				switch (msg.what) {
				// Delete succeeded: arg2 is the list index given to Del in showDeleteConfirm.
				case 9999:
					int dPosition = msg.arg2;
					DelItem(dPosition);
					sdialog = new ShowDialog(mContext,
							DIALOG_TYPE.SUCCESS_NOTICE, OPTION_TYPE.DEL_NOTE);
					sdialog.show();
					break;
				case 9998:
					sdialog = new ShowDialog(mContext,
							DIALOG_TYPE.ERROR_NOTICE, OPTION_TYPE.DEL_NOTE);
					sdialog.show();
					break;
				// arg2 is Gravity.TOP or Gravity.BOTTOM and picks the "nothing newer" or "nothing
				// older" toast.
				case 110:
					if (msg.arg2 == Gravity.TOP) {
						notice = new ToastNotice(mContext, msg.arg2,
								TOASTNOTICE_TYPE.NO_NOTE_NEWER);
					} else if (msg.arg2 == Gravity.BOTTOM) {
						notice = new ToastNotice(mContext, msg.arg2,
								TOASTNOTICE_TYPE.NO_NOTE_OLDER);
					}
					notice.Show();
					break;
				// Top fetch finished: arg1 is the type code and arg2 the number of new items; with
				// 0, only the list refresh and a "nothing newer" toast follow.
				case 1:
					Cookies = jsession.getCookie();
					prepareList(PULL_POSITION.TOP, getNType(msg.arg1), msg.arg2);
					if (msg.arg2 == 0) {
						if (msg.arg1 == FROM_NOTES) {
							notice = new ToastNotice(mContext, Gravity.TOP,
									TOASTNOTICE_TYPE.NO_NOTE_NEWER);
						} else if (msg.arg1 == FROM_SPECIALDAYS) {
							notice = new ToastNotice(mContext, Gravity.TOP,
									TOASTNOTICE_TYPE.NO_SPECIAL_NEWER);
						}
						notice.Show();
					}
					break;
				// Same as case 1 for a bottom pull, with the "nothing older" toasts.
				case 2:
					Cookies = jsession.getCookie();
					prepareList(PULL_POSITION.BOTTOM, getNType(msg.arg1),
							msg.arg2);
					if (msg.arg2 == 0) {
						if (msg.arg1 == FROM_NOTES) {
							notice = new ToastNotice(mContext, Gravity.BOTTOM,
									TOASTNOTICE_TYPE.NO_NOTE_OLDER);
						} else if (msg.arg1 == FROM_SPECIALDAYS) {
							notice = new ToastNotice(mContext, Gravity.BOTTOM,
									TOASTNOTICE_TYPE.NO_SPECIAL_OLDER);
						}
						notice.Show();
					}
					break;
				// Posted by GetNotes after a local merge so the adapter refreshes on the UI
				// thread.
				case 3:
					mListNoteItemAdapter.notifyDataSetChanged();
					break;
				// Network error and login timeout toasts use arg2 as their Gravity.
				case 119:
					notice = new ToastNotice(mContext, msg.arg2,
							TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 118:
					notice = new ToastNotice(mContext, msg.arg2,
							TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				// arg1 encodes the pull direction with the type codes as set in
				// sendShowRefreshMsg: FROM_NOTES means top, anything else bottom.
				case 77:
					ModeType.PULL_POSITION position = msg.arg1 == FROM_NOTES ? PULL_POSITION.TOP
							: PULL_POSITION.BOTTOM;
					showRefreshDialog(position);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Starts a fetch from the session's newest id for a top pull or its oldest id for a bottom
	 * pull; the result comes back to mHandler.
	 */
	protected void GetNotesFromServer(PULL_POSITION position, NTYPE ntype) {
		// While a fetch is pending the call does nothing, so a second pull waits for the first
		// reply.
		if (!updateING) {
			GetNoteListRunnable updateqlists = null;
			int theNewestNoteId = 0;
			int theOldestNoteId = 0;
			switch (position) {
			case TOP:
				theNewestNoteId = jsession.getNewestNoteId();
				updateqlists = new GetNoteListRunnable(Cookies,
						theNewestNoteId, ntype, BlogId, mHandler, PULL_POSITION.TOP);
				break;
			case BOTTOM:
				theOldestNoteId = jsession.getOldestNoteId();
				updateqlists = new GetNoteListRunnable(Cookies,
						theOldestNoteId, ntype, BlogId, mHandler, PULL_POSITION.BOTTOM);
				break;
			default:
				break;
			}
			new Thread(updateqlists).start();
			updateING = true;
		}
	}

	/**
	 * Both branches make the type's cached list the shown one and refresh the adapter; only an
	 * empty or missing cache also starts a top load.
	 */
	private void setCacheList(NTYPE type) {
		if (jsession.getNoteList(type)!= null && jsession.getNoteList(type).size() > 0) {
			jsession.setNoteList(type);
			if (mListNoteItemAdapter != null)
				mListNoteItemAdapter.notifyDataSetChanged();
		} else {
			jsession.setNoteList(type);
			if (mListNoteItemAdapter != null)
				mListNoteItemAdapter.notifyDataSetChanged();
			GetNotes(PULL_POSITION.TOP, type);
		}
		// The panel is only hidden here; showing it is left to prepareList when a fetch leaves the
		// list empty.
		if (jsession.getNoteList() != null && jsession.getNoteList().size() > 0) {
			if (system_notice != null)
				system_notice.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a WHERE of four column tests and returns the matching rows ordered by SortByTims.
	 */
	private List<NoteItem> getNotesFromDB(PULL_POSITION position, NTYPE type,
			int noteid) {
		List<NoteItem> listn = new ArrayList<NoteItem>();
		DatabaseHelper db = new DatabaseHelper(this, "zalradex");
		// Top pulls want ids above the given one, bottom pulls ids below; e.g. TOP with noteid 40
		// yields note_id > 40.
		String op = (position == PULL_POSITION.TOP) ? ">" : "<";

		String ntype = null;
		if (type == NTYPE.SPECAILDAYS) {
			ntype = String.valueOf(2);
		} else if (type == NTYPE.NOTES) {
			ntype = String.valueOf(1);
		}

		// Special days are matched by blog id and notes by user id.
		String ids[];
		String columnName[];
		if (type == NTYPE.SPECAILDAYS) {
			ids = new String[] { String.valueOf(BlogId), ntype,
					String.valueOf(noteid), "1" };
			columnName = new String[] { "blog_id", "type", "note_id", "status" };
		} else {
			ids = new String[] { String.valueOf(UserId), ntype,
					String.valueOf(noteid), "1" };
			columnName = new String[] { "user_id", "type", "note_id", "status" };
		}
		// status = 1 leaves out rows DelItem marked -1.
		String[] operates = { "=", "=", op, "=" };

		listn = SortByTims.getNoteOrder(db.selectNoteInfo(columnName, ids, null,
				operates));

		db.close();
		return listn;
	}

	/**
	 * Reads local rows past the newest or oldest id; found rows are merged into the type's cache,
	 * otherwise a refresh dialog is shown and a server fetch begins.
	 */
	private void GetNotes(PULL_POSITION position, NTYPE type) {
		int noteid = 0;
		if (position == PULL_POSITION.TOP) {
			noteid = jsession.getNewestNoteId();
		} else {
			noteid = jsession.getOldestNoteId();
		}
		listTemp = getNotesFromDB(position, type, noteid);

		if (listTemp != null && listTemp.size() > 0) {
			// Newer rows just read go before the cached list for this type, older ones after it.
			listTemp.addAll(position == PULL_POSITION.TOP ? listTemp.size() : 0, jsession.getNoteList(type));
			// E.g. a top read of rows 42 and 41 over a cache of 40 and 39 stores 42, 41, 40, 39.
			jsession.setNoteList(type, listTemp);
			
			// A type that is not on screen only gets its cache updated.
			if (CurrentNtype == type) {
				jsession.setNoteList(type);
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
			} 
			
		} else {
			// 显示刷新提示框
			sendShowRefreshMsg(position);
			// The refresh dialog from message 77 stays open until the next handler message
			// dismisses it.
			GetNotesFromServer(position, type);
		}

		// A pull runs this on a worker, so the notice is hidden on the UI thread.
		if (jsession.getNoteList() != null && jsession.getNoteList().size() > 0) {
			if (system_notice != null)
				runOnUiThread(new Runnable() {
					public void run() {
						system_notice.setVisibility(View.GONE);
					}
				});
		}
	}

	/**
	 * Packs the direction into arg1 using the type codes: TOP becomes FROM_NOTES and BOTTOM
	 * FROM_SPECIALDAYS.
	 */
	private void sendShowRefreshMsg(PULL_POSITION position) {
		Message msg = new Message();
		msg.what = 77;
		// Message 77 is the one case that leaves updateING set, so a fetch started right after
		// still counts as pending.
		msg.arg1 = (position == PULL_POSITION.TOP) ? FROM_NOTES : FROM_SPECIALDAYS;
		mHandler.sendMessage(msg);
	}

	/**
	 * Called on the UI thread after a fetch; a positive newsize triggers a database re-read merged
	 * the same way as in GetNotes, then the list and empty panel are updated.
	 */
	private void prepareList(PULL_POSITION position, NTYPE type, int newsize) {
		if (newsize > 0) {
			int noteid = 0;
			if (position == PULL_POSITION.TOP) {
				noteid = jsession.getNewestNoteId();
			} else {
				noteid = jsession.getOldestNoteId();
			}
			listTemp = getNotesFromDB(position, type, noteid);
			if (listTemp != null && listTemp.size() > 0
					&& jsession.getNoteList(type) != null) {
				listTemp.addAll(position == PULL_POSITION.TOP ? listTemp.size() : 0, jsession.getNoteList(type));
				jsession.setNoteList(type, listTemp);
			}
		}

		// Only the type on screen becomes the shown list; the other type's cache is updated
		// silently.
		if (CurrentNtype == type) {
			jsession.setNoteList(type);
		}

		if (mListNoteItemAdapter != null) {
			mListNoteItemAdapter.notifyDataSetChanged();
		}
		// An empty shown list brings up the add-item panel; a non-empty one hides it.
		if (jsession.getNoteList() != null
				&& jsession.getNoteList().size() == 0)
			showSystemNotice();
		if (jsession.getNoteList() != null && jsession.getNoteList().size() > 0) {
			if (system_notice != null)
				system_notice.setVisibility(View.GONE);
		}
	}

	/**
	 * The first back press goes through goBack and is consumed; repeats and other keys get default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void showInput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(editAnswer, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Maps 1 to notes and 2 to special days; any other value keeps the type on screen.
	 */
	public NTYPE getNType(int msgArg1) {
		NTYPE ntype = CurrentNtype;
		switch (msgArg1) {
		case FROM_NOTES:
			ntype = NTYPE.NOTES;
			break;
		case FROM_SPECIALDAYS:
			ntype = NTYPE.SPECAILDAYS;
			break;
		default:
			break;
		}
		return ntype;
	}

	/**
	 * Exists only to call onRefreshComplete on the UI thread once the empty background step
	 * returns.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;
		
		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Call onRefreshComplete when the list has been refreshed.
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * setIntent makes getIntent return the new intent, so getIntentInfo sees its extras when this
	 * activity is brought back.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getIntentInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics page tracking, paired with MobclickAgent.onPause.
		MobclickAgent.onResume(this);
		if (jsession == null)
			jsession = JSession.getInstance();
		// Each resume takes the shown type from the checked tab. Special days are loaded only when
		// the list is empty and no fetch is running.
		CurrentNtype = radioType.getCheckedRadioButtonId() == R.id.notes ? NTYPE.NOTES : NTYPE.SPECAILDAYS;
		if (jsession.getNoteList() != null && jsession.getNoteList().size() == 0 && !updateING)
			GetNotes(PULL_POSITION.TOP, NTYPE.SPECAILDAYS);
	}
	
	/**
	 * Clears the shown list and both type caches so a later instance starts empty and reloads
	 * through initList or onResume.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		jsession.getNoteList().clear();		
		jsession.getNoteList(NTYPE.NOTES).clear();
		jsession.getNoteList(NTYPE.SPECAILDAYS).clear();
	}

	/**
	 * Dialogs are dismissed and dropped so none stays bound to a paused window; handler code
	 * checks them for null.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (sdialog != null) {
			sdialog.dismiss();
			sdialog = null;
		}
	}

	/**
	 * On confirm a Del request runs with mHandler and the list index, a wait dialog opens, and
	 * message 9999 or 9998 later closes it.
	 */
	public void showDeleteConfirm(final int deleteId, final int position) {
		dialog = new JDialog(this, getString(R.string.del_confirm_title),
				getString(R.string.del_confirm_content), 0,
				DIALOG_TYPE.OPTION_WARNING);
		dialog.getButton(DIALOG_BUTTON_TYPE.DEL_CONFIRM).setText(
				getString(R.string.confirm) + getString(R.string.del));
		dialog.getButton(DIALOG_BUTTON_TYPE.DEL_CONFIRM).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Del del = new Del(4, deleteId,
								mHandler, position);
						del.Do();
						dialog.dismiss();
						sdialog = new ShowDialog(mContext,
								DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,
								OPTION_TYPE.DEL_NOTE);
						sdialog.show();
					}
				});

		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Marks the row deleted in the database, then removes it at the same index from the shown list
	 * and the current type's cache.
	 */
	private void DelItem(int dPosition) {
		DatabaseHelper db = new DatabaseHelper(mContext,
				"zalradex");
		ContentValues cv = new ContentValues();
		// status -1 keeps the row but getNotesFromDB filters it out, since it only asks for status
		// 1.
		cv.put("status", -1);
		if (jsession.getNoteList() != null
				&& dPosition < jsession.getNoteList().size()) {
			db.update(cv, "notes", "note_id",
					jsession.getNoteList().get(dPosition).getNoteId());
		}
		db.close();
		// An index at or past the list end leaves both lists unchanged.
		if (jsession.getNoteList() != null
				&& dPosition < jsession.getNoteList().size()) {
			jsession.getNoteList().remove(dPosition);
			jsession.getNoteList(this.CurrentNtype).remove(dPosition);
		}
		
		// Re-setting the adapter redraws the list; the selection moves to the row above, e.g.
		// index 3 selects 2 and index 0 stays at 0.
		mListView.setAdapter(mListNoteItemAdapter);	
		mListView.setSelection((dPosition > 0) ? (dPosition - 1) : dPosition);
	}
	
	/**
	 * A top pull uses the dialog variant with a tab bar and a bottom pull the one without; it is
	 * stored in sdialog so the next handler message closes it.
	 */
	private void showRefreshDialog(PULL_POSITION position) {
		ModeType.DIALOG_TYPE type = (position == PULL_POSITION.TOP) ? DIALOG_TYPE.REFRESH_TOP_TABBAR : DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;  	
    	sdialog = new ShowDialog(mContext,type, OPTION_TYPE.REFRESH_NOTE);
		sdialog.show();
	}
}
