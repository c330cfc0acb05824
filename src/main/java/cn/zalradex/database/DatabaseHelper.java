/*
 * Keeps the app's local SQLite copy of users, couple spaces (blogs), messages, diaries, comments,
 * photos, albums, notes and notice logs, creating the schema at version 5 and bringing older
 * databases up to it. Write methods are mostly upserts: they count rows matching an id column with
 * getCount, then call insert or update, which open and close their own connection per call. Read
 * methods build a WHERE clause from parallel arrays of column names, operators and bind values.
 * They map each cursor row into an item object by column position, so they depend on the column
 * order fixed in onCreate. The notice-log methods turn a server msgtype into a stored
 * log_type/sub_type pair and later filter and mark logs by those fields and read_status.
 */
package cn.zalradex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import cn.zalradex.data.AlbumItem;
import cn.zalradex.data.BlogItem;
import cn.zalradex.data.CommentItem;
import cn.zalradex.data.DateFormat;
import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.MsgItem;
import cn.zalradex.data.NoteItem;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.domain.NoticeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库帮助类
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/** 当前数据库版本 */
	private static final int VERSON = 5;
	
	private static final String TAG = "DatabaseHelper";
	
	/**
	 * 数据库帮助类构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param name
	 *            数据库名称
	 * @param factory
	 *            游标工厂实例
	 * @param verson
	 *            数据库版本
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int verson) {
		// SQLiteOpenHelper opens nothing here; the version given decides, on the first
		// getReadableDatabase or getWritableDatabase, whether onCreate or onUpgrade runs.
		super(context, name, factory, verson);
	}

	public DatabaseHelper(Context context, String name, int verson) {
		// A null factory makes the platform build its default cursors.
		this(context, name, null, verson);
	}

	public DatabaseHelper(Context context, String name) {
		// Passes VERSON (5), so a database last opened at version 2, 3 or 4 goes through onUpgrade
		// on first access, and a new file goes through onCreate.
		this(context, name, VERSON);
	}

	/**
	 * 数据库创建方法，只在第一次使用时调用
	 * 
	 * @param db
	 *            SQLiteDatabase 实例
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every read method below uses "select *" and fetches columns by index, so the order of
		// columns in these statements is part of the contract. For example, user puts user_gender
		// at 7, user_head at 8 and blog_id at 12, as selectActivedUsers and selectGender expect.
		// Adding a column anywhere but the end of a table shifts those indexes.
		String sql = "";
		sql = "create table user("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id int(10), "
				+ "user_tel varchar(20), "
				+ "user_password varchar(32), "
				+ "user_name varchar(32),"
				+ "user_openid varchar(32), "
				+ "user_token varchar(32), "
				+ "user_gender int(2), "
				+ "user_head String(120),"
				+ "user_cookies varchar(120),user_position String(120), "
				+ "user_active int(2),"
				+ "blog_id int(10),"
				+ "user_deposit int(9),"
				+ "user_oil int(9),"
				+ "user_level int(3),"
				+ "user_lastlogintime varchar(22),"
				+ "real_name varchar,"
				+ "reg_time varchar(22),"
				+ "user_marry int(2),"
				+ "vip_level int(3),"
				+ "vip_empiricvalue int,"
				+ "status int(2),"
				+ "user_email varchar)";	
		// Runs each CREATE separately; execSQL executes a single statement per call, so the tables
		// cannot be batched into one string.
		db.execSQL(sql);

		// blog_logo lands at index 7 here, which is the index selectActivedUsers reads from the
		// blogs cursor.
		sql = "create table blogs(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "blog_id int(10)," + "boy_id int(10),"
				+ "girl_id int(10)," + "blog_domain varchar,"
				+ "blog_name varchar,"
				+ "love_words varchar,"
				+ "blog_logo varchar,"
				+ "create_time varchar(22),"
				+ "blog_theme varchar,"
				+ "blog_type int(2)," + "status int(2),"
				+ "blog_visitcount int(10),"
				+ "marry int(2),"
				+ "blog_vip int(2),"
				+ "open_view int(2),"
				+ "open_comment int(2),"
				+ "open_album int(2)," 
				+ "show_logo int(2)," 
				+ "show_albumentry int(2),"
				+ "show_guestbookentry int(2)," 
				+ "show_achieve int(2), "
				+ "page_size int(2),"
				+ "open_beneighbor int(2),"
				+ "guestbook_description varchar)";
		db.execSQL(sql);

		// The order id, msgid, user_id, user_gender, user_name, content, type, S, photoid,
		// create_time, status, blog_id, send_status gives indexes 0–12 exactly as both
		// selectMsgInfo overloads read them.
		sql = "create table msgs(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "msgid int," + "user_id int(10),"
				+ "user_gender int(2),"
				+ "user_name varchar(32),"
				+ "content varchar(380)," + "type int(2),"
				+ "S int(3)," + "photoid int(12),"
				+ "create_time varchar(22)," + "status int(2),"
				+ "blog_id int ,"
				+ "send_status int(3))";
		db.execSQL(sql);

		// selectDiaryInfo reads indexes 1 to 21 in this order (diary_id through photos); position
		// and vote come after and are not read back by this class.
		sql = "create table diaries(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "diary_id int," + "user_id int(10),"
				+ "user_gender int(2),"
				+ "user_name varchar(32),"
				+ "title varchar(155),"
				+ "content varchar,"
				+ "short_content varchar, "
				+ "type int(2),"
				+ "create_time datetime,"
				+ "weather int(2),"
				+ "status int(2), "
				+ "tags varchar, "
				+ "from_where int(2), "
				+ "open_view int(2), "
				+ "open_comment int(2),"
				+ "comment_cnt int(8),"
				+ "important int(2),"
				+ "blog_id int(11),"
				+ "min varchar,"
				+ "min_id int,"
				+ "photos varchar,"
				+ "position varchar(255),vote int(8))";
		db.execSQL(sql);

		// selectCommentInfo reads comment_id at 1 through from_where at 12 in this order.
		sql = "create table comments(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "comment_id int,"
				+ "content varchar,"
				+ "post_id int(10),"
				+ "user_id int(10),"
				+ "parent_id int,"
				+ "status int(2),"
				+ "create_time varchar(22),"
				+ "head varchar,"
				+ "blog_id int(10)," 
				+ "user_name varchar ,"
				+ "type int(2),"
				+ "from_where int(2))";
		db.execSQL(sql);

		// selectPhotoInfo reads photo_id at 1 through open_view at 14 in this order.
		sql = "create table photos(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "photo_id int,"
				+ "content varchar,"
				+ "user_id int(10),"
				+ "album_id int,"
				+ "status int(2),"
				+ "create_time varchar(22),"
				+ "murl varchar,"
				+ "rurl varchar,"
				+ "blog_id int(10),"
				+ "comment_cnt int(8),"
				+ "type int(2),"
				+ "from_where int(2),"
				+ "open_comment int(2)," + "open_view int(2))";
		db.execSQL(sql);

		// selectAlbumInfo reads album_id at 1 through tags at 11 in this order.
		sql = "create table albums(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "album_id int,"
				+ "user_id int(10),"
				+ "album_name varchar(255),"
				+ "album_description varchar,"
				+ "cover_url varchar,"
				+ "create_time varchar(22),"
				+ "blog_id int(10),"
				+ "status int(2),"
				+ "count int(4)," 
				+ "type int(2),"
				+ "tags varchar)";
		db.execSQL(sql);

		// selectNoteInfo reads note_id at 1 through remind_hms at 15. The columns after remind_hms
		// are stored only by other code, since insertNoteInfo never writes them.
		sql = "create table notes(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "note_id int," + "user_id int(10),"
				+ "note_content varchar," + "note_description varchar,"
				+ "create_time varchar(22),"
				+ "prompt_time varchar(22),"
				+ "prompt_period varchar(4),"
				+ "prompt_type varchar(4)," + "type int(2),"
				+ "status int(2)," + "blog_id int,"
				+ "remind_year int(4)," + "remind_month int(2),"
				+ "remind_day int(2)," + "remind_hms varchar(10),"
				+ "photo_id int," + "diary_id int," 
				+ "msg_id int," + "reply_cnt int," 
				+ "replyprice int," + "replyprice_type int(2))";
		db.execSQL(sql);
		
		// Notice logs keep their ids as text. read_status starts at "0" (unread) when
		// insertSingleLog writes a row, and updateReadable sets it to 1.
		sql = "create table logs(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "log_id varchar(8)," + "user_id varchar(8),"
				+ "receive_id varchar(8)," + "first_id varchar(8),"
				+ "second_id varchar(8)," + "third_id varchar(8),"
				+ "log_content varchar(22)," + "log_url varchar(10),"
				+ "log_type int(5)," + "sub_type int(3),"
				+ "create_time varchar(22)," + "read_status int(2),"
				+ "status int(2)," + "operate int(2))";
		db.execSQL(sql);		
	}

	/**
	 * 数据库版本更新方法，只在软件版本更新的时候调用
	 * 
	 * @param db
	 *            SQLiteDatabase 实例
	 * @param oldVersion
	 *            旧版本
	 * @param newVersion
	 *            新版本
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Exactly one branch runs per call, so each branch carries every step needed to reach
		// version 5 from its starting version. The path from 2 is also done in 3, and the path
		// from 3 is also done in 4, plus that version's own extra columns. Any other oldVersion
		// leaves the database unchanged.
		if(oldVersion == 2) {
			// ALTER TABLE appends the column at the end. This keeps send_status at msgs index 12,
			// the same index it has in a fresh onCreate schema, so positional reads still line up.
			db.execSQL("ALTER TABLE user ADD COLUMN user_email");
			db.execSQL("ALTER TABLE msgs ADD COLUMN send_status");		
			// Gives every message that existed before the upgrade send_status 2. The message
			// readers treat that value as "content is a JSON object with rUrl and mUrl" for type-2
			// messages.
			db.execSQL("UPDATE msgs SET send_status = 2 ");
			Log.i(TAG, "oldVersion==2 从2版本升级的");
			// Same logs DDL as onCreate, so upgraded and freshly created databases share one logs
			// layout.
			String	sql = "create table logs(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "log_id varchar(8)," + "user_id varchar(8),"
					+ "receive_id varchar(8)," + "first_id varchar(8),"
					+ "second_id varchar(8)," + "third_id varchar(8),"
					+ "log_content varchar(22)," + "log_url varchar(10),"
					+ "log_type int(5)," + "sub_type int(3),"
					+ "create_time varchar(22)," + "read_status int(2),"
					+ "status int(2)," + "operate int(2))";
			db.execSQL(sql);
		}
		else if(oldVersion == 3) {
			// Version 3 already has user_email, so only the msgs column, its backfill and the logs
			// table are added.
			db.execSQL("ALTER TABLE msgs ADD COLUMN send_status");
			db.execSQL("UPDATE msgs SET send_status = 2 ");
			Log.i(TAG, "oldVersion==3 从3版本升级的");
			String	sql = "create table logs(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "log_id varchar(8)," + "user_id varchar(8),"
					+ "receive_id varchar(8)," + "first_id varchar(8),"
					+ "second_id varchar(8)," + "third_id varchar(8),"
					+ "log_content varchar(22)," + "log_url varchar(10),"
					+ "log_type int(5)," + "sub_type int(3),"
					+ "create_time varchar(22)," + "read_status int(2),"
					+ "status int(2)," + "operate int(2))";
			db.execSQL(sql);
		}
		else if(oldVersion == 4) {
			// Version 4 lacks only the logs table.
			Log.i(TAG, "oldVersion==4 从4版本升级的");
			String	sql = "create table logs(id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "log_id varchar(8)," + "user_id varchar(8),"
					+ "receive_id varchar(8)," + "first_id varchar(8),"
					+ "second_id varchar(8)," + "third_id varchar(8),"
					+ "log_content varchar(22)," + "log_url varchar(10),"
					+ "log_type int(5)," + "sub_type int(3),"
					+ "create_time varchar(22)," + "read_status int(2),"
					+ "status int(2)," + "operate int(2))";
			db.execSQL(sql);
		}
	}
	
	/**
	 * 查询所有的未读消息
	 * @param userId
	 * @return
	 */
	public List<NoticeLog> findAllNoReadLogs(String userId) {
		// Gathers every unread log (read_status "0") addressed either to userId or to receiver
		// "0", so rows stored with receive_id "0" show up for any user passed in.
		SQLiteDatabase db = this.getReadableDatabase();
		List<NoticeLog> result = new ArrayList<NoticeLog>();

		String NR_STATUS = "0";//未读消息
		String NULL = "0";//接收者为空
		// log_type appears twice in the column list (indexes 7 and 11), so the NoticeLog below
		// receives the same value as msgtype and as log_type.
		Cursor cursor = db.rawQuery(
				"select log_id,user_id,receive_id,first_id,second_id,third_id,log_content,log_type,create_time,status,operate,log_type,sub_type "
				+ "from logs where read_status=? and (receive_id=? or receive_id=?)", new String[] {NR_STATUS, userId, NULL});		
		while (cursor.moveToNext()) {
			String logid = cursor.getString(0);
			String senduserid = cursor.getString(1);
			String receiveid = cursor.getString(2);
			String id = cursor.getString(3);
			String id2 = cursor.getString(4);
			String id3 = cursor.getString(5);
			String content = cursor.getString(6);
			String msgtype = cursor.getString(7);
			String createtime = cursor.getString(8);
			String status = cursor.getString(9);
			String operate = cursor.getString(10);
			String log_type = cursor.getString(11);
			String sub_type = cursor.getString(12);
			// Argument order differs from column order: first_id, second_id and third_id go right
			// after logid, and the sender and receiver come later.
			NoticeLog noticeLog = new NoticeLog(logid, id, id2, id3, msgtype, operate, senduserid, receiveid, createtime, status, content, log_type, sub_type);
			result.add(noticeLog);
		}
		// The cursor and connection are closed after the loop. The list is the only result, and it
		// is empty when nothing matches.
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * 查询数据库里log，根据log_type分类
	 * @param log_type
	 * @return
	 */
	public List<NoticeLog> findAllLogsByType(String log_type, String receive_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<NoticeLog> result = new ArrayList<NoticeLog>();

		Cursor cursor = null;
		// For log_type "100" the receive_id argument is ignored and only rows stored with
		// receive_id "0" are returned; every other log_type is filtered by the caller's
		// receive_id.
		if("100".equals(log_type)){
			cursor = db.rawQuery(
					"select log_id,user_id,receive_id,first_id,second_id,third_id,log_content,sub_type,create_time,status,operate,log_url,read_status "
					+ "from logs where log_type=? and receive_id=?", new String[] {log_type, "0"});
		}
		else
			cursor = db.rawQuery(
				"select log_id,user_id,receive_id,first_id,second_id,third_id,log_content,sub_type,create_time,status,operate,log_url,read_status "
				+ "from logs where log_type=? and receive_id=?", new String[] {log_type, receive_id});		
		// rawQuery returns a cursor even when no rows match, so the loop simply ends at once on an
		// empty result.
		while (cursor != null&&cursor.moveToNext()) {
			String logid = cursor.getString(0);
			String senduserid = cursor.getString(1);
			String receiveid = cursor.getString(2);
			String id = cursor.getString(3);
			String id2 = cursor.getString(4);
			String id3 = cursor.getString(5);
			String content = cursor.getString(6);
			String sub_type = cursor.getString(7);
			String createtime = cursor.getString(8);
			String status = cursor.getString(9);
			String operate = cursor.getString(10);
			String log_url = cursor.getString(11);
			String read_status = cursor.getString(12);
			// The caller's log_type fills both type slots of the 16-argument NoticeLog, and the
			// fixed literal "活动标题" is passed as the title for every row.
			NoticeLog noticeLog = new NoticeLog(logid, id, id2, id3, log_type, log_type, sub_type, log_url, "活动标题", operate, senduserid, receiveid, createtime, status, content, read_status);
			result.add(noticeLog);
		}
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * 查询数据库里log，根据sub_type分类
	 * @param sub1
	 * @param sub2
	 * @param sub3
	 * @return
	 */
	public List<NoticeLog> findAllLogsBySubType(String sub1, String sub2, String sub3, String sub4, String receive_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<NoticeLog> result = new ArrayList<NoticeLog>();

		// Exactly four sub_type values are compared; a caller with fewer can repeat one, e.g.
		// ("401","402","402","402", id) matches two sub-types.
		Cursor cursor = db.rawQuery(
				"select log_id,user_id,receive_id,first_id,second_id,third_id,log_content,sub_type,create_time,status,operate,log_url,read_status,log_type "
				+ "from logs where (sub_type=? or sub_type=? or sub_type=? or sub_type=?) and receive_id=?", new String[] {sub1, sub2, sub3, sub4, receive_id});		
		while (cursor.moveToNext()) {
			String logid = cursor.getString(0);
			String senduserid = cursor.getString(1);
			String receiveid = cursor.getString(2);
			String id = cursor.getString(3);
			String id2 = cursor.getString(4);
			String id3 = cursor.getString(5);
			String content = cursor.getString(6);
			String sub_type = cursor.getString(7);
			String createtime = cursor.getString(8);
			String status = cursor.getString(9);
			String operate = cursor.getString(10);
			String log_url = cursor.getString(11);
			String read_status = cursor.getString(12);
			String log_type = cursor.getString(13);
			// Unlike findAllLogsByType, log_type comes from each row (index 13), so mixed types
			// can appear in one result.
			NoticeLog noticeLog = new NoticeLog(logid, id, id2, id3, log_type, log_type, sub_type, log_url, "活动标题", operate, senduserid, receiveid, createtime, status, content, read_status);
			result.add(noticeLog);
		}
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * 插入多条日志数据
	 * @param logs
	 * @return
	 */
	public boolean insertMultiLogs(List<NoticeLog> logs) {
		boolean result = false;
		// A null or empty list returns false without opening the database.
		if(logs != null && logs.size() > 0){
			SQLiteDatabase db = this.getWritableDatabase();
			for (int i = 0; i < logs.size(); i++) {
				// All rows share the one writable connection, and there is no transaction. On the
				// first failed row the method closes and returns false, and rows written before it
				// stay stored. For example, with three logs where the second fails, only the first
				// is kept.
				boolean success_tag = insertSingleLog(logs.get(i), db);
				if(!success_tag) {
					db.close();
					result = false;
					return result;
				}
			}
			db.close();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 通过user_id获取username
	 * @param user_id
	 * @return
	 */
	public String getUsername(String user_id) {
		String result = "";
		SQLiteDatabase db = this.getReadableDatabase();
		// Looks up the user table by user_id and returns the first user_name, or "" when no row
		// matches.
		Cursor cursor = db.rawQuery("select user_name from user where user_id=?", new String[] {user_id});
		if(cursor != null && cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return result;
	}
	
	/**
	 * 返回数据库中是否存在这行数据
	 * @param tablename
	 * @param primaryKey
	 * @param value
	 * @return
	 */
	public boolean isExist(String tablename, String primaryKey, String value) {
		boolean result = false;
		
		SQLiteDatabase db = this.getReadableDatabase();
		// Only the value is bound; tablename and primaryKey are spliced into the SQL text, so they
		// must be real identifiers. Any matching row makes the result true.
		Cursor cursor = db.rawQuery("select * from " + tablename + " where " + primaryKey + "=?", new String[] {value});
		if(cursor != null && cursor.moveToFirst()) {
			result = true;
		}
		if(cursor != null)
			cursor.close();
		
		return result;
	}
	
	/**
	 * 插入单条日志数据
	 * @param noticeLog
	 */
	public boolean insertSingleLog(NoticeLog noticeLog, SQLiteDatabase db) {
		// getId() is parsed with Integer.valueOf, so a non-numeric id throws
		// NumberFormatException, and an id of 0 or below makes the method return false without
		// writing.
		if(noticeLog!=null && Integer.valueOf(noticeLog.getId()) > 0){
			ContentValues values = new ContentValues();
			values.put("log_id", noticeLog.getLogid());
			values.put("user_id", noticeLog.getSenduserid());
			values.put("receive_id", noticeLog.getReceiveid());
			values.put("first_id", noticeLog.getId());
			values.put("second_id", noticeLog.getId2());
			values.put("third_id", noticeLog.getId3());
			values.put("log_content", noticeLog.getContent());
			// For msgtype "101" with a non-empty title, the stored content becomes content + "||"
			// + title, e.g. "hello||Meeting"; otherwise the plain content from the line above
			// stays.
			if(noticeLog.getMsgtype().equals("101") && noticeLog.getTitle() != null && noticeLog.getTitle().length() > 0){
				values.put("log_content", noticeLog.getContent()+"||"+noticeLog.getTitle());
			}
			// classifyByMsgtypeFromNet turns the server msgtype into the log_type/sub_type pair
			// that the find methods filter on.
			HashMap<String, String> hashMap = classifyByMsgtypeFromNet(noticeLog.getMsgtype());
			values.put("log_type", hashMap.get("log_type"));
			values.put("sub_type", hashMap.get("sub_type"));
			values.put("log_url", "");
			values.put("create_time", noticeLog.getCreatetime());
			// Every write resets read_status to "0", so a log received again after being read
			// becomes unread again, including on the update path.
			values.put("read_status", "0");
			values.put("status", noticeLog.getStatus());
			values.put("operate", noticeLog.getOperate());
			long rawid = 0;
			// Upsert by log_id. update returns the number of rows changed and insert returns the
			// new row id or -1, so both reduce to "positive means written". For example, an update
			// touching one row yields 1, which gives true.
			if(isExist("logs", "log_id", noticeLog.getLogid())){
				rawid = db.update("logs", values, "log_id=?", new String[] {noticeLog.getLogid()});
				Log.i(TAG, "是直接更新的");
			}
			else{
				rawid = db.insert("logs", null, values);
				Log.i(TAG, "是直接插入的");
			}
			if(rawid > 0)
				return true;
		}
		
		return false;
	}
	
	/**
	 * 根据网络数据返回类型和子类型
	 * @param msgtype
	 * @return
	 */
	private HashMap<String, String> classifyByMsgtypeFromNet(String msgtype) {
		// msgtype is parsed with Integer.valueOf, so a non-numeric value throws. The default pair
		// before the checks is log_type 100, sub_type 0.
		int log_type = 100;
		int sub_type = 0;
		HashMap<String, String> result = new HashMap<String, String>();
		
		//广播
		if(Integer.valueOf(msgtype)<207 && Integer.valueOf(msgtype)>200){
			log_type = 200;
			sub_type = Integer.valueOf(msgtype);
		}
		//课程表
		else if(Integer.valueOf(msgtype)==313 || Integer.valueOf(msgtype)==312 || Integer.valueOf(msgtype)==315){
			log_type = 3130;
			sub_type = Integer.valueOf(msgtype);
		}
		//取消或者加入课程
		else if(Integer.valueOf(msgtype)==314){
			log_type = 311;
			sub_type = 314;
		}
		//活动类
		else if(Integer.valueOf(msgtype)>400 && Integer.valueOf(msgtype)<490){
			log_type = 400;
			sub_type = Integer.valueOf(msgtype);
		}
		//关注、@、评论、置顶、删除、蜂蝶
		else if(Integer.valueOf(msgtype)>100&&Integer.valueOf(msgtype)<200){
			log_type = 100;
			sub_type = Integer.valueOf(msgtype);
		}
		else if(Integer.valueOf(msgtype)==302 || Integer.valueOf(msgtype)==306 
				|| Integer.valueOf(msgtype)==305
				|| Integer.valueOf(msgtype)==304
				|| Integer.valueOf(msgtype)==317
				|| Integer.valueOf(msgtype)==318
				|| Integer.valueOf(msgtype)==319){
			log_type = 100;
			sub_type = Integer.valueOf(msgtype);
		}
		//其他
		else{
			// Any other code becomes its own log_type with sub_type left at 0, e.g. "500" gives
			// 500/0 and "100" gives 100/0.
			log_type = Integer.valueOf(msgtype);
		}
		result.put("log_type", String.valueOf(log_type));
		result.put("sub_type", String.valueOf(sub_type));
		
		return result;
	}
	
	/**
	 * 插入数据
	 * 
	 * @param cv
	 *            ContentValues 实例
	 * @param tableName
	 *            需要插入数据的表名
	 */
	public void insert(ContentValues cv, String tableName) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Opens, inserts and closes in one call. The row id returned by insert is discarded, so
		// callers cannot see a failed insert.
		db.insert(tableName, null, cv);
		db.close();
	}

	/**
	 * 更新数据
	 * 
	 * @param cv
	 *            ContentValues 实例
	 * @param tableName
	 *            需要更新数据的表名
	 * @param columnName
	 *            更新数据绑定的列名
	 * @param columnValue
	 *            更新数据绑定列名的对应值
	 */
	public void update(ContentValues cv, String tableName, String columnName,
			int columnValue) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The int key is bound as its string form; for example, columnName "msgid" and 42 give
		// "msgid=?" with argument "42".
		db.update(tableName, cv, columnName + "=?", new String[] { String
				.valueOf(columnValue) });
		db.close();
	}

	/**
	 * 更新数据
	 * 
	 * @param cv
	 *            ContentValues 实例
	 * @param tableName
	 *            需要更新数据的表名
	 * @param columnName
	 *            更新数据绑定的列名
	 * @param columnValue
	 *            更新数据绑定列名的对应值
	 */
	public void updateInt(ContentValues cv, String tableName,
			String columnName, int columnValue) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(tableName, cv, columnName + "=?", new String[] { String
				.valueOf(columnValue) });
		db.close();
	}

	/**
	 * 更新数据
	 * 
	 * @param cv
	 *            ContentValues 实例
	 * @param tableName
	 *            需要更新数据的表名
	 * @param columnName
	 *            更新数据绑定的列名
	 * @param columnValue
	 *            更新数据绑定列名的对应值
	 */
	public void updateString(ContentValues cv, String tableName,
			String columnName, String[] columnValue) {
		SQLiteDatabase db = this.getWritableDatabase();
		// columnValue supplies the single bind argument for "columnName=?", so it must hold
		// exactly one element.
		db.update(tableName, cv, columnName + "=?", columnValue);
		db.close();
	}
	
	/**
	 * The only update wrapper that returns the count of changed rows; whereClause and whereArgs go
	 * to SQLiteDatabase.update as given.
	 */
	public int updateByString(ContentValues cv, String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = this.getWritableDatabase();
		int result = db.update(tableName, cv, whereClause, whereArgs);
		db.close();
		return result;
	}

	/**
	 * 更新用户信息专用
	 * 
	 * @param cv
	 *            ContentValues 实例
	 * @param tableName
	 *            需要更新数据的表名
	 * @param columnName
	 *            更新数据绑定的列名
	 * @param columnValue
	 *            更新数据绑定列名的对应值
	 */
	public void updataUser(ContentValues cv, String tableName, String columnName, int columnValue){
		// Same statement as updateInt; it exists as a separate entry point for user rows.
		SQLiteDatabase db = this.getWritableDatabase();
		db.update(tableName, cv, columnName + "=?", new String[] { String
				.valueOf(columnValue) });
		db.close();
	}
	
	public String selectPosition(String tableName, String[] userId){
		SQLiteDatabase db = this.getReadableDatabase();
		// Reads index 10, which is user_position in the user table, from the first matching row.
		// It assumes at least one row for that user_id exists.
		Cursor cursor = db.rawQuery("Select * From " + tableName
				+ " where user_id =? ", userId);
		String p;
		cursor.moveToFirst();
		p = cursor.getString(10);
		cursor.close();
		db.close();
		return p;
	}

	
	
	// selectgender
	public int selectGender(String tableName, String[] userId){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select * From " + tableName
				+ " where user_id =? ", userId);
		int g;
		// Returns user_gender (index 7) of the first matching row, or 0 when the user is not
		// stored.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			g = cursor.getInt(7);
		} else {
			g = 0;
		}
		cursor.close();
		db.close();
		return g;
	}
	// get
	public String getValue(String tableName, String scolumnName, int id, String columnName){
		SQLiteDatabase db = this.getReadableDatabase();
		// scolumnName, tableName and columnName are concatenated into the SQL text, and only id is
		// bound. Returns null when no row matches.
		Cursor cursor = db.rawQuery("Select " + scolumnName + " From " + tableName
				+ " where " + columnName + " =? ",
				new String[] { String.valueOf(id) });
		String v;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			v = cursor.getString(0);
		} else {
			v = null;
		}
		cursor.close();
		db.close();
		return v;
	}
	// getint
	public int getValue(String tableName, String scolumnName, String columnName, int id){
		SQLiteDatabase db = this.getReadableDatabase();
		// The int twin of the String getValue; argument order differs (columnName before id),
		// which is how Java tells the two overloads apart. Returns 0 when no row matches.
		Cursor cursor = db.rawQuery("Select " + scolumnName + " From " + tableName
				+ " where " + columnName + " =? ",
				new String[] { String.valueOf(id) });
		int v;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			v = cursor.getInt(0);
		} else {
			v = 0;
		}
		cursor.close();
		db.close();
		return v;
	}

	/**
	 * 返回数据库表中数据满足条件的个数
	 * 
	 * @param tableName
	 *            需要检索数据个数的表名
	 * @param columnName
	 *            需要检索的列名
	 * @param columnValue
	 *            检索的指定值
	 * @param operator
	 *            检索列名对应的条件（“=”，“<”，“>”等）
	 * @return 检索结果即符合条件的数据个数
	 */
	public int getCount(String tableName, String columnName, int columnValue,
			String operator) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The value is written straight into the SQL text with no bind argument; for example
		// ("msgs","msgid",42,"=") runs "Select * from msgs Where msgid=42". The result is the row
		// count of the cursor, which all the upsert methods compare with 0.
		Cursor cursor = db.rawQuery("Select * from " + tableName + " Where "
				+ columnName + operator + columnValue, null);
		int x = cursor.getCount();
		cursor.close();

		return x;
	}

	/**
	 * 返回数据库表中数据满足条件的个数
	 * 
	 * @param tableName
	 *            需要检索数据个数的表名
	 * @param columnName
	 *            需要检索的列名
	 * @param columnValue
	 *            检索的指定值
	 * @param operator
	 *            检索列名对应的条件（“=”，“<”，“>”等）
	 * @return 检索结果即符合条件的数据个数
	 */
	public int getCount(String tableName, String[] columnName,
			String[] columnValue, String[] operator) {
		SQLiteDatabase db = this.getReadableDatabase();

		// columnName, operator and columnValue are parallel arrays: entry i of each forms "col op
		// ?". For example, {"blog_id","status"}, {"=","="} and {"7","1"} build "blog_id= ?  And
		// status= ? ". The first entry is required.
		String where = columnName[0] + operator[0] + " ? ";
		for (int i = 1; i < columnName.length; i++) {
			where = where + " And " + columnName[i] + operator[i] + " ? ";
		}

		Cursor cursor = db.rawQuery("Select * from " + tableName + " Where "
				+ where, columnValue);
		int x = cursor.getCount();
		cursor.close();

		return x;
	}
	
	/**
	 * 返回小于lastmsgid且columnName列名等于数组id中任一项的个数
	 * @param tableName
	 * @param columnName
	 * @param lastmsgid
	 * @param ids
	 * @return
	 */
	public int getCount(String tableName, String columnName, int lastmsgid, String[] ids) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Builds one "col = ?" per id joined by "or". With ids {"5","9"} and lastmsgid 8, the
		// query counts rows whose column is 5 or 9 and below 8, so only the 5 row is counted.
		String where = columnName+" = ?";
		for(int i = 1; i < ids.length; i++) {
			where = where + " or " + columnName + " = ?";
		}
		Cursor cursor = db.rawQuery("Select * from " + tableName + " where "
				+ "(" + where + ")" + " and " + columnName + " < " + lastmsgid, ids);
		int x = cursor.getCount();
		cursor.close();
		db.close();
		
		return x;
	}
	
	/**
	 * 插入或更新用户数据
	 * 
	 * @param user_id
	 *            用户ID
	 * @param user_tel
	 *            用户手机号码
	 * @param user_password
	 *            用户密码
	 * @param user_name
	 *            用户昵称
	 * @param user_openid
	 *            用户手机十进制ID
	 * @param user_token
	 *            用户手机设备唯一标识码
	 * @param user_gender
	 *            用户性别
	 * @param user_head
	 *            用户头像URL
	 * @param cookies
	 *            　Cookies
	 * @param active
	 *            用户激活状态
	 * @param blogid
	 *            用户favorID
	 */
	public void insertUserInfo(int user_id, String user_name, String user_tel,
			String user_password, int user_gender, String user_openid,
			String user_token, String user_head, String cookies, int active,
			int blogid, int deposit, int oil, String lastlogintime, int level,
			String real_name, String reg_time, int marry, int status, String email) {
		ContentValues cvs = new ContentValues();
		// A negative user_id leaves the values empty, though the count and insert or update below
		// still run.
		if (user_id >= 0) {
			cvs.put("user_id", user_id);
			cvs.put("user_tel", user_tel);
			cvs.put("user_password", user_password);
			cvs.put("user_name", user_name);
			cvs.put("user_openid", user_openid);
			cvs.put("user_token", user_token);
			cvs.put("user_gender", user_gender);
			cvs.put("user_head", user_head);
			cvs.put("user_cookies", cookies);
			cvs.put("user_active", active);
			cvs.put("user_oil", oil);
			cvs.put("user_deposit", deposit);
			cvs.put("blog_id", blogid);
			cvs.put("user_level", level);
			cvs.put("user_lastlogintime", lastlogintime);
			cvs.put("real_name", real_name);
			cvs.put("reg_time", reg_time);
			cvs.put("user_marry", marry);
			cvs.put("status", status);
			cvs.put("user_email", email);
		}

		// Counted before the deactivation below, so deciding between insert and update is
		// unaffected by the user_active change.
		int c = this.getCount("user", "user_id", user_id, "=");
		// When this user becomes active, every currently active row is first set to 0. The upsert
		// below then writes user_active 1 for this user, so exactly one active row remains for
		// selectActivedUsers.
		if (active == 1) {
			ContentValues cv = new ContentValues();
			cv.put("user_active", 0);
			this.updateInt(cv, "user", "user_active", 1);
		}
		if (c == 0) {
			this.insert(cvs, "user");
		} else {
			this.updateInt(cvs, "user", "user_id", user_id);
		}
	}

	/**
	 * 插入或更新消息数据
	 * 
	 */
	public void insertMsgInfo(int msgid, int user_id, String user_name,
			int user_gender, String content, int s, int photoid,
			String createtime, int type, int status, int blogid, int sendstatus) {
		ContentValues cvs = new ContentValues();
		// Values are filled only for user_id > 0, but the upsert keyed on msgid always runs.
		if (user_id > 0) {
			cvs.put("msgid", msgid);
			cvs.put("user_id", user_id);
			cvs.put("user_gender", user_gender);
			cvs.put("user_name", user_name);
			cvs.put("content", content);
			cvs.put("S", s);
			cvs.put("photoid", photoid);
			cvs.put("create_time", createtime);
			cvs.put("type", type);
			cvs.put("status", status);
			cvs.put("blog_id", blogid);
			cvs.put("send_status", sendstatus);
		}

		// Matching on msgid makes repeated syncs of the same message update it in place instead of
		// duplicating it.
		int c = this.getCount("msgs", "msgid", msgid, "=");
		if (c == 0) {
			this.insert(cvs, "msgs");
		} else {
			this.update(cvs, "msgs", "msgid", msgid);
		}
	}

	public void overrideMsg(MsgItem msgitem, int oldMsgId) {
		ContentValues cvs = new ContentValues();
		int msgid = msgitem.getMsgId();
		// The new msgid and all columns are taken from msgitem; oldMsgId is only used to find the
		// row to overwrite.
		if (msgid > 0) {
			int type = msgitem.getType();

			cvs.put("msgid", msgid);
			cvs.put("user_id", msgitem.getUserId());
			cvs.put("user_gender", msgitem.getGender());
			cvs.put("user_name", msgitem.getUserName());
			cvs.put("content", msgitem.getContent());
			cvs.put("create_time", msgitem.getDate());
			cvs.put("type", type);
			cvs.put("status", msgitem.getStatus());
			cvs.put("blog_id", msgitem.getBlogId());
			cvs.put("send_status", msgitem.getsStatus());
			// The type decides which of photoid and S are kept: type 2 keeps photoid (and also
			// writes the photo row), type 3 keeps S, and types 1 and 4 zero both. Any other type
			// leaves both unset, so an update keeps their old values.
			switch (type) {
			case 1:
				cvs.put("photoid", 0);
				cvs.put("S", 0);
				break;
			case 2:
				cvs.put("photoid", msgitem.getPhotoId());
				cvs.put("S", 0);
				saveToPhotosDB(msgitem);
				break;
			case 3:
				cvs.put("photoid", 0);
				cvs.put("S", msgitem.getS());
				break;
			case 4:
				cvs.put("photoid", 0);
				cvs.put("S", 0);
				break;
			default:
				break;
			}

		}

		// Looks up the row by oldMsgId and rewrites it, including its msgid column, so the row's
		// id changes to msgitem's id. When no row has oldMsgId, the values are inserted as a new
		// row.
		int c = this.getCount("msgs", "msgid", oldMsgId, "=");
		if (c == 0) {
			this.insert(cvs, "msgs");
		} else {
			this.update(cvs, "msgs", "msgid", oldMsgId);
		}
	}

	public void insertMsgInfo(MsgItem msgitem) {
		ContentValues cvs = new ContentValues();
		int msgid = msgitem.getMsgId();
		// Same mapping as overrideMsg, but the row is found by the item's own msgid, so this is a
		// plain upsert.
		if (msgid > 0) {
			int type = msgitem.getType();

			cvs.put("msgid", msgid);
			cvs.put("user_id", msgitem.getUserId());
			cvs.put("user_gender", msgitem.getGender());
			cvs.put("user_name", msgitem.getUserName());
			cvs.put("content", msgitem.getContent());
			cvs.put("create_time", msgitem.getDate());
			cvs.put("type", type);
			cvs.put("status", msgitem.getStatus());
			cvs.put("blog_id", msgitem.getBlogId());
			cvs.put("send_status", msgitem.getsStatus());
			switch (type) {
			case 1:
				cvs.put("photoid", 0);
				cvs.put("S", 0);
				break;
			case 2:
				cvs.put("photoid", msgitem.getPhotoId());
				cvs.put("S", 0);
				saveToPhotosDB(msgitem);
				break;
			case 3:
				cvs.put("photoid", 0);
				cvs.put("S", msgitem.getS());
				break;
			case 4:
				cvs.put("photoid", 0);
				cvs.put("S", 0);
				break;
			default:
				break;
			}

		}

		int c = this.getCount("msgs", "msgid", msgid, "=");
		if (c == 0) {
			this.insert(cvs, "msgs");
		} else {
			this.update(cvs, "msgs", "msgid", msgid);
		}
	}

	/**
	 * 从服务器上取得的批量消息数据的批量插入
	 * 
	 * @param list
	 *            消息记录实体集合
	 */
	public boolean prepareMsgInfo(List<MsgItem> list) {
		for (int i = 0; i < list.size(); i++) {
			int type = list.get(i).getType();
			int msgid = list.get(i).getMsgId();
			int user_id = list.get(i).getUserId();
			int user_gender = list.get(i).getGender();
			// user_name is always written as null for messages stored through this batch path.
			String user_name = null;
			String content = list.get(i).getContent();
			int s = list.get(i).getS();
			int photoid = list.get(i).getPhotoId();
			String createtime = list.get(i).getDate();
			int status = list.get(i).getStatus();
			int blogid = list.get(i).getBlogId();
			int sstatus = list.get(i).getsStatus();

			// Mirrors the type handling of insertMsgInfo(MsgItem): type 1 zeroes both, type 2
			// keeps photoid and stores the photo, type 3 keeps s. Unlike that method, type 4 keeps
			// both values here.
			switch (type) {
			case 1:
				photoid = 0;
				s = 0;
				break;
			case 2:
				s = 0;
				saveToPhotosDB(list.get(i));
				break;
			case 3:
				photoid = 0;
				break;
			default:
				break;
			}

			// Each item is upserted by msgid in its own connection; the method returns true
			// whatever each insert does.
			this.insertMsgInfo(msgid, user_id, user_name, user_gender, content,
					s, photoid, createtime, type, status, blogid, sstatus);
		}
		return true;
	}

	/**
	 * 插入日记数据（已存在时不更新）
	 * 
	 * @param diaryid
	 *            日记ID
	 * @param UserId
	 *            用户ID
	 * @param UserName
	 *            用户名
	 * @param Gender
	 *            用户性别
	 * @param Title
	 *            日记题目
	 * @param Content
	 *            日记内容
	 * @param ShortContent
	 *            日记短内容
	 * @param Date
	 *            日记日期
	 * @param Type
	 *            日记类型
	 * @param Status
	 *            日记状态
	 * @param From
	 *            日记来自何处
	 * @param Photos
	 *            日记图片链接
	 * @param BlogId
	 *            日记君的ID
	 * @param Weather
	 *            天气
	 * @param Important
	 *            重要性
	 * @param OpenView
	 *            可见性
	 * @param OpenComment
	 *            可评论性
	 * @param CommentCnt
	 *            评论个数
	 * @param Min
	 *            日记缩略图链接
	 * @param MinId
	 *            日记图片个数
	 * @param Tags
	 *            　Tags
	 */
	public void insertDiaryInfo(int diaryid, int UserId, String UserName,
			int Gender, String Title, String Content, String ShortContent,
			String Date, int Type, int Status, int From, String Photos,
			int BlogId, int Weather, int Important, int OpenView,
			int OpenComment, int CommentCnt, String Min, int MinId, String Tags) {
		ContentValues cvs = new ContentValues();
		// Values are filled only for UserId > 0.
		if (UserId > 0) {
			cvs.put("type", Type);
			cvs.put("diary_id", diaryid);
			cvs.put("user_id", UserId);
			cvs.put("user_gender", Gender);
			cvs.put("user_name", UserName);
			cvs.put("content", Content);
			cvs.put("create_time", Date);
			cvs.put("status", Status);
			cvs.put("short_content", ShortContent);
			cvs.put("from_where", From);
			cvs.put("blog_id", BlogId);
			cvs.put("weather", Weather);
			cvs.put("open_view", OpenView);
			cvs.put("open_comment", OpenComment);
			cvs.put("comment_cnt", CommentCnt);
			cvs.put("important", Important);
			cvs.put("tags", Tags);
			cvs.put("title", Title);
			// MinId 0 stores empty strings for photos, min and min_id. Otherwise the three are
			// stored only when Photos is non-empty, so a non-zero MinId with empty Photos leaves
			// them unset.
			if (MinId == 0) {
				cvs.put("photos", "");
				cvs.put("min", "");
				cvs.put("min_id", "");
			} else {
				if (Photos.length() > 0) {
					cvs.put("photos", Photos);
					cvs.put("min", Min);
					cvs.put("min_id", MinId);
				}
			}

		}

		// This overload only inserts: an existing diary_id is left untouched, so later server
		// copies do not overwrite local rows.
		int c = this.getCount("diaries", "diary_id", diaryid, "=");
		if (c == 0) {
			this.insert(cvs, "diaries");
		}
	}

	/**
	 * 插入或更新日记数据 重载
	 * 
	 * @param diaryitem
	 *            日记记录实体
	 */
	public void insertDiaryInfo(DiaryItem diaryitem) {
		ContentValues cvs = new ContentValues();
		int diaryid = diaryitem.getDiaryId();
		// Keyed on diary_id rather than user_id, unlike the parameter-list overload above.
		if (diaryid > 0) {
			cvs.put("type", diaryitem.getType());
			cvs.put("diary_id", diaryid);
			cvs.put("user_id", diaryitem.getUserId());
			cvs.put("user_gender", diaryitem.getGender());
			cvs.put("user_name", diaryitem.getUserName());
			cvs.put("content", diaryitem.getContent());
			cvs.put("create_time", diaryitem.getDate());
			cvs.put("status", diaryitem.getStatus());
			cvs.put("short_content", diaryitem.getShortContent());
			cvs.put("from_where", diaryitem.getFrom());
			cvs.put("blog_id", diaryitem.getBlogid());
			cvs.put("weather", diaryitem.getWeather());
			cvs.put("open_view", diaryitem.getOpenView());
			cvs.put("open_comment", diaryitem.getOpenComment());
			cvs.put("comment_cnt", diaryitem.getCommentCnt());
			cvs.put("important", diaryitem.getImportant());
			cvs.put("tags", diaryitem.getTags());
			cvs.put("title", diaryitem.getTitle());
			// Stores min_id as the integer 0 when there are no pictures, where the other overload
			// stores an empty string.
			if (diaryitem.getMinId() == 0) {
				cvs.put("photos", "");
				cvs.put("min", "");
				cvs.put("min_id", 0);
			} else {
				cvs.put("photos", diaryitem.getPhotos());
				cvs.put("min", diaryitem.getMin());
				cvs.put("min_id", diaryitem.getMinId());
			}

		}

		// Unlike the overload above, an existing diary is updated in place.
		int c = this.getCount("diaries", "diary_id", diaryid, "=");
		if (c == 0) {
			this.insert(cvs, "diaries");
		} else {
			this.update(cvs, "diaries", "diary_id", diaryid);
		}
	}

	/**
	 * 从服务器上取得的批量日记数据的批量插入
	 */
	public boolean prepareDiaryInfo(List<DiaryItem> list) {
		for (int i = 0; i < list.size(); i++) {
			int type = list.get(i).getType();
			int diaryid = list.get(i).getDiaryId();
			int user_id = list.get(i).getUserId();
			int user_gender = list.get(i).getGender();
			String user_name = list.get(i).getUserName();
			String title = list.get(i).getTitle();
			String content = list.get(i).getContent();
			String shortcontent = list.get(i).getShortContent();
			int from = list.get(i).getFrom();
			String data = list.get(i).getDate();
			int status = list.get(i).getStatus();
			int blogid = list.get(i).getBlogid();
			int weather = list.get(i).getWeather();
			int openView = list.get(i).getOpenView();
			int openComment = list.get(i).getOpenComment();
			int commentCnt = list.get(i).getCommentCnt();
			int important = list.get(i).getImportant();
			String tags = list.get(i).getTags();
			int minid = list.get(i).getMinId();

			String photos;
			String min;
			// Blank photo fields for minId 0 before the call, so the insert-only overload always
			// gets non-null strings in that case.
			if (list.get(i).getMinId() == 0) {
				photos = "";
				min = "";
			} else {
				min = list.get(i).getMin();
				photos = list.get(i).getPhotos();
			}

			this.insertDiaryInfo(diaryid, user_id, user_name, user_gender,
					title, content, shortcontent, data, type, status, from,
					photos, blogid, weather, important, openView, openComment,
					commentCnt, min, minid, tags);
		}
		return true;
	}

	/**
	 * 根据列名和对应值从数据库中检索符合条件的消息记录
	 * 
	 * @param tabName
	 *            待查询的表名
	 * @param columnName
	 *            待查询的列名
	 * @param values
	 *            待查询列名对应的值
	 * @param limit
	 *            限制查询返回条数
	 * @param operate
	 *            查询条件（“=”，“>”，“<”等）
	 * @return 查询的符合条件的数据集合
	 */
	public List<MsgItem> selectMsgInfo(String tabName, String[] columnName,
			String[] values, String limit, String[] operate) {
		List<MsgItem> list = new ArrayList<MsgItem>();
		// Parallel arrays again: {"blog_id","msgid"} with operate {"=",">"} and values {"7","100"}
		// gives "(blog_id = ? And msgid > ?) ". Operators and column names are inserted as text,
		// and only the values are bound.
		String where = columnName[0] + " " + operate[0] + " ?";
		for (int i = 1; i < columnName.length; i++) {
			where = where + " And " + columnName[i] + " " + operate[i] + " ?";
		}
		where = "(" + where + ") ";
		SQLiteDatabase db = this.getReadableDatabase();
		// Ascending msgid with the limit keeps the oldest matching messages. For example, limit
		// "20" over msgid > 100 returns the next 20 after 100, oldest first.
		Cursor cursor = db.query(tabName, new String[] { "*" }, where, values,
				null, null, "msgid ASC", limit);
		cursor.moveToFirst();
		// Walks by the cursor's row count with moveToNext. An empty result runs zero iterations,
		// so the unchecked moveToFirst before it does no harm.
		for (int i = 0; i < cursor.getCount(); i++) {
			int msgid = cursor.getInt(1);
			int userid = cursor.getInt(2);
			int gender = cursor.getInt(3);
			String username = cursor.getString(4);
			String content = cursor.getString(5);
			int type = cursor.getInt(6);
			int s = cursor.getInt(7);
			int photoid = cursor.getInt(8);
			String createtime = cursor.getString(9);
			int status = cursor.getInt(10);
			int blogid = cursor.getInt(11);
			int sStatus = cursor.getInt(12);
			// Types 1–6 become items; a row of any other type is skipped, so the list can be
			// shorter than the cursor.
			switch (type) {
			case 1:
				MsgItem mitem1 = new MsgItem(username, userid, content,
						createtime, msgid, gender, 1,
						status, blogid);
				mitem1.setsStatus(sStatus);
				list.add(mitem1);
				break;
			case 2:
				MsgItem mitem2 = new MsgItem(username, userid, content,
						createtime, msgid, gender, photoid,
						2, status, blogid, sStatus);
				// Content for send_status 2 must be a JSON object with "rUrl" and "mUrl". A parse
				// failure is printed and the item is still added without those URLs.
				if (sStatus == 2) {
					try {
						JSONObject jurl = new JSONObject(mitem2.getContent());
						mitem2.setrUrl(jurl.getString("rUrl"));
						mitem2.setmUrl(jurl.getString("mUrl"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (sStatus == 119) {
					System.out.println("222222222222" + content);
					// For send_status 119 the content holds two URLs joined by "||", e.g.
					// "a.jpg||b.jpg" gives thumb "a.jpg" and file "b.jpg".
					String[] uarray = content.split("\\|\\|");
					mitem2.setThumbUrl(uarray[0]);
					mitem2.setFileUrl(uarray[1]);
				}
				list.add(mitem2);
				break;
			case 3:
				MsgItem mitem3 = new MsgItem(username, userid, content, msgid,
						s, 3, createtime, status, blogid);
				mitem3.setsStatus(sStatus);
				list.add(mitem3);
				break;
			case 4:
				MsgItem mitem4 = new MsgItem(username, userid, content,
						createtime, msgid, gender, 4,
						status, blogid);
				mitem4.setsStatus(sStatus);
				list.add(mitem4);
				break;
			case 5:
				MsgItem mitem5 = new MsgItem(username, userid, content,
						createtime, msgid, gender, 5,
						status, blogid);
				mitem5.setsStatus(sStatus);
				list.add(mitem5);
				break;
			case 6:
				MsgItem mitem6 = new MsgItem(username, userid, content,
						createtime, msgid, gender, 6,
						status, blogid);
				mitem6.setsStatus(sStatus);
				list.add(mitem6);
				break;
			default:
				break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据列名(columnName)和数组中由字符串(column)组成的查询条件(id)查寻符合条件的消息记录
	 * @param tabName
	 * @param columnName
	 * @param ids
	 * @param limit
	 * @return
	 */
	public List<MsgItem> selectMsgInfo(String tabName, String columnName, String[] ids, String limit) {
		List<MsgItem> list = new ArrayList<MsgItem>();
		// Every id is compared for equality on one column and joined with "or", e.g. ids {"3","8"}
		// give "(blog_id = ? or blog_id = ?) ".
		String where = columnName + " = ?";
		for(int i = 1; i < ids.length; i++) {
			where = where + " or " + columnName + " = ?";
		}
		where = "(" + where + ") ";
		SQLiteDatabase db = this.getReadableDatabase();
		// Descending msgid with the limit selects the newest messages. For example, with msgids
		// 1–50 and limit "20", the cursor holds 50 down to 31.
		Cursor cursor = db.query(tabName, new String[] { "*" }, where, ids,
				null, null, "msgid DESC", limit);
		// Reading from the last row back to the first reverses that order, so the list comes out
		// ascending (31, 32, …, 50), oldest at the front.
		cursor.moveToLast();
		for (int i = cursor.getCount(); i > 0; i--) {
			int msgid = cursor.getInt(1);
			int userid = cursor.getInt(2);
			int gender = cursor.getInt(3);
			String username = cursor.getString(4);
			String content = cursor.getString(5);
			int type = cursor.getInt(6);
			int s = cursor.getInt(7);
			int photoid = cursor.getInt(8);
			String createtime = cursor.getString(9);
			int status = cursor.getInt(10);
			int blogid = cursor.getInt(11);
			int sStatus = cursor.getInt(12);
			switch (type) {
			case 1:
				MsgItem mitem1 = new MsgItem(username, userid, content,
						createtime, msgid, gender, 1,
						status, blogid);
				mitem1.setsStatus(sStatus);
				list.add(mitem1);
				break;
			case 2:
				MsgItem mitem2 = new MsgItem(username, userid, content,
						createtime, msgid, gender, photoid,
						2, status, blogid, sStatus);
				mitem2.setsStatus(sStatus);
				// As in the other reader, 2 means JSON content with rUrl/mUrl and 119 means
				// "thumb||file" content. Here only types 1–5 are mapped, and other rows are
				// skipped.
				if (sStatus == 2) { //2（网络状态），118/119（本地状态）
					try {
						JSONObject jurl = new JSONObject(mitem2.getContent());
						mitem2.setrUrl(jurl.getString("rUrl"));
						mitem2.setmUrl(jurl.getString("mUrl"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (sStatus == 119) {   //119取本地内容
					String[] uarray = content.split("\\|\\|");
					mitem2.setThumbUrl(uarray[0]);
					mitem2.setFileUrl(uarray[1]);
				}
				list.add(mitem2);
				break;
			case 3:
				MsgItem mitem3 = new MsgItem(username, userid, content, msgid,
						s, 3, createtime, status, blogid);
				mitem3.setsStatus(sStatus);
				list.add(mitem3);
				break;
			case 4:
				MsgItem mitem4 = new MsgItem(username, userid, content,
						createtime, msgid, gender, 4,
						status, blogid);
				mitem4.setsStatus(sStatus);
				list.add(mitem4);
				break;
			case 5:
				MsgItem mitem5 = new MsgItem(username, userid, content,
						createtime, msgid, gender, 5,
						status, blogid);
				mitem5.setsStatus(sStatus);
				list.add(mitem5);
				break;
			default:
				break;
			}
			cursor.moveToPrevious();
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取当前激活用户及其空间、另一半的信息
	 * 
	 * @return 查询结果
	 */
	public Bundle selectActivedUsers() {
		Bundle bundle = new Bundle();
		String blog_logo = null;
		int b = 0, d = 0, e = 0, f = 0, u = 0, g = 0, ro = 0, m = 0;
		String h = null, n = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursorTa = null;
		Cursor cursorBlog = null;

		// /获取当前用户的信息
		String[] active = { "1" };
		// Depends on insertUserInfo keeping at most one row with user_active 1; only the first
		// matching row is read.
		Cursor cursor = db.rawQuery("Select * From user where user_active =? ",
				active);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Indexes follow the onCreate layout of user: 1 user_id, 2 tel, 4 name, 7 gender, 8
			// head, 9 cookies, 12 blog_id, 13–19 deposit to marry, 22 status, 23 email.
			u = cursor.getInt(1); // 用户ID
			g = cursor.getInt(7); // 用户性别
			h = cursor.getString(8); // 用户头像
			b = cursor.getInt(12); // 用户空间ID
			String cookies = cursor.getString(9);
			n = cursor.getString(4); // 用户昵称
			d = cursor.getInt(13);
			e = cursor.getInt(14);
			f = cursor.getInt(15);
			String ll = cursor.getString(16);
			String rn = cursor.getString(17);
			String rt = cursor.getString(18);
			m = cursor.getInt(19);
			ro = cursor.getInt(22);
			String email = cursor.getString(23);

			// A stored row whose user_id is 0 or below counts as not logged in, and the Bundle
			// then holds only "success" false.
			if (u > 0) {
				bundle.putBoolean("success", true);
				bundle.putInt("user_id", u);

				bundle.putInt("user_gender", g);

				bundle.putString("user_head", h);

				bundle.putInt("blog_id", b);

				bundle.putString("Cookies", cookies);

				bundle.putString("self_name", n);

				// The key is spelled "user_depsit"; readers of the Bundle must use that exact
				// string.
				bundle.putInt("user_depsit", d);

				bundle.putInt("user_oil", e);

				bundle.putInt("user_level", f);

				bundle.putString("user_lastlogintime", ll);

				bundle.putString("real_name", rn);

				bundle.putString("reg_time", rt);

				bundle.putInt("user_marry", m);

				bundle.putInt("user_status", ro);
				
				bundle.putString("user_email", email);

				//获取当前用户空间的信息
				String[] blogv = { String.valueOf(b) };
				// blog_logo stays null when the space's row is not stored, and "blog_logo" is then
				// put as null.
				cursorBlog = db.rawQuery("Select * From blogs Where blog_id = ? ",
						blogv);
				if (cursorBlog.getCount() >= 1) {
					cursorBlog.moveToFirst();
					blog_logo = cursorBlog.getString(7);
				}
				bundle.putString("blog_logo", blog_logo);

				//获取同一空间中另一位状态为1的用户
				String[] ids = new String[2];
				ids[0] = String.valueOf(b);
				ids[1] = String.valueOf(1);
				// Looks for the partner, meaning users in the same blog with status 1. More than
				// one row means the partner is known.
				cursorTa = db.rawQuery(
						"Select * From user Where blog_id =? And status=? ", ids);
				if (cursorTa.getCount() > 1) {
					cursorTa.moveToFirst();
					int ta_id;
					String ta_head;
					String ta_name;
					String ta_tel;
					// Only the first row is compared with the current user. If that is the current
					// user, the next row is taken as the partner. For example, for rows (u, p) the
					// partner is p, and for rows (p, u) it is also p.
					if (u != cursorTa.getInt(1)) {
						ta_id = cursorTa.getInt(1);
						ta_head = cursorTa.getString(8);
						ta_name = cursorTa.getString(4);
						ta_tel = cursorTa.getString(2);
					} else {
						cursorTa.moveToNext();
						ta_id = cursorTa.getInt(1);
						ta_head = cursorTa.getString(8);
						ta_name = cursorTa.getString(4);
						ta_tel = cursorTa.getString(2);
					}
					bundle.putInt("ta_id", ta_id);

					bundle.putString("ta_head", ta_head);

					bundle.putString("ta_name", ta_name);

					bundle.putString("ta_tel", ta_tel);
				} else {
					bundle.putInt("ta_id", 0);

					bundle.putString("ta_head", "");

					bundle.putString("ta_name", "");

					// "ta_status" -99 is only put in this branch. The phone number is then taken
					// from a user row in the same blog whose status is -99, if any, and "ta_tel"
					// is absent otherwise.
					bundle.putInt("ta_status", -99);
					//获取手机号
					String ta_ids[] = new String[2];
					ta_ids[0] = String.valueOf(b);
					ta_ids[1] = String.valueOf(-99);
					Cursor cursorTatel = db.rawQuery(
							"Select * From user Where blog_id =? And status=? ",
							ta_ids);
					if (cursorTatel.getCount() > 0) {
						cursorTatel.moveToFirst();
						String ta_tel = cursorTatel.getString(2);
						bundle.putString("ta_tel", ta_tel);
					}
					cursorTatel.close();
				}
			} else {
				bundle.putBoolean("success", false);
			}
		} else {
			bundle.putBoolean("success", false);
		}
		if (cursor != null)
			cursor.close();
		if (cursorTa != null)
			cursorTa.close();
		if (cursorBlog != null)
			cursorBlog.close();
		db.close();
		return bundle;
	}
	
	public String select_short_content_from_diary(String diary_id){
		String result = "";
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns "" when no diary with that id is stored.
		Cursor cursor = db.rawQuery("select short_content from diaries where diary_id=?", new String[] {diary_id});
		if(cursor != null && cursor.moveToFirst()){
			result = cursor.getString(0);
		}
		if(cursor != null)
			cursor.close();
		db.close();
		return result;
	}

	/**
	 * 根据列名和对应值从数据库中检索符合条件的日记记录
	 * 
	 * @param tabName
	 *            待查询的表名
	 * @param columnName
	 *            待查询的列名
	 * @param values
	 *            待查询列名对应的值
	 * @param limit
	 *            限制查询返回条数
	 * @param operate
	 *            查询条件（“=”，“>”，“<”等）
	 * @return 查询的符合条件的数据集合
	 */
	public List<DiaryItem> selectDiaryInfo(String tabName,
			String[] columnName, String[] values, String limit, String[] operate) {
		List<DiaryItem> list = new ArrayList<DiaryItem>();
		String where = columnName[0] + " " + operate[0] + " ?";
		for (int i = 1; i < columnName.length; i++) {
			where = where + " And " + columnName[i] + " " + operate[i] + " ?";
		}
		where = "(" + where + ") ";
		SQLiteDatabase db = this.getReadableDatabase();
		// Newest first by diary_id, with the limit taking that many from the top.
		Cursor cursor = db.query(tabName, new String[] { "*" }, where, values,
				null, null, "diary_id DESC", limit);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {

			int diary_id = cursor.getInt(1);
			int user_id = cursor.getInt(2);
			int user_gender = cursor.getInt(3);
			String user_name = cursor.getString(4);
			String title = cursor.getString(5);
			String content = cursor.getString(6);
			String short_content = cursor.getString(7);
			int type = cursor.getInt(8);
			String create_time = cursor.getString(9);
			int weather = cursor.getInt(10);
			int status = cursor.getInt(11);
			String tags = cursor.getString(12);
			int from_where = cursor.getInt(13);
			int open_view = cursor.getInt(14);
			int open_comment = cursor.getInt(15);
			int comment_cnt = cursor.getInt(16);
			int important = cursor.getInt(17);
			int blog_id = cursor.getInt(18);
			String min = cursor.getString(19);
			int minid = cursor.getInt(20);
			String photos = cursor.getString(21);

			DiaryItem dItem = new DiaryItem(diary_id, user_name, user_id,
					title, content, short_content, create_time, comment_cnt,
					user_gender, type, status, open_comment, open_view,
					from_where, tags, weather, photos, min, minid, blog_id,
					important);
			list.add(dItem);

			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * 插入或更新评论数据
	 * 
	 * @param commentitem
	 *            评论记录实体
	 * @param itype
	 *            枚举类型，详见ModeType.DB_INSERT_TYPE
	 */
	public void insertCommentInfo(CommentItem commentitem,
			ModeType.DB_INSERT_TYPE itype) {
		ContentValues cvs = new ContentValues();
		int commentid = commentitem.getCommentId();
		int post_id = commentitem.getPostId();
		int type = commentitem.getType();
		if (commentid > 0) {
			cvs.put("type", type);
			cvs.put("comment_id", commentid);
			cvs.put("user_id", commentitem.getUserId());
			cvs.put("post_id", commentitem.getPostId());
			cvs.put("user_name", commentitem.getUserName());
			cvs.put("content", commentitem.getContent());
			cvs.put("create_time", commentitem.getDate());
			cvs.put("status", commentitem.getStatus());
			cvs.put("head", commentitem.getHead());
			cvs.put("from_where", commentitem.getFrom());
			cvs.put("blog_id", commentitem.getBlogid());
			cvs.put("parent_id", commentitem.getParentId());

		}
		// Upsert keyed on comment_id. Only the first insert of a comment recounts the post's
		// comments; an update (exactly one existing row) leaves comment_cnt alone, and two or more
		// existing rows do nothing.
		int c = this.getCount("comments", "comment_id", commentid, "=");
		if (c == 0) {
			this.insert(cvs, "comments");
			int v = 0;
			switch (type) {
			case 1:
				// Type 1 reads the stored count from diaries and type 2 from photos. For any other
				// type v stays 0 and no table is updated below.
				v = getValue("diaries", "comment_cnt", "diary_id", post_id);
				break;
			case 2:
				v = getValue("photos", "comment_cnt", "photo_id", post_id);
				break;
			}

			ContentValues cv = new ContentValues();
			// Counts every comments row with this post_id, whatever its type.
			int cAll = this.getCount("comments", "post_id",
					commentitem.getPostId(), "=");
			// The stored count only rises: stored 5 with 6 local rows becomes 6, but stored 10
			// (from the server) with 3 local rows stays 10.
			if (cAll > v) {
				cv.put("comment_cnt", cAll);
				if (cv != null) {
					switch (type) {
					case 1:
						this.update(cv, "diaries", "diary_id",
								commentitem.getPostId());
						break;
					case 2:
						this.update(cv, "photos", "photo_id",
								commentitem.getPostId());
						break;
					default:
						break;
					}
				}
			}

		} else if (c == 1) {
			this.update(cvs, "comments", "comment_id", commentid);
		}
	}

	/**
	 * 从服务器上取得的批量评论数据的批量插入
	 */
	public boolean prepareCommentInfo(List<CommentItem> list) {
		for (int i = 0; i < list.size(); i++) {
			// Each comment goes through the full upsert and recount; the method returns true
			// regardless of the results.
			this.insertCommentInfo(list.get(i), ModeType.DB_INSERT_TYPE.EXSIT);
		}
		return true;
	}

	/**
	 * 根据列名和对应值从数据库中检索符合条件的评论记录
	 * 
	 * @param tabName
	 *            待查询的表名
	 * @param columnName
	 *            待查询的列名
	 * @param ids
	 *            待查询列名对应的值
	 * @param limit
	 *            限制查询返回条数
	 * @param oprates
	 *            查询条件（“=”，“>”，“<”等）
	 * @return 查询的符合条件的数据集合
	 */
	public List<CommentItem> selectCommentInfo(String tabName,
			String[] columnName, String[] ids, String limit, String[] oprates) {
		List<CommentItem> list = new ArrayList<CommentItem>();
		String where = columnName[0] + " " + oprates[0] + " ?";
		for (int i = 1; i < columnName.length; i++) {
			where = where + " And " + columnName[i] + " " + oprates[i] + " ?";
		}
		where = "(" + where + ") ";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(tabName, new String[] { "*" }, where, ids,
				null, null, "comment_id DESC", limit);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {

			int comment_id = cursor.getInt(1);
			String content = cursor.getString(2);
			int post_id = cursor.getInt(3);
			int user_id = cursor.getInt(4);
			int parent_id = cursor.getInt(5);
			int status = cursor.getInt(6);
			String create_time = cursor.getString(7);
			String head = cursor.getString(8);
			int blogid = cursor.getInt(9);
			String user_name = cursor.getString(10);
			int type = cursor.getInt(11);
			int from_where = cursor.getInt(12);
			CommentItem cItem = new CommentItem(comment_id, content, post_id,
					user_id, parent_id, status, create_time, head, blogid,
					user_name, type, from_where);
			list.add(cItem);

			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * 插入或更新照片数据
	 * 
	 * @param photoitem
	 *            照片记录实体
	 */
	public void insertPhotoInfo(PhotoItem photoitem) {
		int album_id = photoitem.getAlbumId();
		ContentValues cvs = new ContentValues();
		int photoid = photoitem.getPhotoId();
		if (photoid > 0) {
			cvs.put("type", photoitem.getType());
			cvs.put("comment_cnt", photoitem.getCommentCnt());
			cvs.put("photo_id", photoid);
			cvs.put("user_id", photoitem.getUserId());
			cvs.put("murl", photoitem.getmUrl());
			cvs.put("rurl", photoitem.getrUrl());
			cvs.put("create_time", photoitem.getDate());
			cvs.put("status", photoitem.getStatus());
			cvs.put("blog_id", photoitem.getBlogId());
			cvs.put("from_where", photoitem.getFrom());
			cvs.put("content", photoitem.getContent());
			cvs.put("album_id", photoitem.getAlbumId());
			cvs.put("open_comment", photoitem.getOpenComment());
			cvs.put("open_view", photoitem.getOpenView());

			// Upsert by photo_id: no existing row inserts, exactly one updates, and more than one
			// writes nothing.
			int c = this.getCount("photos", "photo_id", photoid, "=");
			if (c == 0) {
				this.insert(cvs, "photos");
			} else if (c == 1) {
				this.update(cvs, "photos", "photo_id", photoid);
			}
			// When this album now holds exactly one photo, this photo's mUrl becomes the album
			// cover. Adding the first photo to album 3 sets its cover_url, while a second photo
			// leaves it.
			int Ac = this.getCount("photos", "album_id", album_id, "=");
			if (Ac == 1) {
				ContentValues cva = new ContentValues();
				cva.put("cover_url", photoitem.getmUrl());
				this.update(cva, "albums", "album_id", album_id);
			}
		}
	}

	/**
	 * 从服务器上取得的批量照片数据的批量插入
	 */
	public boolean preparePhotoInfo(List<PhotoItem> list) {
		for (int i = 0; i < list.size(); i++) {
			insertPhotoInfo(list.get(i));
		}
		return true;
	}

	/**
	 * 根据列名和对应值从数据库中检索符合条件的照片数据
	 * 
	 * @param tabName
	 *            待查询的表名
	 * @param columnName
	 *            待查询的列名
	 * @param ids
	 *            待查询列名对应的值
	 * @param limit
	 *            限制查询返回条数
	 * @param oprates
	 *            查询条件（“=”，“>”，“<”等）
	 * @return 查询的符合条件的数据集合
	 */
	public List<PhotoItem> selectPhotoInfo(String tabName,
			String[] columnName, String[] ids, String limit, String[] oprates) {
		List<PhotoItem> list = new ArrayList<PhotoItem>();
		String where = columnName[0] + " " + oprates[0] + " ?";
		for (int i = 1; i < columnName.length; i++) {
			where = where + " And " + columnName[i] + " " + oprates[i] + " ?";
		}
		where = "(" + where + ") ";
		SQLiteDatabase db = this.getReadableDatabase();
		// Newest photos first by photo_id.
		Cursor cursor = db.query(tabName, new String[] { "*" }, where, ids,
				null, null, "photo_id DESC", limit);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {

			int photo_id = cursor.getInt(1);
			String content = cursor.getString(2);
			int user_id = cursor.getInt(3);
			int album_id = cursor.getInt(4);
			int status = cursor.getInt(5);
			String create_time = cursor.getString(6);
			String murl = cursor.getString(7);
			String rurl = cursor.getString(8);
			int blog_id = cursor.getInt(9);
			int commentCnt = cursor.getInt(10);
			int type = cursor.getInt(11);
			int from_where = cursor.getInt(12);
			int open_comment = cursor.getInt(13);
			int open_view = cursor.getInt(14);
			PhotoItem pItem = new PhotoItem(photo_id, content, user_id,
					album_id, status, create_time, murl, rurl, blog_id,
					commentCnt, type, from_where, open_comment, open_view);
			list.add(pItem);
			cursor.moveToNext();

		}
		cursor.close();
		return list;
	}

	/**
	 * 根据列名和对应值从数据库中检索符合条件的照片集数据
	 * 
	 * @param tabName
	 *            待查询的表名
	 * @param columnName
	 *            待查询的列名
	 * @param ids
	 *            待查询列名对应的值
	 * @param limit
	 *            限制查询返回条数
	 * @return 查询的符合条件的数据集合
	 */
	public List<AlbumItem> selectAlbumInfo(String tabName,
			String[] columnName, String[] ids, String limit) {
		List<AlbumItem> list = new ArrayList<AlbumItem>();
		String where = columnName[0] + " = ?";
		for (int i = 1; i < columnName.length; i++) {
			where = where + " And " + columnName[i] + " = ?";
		}
		where = "(" + where + ") ";
		SQLiteDatabase db = this.getReadableDatabase();
		// Equality only: every columnName is compared with "=" against the matching ids entry,
		// newest album first.
		Cursor cursor = db.query(tabName, new String[] { "*" }, where, ids,
				null, null, "album_id DESC", limit);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			int album_id = cursor.getInt(1);
			int user_id = cursor.getInt(2);
			String album_name = cursor.getString(3);
			String album_description = cursor.getString(4);
			String cover_url = cursor.getString(5);
			String create_time = cursor.getString(6);
			int blog_id = cursor.getInt(7);
			int status = cursor.getInt(8);
			int count = cursor.getInt(9);
			int type = cursor.getInt(10);
			String tags = cursor.getString(11);

			AlbumItem aItem = new AlbumItem(album_id, user_id, album_name,
					album_description, cover_url, create_time, blog_id, status,
					count, type, tags);
			list.add(aItem);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据列名和对应值从数据库中检索符合条件的第一个照片集数据
	 * 
	 * @param tabName
	 *            待查询的表名
	 * @param columnName
	 *            待查询的列名
	 * @param ids
	 *            待查询列名对应的值
	 * @return 查询的符合条件的数据，没有则为null
	 */
	public AlbumItem selectAlbumInfo(String tabName,
			String[] columnName, String[] ids) {
		AlbumItem result = null;
		String where = columnName[0] + " = ?";
		for (int i = 1; i < columnName.length; i++) {
			where = where + " And " + columnName[i] + " = ?";
		}
		where = "(" + where + ") ";
		SQLiteDatabase db = this.getReadableDatabase();
		// No limit and descending album_id, so the single result is the matching album with the
		// highest album_id, or null when none matches.
		Cursor cursor = db.query(tabName, new String[] { "*" }, where, ids,
				null, null, "album_id DESC", null);
		if(cursor != null && cursor.moveToFirst()){
			int album_id = cursor.getInt(1);
			int user_id = cursor.getInt(2);
			String album_name = cursor.getString(3);
			String album_description = cursor.getString(4);
			String cover_url = cursor.getString(5);
			String create_time = cursor.getString(6);
			int blog_id = cursor.getInt(7);
			int status = cursor.getInt(8);
			int count = cursor.getInt(9);
			int type = cursor.getInt(10);
			String tags = cursor.getString(11);

			result = new AlbumItem(album_id, user_id, album_name,
					album_description, cover_url, create_time, blog_id, status,
					count, type, tags);	
		}
		if(cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * 插入或更新相册数据
	 * 
	 * @param list
	 *            相册记录实体集合
	 */
	public boolean prepareAlbumsInfo(List<AlbumItem> list) {
		for (int i = 0; i < list.size(); i++) {
			insertAlbumInfo(list.get(i));
		}
		return true;
	}

	/**
	 * 插入或更新相册数据
	 * 
	 * @param albumitem
	 *            相册记录实体
	 */
	public void insertAlbumInfo(AlbumItem albumitem) {
		ContentValues cvs = new ContentValues();
		int user_id = albumitem.getUserId();
		int album_id = albumitem.getAlbumId();
		// Values are filled only for user_id > 0, but the upsert keyed on album_id always runs.
		if (user_id > 0) {
			cvs.put("type", albumitem.getType());
			cvs.put("count", albumitem.getCount());
			cvs.put("album_id", album_id);
			cvs.put("user_id", user_id);
			cvs.put("album_name", albumitem.getAlbumName());
			cvs.put("album_description", albumitem.getAlbumDescription());
			cvs.put("create_time", albumitem.getDate());
			cvs.put("status", albumitem.getStatus());
			cvs.put("blog_id", albumitem.getBlogid());
			cvs.put("tags", albumitem.getTags());
			cvs.put("cover_url", albumitem.getCoverUrl());
		}
		int c = this.getCount("albums", "album_id", albumitem.getAlbumId(), "=");
		if (c == 0) {
			this.insert(cvs, "albums");
		} else {
			this.update(cvs, "albums", "album_id", album_id);
		}
	}

	/**
	 * 
	 * 将用户本地发送和接收照片更新到数据库
	 * 
	 * @param mitem
	 *            消息记录实体
	 */
	public void saveToPhotosDB(MsgItem mitem) {
		String content = "";
		String rUrl = null, mUrl = null;
		int album_id = 1;
		// Only messages with send_status 2 produce a photo row. The content is parsed as JSON for
		// the two URLs, and if parsing fails they stay null and the photo is still written.
		if (mitem.getsStatus() == 2) {
			try {
				JSONObject jurl = new JSONObject(mitem.getContent());
				rUrl = jurl.getString("rUrl");
				mUrl = jurl.getString("mUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Fixed values for message photos: comment count -1, type 4, from_where 4, both open
			// flags 1, album_id 1 and empty content. insertPhotoInfo may then set album 1's cover
			// when it is that album's first photo.
			int commentCnt = -1;
			int type = 4;
			int from_where = 4;
			int openComment = 1;
			int openView = 1;
			PhotoItem pitem = new PhotoItem(mitem.getPhotoId(), content,
					mitem.getUserId(), album_id, mitem.getStatus(),
					mitem.getDate(), mUrl, rUrl, mitem.getBlogId(), commentCnt,
					type, from_where, openComment, openView);
			this.insertPhotoInfo(pitem);
		}
	}

	/**
	 * 插入或更新空间数据
	 * 
	 * @param blogitem
	 *            空间记录实体
	 */
	public void insertBlogInfo(BlogItem blogitem) {
		ContentValues cvs = new ContentValues();
		int blog_id = blogitem.getBlogId();
		// Values are filled only for blog_id > 0; the upsert below keys on blog_id.
		if (blog_id > 0) {
			cvs.put("blog_id", blog_id);
			cvs.put("boy_id", blogitem.getBoyId());
			cvs.put("girl_id", blogitem.getGirlId());
			cvs.put("blog_domain", blogitem.getBlogDomain());
			cvs.put("blog_name", blogitem.getBlogName());
			cvs.put("love_words", blogitem.getLoveWords());
			cvs.put("blog_logo", blogitem.getBlogLogo());
			cvs.put("create_time", blogitem.getCreateTime());
			cvs.put("blog_theme", blogitem.getBlogTheme());
			cvs.put("blog_type", blogitem.getType());
			cvs.put("status", blogitem.getStatus());
			cvs.put("blog_visitcount", blogitem.getBlogVisitcount());
			cvs.put("marry", blogitem.getMarry());
			cvs.put("blog_vip", blogitem.getBlogVip());
			cvs.put("open_comment", blogitem.getOpenComment());
			cvs.put("open_view", blogitem.getOpenView());
			cvs.put("open_album", blogitem.getOpenAlbum());
			cvs.put("open_beneighbor", blogitem.getOpenBeNeighbor());
			cvs.put("show_logo", blogitem.getOpenAlbum());
			cvs.put("show_albumentry", blogitem.getOpenAlbum());
			cvs.put("show_guestbookentry", blogitem.getOpenAlbum());
			cvs.put("show_achieve", blogitem.getShowAchieve());
			cvs.put("page_size", blogitem.getPageSize());
			cvs.put("guestbook_description", blogitem.getGuestbookDescription());
		}

		int c = this.getCount("blogs", "blog_id", blogitem.getBlogId(), "=");
		if (c == 0) {
			this.insert(cvs, "blogs");
		} else {
			this.update(cvs, "blogs", "blog_id", blog_id);
		}
	}

	public String addWhere(String where) {
		// Prefixes a condition for appending to an existing WHERE clause, e.g. "status=1" becomes
		// " and status=1".
		return " and " + where;
	}

	/**
	 * 插入或更新便签数据
	 * 
	 * @param nitem
	 *            便签提醒记录实体
	 */
	public void insertNoteInfo(NoteItem nitem) {
		ContentValues cvs = new ContentValues();
		int note_id = nitem.getNoteId();

		if (note_id > 0) {
			int type = nitem.getType();

			cvs.put("note_id", note_id);
			cvs.put("user_id", nitem.getUserId());
			cvs.put("prompt_time", nitem.getPromptTime());
			cvs.put("create_time", nitem.getCreateTime());
			cvs.put("note_content", nitem.getContent());
			cvs.put("note_description", nitem.getDescription());
			cvs.put("prompt_period", nitem.getPromptPeriod());
			cvs.put("prompt_type", nitem.getPromptType());
			cvs.put("type", type);
			cvs.put("status", nitem.getStatus());
			cvs.put("blog_id", nitem.getBlogId());
			// A prompt time longer than five characters is handed to DateFormat, and its year,
			// month, day and time-of-day getters fill the remind_* columns. Shorter values leave
			// those columns unset.
			if(nitem.getPromptTime().length() > 5){
				DateFormat df = new DateFormat(nitem.getPromptTime());
				String remind_hms, remind_month, remind_day, remind_year;
				remind_hms = df.GetTimehms();
				remind_month = df.GetMonth();
				remind_day = df.GetDay();
				remind_year = df.GetYear();
				cvs.put("remind_hms", remind_hms);
				cvs.put("remind_month", remind_month);
				cvs.put("remind_day", remind_day);
				cvs.put("remind_year", remind_year);
			}
		}

		int c = this.getCount("notes", "note_id", note_id, "=");
		if (c == 0) {
			this.insert(cvs, "notes");
		} else {
			this.update(cvs, "notes", "note_id", note_id);
		}
	}

	/**
	 * 根据列名和对应值从数据库中检索备忘录的提醒信息
	 * 
	 * @param columnName
	 *            待查询的列名
	 * @param ids
	 *            待查询列名对应的值
	 * @param limit
	 *            限制查询返回条数
	 * @param operate
	 *            查询条件（“=”，“>”，“<”等）
	 * @return 查询的符合条件的数据集合
	 */
	public List<NoteItem> selectNoteInfo(String[] columnName, String[] ids,
			String limit, String[] operate) {
		List<NoteItem> list = new ArrayList<NoteItem>();
		String where = columnName[0] + " " + operate[0] + " ?";
		for (int i = 1; i < columnName.length; i++) {
			where = where + " And " + columnName[i] + " " + operate[i] + " ?";
		}
		where = "(" + where + ") ";
		SQLiteDatabase db = this.getReadableDatabase();
		// Always queries notes with no ORDER BY, so the order of rows is whatever SQLite returns.
		Cursor cursor = db.query("notes", new String[] { "*" }, where, ids,
				null, null, null, limit);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {

			int NoteId = cursor.getInt(1);
			int UserId = cursor.getInt(2);
			String Description = cursor.getString(4);
			String Content = cursor.getString(3);
			String CreateTime = cursor.getString(5);
			String PromptTime = cursor.getString(6);
			String PromptPeriod = cursor.getString(7);
			String PromptType = cursor.getString(8);
			int Type = cursor.getInt(9);
			int Status = cursor.getInt(10);
			int BlogId = cursor.getInt(11);
			int RemindYear = cursor.getInt(12);
			int RemindMonth = cursor.getInt(13);
			int RemindDay = cursor.getInt(14);
			String RemindHms = cursor.getString(15);

			// The last two arguments are always 0L; they are not stored in notes.
			NoteItem item = new NoteItem(NoteId, UserId, Content, Description,
					CreateTime, PromptTime, PromptPeriod, PromptType, Type,
					Status, BlogId, RemindYear, RemindMonth, RemindDay,
					RemindHms, 0L, 0L);
			list.add(item);
			cursor.moveToNext();

		}
		cursor.close();
		return list;
	}

	public String selectInfo(String tableName, String sColumnName,
			String ColumnName, int value) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns the first matching value and expects at least one row for the key.
		Cursor cursor = db.rawQuery("Select " + sColumnName + " From "
				+ tableName + " where " + ColumnName + " =? ",
				new String[] { String.valueOf(value) });
		cursor.moveToFirst();
		String s = cursor.getString(0);
		cursor.close();
		db.close();
		return s;
	}

	// 退出系统
	public void exitSystem() {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("user_active", 0);
		// Clears the active flag on every active user, so selectActivedUsers then reports
		// "success" false. updateInt opens and closes its own connection for this.
		this.updateInt(cv, "user", "user_active", 1);
		db.close();
	}

	/**
	 * 从表（多个）中获取最大的消息ID
	 * 
	 * @param table_name
	 *            表名
	 * @return 结果）最大ID
	 */
	public int getMaxidFromTable(String table_name, String user_id, String blog_id) {
		int result = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String maxId = "";
		// Maps the table to its server-id column; for example "diaries" gives MAX(diary_id). The
		// user_id, blog_id and status = 1 filters below apply to whichever table is given.
		switch (table_name) {
		case "msgs":
			maxId = "msgid";
			break;
		case "diaries":
			maxId = "diary_id";
			break;
		case "comments":
			maxId = "comment_id";
			break;
		case "albums":
			maxId = "album_id";
			break;
		case "notes":
			maxId = "note_id";
			break;
		case "logs":
			maxId = "log_id";
			break;
		default:
			break;
		}
		Cursor cursor = db.rawQuery("SELECT MAX(" + maxId + ") AS maxIdTag " + "FROM " + table_name + "  " 
									+ "WHERE user_id = ? AND blog_id = ? AND status = 1", new String[] { user_id, blog_id });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// MAX over no matching rows still returns one row with NULL, so the result stays 0;
			// otherwise the text is parsed with Integer.valueOf.
			if (cursor.getString(0) != null) {
				result = Integer.valueOf(cursor.getString(0));
			}

			cursor.close();
		}
		db.close();
		return result;
	}
	
	public int getMaxLogidFromTable(String receive_id) {
		int result = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		// Highest log_id stored for one receiver, or 0 when that receiver has no logs.
		Cursor cursor = db.rawQuery("SELECT MAX(log_id) AS maxIdTag " + "FROM logs  WHERE receive_id = ?",
										new String[] { receive_id });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			if (cursor.getString(0) != null) {
				result = Integer.valueOf(cursor.getString(0));
			}
			cursor.close();
		}
		db.close();
		return result;
	}
	
	public boolean updateReadable(String first_id, int log_type){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("read_status", 1);
		// Marks as read only the logs still unread for this first_id and log_type. It returns true
		// if at least one row changed: two unread rows give 2 and true, and a second call gives 0
		// and false.
		int update = db.update("logs", values, "first_id=? and log_type=? and read_status=0", new String[]{first_id, String.valueOf(log_type)});
		db.close();
		return (update > 0);
	}
}
