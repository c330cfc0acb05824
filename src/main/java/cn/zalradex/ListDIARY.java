/*
 * Shows a blog's diary entries in a pull-to-refresh list, filling it first from the local SQLite
 * cache and falling back to server fetches on background threads. Results come back as Messages to
 * one Handler, which merges new items into listTemp, writes network items to the database, clears
 * the busy flags and drives dialogs, toasts and navigation. The same handler is given to the
 * comment send view, the delete helper and the list view, so submit, delete and refresh messages
 * also pass through it. listTemp is the adapter's backing list and is never reassigned, so
 * notifyDataSetChanged keeps the view in step.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.Threads.SendCommentRunnable;
import cn.zalradex.Threads.UpdateDiaryRunnable;
import cn.zalradex.data.CommentItem;
import cn.zalradex.data.Del;
import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSendView;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DB_INSERT_TYPE;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.data.ModeType.OPTION_TYPE;
import cn.zalradex.data.ModeType.PULL_POSITION;
import cn.zalradex.data.ModeType.SENDVIEW_TYPE;
import cn.zalradex.data.ModeType.TOASTNOTICE_TYPE;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.SortByDiaryId;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.listview.PhotoTextListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListDIARY extends Activity
{
	private static final String TAG = "ListDIARY";
	private JDialog dialog;

	public JSession jsession;
	public static ImageView imageThumbnails;

	private RelativeLayout system_notice = null;
	private ToastNotice notice;

	/**
	 * Static, so it outlives a single instance; initList resets it to 0 and each 10001 message
	 * increments it. While it is 0, a local load may also trigger a server check for newer
	 * diaries, and sendShowRefreshMsg sends nothing.
	 */
	private static int CountGetNew = 0;	
	private ListDiaryItemAdapter ListDIARYItemAdapter;


	private PhotoTextListView mListView;
	private ShowDialog sdialog;
	private Handler mHandler;
	private static String Cookies;
	private Context mContext;
	private int userid = 0;
	private int ta_id = 0;
	private int usergender = 0;
	private int blogId = 0;

	/**
	 * Busy flags set before starting an update or a comment send; the handler clears both on most
	 * replies. A new update started while the flag is set is dropped, and a new send is refused
	 * with a dialog.
	 */
	private boolean updateING = false;
	private boolean sendING = false;

	private String pDir = null;
	private String spDir = null;
	private String hDir = null;
	private String vDir = null;
	private String from;

	private String username = null;
	private String taname = null;

	/**
	 * Item position recorded by showComment and used by gotoReadMore once a comment has been
	 * saved.
	 */
	private int currentDiaryPosition = 0;
	private int pushDiaryId = 0;

	private JSendView mJSendView;
	private boolean CommentShow = false;
	/**
	 * Diary id the next comment is sent to, set by showComment.
	 */
	private int CommentToDiaryID = 0;


	/**
	 * Backing list shared with the adapter; it is changed with clear, addAll and remove, never
	 * reassigned, so the adapter always sees the same list.
	 */
	private List<DiaryItem> listTemp = new ArrayList<DiaryItem>();
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;

	public boolean isPULLING;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isPULLING = false;

		setContentView(R.layout.activity_listdiary);

		// The cast throws ClassCastException unless the application object is a JSession.
		jsession = (JSession) getApplicationContext();

		mContext = this;

		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
		spDir = jsession.getDir(2);
		vDir = jsession.getDir(3);
		hDir = jsession.getDir(4);

		blogId = jsession.getblogId();
		usergender = jsession.getuserGender();
		ta_id = jsession.gettaId();
		userid = jsession.getuserId();
		username = jsession.getName(userid);
		taname = jsession.getName(ta_id);
		// The handler must exist before JSendView and the list view receive it below.
		initHandler();
		mJSendView = new JSendView(this, findViewById(R.id.addComment), mHandler, SENDVIEW_TYPE.COMMENT);
		initTitleBar();
		initExtra();

		ListDIARYItemAdapter = new ListDiaryItemAdapter(this, listTemp);
		ImageView circle = (ImageView) findViewById(R.id.circleprogress);
		mListView = (PhotoTextListView) findViewById(R.id.listview);
		mListView.initCircle(circle);
		mListView.setHandler(mHandler);

		mListView.setAdapter(ListDIARYItemAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (CommentShow) {
					mJSendView.hide();
					CommentShow = false;
				}
			}
		});

		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView< ?> arg0, View arg1, int position, long id) {

				final int dpositon = position;
				// Position 0 has no diary; position p maps to listTemp index p-1, e.g. a long
				// press at position 3 acts on listTemp.get(2).
				if (dpositon != 0) {
					final DiaryItem item = listTemp.get(dpositon - 1);
					dialog = new JDialog(ListDIARY.this, getString(R.string.notice_option_TITLE), "", 1, DIALOG_TYPE.OPTION_CUSTOM_FOURBUTTON);
					dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.copy));
					dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String CopyText = item.getContent();
							ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(CopyText);
							dialog.dismiss();
						}
					});

					// Delete and modify are offered only for the current user's own diaries; for
					// anyone else's the second button is hidden.
					if (item.getUserId()!=userid) {
						dialog.getButton(DIALOG_BUTTON_TYPE.BTNTWO).setVisibility(View.GONE);
					} else {
						dialog.getButton(DIALOG_BUTTON_TYPE.BTNTWO).setText(getString(R.string.del));
						dialog.getButton(DIALOG_BUTTON_TYPE.BTNTWO).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Passes the list-view position, not the listTemp index; DelItem
								// later subtracts one.
								showDeleteConfirm(item.getDiaryId(), dpositon);
							}
						});
						dialog.getButton(DIALOG_BUTTON_TYPE.BTNTHREE).setVisibility(View.VISIBLE);
						dialog.getButton(DIALOG_BUTTON_TYPE.BTNTHREE).setText(getString(R.string.modify));
						dialog.getButton(DIALOG_BUTTON_TYPE.BTNTHREE).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								EditDiary(dpositon);
							}
						});
					}
					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				// Returns false, so the long press is reported as not consumed.
				return false;
			}
		});

		initList();
	}

	public void resetDiarylistCache() {
		// Stores the current list in the session before leaving for the edit screen, which is
		// handed only a position.
		jsession.setlistDiaryarr(listTemp);
	}

	private void EditDiary(int position) {
		resetDiarylistCache();
		Bundle b=new Bundle();
		// This is the list-view position, one greater than the listTemp index.
		b.putInt("position", position);
		GOTO g=new GOTO(mContext, CLASS_NAME.LISTDIARY, CLASS_NAME.EDITDIARY, GOTO_TYPE.IN, b);
		g.go();
	}

	private void initExtra() {
		Bundle b = this.getIntent().getBundleExtra("info");
		if (b!=null) {
			boolean fromPush = b.getBoolean("fromPush",false);
			if (fromPush) {
			} else {
			}
			CountGetNew += 1;
			// A missing DiaryId key yields 0.
			pushDiaryId = b.getInt("DiaryId");
		}
	}

	private void initTitleBar() {

		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);

		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		btn_titlebar_option.setImageResource(R.drawable.titlebaricon_adddiary);
		btn_titlebar_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GOTO g = new GOTO(ListDIARY.this, CLASS_NAME.LISTDIARY, CLASS_NAME.ADDDIARY, GOTO_TYPE.IN);
				g.go();
			}
		});

		btn_titlebar_back.setText(getString(R.string.diarylist));
	}

	private void goBack()
	{	
		// The incoming info bundle, if present, is passed back on to the home screen.
		Bundle b = this.getIntent().getBundleExtra("info");
		if (b!=null) {
			GOTO g = new GOTO(ListDIARY.this, CLASS_NAME.LISTDIARY, CLASS_NAME.HOME_FRAGMENT, GOTO_TYPE.OUT, b);
			g.go();
		} else {
			GOTO g = new GOTO(ListDIARY.this, CLASS_NAME.LISTDIARY, CLASS_NAME.HOME_FRAGMENT, GOTO_TYPE.OUT);
			g.go();
		}
	}

	private void initHandler() {
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bundle lmsg = msg.getData();

				// Any open dialog is dismissed on every message, including 77 and 1002, which then
				// open their own.
				if (sdialog!=null){
					sdialog.dismiss();
				} 
				if (dialog!=null) {
					dialog.dismiss();
				}

				// Every reply except the refresh-dialog request and a submit request (1002) clears
				// both busy flags, including errors, so any such reply unblocks the next update or
				// send.
				if (msg.what != 77 && msg.what != 1002) {
					sendING = false;
					updateING = false;
				}

				switch (msg.what)
				{
				case 1:

					// arg1 11 marks items fetched from the network; other values, such as 22 from
					// the local-cache path in updateDiaries, only refresh the view.
					if (msg.arg1==11) {	
						Cookies = jsession.getCookie();
						List<DiaryItem> listDiaryarrTemp = new ArrayList<DiaryItem>();
						int lastdiaryidTemp = lmsg.getInt("lastDiaryid");
						listDiaryarrTemp = (List<DiaryItem>) lmsg.getParcelableArrayList("msgData").get(0);
System.out.println("从网络来的 "+listDiaryarrTemp.size());												
						// prepareList appends the current items to the incoming list and sorts it,
						// so after this call listDiaryarrTemp holds the whole merged list, and the
						// size check and database write below see that merged list.
						prepareList(listDiaryarrTemp);
						if (listDiaryarrTemp.size()>0) {
							DatabaseHelper db = new DatabaseHelper(ListDIARY.this, "zalradex");
							db.prepareDiaryInfo(listDiaryarrTemp);
							db.close();
						}
					}

					ListDIARYItemAdapter.notifyDataSetChanged();

					stopLoad();
					break;

				case 110:

					// arg2 48 and 80 pick the no-newer and no-older toast types.
					if (msg.arg2==48) {
						notice = new ToastNotice(mContext,msg.arg2, TOASTNOTICE_TYPE.NO_DIARY_NEWER);
					}
					else if (msg.arg2==80) {
						notice = new ToastNotice(mContext,msg.arg2, TOASTNOTICE_TYPE.NO_DIARY_OLDER);
					}
					notice.Show();
					stopLoad();

					// With nothing loaded at all, the empty-state panel is reused as a prompt
					// whose button opens the add-diary screen.
					if (listTemp.size()==0) {
						TextView ns_title = (TextView) system_notice.findViewById(R.id.notice_title);
						TextView ns_content = (TextView) system_notice.findViewById(R.id.notice_content);
						Button ns_btn1 = (Button) system_notice.findViewById(R.id.notice_btn1);

						ns_title.setText(getString(R.string.notice_preparetowritediaryok));
						ns_content.setVisibility(View.GONE);
						ns_btn1.setText(getString(R.string.notice_startotwritediary));

						ns_btn1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GOTO g = new GOTO(ListDIARY.this, CLASS_NAME.LISTDIARY, CLASS_NAME.ADDDIARY,GOTO_TYPE.IN);
								g.go();
							}

						});

						system_notice.setVisibility(View.VISIBLE);
					}
					break;

				case 9999://自动删除掉数据库里的被删除的日记

					// arg2 carries the list-view position that showDeleteConfirm gave to Del.
					int dPosition = msg.arg2;
					DelItem(dPosition);
					sdialog = new ShowDialog(mContext,DIALOG_TYPE.SUCCESS_NOTICE,OPTION_TYPE.DEL_DIARY);
					sdialog.show();
					break;

				case 9998:

					sdialog = new ShowDialog(mContext,DIALOG_TYPE.ERROR_NOTICE,OPTION_TYPE.DEL_DIARY);
					sdialog.show();
					break;

				case 77:

					// arg1 1 means top and anything else bottom, matching the 1/2 encoding in
					// sendShowRefreshMsg.
					PULL_POSITION position = (msg.arg1 == 1)? PULL_POSITION.TOP:PULL_POSITION.BOTTOM;
					showRefreshDialog(position);
					break;

				case 1000:
					List<CommentItem> listComment = new ArrayList<CommentItem>();
					// Only the first parcelable in msgData is read, as the saved comment.
					CommentItem ci = (CommentItem) lmsg.getParcelableArrayList("msgData").get(0);
					SaveComment(ci);
					ListDIARYItemAdapter.notifyDataSetChanged();
					// After saving, opens the read screen at the position recorded by showComment.
					gotoReadMore();
					break;

				case 1002:
					sendComment(lmsg.getString("Content"));
					break;


				case 10001:

					// Counting here also stops later local loads from triggering the extra server
					// check in updateDiaries.
					CountGetNew += 1;
					// arg1 48 selects a top pull; any other value selects bottom.
					PULL_POSITION diarypullposition = (msg.arg1 == 48)? PULL_POSITION.TOP:PULL_POSITION.BOTTOM;
					updateDiaries(diarypullposition);
					break;

				case 118:
					// arg1 1201 also ends the loading state before the timeout toast is shown.
					if (msg.arg1 == 1201) {
						stopLoad();
					}
					notice = new ToastNotice(mContext,msg.arg2, TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;

				case 119:
					if (msg.arg1 == 1201) {
						stopLoad();
					}
					notice = new ToastNotice(mContext,msg.arg2, TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();

				default:
					break;
				}

			}
		};

	}

	/**
	 * Posts what=10001 with a 500 ms delay to the list view's handler; nothing is sent while the
	 * view has no handler.
	 */
	private void stopLoad(){
		Message msgss = new Message();
		msgss.what = 10001;

		Handler handler = mListView.getHandler();
		if (handler != null) {
			handler.sendMessageDelayed(msgss, 500);
		}
	}

	private void SaveComment(CommentItem ci) {
		mJSendView.getEditView().setText("");
		// Stops at the first diary whose id equals the comment's post id; if none matches, no
		// count changes but the comment is still stored.
		for (int i = 0; i < jsession.getDiarysize(); i++) {
			if (listTemp.get(i).getDiaryId()==ci.getPostId()) {
				listTemp.get(i).setCommentCnt(listTemp.get(i).getCommentCnt()+1);
				break;
			}
		}

		DatabaseHelper db = new DatabaseHelper(ListDIARY.this, "zalradex");
		db.insertCommentInfo(ci, DB_INSERT_TYPE.NEW);
		db.close();
	}

	private void initList()
	{	

		system_notice = (RelativeLayout) findViewById(R.id.system_notice);
		// Resetting here makes the first load count as the initial one.
		CountGetNew = 0;
		Message message = new Message();
		message.what=10003;

		Handler handler = mListView.getHandler();
		if (handler != null) {
			handler.sendMessage(message);
		}

		// The first load anchors at diary id 0 because listTemp is still empty.
		updateDiaries(PULL_POSITION.TOP);
	}

	public void sendComment(String content) {
		// Content of four characters or fewer, or a send already in flight, shows the too-short
		// error dialog instead; e.g. "hello" (5) is sent, "hey!" (4) is not.
		if (content.length()>4 && !sendING ) {
			sendING = true;
			SendCommentRunnable scr = new SendCommentRunnable(Cookies,content,CommentToDiaryID,blogId,userid,1,username,mHandler);
			new Thread(scr).start();
			sdialog = new ShowDialog(mContext,DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,OPTION_TYPE.SEND_COMMENT);
			sdialog.show();
		} else {
			String dtitle = getResources().getString(R.string.notice_TITLE);
			String dcontent = getResources().getString(R.string.notice_TOOLESS);
			dialog = new JDialog(this, dtitle, dcontent,1,DIALOG_TYPE.ERROR_NOTICE);
			dialog.getButton(DIALOG_BUTTON_TYPE.BACK).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * type is the comparison used for diary_id; e.g. type ">" with diaryid 120 counts rows of this
	 * blog with diary_id > 120 and status 1, so rows that DelItem set to -1 are never counted.
	 */
	public int countDiaryDBsize(String type, int diaryid) {
		int countTemp=0;
		
		DatabaseHelper db = new DatabaseHelper(this, "zalradex");
		String[] cn1 = { "blog_id","diary_id" ,"status"};
		String[] vs = { String.valueOf(blogId), String.valueOf(diaryid), "1"};
		String[] op = { "=", type, "=" };
		countTemp = db.getCount("diaries", cn1, vs, op);
		db.close();
		return countTemp;
	}

	public List<DiaryItem> getDiaryDBlist(PULL_POSITION pullposition, int diaryid){
		List<DiaryItem> list = new ArrayList<DiaryItem>();
		try {
			
			String s;
			// TOP asks for ids above the anchor and BOTTOM for ids below it; with anchor 0 a
			// bottom pull finds nothing locally, since it asks for diary_id < 0.
			if (pullposition == PULL_POSITION.TOP) {
				s=">";
			} else {
				s="<";
			}
			int countt = countDiaryDBsize(s, diaryid);
			// At most ten rows per local load, given in SQLite's offset,count form.
			String limit="0,10";
			DatabaseHelper db = new DatabaseHelper(this, "zalradex");
			
			String[] cns = { "blog_id","status", "diary_id"};
			String[] cvs = { String.valueOf(blogId), "1", String.valueOf(diaryid)};
			String[] ops = { "=", "=", s };
			list = db.selectDiaryInfo("diaries", cns, cvs, limit, ops);
			
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	private void getDiaryfromServer(PULL_POSITION pullposition, int diaryid) {

		// The request runs on a new thread; its reply arrives through mHandler.
		UpdateDiaryRunnable updatediaries = new UpdateDiaryRunnable(Cookies, diaryid, blogId,userid, usergender, mHandler, pullposition);
		new Thread(updatediaries).start();
	}

	protected void updateDiaries(PULL_POSITION pullposition) {
		// A call made while an update is running is ignored, not queued.
		if (!updateING) {
			updateING = true;
			
			// Only bottom pulls ask for the refresh dialog, and sendShowRefreshMsg sends nothing
			// during the initial load.
			if (pullposition == PULL_POSITION.BOTTOM) {
				sendShowRefreshMsg(pullposition);
			}
			
			int diaryid = 0;
			int size = listTemp.size();
			
			// Anchor is the newest id for top pulls and the oldest for bottom pulls, or 0 when the
			// list is empty.
			if (size > 0) {
				if (pullposition == PULL_POSITION.TOP) {
					diaryid = getnewestDiaryid();
				} else {
					diaryid = getoldestDiaryid();
				}
			}
			
			List<DiaryItem> listddd = new ArrayList<DiaryItem>();			
			listddd = getDiaryDBlist(pullposition, diaryid);
			// An empty local result goes to the server; otherwise the cached rows are merged in
			// and the view is refreshed by a what=1 message whose arg1 22 skips the network
			// branch.
			if (listddd.size() == 0) {

				getDiaryfromServer(pullposition, diaryid);

			} else {
				try {
	
					listddd.addAll(listTemp);
					listTemp.clear();
					listTemp.addAll(listddd);
					if (listTemp.size()>1) {
						Collections.sort(listTemp, new SortByDiaryId());
					}
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = 22;
					mHandler.sendMessage(msg);
	
					// Only on the first load, and only when the session reports a check is due,
					// this also asks the server for anything newer than the merged list's first
					// item, then resets the session's last-check time.
					if (CountGetNew==0 && jsession.shouldUpdateDiary()) {//只有在刷新且没进行过新日记时间查询的才进行新日记检查
						diaryid = getnewestDiaryid();
						getDiaryfromServer(PULL_POSITION.TOP, diaryid);
						jsession.resetLastCheckUpdateDiaryTimeMillis();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Index 0 is taken as newest and the last index as oldest, so this depends on SortByDiaryId's
	 * order; both methods return 0 on an empty list.
	 */
	public int getnewestDiaryid(){
		int s = listTemp.size();
		return s>0 ? listTemp.get(0).getDiaryId() : 0;
	}

	public int getoldestDiaryid(){
		int s = listTemp.size();
		return s>0 ? listTemp.get(s-1).getDiaryId() : 0;
	}

	private void sendShowRefreshMsg(PULL_POSITION pullposition) {
		if (CountGetNew>0) {

			Message msgs = new Message();
			msgs.what = 77;
			// Top is encoded as 1 and bottom as 2; case 77 maps 1 back to top.
			msgs.arg1 = (pullposition == PULL_POSITION.TOP)? 1:2;
			mHandler.sendMessage(msgs);
		}
	}

	private void prepareList(List<DiaryItem> newlist) {
		// The incoming list itself is modified: current items are appended to it before sorting,
		// then it replaces listTemp's contents.
		newlist.addAll(listTemp);
		Collections.sort(newlist, new SortByDiaryId());
		listTemp.clear();
		listTemp.addAll(newlist);
	}

	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event) { 


		boolean flag = true;
		// Only the first back-key event navigates and reports the key as consumed; repeats and
		// other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
		{	 
			goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag; 

	} 

	/**
	 * Toggles the comment box; each call records the target diary and position, even the call that
	 * closes the box.
	 */
	public void showComment(int diaryid, int itemposition)
	{
		CommentToDiaryID = diaryid;
		currentDiaryPosition = itemposition;
		if (!CommentShow) {
			mJSendView.show();
			CommentShow = true;
		} else {
			mJSendView.hide();
			jsession.hideInput(mJSendView.getEditView());
			CommentShow = false;
		}

	}

	private void gotoReadMore() {
		Bundle b=new Bundle();
		b.putInt("position", currentDiaryPosition);
		GOTO g=new GOTO(ListDIARY.this, CLASS_NAME.LISTDIARY, CLASS_NAME.READDIARY, GOTO_TYPE.IN, b);
		g.go();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Dialogs are dismissed and the fields cleared on pause; the handler checks both fields
		// for null before dismissing.
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
		if (sdialog!=null) {
			sdialog.dismiss();
			sdialog = null;
		}

	}	

	public void showDeleteConfirm(final int deleteId, final int position)
	{
		dialog = new JDialog(ListDIARY.this, getString(R.string.del_confirm_title), getString(R.string.del_confirm_content),0,DIALOG_TYPE.OPTION_WARNING);
		dialog.getButton(DIALOG_BUTTON_TYPE.DEL_CONFIRM).setText(getString(R.string.confirm)+getString(R.string.del));
		dialog.getButton(DIALOG_BUTTON_TYPE.DEL_CONFIRM).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position travels with the request so the 9999 reply can remove the right
				// row.
				Del del = new Del(2,deleteId,mHandler,position);
				del.Do();
				dialog.dismiss();
				sdialog = new ShowDialog(mContext,DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,OPTION_TYPE.DEL_DIARY);
				sdialog.show();
			}
		});
		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void DelItem(int dPosition) {
		DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");

		ContentValues cv = new ContentValues();
		cv.put("status", -1);

		// Valid positions run from 1 to listTemp.size(); e.g. position 1 with one item sets that
		// diary's status to -1 in the database and removes index 0. An out-of-range position
		// changes no data, but the view is still reset below.
		if (dPosition > 0 && listTemp.size()>=dPosition){
			db.update(cv, "diaries", "diary_id", listTemp.get(dPosition-1).getDiaryId());
			listTemp.remove(dPosition-1);
		}
		db.close();
		// Setting the adapter again rebuilds the list, then the view scrolls to the index before
		// the removed position, or to 0.
		mListView.setAdapter(ListDIARYItemAdapter);
		mListView.setSelection((dPosition > 0) ? dPosition -1 : dPosition);
	}

	private void showRefreshDialog(PULL_POSITION position){
		// Top pulls use REFRESH_TOP; every other position uses the no-bar bottom variant.
		DIALOG_TYPE type = (position == PULL_POSITION.TOP)? DIALOG_TYPE.REFRESH_TOP:DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
		sdialog = new ShowDialog(mContext,type,OPTION_TYPE.REFRESH_DIARY);
		sdialog.show();
	}

	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so goBack later reads the new info bundle.
		setIntent(intent);

		if (intent.getBundleExtra("info")!=null) {
			boolean fromReadDiary = intent.getBundleExtra("info").getBoolean("fromReadDiary",false);
			if (fromReadDiary) {
				ListDIARYItemAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
