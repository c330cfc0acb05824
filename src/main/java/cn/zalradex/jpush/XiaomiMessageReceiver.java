/*
 * Receives MiPush pass-through messages, decodes a JSON envelope of a numeric msg_type and a data
 * string, and turns each known type into some mix of local updates, an in-app toast, an
 * unread-badge update and a system notification that opens a matching screen. ReceiveMsg must run
 * first on an instance: it sets mContext, jsession, blogId and msgType, which the Notice helpers,
 * ShowNotification and getActiveName read. Helpers put data for the opened screen into the shared
 * Bundle pb before calling ShowNotification. ShowNotification attaches pb, plays sound and
 * vibration, and posts unless a chat message arrives while ListMSG is on top. A successful
 * registration starts a thread that reports the registration id.
 */
package cn.zalradex.jpush;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.zalradex.Home;
import cn.zalradex.ListAlbum;
import cn.zalradex.ListDIARY;
import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.Setting;
import cn.zalradex.Threads.SetOnlineRunnable;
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

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A PushMessageReceiver subclass that keeps per-push state in instance fields, so the order in
 * which its methods run on one instance matters; the static nested mHandler class shares its name
 * with the Handler field declared below.
 */
public class XiaomiMessageReceiver extends PushMessageReceiver {

	public static final String TAG = "MIUI_PushReceiver";
	private String mRegId;
	private String mCommand;
	private String mTopic;
	private String mMessage;
	private long mResultCode = -1;
	private ToastNotice notice;

	private String mStartTime;
	private String mEndTime;
	private String mReason;

	private MsgItem mItem = null;

	/**
	 * msg_type codes for chat messages; ReceiveMsg sends all six through gotoListMSG, and
	 * ShowNotification opens ListMSG for each of them and hides the notification when ListMSG is
	 * already on top.
	 */
	private static final int NEWMSG_TEXT = 201;
	private static final int NEWMSG_PIC = 202;
	private static final int NEWMSG_VOICE = 203;
	private static final int NEWMSG_POSITION = 204;
	private static final int NEWMSG_STATUS = 205;
	private static final int NEWMSG_EMOTION_GIF = 206;
	
	/**
	 * Codes for invitations, replies and avatar changes; ShowNotification switches on these same
	 * values to pick the screen a tap opens.
	 */
	private static final int RECIVE_ACCEPT_INVITE = 302;
	private static final int RECIVE_INVITE = 306;
	private static final int NEWREPLY = 451;
	private static final int MODIFY_BLOG_LOGO = 305;
	private static final int MODIFY_HEAD = 317;
	
	/**
	 * Codes for new diaries, photos, albums, comments, answers and likes; whichever code is passed
	 * to ShowNotification also becomes the PendingIntent request code.
	 */
	private static final int NEWDIARY = 311;
	private static final int NEWPHOTO = 312;
	private static final int NEWALBUM = 313;
	private static final int NEWCOMMENT_DIARY = 314;
	private static final int NEWCOMMENT_PHOTO = 315;
	private static final int NEWANSWER = 401;
	private static final int NEWCOMMENT_Q = 402;
	private static final int NEWAGREE_Q = 403;
	private static final int NEWCOMMENT_BBS = 452;
	private static final int NEWAGREE_BBS = 453;
	
	/**
	 * Current blog id: loaded from the session at the start of ReceiveMsg, replaced by BlogId when
	 * an accepted invitation is parsed, and stored into every chat MsgItem built by getMSGItem.
	 */
	private int blogId = 0;
	/**
	 * Holds the session's notify id while ShowNotification runs; it is read from jsession and
	 * written back to it there.
	 */
	private int notifyid = 0;
	/**
	 * msg_type of the push being handled, set by ReceiveMsg. ShowNotification reads this field,
	 * not its own type argument, both for the ListMSG suppression check and as the notification
	 * id, so pushes with the same msg_type replace each other in the status bar.
	 */
	private int msgType = 0;
	/**
	 * PostId of the latest new-diary push, set by NoticeDiary alongside the DiaryId extra.
	 */
	private int noticeDiaryId = 0;
	private int noticeMsgId = 0;
	/**
	 * Extras shared by all notification paths: helpers add keys, and ShowNotification adds
	 * fromPush and attaches the whole Bundle as the info extra for most target screens. No method
	 * here removes keys, so values from an earlier push handled by the same instance remain.
	 */
	private Bundle pb = new Bundle();
	private String mAlias;
	private String mAccount;

	/**
	 * jsession and mContext are assigned only in ReceiveMsg; the helpers, getActiveName and the
	 * sound, vibration and settings checks depend on that having happened on this instance.
	 */
	private JSession jsession;
	private Context mContext;
	private Vibrator mVibrator;
	/**
	 * Recreated on each ShowNotification call to check whether the lock screen is active.
	 */
	private LockPatternUtils lockPatternUtils;
	/**
	 * Home activity handler handed to SetOnlineRunnable after registration; this is the field, not
	 * the nested mHandler class.
	 */
	private Handler mHandler;

	/**
	 * 收到msg 统一处理--
	 * 
	 * */
	public void ReceiveMsg(Context context, String rMessage) {
		// Context and session are captured before parsing because every helper called from the
		// switch reads these fields rather than taking them as arguments.
		this.mContext = context;
		this.jsession = JSession.getInstance();
		blogId = jsession.getblogId();
		String message = rMessage;
		if (message != null) {
			try {
				// The envelope must have an int msg_type and a string data; if either is missing,
				// JSONException jumps to the catch and nothing is shown. For an envelope with
				// msg_type 312, msgType becomes 312 and message becomes the inner data text handed
				// to NoticePhoto.
				JSONObject jmsg = new JSONObject(message);
				msgType = jmsg.getInt("msg_type");
				message = jmsg.getString("data");
				Log.i(TAG, "ReceiveMsg方法----msgType----" + msgType+ "-----message-----"+message);
				// The session object doubles as a Context; toasts and NoticeModify use it instead
				// of the receiver's context argument.
				Context jcontent = JSession.getInstance();

				switch (msgType) {
				// Chat cases toast even when gotoListMSG could not parse the data, and they skip
				// UpdateNoReadTagNums; gotoListMSG only messages the home screen when it is on
				// top, so the stored unread counter is not bumped for chats.
				case NEWMSG_TEXT:
					this.gotoListMSG(message);
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
					notice.Show();
					break;

				case NEWMSG_PIC:
					this.gotoListMSG(message);
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
					notice.Show();
					break;

				case NEWMSG_VOICE:
					this.gotoListMSG(message);
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
					notice.Show();
					break;

				case NEWMSG_POSITION:
					this.gotoListMSG(message);
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
					notice.Show();
					break;

				case NEWMSG_STATUS:
					this.gotoListMSG(message);
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
					notice.Show();
					break;

				case NEWMSG_EMOTION_GIF:
					this.gotoListMSG(message);
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG);
					notice.Show();
					break;

				// The toast and badge update run before NoticeInvite, so they happen even if the
				// invitation data fails to parse.
				case RECIVE_ACCEPT_INVITE:	//接受
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETACCEPT_INVITE);
					notice.Show();
					UpdateNoReadTagNums();
					
					this.NoticeInvite(context, message, msgType);
					break;

				// An empty data string skips the notification but still updates the badge and
				// shows the toast; for example, data of "" gives no status-bar entry, only the
				// toast.
				case NEWANSWER:	//新回答
					if (message != null&&message.length()>0) {
						this.NoticeAnswer(context, message);
					}
					UpdateNoReadTagNums();
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWANSWER);
					notice.Show();
					break;

				case NEWCOMMENT_Q:	//问答评论
					if (message != null&&message.length()>0) {
						this.NoticeComment(context, message, NEWCOMMENT_Q);
					}
					UpdateNoReadTagNums();
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_Q);
					notice.Show();
					break;

				case NEWCOMMENT_BBS:	//小百科评论
					if (message != null&&message.length()>0) {
						this.NoticeComment(context, message, NEWCOMMENT_BBS);
					}
					UpdateNoReadTagNums();
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_BBS);
					notice.Show();
					break;

				case NEWDIARY:	//新的日记
					if (message != null&&message.length()>0) {
						this.NoticeDiary(message);
					}
					UpdateNoReadTagNums();
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWDIARY);
					notice.Show();
					break;

				case NEWPHOTO:	//新图片
					if (message != null&&message.length()>0) {
						this.NoticePhoto(context, message);
					}
					UpdateNoReadTagNums();
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWPHOTO);
					notice.Show();
					break;

				case NEWALBUM:	//新相册
					if (message != null&&message.length()>0) {
						this.NoticeAlbum(context, message);
					}
					UpdateNoReadTagNums();
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWALBUM);
					notice.Show();
					break;

				case NEWCOMMENT_DIARY:	//日记评论
					if (message != null&&message.length()>0) {
						this.NoticeComment(context, message, NEWCOMMENT_DIARY);
					}
					UpdateNoReadTagNums();
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_DIARY);
					notice.Show();
					break;

				// Photo comments reuse the diary-comment toast type; only the notification text
				// and target differ.
				case NEWCOMMENT_PHOTO:	//图片评论
					if (message != null&&message.length()>0) {
						this.NoticeComment(context, message, NEWCOMMENT_PHOTO);
					}
					UpdateNoReadTagNums();
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_DIARY);
					notice.Show();
					break;

				case NEWAGREE_Q:	//新赞
					if (message != null&&message.length()>0) {
						this.NoticeZan(context, message, NEWAGREE_Q);
					}
					
					UpdateNoReadTagNums();
					
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_ANSWERZAN);
					notice.Show();
					break;

				case NEWAGREE_BBS:	//新赞
					if (message != null&&message.length()>0) {
						this.NoticeZan(context, message, NEWAGREE_BBS);
					}
					
					UpdateNoReadTagNums();
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_REPLYZAN);
					notice.Show();
					break;

				// Replies share NoticeAnswer with new answers, so both post under the NEWREPLY
				// type.
				case NEWREPLY:	//百科回答
					if (message != null&&message.length()>0) {
						this.NoticeAnswer(context, message);
					}
					
					UpdateNoReadTagNums();
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWREPLY);
					notice.Show();
					break;

				// Avatar changes show no toast; NoticeModify receives the session Context, and its
				// notification shows even when the URL can't be parsed.
				case MODIFY_BLOG_LOGO:	//blog头像
					this.NoticeModify(jcontent, message, msgType);
					UpdateNoReadTagNums();
					break;

				case MODIFY_HEAD:	//ta头像
					this.NoticeModify(jcontent, message, msgType);
					UpdateNoReadTagNums();
					break;

				// Same order as an accepted invitation: toast and badge first, then parsing and
				// the notification in NoticeInvite.
				case RECIVE_INVITE:	//邀请
					notice = new ToastNotice(jcontent, 48, ModeType.TOASTNOTICE_TYPE.PUSH_GETINVITE);
					notice.Show();
					UpdateNoReadTagNums();
					
					this.NoticeInvite(context, message, msgType);
					
					break;

				// Unknown codes are dropped with no toast, badge change or notification.
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 透传消息的处理
	 **/
	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		// All parsing happens in ReceiveMsg on this same instance.
		Log.i(TAG, "透传模式---" + message.toString());
		String msgContent = message.getContent();
		this.ReceiveMsg(context, msgContent);
	}

	/**
	 * 通知栏消息被点击时的回调
	 **/
	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		// Only logs; taps on notifications displayed by the SDK are not routed through ReceiveMsg
		// here.
		Log.i(TAG, "onNotificationMessageClicked is called. " + message.toString());
	}

	/**
	 * 通知栏收到通知时的回调
	 **/
	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		Log.i(TAG, "onNotificationMessageArrived is called. " + message.toString());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		// Logs the command result and reads up to two arguments, using null when the list is
		// shorter.
		Log.v("JSession", "onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
	}

	/**
	 * Handles blog-logo and partner-avatar change pushes: drops the old image from the head cache,
	 * records the new blog logo when applicable, and posts a fixed notification text.
	 */
	private void NoticeModify(Context context, String message, int mType) {
		String title = null;
		String content = null;
		switch (mType) {
		case MODIFY_BLOG_LOGO:	//blog logo
			try {
				JSONObject modifyJson = new JSONObject(message);
				System.out.println(message);
				// A missing Logo key throws before the cache and the session are touched.
				String bloghead_url = modifyJson.getString("Logo");
				if (bloghead_url != null) {
					jsession.RemoveHeadCache(bloghead_url);
					jsession.setBlogLogo(bloghead_url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Title and content are set after the try block, so the notification appears even when
			// the payload failed to parse.
			title = mContext.getString(R.string.app_name);
			content = mContext.getString(R.string.modify_bloglogo);
			break;

		case MODIFY_HEAD:	//ta头像
			try {
				JSONObject modifyJson = new JSONObject(message);
				// Only the cache entry for this URL is removed; nothing else is stored for a
				// partner avatar.
				String tahead_url = modifyJson.getString("Url");
				if (tahead_url != null) {
					jsession.RemoveHeadCache(tahead_url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			title = mContext.getString(R.string.app_name);
			content = mContext.getString(R.string.modify_tahead);
			break;
		}
		
		// Only the two avatar types set both strings, so any other mType returns without a
		// notification.
		if (title != null && content != null) {
			ShowNotification(context, title, content, mType);
		}
	}

	/**
	 * 处理邀请相关的推送
	 */
	private void NoticeInvite(Context context, String message, int iType) {
		// Dispatches invitation pushes: an accepted invitation saves the new blog into the
		// database and session, and an incoming invitation prepares contact details in pb for
		// AcceptInvite; both then post a notification.
		JSONObject modifyJson;
		String title = null;
		String content = null;
		switch (iType) {
		case RECIVE_ACCEPT_INVITE:	//接受别人的邀请

			title = mContext.getString(R.string.recive_ACCEPT_INVITE_TITLE);
			content = mContext.getString(R.string.recive_GETACCEPT_INVITE);

			try {
				modifyJson = new JSONObject(message);

				// This assigns the blogId field before the other reads; if a later key is missing,
				// the field already holds the new id while the database and session are left
				// unchanged.
				blogId = modifyJson.getInt("BlogId");
				int blog_boyId = modifyJson.getInt("BoyUserId");
				int blog_girlId = modifyJson.getInt("GirlUserId");
				String blog_name = modifyJson.getString("Name");
				String love_words = modifyJson.getString("LoveWords");
				String blog_logo = modifyJson.getString("Logo");
				String createTime = modifyJson.getString("CreateTime");
				String blog_theme = modifyJson.getString("Theme");
				int show_logo = modifyJson.getInt("ShowLogo");
				int show_achieve = modifyJson.getInt("ShowAchieve");
				// Settings not present in the payload get fixed defaults here, such as page_size
				// 10 and open_beneighbor 1.
				int blog_type = 0;
				int blog_status = modifyJson.getInt("Status");
				int blog_visitcount = modifyJson.getInt("Total");
				String blog_domain = modifyJson.getString("SubDomain");
				int blog_vip = modifyJson.getInt("VIP");
				int marry = 0;
				int open_comment = 0;
				int open_view = 0;
				int open_album = 0;
				int show_albumentry = 0;
				int show_guestbookentry = 0;
				int page_size = 10;
				int open_beneighbor = 1;

				// Whatever Status the payload holds, the saved BlogItem and the session both get
				// 1.
				blog_status = 1;
				String guestbook_description = "";

				BlogItem bitem = new BlogItem(blogId, blog_boyId, blog_girlId, blog_domain, blog_name, love_words, blog_logo,
						createTime, blog_theme, blog_type, blog_status, blog_visitcount, marry, blog_vip,
						open_comment, open_view, open_album, show_logo, show_albumentry, show_guestbookentry, show_achieve,
						page_size, open_beneighbor, guestbook_description);

				// The database is opened, written and closed per push; a JSONException above skips
				// this write.
				DatabaseHelper db = new DatabaseHelper(context, "zalradex");
				db.insertBlogInfo(bitem);
				db.close();
				// 设置当前行为正常化

				jsession.setblogId(blogId);
				jsession.setBlogStatus(blog_status);
				jsession.setBlogName(blog_name);
				jsession.setBlogLogo(blog_logo);

			} catch (JSONException e) {
				e.printStackTrace();
				// 即时解析失败，确保不处于审核状态
				jsession.setBlogStatus(1);
			}
			break;

		case RECIVE_INVITE:	//别人邀请我

			title = mContext.getString(R.string.recive_GETINVITE);
			content = mContext.getString(R.string.recive_FOR_ONE_BLOG);

			try {
				// The User value is read through getString and parsed again, so it can arrive
				// either as a nested object or as JSON text.
				modifyJson = new JSONObject(message);
				
				// optString returns null when Email, Tel or BlogId is missing, so the remaining
				// values are still put into pb for AcceptInvite.
				JSONObject userJson = new JSONObject(modifyJson.getString("User"));
				String email = userJson.optString("Email", null);
				String tel = userJson.optString("Tel", null);
				String invite_blogId = userJson.optString("BlogId", null);
				String invite_showUserInfo;

				// A non-empty Email is preferred over Tel.
				if (email != null && email.length() > 0) {
					invite_showUserInfo = email;
				} else if (tel != null) {
					invite_showUserInfo = tel;
				} else {
					invite_showUserInfo = "";
				}

				// taBlogId is null when the user has no BlogId; AcceptInvite receives both keys
				// through the info extra.
				pb.putString("EmailorTel", invite_showUserInfo);
				pb.putString("taBlogId", invite_blogId);
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			break;
		}
		
		// Both invitation types set title and content before parsing, so the notification is
		// posted even after a parse failure.
		if (title != null && content != null) {
			ShowNotification(context, title, content, iType);
		}
	}

	/**
	 * 评论
	 * 
	 * */
	private void NoticeComment(Context context, String message, int cType) {

		// Picks the notification text per comment type and stores the comment: diary and photo
		// comments go through SaveComment, question and BBS comments through CacheComment.
		String title = null;
		String content = null;
		switch (cType) {
		case NEWCOMMENT_DIARY:
			content = context.getResources().getString(R.string.recive_ACOMMENT_DIARY);
			String tempTitle = context.getResources().getString(R.string.from_DIARY);
			// Storing first matters: SaveComment fills pb, which ShowNotification then attaches to
			// the ListComment intent.
			SaveComment(message, cType);
			break;
		case NEWCOMMENT_PHOTO:
			content = context.getResources().getString(R.string.recive_ACOMMENT_PHOTO);
			String st = context.getResources().getString(R.string.from_ALBUM);
			SaveComment(message, cType);
			break;

		case NEWCOMMENT_Q:
			content = context.getResources().getString(R.string.recive_ACOMMENT_Q);
			String q = context.getResources().getString(R.string.from_BBS);
			CacheComment(message);
			break;

		case NEWCOMMENT_BBS:
			content = context.getResources().getString(R.string.recive_ACOMMENT_BBS);
			String bbs = context.getResources().getString(R.string.from_BBS);
			this.CacheComment(message);
			break;

		default:
			break;
		}

		// The title is the same for all four types; content stays null for an unexpected cType.
		title = mContext.getString(R.string.app_name) + mContext.getString(R.string.recive_GETAMESSAGE);
		ShowNotification(context, title, content, cType);
	}

	/**
	 * 保存评论+ 处理点击动作
	 * 
	 * */
	private void SaveComment(String message, int cType) {

		// Builds a CommentItem from a diary or photo comment push, appends it to the session's
		// comment list, and sets the extras ListComment reads.
		try {
			JSONObject c = new JSONObject(message);
			// All eleven keys must be present; a missing one throws, so nothing is appended and pb
			// keeps its earlier values, while NoticeComment still posts the notification.
			CommentItem citem = new CommentItem(c.getInt("CommentId"), c.getString("Content"), c.getInt("PostId"), c.getInt("UserId"),
					c.getInt("ParentId"), c.getInt("Status"), c.getString("CreateTime"), c.getString("Head"), 0, c.getString("Name"),
					c.getInt("Type"), c.getInt("From"));// type diary or
														// photo
			// 当下comment保存下来，进入评论后直接可见
			jsession.getCommentList().add(citem);

			// PostId becomes DiaryId or PhotoId depending on the push, with Type 1 for a diary and
			// 2 for a photo.
			switch (cType) {
			case NEWCOMMENT_DIARY:
				pb.putInt("Type", 1);
				pb.putInt("DiaryId", c.getInt("PostId"));
				pb.putInt("position", -1);// never use
				pb.putString("ShortContent", "");
				pb.putInt("from", 9);
				break;

			case NEWCOMMENT_PHOTO:
				pb.putInt("Type", 2);
				pb.putInt("PhotoId", c.getInt("PostId"));
				pb.putInt("position", -1);// never use
				pb.putInt("from", 9);
				break;

			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same role as SaveComment for question and BBS comments, but the payload uses its own keys
	 * (QCommentId, Details, QuestionId, AnswerId, AddTime) and the extras carry AnswerId and QId
	 * instead of a post id.
	 */
	private void CacheComment(String message) {

		try {
			JSONObject c = new JSONObject(message);
			CommentItem citem = new CommentItem(c.getInt("QCommentId"), c.getString("Details"), c.getInt("QuestionId"),
					c.getInt("AnswerId"), c.getInt("UserId"), c.getInt("ParentId"), c.getInt("Status"), c.getString("AddTime"),
					c.getString("Head"), c.getString("Name"), 1, c.getInt("From"));// type
																	// q
																	// or
																	// bbs

			jsession.getCommentList().add(citem);
			// Unlike SaveComment, the Type extra comes from the payload rather than being fixed by
			// the push code.
			int qtype = c.getInt("Type");
			System.out.println("pushtype " + qtype);

			pb.putInt("Type", qtype);
			pb.putInt("AnswerId", citem.getAnswerId());
			pb.putInt("QId", citem.getQuestionId());
			pb.putString("ShortContent", "");
			pb.putInt("position", -1);// never use
			pb.putInt("from", 9); // 标记为推送过来的消息

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 新图片
	 * 
	 * */
	private void NoticePhoto(Context context, String message) {
		// Caches the single new photo for the photo viewer and posts a notification that opens
		// LookPhotoInAlbum.
		if (message != null) {
			pb.putInt("position", 0);// never use
			pb.putInt("from", 9); // 标记为推送过来的消息

			try {
				JSONObject p = new JSONObject(message);
				// update photo cache
				int BlogId = JSession.getInstance().getblogId();
				int commentCnt = 0;

				PhotoItem pi = new PhotoItem(p.getInt("PhotoId"), p.getString("Content"), p.getInt("UserId"), p.getInt("AlbumId"), p.getInt("Status"), p.getString("CreateTime"), p.getString("mUrl"),
						p.getString("rUrl"), BlogId, commentCnt, p.getInt("Type"), p.getInt("From"), p.getInt("OpenComment"), p.getInt("OpenView"));
				// The shared album buffer is emptied first, so after this call it holds exactly
				// this one photo.
				JSession.getInstance().getAlbumTemp().clear();
				JSession.getInstance().getAlbumTemp().add(pi);
				// end cache

				// 发出通知
				ShowNotification(context, context.getResources().getString(R.string.from_ALBUM), context.getResources()
						.getString(R.string.recive_APHOTO), NEWPHOTO);

			} catch (Exception e) {
				// ShowNotification is inside the try, so any exception from parsing or posting
				// skips the notification and is only printed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the raw answer JSON to ReadQ under the message key and posts a notification.
	 */
	private void NoticeAnswer(Context context, String message) {
		if (message != null) {
			pb.putString("message", message);
			pb.putInt("from", 9); // 标记为推送过来的消息
			pb.putInt("position", -1);// never use

			// NEWREPLY is passed whatever the push was, so new answers and BBS replies share the
			// ReadQ target, the reply sound and vibration settings, and the PendingIntent request
			// code.
			ShowNotification(context, context.getResources().getString(R.string.from_BBS),
					context.getResources().getString(R.string.recive_AANSWER), NEWREPLY);
		}
	}

	/**
	 * Like NoticeAnswer but for likes: the raw JSON goes into pb, and qType tells ReadQ which kind
	 * of post was liked.
	 */
	private void NoticeZan(Context context, String message, int zType) {
		if (message != null) {
			String content = null;
			pb.putString("message", message);
			pb.putInt("from", 10);
			pb.putInt("position", -1);// never use
			// NEWAGREE_Q (403) gives qType 1; NEWAGREE_BBS (453) gives 2.
			pb.putInt("qType", (zType == NEWAGREE_Q) ? 1 : 2);

			if (zType == NEWAGREE_Q) {
				content = context.getResources().getString(R.string.recive_ANSWER_ZAN);
			} else if (zType == NEWAGREE_BBS) {
				content = context.getResources().getString(R.string.recive_REPLY_ZAN);
			}

			// If zType matches neither code the body is empty, though ReceiveMsg only passes those
			// two.
			ShowNotification(context, context.getResources().getString(R.string.from_BBS), (content) != null ? content : "", zType);
		}
	}

	/***
	 * 新相册
	 * 
	 * */
	private void NoticeAlbum(Context context, String message) {

		// 发出通知
		ShowNotification(context, context.getResources().getString(R.string.from_ALBUM),
				context.getResources().getString(R.string.recive_AALBUM), NEWALBUM);

	}

	/***
	 * 新日记
	 * 
	 * */
	private void NoticeDiary(String message) {
		// Notifies a new diary using its ShortContent as the body and passes PostId to ListDIARY
		// as DiaryId.
		try {
			JSONObject d = new JSONObject(message);
			String content = d.getString("ShortContent");
			// A missing ShortContent or PostId throws before the notification, so nothing is
			// shown.
			noticeDiaryId = d.getInt("PostId");
			pb.putInt("DiaryId", noticeDiaryId);

			ShowNotification(mContext, mContext.getResources().getString(R.string.recive_ADIARY), (content) != null ? content : "", NEWDIARY);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 解析收到的对话消息并发出通知
	 * 
	 * */
	public boolean getMSGItem(String msgj) throws JSONException {
		// Parses one chat message, builds a MsgItem for it, keeps it in mItem and posts the
		// matching notification; returns true only when Type is 1 through 6.
		JSONObject j = new JSONObject(msgj);
		MsgItem msgreceived = null;

		DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");

		// SendUserId, Type, Id and SendTime are required for every type; a missing one throws to
		// gotoListMSG.
		int userId = j.getInt("SendUserId");
		Log.i(TAG, "发送者用户id：" + userId);
		String[] selectionArgs = { String.valueOf(userId) };// 记录未读

		int gender = jsession.getuserGender();
		Log.i(TAG, "发送者用户gender：" + gender);
		int c = j.getInt("Type");
		int msgId = j.getInt("Id");
		String createTime = j.getString("SendTime");

		// The stored gender is the opposite of the session's: gender 1 gives 2, and any other
		// value, including 0, gives 1.
		int myGender = (gender == 1) ? 2 : 1;
		Log.i(TAG, "接收到的消息类型：" + c);
		// Types 1 to 6 match NEWMSG_TEXT to NEWMSG_EMOTION_GIF; any other value leaves msgreceived
		// null and posts nothing.
		switch (c) {
		case 1:
			// receive_text
			String content_text = j.getString("Content");
			Log.i(TAG, "保存到数据库中的msgId----" + msgId);
			msgreceived = new MsgItem(null, userId, content_text, createTime, msgId, myGender, 1, 1, blogId);
			mItem = msgreceived;

			// Text and GIF messages show the content itself as the notification text; the other
			// types show fixed text.
			ShowNotification(mContext, mContext.getResources().getString(R.string.recive_ATEXTMSG), content_text, NEWMSG_TEXT);
			break;

		case 2:
			// receive_pic
			String url = j.getString("Content");
			int photoId = j.getInt("PhotoId");
			msgreceived = new MsgItem(null, userId, url, createTime, msgId, myGender, photoId, 2, 1, blogId,
					2);
			// Only picture messages are written to the database here.
			db.saveToPhotosDB(msgreceived);
			mItem = msgreceived;
			ShowNotification(mContext, mContext.getResources().getString(R.string.app_name),
					mContext.getResources().getString(R.string.recive_APICMSG), NEWMSG_PIC);
			break;

		case 3:
			// receive_voice
			int s = j.getInt("S");
			String urlv = j.getString("Content");

			// Voice messages use a constructor without the gender and add S from the payload.
			msgreceived = new MsgItem(null, userId, urlv, msgId, s, 3, createTime, 1, blogId);
			mItem = msgreceived;

			ShowNotification(mContext, mContext.getResources().getString(R.string.app_name),
					mContext.getResources().getString(R.string.recive_AVOICEMSG), NEWMSG_VOICE);
			break;

		case 4:
			// receive_position
			String position = j.getString("Content");

			msgreceived = new MsgItem(null, userId, position, createTime, msgId, myGender, 4, 1, blogId);
			mItem = msgreceived;

			ShowNotification(mContext, mContext.getResources().getString(R.string.app_name),
					mContext.getResources().getString(R.string.recive_APOSITIONMSG), NEWMSG_POSITION);
			break;

		case 5:
			// receive_status
			String status = j.getString("Content");

			msgreceived = new MsgItem(null, userId, status, createTime, msgId, myGender, 5, 1, blogId);
			this.mItem = msgreceived;

			ShowNotification(mContext, mContext.getResources().getString(R.string.app_name),
					mContext.getResources().getString(R.string.recive_ASTATUSMSG), NEWMSG_STATUS);
			break;

		case 6:
			// NEWMSG_EMOTION_GIF
			String econtent = j.getString("Content");

			msgreceived = new MsgItem(null, userId, econtent, createTime, msgId, myGender, 6, 1, blogId);
			this.mItem = msgreceived;

			ShowNotification(mContext, mContext.getResources().getString(R.string.recive_AGIFMSG), econtent, NEWMSG_EMOTION_GIF);
			break;
		}

		db.close();
		return msgreceived != null;
	}

	/**
	 * 核实解析成功后刷新当前界面
	 * 
	 * */
	private void gotoListMSG(String j) {
		// Refreshes whichever screen is open after a chat message is parsed and its notification
		// posted; it returns early, with no refresh, when parsing fails or the type is unknown.
		try {
			if (!this.getMSGItem(j)) {
				return;
			}
		} catch (JSONException e) {

			e.printStackTrace();
			return;
		}
		
		
		// Both checks compare full class names, so renaming or moving ListMSG or
		// Home_Fragment_Activity silently stops the refresh.
		String className = this.getActiveName();
		if(className.equals("cn.zalradex.ListMSG")) {
			Log.i(TAG, "当前打开的 就是ListMSG界面 则需要更新adpater");
			Message msg = new Message();
			// 2110 asks the ListMSG handler to update its list. 21111 is the same code that
			// UpdateNoReadTagNums sends to the home handler.
			msg.what = 2110;
			Handler handler = JSession.getInstance().getMsgHandler();
			// Handlers come from the session and may be null when the screen has not registered
			// one; the message is then dropped.
			if(handler != null) {
				Log.i(TAG, "这个handler的定义呢？"+handler.getClass().getName());
				handler.sendMessage(msg);
			}
		}
		if(className.equals("cn.zalradex.Home_Fragment_Activity")) {
			Log.i(TAG, "当前打开的 就是Home_Fragment_Activity界面 则需要刷新NoticeFragment");
			Message msg = new Message();
			msg.what = 21111;
			Handler handler = JSession.getInstance().getHomeFragmentActivityHandler();
			if(handler != null) {
				Log.i(TAG, "这个handler的定义呢？"+handler.getClass().getName());
				handler.sendMessage(msg);
			}
		}
		
	}

	/**
	 * Builds and posts one notification: type picks the target screen and the sound and vibration
	 * settings, or the lock screen wins when locked, and pb travels as extras for most targets.
	 */
	public void ShowNotification(Context context, String mTitle, String mContent, int type) {
		// This Notification only carries the content intent; the posted one comes from
		// NotificationCompat.Builder.
		Notification notification = new Notification();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 通知栏执行点击后，通知栏自动清除
		// fromPush is set on pb every time, so any screen that receives pb can tell it came from a
		// push.
		pb.putBoolean("fromPush", true);
		Intent intent = new Intent();

		// 在锁屏界面接到消息后进行处理
		lockPatternUtils = new LockPatternUtils(context);
		// The top activity is read once here and reused for the suppression check below.
		String className = this.getActiveName();
		// While locked, every type opens LockScreen, uses the chat sound and vibration settings,
		// and gets no pb extras.
		if (lockPatternUtils.isLocking()) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, LockScreen.class);
			this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
			this.doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification, context);
		} else {
			// 根据消息类型设置notification
			switch (type) {
			// The six chat cases are identical: ListMSG with no extras and the chat settings.
			case NEWMSG_TEXT: // did 文字
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListMSG.class);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification, context);
				break;

			case NEWMSG_PIC: // did 图片
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListMSG.class);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification, context);
				break;

			case NEWMSG_VOICE: // did 语音
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListMSG.class);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification, context);
				break;

			case NEWMSG_POSITION: // did 位置
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListMSG.class);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification, context);
				break;

			case NEWMSG_STATUS: // did 语录
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListMSG.class);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification, context);
				break;

			case NEWMSG_EMOTION_GIF: // did gif
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListMSG.class);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification, context);
				break;

			case RECIVE_ACCEPT_INVITE:	//did 接受别人的邀请
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, Setting.class);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHMSG, notification, context);
				break;

			case RECIVE_INVITE:	//did 别人邀请我
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, AcceptInvite.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHMSG);
				// The invitation sound plays without consulting checkSound, unlike every other
				// case.
				this.doSound();
				break;

			case NEWANSWER: // did 问答新回复
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ReadQ.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHQREPLY, notification, context);
				break;

			case NEWCOMMENT_Q: // did 问答评论   
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListComment.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQCOMMENT);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHQCOMMENT, notification, context);
				break;

			case NEWCOMMENT_BBS: // BBS评论
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListComment.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQCOMMENT);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHQCOMMENT, notification, context);
				break;

			case NEWREPLY: // did BBS回复
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ReadQ.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHQREPLY, notification, context);
				break;

			case NEWDIARY: // did 日记
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListDIARY.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHDIARYNEW);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHDIARYNEW, notification, context);
				break;

			case NEWALBUM: // did 相册
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListAlbum.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHALBUMNEW);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHALBUMNEW, notification, context);
				break;

			case NEWPHOTO: // did 图集
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, LookPhotoInAlbum.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHPHOTONEW);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHPHOTONEW, notification, context);
				break;

			// Vibration follows the reply setting while sound follows the new-photo setting;
			// MODIFY_HEAD does the same.
			case MODIFY_BLOG_LOGO: // did blog头像和LOGO
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, Home.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHPHOTONEW, notification, context);
				break;

			case MODIFY_HEAD: // did Ta头像LOGO
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, Setting.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHPHOTONEW, notification, context);
				break;

			case NEWCOMMENT_DIARY: // did 日记评论
				System.out.println("new diary comment");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListComment.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHDIARYCOMMENT);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHDIARYCOMMENT, notification, context);
				break;

			case NEWCOMMENT_PHOTO: // did 图片评论
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ListComment.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHPHOTOCOMMENT);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHPHOTOCOMMENT, notification, context);
				break;

			case NEWAGREE_Q: // did 回复被赞
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ReadQ.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHQREPLY, notification, context);
				break;

			case NEWAGREE_BBS: // did 小百科回复被赞
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(context, ReadQ.class);
				intent.putExtra("info", pb);
				this.doVibrator(ModeType.SET_TYPE.NOTICE_PUSHQREPLY);
				this.doSound(ModeType.SET_TYPE.NOTICE_PUSHQREPLY, notification, context);
				break;

			// Unknown types leave the intent without a target class and play nothing.
			default:
				break;
			}
		}

		// Each push type uses its own request code with FLAG_UPDATE_CURRENT. Android treats two
		// intents as the same PendingIntent when they differ only in extras, so only notifications
		// of the same type share one PendingIntent, and posting a newer one replaces its extras.
		// Different types keep their own extras even when they open the same activity class.
		PendingIntent contentIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		
		notifyid = jsession.getNotifyid();
		// 正处于ListMsg且为对话消息时不弹出通知
		
		if (className.equals("cn.zalradex.ListMSG") && (msgType == NEWMSG_TEXT || msgType == NEWMSG_EMOTION_GIF
				|| msgType == NEWMSG_PIC || msgType == NEWMSG_POSITION || msgType == NEWMSG_STATUS || msgType == NEWMSG_VOICE)) {
		} else {
			// Sound and vibration already ran above, so a chat message arriving while ListMSG is
			// on top is still audible; only the status-bar entry is skipped.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(JSession.getInstance()).setSmallIcon(R.drawable.logo)
					.setContentTitle(mTitle).setStyle(new NotificationCompat.BigTextStyle().bigText(mContent)).setContentText("赶紧打开")
					.setAutoCancel(true);
			mBuilder.setContentIntent(notification.contentIntent);
			// msgType is the notification id; for example, two text messages (201) share one
			// entry, while a photo push (312) gets its own.
			notificationManager.notify(msgType, mBuilder.build());
		}

		
		jsession.setNotifyid(notifyid);
	}

	/**
	 * Returns the class name of the top activity in the foremost task. Callers compare it with
	 * full class names to decide whether to refresh an open screen or suppress a notification.
	 * With no task of the app open, the name is empty.
	 */
	private String getActiveName() {

		// getRunningTasks(1) limits the list to the foremost task; the empty check keeps get(0)
		// off an empty list.
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		if (am.getRunningTasks(1).isEmpty()) return "";
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		String className = info.topActivity.getClassName();
		return className;
	}

	/**
	 * 播放提示音
	 */
	public void doSound() {
		// Plays the notice sound with no settings check; the player releases itself when playback
		// completes.
		final MediaPlayer mp;
		mp = MediaPlayer.create(mContext, R.raw.notice_msg);
		mp.start();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				mp.release();
			}
		});
	}

	/**
	 * 按设置播放提示音
	 */
	public void doSound(ModeType.SET_TYPE type, Notification n, Context context) {

		// Same playback as doSound(), but only when checkSound allows this type.
		boolean openSound = this.checkSound(type);
		if (openSound) {
			final MediaPlayer mp;
			mp = MediaPlayer.create(mContext, R.raw.notice_msg);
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
	 * Vibrates once when checkVibrator allows this type.
	 */
	public void doVibrator(ModeType.SET_TYPE type) {
		// 手机震动
		boolean openVibrator = this.checkVibrator(type);
		if (openVibrator) {
			mVibrator = (Vibrator) mContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			// Android reads the pattern as a 500 ms wait then 1000 ms of vibration; -1 means it is
			// not repeated.
			long[] pattern = { 500, 1000 };
			mVibrator.vibrate(pattern, -1);
		}
	}

	/** ==============permission CHECK============================= **/
	/**
	 * 分声音
	 * 
	 * */
	public boolean checkSound(ModeType.SET_TYPE type) {
		// Sound is allowed only when the master NOTICE_OPENSOUND flag and the type's own flag are
		// both on; types without a case default to true once the master flag is on.
		boolean verify = false;
		try {
			// Notice settings are loaded lazily through SettingKeyValue on first use.
			if (SettingKeyValue.NoticeSet == null) {
				SettingKeyValue sk = SettingKeyValue.getInstance();
				SettingKeyValue.getInstance().getNoticeSet(mContext);
			}
			boolean openSound = SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSOUND");

			if (openSound) {	//外层管控
				switch (type) {
				
				case NOTICE_PUSHDIARYNEW:
					verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYNEW");
					break;

				case NOTICE_PUSHDIARYCOMMENT:
					verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYCOMMENT");
					break;

				case NOTICE_PUSHPHOTONEW:
					verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTONEW");
					break;

				case NOTICE_PUSHPHOTOCOMMENT:
					verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
					break;

				case NOTICE_PUSHALBUMNEW:
					verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHALBUMNEW");
					break;

				case NOTICE_PUSHMSG:	//对话
					verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHMSG");
					break;

				case NOTICE_PUSHQREPLY:
					verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQREPLY");
					break;

				case NOTICE_PUSHQCOMMENT:
					verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQCOMMENT");
					break;

				default:
					verify = true;
					break;
				}
			} else {
				verify = false;
			}
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		return verify;
	}

	/**
	 * 分震动
	 * 
	 * */
	public boolean checkVibrator(ModeType.SET_TYPE type) {
		// Mirrors checkSound with NOTICE_OPENSHAKE as the master flag, but without the
		// NullPointerException catch, so a failure here propagates to doVibrator and
		// ShowNotification.
		boolean verify = false;

		if (SettingKeyValue.NoticeSet == null) {
			SettingKeyValue sk = SettingKeyValue.getInstance();
			SettingKeyValue.getInstance().getNoticeSet(mContext);
		}

		boolean openVibrator = SettingKeyValue.NoticeSet.getBoolean("NOTICE_OPENSHAKE");

		if (openVibrator) {		//外层
			switch (type) {
			case NOTICE_PUSHDIARYNEW:
				verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYNEW");
				break;

			case NOTICE_PUSHDIARYCOMMENT:
				verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHDIARYCOMMENT");
				break;

			case NOTICE_PUSHPHOTONEW:
				verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTONEW");
				break;

			case NOTICE_PUSHPHOTOCOMMENT:
				verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
				break;

			case NOTICE_PUSHALBUMNEW:
				verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHALBUMNEW");
				break;

			case NOTICE_PUSHMSG:
				verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHMSG");
				break;

			case NOTICE_PUSHQREPLY:
				verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQREPLY");
				break;

			case NOTICE_PUSHQCOMMENT:
				verify = SettingKeyValue.NoticeSet.getBoolean("NOTICE_PUSHQCOMMENT");
				break;

			default:
				verify = true;
				break;
			}
		} else {
			verify = false;
		}

		return verify;

	}

	/**
	 * 推送绑定ID
	 * 
	 * */
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		// On a successful register command, keeps the first argument as the registration id and
		// reports it in the background.
		Log.v("JSession", "onReceiveRegisterResult is called. ---" + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(command)) {
			// Result code 0 means success; other codes do nothing.
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
				Log.i(TAG, "开始设置小米在线");
				this.mHandler = JSession.getInstance().getHomeFragmentActivityHandler();
				// The report runs on a new thread with the session cookie, an empty second
				// argument and the id; the home handler passed along may be null if that screen
				// has not registered one.
				SetOnlineRunnable setonline = new SetOnlineRunnable(mHandler, JSession.getInstance().getCookie(), "", mRegId);
				Thread setonlinethread = new Thread(setonline);
				setonlinethread.start();

			}

		} else {
			message.getReason();
		}
	}

	/**
	 * @return 当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getSimpleDate() {

		// hh is the 12-hour field and there is no AM/PM marker, so 14:05:09 and 02:05:09 both
		// format their time part as 02:05:09.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}
	
	/**
	 * 更新底部的小红点的状态
	 */
	private void UpdateNoReadTagNums() {
		// When the home screen is on top it is told to refresh; otherwise the unread count kept in
		// CacheUtils grows by one, so 3 becomes 4, and an absent value counts as 0 and becomes 1.
		String className = this.getActiveName();
		if(className.equals("cn.zalradex.Home_Fragment_Activity")) {
			Log.i(TAG, "当前打开的 就是Home_Fragment_Activity界面 则需要刷新NoticeFragment");
			Message msg = new Message();
			msg.what = 21111;
			Handler handler = JSession.getInstance().getHomeFragmentActivityHandler();
			if(handler != null) {
				Log.i(TAG, "这个handler的定义呢？"+handler.getClass().getName());
				handler.sendMessage(msg);
			} 
		} else {
			int tab_all_no_read_num = CacheUtils.getInteger(mContext, "TAG_TAB_ALL_NO_READ_NUM", 0);
			++tab_all_no_read_num;
			CacheUtils.putInteger(mContext, "TAG_TAB_ALL_NO_READ_NUM", tab_all_no_read_num);
		}
	}
	
	/**
	 * Shows message.obj as a long toast when it is a non-empty String; an obj of another type
	 * makes the cast throw.
	 */
	public static class mHandler extends Handler {
		private Context context;

		public mHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(android.os.Message message) {
			String s = (String) message.obj;
			if (!TextUtils.isEmpty(s)) {
				Toast.makeText(context, s, Toast.LENGTH_LONG).show();
			}
		}
	}
}
