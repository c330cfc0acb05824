/*
 * Receives pass-through push messages from the Tencent XG push SDK, reads a JSON envelope with a
 * numeric "msg_type" and a "data" string, and acts on each known type. Depending on the type it
 * stores what the payload carries, raises an unread counter or signals the screen in front, shows
 * a toast, and posts a system notification. onTextMessage hands the custom content to ReceiveMsg,
 * which records the Context and session and dispatches to one helper per type. Each helper fills
 * the shared Bundle pb and then calls ShowNotification, which picks the target activity, vibration
 * and sound and attaches pb as the "info" extra. ReceiveMsg must run first on an instance, because
 * the helpers read mContext, jsession and msgType from fields it sets.
 */
package cn.zalradex.jpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;

import java.util.List;

import cn.zalradex.Home;
import cn.zalradex.ListAlbum;
import cn.zalradex.ListDIARY;
import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.Setting;
import cn.zalradex.comment.ListComment;
import cn.zalradex.data.BlogItem;
import cn.zalradex.data.CommentItem;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.MsgItem;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.guideui.CacheUtils;
import cn.zalradex.image.LookPhotoInAlbum;
import cn.zalradex.lockscreen.LockPatternUtils;
import cn.zalradex.lockscreen.LockScreen;
import cn.zalradex.q.ReadQ;
import cn.zalradex.setting.AcceptInvite;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收信鸽推送的透传消息，并按消息类型显示通知
 */
public class JxgPushReceiver extends XGPushBaseReceiver {
    /**
     * Log tag used by every Log.i call in this receiver.
     */
    public static final String TAG = "JxgPushReceiver";
    /**
     * These int constants are the values of "msg_type" in the push envelope. They are also passed
     * to ShowNotification as its type, where they choose the target screen and act as the
     * PendingIntent request code.
     */
    private static final int RECIVE_INVITE = 0x132;    //收到绑定博客的邀请
    private static final int NEWDIARY = 0x137;     //新日记
    private static final int NEWPHOTO = 0x138;    //新照片
    private static final int NEWALBUM = 0x139;    //新相册

    //与评论有关的
    private static final int NEWCOMMENT_DIARY = 0x13A;    //日记评论
    private static final int NEWCOMMENT_PHOTO = 0x13B;    //相册里照片被评论

    //其他提醒类
    private static final int MODIFY_HEAD = 0x13D;    //夫妻俩任意一方修改了头像
    /**
     * 0x131 is 305 and 0x12E is 302. Both sit below the diary codes, and the switch in ReceiveMsg
     * matches them only by exact value.
     */
    private static final int MODIFY_BLOG_LOGO = 0x131;    //夫妻俩任意一方修改了博客logo
    private static final int RECIVE_ACCEPT_INVITE = 0x12E;    //对方接受了邀请

    //问答消息
    private static final int NEWANSWER = 0x191;    //问答收到问题回复通知
    /**
     * Question codes 0x192 and 0x193 (402 and 403) go through NoticeComment and NoticeZan with
     * their own value. The answer code 0x191 (401) is not passed on; NoticeAnswer posts with 451
     * instead.
     */
    private static final int NEWCOMMENT_Q = 0x192;    //自己的回答被评论
    private static final int NEWAGREE_Q = 0x193;    //自己的回答被别人点赞

    //问答消息
    private static final int NEWREPLY = 0x1C3;    //收到新回复
    /**
     * The reply-side codes are 0x1C3 to 0x1C5 (451 to 453). The literal 451 used in NoticeAnswer
     * equals NEWREPLY.
     */
    private static final int NEWCOMMENT_BBS = 0x1C4;    //自己的回复被评论
    private static final int NEWAGREE_BBS = 0x1C5;    //自己的回复被别人点赞

    //各类消息
    private static final int NEWMSG_TEXT = 0xC9;    //收到文本消息
    private static final int NEWMSG_PIC = 0xCA;    //收到图片消息
    private static final int NEWMSG_VOICE = 0xCB;    //收到语音消息
    private static final int NEWMSG_POSITION = 0xCC;    //收到位置消息
    private static final int NEWMSG_STATUS = 0xCD;    //收到状态消息
    private static final int NEWMSG_EMOTION_GIF = 0xCE;    //收到动态表情消息

    /**
     * Copied from the session at the start of each ReceiveMsg. NoticeInvite replaces it with the
     * accepted blog's id, and getMSGItem stores it on every MsgItem it builds.
     */
    private int blogId = 0;
    /**
     * ShowNotification reads this from the session and writes it back. The id actually passed to
     * notify is msgType.
     */
    private int notifyid = 0;
    /**
     * Set only in ReceiveMsg. getActiveName, doSound, doVibrator, checkSound, checkVibrator and
     * the database helpers all read it, so they depend on ReceiveMsg having run on this instance.
     */
    private Context mContext;
    /**
     * Envelope type of the push being handled. ShowNotification uses this field, not its type
     * argument, both as the notification id and for the open-chat check.
     */
    private int msgType = 0;
    /**
     * PostId of the last diary push; NoticeDiary also copies it into pb under "DiaryId".
     */
    private int noticeDiaryId = 0;
    private int noticeMsgId = 0;
    /**
     * Session singleton, fetched in ReceiveMsg and onRegisterResult. The helpers use it for image
     * caches, the shared comment and album lists, blog data and the activity handlers.
     */
    private JSession jsession;
    /**
     * Assigned each time doVibrator passes its settings check.
     */
    private Vibrator mVibrator;
    /**
     * Last chat message built by getMSGItem, whatever its kind.
     */
    private MsgItem mItem;

    /**
     * Last toast built in ReceiveMsg; a new one is created for every toast-showing push.
     */
    private ToastNotice notice;


    /**
     * Recreated on every ShowNotification call to decide whether the lock screen must come first.
     */
    private LockPatternUtils lockPatternUtils;
    /**
     * Extras bundle shared by all helpers. They put their keys in it before ShowNotification adds
     * "fromPush" and, for most types, attaches it as "info". It is never cleared, so keys written
     * by earlier pushes on the same instance stay in it.
     */
    private Bundle pb = new Bundle();



    /**
     * Parses the envelope {"msg_type": int, "data": string} and dispatches on the type. For
     * example, {"msg_type":311,"data":"{...}"} takes the NEWDIARY branch. A type that is not
     * listed falls to default, and nothing is counted, toasted or posted for it.
     */
    public void ReceiveMsg(Context context, String rMessage) {
        mContext = context;
        jsession = JSession.getInstance();
        // Refreshed on every push, so MsgItems built later in this call carry the blog currently
        // held in the session.
        blogId = jsession.getblogId();
        try {
            JSONObject jmsg;
            String message = rMessage;
            if (message != null) {
                jmsg = new JSONObject(message);
                msgType = jmsg.getInt("msg_type");
                // The helpers parse "data" again with new JSONObject. With org.json, getString
                // also returns the text form when the value is a nested object, so either form
                // reaches them as JSON text.
                message = jmsg.getString("data");
                Log.i(TAG, "ReceiveMsg方法----msgType----" + msgType + "-----message-----" + message);

                // All six chat codes share one path: gotoListMSG, then a PUSH_GETNEWMSG toast. The
                // toast appears even when getMSGItem rejects the inner Type, because gotoListMSG
                // returns nothing to check.
                switch (msgType) {
                    case NEWMSG_TEXT:    //普通文本消息
                        gotoListMSG(message);
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
                        notice.Show();

                        break;
                    case NEWMSG_PIC:    //收到图片消息
                        gotoListMSG(message);
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
                        notice.Show();

                        break;
                    case NEWMSG_VOICE:    //收到语音消息
                        gotoListMSG(message);
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
                        notice.Show();

                        break;
                    case NEWMSG_POSITION:    //收到位置消息
                        gotoListMSG(message);
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
                        notice.Show();

                        break;
                    case NEWMSG_STATUS:    //收到状态消息
                        gotoListMSG(message);
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
                        notice.Show();

                        break;
                    case NEWMSG_EMOTION_GIF:    //收到动态表情消息
                        gotoListMSG(message);
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
                        notice.Show();

                        break;
                    // Invite pushes show the toast first, then count, then call NoticeInvite.
                    // There is no empty check here: an unparsable payload fails inside
                    // NoticeInvite, but the notification is still posted with the fixed title and
                    // text.
                    case RECIVE_INVITE:	        //收到邀请绑定博客
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETINVITE);
                        notice.Show();
                        UpdateNoReadTagNums();
                        NoticeInvite(context, message, msgType);

                        break;
                    case RECIVE_ACCEPT_INVITE:	//收到接受邀请消息
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETACCEPT_INVITE);
                        notice.Show();
                        UpdateNoReadTagNums();
                        NoticeInvite(context, message, msgType);

                        break;
                    // For content pushes the payload helper runs only when data is non-empty. The
                    // unread count and the toast follow either way, so empty data still counts but
                    // posts no notification.
                    case NEWDIARY:	                //收到新日记
                        if (message != null && message.length() > 0) {
                            NoticeDiary(message);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWDIARY);
                        notice.Show();

                        break;
                    case NEWPHOTO:	                //收到新照片
                        if (message != null && message.length() > 0) {
                            NoticePhoto(context, message);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWPHOTO);
                        notice.Show();

                        break;
                    case NEWALBUM:		            //收到新相册
                        if (message != null && message.length() > 0) {
                            NoticeAlbum(context, message);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWALBUM);
                        notice.Show();

                        break;
                    // A diary comment is saved into the session comment list by NoticeComment
                    // before the counter is raised.
                    case NEWCOMMENT_DIARY:		    //收到新日记评论
                        if (message != null && message.length() > 0) {
                            NoticeComment(context, message, NEWCOMMENT_DIARY);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_DIARY);
                        notice.Show();

                        break;
                    // Photo comments take the same steps as diary comments and show the same toast
                    // kind.
                    case NEWCOMMENT_PHOTO:		    //收到新照片评论
                        if (message != null && message.length() > 0) {
                            NoticeComment(context, message, NEWCOMMENT_PHOTO);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_DIARY);
                        notice.Show();

                        break;
                    // Modify pushes show no toast. Their notification is posted before the count
                    // is raised, and the payload is passed without an emptiness check.
                    case MODIFY_HEAD:	            //夫妻俩任意一方修改了头像
                        NoticeModify(context, message, msgType);
                        UpdateNoReadTagNums();
                        break;
                    case MODIFY_BLOG_LOGO:    //修改了博客的logo
                        NoticeModify(context, message, msgType);
                        UpdateNoReadTagNums();

                        break;
                    // NEWANSWER and NEWREPLY both go through NoticeAnswer, which always posts with
                    // type 451 (NEWREPLY). Both therefore open ReadQ, and they differ only in the
                    // toast kind.
                    case NEWANSWER:	            //收到新问题回复消息
                        if (message != null && message.length() > 0) {
                            NoticeAnswer(context, message);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWANSWER);
                        notice.Show();

                        break;
                    case NEWREPLY:	            //收到新回复消息
                        if (message != null && message.length() > 0) {
                            Log.i(TAG, "451----" + message);
                            NoticeAnswer(context, message);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWREPLY);
                        notice.Show();

                        break;
                    // Question and reply comments go through CacheComment inside NoticeComment,
                    // which takes its "Type" from the payload.
                    case NEWCOMMENT_Q:		        //自己的回答被新评论
                        if (message != null && message.length() > 0) {
                            NoticeComment(context, message, NEWCOMMENT_Q);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_Q);
                        notice.Show();

                        break;
                    case NEWCOMMENT_BBS:		    //自己的回复被新评论
                        if (message != null && message.length() > 0) {
                            NoticeComment(context, message, NEWCOMMENT_BBS);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_BBS);
                        notice.Show();

                        break;
                    // Likes pass their own code to NoticeZan. It becomes the notification type and
                    // sets "qType" in pb: 1 for NEWAGREE_Q, 2 otherwise.
                    case NEWAGREE_Q:		        //自己的回答被点赞
                        if (message != null && message.length() > 0) {
                            NoticeZan(context, message, NEWAGREE_Q);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_ANSWERZAN);
                        notice.Show();

                        break;
                    case NEWAGREE_BBS:		        //自己的回复被点赞
                        if (message != null && message.length() > 0) {
                            NoticeZan(context, message, NEWAGREE_BBS);
                        }
                        UpdateNoReadTagNums();
                        notice = new ToastNotice(context, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.PUSH_REPLYZAN);
                        notice.Show();

                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            // Only the envelope parsing above can throw to here, since every helper catches its
            // own JSON failures. A malformed envelope therefore produces no count, toast or
            // notification.
            e.printStackTrace();
        }
    }

    /**
     * When the home fragment activity is in front, it sends what = 0x5277 to the handler kept in
     * the session so that screen refreshes itself. Otherwise it raises the cached unread total. If
     * that handler is null, the push is neither signalled nor counted.
     */
    private void UpdateNoReadTagNums() {
        String className = getActiveName();
        // getActiveName returns a fully qualified class name, or "" when no task is reported; ""
        // falls to the counting branch.
        if (className.equals("cn.zalradex.Home_Fragment_Activity")) {//如果 当前打开的是这个Home_Fragment_Activity
            //那么发送 handler信息 通知NoticeFragment 的条目 刷新
            Log.i(TAG, "当前打开的 就是Home_Fragment_Activity界面 则需要刷新NoticeFragment");
            Message msg = new Message();
            msg.what = 0x5277;
            Handler handler = JSession.getInstance().getHomeFragmentActivityHandler();
            if (null != handler) {
                Log.i(TAG, "这个handler的定义呢？" + handler.getClass()
                        .getName());
                handler.sendMessage(msg);
            }
        } else {
            // The counter defaults to 0 when the key is absent, so the first counted push stores
            // 1; a stored 3 becomes 4.
            int tab_all_no_read_num = CacheUtils.getInteger(mContext, "TAG_TAB_ALL_NO_READ_NUM", 0);
            tab_all_no_read_num = tab_all_no_read_num + 1;
            CacheUtils.putInteger(mContext, "TAG_TAB_ALL_NO_READ_NUM", tab_all_no_read_num);
        }

    }

    /**
     * 表示注册 APP 获得 token 的结果回调
     *
     * @param context 上下文
     * @param errCode 错误码
     * @param registerResult 注册结果
     */
    @Override
    public void onRegisterResult(Context context, int errCode, XGPushRegisterResult registerResult) {
        // Only fetches the session singleton. The registration token and error code are not stored
        // or checked.
        jsession = JSession.getInstance();
    }
    @Override
    public void onUnregisterResult(Context context, int i) {

    }
    @Override
    public void onSetTagResult(Context context, int i, String s) {

    }
    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xGPushTextMessage) {
        // Only the custom key-value content is used; the push title and body are not read.
        String customContent =  xGPushTextMessage.getCustomContent();
        Log.i(TAG, "收到的推送消息onTextMessage----"+customContent);
        //获取自定义key-value
        if(customContent != null && customContent.length() != 0) {
            // An empty or null custom content ends handling here, before mContext or jsession are
            // set.
            ReceiveMsg(context, customContent);
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xGPushClickedResult) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xGPushShowedResult) {

    }

    // 通知头像或博客logo的修改
    private void NoticeModify(Context mContext, String modifyString, int mType) {
        // Title and content stay null for any code other than the two modify codes, and then no
        // notification is posted.
        String title = null;
        String content = null;
        switch (mType) {
            case MODIFY_BLOG_LOGO://夫妻俩任意一方修改了博客logo
                JSONObject modifyJson;
                try {
                    // Expected payload for a logo change: a JSON object whose "Logo" holds the new
                    // image URL.
                    modifyJson = new JSONObject(modifyString);
                    System.out.println(modifyString);
                    String bloghead_url = modifyJson.getString("Logo");
                    // getString throws when "Logo" is missing and never returns null, so the cache
                    // and session update only run for a present key.
                    if (bloghead_url != null) {
                        //触发了博客logo修改
                        //则把缓存中的 博客logo 清空
                        jsession.RemoveHeadCache(bloghead_url);
                        // The session's blog logo is replaced by the new URL after the cache entry
                        // for it is dropped.
                        jsession.setBlogLogo(bloghead_url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The notification strings are set after the try, so a malformed payload still
                // produces a notification.
                title = mContext.getString(R.string.app_name);
                content = mContext.getString(R.string.modify_bloglogo);
                break;
            case MODIFY_HEAD://夫妻俩任意一方修改了头像
                String tahead_url;
                try {
                    JSONObject info = new JSONObject(modifyString);
                    // A head change reads "Url". Unlike the logo case, it leaves the session's
                    // blog logo untouched.
                    tahead_url = info.getString("Url");
                    if (tahead_url != null) {
                        //触发了头像修改
                        //则把缓存中的 对方头像 清空
                        jsession.RemoveHeadCache(tahead_url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                title = mContext.getString(R.string.app_name);
                content = mContext.getString(R.string.modify_tahead);
                break;
        }

        if ((title != null) && (content != null)) {
            // Both modify codes reach ShowNotification: a head change opens Setting and a logo
            // change opens Home.
            ShowNotification(mContext, title, content, mType);
        }
    }

    /**
     * For RECIVE_INVITE it fills pb with "EmailorTel" and "taBlogId" for AcceptInvite. For
     * RECIVE_ACCEPT_INVITE it stores the accepted blog locally and updates the session. Title and
     * content are set before parsing, so either type posts a notification even when the payload is
     * bad.
     */
    private void NoticeInvite(Context mContext, String inviteString, int iType) {
        String title = null;
        String content = null;
        switch (iType) {
            case RECIVE_INVITE://收到邀请
                JSONObject inviteJson;

                // The invite title and text come from string resources and do not depend on the
                // payload.
                title = mContext.getString(R.string.recive_GETINVITE);
                content = mContext.getString(R.string.recive_FOR_ONE_BLOG);
                String email;
                String tel;
                String invite_blogId;
                String invite_showUserInfo;
                try {
                    inviteJson = new JSONObject(inviteString);
                    // The text of the "User" value is parsed again as its own object, which works
                    // whether it arrives nested or as a JSON string.
                    JSONObject userJson = new JSONObject(inviteJson.getString("User"));
                    email = userJson.optString("Email", null);
                    tel = userJson.optString("Tel", null);
                    // BlogId is read here as a string, while the accept case reads its BlogId as
                    // an int.
                    invite_blogId = userJson.optString("BlogId", null);
                    // A non-empty Email wins over Tel. optString returns null when Email, Tel or
                    // BlogId is missing, so the remaining values still go into pb.
                    if (email != null && email.length() > 0) {
                        invite_showUserInfo = email;
                    } else if (tel != null) {
                        invite_showUserInfo = tel;
                    } else {
                        invite_showUserInfo = "";
                    }
                    // Example: an Email of "" with no Tel key stores "" under "EmailorTel"; a
                    // non-empty Email is stored even when a Tel is present.
                    pb.putString("EmailorTel", invite_showUserInfo);
                    pb.putString("taBlogId", invite_blogId);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case RECIVE_ACCEPT_INVITE://收到接受消息  标识成功绑定
                JSONObject bloginfo;
                title = mContext.getString(R.string.recive_ACCEPT_INVITE_TITLE);
                content = mContext.getString(R.string.recive_GETACCEPT_INVITE);
                



                    try {

                        // The payload must hold every key read below. Any missing one throws
                        // before the database or the session is touched, leaving only the status
                        // update in the catch.
                        bloginfo = new JSONObject(inviteString);

                        // This overwrites the blogId field, so the BlogItem and the session both
                        // get the accepted blog's id.
                        blogId = bloginfo.getInt("BlogId");
                        int blog_boyId = bloginfo.getInt("BoyUserId");
                        int blog_girlId = bloginfo.getInt("GirlUserId");
                        String blog_name = bloginfo.getString("Name");
                        String love_words = bloginfo.getString("LoveWords");
                        String blog_logo = bloginfo.getString("Logo");
                        String createTime = bloginfo.getString("CreateTime");
                        String blog_theme = bloginfo.getString("Theme");
                        int show_logo = bloginfo.getInt("ShowLogo");
                        int show_achieve = bloginfo.getInt("ShowAchieve");
                        // Settings absent from the payload get fixed values: type 0, marry 0, all
                        // open and show-entry flags 0, page size 10, open_beneighbor 1, and an
                        // empty guestbook description.
                        int blog_type=0;
                        int blog_status=bloginfo.getInt("Status");
                        int blog_visitcount = bloginfo.getInt("Total");
                        String blog_domain = bloginfo.getString("SubDomain");
                        int marry=0;
                        int blog_vip = bloginfo.getInt("VIP");
                        int open_comment=0;
                        int open_view=0;
                        int open_album=0;
                        int show_albumentry=0;
                        int show_guestbookentry=0;
                        int page_size=10;
                        int open_beneighbor=1;
                        // "Status" must still be present, because getInt throws otherwise, but the
                        // value stored is always 1.
                        blog_status=1;
                        String guestbook_description="";
                        BlogItem bitem = new BlogItem(blogId, blog_boyId, blog_girlId, blog_domain, blog_name, love_words, blog_logo,
                                createTime, blog_theme, blog_type,blog_status,  blog_visitcount, marry, blog_vip,
                                open_comment, open_view, open_album, show_logo, show_albumentry,
                                show_guestbookentry, show_achieve, page_size, open_beneighbor,guestbook_description);
                        // The local database named "zalradex" is opened only for this single
                        // insert and closed right after.
                        DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");

                        db.insertBlogInfo(bitem);
                        db.close();
                        // The session is updated after the database write, so later reads of the
                        // session see the new blog id, name, logo and status 1.
                        jsession.setblogId(blogId);
                        jsession.setBlogStatus(1);
                        jsession.setBlogName(blog_name);
                        jsession.setBlogLogo(blog_logo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse failure the session is still marked with blog status 1, but
                        // no blog row or blog id is saved.
                        jsession.setBlogStatus(1);
                    }
                    break;
        }
        if ((title != null) && (content != null)) {
            ShowNotification(mContext, title, content, iType);
        }
    }
    private void NoticeComment(Context mContext, String message, int cType) {
        // Only the four comment codes set content. ShowNotification is called unconditionally
        // after the switch, so any other code would reach it with null content.
        String content = null;

        switch (cType) {
            case NEWCOMMENT_DIARY://日记评论
                content = mContext.getResources().getString(
                        R.string.recive_ACOMMENT_DIARY);
                String from = mContext.getResources()
                        .getString(R.string.from_DIARY);
                // Diary and photo comments go through SaveComment, which builds the item from post
                // fields. Question and reply comments go through CacheComment, which uses question
                // and answer fields.
                SaveComment(message, cType);
                break;
            case NEWCOMMENT_PHOTO://照片评论
                content = mContext.getResources().getString(
                        R.string.recive_ACOMMENT_PHOTO);
                from = mContext.getResources().getString(
                        R.string.from_ALBUM);
                SaveComment(message, cType);
                break;
            case NEWCOMMENT_Q:
                content = mContext.getResources().getString(
                        R.string.recive_ACOMMENT_Q);
                from = mContext.getResources().getString(
                        R.string.from_BBS);
                CacheComment(message);
                break;
            case NEWCOMMENT_BBS:
                content = mContext.getResources().getString(
                        R.string.recive_ACOMMENT_BBS);
                from = mContext.getResources().getString(
                        R.string.from_BBS);
                CacheComment(message);
                break;
            default:
                break;

        }


        // The title joins two string resources, the app name and the received-message text, with
        // no separator.
        String title = mContext.getString(R.string.app_name)+mContext.getString(R.string.recive_GETAMESSAGE);
        // cType is passed as the type, so diary and photo comments open ListComment under their
        // own sound and vibration settings.
        ShowNotification(mContext, title, content, cType);
    }

    /**
     * The payload needs CommentId, Content, PostId, UserId, ParentId, Status, CreateTime, Head,
     * Name, Type and From. Example: PostId 42 under NEWCOMMENT_DIARY gives pb Type 1, DiaryId 42,
     * position -1, ShortContent "" and from 9. A missing key throws before anything is added or
     * put.
     */
    private void SaveComment(String message, int cType){
        try {
            JSONObject c = new JSONObject(message);
            CommentItem citem = new CommentItem(c.getInt("CommentId"), c.getString("Content"), c.getInt("PostId"), c.getInt("UserId"),
                    c.getInt("ParentId"), c.getInt("Status"), c.getString("CreateTime"), c.getString("Head"), 0,
                    c.getString("Name"), c.getInt("Type"), c.getInt("From"));
            // The comment is appended to the session's shared list; the list is not cleared here,
            // so repeated pushes accumulate in it.
            jsession.getCommentList().add(citem);
            switch (cType) {
                case NEWCOMMENT_DIARY://日记评论
                    // Type 1 marks a diary and Type 2 a photo. Only the diary case clears
                    // ShortContent; the photo case puts PhotoId instead of DiaryId.
                    pb.putInt("Type", 1);
                    pb.putInt("DiaryId", c.getInt("PostId"));
                    pb.putInt("position", -1);
                    pb.putString("ShortContent", "");
                    pb.putInt("from", 9);
                    break;
                case NEWCOMMENT_PHOTO://照片评论
                    pb.putInt("Type", 2);
                    pb.putInt("PhotoId", c.getInt("PostId"));
                    pb.putInt("position", -1);
                    pb.putInt("from", 9);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The payload needs QCommentId, Details, QuestionId, AnswerId, UserId, ParentId, Status,
     * AddTime, Head, Name and From, then Type. The constructor gets a fixed 1 in place of a
     * payload value.
     */
    private void CacheComment(String message){
        try {
            JSONObject c = new JSONObject(message);
            CommentItem citem = new CommentItem(c.getInt("QCommentId"), c.getString("Details"), c.getInt("QuestionId"),
                    c.getInt("AnswerId"), c.getInt("UserId"), c.getInt("ParentId"), c.getInt("Status"), c.getString("AddTime"),
                    c.getString("Head"), c.getString("Name"), 1, c.getInt("From"));
            jsession.getCommentList().add(citem);
            // Type is read only after the comment is added, so a payload without it leaves the
            // comment in the list with pb unchanged.
            int qtype = c.getInt("Type");
            System.out.println("pushtype " + qtype);
            // Unlike SaveComment, the pb Type here comes straight from the payload.
            pb.putInt("Type", qtype);
            // AnswerId and QId are read back from the built item rather than from the JSON.
            pb.putInt("AnswerId", citem.getAnswerId());
            pb.putInt("QId", citem.getQuestionId());
            pb.putString("ShortContent", "");
            pb.putInt("position", -1);
            pb.putInt("from", 9);//消息来源
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    //新图片消息
    private void NoticePhoto(Context mContext, String photoString) {
        // position 0 and from 9 are put before parsing, so they stay in pb even when parsing fails
        // and no notification is posted.
        if (photoString != null) {
            JSONObject p;
            pb.putInt("position", 0);
            pb.putInt("from", 9);//消息来源
            try {
                p = new JSONObject(photoString);
                // The photo is tagged with the session's current blog id and a comment count of 0.
                int BlogId = JSession.getInstance().getblogId();
                int commentCnt = 0;
                PhotoItem pi = new PhotoItem(p.getInt("PhotoId"), p.getString("Content"), p.getInt("UserId"),
                        p.getInt("AlbumId"), p.getInt("Status"), p.getString("CreateTime"), p.getString("mUrl"),
                        p.getString("rUrl"), BlogId, commentCnt, p.getInt("Type"), p.getInt("From"), p.getInt("OpenComment"), p.getInt("OpenView"));
                // The session's temporary album list is left with this one photo at index 0, the
                // same value put under "position".
                JSession.getInstance().getAlbumTemp().clear();
                JSession.getInstance().getAlbumTemp().add(pi);
                // 312 equals NEWPHOTO (0x138), so the notification opens LookPhotoInAlbum with pb.
                ShowNotification(mContext, mContext.getResources().getString(R.string.from_ALBUM), mContext.getResources().getString(R.string.recive_APHOTO), 312);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //问题与回复类的
    private void NoticeAnswer(Context mContext, String message) {
        // The raw payload is passed on unparsed under "message". 451 equals NEWREPLY (0x1C3), so
        // every answer or reply push opens ReadQ through that branch and shares request code 451.
        if (message != null) {
            pb.putString("message", message);
            pb.putInt("from", 9);//消息来源
            pb.putInt("position", -1);
            ShowNotification(mContext, mContext.getResources().getString(R.string.from_BBS), mContext.getResources().getString(R.string.recive_AANSWER), 451);
        }

    }

    //问题与回复给我赞了类的
    private void NoticeZan(Context mContext, String message, int zType) {
        // The raw payload goes under "message" with from 10, where the other push paths use 9.
        // Example: NEWAGREE_BBS gives qType 2, REPLY_ZAN text and a notification of type 0x1C5.
        if (message != null) {

            pb.putString("message", message);
            pb.putInt("from", 10);//消息来源
            pb.putInt("position", -1);
            pb.putInt("qType", (zType == NEWAGREE_Q) ? 1 : 2);

            String content = null;
            if (zType == NEWAGREE_Q) {
                content = mContext.getResources().getString(R.string.recive_ANSWER_ZAN);
            } else if (zType == NEWAGREE_BBS) {
                content = mContext.getResources().getString(R.string.recive_REPLY_ZAN);
            }

            // A code other than the two like codes would post with an empty body, since null
            // content is replaced by "".
            ShowNotification(mContext, mContext.getResources().getString(R.string.from_BBS), (content == null ? "" : content), zType);
        }

    }

    //新建相册消息
    private void NoticeAlbum(Context mContext, String albumString) {
        // The payload is not read. 313 equals NEWALBUM (0x139), so ListAlbum opens with whatever
        // pb currently holds.
        ShowNotification(mContext, mContext.getResources().getString(R.string.from_ALBUM), mContext.getResources().getString(R.string.recive_AALBUM), 313);


    }

    //新建日记通知
    private void NoticeDiary(String diaryString) {
        // Needs "ShortContent" and "PostId". ShortContent becomes the notification body, and 311
        // equals NEWDIARY (0x137), which opens ListDIARY with DiaryId in pb. A missing key means
        // no notification, while ReceiveMsg still counts and toasts.
        JSONObject d;
        try {

            d = new JSONObject(diaryString);
            String content = d.getString("ShortContent");
            noticeDiaryId = d.getInt("PostId");
            pb.putInt("DiaryId", noticeDiaryId);

            ShowNotification(mContext, mContext.getResources().getString(R.string.recive_ADIARY), (content == null ? "" : content), 311);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean  getMSGItem(String msgj) throws JSONException {
        // Parses one chat message, builds its MsgItem and posts its notification. It returns true
        // only for inner Type 1 to 6, and throws JSONException on a missing key, which gotoListMSG
        // catches.
        JSONObject j = new JSONObject(msgj);
        MsgItem msgreceived=null;
        // The database is opened before any key is read and is closed after the switch.
        DatabaseHelper db=new DatabaseHelper(mContext,"zalradex");
        int userId = j.getInt("SendUserId");
        Log.i(TAG, "发送者用户id："+userId);
        String[] str = new String[]{String.valueOf(userId)};

        // The gender stored on the item is derived from the session user's gender.
        int gender = jsession.getuserGender();
        Log.i(TAG, "发送者用户gender："+gender);
        int c = j.getInt("Type");
        int msgId = j.getInt("Id");
        String createTime = j.getString("SendTime");

        // A user gender of 1 gives 2, and any other value gives 1. Example: 2 becomes 1 and 0 also
        // becomes 1.
        gender = (gender==1)?2:1;
        Log.i(TAG,"接收到的消息类型："+c );
        // Inner Type n posts with notification type 200 + n; for example Type 5 (status) posts
        // 205, which is NEWMSG_STATUS and opens ListMSG.
        switch (c) {
            case 1:	//普通文本消息
                String content = j.getString("Content");

                Log.i(TAG, "保存到数据库中的msgId----"+msgId);
                msgreceived = new MsgItem(null,userId,  content, createTime, msgId, gender, 1,1,blogId);
                mItem=msgreceived;
                // Text messages use their content as the notification body; most other kinds use a
                // fixed string.
                ShowNotification(mContext, mContext.getResources().getString(R.string.recive_ATEXTMSG), content, 201);

                break;
            case 2:	//收到图片消息
                String url = j.getString("Content");
                int photoId = j.getInt("PhotoId");
                // Only picture messages are written to the database here, through saveToPhotosDB;
                // the other kinds are kept only in mItem.
                msgreceived = new MsgItem(null,userId, url, createTime, msgId, gender, photoId, 2,1,blogId,2);
                db.saveToPhotosDB(msgreceived);
                mItem=msgreceived;
                ShowNotification(mContext, mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.recive_APICMSG), 202);

                break;
            case 3:	//收到语音消息
                // Voice messages also need "S". The constructor form used here takes no gender.
                int s = j.getInt("S");
                String urlv = j.getString("Content");
                msgreceived = new MsgItem(null,userId, urlv, msgId, s, 3, createTime,1,blogId);
                mItem=msgreceived;
                ShowNotification(mContext, mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.recive_AVOICEMSG), 203);

                break;
            case 4:	//收到位置消息
                String position = j.getString("Content");
                msgreceived = new MsgItem(null,userId,  position,createTime, msgId, gender, 4,1,blogId);
                mItem=msgreceived;
                ShowNotification(mContext, mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.recive_APOSITIONMSG), 204);
                break;
            case 5:	//收到状态消息
                String status = j.getString("Content");
                msgreceived = new MsgItem(null,userId, status, createTime, msgId, gender, 5,1,blogId);
                mItem=msgreceived;
                ShowNotification(mContext, mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.recive_ASTATUSMSG), 205);
                break;
            case 6:	//收到动态表情消息
                String econtent = j.getString("Content");
                msgreceived = new MsgItem(null,userId, econtent, createTime, msgId, gender, 6,1,blogId);
                mItem=msgreceived;
                // GIF messages, like text, show their content as the notification body.
                ShowNotification(mContext, mContext.getResources().getString(R.string.recive_AGIFMSG), econtent, 206);


                break;
        }
        db.close();
        // An unknown inner Type leaves msgreceived null, so false is returned and gotoListMSG
        // stops without refreshing or counting.
        return (msgreceived != null);

    }
    private void gotoListMSG(String msgj) {
        // If parsing fails or the Type is unknown, handling stops here: nothing is signalled to a
        // screen and the unread counter does not change.
        try {
            if(!getMSGItem(msgj))
                return;

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String className = getActiveName();
        // With the chat screen in front, what = 0x83E is sent to the message handler kept in the
        // session so the list updates.
        if (className.equals("cn.zalradex.ListMSG")) {//如果 当前打开的是这个ListMSG
            //那么发送 handler信息 通知ListMSG 刷新界面
            Log.i(TAG, "当前打开的 就是ListMSG界面 则需要更新adpater");
            Message msg = new Message();
            msg.what = 0x83E;
            Handler handler = JSession.getInstance().getMsgHandler();
            if (null != handler) {
                Log.i(TAG, "这个handler的定义呢？" + handler.getClass().getName());
                handler.sendMessage(msg);
            }
        }

        // This check is separate from the one above. With ListMSG in front the else branch also
        // runs, so the unread counter rises (for example from 2 to 3) while the chat screen gets
        // its refresh message.
        if (className.equals("cn.zalradex.Home_Fragment_Activity")) {	//如果 当前打开的是这个Home_Fragment_Activity
            //那么发送 handler信息 通知NoticeFragment 的条目 刷新
            Log.i(TAG, "当前打开的 就是Home_Fragment_Activity界面 则需要刷新NoticeFragment");
            Message msg = new Message();
            msg.what = 0x5277;
            Handler handler = JSession.getInstance().getHomeFragmentActivityHandler();
            if (null != handler) {
                Log.i(TAG, "这个handler的定义呢？" + handler.getClass().getName());
                handler.sendMessage(msg);
            }
        } else {
            int tab_all_no_read_num = CacheUtils.getInteger(mContext, "TAG_TAB_ALL_NO_READ_NUM", 0);
            tab_all_no_read_num = tab_all_no_read_num + 1;
            CacheUtils.putInteger(mContext, "TAG_TAB_ALL_NO_READ_NUM", tab_all_no_read_num);
        }
    }
    public void ShowNotification(Context context, String mTitle, String mContent, int type) {

        // This plain Notification only holds contentIntent and is passed to doSound. The
        // notification actually posted is built later with NotificationCompat.
        Notification notification = new Notification();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // "fromPush" is added for every type, but pb reaches the activity only in the branches
        // that call putExtra("info", pb).
        pb.putBoolean("fromPush", true);
        Intent intent = new Intent();
        lockPatternUtils = new LockPatternUtils(context);
        String className = getActiveName();
        // While the lock pattern is active, every type opens LockScreen with no extras and uses
        // the general message setting for vibration and sound.
        if (lockPatternUtils.isLocking()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(context, LockScreen.class);
            doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
            doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification,   context);
        } else {
            // Chat codes 201 to 206 open ListMSG with no extras.
            switch (type) {
                case NEWMSG_TEXT:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListMSG.class);
                    Log.i(TAG, "准备跳转到ListMSG.class");
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification,   context);

                    break;
                case NEWMSG_PIC:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListMSG.class);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification,   context);

                    break;
                case NEWMSG_VOICE:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListMSG.class);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification,   context);

                    break;
                case NEWMSG_POSITION:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListMSG.class);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification,   context);

                    break;
                case NEWMSG_STATUS:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListMSG.class);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification,   context);

                    break;
                case NEWMSG_EMOTION_GIF:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListMSG.class);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification,   context);

                    break;
                // An invite opens AcceptInvite with "EmailorTel" and "taBlogId" in pb. The
                // no-argument doSound plays without consulting the sound settings.
                case RECIVE_INVITE:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, AcceptInvite.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
                    doSound();

                    break;
                // An accepted invite opens Setting without extras, after NoticeInvite has already
                // stored the blog.
                case RECIVE_ACCEPT_INVITE:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, Setting.class);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification,   context);
                    break;
                // A head change opens Setting and a logo change opens Home. Both vibrate under the
                // question-reply setting and sound under the new-photo setting.
                case MODIFY_HEAD:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, Setting.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHPHOTONEW, notification,   context);

                    break;
                case MODIFY_BLOG_LOGO:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, Home.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHPHOTONEW, notification,   context);

                    break;

                // Diary, photo and album pushes each open their own list or viewer with pb and use
                // their own setting key for vibration and sound.
                case NEWDIARY:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListDIARY.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHDIARYNEW);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHDIARYNEW, notification,   context);
                    break;
                case NEWPHOTO:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, LookPhotoInAlbum.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHPHOTONEW);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHPHOTONEW, notification,   context);
                    break;
                case NEWALBUM:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListAlbum.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHALBUMNEW);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHALBUMNEW, notification,   context);
                    break;
                // All four comment kinds open ListComment: diary and photo comments with their own
                // settings, question and reply comments with the NOTICE_PUSHQCOMMENT setting.
                case NEWCOMMENT_DIARY:
                    System.out.println("new diary comment");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListComment.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHDIARYCOMMENT);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHDIARYCOMMENT, notification,   context);
                    break;
                case NEWCOMMENT_PHOTO:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListComment.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHPHOTOCOMMENT);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHPHOTOCOMMENT, notification,   context);
                    break;
                // Answers, replies and likes open ReadQ under the NOTICE_PUSHQREPLY setting.
                // Because NoticeAnswer posts with 451, answer pushes arrive through the NEWREPLY
                // branch.
                case NEWANSWER:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ReadQ.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHQREPLY, notification,   context);
                    break;

                case NEWCOMMENT_Q:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListComment.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQCOMMENT);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHQCOMMENT, notification,   context);
                    break;

                case NEWAGREE_Q:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ReadQ.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHQREPLY, notification,   context);
                    break;

                case NEWREPLY:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ReadQ.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHQREPLY, notification,   context);
                    break;
                case NEWCOMMENT_BBS:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ListComment.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQCOMMENT);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHQCOMMENT, notification,   context);
                    break;

                case NEWAGREE_BBS:
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(context, ReadQ.class);
                    intent.putExtra("info", pb);
                    doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
                    doSound(ModeType.SET_TYPE.NOTICE_PUSHQREPLY, notification,   context);
                    break;
            }

        }
        // Each push type uses its own request code with FLAG_UPDATE_CURRENT. Intents that target
        // the same activity class match no matter what their extras hold, so only a newer push of
        // the same type rewrites the extras of an earlier, still visible notification.
        PendingIntent pIntent = PendingIntent.getActivity(context, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder below copies this PendingIntent, so a tap opens the activity chosen above.
        notification.contentIntent = pIntent;

        // The id taken from the session is only stored back unchanged after posting.
        notifyid = jsession.getNotifyid();
        // 当前正在聊天界面时，聊天消息不再弹出通知
        if( !(className.equals("cn.zalradex.ListMSG") && (msgType==NEWMSG_TEXT || msgType==NEWMSG_EMOTION_GIF
				|| msgType==NEWMSG_PIC || msgType==NEWMSG_POSITION || msgType==NEWMSG_STATUS || msgType==NEWMSG_VOICE))) {
            // The session singleton is passed as the Context for building the notification.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(JSession.getInstance())
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(mTitle)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(mContent))
                    .setContentText("赶紧打开")
                    .setAutoCancel(true);

            mBuilder.setContentIntent(notification.contentIntent);

            // The notification id is msgType, so a newer push of the same type replaces the older
            // entry. For example, two diary pushes leave one notification with id 311.
            notificationManager.notify(msgType, mBuilder.build());
        }
        jsession.setNotifyid(notifyid);
    }

    /**
     * Returns the fully qualified class name of the top activity in the front task, which the
     * callers compare with literal names, or "" when no task is reported.
     */
    private String getActiveName() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        //该 List 的第 0 位就是存储的最新的 Activity，即用户当前看到的 Activity
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        // getRunningTasks(1) returns at most the front task. Since Android 5.0 the call only
        // reports the caller's own tasks, so with none of them open no screen of the app is in front.
        if (runningTaskInfos.isEmpty()) return "";
        ActivityManager.RunningTaskInfo info = runningTaskInfos.get(0);
        // topActivity is the activity currently shown at the top of that task.
        String className = info.topActivity.getClassName();//类名
        return className;
    }

    /**
     * Plays the notice_msg sound through mContext with no settings check, and releases the player
     * once playback completes.
     */
    public void doSound() {
        MediaPlayer mp = MediaPlayer.create(mContext, R.raw.notice_msg);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }

        });
    }


    /**
     * Plays the same notice_msg sound, but only when checkSound allows the given category. The
     * player is released on completion, so each call uses a fresh MediaPlayer.
     */
    public void doSound(ModeType.SET_TYPE type, Notification notification,  Context context) {
        if (checkSound(type)) {
            MediaPlayer mp = MediaPlayer.create(mContext, R.raw.notice_msg);
            mp.start();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }

            });
        }
    }

    /**
     * Vibrates with the pattern below when checkVibrator allows the given category, using the
     * application context's vibrator service.
     */
    public void doVibrator(ModeType.SET_TYPE type) {
        if (checkVibrator(type)) {
            mVibrator = (Vibrator) mContext.getApplicationContext()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            // With the Android pattern form, 500 ms of delay is followed by 1000 ms of vibration;
            // -1 means the pattern is not repeated.
            long[] pattern = {500, 1000};
            mVibrator.vibrate(pattern, -1);
        }
    }


    /**
     * Returns false when the master NOTICE_OPENSOUND switch is off. Otherwise it returns the
     * per-category key, and categories without a key default to true. Example: master on with
     * NOTICE_PUSHDIARYNEW off keeps diary pushes silent.
     */
    public boolean checkSound(ModeType.SET_TYPE type) {

        boolean opensound = false;
        try {
            // NoticeSet is loaded on first use through getNoticeSet and then reused by both
            // checks.
            if (SettingKeyValue.NoticeSet == null) {
                SettingKeyValue.getInstance();
                SettingKeyValue.getInstance().getNoticeSet(mContext);
            }
            if (SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSOUND")) {
                switch (type) {
                    case NOTICE_PUSHDIARYNEW:			//日记更新通知
                        opensound = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYNEW");
                        break;
                    case NOTICE_PUSHDIARYCOMMENT:		//日记评论通知
                        opensound = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYCOMMENT");

                        break;
                    case NOTICE_PUSHPHOTONEW:			//照片更新通知
                        opensound = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTONEW");
                        break;
                    case NOTICE_PUSHPHOTOCOMMENT:		//照片评论通知
                        opensound = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
                        break;
                    case NOTICE_PUSHALBUMNEW:			//相册更新通知
                        opensound = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHALBUMNEW");
                        break;
                    case NOTICE_PUSHMSG:				//消息通知
                        opensound = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHMSG");
                        break;
                    case NOTICE_PUSHQREPLY:				//问答回复:
                        opensound = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQREPLY");
                        break;
                    case NOTICE_PUSHQCOMMENT:			//回复评论:
                        opensound = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQCOMMENT");
                        break;
                    default:
                        opensound = true;
                        break;
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException while reading the settings is logged, and the sound stays
            // off.
            e.printStackTrace();
        }
        return opensound;
    }

    /**
     * Uses the same category mapping as checkSound, but behind the master NOTICE_OPENSHAKE switch.
     * Example: shake on with NOTICE_PUSHMSG on allows vibration for chat pushes.
     */
    public boolean checkVibrator(ModeType.SET_TYPE type) {
        if (SettingKeyValue.NoticeSet == null) {
            SettingKeyValue.getInstance();
            SettingKeyValue.getInstance().getNoticeSet(mContext);
        }
        boolean switchchecked = false;
        if (SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSHAKE")) {

            switch (type) {
                case NOTICE_PUSHDIARYNEW:			//日记更新通知
                    switchchecked = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYNEW");
                    break;
                case NOTICE_PUSHDIARYCOMMENT:		//日记评论通知
                    switchchecked = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYCOMMENT");

                    break;
                case NOTICE_PUSHPHOTONEW:			//照片更新通知
                    switchchecked = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTONEW");
                    break;
                case NOTICE_PUSHPHOTOCOMMENT:		//照片评论通知
                    switchchecked = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
                    break;

                case NOTICE_PUSHALBUMNEW:			//相册更新通知
                    switchchecked = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHALBUMNEW");
                    break;

                case NOTICE_PUSHMSG:				//消息通知
                    switchchecked = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHMSG");
                    break;
                case NOTICE_PUSHQREPLY:				//问答回复:
                    switchchecked = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQREPLY");
                    break;
                case NOTICE_PUSHQCOMMENT:			//回复评论:
                    switchchecked = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQCOMMENT");
                    break;
                default:
                    // Categories without their own key vibrate whenever the master shake switch is
                    // on.
                    switchchecked = true;
                    break;
            }
        }
        return switchchecked;
    }


}
