/*
 * Shows the session's diaries as swipeable pages and lets the user read and post comments on them.
 * onCreate reads the tapped index, builds page views up to it and hands that same view list to
 * DiaryPageAdapter. onPageSelected fills the selected page through loadPage and appends the next
 * page when the last one is reached. loadPage defers background and comment loading: short-lived
 * threads post delayed messages to mHandler, so the view work runs on the main thread. Comment
 * fetches and sends run in GetCommentRunnable and SendCommentRunnable, which are given the same
 * handler; it clears the in-flight flag, dismisses dialogs and reloads the current page.
 */
package cn.zalradex.diary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.GetCommentRunnable;
import cn.zalradex.Threads.SendCommentRunnable;
import cn.zalradex.data.CommentItem;
import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSendView;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.pulltorefresh.PullToRefreshScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 阅读日志（控制滑动前后显示内容）
 *
 */
public class ReadDiary extends Activity {
	private static final String TAG = "ReadDiary";
	private ViewPager mViewPager = null;// 页卡内容
	private JSendView mJSendView;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private JSession jsession = null;
	private int dPosition = 0;// 日志Position（从哪儿进来就显示当时的session position 内容
	private int cPosition = 0;// 当前Viewpager position
	/**
	 * Index of the page last passed to onPageSelected; the handler reloads this page after a
	 * comment is sent (1000) or fetched (1001), and it stays 0 until the first selection event.
	 */
	private int currentPosition = 0;// 观察
	private int cDiaryid = 0;// 当前日志ID（发评论用）
	private ImageView userHead;
	private String selfHead;
	/**
	 * Is 0 until the first onPageSelected call, which computes currentCount once and then
	 * increments it, so that offset is never recomputed.
	 */
	private int initcount = 0;
	private LinearLayout sendInput;
	private DiaryPageAdapter adapter = null;
	private int currentCount = 0;//delete position
	/**
	 * Diary count taken from the session in onCreate; initListViews builds no page at or beyond
	 * it, so later growth of the session list adds no pages.
	 */
	private int size =0 ;
	private ArrayList<View> listViews = null;// 初始化
	private ToastNotice notice;
	/**
	 * Diary bound by the most recent loadPage call; loadPage leaves it unchanged when the position
	 * is past the end of the session list.
	 */
	private DiaryItem pageItem= null;

	private int blogid = 0;
	private String spDir = null;
	private String hDir = null;

	private ImageLoader mImageLoader = null;

	/**
	 * Toggled only by taps on comment rows in GetComment, and tracked separately from
	 * mJSendView.isShown(), which the other toggles use.
	 */
	private boolean sendCommentViewOpen = false;
	private Handler mHandler;
	private JDialog dialog;
	private ShowDialog sdialog;
	private String taname = null;
	private String username = null;
	private int userid = 0;
	private int ta_id = 0;
	private int usergender = 0;
	private String Cookies = null;
	private int CommentRunnableCount = 0;//控制获取评论的次数
	private boolean updateING = false;//是否正在取评论
	private Context mContext;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_readdiary);
		// The caller passes the tapped index inside a bundle named "info"; without it the first
		// diary is shown.
		Bundle b = this.getIntent().getBundleExtra("info");
		if (b != null) {
			dPosition = b.getInt("position", 0);// 获取点击日记所在的URI位置
		}
		jsession = ((JSession) getApplicationContext());
		hDir = jsession.getDir(4);
		size = jsession.getDiarysize();
		// Indexes the session list directly, so dPosition must lie within it.
		cDiaryid = jsession.getlistDiaryarr().get(dPosition).getDiaryId();// currentDiaryid相应变化
		spDir = jsession.getDir(2);
		selfHead = jsession.getSelfHead();

		mImageLoader = ImageLoader.getInstance();
		sendInput = (LinearLayout) findViewById(R.id.replyInput);
		blogid = jsession.getblogId();
		Cookies = jsession.getCookie();
		hDir = jsession.getDir(4);
		usergender = jsession.getuserGender();
		ta_id = jsession.gettaId();
		userid = jsession.getuserId();
		username = jsession.getName(userid);
		taname = jsession.getName(ta_id);
		mPullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.scrolldiary);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mViewPager.setLongClickable(true);
		// 注册一个监听器，当用户改变页数时 监听器能发出反应
		mViewPager.setOnPageChangeListener(pageChangeListener);

		// The handler must exist before initBeforeViews, because filling page 0 there posts
		// delayed messages to it, and before JSendView, which is given it.
		initHandler();
		initBeforeViews();

		initTitleBar();
		mJSendView = new JSendView(this, sendInput,mHandler,ModeType.SENDVIEW_TYPE.COMMENT);
		
		userHead = (ImageView)sendInput.findViewById(R.id.imgHead);
		// Shows the signed-in user's own avatar beside the reply input.
		loadHead(userHead, selfHead);

		// 初始化adapter
		adapter = new DiaryPageAdapter(listViews);
		mViewPager.setAdapter(adapter);

		mViewPager.setCurrentItem(dPosition);// 点击进入的记录item
	}

	
  private void initTitleBar(){
	  btn_titlebar_back = (Button) this.findViewById(R.id.titlebar_back);
	  btn_titlebar_option = (ImageButton) this.findViewById(R.id.titlebar_option);
	  
	
	  btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	  btn_titlebar_back.setText(getString(R.string.diary_content_notice));
  }
  
	public void initHandler() {

		// Created on the main thread in onCreate, so messages from the worker threads and the
		// comment runnables are handled there, and all view changes happen on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				Bundle lmsg = msg.getData();
				// Codes below 19997 are replies to network or send work, so any wait or error
				// dialog still open is closed; the timer codes leave dialogs alone.
				if (msg.what < 19997) {
					if (dialog != null) {
						dialog.dismiss();
					}
					if (sdialog != null) {
						sdialog.dismiss();
					}
				}
				// Only fetch replies (1001, 110, 119, 118, or 0 for another ret) clear updateING, and
				// only failures (119, 118) lower CommentRunnableCount; the 19997 to 19999 timer
				// messages change neither.
				if((msg.what == 119 || msg.what == 118) && CommentRunnableCount>0){
					CommentRunnableCount--;
				}
				if (msg.what == 1001 || msg.what == 110 || msg.what == 119 || msg.what == 118 || msg.what == 0) {
					updateING = false;
				}
				switch (msg.what) {
				
				// 网络异常---无法连接网络等异常
				case 119: {
					notice = new ToastNotice(mContext,
							Gravity.BOTTOM,
							ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				}
				// 更新评论成功
				case 1000: {
					// Case 1000 is a successful send: the first comment in the reply is stored and
					// counted locally before the page reloads, so the deferred GetComment finds it
					// in the database.
					ArrayList<CommentItem> clist = new ArrayList<CommentItem>();
					clist = lmsg.getParcelableArrayList("msgData");
					CommentItem ci = clist.get(0);
					SaveComment(ci);// 保存到数据库
					mJSendView.hide();// 关闭键盘
					loadPage(currentPosition);
						
					mJSendView.getEditView().setText(null);

					break;
				}
				case 1001:
					Log.i("ReadDiary", "获取评论从服务器返回后。。。");
					loadPage(currentPosition);
					break;
				// 发送评论
				case 1002:
					// 1002 carries the text to send under the key "Content".
					String content = lmsg.getString("Content");
					sendComment(content);
					break;
				// Codes 19997 to 19999 are the delayed follow-ups posted by Recycle, LoadAppBg and
				// GetComment with sleep true; arg1 holds the page index, and the method is rerun
				// with sleep false to do the work.
				case 19997:{
					int rposition = msg.arg1;
					Recycle(rposition,false);
					break;
				}
				
				case 19998: {
					int imgposition = msg.arg1;
					LoadAppBg(imgposition,false);
					break;
				}
				case 19999:
					int position = msg.arg1;
					GetComment(position,false);
					break;
				// 登录超时
				case 118:
					notice = new ToastNotice(mContext,
							Gravity.BOTTOM,
							ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				}
			}
		};
	}

	/**
	 * 初始化各页面
	 */
	public void initBeforeViews() {
		// Adds a page for every index before the tapped one, so index i of listViews matches diary
		// i; e.g. dPosition 3 builds p0, p1 and p2, then p3.
		int c = dPosition;
		for (int i = c; i > 0; i--) {// 点击位置之前

			initListViews(dPosition - i);// 增加左面
		}
		initListViews(dPosition);
		//cPosition彩是数组个数
		cPosition = dPosition;
		// With dPosition 0, the first page is filled here and p1 is appended, leaving cPosition at
		// 1, the index of the last page. With a larger dPosition, cPosition already equals that
		// last index and no page is filled here.
		if (cPosition == 0) {
			loadPage(cPosition);
			initListViews(dPosition + 1);
			cPosition++;// viewpager列表数+1
		}
	}
	
	
	/**
	 * goBack 
	 */
	public void goBack(){
		// Tells the list screen, through the "fromReadDiary" flag, that it is being returned to
		// from here.
		Bundle b = new Bundle();
		b.putBoolean("fromReadDiary", true);
		GOTO g = new GOTO(ReadDiary.this,
				ModeType.CLASS_NAME.READDIARY, ModeType.CLASS_NAME.LISTDIARY,
				ModeType.GOTO_TYPE.OUT, b);
		g.go();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(mJSendView.isShown()){
				mJSendView.hide();
			}else{
			goBack();}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * list view layout 根据当前position加载view layout（日志） content
	 */
	private void initListViews(int position) {
		// Creates the shared list lazily; indexes outside 0 to size - 1 are ignored, so callers
		// may pass one past either end without a check.
		if (listViews == null) {
			listViews = new ArrayList<View>();
		}
		if(position<size && position>=0){
			LayoutInflater inflater = LayoutInflater.from(this);// 初始化布局文件
			View view = inflater.inflate(R.layout.viewpage_diarycontent, null);
			// The tag "p" plus the index marks which diary the page belongs to.
			String tag = "p" + position;
			view.setTag(tag);
			listViews.add(view);
		}
	}

	/*
	 * 及时回收不显示的view
	 */
	private void Recycle(final int position,boolean sleep) {
		// 当position大小超出view数量则跳过（比如5页数据 position 为10 就不执行方法体）
		if (position < mViewPager.getAdapter().getCount() && position >= 0) {
			// With sleep, the work is postponed by 700 ms: a thread posts 19997, and the handler
			// calls back with sleep false on the main thread.
			if(sleep){
				ImageView imgheadbg = (ImageView) listViews.get(position)
				.findViewById(R.id.headbg);
				imgheadbg.setTag(position);		
				new Thread(){
					public void run() {
						try{
							Thread.sleep(700);
							Message msg = new Message();
							msg.what=19997;
							msg.arg1=position; 
							mHandler.sendMessage(msg);
									
						}catch(InterruptedException e){
									e.printStackTrace();
						} 			
					}
				}.start();
				
			}else{
				// Frees the header background bitmap; the isRecycled check lets a repeated call
				// pass, and LoadAppBg reloads the image once it sees a recycled bitmap.
				ImageView imgheadbg= (ImageView) listViews.get(position).findViewById(R.id.headbg);
				if(imgheadbg!=null){
					BitmapDrawable bitmapDrawable = ((BitmapDrawable)imgheadbg.getDrawable());
					if(bitmapDrawable!=null){
						
						
						if(!bitmapDrawable.getBitmap().isRecycled()){
							bitmapDrawable.getBitmap().recycle();
						}
					}
				}
			}
		}
	}

	
	/**
	 * 根据滑动变换，释放ViewPager 
	 * @param position
	 */
	public void recyclePage(int position) {
		if (position < mViewPager.getAdapter().getCount() && position >= 0) {
		}
	}

	/**
	 * Fills the page at position with the diary of the same index. position indexes both listViews
	 * and the session list, so it must name a page that has been built.
	 */
	public void loadPage(final int position) 
	{
		// 加载页面的基本元素
		View view = (View) listViews.get(position).findViewById(R.id.scrolldiary);// 加载当前对应对应所在的view
		//发布日期dd天
		TextView ddate = (TextView) view.findViewById(R.id.datetitle);
		//日志抬头
		TextView dtitle = (TextView) view.findViewById(R.id.title);
		//发布美年月日
		TextView dtimehms = (TextView) view.findViewById(R.id.timehms);
		//日志正文
		TextView dcontent = (TextView) view.findViewById(R.id.content);
		//发布者头像
		ImageView imghead = (ImageView) view.findViewById(R.id.imgHead);
		Button dcommentCnt = (Button) view.findViewById(R.id.btnCommentCnt);
		//发布评论按钮
		Button btnDoComment = (Button) view.findViewById(R.id.btnDoComment);
		
		ImageView imgheadbg = (ImageView) view.findViewById(R.id.headbg);
		LinearLayout r = (LinearLayout) view
				.findViewById(R.id.commentsPanel);
		// Both calls only post delayed messages here (500 ms for the background, 1000 ms for
		// comments); the real loading runs on the main thread after this method returns.
		LoadAppBg(position,true);
		GetComment(position,true);
		
		// When position is past the session list, pageItem keeps the previous diary, and it is
		// null if none was loaded before.
		if(position<=jsession.getlistDiaryarr().size()-1){
			pageItem = jsession.getlistDiaryarr().get(position);
		}
		
		String Data = pageItem.getDate();// 获取放下时间
		// GetTime returns null for a null or unparsable date, which leaves time and timehms null.
		String[] finaltime = GetTime(Data);// 转化为日期时间格式
		String time = null;
		String timehms = null;
		String title = pageItem.getTitle();
		if (finaltime != null) {
			time = finaltime[0];
			timehms = finaltime[1];
		}

		String headname = jsession.getHead(pageItem.getUserId());// 根据当前日志的userID获取头像地址
		loadHead(imghead, headname);
		HtmlEmote htmle = new HtmlEmote();
		// Converts emote markup in the diary body into displayable spans.
		SpannableString c = htmle.ContentsHtml(pageItem.getContent(), this);// 内容表情处理
		ddate.setText(time);
		dcontent.setText(c);
		if (title != null) {
			dtitle.setText(title);
		} else {
			// A null title hides the title row instead of showing empty text.
			dtitle.setVisibility(View.GONE);
		}

		// Tapping the background, the title or the body closes the emote panel and the keyboard;
		// the body does this with the window token of the tapped view.
		if (imgheadbg != null) {
			imgheadbg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mJSendView.hideaddEmotePanel();
					jsession.hideInput(mJSendView.getEditView());
				}
			});
		}
		if (dtitle != null) {
			dtitle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mJSendView.hideaddEmotePanel();
					jsession.hideInput(mJSendView.getEditView());
				}
			});
		}
		if (dcontent != null) {
			dcontent.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mJSendView.hideaddEmotePanel();
					hideInput(v);// 隐藏键盘
				}

				private void hideInput(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

			});
		}
		// Shadows the field username, which holds the signed-in user's name; this local is the
		// diary author's name, used in the byline.
		String username = jsession.getName(pageItem.getUserId());
		dtimehms.setText(username + "写于" + timehms);
		dcommentCnt.setText("目前有 " + pageItem.getCommentCnt() + " 条评论");
		dcommentCnt.setOnClickListener(new OnClickListener() {
			// The diary id is read once, when the listener is created, so it stays tied to the
			// diary bound at that moment.
			int thediaryid = pageItem.getDiaryId();

			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("Type", 1);// 1为日记评论
				b.putInt("DiaryId", thediaryid);// 日志ID
				b.putInt("position", position);// 这条日志所在的posistion
				b.putString("ShortContent", pageItem.getContent() );//评论列表头显示内容
				GOTO g = new GOTO(mContext,
						ModeType.CLASS_NAME.READDIARY,
						ModeType.CLASS_NAME.LISTCOMMENT, ModeType.GOTO_TYPE.IN, b);
				g.go();
			}
		});
		btnDoComment.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The button toggles the reply input open or closed.
				if (!mJSendView.isShown()) {
					mJSendView.show();
				} else {
					mJSendView.hide();
				}
			}
		});
	}

	/**
	 * @Description: 更改程序背景
	 */
	private void LoadAppBg(int position,Boolean sleep) {
		// listViews.get throws for an index without a page. With sleep, the index is stored as the
		// view's tag and a thread posts 19998 after 500 ms; the handler reruns this method with
		// sleep false.
		ImageView imgheadbg = (ImageView) listViews.get(position).findViewById(R.id.headbg);
		if(sleep){
			if(imgheadbg!=null){
				imgheadbg.setTag(position);
			}
			new Thread(){
				public void run() {
					try{
						Thread.sleep(500);
						Message msg = new Message();
						msg.what=19998;
						msg.arg1=position; 
						mHandler.sendMessage(msg);
								
					}catch(InterruptedException e){
								e.printStackTrace();
					} 			
				}
			}.start();
		}else{
			
			if (imgheadbg != null) {

				BitmapDrawable bitmapDrawable = ((BitmapDrawable)imgheadbg.getDrawable());
				// Loads only when the view has no drawable or Recycle freed its bitmap, so a page
				// keeps its background when it is selected again. The URL comes from the saved
				// setting "bg_rurl" and is cached under spDir.
				if(bitmapDrawable==null || bitmapDrawable.getBitmap().isRecycled()){
					Bundle bg = new Bundle();

					bg = SettingKeyValue.getInstance().loadAppBg(mContext);//获取背景
					
					if (bg != null) {
						String bg_rurl = bg.getString("bg_rurl"); //当前路径
						if (bg_rurl != null && bg_rurl.length() > 0) {
							JImageLoader imageLoader = new JImageLoader(mContext);
							imageLoader.loadBitmap(bg_rurl, imgheadbg, spDir);
						}
					}
				}
			}
		}
	}

	
	/**
	 * 获取评论
	 * @param dposition
	 */
	private void GetComment(int dposition,Boolean sleep) {
		// Uses the same deferral as LoadAppBg, with a 1000 ms delay and code 19999.
		LinearLayout r = (LinearLayout) listViews.get(dposition).findViewById(
				R.id.commentsPanel);
		if(sleep){
			if(r!=null){
				r.setTag(dposition);
			}
			new Thread(){
				public void run() {
					try{
						Thread.sleep(1000);
						final int position=dposition;
						Message msg = new Message();
						msg.what=19999;
						msg.arg1=position; 
						mHandler.sendMessage(msg);
								
					}catch(InterruptedException e){
								e.printStackTrace();
					} 			
				}
			}.start();
		}else{
			int commentcnt = jsession.getlistDiaryarr().get(dposition).getCommentCnt();
			if (r != null) {
				// The panel is cleared first, so reloading after a send or fetch does not
				// duplicate rows.
				r.removeAllViews();
				DatabaseHelper db = new DatabaseHelper(this, "zalradex");
				List<CommentItem> listComments = new ArrayList<CommentItem>();
				// Selects local comments of type 1, the diary type also used in the comment-list
				// bundle, for this page's diary, with "0,10" passed as the row range.
				String values[] = { "1", String.valueOf(jsession.getlistDiaryarr().get(dposition).getDiaryId()) };
				String columns[] = { "type", "post_id" };
				String operates[] = { "=", "=" };
				listComments = db.selectCommentInfo("comments", columns, values,"0,10", operates);
				db.close();
				int c = listComments.size();
				if (c>0) {
					for (int i = 0; i < c; i++) {
						LayoutInflater inflater = LayoutInflater.from(this);
						View cView = inflater.inflate(
								R.layout.item_listcomment, null);
						TextView tname = (TextView) cView
								.findViewById(R.id.username);
						TextView thms = (TextView) cView
								.findViewById(R.id.timehms);
						TextView tcontent = (TextView) cView
								.findViewById(R.id.content);
						ImageView head = (ImageView) cView
								.findViewById(R.id.imgHead);
						tname.setText(listComments.get(i).getUserName());
						String content = listComments.get(i).getContent();
						HtmlEmote htmle = new HtmlEmote();
						SpannableString contentemote = htmle.ContentsEmoteComment(content, this);// 评论内容表情处理
																								
						tcontent.setText(contentemote);
						thms.setText(listComments.get(i).getDate());
						loadHead(head, listComments.get(i).getHead());
						cView.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								if (!sendCommentViewOpen) {
									mJSendView.show();
									sendCommentViewOpen = true;
								} else {
									mJSendView.hide();
									sendCommentViewOpen = false;
								}
							}

						});
						r.addView(cView);
					}
				} else if (commentcnt > c || commentcnt==0) {// 没有评论列表则从服务器获取
					getCommentsFromNet();// 服务器获取评论
				}
			}
		}
	}
	
	
	protected void getCommentsFromNet(){
		// At most one fetch is in flight. Because only replies 119 and 118 lower the counter, five
		// successful fetches stop any further fetching while this activity lives.
		if(!updateING && CommentRunnableCount<5){
			updateING = true;
			Log.i("ReadDiary", "从服务器取评论----"+cDiaryid+"----"+blogid);
			// Fetches for cDiaryid, the diary of the page last selected (or the tapped one at
			// start), not for the index GetComment was given.
			GetCommentRunnable getcomment = new GetCommentRunnable(Cookies,cDiaryid,0, blogid,1,ModeType.PULL_POSITION.TOP,mHandler);
			new Thread(getcomment).start();
			CommentRunnableCount++;
		}
	} 
	
	
	/**
	 * loadHead
	 * @param img
	 * @param url
	 */
	private void loadHead(ImageView img, String url) {
		// A null or empty URL leaves the view unchanged.
		if (url != null && url != null && url.length() > 0) {
			// The loader is configured with hDir as its cache directory before every display call.
			jsession.initImageLoader(mContext, hDir);//加载图片缓存路径
			// A failed load shows the nophoto drawable. Images are cached on disk, decoded as
			// RGB_565 at exact scale with EXIF rotation applied, and drawn with corners rounded by
			// 20 px.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.nophoto).resetViewBeforeLoading(true)
					.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();

			try{
				mImageLoader.displayImage(url, img, options,
						new SimpleImageLoadingListener() {
							public void onLoadingStarted(String imageUri, View view) {
							}
	
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								((ImageView) view).setImageResource(R.drawable.nophoto);
								switch (failReason.getType()) {
								default:
									break;
								}
							}
	
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
							}
						});
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * GetTime
	 * @param createtime
	 * @return
	 */
	private String[] GetTime(String createtime) {
		// Parses a "yyyy-MM-dd HH:mm:ss" string into two parts: the date with its weekday name in
		// the default locale, then the time as HH:mm:ss. Null input or a parse failure gives null.
		String[] ss = null; 
		if (createtime != null) {
			SimpleDateFormat format1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");// 小写的mm表示的是分钟
			// 得到表示星期的参数
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy年M月d日 EEEE");
			SimpleDateFormat format3 = new SimpleDateFormat("HH:mm:ss");
			Date s;
			try {
				s = format1.parse(createtime);
				ss = new String[] { format2.format(s), format3.format(s) };
			} catch (ParseException e) {
				
			}
		}

		return ss;
	}

	
	/**
	 * 分发整个屏幕的触摸事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 发送评论 
	 * @param content
	 */
	public void sendComment(String content){
		// Sends only text of 5 or more characters for a known diary; e.g. a 4-character text shows
		// the too-short notice instead. The wait dialog stays open until the handler receives a
		// code below 19997.
		if (content.length() >= 5 && cDiaryid>0) {
			SendCommentRunnable scr = new SendCommentRunnable(Cookies, content, cDiaryid, blogid, userid, 1, username, mHandler);
			new Thread(scr).start();
			sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT, ModeType.OPTION_TYPE.SEND_COMMENT);
			sdialog.show();
		}else{
			String dtitle = getResources().getString(R.string.notice_TITLE);
			String dcontent = getResources().getString(R.string.notice_TOOLESS);
			
			dialog = new JDialog(this, dtitle, dcontent, 1,ModeType.DIALOG_TYPE.ERROR_NOTICE);
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BACK).setOnClickListener(
					new OnClickListener() {// 设置返回按钮触发事件
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	 /** 
	 * @param ci
	 * 保存评论到数据库
	 */
	private void SaveComment(CommentItem ci){
		// Raises the in-memory count of the first diary whose id matches the comment's post id,
		// then inserts the comment locally, so the page reload that follows lists it.
		mJSendView.getEditView().setText(null);//清空
		for(int i =0;i<jsession.getDiarysize();i++){
			if(jsession.getlistDiaryarr().get(i).getDiaryId()==ci.getPostId()){
				//对应日记评论数量++
				jsession.getlistDiaryarr().get(i).setCommentCnt(jsession.getlistDiaryarr().get(i).getCommentCnt()+1);//目前这条记录只要评论添加记录数目+1
				break;
			}
		}
		DatabaseHelper db = new DatabaseHelper(this, "zalradex");
		db.insertCommentInfo(ci, ModeType.DB_INSERT_TYPE.NEW);
		db.close();
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dialogs still open are dismissed so that none outlives the activity's window.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (sdialog != null) {
			sdialog.dismiss();
		}
	}

	

	// 定义ViewPager被拖动页面改变事件
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		
		/**
		 * 滑动之后页面加载
		 */
		public void onPageSelected(int position) {
			// 加载当前页面
			loadPage(position);
			
			// Stored after loadPage, so that handler reloads and sendComment act on this page.
			currentPosition = position;
			cDiaryid = jsession.getlistDiaryarr().get(position).getDiaryId();// currentDiaryid相应变化
			
			// 仅仅当第一次调用
			if (initcount == 0) {
				// On the first selection only, currentCount records how far the selected page is
				// from cPosition, the last built index, and it then offsets every appended index.
				// E.g. start at dPosition 0 (pages p0 and p1, cPosition 1) and swipe to 1: the
				// offset is 0 and the next append is index 0 + 1 + 1 = 2.
				currentCount = cPosition - position;//被删除数目
				initcount++;
			}

			// 当滑动当最后item时动态加载数据
			if (position == mViewPager.getAdapter().getCount() - 1) {
				if(position<size-1){// 滑动到最后一项的时候，加上一个新的布局页面
					initListViews(currentCount + position + 1);
					adapter.setListViews(listViews);
					adapter.notifyDataSetChanged();// 更新view列表
				}else if(position==size){// 滑动到边page后结束次

				}
			}


		}

	};

	

	

	/**
	 * ViewPager 适配器
	 */
	class DiaryPageAdapter extends PagerAdapter {

		/**
		 * The same list instance that the activity appends to.
		 */
		private ArrayList<View> listViews;

		/**
		 * Cached list size, refreshed only by the constructor and setListViews; getCount reports
		 * it.
		 */
		private int size;


		public DiaryPageAdapter(ArrayList<View> listViews) {// 构造函数
			// 初始化viewpager的时候给的一个页面
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		/**
		 * Must be called after listViews grows and before notifyDataSetChanged, because getCount
		 * returns the cached size.
		 */
		public void setListViews(ArrayList<View> listViews) {// 自己写的一个方法用来添加数据
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {// 返回数量
			return size;
		}

		/**
		 * position % size maps a page index to its view; every page view is created once and is
		 * detached here, not discarded.
		 */
		public void destroyItem(View container, int position, Object object) {// 销毁view对象

			((ViewPager) container).removeView(listViews.get(position % size));

		}

		public void finishUpdate(View container) {
		}

		
		/**
		 * 初始化请求page
		 */
		public Object instantiateItem(View container, int position) {// 实例化一个对象
			// Adds the page's view at child index 0 and returns that view as the page key, which
			// isViewFromObject compares by identity; an exception while adding is only logged, and
			// the view is still returned.
			try {
				((ViewPager) container).addView(listViews.get(position % size), 0);

			} catch (Exception e) {
				Log.e("zalradex", "exception：" + e.getMessage());
			}
			return listViews.get(position % size);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

}
