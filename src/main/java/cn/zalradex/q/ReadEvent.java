/*
 * Shows one event with its posts, split into pages of ten, and supports commenting, vote replies
 * and sharing. The event comes either from the shared question list or from a push notification.
 * onCreate reads the session and the intent extras and builds the views. For list entries it then
 * loads the item and fetches the current page on a background thread, which replies through
 * mHandler. mHandler is the one place where network results, send requests from the comment input
 * and error codes change the UI. It finds post rows again by the post-id tag that ShowEventPosts
 * gives them. Fetched pages are kept in mPages, so returning to a page redraws it without a new
 * request.
 */
package cn.zalradex.q;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.GetEventPostRunnable;
import cn.zalradex.Threads.SendCommentRunnable;
import cn.zalradex.Threads.SetBestAnswerRunnable;
import cn.zalradex.data.CommentItem;
import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSendView;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.QItem;
import cn.zalradex.data.QKeyList;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.ImageLoader;
import cn.zalradex.pulltorefresh.PullToRefreshScrollView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

public class ReadEvent extends Activity {

    private Context mContext;
    private JSession jsession = null;
    private QKeyList QLists;
    /**
     * Index into the shared QKeyList list of the item shown; read from the intent extras and
     * bounds-checked in loadPage before use.
     */
    private int dPosition = 0;
    /**
     * Id of the event, sent with every comment and appended to the share link; taken from the list
     * item, or from the QId extra for pushes.
     */
    private int cQid = 0;
    private int cAskId = 0;
    /**
     * Where the screen was opened from; set only when the from extra is 1 or 9, and read by goBack
     * to pick the destination.
     */
    private ModeType.CLASS_NAME From;
    private QItem qItem = null;
    private int blogid = 0;
    private String hDir = null;
    private ImageLoader mImageLoader = null;
    private TextView qtitle = null, qtimehms = null, qcontent = null;
    private ImageView imghead = null, isHot = null;
    private Button answerCnt = null, btnJoin = null, showContent = null;
    private RelativeLayout pagepanel = null;
    private RadioGroup pages = null;
    private Button btnDoComment = null;
    private int userId = 0, usergender = 0;
    private String Cookies = null, selfHead = null;
    private ImageLoader imageloader = null;
    /**
     * Current page, counted from 1, so mPages is indexed with mPage - 1.
     */
    private int mPage = 1;
    /**
     * pCount is the reply total, taken from the item or the latest page reply; mPageCount is the
     * number of pages derived from it in setPages.
     */
    private int pCount = 0, mPageCount = 0;
    /**
     * True while a comment send is running; sendComment refuses a second send until the handler
     * clears the flag.
     */
    private boolean sendING = false;
    private List<DiaryItem> aList = new ArrayList<DiaryItem>();
    /**
     * One cached post list per page. A slot holding an empty list marks a page that has not been
     * fetched yet, which GetPosts checks.
     */
    private ArrayList<List<DiaryItem>> mPages = new ArrayList<List<DiaryItem>>();
    private LinearLayout ranswerpanel, addComment;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private Handler mHandler;
    private JDialog dialog;
    private ToastNotice notice;
    private ShowDialog sdialog;
    private JSendView mJSendView_Comment;
    /**
     * Post id that a new comment attaches to; set when a reply count or comment is tapped, and
     * reset to 0 once the comment reply arrives.
     */
    private int CurrentAnswerId;
    private String Tag, userName;
    /**
     * When true, loadPage disables the join button instead of wiring it to the join screen.
     */
    private boolean isPassed = false;
    private IWXAPI api;
    /**
     * Share controller used both for the share panel and for the SSO callbacks in
     * onActivityResult.
     */
    final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_readevent);
        mContext = this;

        mImageLoader = new ImageLoader(this);

        // The application object serves as the session holding the cookie, user data and cached
        // lists.
        jsession = (JSession) getApplicationContext();
        QLists = QKeyList.getInstance();

        hDir = jsession.getDir(4);
        btnJoin = (Button) findViewById(R.id.btnJoin);
        addComment = (LinearLayout) findViewById(R.id.addComment);
        btnDoComment = (Button) findViewById(R.id.btnSend);

        Cookies = jsession.getCookie();
        hDir = jsession.getDir(4);
        usergender = jsession.getuserGender();
        userId = jsession.getuserId();
        userName = jsession.getName(userId);
        selfHead = jsession.getSelfHead();
        imageloader = new ImageLoader(this);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollreadq);

        // The handler must exist before JSendView is built, because the send view is handed
        // mHandler.
        initHandler();

        mJSendView_Comment = new JSendView(this, addComment, mHandler,
                ModeType.SENDVIEW_TYPE.COMMENT);

        // Extras are read before loadPage because they set dPosition, From, Tag and cQid.
        initExtras();

        // Views must be bound before loadPage writes text into them.
        initViews();
        // Push launches skip loading: only the event id is known, so qItem stays null and no posts
        // are fetched.
        if (From != ModeType.CLASS_NAME.PUSH) {
            loadPage(dPosition);
        }

        // Must run before initShare, which attaches its listener to the option button that is
        // bound here.
        initTitleBar();

        initShare();
    }

    private Button btn_titlebar_back = null;
    private TextView text_titlebar_name = null;
    private ImageButton btn_titlebar_option = null;

    /**
     * Registers WeChat and WeChat Moments with the share SDK, then sets the share text, image and
     * link from the loaded item.
     */
    private void initShare() {
        // 微信 appid
        String appId = "YOUR_WECHAT_APP_ID";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appId);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // The link carries cQid, so it ends in 0 when no id came in.
        String contentUrl = "http://m.share.example/gift.php?id="
                + String.valueOf(cQid);

        if (qItem != null) {
            // Paragraph and break tags become line breaks, so the shared text reads as plain
            // lines.
            String content = replaceLine(qItem.getDetail());
            // The share thumbnail is the first photo's URL, or the event banner when the event has no
            // photo. A null or empty URL falls back to the bundled head image.
            String imageThumb = qItem.getPhotos().isEmpty() ? qItem.getURLhuodong()
                    : ((PhotoItem) qItem.getPhotos().get(0)).getmUrl();
            mController.setShareContent(content);
            if (imageThumb != null && imageThumb.length() > 0) {
                mController.setShareMedia(new UMImage(this, imageThumb));
            } else {
                mController.setShareMedia(new UMImage(this, R.drawable.head_offical));
            }
        }
        mController.setAppWebSite(SHARE_MEDIA.RENREN, contentUrl);
        // Tapping the title bar option opens the share panel with the content set above.
        btn_titlebar_option.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mController.openShare(ReadEvent.this, false);
            }
        });

    }

    /**
     * Turns opening and closing p tags, and br tags with at least one more character, into
     * newlines. For example, "<p>Hi</p><br/>ok" becomes "\nHi\n\nok". A bare <br> is left as it
     * is.
     */
    private String replaceLine(String detail) {
        String Detail = detail;
        Detail = Detail.replaceAll("<(/?)p([^>]*)>", "\n").replaceAll(
                "<br[^>]+>", "\n");
        return Detail;
    }

    private void initViews() {
        qtitle = (TextView) findViewById(R.id.qtitle);
        qcontent = (TextView) findViewById(R.id.qcontent);
        showContent = (Button) findViewById(R.id.btnShowContent);
        imghead = (ImageView) findViewById(R.id.imgHead);
        answerCnt = (Button) findViewById(R.id.btnAnswerCnt);
        pagepanel = (RelativeLayout) findViewById(R.id.pagenav);
        pages = (RadioGroup) findViewById(R.id.pages);
        isHot = (ImageView) findViewById(R.id.hot);
        ranswerpanel = (LinearLayout) findViewById(R.id.answersPanel);

        // The content button toggles the full event text between shown and gone.
        showContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (qcontent.isShown()) {
                    qcontent.setVisibility(View.GONE);
                } else {
                    qcontent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fetches page mPage of the posts tagged Tag, ordered TOP, on a new thread. In the handler's
     * case 1, arg1 is the page, arg2 the total and msgData the list.
     */
    private void getPostsFromNet() {
        GetEventPostRunnable mGetQDetailRunnable = new GetEventPostRunnable(
                Cookies, userId, mPage, Tag, ModeType.ORDER.TOP, mHandler);
        new Thread(mGetQDetailRunnable).start();
    }

    /**
     * Reads the "info" bundle; if it is absent, all fields keep their defaults.
     */
    private void initExtras() {
        Bundle b = new Bundle();
        b = getIntent().getBundleExtra("info");
        if (b != null) {
            dPosition = b.getInt("position", 0);
            int from = b.getInt("from", 0);
            isPassed = b.getBoolean("ispassed", false);

            switch (from) {
                case 1:
                    From = ModeType.CLASS_NAME.LISTCOMMUNITY;
                    // Tag selects whose posts are fetched and labels the back button.
                    Tag = ((QItem) QLists.getQList().get(dPosition)).getTags();
                    break;
                case 9:
                    From = ModeType.CLASS_NAME.PUSH;
                    break;
            }
            if (from == 1) {
                if (QLists.getQList() != null) {
                    cQid = ((QItem) QLists.getQList().get(dPosition)).getQId();
                }
                cAskId = ((QItem) QLists.getQList().get(dPosition)).getUserId();
            } else if (from == 9) {
                // A push only supplies the event id, so Tag and qItem stay unset.
                cQid = b.getInt("QId", 0);
            }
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
        // The back button shows the event tag as its text; for pushes Tag is null.
        btn_titlebar_back.setText(Tag);
        btn_titlebar_option
                .setImageResource(R.drawable.titlebaricon_addshare);
    }

    /**
     * Handles every message from the worker threads and from the send view on the UI thread, keyed
     * by msg.what.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Bundle lmsg = msg.getData();
                // Every message except a send request clears the in-flight flag, and every message
                // closes any open dialog, so a new comment can be sent after any reply, error
                // replies included.
                if (msg.what != 1002) {
                    sendING = false;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (sdialog != null) {
                    sdialog.dismiss();
                }
                switch (msg.what) {
                    case 1: // 初始化UI
                        mPage = msg.arg1;
                        pCount = msg.arg2;
                        ArrayList<?> aL = lmsg
                                .getParcelableArrayList("msgData");
                        List<DiaryItem> di = (List<DiaryItem>) aL.get(0);
                        // The fetched list replaces aList and is stored in its page slot, so going
                        // back to that page draws from the cache.
                        aList = di;
                        // mPages is empty only when no pages were counted (mPageCount 0), and then
                        // there is no slot to fill.
                        if (!mPages.isEmpty()) {
                            mPages.set(mPage - 1, aList);
                        }
                        ShowEventPosts();
                        break;
                    case 118:
                        notice = new ToastNotice(mContext, Gravity.BOTTOM,
                                ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
                        notice.Show();
                        break;
                    case 119:
                        notice = new ToastNotice(mContext, Gravity.BOTTOM,
                                ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
                        notice.Show();
                        break;
                    // A comment was saved: the input hides, and the new comment is drawn under its
                    // post using the user's own head image.
                    case 1000:

                        mJSendView_Comment.hide();
                        ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
                        comments = lmsg
                                .getParcelableArrayList("msgData");
                        final CommentItem ci = comments.get(0);
                        if (ci != null) {
                            View newCommentView = setComment(selfHead,
                                    ci.getContent(), ci.getDate());

                            // The post row is found by its tag, the post id that ShowEventPosts
                            // sets.
                            View cView = ranswerpanel.findViewWithTag(ci
                                    .getAnswerId());
                            LinearLayout c = (LinearLayout) cView
                                    .findViewById(R.id.Acomment);
                            TextView rc = (TextView) cView
                                    .findViewById(R.id.replyCnt);
                            // Tapping the new comment toggles the input, aimed at the same post.
                            newCommentView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    CurrentAnswerId = ci.getAnswerId();
                                    if (addComment.isShown()) {
                                        mJSendView_Comment.hide();
                                    } else {
                                        mJSendView_Comment.show();
                                    }
                                }
                            });
                            c.addView(newCommentView);
                            c.setVisibility(View.VISIBLE);
                            // The reply counter is plain text, so it is parsed and increased, for
                            // example "3" becomes "4".
                            int replaycnt = Integer.parseInt(rc.getText()
                                    .toString());
                            rc.setText(String.valueOf(replaycnt + 1));
                        }

                        // The input is cleared and the target post reset, so the next comment
                        // needs a fresh tap.
                        mJSendView_Comment.clear();
                        CurrentAnswerId = 0;
                        break;
                    case 1002:
                        // The send view's request carries the typed text under Content; sendING
                        // stays as sendComment leaves it, since this message starts a send.
                        sendComment(lmsg.getString("Content"));
                        break;
                    // Vote reply: arg1 is the post id used as the row tag. An arg2 of 1 adds one
                    // to the shown count, and the success toast appears either way.
                    case 1004:
                        TextView nc = (TextView) ranswerpanel.findViewWithTag(
                                msg.arg1).findViewById(R.id.niceCnt);
                        int ncno = Integer.parseInt(nc.getText().toString());
                        if (msg.arg2 == 1) {
                            nc.setText(String.valueOf(ncno + 1));
                        }
                        notice = new ToastNotice(mContext, Gravity.CENTER,
                                ModeType.TOASTNOTICE_TYPE.AGREE_SUCCESS);
                        notice.Show();
                        break;
                    case 1006:
                        notice = new ToastNotice(mContext, Gravity.CENTER,
                                ModeType.TOASTNOTICE_TYPE.HAVE_AGREED);
                        notice.Show();
                        break;

                }
            }
        };
    }

    /**
     * Builds the page buttons. The page count is the reply total over ten, rounded up: 25 replies
     * give 2 + 1 = 3 pages, and 20 give exactly 2.
     */
    private void setPages() {
        pCount = qItem.getCount();
        mPageCount = pCount / 10 + (pCount % 10 > 0 ? 1 : 0);
        // With one page or none, the page bar stays hidden.
        if (mPageCount > 1) {
            pagepanel.setVisibility(View.VISIBLE);
            for (int i = 0; i < mPageCount; i++) {
                RadioButton btn = new RadioButton(this);
                btn.setText(String.valueOf(i + 1));
                btn.setBackgroundResource(R.drawable.btn_page_qread);
                // The first button starts checked, to match page 1 being shown.
                if (i == 0) {
                    btn.setChecked(true);
                }
                btn.setButtonDrawable(R.drawable.blankimg);
                btn.setPadding(20, 10, 20, 10);
                btn.setTextSize(20);
                // The tag holds the page number, read back on tap and used to find button 1.
                btn.setTag(i + 1);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Button 1 was checked in code when it was built, so it is unchecked by
                        // hand before the tapped button is checked.
                        mPage = (Integer) v.getTag();
                        if (mPage != 1) {
                            ((RadioButton) pagepanel.findViewWithTag(1))
                                    .setChecked(false);
                        }
                        ((RadioButton) v).setChecked(true);
                        // GetPosts draws the page from the cache or fetches it.
                        GetPosts();
                    }
                });
                pages.addView(btn);
            }
        }
    }

    /**
     * Leaves toward the screen matching From, using an outward transition.
     */
    private void goBack() {
        GOTO g = new GOTO();
        switch (From) {
            case LISTCOMMUNITY:
                g = new GOTO(ReadEvent.this, ModeType.CLASS_NAME.READQ,
                        ModeType.CLASS_NAME.LISTCOMMUNITY, ModeType.GOTO_TYPE.OUT);
                break;
            case MYFEEDBACK:
                g = new GOTO(ReadEvent.this, ModeType.CLASS_NAME.READQ,
                        ModeType.CLASS_NAME.MYFEEDBACK, ModeType.GOTO_TYPE.OUT);
                break;
            case PUSH:
                g = new GOTO(ReadEvent.this, ModeType.CLASS_NAME.READQ,
                        ModeType.CLASS_NAME.HOME, ModeType.GOTO_TYPE.OUT);
                break;
        }
        g.go();
    }

    /**
     * Only the first back press, not key repeats, is handled here. It closes the comment input if
     * it is open, otherwise it leaves the screen. Either way the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            if (mJSendView_Comment.isShown()) {
                mJSendView_Comment.hide();
            } else {
                this.goBack();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void loadPage(int p) {
        // Out-of-range positions leave the screen empty, because qItem and all text stay unset.
        if (p >= 0 && p < QLists.getQList().size()) {
            qItem = (QItem) QLists.getQList().get(p);
            // setPages must come first: it sets pCount and mPageCount, which GetPosts and the
            // reply count text use.
            setPages();
            if (From != ModeType.CLASS_NAME.PUSH) {
                GetPosts();
            }
            String title = qItem.getTitle();
            qcontent.setText(qItem.getDetail());
            if (title.length() > 0) {
                qtitle.setText(title);
            } else
                qtitle.setVisibility(View.GONE);
            jsession.getName(qItem.getUserId());
            // Shows the reply total from the item, for example "<current_have>25 <reply_count>".
            answerCnt.setText(getString(R.string.current_have) + pCount + " "
                    + getString(R.string.reply_count));

            // Open events send the user to the join screen with the tag; passed ones get a gray,
            // unclickable button.
            if (!isPassed) {
                btnJoin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("Tag", Tag);
                        GOTO g = new GOTO(mContext,
                                ModeType.CLASS_NAME.READEVENT,
                                ModeType.CLASS_NAME.JOINHUODONG, ModeType.GOTO_TYPE.IN,
                                b);
                        g.go();
                        mJSendView_Comment.hide();

                    }
                });
            } else {
                btnJoin.setBackgroundResource(R.drawable.btn_foot_gray);
                btnJoin.setClickable(false);
                btnJoin.setText(getString(R.string.event_timeout));
            }
        }
    }

    /**
     * Rebuilds the post rows from aList, after removing the rows of the previous page.
     */
    private void ShowEventPosts() {
        ranswerpanel.removeAllViews();
        int c = aList.size();

        if (c > 0) {
            for (int i = 0; i < c; i++) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View cView = inflater.inflate(R.layout.item_listeventposts,
                        null);
                final TextView tcontent = (TextView) cView
                        .findViewById(R.id.content);
                tcontent.setClickable(true);
                ImageView head = (ImageView) cView.findViewById(R.id.imgHead), view = (ImageView) cView
                        .findViewById(R.id.isMe);
                TextView replyCnt = (TextView) cView
                        .findViewById(R.id.replyCnt), niceCnt = (TextView) cView
                        .findViewById(R.id.niceCnt), Rank = (TextView) cView
                        .findViewById(R.id.rank);
                final int pid = aList.get(i).getDiaryId();
                aList.get(i).getShortContent();
                final int position = i;
                // The row is tagged with the post id, so handler cases 1000 and 1004 can find it
                // again with findViewWithTag.
                cView.setTag(pid);
                Rank.setText(String.valueOf(aList.get(i).getRank()));
                replyCnt.setText(String.valueOf(aList.get(i).getCommentCnt()));
                // Tapping the reply count aims the comment input at this post and toggles the
                // input.
                replyCnt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CurrentAnswerId = pid;
                        if (addComment.isShown()) {
                            mJSendView_Comment.hide();
                        } else {
                            mJSendView_Comment.show();
                        }
                    }
                });
                String content = aList.get(i).getShortContent();

                HtmlEmote htmle = new HtmlEmote();

                // Post text is rendered through HtmlEmote into a SpannableString before display.
                SpannableString contentemote = htmle.ContentsHtmls(content,
                        ReadEvent.this);

                tcontent.setText(contentemote);

                niceCnt.setText(String.valueOf(aList.get(i).getVote()));
                if (aList.get(i).getCommentCnt() > 0) {
                }
                loadHead(head, aList.get(i).getHead());
                // Tapping either the row or its text opens the post; the text tap also hides the
                // input.
                cView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gotoPost(position, pid);
                    }
                });
                tcontent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gotoPost(position, pid);
                        mJSendView_Comment.hide();
                    }
                });
                ranswerpanel.addView(cView);
            }
        }

    }

    /**
     * The current list is placed in the session, so the post screen can read the entry at position
     * alongside DiaryId.
     */
    private void gotoPost(int position, int pid) {
        jsession.setlistDiaryarr(aList);
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("Type", 1);
        b.putInt("DiaryId", pid);
        GOTO g = new GOTO(mContext, ModeType.CLASS_NAME.READEVENT,
                ModeType.CLASS_NAME.READEVENTPOST, ModeType.GOTO_TYPE.IN, b);
        g.go();
    }

    /**
     * Builds one comment row with head image, text rendered through HtmlEmote, and time; the
     * caller attaches it.
     */
    private View setComment(String headurl, String commentContent,
            String commentTime) {
        LayoutInflater inflater = LayoutInflater.from(ReadEvent.this);
        View cView = inflater.inflate(R.layout.item_listcomment_foranswer,
                null);
        ImageView head = (ImageView) cView.findViewById(R.id.imgHead);
        TextView content = (TextView) cView.findViewById(R.id.content), addtime = (TextView) cView
                .findViewById(R.id.addtime);
        loadHead(head, headurl);

        HtmlEmote htmle = new HtmlEmote();

        SpannableString contentemote = htmle.ContentsEmote(commentContent,
                ReadEvent.this);

        content.setText(contentemote);
        addtime.setText(commentTime);

        return cView;
    }

    /**
     * Asks for confirmation, then sends the best-answer request for post aid on a new thread; the
     * reply comes back through mHandler.
     */
    private void setBest(final int aid) {
        dialog = new JDialog(this, getString(R.string.notice_option_TITLE),
                getString(R.string.q_notice_setbest), 0,
                ModeType.DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
        dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(
                getString(R.string.confirm));
        dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        SetBestAnswerRunnable sbar = new SetBestAnswerRunnable(
                                Cookies, aid, mHandler);
                        new Thread(sbar).start();
                    }
                });
        dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * On the first call, every one of mPageCount slots gets the current aList, which is still
     * empty then, and the page is fetched. For example, 3 pages give three empty slots.
     */
    private void GetPosts() {
        if (mPages.isEmpty()) {

            for (int i = 0; i < mPageCount; i++) {
                mPages.add(i, aList);
            }
            getPostsFromNet();
        } else {
            // An empty slot means the page has never been fetched; otherwise it is drawn from the
            // cache with no request.
            if (mPages.get(mPage - 1).size() == 0) {

                getPostsFromNet();
            } else {
                aList = mPages.get(mPage - 1);
                ShowEventPosts();
            }
        }
    }

    /**
     * Empties the list on screen and adds it at each index up to mPageCount.
     */
    private void clearPostsCache() {
        aList.clear();
        for (int i = 0; i < mPageCount; i++) {
            mPages.add(i, aList);
        }
    }

    /**
     * A null URL is skipped and the image keeps its layout default; loaded heads are cached under
     * hDir.
     */
    private void loadHead(ImageView img, String headurl) {
        if (headurl != null) {

            mImageLoader.loadImage(headurl, img, hDir);

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sends only text of at least five characters, so "hey" is refused and "hello" is sent. The
     * same notice also appears while a send is running, because both conditions share one else
     * branch.
     */
    public void sendComment(String content) {
        if (content.length() >= 5 && !sendING) {
            sendING = true;
            SendCommentRunnable scr = new SendCommentRunnable(Cookies, cQid,
                    CurrentAnswerId, userId, content, 3, userName, mHandler);
            new Thread(scr).start();
            // The wait dialog stays up until the handler's next message dismisses it.
            sdialog = new ShowDialog(mContext,
                    ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT, ModeType.OPTION_TYPE.SEND_COMMENT);
            sdialog.show();

        } else {
            showMoreTextNotice();
        }
    }

    /**
     * One-button notice telling the user that the comment is too short.
     */
    private void showMoreTextNotice() {
        dialog = new JDialog(this,
                getResources().getString(R.string.notice_TITLE),
                getResources().getString(R.string.notice_TOOLESS),
                1, ModeType.DIALOG_TYPE.OPTION_CUSTOM_ONEBUTTON);
        dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(
                getResources().getString(R.string.i_see));
        dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Dismisses any open dialogs so none outlives the activity window, and clears the post list
     * held in the session.
     */
    public void onDestroy() {

        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (sdialog != null) {
            sdialog.dismiss();
        }
        if (jsession.getlistDiaryarr() != null) {
            jsession.getlistDiaryarr().clear();
        }

    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        /**
         * 使用SSO授权必须添加如下代码
         */
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the SSO handler registered for this request code, if there is
        // one.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
