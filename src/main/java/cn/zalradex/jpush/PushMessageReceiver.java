/*
 * Handles broadcasts from a push service. Message broadcasts carry a JSON payload, and its
 * msg_type picks a branch; bind results are stored in the application session; notification clicks
 * are only logged. Each message branch parses msg_content, may write to the local database or to
 * session lists, adds keys to the shared extras bundle and calls showNotification, then sends a
 * CallbackHelper request with the MessageType for that kind of push. showNotification reads the
 * msgType field to choose the target activity, the vibration and sound keys and the notification
 * id, so msgType must be set before any notification is built.
 */
package cn.zalradex.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import cn.zalradex.ListAlbum;
import cn.zalradex.ListDIARY;
import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.db.DbHelper;
import cn.zalradex.comment.ListComment;
import cn.zalradex.data.CacheKey;
import cn.zalradex.data.CallbackHelper;
import cn.zalradex.data.ChatMessage;
import cn.zalradex.data.JSession;
import cn.zalradex.data.MessageState;
import cn.zalradex.data.MessageType;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.PreferenceStore;
import cn.zalradex.data.PushType;
import cn.zalradex.data.QuestionComment;
import cn.zalradex.emotion.EmotionParser;
import cn.zalradex.image.LookPhotoInAlbum;
import cn.zalradex.q.ReadQ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-broadcast state lives in fields rather than parameters: onReceive sets appContext, session
 * and msgType, and the helper methods read them and add keys to extras.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	private Context appContext;
	private JSession session;
	private Vibrator vibrator;

	private CallbackHelper pushRequest;
	private int currentUserId = 0;
	private int notificationToken = 0;
	/**
	 * Set by every chat branch in case 1; this object, not chatMsg, is what gets appended to the
	 * session chat list.
	 */
	private ChatMessage lastMessage;
	/**
	 * Copy of the payload's msg_type. It is also the notification id, so a newer push of the same
	 * type replaces the older notification.
	 */
	private int msgType = 0;
	private int diaryId = 0;
	private int lastPostId = 0;
	/**
	 * Handed to the target activity under "info". Keys put here by one push stay in the bundle for
	 * later pushes handled by the same instance unless they are overwritten.
	 */
	private Bundle extras = new Bundle();

	public static final String TAG = PushMessageReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		// These fields are refreshed on every broadcast before any branch reads them.
		appContext = context;
		session = (JSession) context.getApplicationContext();
		currentUserId = JSession.getCurrentUserId();
		// The action string selects one of three branches; any other action falls through with no
		// effect.
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString(
					"message_string");
			if (message != null) {
				// Only the first occurrence is stripped before parsing; replaceFirst takes a
				// regex, but this pattern has no special characters, so it matches literally.
				message = message.replaceFirst("zalradex", "");
			}
			Log.i(TAG, "onMessage: " + message);

			if (message != null) {
				JSONObject json = null;
				try {
					json = new JSONObject(message);
					// A missing msg_type or msg_content throws JSONException, caught at the
					// bottom, so nothing is notified and no callback is sent.
					msgType = json.getInt("msg_type");
					// 消息
					String content = json.getString("msg_content");

					switch (msgType) {
					case 1:
						try {
							JSONObject msg = new JSONObject(content);
							// Opened per chat push and closed after the type switch.
							DbHelper dbHelper = new DbHelper(appContext, "zalradex", '\0');
							ChatMessage chatMsg = null;

							int otherId = msg.getInt("userId");
						    String[] bindArgs = new String[] {String.valueOf(otherId)};
						    // from becomes 2 only when exactly one "user" row matches otherId; a
						    // count of 0 or 2 gives 1.
						    int num = dbHelper.queryCount("user", bindArgs);
						    int from = 0;
						    if (num == 1)
						    	from = 2;
						    else
						    	from = 1;
							int type = msg.getInt("type");
							int logId = msg.getInt("ChatLogId");
							String time = msg.getString("CreateTime");
							String msgContent;
							String fileURL;
							int size;
							String address;
							// Chat types outside 1 to 5 leave chatMsg null, so nothing is added to
							// the session below, but the callback request is still sent.
							switch (type) {
							case 1: // TXT
								msgContent = msg.getString("Content");
								chatMsg = new ChatMessage(null, otherId,
										msgContent, time, logId, from, 1,
										1, currentUserId);
								dbHelper.insertChatLog(logId, otherId, from,
										msgContent, 0, 0, time, 1, 1,
										currentUserId);
								lastMessage = chatMsg;
								// Text chats pass the body as a TEXT push, so showNotification
								// runs it through EmotionParser; the other chat types show fixed
								// resource strings.
								showNotification(appContext, appContext.getResources().getString(
										2131296608), msgContent, PushType.TEXT);
								break;

							case 2: // PIC
								fileURL = msg.getString("URL");
								// The PhotoId is carried in size, goes into the sixth
								// insertChatLog argument, and the message is also stored through
								// insertChatPhoto.
								size = msg.getInt("PhotoId");
								chatMsg = new ChatMessage(null, otherId,
										fileURL, time, logId, from, size,
										2, 1, currentUserId);
								dbHelper.insertChatLog(logId, otherId, from,
										fileURL, 0, size, time, 2, 1,
										currentUserId);
								dbHelper.insertChatPhoto(chatMsg);
								lastMessage = chatMsg;
								showNotification(appContext, appContext.getResources().getString(
										2131296262), appContext.getResources().getString(
										2131296613), PushType.PIC);
								break;

							case 3: // AUDIO
								// The audio field S fills the fifth insertChatLog argument, which
								// picture messages leave at 0.
								size = msg.getInt("S");
								fileURL = msg.getString("URL");
								chatMsg = new ChatMessage(null, otherId,
										fileURL, logId, size, from, 3,
										time, 1, currentUserId);
								dbHelper.insertChatLog(logId, otherId, from,
										fileURL, size, 0, time, 3, 1,
										currentUserId);
								lastMessage = chatMsg;
								showNotification(appContext, appContext.getResources().getString(
										2131296262), appContext.getResources().getString(
										2131296612), PushType.VOICE);
								break;
							// Types 4 and 5 store Content the same way and differ only in the type
							// number given to ChatMessage and insertChatLog.
							case 4: // POSITION -NULL
								address = msg.getString("Content");
								chatMsg = new ChatMessage(null,otherId,address,time,logId,from,4,1,currentUserId);
								dbHelper.insertChatLog(logId, otherId, from, address,
										0, 0, time, 4, 1, currentUserId);
								lastMessage = chatMsg;
								showNotification(appContext, appContext.getResources().getString(
										2131296262), appContext.getResources().getString(
										2131296611), PushType.POSITION);
								break;
							case 5:// POSITION - FULL
								address = msg.getString("Content");
								chatMsg = new ChatMessage(null,otherId,address,time,logId,from,5,1,currentUserId);
								dbHelper.insertChatLog(logId, otherId, from, address,
										0, 0, time, 5, 1, currentUserId);
								lastMessage = chatMsg;
								showNotification(appContext, appContext.getResources().getString(
										2131296262), appContext.getResources().getString(
										2131296611), PushType.POSITION);
								break;
							default:
								break;
							}
							dbHelper.close();
							if (chatMsg != null) {
								JSession app = (JSession) appContext
										.getApplicationContext();
								// The message is appended to the in-memory chat list, and ListMSG
								// refreshed, only when that list already holds entries; with an
								// empty list it stays only in the database.
								if (app.getChatMessages().size()>0) {
									app.addChatMessage(lastMessage);
									ListMSG.refreshMessages();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Placed after the inner try, so it runs even when the chat payload failed
						// to parse.
						pushRequest = new CallbackHelper(context, 48, MessageType.PUSH_GETNEWMSG);
						pushRequest.send();
						break;
					case 6:
						// Null or empty content skips the notification but still sends the
						// callback.
						if (content != null && content.length() > 0) {
							try {
								JSONObject contentJson = new JSONObject(content);
								String notificationStr = contentJson.getString("ShortContent");
								diaryId = contentJson.getInt("PostId");
								// Must be put before showNotification, because for msgType 6 the
								// extras are attached to the ListDIARY intent there.
								extras.putInt("DiaryId", diaryId);
								if (notificationStr == null) {
									notificationStr = "";
								}
								showNotification(appContext, appContext.getResources()
										.getString(2131296609),
										notificationStr, PushType.TEXT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						pushRequest = new CallbackHelper(context, 48, MessageType.PUSH_GETNEWDIARY);
						pushRequest.send();
						break;
					case 7:
						if (content != null && content.length() > 0) {
							// notifyCommentPush both records the comment and shows the
							// notification.
							notifyCommentPush(context, content, 7);
						}
						pushRequest = new CallbackHelper(context, 48, MessageType.PUSH_GETNEWCOMMENT_DIARY);
						pushRequest.send();
						break;
					case 9:
						if (content != null && content.length() > 0) {
							if (content != null) {
								// These go to LookPhotoInAlbum through extras together with
								// fromPush.
								extras.putInt("position", 0);
								extras.putInt("from", 9);
								try {
									JSONObject photo = new JSONObject(content);
									int userId = JSession.getInstance().getCurrentUserId();
									PhotoItem item = new PhotoItem(photo
											.getInt("PhotoId"), photo
											.getString("Content"), photo
											.getInt("UserId"), photo
											.getInt("AlbumId"), photo
											.getInt("Status"), photo
											.getString("CreateTime"), photo
											.getString("mUrl"), photo
											.getString("rUrl"), userId, 0, photo
											.getInt("Type"), photo.getInt("From"), photo.getInt("OpenComment"), photo.getInt("OpenView"));
									// On success the session photo list holds exactly this one
									// item; any failure, caught as Exception, leaves the list
									// untouched but still sends the callback.
									JSession.getInstance().getPhotoList().clear();
									JSession.getInstance().getPhotoList().add(item);
									showNotification(context, context.getResources().getString(
													2131296621),
											context.getResources().getString(
													2131296610), PushType.PIC);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						pushRequest = new CallbackHelper(context, 48, MessageType.PUSH_GETNEWPHOTO);
						pushRequest.send();
						break;
					case 10:
						if (content != null && content.length() > 0) {
							// Types 10 and 15 share notifyBbsPush and both open ReadQ; they differ
							// only in the MessageType sent.
							notifyBbsPush(context, content);
						}
						pushRequest = new CallbackHelper(context, 48, MessageType.PUSH_GETNEWANSWER);
						pushRequest.send();
						break;
					case 11:// 问答帖评论
						if (content != null && content.length() > 0) {
							notifyCommentPush(context, content, 11);
						}
						pushRequest = new CallbackHelper(context, 48, MessageType.PUSH_GETNEWCOMMENT_Q);
						pushRequest.send();
						break;
					case 8:
						if (content != null && content.length() > 0) {
							// Album pushes only check that content is present; it is never parsed.
							showNotification(context, context.getResources()
									.getString(2131296621),
									context.getResources().getString(
											2131296614), PushType.ALBUM);
						}
						pushRequest = new CallbackHelper(context, 48, MessageType.PUSH_GETNEWALBUM);
						pushRequest.send();
						break;
					case 12:// PHOTO COMMENT
						if (content != null && content.length() > 0) {
							// Photo comments send the same request type as diary comments in case
							// 7.
							notifyCommentPush(context, content, 12);
						}
						pushRequest = new CallbackHelper(context, 48, MessageType.PUSH_GETNEWCOMMENT_DIARY);
						pushRequest.send();
						break;
					case 15:

						if (content != null && content.length() > 0) {
							notifyBbsPush(context, content);
						}
						pushRequest = new CallbackHelper(context, 48, MessageType.PUSH_GETNEWREPLY);
						pushRequest.send();
						break;
					case 16:// 问答帖评论回复
						if (content != null && content.length() > 0) {
							notifyCommentPush(context, content, 16);
						}
						pushRequest = new CallbackHelper(context, 48, MessageType.PUSH_GETNEWCOMMENT_BBS);
						pushRequest.send();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			// Carries the outcome of push-service method calls such as bind and unbind.
			String method = intent
					.getStringExtra("method");

			// The result code is read from the "error_msg" extra and defaults to 0 when absent; 0
			// counts as success below.
			int errorCode = intent.getIntExtra(
					"error_msg", 0);

			// The bytes are decoded with the platform default charset.
			String content = new String(
					intent.getByteArrayExtra("content"));

			if (method.equals("method_bind")) {
				if (errorCode == 0) {
					try {
						JSONObject obj = new JSONObject(content)
								.getJSONObject("response_params");
						String channelId = obj
								.getString("channel_id");
						String userId = obj.getString("user_id");
						// Bind info is saved only when both ids are non-empty; otherwise nothing
						// is stored and onBindFailed is not called either.
						if (channelId.length() > 0 && userId.length() > 0) {
							session.saveBindInfo(channelId, userId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any non-zero code reports failure to the session.
					session.onBindFailed();
				}
			} else if (method.equals("method_unbind")) {

			}

			// Logged for every RECEIVE broadcast, including unbind and unknown methods.
			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + errorCode
					);
			Log.d(TAG, "onMessage: content : " + content
					);

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {

			// Clicks are only logged; opening the target activity is done by the contentIntent
			// that showNotification attaches.
			Log.d(TAG, "intent=" + intent.toUri(0));
		}
	}

	/**
	 * Puts the raw content string under "message" with from 9 and position -1, then shows a BBS
	 * notification with fixed resource title and summary; content is not parsed.
	 */
	private void notifyBbsPush(Context context, String content) {
		if (content != null) {
			extras.putString("message", content);
			extras.putInt("from", 9);
			extras.putInt("position", -1);
			showNotification(context, context.getResources().getString(
							2131296623),
					context.getResources().getString(2131296615), PushType.BBS);
		}
	}

	/**
	 * The type picks fixed title and summary strings and a parser: 7 and 12 use saveCommentPush
	 * (session and database), 11 and 16 use parseQuestionPush (session only). The parsers catch
	 * their own JSONException, so the notification is shown even when parsing failed. For any
	 * other type, title and summary stay null.
	 */
	private void notifyCommentPush(Context context, String content, int type) {
		String title = null;
		String summary = null;
		switch (type) {
		case 7:
			title = context.getResources().getString(2131296619);
			summary = context.getResources().getString(2131296622);
			saveCommentPush(content, type);
			break;
		case 12:
			title = context.getResources().getString(2131296620);
			summary = context.getResources().getString(2131296621);
			saveCommentPush(content, type);
			break;
		case 16:
			title = context.getResources().getString(2131296618);
			summary = context.getResources().getString(2131296623);
			parseQuestionPush(content);
			break;
		case 11:
			title = context.getResources().getString(2131296617);
			summary = context.getResources().getString(2131296623);
			parseQuestionPush(content);
			break;
		}
		showNotification(context, title, summary, PushType.COMMENT);
	}

	/**
	 * Builds a notification from a custom RemoteViews layout holding title and summary, attaches a
	 * PendingIntent for the activity chosen by msgType, applies that type's vibration and sound
	 * settings, and posts it under id msgType.
	 */
	private void showNotification(Context context, String title,
			String summary, PushType type) {

		Notification notification = new Notification();
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		RemoteViews content = new RemoteViews(context.getPackageName(),
				2130903089);
		notification.icon = 2130837840;
		notification.tickerText = context.getResources().getString(
				2131296607);
		notification.contentView = content;
		content.setTextViewText(R.id.noti_title, title);
		if (type == PushType.TEXT) {
			new EmotionParser();
			content.setTextViewText(R.id.noti_content, EmotionParser.parse(summary, context));
		} else {
			content.setTextViewText(R.id.noti_content, summary);
		}
		// The notification is removed once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Set on every call, so every target activity that receives extras also receives fromPush
		// true.
		extras.putBoolean("fromPush", true);
		Intent intent = new Intent();

		// Only msgType 1 attaches no extras; every other case puts the shared bundle under "info".
		switch (msgType) {
		case 1:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ListMSG.class);
			// vibrateFor must run before playSoundFor: it loads PreferenceStore.settings when
			// null, and playSoundFor reads settings without that check.
			vibrateFor(CacheKey.NOTICE_PUSHMSG);
			playSoundFor(CacheKey.NOTICE_PUSHMSG, notification, context);
			break;
		case 6:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ListDIARY.class);
			intent.putExtra("info", extras);
			vibrateFor(CacheKey.NOTICE_PUSHDIARYNEW);
			playSoundFor(CacheKey.NOTICE_PUSHDIARYNEW, notification, context);
			break;
		case 7:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ListComment.class);
			intent.putExtra("info", extras);
			vibrateFor(CacheKey.NOTICE_PUSHDIARYCOMMENT);
			playSoundFor(CacheKey.NOTICE_PUSHDIARYCOMMENT, notification, context);
			break;
		case 9:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, LookPhotoInAlbum.class);
			intent.putExtra("info", extras);
			vibrateFor(CacheKey.NOTICE_PUSHPHOTONEW);
			playSoundFor(CacheKey.NOTICE_PUSHPHOTONEW, notification, context);
			break;
		case 10:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ReadQ.class);
			intent.putExtra("info", extras);
			vibrateFor(CacheKey.NOTICE_PUSHQREPLY);
			playSoundFor(CacheKey.NOTICE_PUSHQREPLY, notification, context);
			break;
		case 11:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ListComment.class);
			intent.putExtra("info", extras);
			vibrateFor(CacheKey.NOTICE_PUSHQCOMMENT);
			playSoundFor(CacheKey.NOTICE_PUSHQCOMMENT, notification, context);
			break;
		case 8:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ListAlbum.class);
			intent.putExtra("info", extras);
			vibrateFor(CacheKey.NOTICE_PUSHALBUMNEW);
			playSoundFor(CacheKey.NOTICE_PUSHALBUMNEW, notification, context);
			break;
		case 12:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ListComment.class);
			intent.putExtra("info", extras);
			vibrateFor(CacheKey.NOTICE_PUSHPHOTOCOMMENT);
			playSoundFor(CacheKey.NOTICE_PUSHPHOTOCOMMENT, notification, context);
			break;
		case 15:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ReadQ.class);
			intent.putExtra("info", extras);
			vibrateFor(CacheKey.NOTICE_PUSHQREPLY);
			playSoundFor(CacheKey.NOTICE_PUSHQREPLY, notification, context);
			break;
		case 16:
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(context, ListComment.class);
			intent.putExtra("info", extras);
			vibrateFor(CacheKey.NOTICE_PUSHQCOMMENT);
			playSoundFor(CacheKey.NOTICE_PUSHQCOMMENT, notification, context);
			break;
		}
		// With request code 0 and FLAG_UPDATE_CURRENT, a later notification whose intent matches
		// an existing one (same target class) reuses that PendingIntent, and its extras are
		// replaced by the newest ones.
		PendingIntent pEvent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pEvent;
		// 保存token
		notificationToken = this.session.getNotificationToken();
		// Using msgType as the id means a second push of the same type replaces the visible
		// notification instead of adding another.
		nManager.notify(msgType, notification);
		session.setNotificationToken(notificationToken);
	}

	private void vibrateFor(CacheKey cache) {
		// Loads the preferences on first use so the lookups below have settings to read.
		if (PreferenceStore.settings == null) {
			PreferenceStore.getInstance();
			PreferenceStore.getInstance().load(appContext);
		}
		boolean canVibrate;
		// NOTICE_OPENSHAKE is a master switch; when it is on, the preference named after the
		// CacheKey decides, and keys not listed get true.
		if (!PreferenceStore.settings.getBoolean("NOTICE_OPENSHAKE")) {
			canVibrate = false;
		} else {
			switch (cache) {
			case NOTICE_PUSHMSG:
				canVibrate = PreferenceStore.settings.getBoolean("NOTICE_PUSHMSG");
				break;
			case NOTICE_PUSHDIARYNEW:
				canVibrate = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHDIARYNEW");
				break;
			case NOTICE_PUSHDIARYCOMMENT:
				canVibrate = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHDIARYCOMMENT");
				break;
			case NOTICE_PUSHPHOTOCOMMENT:
				canVibrate = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
				break;
			case NOTICE_PUSHPHOTONEW:
				canVibrate = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHPHOTONEW");
				break;
			case NOTICE_PUSHQREPLY:
				canVibrate = PreferenceStore.settings.getBoolean("NOTICE_PUSHQREPLY");
				break;
			case NOTICE_PUSHQCOMMENT:
				canVibrate = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHQCOMMENT");
				break;
			case NOTICE_PUSHALBUMNEW:
				canVibrate = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHALBUMNEW");
				break;
			default:
				canVibrate = true;
				break;
			}
		}
		if (canVibrate) {
			vibrator = (Vibrator) appContext.getApplicationContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			// A repeat index of -1 plays the pattern once: 500 ms off, 1000 on, 500 off, 1000 on,
			// 3000 ms in total.
			long[] pattern = { 500, 1000, 500, 1000 }; // 停止 开启 停止 开启
			vibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * Mirrors vibrateFor with NOTICE_OPENSOUND as the master switch. It only sets nf.sound, so the
	 * sound plays when the notification is posted; when sound is disabled, sound stays unset.
	 */
	private static void playSoundFor(CacheKey cache, Notification nf, Context appContext2) {
		boolean canPlay;
		if (!PreferenceStore.settings.getBoolean("NOTICE_OPENSOUND")) {
			canPlay = false;
		} else {
			switch (cache) {
			case NOTICE_PUSHMSG:
				canPlay = PreferenceStore.settings.getBoolean("NOTICE_PUSHMSG");
				break;
			case NOTICE_PUSHDIARYNEW:
				canPlay = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHDIARYNEW");
				break;
			case NOTICE_PUSHDIARYCOMMENT:
				canPlay = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHDIARYCOMMENT");
				break;
			case NOTICE_PUSHPHOTOCOMMENT:
				canPlay = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHPHOTOCOMMENT");
				break;
			case NOTICE_PUSHPHOTONEW:
				canPlay = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHPHOTONEW");
				break;
			case NOTICE_PUSHQREPLY:
				canPlay = PreferenceStore.settings.getBoolean("NOTICE_PUSHQREPLY");
				break;
			case NOTICE_PUSHQCOMMENT:
				canPlay = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHQCOMMENT");
				break;
			case NOTICE_PUSHALBUMNEW:
				canPlay = PreferenceStore.settings
						.getBoolean("NOTICE_PUSHALBUMNEW");
				break;
			default:
				canPlay = true;
				break;
			}
		}
		if (canPlay) {
			// An android.resource URI naming a raw resource of this package by numeric id.
			nf.sound = Uri.parse("android.resource://"
					+ appContext2.getPackageName() + "/2131034112");
		}
	}

	/**
	 * Builds a QuestionComment from a question-comment payload, adds it to the session's push
	 * comments, and sets the extras ListComment reads. A missing key throws during construction,
	 * so neither the comment nor the extras are added.
	 */
	private void parseQuestionPush(String content) {
		JSONObject contentJson;
		try {
			contentJson = new JSONObject(content);
			QuestionComment comment = null;
			comment = new QuestionComment(contentJson
					.getInt("QCommentId"), contentJson
					.getString("Details"), contentJson
					.getInt("QuestionId"), contentJson
					.getInt("AnswerId"), contentJson
					.getInt("UserId"), contentJson
					.getInt("ParentId"), contentJson
					.getInt("Status"), contentJson
					.getString("AddTime"), contentJson
					.getString("Head"), contentJson
					.getString("Name"), 1,contentJson.getInt("From"));
			session.getPushComments().add(
					comment);
			// Type is read after the comment is added, so a payload lacking Type leaves the
			// comment in the list while the extras stay unchanged.
			int pushType = contentJson.getInt("Type");
			System.out.println("pushtype " + pushType);
			extras.putInt("Type", pushType);
			extras.putInt("AnswerId",
					comment.getAnswerId());
			extras.putInt("QId", comment.getQuestionId());
			extras.putString("ShortContent", "");
			extras.putInt("position", -1);
			extras.putInt("from", 9);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a QuestionComment from a diary or photo comment payload, adds it to the session list
	 * and the local database, then sets extras by push type. Any missing key aborts before the
	 * session add, so nothing is stored.
	 */
	private void saveCommentPush(String content, int type) {
		JSONObject contentJson;
		try {
			contentJson = new JSONObject(content);
			QuestionComment comment = null;
			comment = new QuestionComment(contentJson
					.getInt("CommentId"), contentJson
					.getString("Content"), contentJson
					.getInt("PostId"), contentJson
					.getInt("UserId"), contentJson
					.getInt("ParentId"), contentJson
					.getInt("Status"), contentJson
					.getString("CreateTime"), contentJson
					.getString("Head"), 0, contentJson
					.getString("Name"), contentJson.getInt("Type"),contentJson.getInt("From"));
			session.getPushComments().add(
					comment);
			DbHelper dbHelper = new DbHelper(appContext, "zalradex", '\0');
			MessageState isNew = MessageState.NEW;
			// Written after the session add; a parse failure earlier prevents both.
			dbHelper.insertComment(comment);
			dbHelper.close();
			// Both cases take the id from PostId: type 7 gives Type 1 and DiaryId, type 12 gives
			// Type 2 and PhotoId. Only case 7 also puts ShortContent.
			switch (type) {
			case 7:
				extras.putInt("Type", 1);
				extras.putInt("DiaryId", contentJson
						.getInt("PostId"));
				extras.putInt("position", -1);
				extras.putString("ShortContent", "");
				extras.putInt("from", 9);
				break;
			case 12:
				extras.putInt("Type", 2);
				extras.putInt("PhotoId", contentJson
						.getInt("PostId"));
				extras.putInt("position", -1);
				extras.putInt("from", 9);
				break;

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}
}
