/*
 * Shows one diary post, photo or answer with its comment thread, and lets the user page through
 * comments and post new ones. The launch bundle picks one of five content types, which decides the
 * layout, the local tables read, the comment type code sent and the screen the back button returns
 * to. Comments live in a list shared through the application session: the adapter shows it, local
 * database reads fill it first, and background runnables fetch from the server. Runnable results
 * come back as messages to one Handler, which on the UI thread updates the summary, the list and
 * stored comment counts, and clears the fetch and send guards.
 */
package cn.zalradex.q;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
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
import cn.zalradex.Threads.GetAnswerDetailRunnable;
import cn.zalradex.Threads.GetCommentRunnable;
import cn.zalradex.Threads.GetPhotoDetailRunnable;
import cn.zalradex.Threads.GetPostDetailRunnable;
import cn.zalradex.Threads.SendAgreeRunnable;
import cn.zalradex.Threads.SendCommentRunnable;
import cn.zalradex.audio.SpeexPlay;
import cn.zalradex.comment.ListCommentItemAdapter;
import cn.zalradex.data.AnswerItem;
import cn.zalradex.data.CommentItem;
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
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.SortByCommentId;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.ImageLoader;
import cn.zalradex.pulltorefresh.PullToRefreshBase;
import cn.zalradex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.zalradex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity with the content summary on top, the pull-to-refresh comment list below, and a compose
 * bar that the add-comment button shows and hides.
 */
public class ReadEventPost extends Activity{
	protected static final String LinearLayout = null;
	private static final Object mutex = new Object();
	private   int userid=0;
	private   int usergender=0;
	private   int blogid=0;
	private   int Id=0;
	private   int ta_id=0;
	/**
	 * Index of the shown item in the session's cached diary or album list. -1 means it is not
	 * cached, which makes getContentDetail fetch it from the server and makes initView use a
	 * comment count of 1.
	 */
	private   int Position=-1;
	private   int latestCommentid=0;
	/**
	 * Set while a comment fetch runs, so repeated pulls start no second request; every handler
	 * message clears it.
	 */
	private   boolean updateING=false;
	/**
	 * Static, so it keeps its value across instances; getContentDetail reloads it from the session
	 * when it is null.
	 */
	private  static String Cookies;
	private  String pDir=null;
	private  String spDir=null;
	private  String hDir=null;
	private  String vDir=null;
	private String userName;
	private  String selfhead=null;
	private  String tahead=null;

	private TextView sc = null;
	private  ListCommentItemAdapter listCommentAdapter = null;
	private int Type=0;
	private int qId=0;
	/**
	 * Set while a comment send runs; sendComment refuses a new send until a handler message other
	 * than 1002 clears it.
	 */
	private boolean sendING=false;
	private boolean fromPush=false;
	
	/**
	 * Content type codes read from the bundle's Type entry. They select layout, tables, comment
	 * type and back target; the three photo codes share server comment type 2.
	 */
	private final int EVENTPOST_COMMENT = 1;	
	private final int PHOTO_COMMENT = 2;	
	private final int DIARYPHOTO_COMMENT = 5;	
	private final int MSGPHOTO_COMMENT = 3;	
	private final int REPLY_COMMENT = 4;
	
	private ImageLoader mImageLoader;
	public static ImageView imageThumbnails;
	private ImageView imgMin=null;
	private String mUrl;
	private String rUrl;
	private ToastNotice notice;
	private JDialog dialog;
	private ShowDialog sdialog;
	private PullToRefreshListView mListView;
	private ListView listview;
	private Context mContext;
	static SpeexPlay splay = null;
	private Handler mHandler;
	private RelativeLayout cTypeView;
	public JSession jsession;
	private Button btnBack;
	private Button btnVote;
	private LinearLayout addComment;
	private String shortContent=null;
	private JSendView mJSendView_Comment ;
	/**
	 * Diary comment count taken at launch; prepareList asks the server for comments when the local
	 * table has none but this is above 0.
	 */
	private int CommentSize=0;

	/**
	 * Position in the previous screen's list, handed back by GoBack for diary posts instead of
	 * Position.
	 */
	private int qListPosition=0;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mImageLoader = new ImageLoader(mContext);
		// Session values are copied into fields first because initExtras, initView and the
		// runnables read them.
		jsession = (JSession)getApplicationContext();
		Cookies = jsession.getCookie();
		pDir = jsession.getDir(1);
        spDir = jsession.getDir(2);
        vDir = jsession.getDir(3);
        hDir = jsession.getDir(4);
		blogid = jsession.getblogId();
		ta_id=jsession.gettaId();
		userid = jsession.getuserId();
		usergender = jsession.getuserGender();
		selfhead=jsession.getSelfHead();
		tahead=jsession.getTaHead();
		userName = jsession.getName(userid);
        // The handler must exist before initExtras, because a push launch starts detail fetches
        // there that report through mHandler.
        initHandler();
        initExtras();
        // initExtras has already called setContentView for the chosen type, so the list view can
        // be found only after it.
        mListView = (PullToRefreshListView) findViewById(R.id.listCommentView);	
        listview = mListView.getRefreshableView();
        // The adapter shows the session's shared comment list, so code that changes that list then
        // only calls notifyDataSetChanged.
        listCommentAdapter = new ListCommentItemAdapter(this,jsession.getCommentList(),Id,userid,usergender,pDir,hDir);
        listview.setAdapter(listCommentAdapter);
        initTitleBar();
        initView();
        
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// GetDataTask only closes the pull indicator; the comments arrive separately
				// through getComments and the handler.
				new GetDataTask(refreshView).execute();
				//Pull-to-Refresh, header
				getComments(PULL_POSITION.TOP);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(refreshView).execute();
				//Pull-to-Refresh, footer
				getComments(PULL_POSITION.BOTTOM);
			}
		});
    }

	/**
	 * Reads the launch bundle: sets Id, Position and summary for the content type and sets the
	 * matching layout. Photo types take the summary and image URLs from the session's album cache
	 * when it holds the item. Every type except replies clears the shared comment list, so
	 * comments of an earlier item don't remain. Without a bundle no field or layout is set here.
	 */
	private void initExtras(){
		Bundle b = this.getIntent().getBundleExtra("info");
		if(b!=null){
			Type=b.getInt("Type",0);
			switch(Type){
			case EVENTPOST_COMMENT:
				Id=b.getInt("DiaryId",0);
				Position=b.getInt("position", -1);
				qListPosition=b.getInt("qListPosition", -1);
				shortContent=b.getString("ShortContent");
				setContentView(R.layout.activity_readeventpost);	
				// CommentSize comes from the cached diary only when the launcher supplied a valid
				// position.
				if(Position>=0)
					CommentSize=jsession.getlistDiaryarr().get(Position).getCommentCnt();
				
				jsession.getCommentList().clear();

				break;
			case PHOTO_COMMENT:
				Id=b.getInt("PhotoId",0);
				Position=b.getInt("position", -1);
				shortContent=b.getString("ShortContent");
				if(!jsession.getAlbumTemp().isEmpty()&&Position>=0){
					shortContent=jsession.getAlbumTemp().get(Position).getContent();
					mUrl = jsession.getAlbumTemp().get(Position).getmUrl();
				    rUrl= jsession.getAlbumTemp().get(Position).getrUrl();
				}
				setContentView(R.layout.activity_listcomment_photo);	
				jsession.getCommentList().clear();

				break;
			case MSGPHOTO_COMMENT:
				Id=b.getInt("PhotoId",0);
				Position=b.getInt("position", -1);
				shortContent=b.getString("ShortContent");
				if(!jsession.getAlbumTemp().isEmpty()&&Position>=0){
					shortContent=jsession.getAlbumTemp().get(Position).getContent();
					mUrl = jsession.getAlbumTemp().get(Position).getmUrl();
				    rUrl= jsession.getAlbumTemp().get(Position).getrUrl();
				}
				setContentView(R.layout.activity_listcomment_photo);
				jsession.getCommentList().clear();
				break;
				
			case REPLY_COMMENT:
				Id=b.getInt("AnswerId",0);
				qId=b.getInt("QId",0);
				Position=b.getInt("position", -1);
				shortContent=b.getString("ShortContent");
				setContentView(R.layout.activity_listcomment);				
				break;
			case DIARYPHOTO_COMMENT:
				Id=b.getInt("PhotoId",0);
				Position=b.getInt("position", -1);
				shortContent=b.getString("ShortContent");
				if(!jsession.getAlbumTemp().isEmpty()&&Position>=0){
					shortContent=jsession.getAlbumTemp().get(Position).getContent();
					mUrl = jsession.getAlbumTemp().get(Position).getmUrl();
				    rUrl= jsession.getAlbumTemp().get(Position).getrUrl();
				}
				setContentView(R.layout.activity_listcomment_photo);
				jsession.getCommentList().clear();
				break;
			}
			
			// A push launch may bring an item that is not in the session caches, so its details
			// are loaded here, before the views exist.
			boolean fromP=b.getBoolean("fromPush", false);
			if(fromP)
				getContentDetail();

			
		}
	}
	
	/**
	 * Loads the item from the local database. If it is still not found there (Position stays below
	 * 0), starts a background fetch of its details, whose result comes back through mHandler.
	 * Replies have no local table and go straight to the network when Position is unknown.
	 */
	private void getContentDetail(){
		if(Cookies==null){
			Cookies = jsession.getCookie();
		}
		switch(Type){
		case EVENTPOST_COMMENT:
			// false because this runs from initExtras before the summary view sc is created.
			getDiaryFromDB(false);
			if(Position<0){
				Runnable mGetPostDetailRunnable = new GetPostDetailRunnable(Cookies,Id,userid,blogid,mHandler);
			    new Thread(mGetPostDetailRunnable).start();
			}
			    break;
		case PHOTO_COMMENT:
			getPhotoFromDB();
			if(Position<0){
				Runnable mGetPhotoDetailRunnable = new GetPhotoDetailRunnable(Cookies,Id,userid,blogid,mHandler);
			    new Thread(mGetPhotoDetailRunnable).start();
			}
			break;
		case MSGPHOTO_COMMENT:
			getPhotoFromDB();
			if(Position<0){
				Runnable mGetPhotoDetailRunnable = new GetPhotoDetailRunnable(Cookies,Id,userid,blogid,mHandler);
			    new Thread(mGetPhotoDetailRunnable).start();
			}
			break;
		case DIARYPHOTO_COMMENT:
			getPhotoFromDB();
			if(Position<0){
				Runnable mGetPhotoDetailRunnable = new GetPhotoDetailRunnable(Cookies,Id,userid,blogid,mHandler);
			    new Thread(mGetPhotoDetailRunnable).start();
			}
			break;
		case REPLY_COMMENT:
			if(Position<0){
				Runnable mGetAnswerDetailRunnable = new GetAnswerDetailRunnable(Cookies,Id,qId,usergender,mHandler);
			    new Thread(mGetAnswerDetailRunnable).start();
			}
			    break;
		}
	}

	
	/**
	 * Applies a photo detail fetched from the server: takes the first PhotoItem of the bundle's
	 * msgData list, shows its summary through HtmlEmote and loads its thumbnail into imgMin.
	 * Nothing is shown when the content is null.
	 */
	private void getPhotoFromNet(Bundle b){
		List<PhotoItem> plist = new ArrayList<PhotoItem>();
		plist = b.getParcelableArrayList("msgData");
		PhotoItem pitem=(PhotoItem) plist.get(0);			
		shortContent=pitem.getContent();
		if(shortContent!=null){
			HtmlEmote htmle = new HtmlEmote();
			SpannableString c = htmle.ContentsHtml(shortContent, this);
			sc.setMovementMethod(ScrollingMovementMethod.getInstance());
			sc.setText(c);
								
			mUrl = pitem.getmUrl();
			mImageLoader.loadImage(mUrl,imgMin,pDir);
								

		}


	}
	/**
	 * Reloads the photo with this Id and blog (status 1, at most 10 rows) into the session's album
	 * cache and points Position at it. Summary and thumbnail are updated only when their views
	 * exist, so this works both before initView and later from the handler.
	 */
	private void getPhotoFromDB(){
		DatabaseHelper db=new DatabaseHelper(mContext, "zalradex");
		String[] columnName={"photo_id","blog_id","status"};
		String[] values={String.valueOf(Id),String.valueOf(blogid),"1"};
		String[] operate={"=","=","="};
		jsession.getAlbumTemp().clear();
		String limit="0,"+10;
		List<PhotoItem> plist=db.selectPhotoInfo("photos", columnName, values, limit, operate);
		db.close();
		int dsize=plist.size();
		jsession.setAlbumTemp(plist);
		// If no row matches, Position keeps its earlier value. Example: rows with photo ids 7 and
		// 9 and Id 9 give Position 1.
		for(int i=0;i<dsize;i++){
			if(Id==plist.get(i).getPhotoId())
				Position=i;
		}
		if(!jsession.getAlbumTemp().isEmpty()&&Position>=0){
			shortContent=jsession.getAlbumTemp().get(Position).getContent();
			if(shortContent!=null&&shortContent.length()>0&&sc!=null){	
				HtmlEmote htmle = new HtmlEmote();
				SpannableString c = htmle.ContentsHtml(shortContent, this);
				sc.setMovementMethod(ScrollingMovementMethod.getInstance());
				sc.setText(c);
			}		
			mUrl = jsession.getAlbumTemp().get(Position).getmUrl();
			if(mUrl!=null&&imgMin!=null){
			mImageLoader.loadImage(mUrl,imgMin,pDir);
			}
		}
	}
	
	/**
	 * Reloads up to 10 active diaries of this blog whose id is Id or higher into the session
	 * cache, then points Position at the one with this Id. Example: Id 42 queries diary_id > 41,
	 * so the list starts at diary 42 when it exists and Position becomes 0. The summary is redrawn
	 * only when fromnet is true, the handler path, where sc exists.
	 */
	private void getDiaryFromDB(boolean fromnet){
		DatabaseHelper db=new DatabaseHelper(mContext, "zalradex");
		String[] columnName={"diary_id","blog_id","status"};
		String[] values={String.valueOf(Id-1),String.valueOf(blogid),"1"};
		String[] operate={">","=","="};
		jsession.getlistDiaryarr().clear();
		String limit="0,"+10;
		List<DiaryItem>dlist=db.selectDiaryInfo("diaries", columnName, values, limit, operate);
		db.close();
		int dsize=dlist.size();
		jsession.setlistDiaryarr(dlist);
		for(int i=0;i<dsize;i++){
			if(Id==dlist.get(i).getDiaryId())
				Position=i;
		}
		
		if(!jsession.getlistDiaryarr().isEmpty()&&Position>=0&&fromnet){		
			shortContent=jsession.getlistDiaryarr().get(Position).getShortContent();	
			HtmlEmote htmle = new HtmlEmote();
			SpannableString c = htmle.ContentsHtml(shortContent, this);
			sc.setMovementMethod(ScrollingMovementMethod.getInstance());
			sc.setText(c);

		}
			
	}

	
	/**
	 * Builds the compose bar and inflates the summary header for the content type, then loads
	 * stored comments through prepareList. Photo types show the no-summary text when the summary
	 * is empty. The reply header loads no comments here.
	 */
	private void initView(){		
		addComment = (LinearLayout)findViewById(R.id.addComment);
		mJSendView_Comment = new JSendView(ReadEventPost.this,addComment,mHandler,SENDVIEW_TYPE.COMMENT);	
						
		cTypeView = (RelativeLayout) findViewById(R.id.commentWhat);
		LayoutInflater inflater = LayoutInflater.from(this);
		View cWhat=null;
		int size = 0;
		switch(Type) {
			case EVENTPOST_COMMENT:
				cWhat = inflater.inflate(R.layout.layout_readeventpost_what, null);
				sc = (TextView) cWhat.findViewById(R.id.SummaryDiary);
				// When the item is not cached, size 1 is used so prepareList still reads the local
				// table, since it skips counts of 0; the query limit is then "0,1".
				if(Position!=-1){
					size=jsession.getlistDiaryarr().get(Position).getCommentCnt();
					if((shortContent==null||shortContent.length()==0)&&!jsession.getlistDiaryarr().isEmpty())
						shortContent=jsession.getlistDiaryarr().get(Position).getShortContent();
				}else size=1;
				prepareList(PULL_POSITION.TOP,size,true);
				break;
			case PHOTO_COMMENT:
				cWhat = inflater.inflate(R.layout.layout_comment_what_photo, null);
				imgMin = (ImageView) cWhat.findViewById(R.id.imgMin);	
				sc = (TextView) cWhat.findViewById(R.id.SummaryPhoto);
				mImageLoader.loadImage(mUrl,imgMin,pDir);
				if(shortContent==null||shortContent.length()==0)
					shortContent=getString(R.string.no_summary);
				if(Position!=-1&&!jsession.getAlbumTemp().isEmpty()){
					size=jsession.getAlbumTemp().get(Position).getCommentCnt();	
				}else size=1;
				prepareList(PULL_POSITION.TOP,size,true);
				break;
			case MSGPHOTO_COMMENT:
				cWhat = inflater.inflate(R.layout.layout_comment_what_photo, null);
				imgMin = (ImageView) cWhat.findViewById(R.id.imgMin);	
				sc = (TextView) cWhat.findViewById(R.id.SummaryPhoto);
				mImageLoader.loadImage(mUrl,imgMin,pDir);
				if(shortContent==null||shortContent.length()==0)
					shortContent=getString(R.string.no_summary);
				if(Position!=-1&&!jsession.getAlbumTemp().isEmpty()){
					size=jsession.getAlbumTemp().get(Position).getCommentCnt();	
				}else size=1;
				prepareList(PULL_POSITION.TOP,size,true);
				break;
			case DIARYPHOTO_COMMENT:
				cWhat = inflater.inflate(R.layout.layout_comment_what_photo, null);
				imgMin = (ImageView) cWhat.findViewById(R.id.imgMin);	
				sc = (TextView) cWhat.findViewById(R.id.SummaryPhoto);
				mImageLoader.loadImage(mUrl,imgMin,pDir);
				if(shortContent==null||shortContent.length()==0)
					shortContent=getString(R.string.no_summary);
				if(Position!=-1&&!jsession.getAlbumTemp().isEmpty()){
					size=jsession.getAlbumTemp().get(Position).getCommentCnt();	
				}else size=1;
				prepareList(PULL_POSITION.TOP,size,true);
				break;	
			case REPLY_COMMENT:
				cWhat = inflater.inflate(R.layout.layout_comment_what_reply, null);
				sc = (TextView) cWhat.findViewById(R.id.SummaryAnswer);
				break;
		}
		// The summary is rendered through HtmlEmote into a SpannableString, and the view scrolls
		// so long text fits.
		HtmlEmote htmle = new HtmlEmote();
		SpannableString c = htmle.ContentsHtml(shortContent, this);
		sc.setMovementMethod(ScrollingMovementMethod.getInstance());
		sc.setText(c);

		Button btnComment = (Button) cWhat.findViewById(R.id.btnAddComment);		
		// The add-comment button toggles the compose bar.
		btnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mJSendView_Comment.isShown()) 
					mJSendView_Comment.show(); 
				else mJSendView_Comment.hide();
			}	
		});
		// Only the plain photo type gets the translucent button background.
		if(Type==PHOTO_COMMENT)
			btnComment.getBackground().setAlpha(150);
		if(cWhat!=null){				
				cTypeView.addView(cWhat);
		}		
				
			
	}

	/**
	 * Sends a new comment on a background thread and shows a wait dialog until the handler hears
	 * back. Content shorter than 5 characters, or a call while a send is pending, shows the notice
	 * dialog instead. Diary posts use comment type 1, all three photo types 2 and replies 3; the
	 * reply constructor also takes the question id and puts the content after the ids.
	 */
	public void sendComment(String content){
		if(content.length()<5||sendING){
			showMoreTextNotice();
		}
		else{
			sendING=true;
			SendCommentRunnable scr = null;
			int commentType=0;
			switch(Type){
				case EVENTPOST_COMMENT:
					commentType=1;
					scr = new SendCommentRunnable(Cookies,content,Id,blogid,userid,
							commentType,userName, mHandler);
					break;
				case PHOTO_COMMENT:
					commentType=2;
					scr = new SendCommentRunnable(Cookies,content,Id,blogid,userid,
							commentType,userName, mHandler);
					break;
				case MSGPHOTO_COMMENT:
					commentType=2;
					scr = new SendCommentRunnable(Cookies,content,Id,blogid,userid,
							commentType,userName, mHandler);
					break;
				case DIARYPHOTO_COMMENT:
					commentType=2;
					scr = new SendCommentRunnable(Cookies,content,Id,blogid,userid,
							commentType,userName, mHandler);
					break;
				case REPLY_COMMENT:
					commentType=3;
					scr = new SendCommentRunnable(Cookies,qId,Id,userid,content,
							commentType,userName, mHandler);
					break;
			}
			new Thread(scr).start();
	        sdialog = new ShowDialog(mContext,DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,OPTION_TYPE.SEND_COMMENT);
	        sdialog.show();
		}		

	}
	/**
	 * One-button notice dialog; its cancel button, relabelled, only closes it.
	 */
	private void showMoreTextNotice(){
		dialog = new JDialog(ReadEventPost.this, getResources().getString(R.string.notice_TITLE),
				getResources().getString(R.string.notice_TOOLESS),1,DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
			}
			
		});
		dialog.show();
	}
	/**
	 * Attaches a confirm dialog to the vote button. Confirming dismisses it, sends an agree for
	 * this Id with value 1 on a background thread and shows a wait dialog, which the handler
	 * dismisses on any reply.
	 */
	private void Vote(){

		btnVote.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    		String dtitle=getString(R.string.answer_agree);
						String dcontent="";
						dialog = new JDialog(ReadEventPost.this, dtitle, dcontent,0,DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON_REDBUTTON);
						dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.zan));
						dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();	
								SendAgreeRunnable sar = new SendAgreeRunnable(Cookies,Id,1,mHandler);
								new Thread(sar).start();
						        sdialog = new ShowDialog(mContext,DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,OPTION_TYPE.SEND_AGREE);
						        sdialog.show();
							}					
						});	
						dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();										
							}					
						});
						dialog.show();
					}							
		});
	}
	private Button 	 btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	/**
	 * Wires the back button to GoBack and labels it by content type; the three photo types share
	 * the photo label.
	 */
	private void initTitleBar(){
		btn_titlebar_back = (Button)this.findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton)this.findViewById(R.id.titlebar_option);
		
		
		btn_titlebar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoBack();
			}
		});
		
		switch(Type){
		case EVENTPOST_COMMENT:
			btn_titlebar_back.setText(getString(R.string.diary_comment));
			break;
		case PHOTO_COMMENT:
			btn_titlebar_back.setText(getString(R.string.photo_comment));
			break;
		case MSGPHOTO_COMMENT:
			btn_titlebar_back.setText(getString(R.string.photo_comment));
			break;
		case REPLY_COMMENT:
			btn_titlebar_back.setText(getString(R.string.reply_comment));
			break;
		case DIARYPHOTO_COMMENT:
			btn_titlebar_back.setText(getString(R.string.photo_comment));

			break;	
			
		
		}
	}
	/**
	 * Creates the UI-thread handler that receives all runnable results, keyed by msg.what.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any reply, success or error, clears the fetch guard and closes whichever wait or
				// prompt dialog is open; any message but a send request also clears the send guard.
				updateING=false;
				// 1002 carries text to send; leaving sendING as it is lets sendComment reject it
				// while a send is pending.
				if(msg.what!=1002)
					sendING=false;
				Bundle b = new Bundle();  
				if(sdialog!=null)
					sdialog.dismiss();
				if(dialog!=null)
					dialog.dismiss();
				switch (msg.what) {
					// Answer detail: arg1 and arg2 carry the answer and question ids, the bundle
					// the answer.
					case 10020:
						 Id=msg.arg1;
						 qId=msg.arg2;
						 b = msg.getData();
						 showAnswer(b);					
						 break;
					// Diary detail: rereads the cache with the new Id and redraws the summary.
					case 10010:
						 
                         Id=msg.arg1;
                         getDiaryFromDB(true);					
    					 break;
                    // Photo detail: arg2 of 1 means it is stored locally, otherwise the bundle
                    // carries it.
                    case 10030:			             
                         Id=msg.arg1;
                         int from=msg.arg2;
                         if(from==1)
                        	 getPhotoFromDB();
                         else{
                        	 b = msg.getData();
                        	 getPhotoFromNet(b);
                         }
    					 break;
					// Comment count from the server: arg1 of 1 means a top pull, arg2 is the
					// count; refresh false makes prepareList also store the count.
					case 1001:			             
	                         int size=msg.arg2;
	                         PULL_POSITION position=(msg.arg1==1?PULL_POSITION.TOP:PULL_POSITION.BOTTOM);
	                         prepareList(position,size,false);
	    				break;
					// A sent comment came back: it is saved locally as a new row, appended to the
					// end of the shared list without re-sorting, and the compose bar is hidden and
					// emptied.
					case 1000:
							 List<CommentItem> clist = new ArrayList<CommentItem>();
							 clist = msg.getData().getParcelableArrayList("msgData");
							 CommentItem ci=clist.get(0);
							 
							 DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
							 db.insertCommentInfo(ci, DB_INSERT_TYPE.NEW);
								
							 db.close();
							 List<CommentItem> listc = new ArrayList<CommentItem>();
							 listc.addAll(jsession.getCommentList());
							 listc.add(ci);
							 jsession.getCommentList().clear();
							 jsession.setCommentList(listc);
							 listCommentAdapter.notifyDataSetChanged();
							 
							 mJSendView_Comment.hide();
							 mJSendView_Comment.getEditView().setText("");
							 break;
					case 1002:
						b = msg.getData();
						sendComment(b.getString("Content"));
						break;
					// 118 and 119 show login-timeout and network-error toasts, passing arg2 to the
					// toast.
					case 118:
				                 notice = new ToastNotice(mContext,msg.arg2,TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
				                 notice.Show();
			                     break;
					case 119:
				                 notice = new ToastNotice(mContext,msg.arg2,TOASTNOTICE_TYPE.NETCONNECT_ERROR);
				                 notice.Show();
			                     break;
					// 22 only redraws the list.
					case 22:
						         listCommentAdapter.notifyDataSetChanged();
						         break;
				}
				
						
			}
		};
	}
	

	
	/**
	 * Applies a fetched answer: the first AnswerItem of msgData supplies the summary, which is
	 * shown only when not null.
	 */
	private void showAnswer(Bundle b){
		List<AnswerItem> alist = new ArrayList<AnswerItem>();
		alist = b.getParcelableArrayList("msgData");
		AnswerItem aitem=(AnswerItem) alist.get(0);
		
		shortContent=aitem.getContent();
		if(shortContent!=null){
			HtmlEmote htmle = new HtmlEmote();
			SpannableString c = htmle.ContentsHtml(shortContent, this);
			sc.setMovementMethod(ScrollingMovementMethod.getInstance());
			sc.setText(c);
		}

	}
	/**
	 * Starts a server fetch of comments unless one is running. A top pull sends the first list
	 * entry's comment id, a bottom pull the last one's, and 0 when the list is empty. The comment
	 * type is 2 for photos, 3 for replies and 1 for diary posts; the result arrives at the
	 * handler.
	 */
	protected void getComments(PULL_POSITION position){
		if(!updateING){
			updateING=true;
			//if refresh --> getNewestId(), the else getOldestId()
			
			int cId=0;
			if(position==PULL_POSITION.TOP) {
				cId=getNewestId();
			}else{
				cId=getOldestId();
			}
			int type=0;
			if(Type==PHOTO_COMMENT||Type==MSGPHOTO_COMMENT||Type==DIARYPHOTO_COMMENT){
				type=2;
			}else if(Type==REPLY_COMMENT)
				type=3;
			else if(Type==EVENTPOST_COMMENT)
				type=1;
			Runnable getcomment = new GetCommentRunnable(Cookies,Id,cId,blogid,type,position,mHandler);
			new Thread(getcomment).start();
		}
		
		
	}
	
	
	/**
	 * Comment id of the first entry in the shared list, or 0 when it is empty; prepareList keeps
	 * the list sorted with SortByCommentId.
	 */
	private int getNewestId(){
		int cid=0;
        if(jsession.getCommentList().size()>0)
			cid=jsession.getCommentList().get(0).getCommentId();
        return cid;
     
	}
	
	/**
	 * Comment id of the last entry, or 0 when the list is empty.
	 */
	private int getOldestId(){
		int cid=0;
        int size=jsession.getCommentList().size();
        if(size>0)
			cid=jsession.getCommentList().get(size-1).getCommentId();
        return cid;
     
	}
	/**
	 * Reads stored comments of this item: ids above the first entry's for a top pull, below the
	 * last entry's for a bottom pull. With an empty list cId is 0, so a top pull matches every
	 * positive id. The type is 2 for photos, 3 for replies and the raw Type 1 for diary posts.
	 */
	private List<CommentItem> getCommentFromDB(PULL_POSITION position,int size){
		int cId=0;
		if(position==PULL_POSITION.TOP) {
			cId=getNewestId();
		}else{
			cId=getOldestId();
		}
		List<CommentItem> list = new ArrayList<CommentItem>();
		DatabaseHelper db=new DatabaseHelper(this, "zalradex");
		int type;
		if(Type==PHOTO_COMMENT||Type==MSGPHOTO_COMMENT||Type==DIARYPHOTO_COMMENT)
			type=2;
		else type=(Type==REPLY_COMMENT?3:Type);
		String[] cnames={"post_id","type","comment_id"};
		String[] values={String.valueOf(Id),String.valueOf(type),String.valueOf(cId)};
		String[] oprates;
		if(position==PULL_POSITION.TOP){
			oprates=new String[]{"=","=",">"};
		}else{
			oprates=new String[]{"=","=","<"};
		}
		// The limit starts at offset 0 and takes size rows, or 10 when size is 0; size 25 gives
		// "0,25".
		int l=(size==0?10:size);
		String limit=(size==0?0:0)+","+l;
		list=db.selectCommentInfo("comments", cnames, values, limit, oprates);
		db.close();
		return list;
	}
	/**
	 * Merges up to newsize stored comments into the shared list, sorts it and redraws. When
	 * nothing is stored but the launch count shows comments, it asks the server instead. Counts of
	 * 0 or less do nothing. With refresh false the count came from the server and is written to
	 * comment_cnt of the diary or photo row and its cached item; the other types store no count.
	 */
	private void prepareList(PULL_POSITION position,int newsize,boolean refresh){
	    if(newsize>0){
			List<CommentItem> list=new ArrayList<CommentItem>();
			list=getCommentFromDB(position, newsize);
			if(list.size()>0){
				jsession.getCommentList().addAll(list);
				Collections.sort(jsession.getCommentList(), new SortByCommentId());
				listCommentAdapter.notifyDataSetChanged();
			}
			else if(CommentSize>0){
				getComments(PULL_POSITION.TOP);
 
			}	
			if(!refresh){
				DatabaseHelper db=new DatabaseHelper(ReadEventPost.this, "zalradex");
				ContentValues cv=new ContentValues();
				cv.put("comment_cnt", newsize);
				switch(Type){
				case EVENTPOST_COMMENT:
					db.update(cv, "diaries", "diary_id", Id);
					if(!jsession.getlistDiaryarr().isEmpty())
						jsession.getlistDiaryarr().get(jsession.findListDiaryPosition(Id)).setCommentCnt(newsize);
					break;
				
				case PHOTO_COMMENT:
					db.update(cv, "photos", "photo_id", Id);
					if(!jsession.getAlbumTemp().isEmpty())
						jsession.getAlbumTemp().get(Position).setCommentCnt(newsize);
					break;
				}
				db.close();
				}

			}	
	}
	/**
	 * Does no background work; its only effect is calling onRefreshComplete on the UI thread after
	 * execute, which closes the pull indicator right away.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;
		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView=refreshedView;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back key event navigates; repeats during a long press go to the default
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
	    	GoBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns through GOTO to the screen that opened this one, passing position so it can restore
	 * its place. Diary posts go to READEVENT with qListPosition and from=2, replies to READQ with
	 * the question id, and all photo types to LOOKPHOTOINALBUM with Position. A Type that matches
	 * no case calls go on a GOTO built with no arguments.
	 */
	private void GoBack(){
		Bundle b = new Bundle();
	    b.putInt("position", Position);
	    GOTO g = new GOTO();
		switch(Type){
		case EVENTPOST_COMMENT:

		    b.putInt("from", 2);
		    b.putInt("position", qListPosition);
			g = new GOTO(mContext,CLASS_NAME.READEVENTPOST,
				CLASS_NAME.READEVENT,GOTO_TYPE.OUT, b);
			break;
		case PHOTO_COMMENT:
		
			b.putInt("position", Position);
			
			g = new GOTO(mContext,CLASS_NAME.READEVENTPOST,
					CLASS_NAME.LOOKPHOTOINALBUM,GOTO_TYPE.OUT, b);
			break;
		case MSGPHOTO_COMMENT:
			
			b.putInt("position", Position);
			
			g = new GOTO(mContext,CLASS_NAME.READEVENTPOST,
					CLASS_NAME.LOOKPHOTOINALBUM,GOTO_TYPE.OUT, b);
			break;
		case REPLY_COMMENT:
			b.putInt("position", Position);
			b.putInt("QId", qId);
			g = new GOTO(mContext,CLASS_NAME.READEVENTPOST,
				CLASS_NAME.READQ,GOTO_TYPE.OUT, b);
			break;

		case DIARYPHOTO_COMMENT:
			
			b.putInt("position", Position);
			
			g = new GOTO(mContext,CLASS_NAME.READEVENTPOST,
					CLASS_NAME.LOOKPHOTOINALBUM,GOTO_TYPE.OUT, b);
	

		}
		g.go();
	

		
	}
}
