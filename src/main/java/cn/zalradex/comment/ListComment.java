/*
 * Shows the comment thread for one diary, photo or answer and lets the user post a new comment.
 * onCreate reads the session and the "info" extras, which set the layout, the target Id and a Type
 * code that every later switch branches on. It then fills the list from the local database and
 * starts a fetch on a worker thread. Worker threads report back only through the Handler built in
 * initHandler, which writes results to the database and the session's comment list and then
 * refreshes the adapter. The first and last entries of that shared list bound the next pull-down
 * and pull-up fetches.
 */
package cn.zalradex.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.GetAnswerDetailRunnable;
import cn.zalradex.Threads.GetCommentRunnable;
import cn.zalradex.Threads.GetPhotoDetailRunnable;
import cn.zalradex.Threads.GetPostDetailRunnable;
import cn.zalradex.Threads.SendCommentRunnable;
import cn.zalradex.audio.SpeexPlay;
import cn.zalradex.data.AnswerItem;
import cn.zalradex.data.CommentItem;
import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSendView;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DB_INSERT_TYPE;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.data.ModeType.OPTION_TYPE;
import cn.zalradex.data.ModeType.PULL_POSITION;
import cn.zalradex.data.ModeType.SENDVIEW_TYPE;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.SortByCommentId;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.pulltorefresh.PullToRefreshBase;
import cn.zalradex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.zalradex.pulltorefresh.PullToRefreshListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListComment extends Activity{
	
	private static final String TAG="ListComment";												//ListComment tag
	@SuppressWarnings("unused")
	private Context mContext; 																	// context
	protected static final String LinearLayout=null; 
	@SuppressWarnings("unused")
	private Handler mHandler; 																	// 上下文消息管理器
	public JSession jsession; 																	// Session
	private ImageView userHead; 																// 用户头像
	@SuppressWarnings("unused")
	private int userid = 0; 																	// 用户ID
	@SuppressWarnings("unused")
	private int usergender = 0; 																// 用户性别
	@SuppressWarnings("unused")
	private int blogid = 0; 																	// 博客ID
	@SuppressWarnings("unused")
	private int Id = 0; 																		// 传递进来的Id
	@SuppressWarnings("unused")
	private int ta_id = 0; 																		// TAid
	private String selfHead, userName;
	@SuppressWarnings("unused")
	private int Position = -1;
	@SuppressWarnings("unused")
	private int latestCommentid = 0;
	/**
	 * Set by getComments and cleared by the handler on any message but 1002, so only one fetch
	 * runs at a time.
	 */
	private boolean updateING = false;
	/**
	 * Static, so every instance of this activity shares it; onCreate overwrites it from the
	 * session, and getContentDetail reloads it only when it is null.
	 */
	private static String Cookies; 																// Cookie信息
	static SpeexPlay splay = null;
	private JImageLoader mImageLoader;
	private String pDir=null; // 本地照片地址 
	private String spDir=null;
	private String hDir=null; // 本地头像地址 
	private String vDir=null;
	private String selfhead = null;
	private String tahead = null;
	@SuppressWarnings("unused")
	private String rUrl;
	@SuppressWarnings("unused")
	private TextView sc=null;
	@SuppressWarnings("unused")
	private ListCommentItemAdapter listCommentAdapter=null;
	private ToastNotice notice;
	private int Type=0; //传递进来的资讯类型
	@SuppressWarnings("unused")
	private int From=0; //从哪个资讯进来的
	private int qId=0; //问答Id
	@SuppressWarnings("unused")
	private boolean fromPush = false;
	public static ImageView imageThumbnails;
	private String mUrl;
	private Button btn_titlebar_back = null; 													// 标题栏上的返回按钮
	private ImageButton btn_titlebar_option = null; 											// 标题栏上的选项按钮
	private TextView text_titlebar_name = null; 												// 标题名称
	private Button btnBack;
	/**
	 * Type codes read from the "info" extras. VIP_COMMENT appears only in initExtras, initView and
	 * goBack, so it gets no fetch, title or send branch.
	 */
	private final int DIARY_COMMENT = 1;
	private final int PHOTO_COMMENT = 2;
	private final int DIARYPHOTO_COMMENT = 5;
	private final int MSGPHOTO_COMMENT = 7;
	private final int WENWEN_COMMENT = 3;
	private final int VIP_COMMENT = 55;
	private final int REPLY_COMMENT = 4;
	private final int PUSHPHOTO_COMMENT = 9;
	//列表相关
	private PullToRefreshListView mListView;  													//上下拉listview
	private ListView listview;
	private int qType=0;
	private ImageView imgMin=null;
	private String shortContent=null;
	//发送评论相关
	private boolean sendING=false;
	private LinearLayout sendInput; 															// 发送框
	private JSendView mJSendView; 																// 发送框View 
	private ShowDialog sdialog=null;
	private JDialog dialog=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ListComment.this;
		mImageLoader = new JImageLoader(mContext);
		jsession = (JSession)getApplicationContext();
		Cookies=jsession.getCookie();
		pDir=jsession.getDir(1);
		spDir=jsession.getDir(2);
		vDir=jsession.getDir(3);
		hDir=jsession.getDir(4);
		blogid = jsession.getblogId();
		ta_id = jsession.gettaId();
		userid = jsession.getuserId();
		userName = jsession.getName(userid);
		usergender = jsession.getuserGender();
		selfhead=jsession.getSelfHead();
		tahead=jsession.getTaHead();
		// initHandler must run before initExtras, because a push launch makes initExtras start
		// detail threads that are handed mHandler.
		initHandler();
		initExtras();	
		// initExtras has already called setContentView for the known types, so the list view can
		// be looked up only after it.
		mListView = (PullToRefreshListView) findViewById(R.id.listCommentView); 
		listview = mListView.getRefreshableView();
		// The adapter is built before initView, because initView calls prepareList, which notifies
		// it.
		listCommentAdapter=new ListCommentItemAdapter(ListComment.this,jsession.getCommentList(),Id,userid,usergender,pDir,hDir);
		listview.setAdapter(listCommentAdapter);
		initTitleBar();
		initView();
		initGetFromInternet();	
		// Each pull runs two things. GetDataTask ends the refresh animation once its empty
		// background step returns. getComments asks the network for comments newer than the first
		// entry (pull down) or older than the last entry (pull up), and the reply arrives as
		// handler message 1001.
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
	//向网络获取数据
	private void initGetFromInternet(){
		switch(Type){
		case DIARY_COMMENT:
			getComments(PULL_POSITION.TOP);
			break;
		case PHOTO_COMMENT:
			getComments(PULL_POSITION.TOP);
			break;
		case WENWEN_COMMENT:
			if(fromPush){
				getComments(PULL_POSITION.TOP);
			}else
				getComments(PULL_POSITION.BOTTOM);
			break;
		case REPLY_COMMENT:
			if(fromPush){
				getComments(PULL_POSITION.TOP);
			}else
				getComments(PULL_POSITION.BOTTOM);
			
			break;
		case DIARYPHOTO_COMMENT:
			getComments(PULL_POSITION.TOP);
			break;
		case MSGPHOTO_COMMENT:
			getComments(PULL_POSITION.TOP);
			break;
		case PUSHPHOTO_COMMENT:
			getComments(PULL_POSITION.TOP);
			break;
		}
	}
	
	/**
	 * With no "info" bundle, Type stays 0 and no case below runs.
	 */
	private void initExtras(){	
		Bundle b = this.getIntent().getBundleExtra("info");
		if(b!=null){
			Type=b.getInt("Type", 0);
			From=b.getInt("from", 0);
			Log.i(TAG,"Type----"+Type+"----From----"+From);
			switch (Type){
				case DIARY_COMMENT:
					
					Id=b.getInt("DiaryId", 0);
					Position=b.getInt("position", -1);
					shortContent=b.getString("ShortContent");
					Log.i(TAG,"日记id--"+Id+"---位置---"+Position+"---内容："+shortContent);
					setContentView(R.layout.activity_listcomment);
					// Diary and photo types empty the shared comment list before loading, while
					// answer types leave it as it is.
					jsession.getCommentList().clear();
					break;
				case PHOTO_COMMENT:
					Id=b.getInt("PhotoId", 0);
					Position=b.getInt("position", -1);
					shortContent=b.getString("ShortContent");
					// When the album cache is filled and Position is valid, the cached entry
					// replaces the ShortContent extra and supplies mUrl for the thumbnail.
					if(!jsession.getAlbumTemp().isEmpty()&&Position>=0){
						shortContent=jsession.getAlbumTemp().get(Position).getContent();
						mUrl=jsession.getAlbumTemp().get(Position).getmUrl();
						rUrl=jsession.getAlbumTemp().get(Position).getrUrl();
					}
					setContentView(R.layout.activity_listcomment_photo);
					jsession.getCommentList().clear();
					break;
				case MSGPHOTO_COMMENT:
					Id=b.getInt("PhotoId", 0);
					Position=b.getInt("position", -1);
					shortContent=b.getString("ShortContent");
					if(!jsession.getAlbumTemp().isEmpty()&&Position>=0){
						shortContent=jsession.getAlbumTemp().get(Position).getContent();
						mUrl=jsession.getAlbumTemp().get(Position).getmUrl();
						rUrl=jsession.getAlbumTemp().get(Position).getrUrl();
					}
					setContentView(R.layout.activity_listcomment_photo);
					jsession.getCommentList().clear();
					
					break;
				case PUSHPHOTO_COMMENT:
					Id=b.getInt("PhotoId", 0);
					Position=b.getInt("position", -1);
					shortContent=b.getString("ShortContent");
					if(!jsession.getAlbumTemp().isEmpty()&&Position>=0){
						shortContent=jsession.getAlbumTemp().get(Position).getContent();
						mUrl=jsession.getAlbumTemp().get(Position).getmUrl();
						rUrl=jsession.getAlbumTemp().get(Position).getrUrl();
					}
					setContentView(R.layout.activity_listcomment_photo);
					jsession.getCommentList().clear();
					break;
				case DIARYPHOTO_COMMENT:
					Id=b.getInt("PhotoId", 0);
					Position=b.getInt("position", -1);
					shortContent=b.getString("ShortContent");
					if(!jsession.getAlbumTemp().isEmpty()&&Position>=0){
						shortContent=jsession.getAlbumTemp().get(Position).getContent();
						mUrl=jsession.getAlbumTemp().get(Position).getmUrl();
						rUrl=jsession.getAlbumTemp().get(Position).getrUrl();
					}
					setContentView(R.layout.activity_listcomment_photo);
					jsession.getCommentList().clear();
					break;
				case WENWEN_COMMENT:
					Id=b.getInt("AnswerId", 0);
					qId=b.getInt("QId", 0);
					Position=b.getInt("position", -1);
					qType=1;
					shortContent=b.getString("ShortContent");
					setContentView(R.layout.activity_listcomment);
					break;
				case REPLY_COMMENT:
					Id=b.getInt("AnswerId", 0);
					qId=b.getInt("QId", 0);
					Position=b.getInt("position", -1);
					qType=2;
					shortContent=b.getString("ShortContent");
					setContentView(R.layout.activity_listcomment);
					break;
				case VIP_COMMENT:
					Id=b.getInt("AnswerId", 0);
					qId=b.getInt("QId", 0);
					Position=b.getInt("position", -1);
					qType=5;
					shortContent=b.getString("ShortContent");
					setContentView(R.layout.activity_listcomment);
					break;
			}
			// A push launch loads the target's details first, from the database and, when it is
			// not cached, from the network.
			if(b.getBoolean("fromPush", false)){
				fromPush=true;
				getContentDetail();
			}
		}
	}
	
	/**
	 * Runs from initExtras before initView, so sc and imgMin are still null here. This is why the
	 * DB readers check them for null or render only when called from the handler. The handler
	 * treats message 10010 as a diary reply, 10030 as a photo reply and 10020 as an answer reply.
	 */
	private void getContentDetail() {
		if(Cookies==null)
			Cookies=jsession.getCookie();
		switch(Type){
		case DIARY_COMMENT:
			getDiaryFromDB(false);
			if(Position<0){
				GetPostDetailRunnable mGetPostDetailRunnable = new GetPostDetailRunnable(Cookies,Id,userid,blogid,mHandler);
				new Thread(mGetPostDetailRunnable).start();
			}
			break;
		case MSGPHOTO_COMMENT:
			getPhotoFromDB();
			if(Position<0){
				GetPhotoDetailRunnable mGetPhotoDetailRunnable = new GetPhotoDetailRunnable(Cookies,Id,userid,blogid,mHandler);
				new Thread(mGetPhotoDetailRunnable).start();
			}
			break;
		case PUSHPHOTO_COMMENT:
			getPhotoFromDB();
			if(Position<0){
				GetPhotoDetailRunnable mGetPhotoDetailRunnable = new GetPhotoDetailRunnable(Cookies,Id,userid,blogid,mHandler);
				new Thread(mGetPhotoDetailRunnable).start();
			}
			break;
		case PHOTO_COMMENT:
			getPhotoFromDB();
			if(Position<0){
				GetPhotoDetailRunnable mGetPhotoDetailRunnable = new GetPhotoDetailRunnable(Cookies,Id,userid,blogid,mHandler);
				new Thread(mGetPhotoDetailRunnable).start();
			}
			break;
		case DIARYPHOTO_COMMENT:
			getPhotoFromDB();
			if(Position<0){
				GetPhotoDetailRunnable mGetPhotoDetailRunnable = new GetPhotoDetailRunnable(Cookies,Id,userid,blogid,mHandler);
				new Thread(mGetPhotoDetailRunnable).start();
			}
			break;
		case WENWEN_COMMENT:
			if(Position<0){
				GetAnswerDetailRunnable mGetAnswerDetailRunnable = new GetAnswerDetailRunnable(Cookies,Id,qId,usergender,mHandler);
				new Thread(mGetAnswerDetailRunnable).start();
			}
			break;
		case REPLY_COMMENT:
			if(Position<0){
				GetAnswerDetailRunnable mGetAnswerDetailRunnable = new GetAnswerDetailRunnable(Cookies,Id,qId,usergender,mHandler);
				new Thread(mGetAnswerDetailRunnable).start();
			}
			break;
		}
	}
	/**
	 * Uses only the first PhotoItem of the "msgData" list. The summary and thumbnail are updated
	 * only when its content is not null.
	 */
	private void getPhotoFromNet(Bundle b) {
		List<PhotoItem> list=new ArrayList<PhotoItem>();
		PhotoItem pitem=(PhotoItem) b.getParcelableArrayList("msgData").get(0);
		shortContent=pitem.getContent();
		if(shortContent!=null){
			HtmlEmote htmle=new HtmlEmote();
		    SpannableString c = htmle.ContentsHtml( shortContent,this);
			sc.setMovementMethod(ScrollingMovementMethod.getInstance()); 
			sc.setText(c);
			mUrl=pitem.getmUrl();
			mImageLoader.loadBitmap(mUrl, imgMin, pDir);
	    }
	}

	/**
	 * Reads at most 10 rows (limit "0,10": offset 0, count 10) matching photo_id = Id, blog_id =
	 * blogid and status = 1, and replaces the album cache with them.
	 */
	private void getPhotoFromDB() {
		DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
		String[] columnName={"photo_id","blog_id","status"};
		String[] values={String.valueOf(Id),String.valueOf(blogid),"1"};
		String[] operate={"=","=","="};
		int dsize;
		List<PhotoItem> plist;
		jsession.getAlbumTemp().clear();
		String limit="0,10";
		plist = db.selectPhotoInfo("photos", columnName, values, limit, operate);
		db.close();
		dsize = plist.size();
		jsession.setAlbumTemp(plist);
		// Position becomes the index of the last row whose id equals Id. If no row matches,
		// Position keeps its earlier value.
		for (int i = 0; i < dsize; i++) {
			
			if(Id==plist.get(i).getPhotoId()){
				Position=i;
			}
		}
		if(!jsession.getAlbumTemp().isEmpty()&&Position>=0){
			shortContent=jsession.getAlbumTemp().get(Position).getContent();
			// sc and imgMin are null when this runs from getContentDetail during initExtras, so
			// rendering happens only on later calls from the handler.
			if(shortContent!=null&&shortContent.length()>0&&sc!=null){
				HtmlEmote htmle=new HtmlEmote();
				SpannableString c = htmle.ContentsHtml( shortContent,this);
				sc.setMovementMethod(ScrollingMovementMethod.getInstance()); 
				sc.setText(c);
			}
			mUrl=jsession.getAlbumTemp().get(Position).getmUrl();
			if(mUrl!=null&&imgMin!=null)
				mImageLoader.loadBitmap(mUrl, imgMin, pDir);
		}
	}
	private void getDiaryFromDB(boolean fromnet) {
		DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
		String[] columnName={"diary_id","blog_id","status"};
		// Because the id operator is ">" and the value is Id-1, this selects diary_id >= Id for
		// integer ids. For example, Id 57 gives diary_id > 56, so the rows start at 57, and at
		// most 10 are read.
		String[] values={String.valueOf(Id-1),String.valueOf(blogid),"1"};
		String[] operate={">","=","="};
		int dsize;
		List<DiaryItem> dlist;
		jsession.getlistDiaryarr().clear();
		String limit="0,10";
		dlist = db.selectDiaryInfo("diaries", columnName, values, limit, operate);
		db.close();
		dsize = dlist.size();
		
		jsession.setlistDiaryarr(dlist);
		for (int i = 0; i <dsize; i++) {
			if(Id==dlist.get(i).getDiaryId()){
				Position=i;
			}
		}
		// The summary is drawn only when fromnet is true, that is, when called from the handler
		// after sc exists.
		if(!jsession.getlistDiaryarr().isEmpty()&&Position>=0&&fromnet){
			shortContent=jsession.getlistDiaryarr().get(Position).getShortContent();
			HtmlEmote htmle=new HtmlEmote();
			SpannableString c = htmle.ContentsHtml(shortContent,this);
		    sc.setMovementMethod(ScrollingMovementMethod.getInstance()); 
			sc.setText(c);
		}
	}
	/**
	 * 加载头像
	 */
	private void loadHead(ImageView img,String headurl){
		if(headurl!=null)
			mImageLoader.loadBitmap(headurl, img, hDir);
			
	}
	/**
	 * Builds the header that shows what is being commented on, wires the send box and, for diary
	 * and photo types, makes the first database read of comments.
	 */
	private void initView() {
		sendInput=(LinearLayout)findViewById(R.id.replyInput);
		mJSendView=new JSendView(ListComment.this,sendInput,mHandler,SENDVIEW_TYPE.COMMENT);
		userHead=(ImageView)sendInput.findViewById(R.id.imgHead);
		loadHead(userHead,selfhead);
		cTypeView=(RelativeLayout)findViewById(R.id.commentWhat);
		LayoutInflater inflater = LayoutInflater.from(ListComment.this);
		View cWhat = null;
		int size;
		switch (Type){
			case DIARY_COMMENT:
				cWhat=inflater.inflate(R.layout.layout_comment_what_diary, null);
				sc=(TextView)cWhat.findViewById(R.id.SummaryDiary);
				// The cached comment count becomes the row limit for that first read. A cached
				// count of 0 makes prepareList read nothing, and an uncached target reads 1 row.
				if(Position!=-1){
					size = jsession.getlistDiaryarr().get(Position).getCommentCnt();
					if((shortContent==null||shortContent.length()==0)&&!jsession.getlistDiaryarr().isEmpty())
						shortContent=jsession.getlistDiaryarr().get(Position).getShortContent();
				}else{
					size = 1;
				}	
				prepareList(PULL_POSITION.TOP,size,true);
				break;
			case MSGPHOTO_COMMENT:
				cWhat=inflater.inflate(R.layout.layout_comment_what_photo, null);
				imgMin=(ImageView)cWhat.findViewById(R.id.imgMin);
				sc=(TextView)cWhat.findViewById(R.id.SummaryPhoto);
				mImageLoader.loadBitmap(mUrl, imgMin, pDir);
				// Photo types show the no_summary string when they have no content, while diary
				// and answer types render what they have.
				if(shortContent==null||shortContent.length()==0)
					shortContent=getString(R.string.no_summary);
				
				if(Position!=-1){
					size = jsession.getAlbumTemp().get(Position).getCommentCnt();
				}else{
					size = 1;
				}
				prepareList(PULL_POSITION.TOP,size,true);
				break;
			case PUSHPHOTO_COMMENT:
				cWhat=inflater.inflate(R.layout.layout_comment_what_photo, null);
				imgMin=(ImageView)cWhat.findViewById(R.id.imgMin);
				sc=(TextView)cWhat.findViewById(R.id.SummaryPhoto);
				mImageLoader.loadBitmap(mUrl, imgMin, pDir);
				if(shortContent==null||shortContent.length()==0)
					shortContent=getString(R.string.no_summary);
				
				if(Position!=-1){
					size = jsession.getAlbumTemp().get(Position).getCommentCnt();
				}else{
					size = 1;
				}
				prepareList(PULL_POSITION.TOP,size,true);
				break;
			case PHOTO_COMMENT:
				cWhat=inflater.inflate(R.layout.layout_comment_what_photo, null);
				imgMin=(ImageView)cWhat.findViewById(R.id.imgMin);
				sc=(TextView)cWhat.findViewById(R.id.SummaryPhoto);
				mImageLoader.loadBitmap(mUrl, imgMin, pDir);
				if(shortContent==null||shortContent.length()==0)
					shortContent=getString(R.string.no_summary);
				
				if(Position!=-1){
					size = jsession.getAlbumTemp().get(Position).getCommentCnt();
				}else{
					size = 1;
				}
				prepareList(PULL_POSITION.TOP,size,true);
				break;
			case DIARYPHOTO_COMMENT:
				cWhat=inflater.inflate(R.layout.layout_comment_what_photo, null);
				imgMin=(ImageView)cWhat.findViewById(R.id.imgMin);
				sc=(TextView)cWhat.findViewById(R.id.SummaryPhoto);
				mImageLoader.loadBitmap(mUrl, imgMin, pDir);
				if(shortContent==null||shortContent.length()==0)
					shortContent=getString(R.string.no_summary);
				
				if(Position!=-1){
					size = jsession.getAlbumTemp().get(Position).getCommentCnt();
				}else{
					size = 1;
				}
				prepareList(PULL_POSITION.TOP,size,true);
				break;
			case WENWEN_COMMENT:
			case REPLY_COMMENT:
			case VIP_COMMENT:
				cWhat=inflater.inflate(R.layout.layout_comment_what_reply, null);
				sc=(TextView)cWhat.findViewById(R.id.SummaryAnswer);
				break;
		
		}
		HtmlEmote htmle=new HtmlEmote();
		SpannableString c = htmle.ContentsHtml( shortContent,this);
	    sc.setMovementMethod(ScrollingMovementMethod.getInstance()); 
		sc.setText(c);
		// Photo layouts put the send box on a black background.
		if(Type==PHOTO_COMMENT||Type==PUSHPHOTO_COMMENT||Type==MSGPHOTO_COMMENT||Type==DIARYPHOTO_COMMENT)
			mJSendView.setBgColor(Color.BLACK);
		Button btnComment=(Button)cWhat.findViewById(R.id.btnAddComment);
		// The header's add-comment button toggles the send box.
		btnComment.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (!mJSendView.isShown()) {						//判断输入框是否显示	
					mJSendView.show();								//显示输入框
				} else {
					mJSendView.hide();
				}
			}
		});
		// cWhat stays null for types with no case above.
		if(cWhat!=null)
			cTypeView.addView(cWhat);
	}
	@SuppressWarnings("deprecation")
	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
	
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	
		switch (Type) {
			case DIARY_COMMENT:
				(btn_titlebar_back).setText(getString(R.string.diary_comment));
				break;
			case PHOTO_COMMENT:
				(btn_titlebar_back).setText(getString(R.string.photo_comment));
				break;
			case WENWEN_COMMENT:
				(btn_titlebar_back).setText(getString(R.string.reply_comment));
				break;
			case REPLY_COMMENT:
				(btn_titlebar_back).setText(getString(R.string.reply_comment));
				break;
			case DIARYPHOTO_COMMENT:
				(btn_titlebar_back).setText(getString(R.string.photo_comment));
				break;
			case MSGPHOTO_COMMENT:
				(btn_titlebar_back).setText(getString(R.string.photo_comment));
				break;
			case PUSHPHOTO_COMMENT:
				(btn_titlebar_back).setText(getString(R.string.photo_comment));
				break;
			
		}
	
	}
	/**
	 * Container inside the layout that receives the inflated header for the current Type.
	 */
	private RelativeLayout cTypeView;
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created on the main thread in onCreate, so every worker reply is handled there and may
		// touch views.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int i_key = msg.what;
				// Every reply from a worker thread clears both the fetch and send flags and closes
				// the wait dialog before the message is read. Any message but a submit request
				// (1002) therefore unlocks a new pull and a new send, including error replies.
				if(i_key != 1002){
					updateING = false; // 标记更新过程是否完成
					sendING=false;
				}
				if(sdialog!=null)
					sdialog.dismiss();
				Bundle b = new Bundle(); 
				switch (i_key) {
					// Only redraws the list from the current session data.
					case 22:
						listCommentAdapter.notifyDataSetChanged();		
						break;
					case 118:
						notice=new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
						notice.Show();
						break;
					case 119:	
						notice=new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
						notice.Show();
						break;
					case 110:	
						// arg2 48 shows the no-newer-comments notice and 80 the no-older one.
						if(msg.arg2==48){
							notice=new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_COMMENT_NEWER);
						}else if(msg.arg2==80){
							notice=new ToastNotice(mContext,msg.arg2,ModeType.TOASTNOTICE_TYPE.NO_COMMENT_OLDER);	
						}
						notice.Show();
						break;
					// A newly posted comment arrives in "msgData". It is stored in the database as
					// NEW and appended at the end of a copy of the list, and that copy then
					// replaces the session list. The send box is hidden and emptied only here, so
					// text stays in it after a failed send.
					case 1000:
						List<CommentItem> listc=new ArrayList<CommentItem>();
						CommentItem ci=(CommentItem)msg.getData().getParcelableArrayList("msgData").get(0);
						DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
						db.insertCommentInfo(ci, DB_INSERT_TYPE.NEW);
						db.close();
						listc.addAll(jsession.getCommentList());
						listc.add(ci);
						jsession.getCommentList().clear();
						jsession.setCommentList(listc);
						listCommentAdapter.notifyDataSetChanged();
						mJSendView.hide();
						mJSendView.getEditView().setText("");
						break;
					case 1001:
						// arg1 1 means the fetch was from the top; any other value means the
						// bottom. arg2 becomes newsize: the row limit for reading the new comments
						// back from the database and the comment_cnt stored for the target.
						prepareList(msg.arg1==1?PULL_POSITION.TOP:PULL_POSITION.BOTTOM,msg.arg2,false);
						break;
					// A submit from the send view. The flags were not cleared above, so a fetch in
					// progress stays locked.
					case 1002:
						b=msg.getData();
						String content=b.getString("Content");
						sendComment(content);
						break;
					// arg1 carries the diary id. Gender is set to 1 only when the diary's author
					// is the current user and that user's gender is 1; otherwise it is 2. The
					// diary is saved and then read back with fromnet true so the summary is drawn.
					case 10010:
						Id=msg.arg1;
						List<DiaryItem> listdiary=new ArrayList<DiaryItem>();
						listdiary=msg.getData().getParcelableArrayList("msgData");
						if(listdiary!=null){
							DiaryItem ditem=listdiary.get(0);
							int gender=2;
							if(ditem.getUserId()==JSession.getInstance().getuserId()&&JSession.getInstance().getuserGender()==1)
								gender=1;
							ditem.setGender(gender);
							DatabaseHelper dbi = new DatabaseHelper(ListComment.this, "zalradex");
							dbi.insertDiaryInfo(ditem);
							dbi.close();
							getDiaryFromDB(true);
						}
						break;
					case 10030:
						Id=msg.arg1;
						// arg2 1 means the photo is already in the database; any other value means
						// the bundle carries it.
						if(msg.arg2==1){
							getPhotoFromDB();
						}else{
							getPhotoFromNet(msg.getData());
						}
						break;
					case 10020:
						// arg1 is the answer id and arg2 the question id.
						Id=msg.arg1;
						qId=msg.arg2;
						b=msg.getData();
						showAnswer(b);
						
						break;
				}
			}
		};
	}

	/**
	 * Like getPhotoFromNet, it takes the first item of "msgData" and renders its content into the
	 * summary only when that content is not null.
	 */
	private void showAnswer(Bundle b) {
		List<AnswerItem> list=new ArrayList<AnswerItem>();
		AnswerItem aitem=(AnswerItem) b.getParcelableArrayList("msgData").get(0);
		shortContent=aitem.getContent();
		if(shortContent!=null){
			HtmlEmote htmle=new HtmlEmote();
		    SpannableString c = htmle.ContentsHtml( shortContent,this);
			sc.setMovementMethod(ScrollingMovementMethod.getInstance()); 
			sc.setText(c);
	    }
		
	}

	
	/**
	 * Skipped while another fetch runs. The bound is the first entry's id for TOP and the last
	 * entry's id for BOTTOM.
	 */
	protected void getComments(PULL_POSITION position) {	
		int cId;
		int type;
		if (!updateING){
			updateING = true;
			if(position==PULL_POSITION.TOP)
				cId=getNewestId();
			else
				cId=getOldestId();
			// Only these five types start a request. The request type is 2 for photo,
			// photo-in-diary and WENWEN, 3 for reply, and 1 for diary.
			if(Type==PHOTO_COMMENT||Type==WENWEN_COMMENT||Type==DIARYPHOTO_COMMENT||Type==REPLY_COMMENT||Type==DIARY_COMMENT){
				if(Type==PHOTO_COMMENT||Type==WENWEN_COMMENT||Type==DIARYPHOTO_COMMENT)
					type=2;
				else if(Type==REPLY_COMMENT)
					type=3;
				else
					type=1;
				GetCommentRunnable getcomment = new GetCommentRunnable(Cookies,Id,cId,blogid,type,position,mHandler);
				new Thread(getcomment).start();
			}
		}
	}
	
	/**
	 * Returns the first entry's comment id, or 0 when the list is empty.
	 */
	private int getNewestId(){
		int cid = 0;
		if(jsession.getCommentList().size()>0)
			cid=jsession.getCommentList().get(0).getCommentId();
		return cid;
	}
	/**
	 * Returns the last entry's comment id, or 0 when the list is empty.
	 */
	private int getOldestId(){
		int cid = 0;
		int size=jsession.getCommentList().size();
		if(size>0)
			cid=jsession.getCommentList().get(size-1).getCommentId();
		return cid;
	}
	/**
	 * Reads comments for post Id from the database, beyond the current list bound in the pull
	 * direction.
	 */
	private List<CommentItem> getCommentFromDB(PULL_POSITION position,int size){
		List<CommentItem> list;
		int cId;
		int type;
		if(position==PULL_POSITION.TOP)
			cId=getNewestId();
		else
			cId=getOldestId();
		list=new ArrayList<CommentItem>();
		// 从本地数据库读取评论
		DatabaseHelper db = new DatabaseHelper(ListComment.this,"zalradex");
		// Photo, photo-in-diary and WENWEN map to 2. Any other Type is used as it is, so diary
		// gives 1 and REPLY_COMMENT gives 4.
		if(Type==PHOTO_COMMENT||Type==WENWEN_COMMENT||Type==DIARYPHOTO_COMMENT)
			type=2;
		else
			type=Type;
		String[] cnames={"post_id","type","comment_id"};
		String[] values={String.valueOf(Id),String.valueOf(type),String.valueOf(cId)};
		String[] oprates;
		// TOP selects comment_id > bound and BOTTOM selects comment_id < bound. With an empty list
		// the bound is 0, so TOP reads any positive id and BOTTOM reads none.
		if(position==PULL_POSITION.TOP)
			oprates=new String[]{"=","=",">"};
		else
			oprates=new String[]{"=","=","<"};
		// The count is size, or 10 when size is 0; the offset is always 0. For example, size 3
		// gives limit "0,3".
		int l=size==0?10:size;
		int p=size==0?0:0;
		String limit=p+","+l;
		list=db.selectCommentInfo("comments", cnames, values, limit, oprates);
		db.close();
		return list;
	}
	/**
	 * Merges newly stored comments into the shared list. first is true for the initial read from
	 * initView and false for network replies.
	 */
	private void prepareList(PULL_POSITION position,int newsize,boolean first){
		if(newsize>0){
			List<CommentItem> list=new ArrayList<CommentItem>();
			list=getCommentFromDB(position,newsize);
			if(list.size()>0){
				jsession.getCommentList().addAll(list);
				// Sorting after the append keeps the list in SortByCommentId order, so getNewestId
				// and getOldestId read the list's two ends.
				Collections.sort(jsession.getCommentList(), new SortByCommentId()); 
				listCommentAdapter.notifyDataSetChanged();		
			}	
			// After a network reply, newsize is also stored as the target's comment_cnt in the
			// database table and in the session cache for diaries and plain photos. Answer types
			// only redraw.
			if(first==false){
				DatabaseHelper db = new DatabaseHelper(ListComment.this,"zalradex");
				ContentValues cv = new ContentValues();
				cv.put("comment_cnt", newsize);
				switch (Type){
				case DIARY_COMMENT:
					db.update(cv, "diaries","diary_id",Id);
					if(!jsession.getlistDiaryarr().isEmpty()){
						jsession.getlistDiaryarr().get(jsession.findListDiaryPosition(Id)).setCommentCnt(newsize);
					}
					break;
				case PHOTO_COMMENT:
					db.update(cv, "photos","photo_id",Id);
					if(!jsession.getAlbumTemp().isEmpty()&&Position>=0){
						jsession.getAlbumTemp().get(Position).setCommentCnt(newsize);
					}
					break;
				case WENWEN_COMMENT:
			
					if(newsize>0)
						listCommentAdapter.notifyDataSetChanged();		
					break;
				case REPLY_COMMENT:
					if(newsize>0)
						listCommentAdapter.notifyDataSetChanged();		
					break;
				}
				db.close();
					
			}		
		}
	}
	/**
	 * Content shorter than 5 characters, or a send already in progress, shows the too-short notice
	 * instead of sending.
	 */
	public void sendComment(String content) {
		if (content.length() <5||sendING) {
			showMoreTextNotice();
		} else {
			sendING=true;
			SendCommentRunnable scr = null;
			int commentType;
			// Diary and photo types use the constructor that takes content and blogid. Answer
			// types use the one that takes qId first. commentType is 1 for diary, 2 for photo, 3
			// for WENWEN and 4 for reply.
			switch (Type) {
				case DIARY_COMMENT:
					commentType=1;
					scr = new SendCommentRunnable(Cookies,content,Id,blogid,userid,commentType,userName,mHandler);
					break;
				case PUSHPHOTO_COMMENT:
				case MSGPHOTO_COMMENT:
					commentType=2;
					scr = new SendCommentRunnable(Cookies,content,Id,blogid,userid,commentType,userName,mHandler);
					break;
				case PHOTO_COMMENT:
					commentType=2;
					scr = new SendCommentRunnable(Cookies,content,Id,blogid,userid,commentType,userName,mHandler);
					break;
				case DIARYPHOTO_COMMENT:
					commentType=2;
					scr = new SendCommentRunnable(Cookies,content,Id,blogid,userid,commentType,userName,mHandler);
					break;
				case WENWEN_COMMENT:
					commentType=3;
					scr = new SendCommentRunnable(Cookies,qId,Id,userid,content,commentType,userName,mHandler);
					break;
				case REPLY_COMMENT:
					commentType=4;
					scr = new SendCommentRunnable(Cookies,qId,Id,userid,content,commentType,userName,mHandler);
					break;
				default:
					// Types with no send branch reset the flag so later sends are not blocked.
					sendING=false;
					return;
			}
			new Thread(scr).start();
			// The wait dialog is closed by the handler on the next message from any worker thread.
			sdialog=new ShowDialog(mContext,DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,OPTION_TYPE.SEND_COMMENT);
			sdialog.show();;	
		}
	}
	
	/**
	 * One-button dialog whose cancel button, relabelled i_see, only closes it.
	 */
	private void showMoreTextNotice() {
		dialog = new JDialog(this, getResources().getString(R.string.notice_TITLE),
				getResources().getString(R.string.notice_TOOLESS), 1, DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// A first back press closes the open send box. Otherwise it leaves through goBack. Either
		// way the key is consumed.
		if (keyCode== KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(mJSendView.isShown()){
				mJSendView.hide();
			}else{
				goBack();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Navigates back to the screen that matches Type and always passes Position so the caller can
	 * restore its place.
	 */
	private void goBack() {
		Bundle b = new Bundle();
		b.putInt("position", Position);	
		GOTO g = new GOTO();
		switch(Type){
		case DIARY_COMMENT:
			// A diary found in the cache returns to the reader; a diary not found in the cache
			// returns to home.
			if(Position>=0)
				g = new GOTO(mContext, CLASS_NAME.LISTCOMMENT,CLASS_NAME.READDIARY, GOTO_TYPE.OUT, b);
			else
				g = new GOTO(mContext, CLASS_NAME.LISTCOMMENT,CLASS_NAME.HOME, GOTO_TYPE.OUT, b);
			break;
		case MSGPHOTO_COMMENT:
			b.putInt("from", From);
			b.putInt("position", Position);	
			g = new GOTO(mContext, CLASS_NAME.LISTCOMMENT,CLASS_NAME.LOOKPHOTOINALBUM, GOTO_TYPE.OUT, b);
			break;
		case PUSHPHOTO_COMMENT:
			b.putInt("from", From);
			b.putInt("position", Position);	
			g = new GOTO(mContext, CLASS_NAME.LISTCOMMENT,CLASS_NAME.LOOKPHOTOINALBUM, GOTO_TYPE.OUT, b);
			break;
		case PHOTO_COMMENT:
			b.putInt("from", From);
			b.putInt("position", Position);		
			g = new GOTO(mContext, ModeType.CLASS_NAME.LISTCOMMENT,ModeType.CLASS_NAME.LOOKPHOTOINALBUM, GOTO_TYPE.OUT, b);
			break;
		case DIARYPHOTO_COMMENT:
			b.putInt("from", From);
			b.putInt("position", Position);	
			g = new GOTO(mContext, CLASS_NAME.LISTCOMMENT,CLASS_NAME.LOOKPHOTOINALBUM, GOTO_TYPE.OUT, b);
			break;
		// Answer types pass "from" as REPLY_COMMENT (4), the question id and their own Type value
		// of 1, 2 or 5. Only the reply case adds fromPush.
		case WENWEN_COMMENT:
			b.putInt("position",Position);
			b.putInt("from", REPLY_COMMENT);
			b.putInt("QId", qId);
			b.putInt("Type",1);
			g = new GOTO(mContext, CLASS_NAME.LISTCOMMENT,CLASS_NAME.READQ, GOTO_TYPE.OUT, b);
			break;
		case REPLY_COMMENT:
			b.putInt("position",Position);
			b.putInt("from", REPLY_COMMENT);
			b.putInt("QId", qId);
			b.putInt("Type",2);
			b.putBoolean("fromPush", true);
			g = new GOTO(mContext, CLASS_NAME.LISTCOMMENT,CLASS_NAME.READQ, GOTO_TYPE.OUT, b);
			break;
		case VIP_COMMENT:
			b.putInt("position",Position);
			b.putInt("from", REPLY_COMMENT);
			b.putInt("QId", qId);
			b.putInt("Type",5);
			g = new GOTO(mContext, CLASS_NAME.LISTCOMMENT,CLASS_NAME.READQ, GOTO_TYPE.OUT, b);
			break;
		}
		// With a Type that matches no case, g stays the no-argument GOTO.
		g.go();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		
		MobclickAgent.onPause(this);
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		if(sdialog!=null){
			sdialog.dismiss();
			sdialog=null;
		}
	}
	/**
	 * Does no work in the background. It exists only so onRefreshComplete runs on the main thread
	 * after the pull listener returns, whether or not the fetch has finished.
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
