package cn.zalradex.q;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import cn.zalradex.data.JSendView;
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题/帖子详情：显示问题、回答（每页10条）和每个回答下的评论，可以回答、评论回答、赞回答，提问者可以
 * 采纳最佳答案。从社区列表（from 1）、我的反馈（from 2）、评论页返回（from 4）和推送/消息（from 9、10）
 * 进入。输入栏是一个 JSendView：点“回答”按钮写回答，点某个回答写对它的评论。
 */
public class ReadQ extends Activity {
	private Context mContext;
	private JSession jsession = null;
	private QKeyList QLists;
	private int dPosition = -1;// 点击的问题Item
	private int cQid = 0;// 当前问题ID
	private int cAskId = 0;// 提问者ID
	private QItem qItem = null;
	private String hDir = null;
	private String spDir = null;// Small photo dir
	private JImageLoader mImageLoader = null;
	private TextView qtitle = null;
	private TextView qtimehms = null;
	private TextView qcontent = null;
	private ImageView imghead = null;
	private ImageView isHot = null;
	private Button answerCnt = null;
	private Button btnDoAnswer = null;
	private RelativeLayout pagepanel = null;
	private RadioGroup pages = null;
	private LinearLayout ranswerpanel;// Answer Panel
	private LinearLayout addComment;// JSendView host
	private JSendView mJSendView;
	private int userId = 0;
	private String userName = null;
	private int usergender = 0;
	private String Cookies = null;
	private String selfHead = null;
	private Handler mHandler;
	private JDialog dialog;
	private ShowDialog sdialog;
	private ToastNotice notice;
	private int aPage = 1;// 第几页回答
	private int aCount = 0;// 问题回答数
	private int aPageCount = 0;// 回答页数
	private boolean sendING = false;// 标记正在发送
	private boolean questionShown = false;
	private List<AnswerItem> aList = new ArrayList<AnswerItem>();
	// One list per answer page at index page - 1; null means that page is not fetched yet.
	private ArrayList<List<AnswerItem>> aPages = new ArrayList<List<AnswerItem>>();
	private int CurrentAnswerId;// 0: 回答问题；否则评论这个回答
	private int qType = 0;// 当前问题的类型：1问问，2BBS，5VIP，9反馈
	private int from = 0;// 来源标记：1-社区，2-我的反馈，4-评论页返回，9、10-消息推送
	private String from2 = null;
	private AnswerItem aItem_push = null;
	private ModeType.CLASS_NAME From;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readq);
		mContext = this;
		mImageLoader = new JImageLoader(this);
		jsession = (JSession) getApplicationContext();
		QLists = QKeyList.getInstance();

		hDir = jsession.getDir(4);
		spDir = jsession.getDir(2);
		Cookies = jsession.getCookie();
		usergender = jsession.getuserGender();
		userId = jsession.getuserId();
		userName = jsession.getName(userId);
		selfHead = jsession.getSelfHead();

		// The handler must exist before the send view, which is given mHandler.
		initHandler();
		addComment = (LinearLayout) findViewById(R.id.addComment);
		mJSendView = new JSendView(this, addComment, mHandler, ModeType.SENDVIEW_TYPE.ANSWER);

		initExtras();
		initViews();
		initTitleBar();

		// A question found in its tab list is drawn at once; otherwise it comes with the first page
		// of answers from the server (10000, page 1).
		if (qItem != null)
			loadPage();
		GetAnswer();
	}

	/**************************************************************
	 * 初始化数据
	 **************************************************************/
	private void initExtras() {
		Bundle b = getIntent().getBundleExtra("info");
		if (b == null)
			return;
		dPosition = b.getInt("position", -1);
		from = b.getInt("from", 0);
		from2 = b.getString("from2");
		switch (from) {
		case 1:// 社区进入
			qType = b.getInt("Type");
			From = CLASS_NAME.LISTCOMMUNITY;
			break;
		case 2:// 我的反馈进入
			qType = b.getInt("Type");
			From = CLASS_NAME.MYFEEDBACK;
			break;
		case 4:// 评论页返回
			cQid = b.getInt("QId");
			qType = b.getInt("Type");
			From = CLASS_NAME.PUSH;
			break;
		case 9:// 推送：新回答
		case 10:// 推送：回答被赞
			From = CLASS_NAME.PUSH;
			qType = b.getInt("qType", 1);
			readPushedAnswer(b.getString("message"));
			break;
		default:
			break;
		}
		// A position indexes the list of the tab the row was shown in. Coming back from the
		// comment page the item must still be the same question.
		if (from == 1 || from == 2 || from == 4) {
			List<QItem> list = getTabList();
			if (dPosition >= 0 && dPosition < list.size()
					&& (from != 4 || list.get(dPosition).getQId() == cQid)) {
				qItem = list.get(dPosition);
				cQid = qItem.getQId();
				cAskId = qItem.getUserId();
			}
		}
	}

	/**
	 * The pushed answer (JSON, values may be strings) becomes the first answer shown. The question
	 * id and type come from it too. A missing key leaves the answer out.
	 */
	private void readPushedAnswer(String message) {
		if (message == null)
			return;
		try {
			JSONObject d = new JSONObject(message);
			cQid = d.getInt("QuestionId");
			qType = d.getInt("Type");
			aItem_push = new AnswerItem(d.getInt("AnswerId"), d.getInt("UserId"),
					d.getInt("IsExpert"), d.getInt("IsDarren"), d.getInt("IsBest"),
					d.getInt("Agree"), d.getInt("Against"), d.getInt("Status"),
					d.getInt("Gender"), d.getInt("VIP"), 0, 0, d.getString("Answer"),
					d.getString("ReplyTime"), d.getString("Name"), d.getString("Head"), "[]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 问题所在的标签页列表：BBS、VIP，其余（问问、反馈）为 WenWen。 */
	private List<QItem> getTabList() {
		switch (qType) {
		case 2:
			return QLists.getQListTmep("BBS");
		case 5:
			return QLists.getQListTmep("VIP");
		default:
			return QLists.getQListTmep("WenWen");
		}
	}

	/**************************************************************
	 * 加载和初始化视图Item
	 **************************************************************/
	private void initViews() {
		qtitle = (TextView) findViewById(R.id.qtitle);
		qtimehms = (TextView) findViewById(R.id.timehms);
		qcontent = (TextView) findViewById(R.id.qcontent);
		imghead = (ImageView) findViewById(R.id.imgHead);
		answerCnt = (Button) findViewById(R.id.btnAnswerCnt);
		btnDoAnswer = (Button) findViewById(R.id.btnDoAnswer);
		pagepanel = (RelativeLayout) findViewById(R.id.pagenav);
		pages = (RadioGroup) findViewById(R.id.pages);
		isHot = (ImageView) findViewById(R.id.hot);
		ranswerpanel = (LinearLayout) findViewById(R.id.answersPanel);
		btnDoAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAnswerPanel(0);
			}
		});
	}

	/**************************************************************
	 * 初始化标题栏
	 **************************************************************/
	private void initTitleBar() {
		Button btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		btn_titlebar_back.setText(getString(qType == 2 ? R.string.bbs_CONTENT : R.string.q_CONTENT));
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Every reply clears sendING, except the submit requests 1002 and 1003, and closes
				// both dialogs, whatever its code.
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
					notice = new ToastNotice(mContext, Gravity.BOTTOM, TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				case 119:// 网络连接错误
					notice = new ToastNotice(mContext, Gravity.BOTTOM, TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 101:// 非法操作（不是提问者）
					notice = new ToastNotice(mContext, Gravity.CENTER, TOASTNOTICE_TYPE.SYSTEM_ERROR);
					notice.Show();
					break;
				case 1006:// 已经赞同过
					notice = new ToastNotice(mContext, Gravity.CENTER, TOASTNOTICE_TYPE.HAVE_AGREED);
					notice.Show();
					break;
				case 10000:// 获取问题和回答成功
					ArrayList<?> detail = lmsg.getParcelableArrayList("msgData");
					// arg1 is the page fetched. Page 1 also carries the question in slot 0.
					if (msg.arg1 == 1 && detail.get(0) != null && !questionShown) {
						qItem = (QItem) detail.get(0);
						cQid = qItem.getQId();
						cAskId = qItem.getUserId();
						loadPage();
					}
					List<AnswerItem> page = (List<AnswerItem>) detail.get(1);
					if (msg.arg1 == 1 && aItem_push != null)
						page = pushedFirst(page);
					savePage(msg.arg1, page);
					if (msg.arg1 == aPage) {
						aList = page;
						ShowAnswer();
					}
					break;
				case 10001:// 成功发表回答
					ArrayList<?> sent = lmsg.getParcelableArrayList("msgData");
					AnswerItem ai = (AnswerItem) sent.get(0);
					// The new answer goes first on page 1, which is shown again.
					List<AnswerItem> first = new ArrayList<AnswerItem>();
					first.add(ai);
					if (!aPages.isEmpty() && aPages.get(0) != null)
						first.addAll(aPages.get(0));
					savePage(1, first);
					aPage = 1;
					aList = first;
					aCount++;
					showAnswerCount();
					mJSendView.clear();
					mJSendView.hide();
					ShowAnswer();
					break;
				case 1000:// 成功发表评论
					ArrayList<?> comments = lmsg.getParcelableArrayList("msgData");
					CommentItem ci = (CommentItem) comments.get(0);
					if (ci != null)
						addNewComment(ci);
					mJSendView.clear();
					mJSendView.hide();
					CurrentAnswerId = 0;
					break;
				case 170:// 采纳最佳答案成功，arg1 为回答ID
					for (AnswerItem a : aList) {
						if (a.getAnswerId() == msg.arg1)
							a.setIsBest(1);
					}
					// Once a best answer is picked no other can be.
					qItem.setIsShowSetBest(0);
					ShowAnswer();
					break;
				case 1004:// 成功赞同回答
					// arg1 is the answer id, the row's tag. The count, on the row and in its
					// AnswerItem, only goes up when arg2 is 1.
					TextView nc = (TextView) ranswerpanel.findViewWithTag((Integer) msg.arg1)
							.findViewById(R.id.niceCnt);
					int ncno = Integer.parseInt(nc.getText().toString());
					if (msg.arg2 == 1) {
						nc.setText(String.valueOf(ncno + 1));
						for (AnswerItem a : aList)
							if (a.getAnswerId() == msg.arg1)
								a.setAgree(ncno + 1);
					}
					notice = new ToastNotice(mContext, Gravity.CENTER, TOASTNOTICE_TYPE.AGREE_SUCCESS);
					notice.Show();
					break;
				case 171:// 回答重复
					notice = new ToastNotice(mContext, Gravity.BOTTOM, TOASTNOTICE_TYPE.ANSWERRPEATED_ERROR);
					notice.Show();
					// The answers are fetched again so the list matches the server.
					aPages.clear();
					GetAnswer();
					break;
				case 1003:// 回答
					sendAnswer(lmsg.getString("Content"));
					break;
				case 1002:// 回答评论
					sendComment(lmsg.getString("Content"));
					break;
				}
			}
		};
	}

	/**
	 * The pushed answer is shown first: the page's own copy of it moves to the top, or, when it
	 * is on a later page, the pushed copy is put first.
	 */
	private List<AnswerItem> pushedFirst(List<AnswerItem> page) {
		List<AnswerItem> list = new ArrayList<AnswerItem>(page);
		AnswerItem top = aItem_push;
		for (AnswerItem a : page) {
			if (a.getAnswerId() == aItem_push.getAnswerId()) {
				top = a;
				list.remove(a);
				break;
			}
		}
		list.add(0, top);
		return list;
	}

	private void savePage(int page, List<AnswerItem> list) {
		while (aPages.size() < page)
			aPages.add(null);
		aPages.set(page - 1, list);
	}

	/**************************************************************
	 * 返回
	 **************************************************************/
	private void goBack() {
		// Opened from the message list, which waits for result 203 to refresh.
		if ("NoticeItemActivity".equals(from2)) {
			setResult(203);
			finish();
			return;
		}
		GOTO g;
		if (From == CLASS_NAME.MYFEEDBACK) {
			g = new GOTO(this, CLASS_NAME.READQ, CLASS_NAME.MYFEEDBACK, ModeType.GOTO_TYPE.OUT);
			g.go();
			finish();
		} else {
			// The community list, also for pushes; GOTO finishes this screen.
			g = new GOTO(this, CLASS_NAME.READQ, CLASS_NAME.LISTCOMMUNITY, ModeType.GOTO_TYPE.OUT);
			g.go();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes an open input bar; otherwise it leaves the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mJSendView.isShown())
				mJSendView.hide();
			else
				goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**************************************************************
	 * 加载Q
	 **************************************************************/
	private void loadPage() {
		questionShown = true;
		if (qItem.getIsHot() == 1)
			isHot.setVisibility(View.VISIBLE);
		aCount = qItem.getCount();
		// Ten answers a page, rounded up: 23 answers give 3 pages.
		aPageCount = (aCount / 10) + (aCount % 10 > 0 ? 1 : 0);
		if (aPageCount > 1) {
			pagepanel.setVisibility(View.VISIBLE);
			for (int pageIndex = 0; pageIndex < aPageCount; pageIndex++) {
				RadioButton btn = new RadioButton(this);
				btn.setText(String.valueOf(pageIndex + 1));
				btn.setBackgroundResource(R.drawable.btn_page_qread);
				btn.setButtonDrawable(R.drawable.blankimg);
				btn.setPadding(20, 10, 20, 10);
				btn.setTextSize(20);
				// The tag is the 1-based page number that GetAnswer reads as aPage.
				btn.setTag(pageIndex + 1);
				btn.setTextColor(getResources().getColor(R.color.black));
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						aPage = (Integer) v.getTag();
						GetAnswer();
					}
				});
				pages.addView(btn);
				if (pageIndex == 0)
					btn.setChecked(true);
			}
		}

		/**************************************************************
		 * 问题赏金
		 **************************************************************/
		if (qItem.getOil() > 0 || qItem.getDeposit() > 0) {
			findViewById(R.id.pricePanel).setVisibility(View.VISIBLE);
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
		 * 问题内容
		 **************************************************************/
		String Data = qItem.getDate();
		String timehms;
		// Dates of 5 characters or fewer show the "long time ago" text.
		if (Data != null && Data.length() > 5) {
			DateFormat df = new DateFormat(Data);
			timehms = df.GetTimehms();
		} else
			timehms = getString(R.string.longtimeago);

		// Anonymous questions show a placeholder head chosen by gender.
		if (qItem.getCryptonym() == 1) {
			if (qItem.getGender() == 1) {
				loadHead(imghead, "boy");
			} else if (qItem.getGender() == 2)
				loadHead(imghead, "girl");
			qtimehms.setText(getString(R.string.havecryptonym) + " " + timehms);
		} else {
			if (qItem.getIsOffical() == 1)
				imghead.setImageResource(R.drawable.head_offical);
			else
				loadHead(imghead, qItem.getHead());
			qtimehms.setText(qItem.getUsername() + " " + timehms);
		}
		HtmlEmote htmle = new HtmlEmote();
		qcontent.setText(htmle.ContentsHtmls(qItem.getDetail(), this));
		String title = qItem.getTitle();
		if (title != null && title.length() > 0)
			qtitle.setText(title);
		else
			qtitle.setVisibility(View.GONE);

		showAnswerCount();

		if (!qItem.getPhotos().isEmpty()) {// 加载Photos
			loadPhoto(qItem.getPhotos());
		}
	}

	private void showAnswerCount() {
		answerCnt.setText(getString(R.string.current_have) + aCount + " " + getString(R.string.reply_count));
	}

	/**************************************************************
	 * 帖子图片：最多显示3张，点开看大图
	 **************************************************************/
	private void loadPhoto(final List<PhotoItem> plists) {
		ImageView[] imgs = { (ImageView) findViewById(R.id.img1), (ImageView) findViewById(R.id.img2),
				(ImageView) findViewById(R.id.img3) };
		int psize = Math.min(plists.size(), imgs.length);
		for (int i = 0; i < psize; i++) {
			final int index = i;
			imgs[i].setVisibility(View.VISIBLE);
			if (plists.size() == 1) {
				// A single photo takes the screen width minus 20dp, and half that plus 20dp high.
				int more = (int) (20 * jsession.getDensity());
				int width = jsession.getDMW() - more;
				imgs[i].setLayoutParams(new LinearLayout.LayoutParams(width, width / 2 + more));
				mImageLoader.loadBitmap(plists.get(i).getrUrl(), imgs[i], spDir);
			} else {
				mImageLoader.loadBitmap(plists.get(i).getmUrl(), imgs[i], spDir);
			}
			imgs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer reads the photos from the session album; from 3 marks this page.
					jsession.getAlbumTemp().clear();
					jsession.getAlbumTemp().addAll(plists);
					Bundle b = new Bundle();
					b.putInt("position", index);
					b.putInt("articlePosition", dPosition);
					b.putInt("from", 3);
					GOTO g = new GOTO(ReadQ.this, CLASS_NAME.READQ, CLASS_NAME.LOOKPHOTOINALBUMDIALOG,
							ModeType.GOTO_TYPE.IN, b);
					g.go();
				}
			});
		}
	}

	/**************************************************************
	 * 加载回答
	 **************************************************************/
	private void ShowAnswer() {
		ranswerpanel.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final AnswerItem answer : aList) {
			View cView = inflater.inflate(R.layout.item_listanswer, null);
			TextView tname = (TextView) cView.findViewById(R.id.username);
			TextView thms = (TextView) cView.findViewById(R.id.timehms);
			TextView tcontent = (TextView) cView.findViewById(R.id.content);
			ImageView head = (ImageView) cView.findViewById(R.id.imgHead);
			TextView replyCnt = (TextView) cView.findViewById(R.id.replyCnt);
			TextView niceCnt = (TextView) cView.findViewById(R.id.niceCnt);
			Button btnSetBest = (Button) cView.findViewById(R.id.setBest);
			LinearLayout commentpanel = (LinearLayout) cView.findViewById(R.id.Acomment);
			final int aid = answer.getAnswerId();

			// The answer id is the row tag; the agree and comment replies find the row through it.
			cView.setTag(aid);
			tname.setText(answer.getName());
			thms.setText(answer.getReplyTime());
			loadHead(head, answer.getHead());
			tcontent.setText(new HtmlEmote().ContentsHtmls(answer.getContent(), this));
			replyCnt.setText(String.valueOf(answer.getReplyCount()));
			niceCnt.setText(String.valueOf(answer.getAgree()));

			// A tap on the answer opens the input bar for a comment on it.
			OnClickListener commentOn = new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAnswerPanel(aid);
				}
			};
			tname.setOnClickListener(commentOn);
			thms.setOnClickListener(commentOn);
			tcontent.setOnClickListener(commentOn);
			replyCnt.setOnClickListener(commentOn);

			niceCnt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					agree(aid, answer.getContent());
				}
			});

			if (answer.getReplyCount() > 0) {
				showComment(commentpanel, answer);
				commentpanel.setVisibility(View.VISIBLE);
			}

			// 标记回答者
			if (answer.getIsDarren() == 1)
				cView.findViewById(R.id.isDaren).setVisibility(View.VISIBLE);
			if (answer.getIsExpert() == 1)
				cView.findViewById(R.id.isExpert).setVisibility(View.VISIBLE);
			if (answer.getUserId() == userId)
				cView.findViewById(R.id.isMe).setVisibility(View.VISIBLE);
			if (answer.getVIP() == 1)
				cView.findViewById(R.id.vip).setVisibility(View.VISIBLE);
			if (answer.getIsBest() == 1)
				cView.findViewById(R.id.isBest).setVisibility(View.VISIBLE);
			// "Set best" is offered only to the asker, on answers from others, while the question
			// still allows choosing a best answer.
			if (answer.getUserId() != cAskId && cAskId == userId && qItem != null
					&& qItem.getIsShowSetBest() == 1) {
				btnSetBest.setVisibility(View.VISIBLE);
				btnSetBest.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setBest(aid);
					}
				});
			}
			ranswerpanel.addView(cView);
		}
	}

	/**
	 * answerId 0 opens the bar for an answer to the question, any other id for a comment on that
	 * answer.
	 */
	private void showAnswerPanel(int answerId) {
		CurrentAnswerId = answerId;
		mJSendView.setType(answerId == 0 ? ModeType.SENDVIEW_TYPE.ANSWER : ModeType.SENDVIEW_TYPE.COMMENT);
		mJSendView.show();
	}

	/**************************************************************
	 * 赞同回答
	 **************************************************************/
	private void agree(final int aid, String content) {
		dialog = new JDialog(this, getString(R.string.answer_agree), "\"" + content + "\"", 0,
				ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON_REDBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.zan));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SendAgreeRunnable sar = new SendAgreeRunnable(Cookies, aid, 1, mHandler);
				new Thread(sar).start();
				sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,
						ModeType.OPTION_TYPE.SEND_AGREE);
				sdialog.show();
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

	/**************************************************************
	 * 显示最多5条评论，其余由“更多”进入评论页
	 **************************************************************/
	private void showComment(LinearLayout commentview, final AnswerItem ai) {
		try {
			JSONArray ja = new JSONArray(ai.getCommentLists());
			for (int i = 0; i < ja.length() && i < 5; i++) {
				JSONObject jc = ja.getJSONObject(i);
				View cView = setComment(jc.getString("Head"), jc.getString("Details"), jc.getString("AddTime"));
				cView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showAnswerPanel(ai.getAnswerId());
					}
				});
				commentview.addView(cView);
			}
			if (ai.getReplyCount() > 5) {
				commentview.addView(setMoreComment(ai.getReplyCount(), ai.getAnswerId(), ja, ai.getContent()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private View setComment(String headurl, String commentContent, String commentTime) {
		View cView = LayoutInflater.from(this).inflate(R.layout.item_listcomment_foranswer, null);
		loadHead((ImageView) cView.findViewById(R.id.imgHead), headurl);
		((TextView) cView.findViewById(R.id.content)).setText(new HtmlEmote().ContentsEmote(commentContent, this));
		((TextView) cView.findViewById(R.id.addtime)).setText(commentTime);
		return cView;
	}

	/**
	 * The new comment is added under its answer's row, the row's reply count goes up, and the
	 * answer keeps it for the next time the page is drawn.
	 */
	private void addNewComment(CommentItem ci) {
		View cView = ranswerpanel.findViewWithTag(ci.getAnswerId());
		if (cView != null) {
			LinearLayout c = (LinearLayout) cView.findViewById(R.id.Acomment);
			TextView rc = (TextView) cView.findViewById(R.id.replyCnt);
			c.addView(setComment(selfHead, ci.getContent(), ci.getDate()));
			c.setVisibility(View.VISIBLE);
			rc.setText(String.valueOf(Integer.parseInt(rc.getText().toString()) + 1));
		}
		for (AnswerItem a : aList) {
			if (a.getAnswerId() == ci.getAnswerId()) {
				a.setReplyCount(a.getReplyCount() + 1);
				try {
					JSONArray ja = new JSONArray(a.getCommentLists() != null ? a.getCommentLists() : "[]");
					JSONObject jc = new JSONObject();
					jc.put("Head", selfHead);
					jc.put("Details", ci.getContent());
					jc.put("AddTime", ci.getDate());
					ja.put(jc);
					a.setCommentLists(ja.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**************************************************************
	 * 回答列表显示评论-更多
	 **************************************************************/
	private View setMoreComment(int c, final int aId, final JSONArray ja, final String aContent) {
		View mView = LayoutInflater.from(this).inflate(R.layout.item_listcomment_more, null);
		TextView leftComment = (TextView) mView.findViewById(R.id.content);
		leftComment.setText(getString(R.string.haveleft) + (c - 5) + getString(R.string.comments));
		mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The comment page's own types: 3 问问，4 BBS，55 VIP.
				b.putInt("Type", qType == 2 ? 4 : qType == 5 ? 55 : 3);
				b.putInt("AnswerId", aId);
				b.putInt("QId", cQid);
				b.putInt("position", dPosition);
				b.putInt("from", from);
				b.putInt("qType", qType);
				b.putString("ShortContent", aContent);
				GOTO g = new GOTO(ReadQ.this, CLASS_NAME.READQ, CLASS_NAME.LISTCOMMENT, ModeType.GOTO_TYPE.IN, b);
				g.go();
				// The comment page starts from the comments already held; an entry missing a key
				// is skipped.
				jsession.getCommentList().clear();
				for (int i = 0; i < ja.length(); i++) {
					try {
						JSONObject j = ja.getJSONObject(i);
						jsession.getCommentList().add(new CommentItem(j.getInt("QCommentId"),
								j.getString("Details"), j.getInt("QuestionId"), j.getInt("AnswerId"),
								j.getInt("UserId"), j.getInt("ParentId"), j.getInt("Status"),
								j.getString("AddTime"), j.getString("Head"), j.getString("Name"), 1,
								j.getInt("From")));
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
	private void setBest(final int aid) {
		dialog = new JDialog(this, getString(R.string.notice_option_TITLE), getString(R.string.q_notice_setbest), 0,
				ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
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

	/**
	 * A fetched page is shown from the cache; any other is asked for with c=Detail. Page 1 also
	 * brings the question.
	 */
	private void GetAnswer() {
		if (aPage <= aPages.size() && aPages.get(aPage - 1) != null) {
			aList = aPages.get(aPage - 1);
			ShowAnswer();
		} else {
			GetQDetailRunnable mGetQDetailRunnable = new GetQDetailRunnable(Cookies, cQid, userId, mHandler,
					aPage, ModeType.ORDER.ASC, qType);
			new Thread(mGetQDetailRunnable).start();
		}
	}

	/**
	 * A null head URL loads nothing, and the view keeps its current image.
	 */
	private void loadHead(final ImageView img, String headurl) {
		if (headurl != null)
			mImageLoader.loadBitmap(headurl, img, hDir);
	}

	// 发表回答
	public void sendAnswer(String content) {
		// At least 5 characters and no other send in flight; otherwise the "too short" notice.
		if (content.length() >= 5 && !sendING) {
			sendING = true;
			dialog = new JDialog(this, "", "", 1, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE);
			dialog.show();
			SendAnswerRunnable sar = new SendAnswerRunnable(Cookies, content, cQid, userId, usergender, mHandler,
					qType);
			new Thread(sar).start();
		} else
			showMoreTextNotice();
	}

	// 评论回答
	public void sendComment(String content) {
		if (content.length() >= 5 && !sendING) {
			sendING = true;
			// Comment types by question type: 4 BBS, 5 VIP, 3 问问 and feedback.
			int commenttype = qType == 2 ? 4 : qType == 5 ? 5 : 3;
			SendCommentRunnable scr = new SendCommentRunnable(Cookies, cQid, CurrentAnswerId, userId, content,
					commenttype, userName, mHandler);
			new Thread(scr).start();
			sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,
					ModeType.OPTION_TYPE.SEND_COMMENT);
			sdialog.show();
		} else
			showMoreTextNotice();
	}

	private void showMoreTextNotice() {
		dialog = new JDialog(this, getString(R.string.notice_TITLE), getString(R.string.notice_TOOLESS), 1,
				ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getString(R.string.i_see));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// umeng
		// A later reply then finds no dialog to close.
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
}
