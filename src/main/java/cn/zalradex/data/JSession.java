/*
 * An Application subclass that keeps session state for the whole process. instance is set in
 * onCreate, and screens reach the object through getInstance. User, partner and blog fields are
 * filled by the login screen or by getUsersInfoFromDB from the local database. Some getters, such
 * as getBlogDomain and getHead or getName for other users, query that database on each call. The
 * shared lists are never replaced: their setters copy the contents in, so a list reference a
 * screen already holds keeps showing current data.
 */
package cn.zalradex.data;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.zalradex.data.ModeType.NTYPE;
import cn.zalradex.data.ModeType.VOC_PLAYMODE;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.md5.MD5Unti;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application object, shared by every screen as the session: the logged-in user and partner,
 * the blog, the storage dirs, and the lists that one screen hands to the next.
 */
public class JSession extends Application {
	private static JSession instance;
	private static DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Static, so one choice of earpiece or speaker applies to every player; speaker is the
	 * default.
	 */
	private static VOC_PLAYMODE playVoiceMode = VOC_PLAYMODE.SPEAKER;
	public static long pressTime = 0;

	// 新日记检查的最短间隔
	private static final long CHECK_UPDATE_DIARY_INTERVAL = 60 * 1000;

	/**
	 * Set from the push library's callback and reset to false when registration fails.
	 */
	public boolean xgPushOnline = false;
	public boolean isNeedFreshNotice = false;
	public boolean isplayVoice = false;
	/**
	 * Written through setOil and setDeposit, and read directly as public fields.
	 */
	public int user_oil, user_deposit;
	public String LastLoginTime_me, RealName_me, RegTime_me;
	public int Level_me, Marry;
	public QKeyList QLists = QKeyList.getInstance();

	private String Cookie;
	private int userId, taId, blogId, userGender, userStatus, blogStatus;
	private String selfHead, taHead, selfName, taName, taTel, selfEmail;
	private String blogLogo, blogName;
	private String openId, accessToken;
	private int notifyid = 0;
	/**
	 * Two slots, returned by reference by getregisterCheckInfo so callers fill them in place.
	 */
	private String[] registerCheckInfo = new String[2];
	private Handler homeFragmentActivityHandler, msgHandler;
	/**
	 * Starts at 0, so the first shouldUpdateDiary call returns true.
	 */
	private long lastCheckUpdateDiaryTimeMillis = 0;
	private LatLng lastlatlng;
	private EventItem event;

	// 各界面之间传递的列表，set时复制进来，列表对象本身不变
	private List<MsgItem> listMsgarr = new ArrayList<MsgItem>();
	private List<DiaryItem> listDiaryarr = new ArrayList<DiaryItem>();
	private List<PhotoItem> albumTemp = new ArrayList<PhotoItem>();
	private List<AlbumItem> albumListTemp = new ArrayList<AlbumItem>();
	private List<CommentItem> commentList = new ArrayList<CommentItem>();
	private List<PhotoItem> diaryPicTemp = new ArrayList<PhotoItem>();
	private List<NoteItem> noteList = new ArrayList<NoteItem>();// 当前显示的备忘
	private List<NoteItem> notesCache = new ArrayList<NoteItem>();
	private List<NoteItem> specialDaysCache = new ArrayList<NoteItem>();
	private List<MsgItem> upLoadAllPictures = new ArrayList<MsgItem>();
	/**
	 * Upload counters that callers set; nothing here keeps them in step with upLoadAllPictures.
	 */
	private int upLoadAllPicturesNum = 0;
	private int restUploadPicturesNum = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until the Application is created, getInstance returns null.
		instance = this;
	}

	public static JSession getInstance() {
		return instance;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return dm;
	}

	public static void setPlayVoiceMode(VOC_PLAYMODE mode) {
		playVoiceMode = mode;
	}

	public VOC_PLAYMODE getPlayVoiceMode() {
		return playVoiceMode;
	}

	/**
	 * 从数据库读取当前激活用户的信息到session，没有激活用户时不改动
	 */
	public void getUsersInfoFromDB() {
		DatabaseHelper db = new DatabaseHelper(this, "zalradex");
		Bundle b = db.selectActivedUsers();
		db.close();
		// When no active user is found, every session field keeps its current value.
		if (!b.getBoolean("success")) {
			return;
		}
		// Values come from the bundle keys the database helper fills, read with the key names as
		// they stand.
		userId = b.getInt("user_id");
		userGender = b.getInt("user_gender");
		selfHead = b.getString("user_head");
		blogId = b.getInt("blog_id");
		Cookie = b.getString("Cookies");
		selfName = b.getString("self_name");
		setDeposit(b.getInt("user_depsit"));
		setOil(b.getInt("user_oil"));
		Level_me = b.getInt("user_level");
		LastLoginTime_me = b.getString("user_lastlogintime");
		RealName_me = b.getString("real_name");
		RegTime_me = b.getString("reg_time");
		Marry = b.getInt("user_marry");
		userStatus = b.getInt("user_status");
		selfEmail = b.getString("user_email");
		blogLogo = b.getString("blog_logo");
		taId = b.getInt("ta_id");
		taHead = b.getString("ta_head");
		taName = b.getString("ta_name");
		taTel = b.getString("ta_tel");
		// 没有另一半时为-99（邀请中）
		blogStatus = b.getInt("ta_status", 1);
	}

	/**
	 * 1 照片, 2 临时文件/背景, 3 语音, 4 头像, 5 保存的图片, 6 表情；目录不存在时创建，以"/"结尾
	 */
	public String getDir(int n) {
		String name;
		switch (n) {
		case 1:
			name = "photo";
			break;
		case 2:
			name = "cache";
			break;
		case 3:
			name = "voice";
			break;
		case 4:
			name = "head";
			break;
		case 5:
			name = "save";
			break;
		case 6:
			name = "emotion";
			break;
		default:
			name = "other";
			break;
		}
		// The external files dir is null when external storage is unavailable, and then internal
		// storage is used. For example, getDir(3) ends in "/voice/", and an unknown n ends in
		// "/other/".
		File base = getExternalFilesDir(null);
		if (base == null) {
			base = getFilesDir();
		}
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * UIL只配置一次，磁盘缓存放在dir中
	 */
	public void initImageLoader(Context context, String dir) {
		// Once configured, later calls do nothing, even with a different dir.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCache(new UnlimitedDiskCache(new File(dir)))
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 头像或logo换了之后，删掉旧的缓存（头像目录的文件和UIL的缓存）
	 */
	public void RemoveHeadCache(String url) {
		// The head directory names files by the MD5 of the URL, so the same URL finds the same
		// file.
		File f = new File(getDir(4) + MD5Unti.MD5Util.MD5(url));
		if (f.exists()) {
			f.delete();
		}
		ImageLoader loader = ImageLoader.getInstance();
		// If the loader has not been configured, only the file in the head directory is removed.
		if (loader.isInited()) {
			MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
			DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
		}
	}

	public void hideInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void startPushWork() {
		// XG answers through the callback. Xiaomi hands its result to XiaomiMessageReceiver, which
		// reports the app online to the server (c=Online) with the registration id.
		com.tencent.android.tpush.XGPushManager.registerPush(this, new com.tencent.android.tpush.XGIOperateCallback() {
			@Override
			public void onSuccess(Object token, int flag) {
				// Runs on the push library's callback; only this flag records the result.
				xgPushOnline = true;
			}

			@Override
			public void onFail(Object token, int errCode, String msg) {
				xgPushOnline = false;
			}
		});
		com.xiaomi.mipush.sdk.MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
	}

	public void UpdateCheck(Context context) {
		UmengUpdateAgent.update(context);
	}

	public float getDensity() {
		// Reads the live resources each call rather than the static dm.
		return getResources().getDisplayMetrics().density;
	}

	public int getDMW() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public String getCookie() {
		return Cookie;
	}

	public void setCookie(String cookie) {
		Cookie = cookie;
	}

	public int getuserId() {
		return userId;
	}

	public void setuserId(int userId) {
		this.userId = userId;
	}

	public int gettaId() {
		return taId;
	}

	public void settaId(int taId) {
		this.taId = taId;
	}

	public int getblogId() {
		return blogId;
	}

	public void setblogId(int blogId) {
		this.blogId = blogId;
	}

	public int getuserGender() {
		return userGender;
	}

	public void setuserGender(int userGender) {
		this.userGender = userGender;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public int getBlogStatus() {
		return blogStatus;
	}

	public void setBlogStatus(int blogStatus) {
		this.blogStatus = blogStatus;
	}

	public String getSelfHead() {
		return selfHead;
	}

	public void setSelfHead(String selfHead) {
		this.selfHead = selfHead;
	}

	public String getTaHead() {
		return taHead;
	}

	public void setTaHead(String taHead) {
		this.taHead = taHead;
	}

	public String getSelfName() {
		return selfName;
	}

	public void setSelfName(String selfName) {
		this.selfName = selfName;
	}

	/**
	 * saveToDB为true时同时改本地数据库中的昵称
	 */
	public void setSelfName(String selfName, boolean saveToDB) {
		// The in-memory name always changes. The database row, keyed by the current userId,
		// changes only when saveToDB is true.
		this.selfName = selfName;
		if (saveToDB) {
			DatabaseHelper db = new DatabaseHelper(this, "zalradex");
			ContentValues cv = new ContentValues();
			cv.put("user_name", selfName);
			db.updateInt(cv, "user", "user_id", userId);
			db.close();
		}
	}

	public String getTaName() {
		return taName;
	}

	public void setTaName(String taName) {
		this.taName = taName;
	}

	public String getTaTel() {
		return taTel;
	}

	public void setTaTel(String taTel) {
		this.taTel = taTel;
	}

	public String getSelfEmail() {
		return selfEmail;
	}

	public void setSelfEmail(String selfEmail) {
		this.selfEmail = selfEmail;
	}

	public String getBlogLogo() {
		return blogLogo;
	}

	public void setBlogLogo(String blogLogo) {
		this.blogLogo = blogLogo;
	}

	public void setBlogName(String blogName) {
		this.blogName = blogName;
	}

	/**
	 * 空间的二级域名，存在本地数据库的blogs表中
	 */
	public String getBlogDomain() {
		DatabaseHelper db = new DatabaseHelper(this, "zalradex");
		// Queried from the blogs row for the current blogId on every call; nothing is cached.
		String domain = db.getValue("blogs", "blog_domain", blogId, "blog_id");
		db.close();
		return domain;
	}

	public void setBlogDomain(String domain) {
		DatabaseHelper db = new DatabaseHelper(this, "zalradex");
		ContentValues cv = new ContentValues();
		cv.put("blog_domain", domain);
		db.updateInt(cv, "blogs", "blog_id", blogId);
		db.close();
	}

	public void setOil(int oil) {
		user_oil = oil;
	}

	public void setDeposit(int deposit) {
		user_deposit = deposit;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 自己或另一半的头像，其他用户从本地数据库取
	 */
	public String getHead(int id) {
		// The current user and partner are matched first without touching the database. Before
		// login userId is 0, so getHead(0) returns selfHead.
		if (id == userId) {
			return selfHead;
		}
		if (id == taId) {
			return taHead;
		}
		DatabaseHelper db = new DatabaseHelper(this, "zalradex");
		String head = db.getValue("user", "user_head", id, "user_id");
		db.close();
		return head;
	}

	public String getName(int id) {
		if (id == userId) {
			return selfName;
		}
		if (id == taId) {
			return taName;
		}
		DatabaseHelper db = new DatabaseHelper(this, "zalradex");
		// Unlike getHead, this lookup goes through getUsername, which takes the id as a string.
		String name = db.getUsername(String.valueOf(id));
		db.close();
		return name;
	}

	public String[] getregisterCheckInfo() {
		// Returns the array itself, so writes by callers are seen by later readers.
		return registerCheckInfo;
	}

	public void saveHomeFragmentActivityHandler(Handler handler) {
		homeFragmentActivityHandler = handler;
	}

	public Handler getHomeFragmentActivityHandler() {
		return homeFragmentActivityHandler;
	}

	public void saveMsgHandler(Handler handler) {
		msgHandler = handler;
	}

	public Handler getMsgHandler() {
		return msgHandler;
	}

	public int getNotifyid() {
		return notifyid;
	}

	public void setNotifyid(int notifyid) {
		this.notifyid = notifyid;
	}

	private static <T> void copyInto(List<T> to, List<T> from) {
		// Setting a list to itself returns here, because clear() would otherwise empty both before
		// the copy. A null list just leaves the target empty.
		if (to == from) {
			return;
		}
		to.clear();
		if (from != null) {
			to.addAll(from);
		}
	}

	public List<MsgItem> getlistMsgarr() {
		return listMsgarr;
	}

	public void setlistMsgarr(List<MsgItem> list) {
		copyInto(listMsgarr, list);
	}

	public List<DiaryItem> getlistDiaryarr() {
		return listDiaryarr;
	}

	public void setlistDiaryarr(List<DiaryItem> list) {
		copyInto(listDiaryarr, list);
	}

	public int getDiarysize() {
		return listDiaryarr.size();
	}

	/**
	 * 日记在列表中的位置，没有时为-1
	 */
	public int findListDiaryPosition(int diaryId) {
		// A linear search that returns the first match.
		for (int i = 0; i < listDiaryarr.size(); i++) {
			if (listDiaryarr.get(i).getDiaryId() == diaryId) {
				return i;
			}
		}
		return -1;
	}

	public boolean shouldUpdateDiary() {
		// The check falls due again 60 s after the last reset; before any reset it is due at once.
		return System.currentTimeMillis() - lastCheckUpdateDiaryTimeMillis >= CHECK_UPDATE_DIARY_INTERVAL;
	}

	public void resetLastCheckUpdateDiaryTimeMillis() {
		lastCheckUpdateDiaryTimeMillis = System.currentTimeMillis();
	}

	public List<PhotoItem> getAlbumTemp() {
		return albumTemp;
	}

	public void setAlbumTemp(List<PhotoItem> list) {
		copyInto(albumTemp, list);
	}

	public void setAlbumListTemp(List<AlbumItem> list) {
		copyInto(albumListTemp, list);
	}

	public List<CommentItem> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentItem> list) {
		copyInto(commentList, list);
	}

	public List<PhotoItem> getDiaryPicTemp() {
		return diaryPicTemp;
	}

	public List<NoteItem> getNoteList() {
		return noteList;
	}

	public List<NoteItem> getNoteList(NTYPE type) {
		// Any type other than SPECAILDAYS uses notesCache.
		return type == NTYPE.SPECAILDAYS ? specialDaysCache : notesCache;
	}

	/**
	 * 把这一类的缓存放到当前显示的列表中
	 */
	public void setNoteList(NTYPE type) {
		copyInto(noteList, getNoteList(type));
	}

	public void setNoteList(NTYPE type, List<NoteItem> list) {
		copyInto(getNoteList(type), list);
	}

	public int getNewestNoteId() {
		// Starts at 0, so an empty list, or one with only non-positive ids, gives 0.
		int id = 0;
		for (NoteItem item : noteList) {
			if (item.getNoteId() > id) {
				id = item.getNoteId();
			}
		}
		return id;
	}

	public int getOldestNoteId() {
		int id = 0;
		for (NoteItem item : noteList) {
			// 0 stands for "none yet", so ids 5, 3 and 9 give 3, and an empty list gives 0.
			if (id == 0 || item.getNoteId() < id) {
				id = item.getNoteId();
			}
		}
		return id;
	}

	public void setEvent(EventItem event) {
		this.event = event;
	}

	public LatLng getLastlatlng() {
		return lastlatlng;
	}

	public void setLastlatlng(LatLng lastlatlng) {
		this.lastlatlng = lastlatlng;
	}

	public List<MsgItem> getUpLoadAllPictures() {
		return upLoadAllPictures;
	}

	public int getUpLoadAllPicturesNum() {
		return upLoadAllPicturesNum;
	}

	/**
	 * Plain counters set by callers; they are not derived from the upload list.
	 */
	public void setUpLoadAllPicturesNum(int num) {
		upLoadAllPicturesNum = num;
	}

	public int getRestUploadPicturesNum() {
		return restUploadPicturesNum;
	}

	public void setRestUploadPicturesNum(int num) {
		restUploadPicturesNum = num;
	}
}
