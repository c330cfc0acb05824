/*
 * Shows the comments on one diary entry and lets the user post a new one. Comments are held in the
 * session's shared comment list, which the list adapter displays. On start, cached rows are read
 * from the local "zalradex" database, then a worker thread fetches from the network; pulling down
 * asks for newer comments and pulling up for older ones. Every worker reports back through
 * mHandler: new counts trigger a database reload, and sent comments and fetched diaries are stored
 * locally. The updateING and sendING flags keep one fetch and one send in flight, and any worker
 * message clears them.
 */
package cn.zalradex.comment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.GetCommentRunnable;
import cn.zalradex.Threads.SendCommentRunnable;
import cn.zalradex.data.CommentItem;
import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSendView;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ModeType.DB_INSERT_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.OPTION_TYPE;
import cn.zalradex.data.ModeType.PULL_POSITION;
import cn.zalradex.data.ModeType.SENDVIEW_TYPE;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.SortByCommentId;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.pulltorefresh.PullToRefreshBase;
import cn.zalradex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListComment_Notice extends Activity {

	private Context mContext;
	
	/**
	 * Storage directories taken from session slots 1 to 4; pDir and hDir go to the adapter and
	 * hDir is also used for head images.
	 */
	private String pDir = null;
	private String spDir = null;
	private String hDir = null;
	private String vDir = null;
	private String selfhead = null;
	private String tahead = null;

	/**
	 * Id is the diary whose comments are shown; Position is its index in the session diary list,
	 * with -1 meaning not known.
	 */
	private int Id = 0;	
	private int Position = -1;
	private String shortContent = null;
	private boolean updateING = false;
	private Button btn_titlebar_back = null;
	private ImageButton btn_titlebar_option = null;
	private RelativeLayout cTypeView;
	private LinearLayout sendInput;

	private static final String TAG = "ListComment_Notice";
	
	/**
	 * Static, so the cookie read by the latest instance is shared by all instances of this
	 * activity.
	 */
	private static String Cookies;
	private JImageLoader mImageLoader;
	public JSession jsession;
	
	private ListCommentItemAdapter listCommentAdapter = null;

	private PullToRefreshListView mListView;
	private ListView listview;
	private JSendView mJSendView;
	private ImageView userHead;
	private String userName;
	private String selfHead;
	private boolean sendING = false;
	private ShowDialog sdialog = null;
	private JDialog dialog = null;
	private ToastNotice notice;
	private TextView sc = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listcomment);
		
		mContext = this;
		mImageLoader = new JImageLoader(mContext);
		jsession = (JSession) getApplicationContext();
		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
		spDir = jsession.getDir(2);
		vDir = jsession.getDir(3);
		hDir = jsession.getDir(4);
		blogid = jsession.getblogId();
		ta_id = jsession.gettaId();
		userid = jsession.getuserId();
		userName = jsession.getName(userid);
		usergender = jsession.getuserGender();
		selfhead = jsession.getSelfHead();
		tahead = jsession.getTaHead();

		initHandler();
		initExtras();
		
		mListView = (PullToRefreshListView) findViewById(R.id.listCommentView);
		listview = mListView.getRefreshableView();
		listCommentAdapter = new ListCommentItemAdapter(this,jsession.getCommentList(),Id,userid,usergender,pDir,hDir);
		listview.setAdapter(listCommentAdapter);
		initTitleBar();
		initView();
		initGetFromInternet();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// GetDataTask does no work; it only ends the pull indicator. The fetched data
				// arrives later through mHandler.
				new GetDataTask(refreshView).execute();
				getComments(PULL_POSITION.TOP);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(refreshView).execute();
				getComments(PULL_POSITION.BOTTOM);
			}
		});

	}

	private void initGetFromInternet(){
		getComments(PULL_POSITION.TOP);
	}
	
	/**
	 * Only one fetch runs at a time: while updateING is set, further pulls are ignored. The
	 * handler clears the flag on any worker message, so every worker result or error unlocks it.
	 */
	protected void getComments(PULL_POSITION position){
		if(!updateING){
			updateING =true;
			// Type 1 is the same value getCommentFromDB uses to filter cached comments.
			int type = 1;
			int flag = 0;
			if(position == PULL_POSITION.TOP){
				// If the list is empty the anchor id is 0.
				flag =getNewestId();
			}else{
				flag =getOldestId();
			}
			GetCommentRunnable getcomment = new GetCommentRunnable(Cookies, Id, flag, blogid, type, position,mHandler);
			new Thread(getcomment).start();
		}
	}
	
	private void initExtras() {
		// Missing extras leave Id at 0 and Position at -1.
		Bundle b = this.getIntent().getBundleExtra("info");
		if (b != null) {
			Id = b.getInt("DiaryId", 0);
			Position = b.getInt("position", -1);
			shortContent = b.getString("ShortContent");
			String from = b.getString("from");
			Log.i(TAG, "日记id--"+Id+"---位置---"+Position+"---内容："+shortContent+"----from---"+from);
		}
	}
	
	/**
	 * A null URL leaves the view's current image in place.
	 */
	private void loadHead(ImageView img,String headurl) {
		if(headurl != null)
			mImageLoader.loadBitmap(headurl, img, hDir);
	}
	
	private int userid = 0;
	private int usergender = 0;
	private int blogid = 0;
	private int ta_id = 0;
	
	private void initView() {
		sendInput =  (LinearLayout) findViewById(R.id.replyInput);
		mJSendView = new JSendView(mContext, sendInput, mHandler,SENDVIEW_TYPE.COMMENT); 
		userHead = (ImageView) sendInput.findViewById(R.id.imgHead);
		loadHead(userHead,selfhead);
		
		cTypeView = (RelativeLayout) this.findViewById(R.id.commentWhat);
		View cWhat = LayoutInflater.from(this).inflate(R.layout.layout_comment_what_diary, null);
		
		sc = (TextView) cWhat.findViewById(R.id.SummaryDiary);
		// With no known Position, size stays 1, so at most one cached comment is shown before the
		// network reply. Otherwise the diary's stored comment count sets the limit.
		int size = 1;
		if(Position != -1){
			size = jsession.getlistDiaryarr().get(Position).getCommentCnt();
			if((shortContent == null || shortContent.length() == 0)&&!jsession.getlistDiaryarr().isEmpty())
				shortContent = jsession.getlistDiaryarr().get(Position).getShortContent();
		}
		// first is true, so the stored comment count is not written back here.
		prepareList(PULL_POSITION.TOP,size,true);
		HtmlEmote htmle = new HtmlEmote();
		SpannableString c = htmle.ContentsHtml(shortContent,mContext);
		sc.setMovementMethod(ScrollingMovementMethod.getInstance());
		sc.setText(c);
		Button btnComment = (Button) cWhat.findViewById(R.id.btnAddComment);
		
		btnComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mJSendView.isShown()){
					mJSendView.show();
				}else{
					mJSendView.hide();
				}
			}
		});
		
		if (cWhat != null) {
			cTypeView.addView(cWhat);
		}
	}
	
	/**
	 * Loads up to newsize cached comments beyond the current newest (TOP) or oldest (BOTTOM) id,
	 * merges them into the session list and re-sorts it. When first is false, it also stores
	 * newsize as the diary's comment_cnt in the database and in the session diary list. A newsize
	 * of 0 or less does nothing.
	 */
	private void prepareList(PULL_POSITION position,int newsize,boolean first) {
		if(newsize > 0){
			List<CommentItem> list = new ArrayList<CommentItem>();
			list = getCommentFromDB(position,newsize);
			if(list.size() > 0){
				// Rows are appended and then sorted, so the list order does not depend on which
				// end they came from.
				jsession.getCommentList().addAll(list);
				Collections.sort(jsession.getCommentList(), new SortByCommentId());
				listCommentAdapter.notifyDataSetChanged();
			}
			
			if(!first){
				DatabaseHelper db = new DatabaseHelper(ListComment_Notice.this,"zalradex");
				ContentValues cv = new ContentValues();
				cv.put("comment_cnt", newsize);
				db.update(cv, "diaries", "diary_id", Id);
				if(!jsession.getlistDiaryarr().isEmpty()){
					jsession.getlistDiaryarr().get(jsession.findListDiaryPosition(Id)).setCommentCnt(newsize);
				}
				db.close();
			}
		}
	}

	/**
	 * Uses the first list element's id. TOP queries ask for ids greater than this, so the sort is
	 * expected to put the highest id first.
	 */
	private int getNewestId() {
		int cid = 0;
		if (jsession.getCommentList().size() > 0) {
			cid = jsession.getCommentList().get(0).getCommentId();
		}
		return cid;
	}
	
	/**
	 * Uses the last list element's id, the anchor for "older" queries; 0 when the list is empty.
	 */
	private int getOldestId() {
		int cid = 0;
		int size = jsession.getCommentList().size();
		if (size > 0) {
			cid = jsession.getCommentList().get(size-1).getCommentId();
		}
		return cid;
	}

	/**
	 * Builds a three-column filter (post_id = Id, type = 1, comment_id > or < anchor) and a row
	 * limit for DatabaseHelper.selectCommentInfo.
	 */
	private List<CommentItem> getCommentFromDB(PULL_POSITION position,int size) {
		int cId = 0;
		if(position == PULL_POSITION.TOP){
			cId = getNewestId();
		}else{
			cId = getOldestId();
		}
		List<CommentItem> list = new ArrayList<CommentItem>();
		DatabaseHelper db = new DatabaseHelper(this,"zalradex");
		int type = 1;
		String[] cnames = {"post_id","type","comment_id"};
		String[] values = {String.valueOf(Id),String.valueOf(type),String.valueOf(cId)};
		String[] oprates;
		if(position == PULL_POSITION.TOP){
			oprates = new String[]{"=","=",">"};
		}else{
			oprates = new String[]{"=","=","<"};
		}
		// The limit string is "0,l", where l is size or 10 when size is 0. For example, size 3
		// gives "0,3" and size 0 gives "0,10".
		int l =10;
		if(size != 0){
			l = size;
		}
		String limit = "";
		if(size != 0){
			 limit ="";
		}
		limit = limit +0+","+l;
		list = db.selectCommentInfo("comments", cnames, values, limit,oprates);
		db.close();
		return list;
	}
	
	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setText(getString(R.string.diary_comment));
		btn_titlebar_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});	
	}
	
	private void goBack(){
		// Result code 200 is returned to the caller on every exit through goBack.
		setResult(200);
		this.finish();
	}
	
	/**
	 * The first back press closes an open send view; the next one leaves. Key repeats fall through
	 * to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK &&  event.getRepeatCount() == 0) {  
        	if(mJSendView.isShown()){
        		mJSendView.hide();
        	}else{
        		goBack();
        	}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Reloads up to 10 cached diaries of this blog with status 1 into the session diary list and
	 * finds Id's index there. When fromnet is set and the diary is found, it also refreshes the
	 * summary text.
	 */
	private void getDiaryFromDB(boolean fromnet){
		DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
		String[] columnName = {"diary_id","blog_id","status"};
		// With the ">" operator, Id-1 selects diary ids of Id and above. For example, Id 42 gives
		// diary_id > 41.
		String[] values = {String.valueOf(Id-1),String.valueOf(blogid),"1"};
		String[] operate = {">","=","="};
		jsession.getlistDiaryarr().clear();
		String limit = "0,"+10;
		List<DiaryItem> dlist = db.selectDiaryInfo("diaries", columnName, values, limit, operate);
		db.close();
		int dsize = dlist.size();
		jsession.setlistDiaryarr(dlist);
		// Position is updated only when a match exists; otherwise it keeps its previous value.
		for(int i=0;i<dsize;i++){
			if(Id == dlist.get(i).getDiaryId()){
				Position = i;
			}
		}
		if(!jsession.getlistDiaryarr().isEmpty()&&Position >= 0&&fromnet){
			shortContent = jsession.getlistDiaryarr().get(Position).getShortContent();
			HtmlEmote htmle = new HtmlEmote();
			SpannableString c = htmle.ContentsHtml(shortContent,mContext);
			sc.setMovementMethod(ScrollingMovementMethod.getInstance());
			sc.setText(c);
		}
	}
	
	private void initHandler() {
		// One handler serves the fetch worker, the send worker and the send view. msg.what selects
		// the action, and arg1 and arg2 carry positions, counts or ids.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Every worker message, success or error, resets both busy flags and closes the wait
				// dialog opened by sendComment. A submit request (1002) leaves them untouched.
				if(msg.what != 1002){
					updateING = false;
					sendING = false;
					if(sdialog != null) {
						sdialog.dismiss();
					}
				}
				Bundle b = new Bundle();
				switch (msg.what) {
				case 22:
					listCommentAdapter.notifyDataSetChanged();
					break;
				case 110:
					// arg2 48 selects the "no newer comments" notice and 80 the "no older" one.
					if(msg.arg2 == 48){
						notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_COMMENT_NEWER);
					} 
					if(msg.arg2 == 80){
						notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_COMMENT_OLDER);
					}
					notice.Show();
					break;
				case 118: // timeout
					notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:
					notice = new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				// A sent comment comes back as the first item of "msgData". It is stored as a new
				// row, appended to the list, and the input is hidden and cleared.
				case 1000:
					List<CommentItem> cidata = new ArrayList<CommentItem>();
					cidata = msg.getData().getParcelableArrayList("msgData");
					CommentItem ci = cidata.get(0);
					DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
					db.insertCommentInfo(ci, DB_INSERT_TYPE.NEW);
					db.close();
					// Builds a copy with the new item and installs it as the session list, instead
					// of adding to the list in place.
					List<CommentItem> listc = new ArrayList<CommentItem>();
					listc.addAll(jsession.getCommentList());
					listc.add(ci);
					jsession.getCommentList().clear();
					jsession.setCommentList(listc);
					listCommentAdapter.notifyDataSetChanged();
					mJSendView.hide();
					mJSendView.getEditView().setText("");
					break;
				// arg1 == 1 means the fetch was for the top. arg2 is the new count, which
				// prepareList uses as the row limit and stores as the diary's comment count.
				case 1001:
					PULL_POSITION position = PULL_POSITION.BOTTOM;
					if(msg.arg1 == 1){
						position = PULL_POSITION.TOP;
					}
					prepareList(position,msg.arg2,false);
					break;
				// Carries the text typed in the send view under "Content". This message does not
				// reset the busy flags, so sendComment still sees sendING from any send in flight.
				case 1002:
					b = msg.getData();
					String toss = b.getString("Content");
					sendComment(toss);
					break;
				// A diary fetched from the network replaces Id with arg1, is stored locally and
				// then reloaded with fromnet true to update the summary.
				case 10010: // 获取diary完毕
					Id = msg.arg1;
					ArrayList<DiaryItem> listdiary = new ArrayList<DiaryItem>();
					listdiary = msg.getData().getParcelableArrayList("msgData");
					if(listdiary != null){
						DiaryItem ditem = listdiary.get(0);
						// Gender 1 is set only when the diary belongs to the current user and that
						// user's gender is 1; every other case gets 2.
						if(ditem.getUserId() == JSession.getInstance().getuserId() && JSession.getInstance().getuserGender() == 1){
							ditem.setGender(1);
						}else{
							ditem.setGender(2);
						}
						DatabaseHelper dbi = new DatabaseHelper(ListComment_Notice.this,"zalradex");
						dbi.insertDiaryInfo(ditem);
						dbi.close();
						getDiaryFromDB(true);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Starts a SendCommentRunnable with the session's ids and name. The result comes back as
	 * message 1000, or as an error code that still clears sendING.
	 */
	public void sendComment(String content) {
		int commentType=1;
		// Content under 5 characters, or a send still in flight, shows the notice instead. sendING
		// is cleared by the next worker message.
		if(content.length() < 5 || sendING){
			showMoreTextNotice();
		}else{
			sendING = true;
			SendCommentRunnable scr = new SendCommentRunnable(Cookies, content, Id, blogid, userid, commentType,userName,mHandler);
			new Thread(scr).start();
			// This wait dialog stays up until the handler dismisses it on the next worker message.
			sdialog = new ShowDialog(mContext,DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,OPTION_TYPE.SEND_COMMENT);
			sdialog.show();
		}
	}
	
	private Handler mHandler;
	
	/**
	 * Shows a single-button dialog for text that is too short or a send that is still running. Its
	 * cancel button only dismisses it.
	 */
	private void showMoreTextNotice() {
		dialog = new JDialog(mContext, getResources().getString(R.string.notice_TITLE),
				getResources().getString(R.string.notice_TOOLESS),1,
				ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * Exists only so that onRefreshComplete runs on the UI thread after an empty background step,
	 * ending the pull animation right away.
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
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
