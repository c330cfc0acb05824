/*
 * Shows one question with its answers and their comments, and lets the user send answers,
 * comments, agrees and best-answer choices. onCreate reads the session values, then sets up the
 * handler, the intent extras, the views and the title bar. It then either starts a
 * GetQDetailRunnable on a new thread or renders a question already held in the shared QKeyList
 * through loadPage. Worker threads report back through mHandler, which updates aList and aPages
 * and redraws the answer rows through ShowAnswer. Answers are cached per page in aPages at index
 * page minus one, and an empty list marks a page not yet fetched. Static helpers at the end work
 * out crop and fit rectangles and sample sizes for scaling bitmaps.
 */
package cn.zalradex.q;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.GetQDetailRunnable;
import cn.zalradex.Threads.SendAgreeRunnable;
import cn.zalradex.Threads.SendAnswerRunnable;
import cn.zalradex.Threads.SendCommentRunnable;
import cn.zalradex.Threads.SetBestAnswerRunnable;
import cn.zalradex.data.AnswerItem;
import cn.zalradex.data.CommentItem;
import cn.zalradex.data.DateFormat;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.TOASTNOTICE_TYPE;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.QItem;
import cn.zalradex.data.QKeyList;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.pulltorefresh.PullToRefreshScrollView;
import cn.zalradex.share.UmengShareTo;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadBaike extends Activity {
	private Context mContext;
	private JSession jsession = null;
	private QKeyList QLists;
	/**
	 * Index into the shared QKeyList question list; stays -1 when the bundle has no "position",
	 * and with a push source that forces a server fetch in onCreate.
	 */
	private int dPosition = -1;// 点击的问题Item
	private int cQid = 0;// 当前问题ID
	/**
	 * User id of the question's asker; ShowAnswer compares it with userId to decide whether the
	 * set-best button may appear.
	 */
	private int cAskId = 0;
	private QItem qItem = null;
	private int blogid = 0;
	private String hDir = null;
	private JImageLoader mImageLoader = null;
	private TextView qtitle = null;
	private TextView qtimehms = null;
	private TextView qcontent = null;
	private ImageView imghead = null;
	private ImageView isHot = null;
	private ImageView img1 = null;
	private ImageView img2 = null;
	private ImageView img3 = null;
	private Button answerCnt = null;
	private Button btnDoAnswer = null;
	private ImageView userHead = null;
	private RelativeLayout pagepanel = null;
	private RadioGroup pages = null;
	private int userId = 0;
	private String userName = null;
	private int usergender = 0;
	private String Cookies = null;
	private String selfHead = null;
	private Handler mHandler;
	private JImageLoader imageloader = null;
	private JDialog dialog;
	private ShowDialog sdialog;
	private int aPage = 1;// 第几页回答
	/**
	 * aCount and aPageCount work in pages of ten answers, with the page count rounded up, so 23
	 * answers give 2 + 1 = 3 pages.
	 */
	private int aCount = 0;// 问题回答数
	private int aPageCount = 0;// 回答页数
	/**
	 * Set by sendAnswer and sendComment before their threads start, and cleared by the handler, so
	 * only one send runs at a time.
	 */
	private boolean sendING = false;// 标记正在发送
	/**
	 * Answers currently drawn by ShowAnswer; the handler and GetAnswer swap or refill it before
	 * each redraw.
	 */
	private List<AnswerItem> aList = new ArrayList<AnswerItem>();
	/**
	 * Per-page answer cache: slot n holds page n + 1, and an empty list means that page still has
	 * to be requested.
	 */
	private ArrayList<List<AnswerItem>> aPages = new ArrayList<List<AnswerItem>>();
	/**
	 * Answer that a new comment is attached to; taps on a reply count or on a comment row set it
	 * before sendComment reads it.
	 */
	private int CurrentAnswerId;
	private int qType = 0;// 当前问题的类型
	private int from = 0;// 来源标记：1-社区，2-我的反馈，4、9-消息推送
	private ToastNotice notice;// Toast自定义消息
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private LinearLayout ranswerpanel;// Answer Panel
	private String spDir = null;// Small photo dir
	private String pDir = null;// Photo dir
	/**
	 * Answer built from the push message JSON in initExtras when the screen is opened with from 9.
	 */
	private AnswerItem aItem_push = null;
	/**
	 * Source screen, derived from "from"; it decides whether onCreate fetches, where goBack leads
	 * and how fetched answer pages are stored.
	 */
	private ModeType.CLASS_NAME From;

	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private Button btn_titlebar_back = null;// 标题栏返回和说明按钮
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;// 标题栏选择按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readbaike);
		mContext = ReadBaike.this;
		mImageLoader = new JImageLoader(this);

		jsession = (JSession) getApplicationContext();
		QLists = QKeyList.getInstance();

		hDir = jsession.getDir(4);
		spDir = jsession.getDir(2);
		pDir = jsession.getDir(1);
		userName = jsession.getName(jsession.getuserId());
		btnDoAnswer = (Button) findViewById(R.id.btnDoAnswer);

		Cookies = jsession.getCookie();
		hDir = jsession.getDir(4);
		usergender = jsession.getuserGender();
		userId = jsession.getuserId();
		selfHead = jsession.getSelfHead();
		imageloader = new JImageLoader(this);

		loadHead(userHead, selfHead);

		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollreadbaike);// 下拉刷新

		// The handler must exist before getDetail or loadPage start threads with it, and the views
		// and title bar must be found before loadPage fills them and initShare sets the share
		// button's listener.
		initHandler();
		initExtras();
		initViews();
		initTitleBar();

		// Fetches from the server when opened from a push with no list position, or when the
		// shared list exists but is empty; otherwise renders the question at dPosition from that
		// list.
		if ((this.From == ModeType.CLASS_NAME.PUSH && dPosition < 0)
				|| (QLists.getQList() != null && QLists.getQList().size() == 0)) {
			getDetail();// 获取Q详细信息，行为、内容、回答
		} else {
			loadPage(dPosition);// 加载页面
		}
	}

	private void initShare(final QItem qitem) {
		UMImage shareimage;
		// Uses the first photo's mUrl as the share image when it is non-empty, and falls back to
		// the bundled logo when there is no photo or the url is empty.
		if (qItem.getPhotos().size() > 0 ) {
			final String imageThumb = qItem.getPhotos().get(0).getmUrl();
			if(imageThumb!=null && imageThumb.length()>0)
				shareimage = new UMImage(this, imageThumb);
			else
				shareimage = new UMImage(this, R.drawable.logo_whitebg);
		} else
			shareimage = new UMImage(this, R.drawable.logo_whitebg);

		final String title = qitem.getTitle();
		final String content = replaceLine(qitem.getDetail());
		// The share link is built from cQid, so the question id must already be set when this
		// runs.
		final String contentUrl = "http://m.site.example/k/" + String.valueOf(cQid);

		UmengShareTo.shareTo(title, content, contentUrl, shareimage, mController,
				mContext);

		// / 增加自定义按钮的分享面板 ///
		btn_titlebar_option.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示分享面板
				mController.openShare(ReadBaike.this, false);
			}
		});

		btn_titlebar_option.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示分享面板
				mController.openShare(ReadBaike.this, false);
			}
		});

	}

	/**
	 * Turns paragraph and line-break tags into newlines, so "<p>a</p>b<br/>c" becomes "\na\nb\nc";
	 * the first pattern matches any tag whose name starts with p, and detail must not be null.
	 */
	private String replaceLine(String detail) {
		String regxpForImgTag = "<(/?)p([^>]*)>";
		String Detail = detail;

		Detail = Detail.replaceAll(regxpForImgTag, "\n");
		Detail = Detail.replaceAll("<br[^>]*>", "\n");
		return Detail;
	}

	/**************************************************************
	 * 加载和初始化视图Item
	 **************************************************************/
	private void initViews() {
		// Looks up the question header views; loadPage and the handler write to these fields, so
		// this must run first.
		qtitle = (TextView) findViewById(R.id.qtitle);
		qtimehms = (TextView) findViewById(R.id.timehms);
		qcontent = (TextView) findViewById(R.id.qcontent);
		imghead = (ImageView) findViewById(R.id.imgHead);
		answerCnt = (Button) findViewById(R.id.btnAnswerCnt);
		pagepanel = (RelativeLayout) findViewById(R.id.pagenav);
		pages = (RadioGroup) findViewById(R.id.pages);
		isHot = (ImageView) findViewById(R.id.hot);
		ranswerpanel = (LinearLayout) findViewById(R.id.answersPanel);
	}

	/**************************************************************
	 * 获取Q详情和Answer
	 **************************************************************/
	private void getDetail() {
		// Requests page 1 in ascending order; the handler receives it as message 10000, and an
		// arg1 of 1 means the question itself is in the reply.
		GetQDetailRunnable mGetQDetailRunnable = new GetQDetailRunnable(
				Cookies, cQid, userId, mHandler,
				1, ModeType.ORDER.ASC, qType);
		new Thread(mGetQDetailRunnable).start();
	}

	/**************************************************************
	 * 初始化数据
	 **************************************************************/
	private void initExtras() {
		Bundle b = new Bundle();
		Intent t = getIntent();
		b = t.getBundleExtra("info");
		if (b != null) {
			// A missing "position" gives -1; with from 1 or 2 the value is later used directly as
			// a list index.
			dPosition = b.getInt("position", -1);
			from = b.getInt("from", 0);
			switch (from) {
				case 1:// 社区进入
					qType = b.getInt("Type");
					From=CLASS_NAME.LISTCOMMUNITY;
					break;
				case 2:// 我的反馈进入
					qType = b.getInt("Type");
					From = CLASS_NAME.MYFEEDBACK;
					break;
				case 4:// 消息页过来的
					cQid = b.getInt("QId");
					qType = b.getInt("Type");
					From = CLASS_NAME.PUSH;
					break;
				// Push message: the answer JSON is parsed into a ready-made AnswerItem, and any
				// missing key throws a JSONException that is caught, so cQid stays 0 and aList
				// stays empty.
				case 9:
					From = CLASS_NAME.PUSH;
					String message = b.getString("message");
					if (message != null) {
						JSONObject d;
						try {
							d = new JSONObject(message);
							String acontent = d.getString("Answer");
							int answerid = d.getInt("AnswerId");
							int qId = d.getInt("QuestionId");
							int aqId = d.getInt("QuestionId");
							int auserid = d.getInt("UserId");
							int isexpert = d.getInt("IsExpert");
							int isdaren = d.getInt("IsDarren");
							String replytime = d.getString("ReplyTime");
							String name = d.getString("Name");
							int isbest = d.getInt("IsBest");
							int Agree = d.getInt("Agree");
							int against = d.getInt("Against");
							int agender = d.getInt("Gender");
							// This local from shadows the field, so the field keeps the value 9
							// read from the bundle.
							int from = d.getInt("From");
							int astatus = d.getInt("Status");
							int avip = d.getInt("VIP");
							String ahead = d.getString("Head");
							// A pushed answer is treated as not the user's own, with no replies
							// and an empty comment array, so showComment draws nothing for it.
							int ismyanswer = 0;
							int replycount = 0;
							String commentlist = "[]";
							qType = d.getInt("Type");
							// The question id and the asker id come from the push message here,
							// because this path has no list position to read them from.
							this.cQid = aqId;
							this.cAskId = auserid;
							aItem_push = new AnswerItem(answerid, auserid,
									isexpert, isdaren, isbest, Agree, against,
									astatus, agender, avip, ismyanswer,
									replycount, acontent, replytime, name,
									ahead, commentlist);
							// This answer is the only one shown until a 10000 reply replaces aList
							// with the fetched list.
							aList.add(aItem_push);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;

			}
			// Community and feedback entries take the question from the shared list, so dPosition
			// must be a valid index there or get throws.
			if (from == 1 || from == 2) {// 社区、我的反馈页面过来
				if (QLists.getQList() != null) {
					qItem = (QItem) QLists.getQList().get(dPosition);
					cQid = qItem.getQId();
					this.cAskId = qItem.getUserId();
				}
			}
		}
	}

	/**************************************************************
	 * 初始化标题栏，各个按钮操作
	 **************************************************************/
	private void initTitleBar() {
		// The back button returns through goBack, the same path as the hardware back key, and the
		// option button gets its share listener later in initShare.
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);

		btn_titlebar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		btn_titlebar_back.setText(getString(R.string.baike_CONTENT));
		btn_titlebar_option.setImageResource(R.drawable.titlebaricon_addshare);
	}

	private void initHandler() {
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
		// touch views that worker threads cannot.
		mHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				// Every reply first clears sendING, except the submit requests 1002 and 1003, and
				// closes both dialogs, whatever its code. So any answer from a worker thread,
				// errors included, unlocks the next send.
				Bundle lmsg = msg.getData();
				if (msg.what != 1002 && msg.what != 1003)
					sendING = false;
				if (dialog != null) {
					dialog.dismiss();
				}
				if (sdialog != null) {
					sdialog.dismiss();
				}

				switch (msg.what) {
				case 118:// 登录超时
					notice = new ToastNotice(mContext, Gravity.BOTTOM,
							TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:// 网络连接错误
					notice = new ToastNotice(mContext, Gravity.BOTTOM,
							TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 1006:// 已经赞同过
					notice = new ToastNotice(mContext, Gravity.CENTER,
							TOASTNOTICE_TYPE.HAVE_AGREED);
					notice.Show();
					break;
				case 10000:// 获取问题和回答成功
					// The "msgData" list carries the question at index 0 and the answer list at
					// index 1.
					ArrayList<?> msgArrayList;
					msgArrayList = new ArrayList<Object>();
					msgArrayList = lmsg.getParcelableArrayList("msgData");
					// Only a reply for page 1 carries a question that replaces qItem.
					if (msg.arg1 == 1) {
						qItem = (QItem) msgArrayList.get(0);
						if (From==ModeType.CLASS_NAME.PUSH && qItem != null) {
							// A question opened from a push is appended to the shared list and
							// shown through loadPage at its index, the last one in that list.
							QLists.getQList().add(qItem);// 如果来自消息、alert的话，只加1个
							loadPage(QLists.getQList().size() - 1);// 加载页面
						}
					}

					// The fetched page replaces aList as the list of answers to draw.
					aList = (List<AnswerItem>) msgArrayList.get(1);
					if (From==ModeType.CLASS_NAME.PUSH) {
						aCount = qItem.getCount();
						// Push entries skip loadPage's count, so the page count is taken from the
						// fetched question here: 25 answers give 2 + 1 = 3 pages, and the page is
						// appended to the cache.
						aPageCount = (aCount / 10) + (aCount % 10 > 0 ? 1 : 0);
						aPages.add(aList);
					} else {
						// Inserts the page at arg1 - 1 and shifts later entries right; the index
						// must not exceed aPages.size() or add throws.
						aPages.add(msg.arg1 - 1, aList);
					}
					ShowAnswer();
					break;
				case 10001:// 成功发表回答
					msgArrayList = new ArrayList<Object>();
					msgArrayList = lmsg.getParcelableArrayList("msgData");
					AnswerItem ai = (AnswerItem) msgArrayList.get(0);

					// Puts the new answer first, so [A, B] becomes [N, A, B].
					final List<AnswerItem> newalist = new ArrayList<AnswerItem>();
					newalist.add(ai);
					for (int i = 0; i < aList.size(); i++)
						newalist.add(aList.get(i));

					// The same aList object is cleared and refilled rather than replaced, so any
					// aPages slot that holds a reference to it sees the new order.
					aList.clear();
					aList.addAll(newalist);

					// With no page cached, an empty slot is added so that set(0, ...) has an index
					// to write to.
					if (aPages != null && aPages.size() == 0) {
						final List<AnswerItem> alist = new ArrayList<AnswerItem>();
						aPages.add(alist);
					}
					aPages.set(0, aList);
					ShowAnswer();
					break;
				case 1004:// 成功赞同回答
					// Finds the answer row through the Integer answer id tag that ShowAnswer set,
					// then reads the shown count as an int; the count rises by one only when arg2
					// is 1.
					TextView nc = (TextView) ranswerpanel.findViewWithTag(
							(Integer) msg.arg1).findViewById(R.id.niceCnt);// 回答赞同Cnt
					int ncno = Integer.parseInt(nc.getText().toString());
					if (msg.arg2 == 1)
						nc.setText(String.valueOf(ncno + 1));
					notice = new ToastNotice(mContext, Gravity.CENTER,
							TOASTNOTICE_TYPE.AGREE_SUCCESS);
					notice.Show();
					break;
				case 171:// 回答重复
					notice = new ToastNotice(mContext, Gravity.BOTTOM,
							TOASTNOTICE_TYPE.ANSWERRPEATED_ERROR);
					notice.Show();
					// A repeated answer triggers a reload of the current page through GetAnswer.
					GetAnswer();
					break;
				case 1003:// 回答
					// Content sent back on codes 1003 and 1002 goes to sendAnswer or sendComment,
					// which both require at least five characters and no send already running.
					final String aContent = lmsg.getString("Content");
					sendAnswer(aContent);
					break;
				case 1002:// 回答评论
					final String commentContent = lmsg.getString("Content");
					sendComment(commentContent);
					break;
				}
			}
		};

	}

	/**************************************************************
	 * 返回
	 **************************************************************/
	private void goBack() {
		// Community and push sources both leave to the community list; any other source calls go
		// on a GOTO built with no arguments.
		GOTO g = new GOTO();
		switch (From) {
		case LISTCOMMUNITY:
			g = new GOTO(this, ModeType.CLASS_NAME.READBAIKE,
					CLASS_NAME.LISTCOMMUNITY, ModeType.GOTO_TYPE.OUT);
			break;
		case PUSH:
			g = new GOTO(this, ModeType.CLASS_NAME.READBAIKE,
					CLASS_NAME.LISTCOMMUNITY, ModeType.GOTO_TYPE.OUT);
			break;
		default:	
			break;
		}
		g.go();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back press, with repeat count 0, is consumed and routed to goBack;
		// repeats of a held key and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**************************************************************
	 * 加载Q和Answer
	 **************************************************************/
	public void loadPage(int position) {
		// A position outside the shared list leaves the screen without a question.
		if (position >= 0 && position < QLists.getQList().size()) {
			qItem = (QItem) QLists.getQList().get(position);
			if (qItem.getIsHot() == 1)
				isHot.setVisibility(View.VISIBLE);
			// With aCount set to 0 here, aPageCount computes to 0, so the page-button loop does
			// not run from this call.
			aCount = 0;
			aPageCount = (aCount / 10) + (aCount % 10 > 0 ? 1 : 0);
			if (aPageCount > 1) {
				pagepanel.setVisibility(View.VISIBLE);
				// One radio button per page, tagged with its 1-based page number; only the first
				// starts checked.
				for (int pageIndex = 0; pageIndex < aPageCount; pageIndex++) {
					RadioButton btn = new RadioButton(this);
					btn.setText(String.valueOf(pageIndex + 1));
					btn.setBackgroundResource(R.drawable.btn_page_qread);
					if (pageIndex == 0)
						btn.setChecked(true);
					btn.setButtonDrawable(R.drawable.blankimg);
					btn.setPadding(20, 10, 20, 10);
					btn.setTextSize(20);
					btn.setTag(pageIndex + 1);
					btn.setTextColor(getResources().getColor(R.color.black));
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag gives the page to load; page 1's button is unchecked by hand
							// before this one is checked, and GetAnswer then shows the page from
							// cache or requests it.
							aPage = (Integer) v.getTag();
							if (aPage != 1)
								((RadioButton) pagepanel.findViewWithTag(1))
										.setChecked(false);
							RadioButton rb = (RadioButton) v;
							rb.setChecked(true);
							GetAnswer();
						}
					});
					pages.addView(btn);
				}
			}

			// Push entries do not request answers here, because their answers arrive with the
			// 10000 reply from getDetail.
			if (From!=ModeType.CLASS_NAME.PUSH) {
				GetAnswer();// 获取回答
			}
			/**************************************************************
			 * 问题赏金
			 **************************************************************/
			if (qItem.getOil() > 0 || qItem.getDeposit() > 0) {
				// The reward panel shows when either reward is positive, and each figure below
				// appears only when its own value is positive.
				LinearLayout pricepanel = (LinearLayout) findViewById(R.id.pricePanel);
				pricepanel.setVisibility(View.VISIBLE);
			}

			if (qItem.getOil() > 0) {
				TextView price_oil = (TextView) findViewById(R.id.qprice_oil);
				price_oil.setText(String.valueOf(qItem.getOil()));
				price_oil.setVisibility(View.VISIBLE);
			}
			if (qItem.getDeposit() > 0) {
				TextView price_deposit = (TextView) findViewById(R.id.qprice_deposit);
				price_deposit.setText(String.valueOf(qItem.getDeposit()));
				price_deposit.setVisibility(View.VISIBLE);
			}
			/**************************************************************
			 * 问题处理内容
			 **************************************************************/
			String Data = qItem.getDate();
			String timehms;
			// Dates of six characters or more are formatted through DateFormat; shorter or null
			// dates show a fixed "long ago" string.
			if (Data != null && Data.length() > 5) {
				DateFormat df = new DateFormat(Data);
				timehms = df.GetTimehms();
			} else
				timehms = getString(R.string.longtimeago);

			String title = qItem.getTitle();

			// Anonymous questions show a gender avatar, passing the literal key "boy" for 1 or
			// "girl" for 2 and loading no avatar for any other gender; named questions load the
			// asker's own head.
			if (qItem.getCryptonym() == 1) {
				if (qItem.getGender() == 1) {
					loadHead(imghead, "boy");
				} else if (qItem.getGender() == 2)
					loadHead(imghead, "girl");
				qtimehms.setText(getResources().getString(R.string.havecryptonym)
						+ " " + timehms);
			} else {
				loadHead(imghead, qItem.getHead());
				qtimehms.setText(getString(R.string.jiluaicom)
						+ " " + timehms);
			}
			HtmlEmote htmle = new HtmlEmote();
			SpannableString c = htmle.ContentsHtmls(qItem.getDetail(), this);
			qcontent.setText(c);
			// An empty title hides the title view instead of leaving an empty line.
			if (title.length() > 0)
				qtitle.setText(title);
			else
				qtitle.setVisibility(View.GONE);

			String name = jsession.getName(qItem.getUserId());

			// The count text uses aCount, which is 0 at this point.
			answerCnt.setText(getString(R.string.current_have)
					+ aCount
					+ " " + getString(R.string.reply_count));

			btnDoAnswer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAnswerPanel();
				}
			});

			// Photos are laid out only when the question has at least one.
			if (!qItem.getPhotos().isEmpty() && qItem.getPhotos().size() > 0) {// 加载Photos
				loadPhoto(qItem.getPhotos());
			}

			// Runs last because it needs qItem and cQid to be set.
			initShare(qItem);
		}
	}

	/**************************************************************
	 * 链接图片
	 **************************************************************/
	private void loadPhoto(final List<PhotoItem> plists) {
		// One photo is drawn full width from its rUrl, two or more use their mUrl in a grid, and
		// only the first three are ever shown.
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		final int psize = qItem.getPhotos().size();

		if (psize == 1) {
			String rurl = qItem.getPhotos().get(0).getrUrl();
			String murl = qItem.getPhotos().get(0).getmUrl();
			img1.setVisibility(ImageView.VISIBLE);
			// The single image is the screen width minus a 20dp margin, and its height is half
			// that width plus the margin: at density 2 on a 720 px screen, the margin is 40, the
			// width 680 and the height 380.
			int more = (int) (20 * JSession.getInstance().getDensity());
			int width = JSession.getInstance().getDMW() - more;
			int height = width / 2 + more;
			LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
					width, height);
			img1.setLayoutParams(rl);
			mImageLoader.loadBitmap(rurl, img1, spDir);

			img1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap clears and refills the session's album list with this question's
					// photos, then opens the album viewer at the tapped index, passing dPosition
					// and 11 as the source.
					JSession.getInstance().getAlbumTemp().clear();
					JSession.getInstance().getAlbumTemp().addAll(plists);
					Bundle b = new Bundle();
					b.putInt("position", 0);
					b.putInt("articlePosition", dPosition);
					b.putInt("from", 11);
					GOTO g = new GOTO(ReadBaike.this,
							ModeType.CLASS_NAME.READBAIKE, CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
							ModeType.GOTO_TYPE.IN, b);
					g.go();
				}
			});
		} else if (psize == 2) {
			// Two photos fill the first two image views; their sizes come from the layout.
			String m1 = qItem.getPhotos().get(0).getmUrl();
			String m2 = qItem.getPhotos().get(1).getmUrl();
			img1.setVisibility(ImageView.VISIBLE);
			img2.setVisibility(ImageView.VISIBLE);
			mImageLoader.loadBitmap(m1, img1, spDir);
			mImageLoader.loadBitmap(m2, img2, spDir);

			img1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSession.getInstance().getAlbumTemp().clear();
					JSession.getInstance().getAlbumTemp().addAll(plists);
					final Bundle b = new Bundle();
					b.putInt("position", 0);
					b.putInt("articlePosition", dPosition);
					b.putInt("from", 11);
					final GOTO g = new GOTO(ReadBaike.this,
							ModeType.CLASS_NAME.READBAIKE, CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
							ModeType.GOTO_TYPE.IN, b);
					g.go();
				}
			});
			img2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSession.getInstance().getAlbumTemp().clear();
					JSession.getInstance().getAlbumTemp().addAll(plists);
					Bundle b = new Bundle();
					b.putInt("position", 1);
					b.putInt("articlePosition", dPosition);
					b.putInt("from", 11);
					GOTO g = new GOTO(ReadBaike.this,
							ModeType.CLASS_NAME.READBAIKE, CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
							ModeType.GOTO_TYPE.IN, b);
					g.go();
				}
			});

		} else if (psize >= 3) {
			// Three or more photos fill all three image views from the first three entries.
			String m1 = qItem.getPhotos().get(0).getmUrl();
			String m2 = qItem.getPhotos().get(1).getmUrl();
			String m3 = qItem.getPhotos().get(2).getmUrl();
			mImageLoader.loadBitmap(m1, img1, spDir);
			mImageLoader.loadBitmap(m2, img2, spDir);
			mImageLoader.loadBitmap(m3, img3, spDir);
			img1.setVisibility(ImageView.VISIBLE);
			img2.setVisibility(ImageView.VISIBLE);
			img3.setVisibility(ImageView.VISIBLE);

			img1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSession.getInstance().getAlbumTemp().clear();
					JSession.getInstance().getAlbumTemp().addAll(plists);
					Bundle b = new Bundle();
					b.putInt("position", 0);
					b.putInt("articlePosition", dPosition);
					b.putInt("from", 11);
					GOTO g = new GOTO(ReadBaike.this,
							ModeType.CLASS_NAME.READBAIKE, CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
							ModeType.GOTO_TYPE.IN, b);
					g.go();
				}
			});
			img2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSession.getInstance().getAlbumTemp().clear();
					JSession.getInstance().getAlbumTemp().addAll(plists);
					Bundle b = new Bundle();
					b.putInt("position", 1);
					b.putInt("articlePosition", dPosition);
					b.putInt("from", 11);
					GOTO g = new GOTO(ReadBaike.this,
							ModeType.CLASS_NAME.READBAIKE, CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
							ModeType.GOTO_TYPE.IN, b);
					g.go();
				}
			});
			img3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSession.getInstance().getAlbumTemp().clear();
					JSession.getInstance().getAlbumTemp().addAll(plists);
					Bundle b = new Bundle();
					b.putInt("position", 2);
					b.putInt("articlePosition", dPosition);
					b.putInt("from", 11);
					GOTO g = new GOTO(ReadBaike.this,
							ModeType.CLASS_NAME.READBAIKE, CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
							ModeType.GOTO_TYPE.IN, b);
					g.go();
				}
			});

		}
	}

	/**************************************************************
	 * 加载回答：
	 **************************************************************/
	private void ShowAnswer() {
		// Clears all rows first, so each call redraws aList from scratch.
		ranswerpanel.removeAllViews();
		final int c = aList.size();
		if (c > 0) {
			for (int i = 0; i < c; i++) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View cView = inflater
						.inflate(R.layout.item_listanswer, null);
				final TextView tname = (TextView) cView
						.findViewById(R.id.username);
				TextView thms = (TextView) cView.findViewById(R.id.timehms);
				final TextView tcontent = (TextView) cView
						.findViewById(R.id.content);
				ImageView head = (ImageView) cView.findViewById(R.id.imgHead);
				ImageView qicon_isme = (ImageView) cView.findViewById(R.id.isMe);
				ImageView qicon_isexpert = (ImageView) cView
						.findViewById(R.id.isExpert);
				ImageView qicon_isdaren = (ImageView) cView
						.findViewById(R.id.isDaren);
				ImageView qicon_vip = (ImageView) cView.findViewById(R.id.vip);
				TextView replyCnt = (TextView) cView.findViewById(R.id.replyCnt);
				final TextView niceCnt = (TextView) cView
						.findViewById(R.id.niceCnt);
				Button btnSetBest = (Button) cView.findViewById(R.id.setBest);
				TextView textIsBest = (TextView) cView.findViewById(R.id.isBest);
				LinearLayout commentpanel = (LinearLayout) cView
						.findViewById(R.id.Acomment);

				final int aid = aList.get(i).getAnswerId();
				final String cContent = aList.get(i).getContent();

				// The answer id is boxed as an Integer tag, which the 1004 case in the handler
				// looks up with findViewWithTag.
				cView.setTag(aid);

				replyCnt.setText(String.valueOf(aList.get(i).getReplyCount()));
				// Tapping the reply count selects this answer as the target of the next comment.
				replyCnt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CurrentAnswerId = aid;
					}
				});
				String content = aList.get(i).getContent();
				HtmlEmote htmle = new HtmlEmote();
				SpannableString contentemote = htmle.ContentsHtmls(content, this);
				tcontent.setText(contentemote);

				// //////答案赞同/////////
				niceCnt.setText(String.valueOf(aList.get(i).getAgree()));
				// Agreeing asks for confirmation in a dialog quoting the answer; confirming starts
				// SendAgreeRunnable with value 1 and shows a wait dialog, which the handler closes
				// on any reply.
				niceCnt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String dtitle = getString(R.string.answer_agree);
						String dcontent = "\"" + cContent + "\"";
						dialog = new JDialog(ReadBaike.this, dtitle,
								dcontent, 0, ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON_REDBUTTON);
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText
								(getString(R.string.zan));
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener
								(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								SendAgreeRunnable sar = new SendAgreeRunnable(
										Cookies, aid, 1, mHandler);
								new Thread(sar).start();

								sdialog = new ShowDialog(
										mContext,
										ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,
										ModeType.OPTION_TYPE.SEND_AGREE);
								sdialog.show();

							}
						});
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener
								(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});

				// //////答案评论展示/////////
				if (aList.get(i).getReplyCount() > 0) {
					/***
					 * Show Comment at most 5 list
					 */
					showComment(commentpanel, aList.get(i));
					// The comment panel becomes visible only for answers with at least one reply.
					commentpanel.setVisibility(LinearLayout.VISIBLE);
				}

				// 标记回答者
				if (aList.get(i).getIsDarren() == 1)
					qicon_isdaren.setVisibility(View.VISIBLE);
				// Badges are shown by flag: expert, the viewer's own answer, best answer and VIP.
				if (aList.get(i).getIsExpert() == 1)
					qicon_isexpert.setVisibility(View.VISIBLE);
				if (aList.get(i).getUserId() == userId)
					qicon_isme.setVisibility(View.VISIBLE);
				// The set-best button appears only when the viewer asked the question, the answer
				// is by someone else, and the question's IsShowSetBest flag is 1.
				if (aList.get(i).getUserId() != cAskId
						&& cAskId == userId) {
					if (qItem.getIsShowSetBest() == 1)
						btnSetBest.setVisibility(View.VISIBLE);
				}
				if (aList.get(i).getIsBest() == 1)
					textIsBest.setVisibility(View.VISIBLE);

				if (aList.get(i).getVIP() == 1)
					qicon_vip.setVisibility(View.VISIBLE);

				final int answerId = aList.get(i).getAnswerId();

				tname.setText(aList.get(i).getName());
				thms.setText(aList.get(i).getReplyTime());
				loadHead(head, aList.get(i).getHead());

				// 单击最佳答案
				btnSetBest.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens a confirmation dialog before any request is sent.
						setBest(answerId);
					}
				});

				// 单击回答名字，评论
				tname.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showAnswerPanel();
					}

				});

				thms.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showAnswerPanel();
					}

				});

				tcontent.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showAnswerPanel();
					}

				});
				ranswerpanel.addView(cView);
			}
		}
	}

	private void showAnswerPanel() {

	}

	/**************************************************************
	 * 显示最多5条评论
	 **************************************************************/
	private void showComment(LinearLayout commentview, final AnswerItem ai) {
		// One row is drawn per element of the answer's comment JSON, not per reply count; a
		// malformed array throws a JSONException that is caught, so rows added before it stay.
		JSONArray ja;
		try {
			ja = new JSONArray(ai.getCommentLists());
			int c = ai.getReplyCount();
			// Tapping any comment row makes its answer the target of the next comment.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jc = ja.getJSONObject(i);
				View cView = setComment(jc.getString("Head"),
						jc.getString("Details"), jc.getString("AddTime"));
				cView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CurrentAnswerId = ai.getAnswerId();
					}
				});
				commentview.addView(cView);
			}
			// The "more" row reports the reply count minus five, so 8 replies give "3 left".
			if (c > 5) {
				View mView = setMoreComment(c, ai.getAnswerId(), ja, ai.getContent());
				commentview.addView(mView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**************************************************************
	 * 回答列表显示评论Item
	 **************************************************************/
	private View setComment(String headurl, String commentContent,
			String commentTime) {
		// Comment text goes through ContentsEmote, while answer and question text use
		// ContentsHtmls.
		LayoutInflater inflater = LayoutInflater.from(this);
		View cView = inflater.inflate(R.layout.item_listcomment_foranswer,
				null);
		final ImageView head = (ImageView) cView.findViewById(R.id.imgHead);
		TextView content = (TextView) cView.findViewById(R.id.content);
		TextView addtime = (TextView) cView.findViewById(R.id.addtime);

		loadHead(head, headurl);
		HtmlEmote htmle = new HtmlEmote();
		SpannableString contentemote = htmle
				.ContentsEmote(commentContent, this);
		content.setText(contentemote);

		addtime.setText(commentTime);
		return cView;
	}

	/**************************************************************
	 * 回答列表显示评论-更多
	 **************************************************************/
	private View setMoreComment(int c, final int aId, final JSONArray ja, final String aContent) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View mView = inflater.inflate(R.layout.item_listcomment_more, null);
		TextView leftComment = (TextView) mView.findViewById(R.id.content);
		String left = getString(R.string.haveleft)
				+ Integer.toString(c - 5)
				+ getString(R.string.comments);
		leftComment.setText(left);

		// Opens the full comment list with type 4 and this answer's context, then clears the
		// session comment list and refills it from the JSON already loaded, silently skipping any
		// entry that lacks a key.
		mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("Type", 4);
				b.putInt("AnswerId", aId);
				b.putInt("QId", cQid);
				b.putInt("position", dPosition);
				b.putInt("from", from);
				b.putInt("qType", qType);
				b.putString("ShortContent", aContent);
				GOTO g = new GOTO(ReadBaike.this,
						ModeType.CLASS_NAME.READBAIKE, CLASS_NAME.LISTCOMMENT,
						ModeType.GOTO_TYPE.IN, b);
				g.go();
				jsession.getCommentList().clear();
				if (ja != null)
					for (int i = 0; i < ja.length(); i++) {
						try {
							JSONObject j = (JSONObject) ja.get(i);
							CommentItem citem = new CommentItem(j.getInt("QCommentId"),
									j.getString("Details"),
									j.getInt("QuestionId"), j.getInt("AnswerId"),
									j.getInt("UserId"), j.getInt("ParentId"),
									j.getInt("Status"), j.getString("AddTime"),
									j.getString("Head"), j.getString("Name"),
									1,
									j.getInt("From"));
							jsession.getCommentList().add(citem);
						} catch (JSONException e) {
						}
					}
			}
		});
		return mView;

	}

	/**************************************************************
	 * 最佳回答
	 **************************************************************/
	private void setBest(int aid) {
		// Confirming starts SetBestAnswerRunnable for this answer; unlike agreeing, no wait dialog
		// is shown.
		String title = getString(R.string.notice_option_TITLE);
		String content = getString(R.string.q_notice_setbest);
		dialog = new JDialog(this, title, content, 0, ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.confirm));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SetBestAnswerRunnable sbar = new SetBestAnswerRunnable(Cookies, aid, mHandler);
				new Thread(sbar).start();
			}
		});
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void GetAnswer() {
		final List<AnswerItem> listk = new ArrayList<AnswerItem>();
		// First call: fills aPageCount slots with one shared empty list and requests the current
		// page; the reply inserts that page at aPage - 1.
		if (aPages.isEmpty()) {
			for (int i = 0; i < aPageCount; i++) {
				aPages.add(i, listk);
			}
			GetQDetailRunnable mGetQDetailRunnable = new GetQDetailRunnable(
					Cookies, cQid, userId, mHandler,
					aPage, ModeType.ORDER.ASC, qType);
			new Thread(mGetQDetailRunnable).start();
		} else {
			// With only one page cached and a later page asked for, slots 1 to aPageCount - 1 are
			// padded with the shared empty list; for 3 pages and a tap on page 2, slot 1 is empty,
			// so page 2 is requested from the server.
			if (aPages.size() == 1 && aPage > aPages.size())
				for (int i = 1; i < aPageCount; i++)
					aPages.add(i, listk);
			// An empty slot means the page has not been fetched yet; a filled slot is shown
			// straight from the cache with no request.
			if (aPages.get(aPage - 1).size() == 0) {
				GetQDetailRunnable mGetQDetailRunnable = new GetQDetailRunnable(
						Cookies, cQid, userId, mHandler,
						aPage, ModeType.ORDER.ASC, qType);
				new Thread(mGetQDetailRunnable).start();
			} else {
				aList = aPages.get(aPage - 1);
				ShowAnswer();
			}
		}
	}

	/**
	 * Empties aList, then inserts that same list into aPageCount slots of aPages.
	 */
	private void clearAnswerCache() {
		aList.clear();
		for (int i = 0; i < aPageCount; i++)
			aPages.add(i, aList);
	}

	/**
	 * Null urls are skipped; heads are cached in the head directory from the session.
	 */
	private void loadHead(final ImageView img, String headurl) {
		if (headurl != null)
			mImageLoader.loadBitmap(headurl, img, hDir);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	// 发表回答
	public void sendAnswer(String content) {
		// A send starts only with five or more characters and no other send in flight; too-short
		// text and a busy send both show the "too short" notice.
		if (content.length() >= 5 && !sendING) {
			sendING = true;
			dialog = new JDialog(this, "", "", 1, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE);
			dialog.show();
			SendAnswerRunnable sar = new SendAnswerRunnable(Cookies, content,
					cQid, userId, usergender, mHandler, qType);
			new Thread(sar).start();
		} else
			showMoreTextNotice();
	}

	// 评论回答
	public void sendComment(String content) {
		if (content.length() >= 5 && !sendING) {
			sendING = true;
			int commenttype = 0;
			// Comment type from the source: community with qType 1 gives 3 and qType 2 gives 4,
			// feedback gives 3, and every other case keeps 0.
			if (from == 1) {// 从社区过来的
				switch (qType) {
				case 1:
					commenttype = 3;
					break;
				case 2:
					commenttype = 4;
					break;
				}
			} else if (from == 2)// 从我的反馈过来的
				commenttype = 3;

			SendCommentRunnable scr = new SendCommentRunnable(Cookies, cQid,
					CurrentAnswerId, userId, content, commenttype, userName,
					mHandler);
			new Thread(scr).start();

			sdialog = new ShowDialog(mContext,
					ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT, ModeType.OPTION_TYPE.SEND_COMMENT);
			sdialog.show();

		} else
			showMoreTextNotice();
	}

	/**
	 * A one-button notice whose only button closes it.
	 */
	private void showMoreTextNotice() {
		String title = getResources().getString(R.string.notice_TITLE);
		String content = getResources().getString(R.string.notice_TOOLESS);
		dialog = new JDialog(this, title, content, 1, ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getResources().getString(R.string.i_see));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);// umeng
		// Dismissing and nulling both dialogs on pause keeps them from outliving the visible
		// screen; the handler checks for null before dismissing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (sdialog != null) {
			sdialog.dismiss();
			sdialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// umeng
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the number of extras and their key names are logged; a null intent or bundle
		// throws, which is caught, and the result stays "null".
		String result = "null";
		try {
			Bundle b = data.getExtras();
			Set<String> keySet = b.keySet();
			if (keySet.size() > 0)
				result = "result size:" + keySet.size();
			// 只记录键名，值可能含授权凭据
			for (String key : keySet) {
				Log.d("TestData", "Result:" + key);
			}
		} catch (Exception e) {
		}
		Log.d("TestData", "onActivityResult   " + requestCode + "   " + resultCode + "   " + result);

		/**
		 * 根据requestCoded获取对应的SsoHandler
		 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Passes the result to the share service's sign-in handler that matches the request code,
		// if there is one.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}

	}

	/**
	 * Draws the source rectangle into the destination rectangle of a new ARGB_8888 bitmap, with
	 * bitmap filtering to smooth the scaling.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth,
			int dstHeight, ScalingLogics.ScalingLogic scalingLogic) {
		Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(),
				unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
		Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(),
				unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(),
				dstRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(
				Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	public static Rect calculateSrcRect(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight, ScalingLogics.ScalingLogic scalingLogic) {
		// CROP takes a centered part of the source with the destination's aspect: 400x200 into
		// 100x100 gives width 200 * 1 = 200 and left (400 - 200) / 2 = 100, so Rect(100, 0, 300,
		// 200).
		if (scalingLogic == ScalingLogics.ScalingLogic.CROP) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				final int srcRectWidth = (int) (srcHeight * dstAspect);
				final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth,
						srcHeight);
			} else {
				final int srcRectHeight = (int) (srcWidth / dstAspect);
				final int scrRectTop = (srcHeight - srcRectHeight) / 2;
				return new Rect(0, scrRectTop, srcWidth, scrRectTop
						+ srcRectHeight);
			}
		} else {
			return new Rect(0, 0, srcWidth, srcHeight);
		}
	}

	public static Rect calculateDstRect(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight, ScalingLogics.ScalingLogic scalingLogic) {
		// FIT keeps the source aspect inside the destination: 400x200 into 100x100 gives Rect(0,
		// 0, 100, 50); other modes fill the whole destination.
		if (scalingLogic == ScalingLogics.ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
			} else {
				return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
			}
		} else {
			return new Rect(0, 0, dstWidth, dstHeight);
		}
	}

	public static Bitmap decodeFile(String pathName, int dstWidth,
			int dstHeight, ScalingLogics.ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the bounds, with no pixels, so the sample size can be chosen
		// before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		options.inJustDecodeBounds = false;
		// The bitmap returned is only subsampled, so its size matches the target only roughly.
		options.inSampleSize = calculateSampleSize(options.outWidth,
				options.outHeight, dstWidth, dstHeight, scalingLogic);
		Bitmap unscaledBitmap = BitmapFactory.decodeFile(pathName, options);
		return unscaledBitmap;
	}

	public static int calculateSampleSize(int srcWidth, int srcHeight,
			int dstWidth, int dstHeight, ScalingLogics.ScalingLogic scalingLogic) {
		// FIT divides along the dimension that limits the fit, and CROP along the other: 4000x2000
		// into 1000x1000 gives 4000 / 1000 = 4 for FIT and 2000 / 1000 = 2 for CROP, with integer
		// division rounding down.
		if (scalingLogic == ScalingLogics.ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				return srcWidth / dstWidth;
			} else {
				return srcHeight / dstHeight;
			}
		} else {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				return srcHeight / dstHeight;
			} else {
				return srcWidth / dstWidth;
			}
		}
	}
}
