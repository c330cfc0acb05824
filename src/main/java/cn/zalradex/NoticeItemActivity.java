/*
 * Shows one category of stored notifications as a list and sends a tap on an entry to the screen
 * that entry refers to. The category comes from the "title" string in the "info" bundle of the
 * launching intent. initData maps that title to log type codes, loads the matching NoticeLog rows
 * for receive_id through DatabaseHelper and reverses them, and the inner adapter draws each row
 * using the same title. onItemClick marks an unread row as read, sets this screen's isNeedFresh
 * flag and the shared JSession notice flag, then starts a target activity with a request code from
 * 100 to 105. onActivityResult reloads and redraws the list only when isNeedFresh is set and the
 * request/result pair matches. onCreate must call initExtra before initTitleBar and initData,
 * because both of those read title.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.comment.ListComment_Notice;
import cn.zalradex.data.AlbumItem;
import cn.zalradex.data.JSession;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.domain.NoticeLog;
import cn.zalradex.image.ListGallery;
import cn.zalradex.q.ReadQ;
import cn.zalradex.webview.OfficalNews;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NoticeItemActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "NoticeItemActivity";
	/**
	 * All three are copied from the "info" bundle in initExtra. title picks the branch in every
	 * switch of this class, receive_id filters each database query, and from is only logged.
	 */
	private String from, title,receive_id;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	private Context mContext;
	/**
	 * The rows the adapter draws, in the reversed order set by initData. A list position is used
	 * directly as an index here by both getView and onItemClick.
	 */
	private List<NoticeLog> noticeLogLists;
	/**
	 * Replaced by a new DatabaseHelper on the "zalradex" database in initData and on each tap.
	 * getView reads usernames through whichever instance is current.
	 */
	private DatabaseHelper helper;
	/**
	 * layoutParams and density are recomputed on every getView call, so between calls they hold
	 * only the values from the last row drawn.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	private float density;
	private ListView myListView;
	private NoticeItemActivityAdapter mAdapter;
	/**
	 * True when the last tap turned an unread row into a read one, false when the tapped row was
	 * already read. It is overwritten on each tap, and onActivityResult reloads the list only
	 * while it is true.
	 */
	private boolean isNeedFresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_item_common);
		mContext = this;
		// initExtra fills title before initTitleBar and initData call title.isEmpty() on it.
		initExtra();
		initTitleBar();
		initData();
		myListView = (ListView) this.findViewById(R.id.myListView);
		// A zero divider height together with a null divider removes the separator lines between
		// rows.
		myListView.setDividerHeight(0); 
		myListView.setDivider(null);
		// Created after initData, so getCount can size the list from noticeLogLists on the first
		// layout pass.
		mAdapter = new NoticeItemActivityAdapter();
		myListView.setAdapter(mAdapter);
		myListView.setOnItemClickListener(this);
	}
	/**
	 * Maps the category title to its stored type codes and loads the rows for receive_id. For
	 * example, "日记消息" queries type "311". "评论消息" instead matches four subtypes, 314, 315, 402 and
	 * 452, which are the subtypes its click branch handles. A title not listed here leaves
	 * noticeLogLists as it was. This method is called again after a read-status change so that the
	 * badges redraw.
	 */
	private void initData() {
		helper = new DatabaseHelper(mContext, "zalradex");
		if (!title.isEmpty()) {
			switch (title) {
			case "小艾提醒":
				noticeLogLists = helper.findAllLogsByType("100",receive_id);
				break;
			case "日记消息":
				noticeLogLists = helper.findAllLogsByType("311",receive_id);
				break;
			case "社区消息":
				noticeLogLists = helper.findAllLogsByType("400",receive_id);
				break;
			case "备忘消息":
				noticeLogLists = helper.findAllLogsByType("316",receive_id);
				break;
			case "评论消息":
				noticeLogLists = helper.findAllLogsBySubType("314","315","402","452",receive_id);
				break;
			case "相册消息":
				noticeLogLists = helper.findAllLogsByType("3130",receive_id);
				break;
			default:
				break;
			}
			
			// Reverses the fetched list in place, so the display order is the opposite of the
			// query order. A query result A, B, C is shown as C, B, A.
			Collections.reverse(noticeLogLists);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used as an index into noticeLogLists, which matches the adapter because
		// getCount and getView read the same list.
		if (!title.isEmpty()) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			helper = new DatabaseHelper(mContext, "zalradex");
			NoticeLog noticeLog = noticeLogLists.get(position);
			switch (title) {
			case "小艾提醒":

				// A read_status of "0" marks an unread row, the same test the adapter uses to show
				// the unread badge. The second argument to updateReadable is the type code this
				// category was loaded with.
				if ("0".equals(noticeLog.getRead_status())) {
					boolean updateReadable = helper.updateReadable(
							noticeLog.getId(), 100);
					if (updateReadable) {
						Log.i(TAG, "点击后更新数据库成功！");
					}
					// Both flags are set only on the unread-to-read change: this screen's flag
					// gates onActivityResult, and the JSession flag is left for the notice screen
					// to read.
					isNeedFresh = true;//需要刷新本界面，默认是不刷新
					JSession.getInstance().isNeedFreshNotice =true;//需要刷新Notice界面，默认是不刷新，但是点击后要刷新
				}else{
					isNeedFresh = false;//不需要刷新本界面
				}
				// Only subtype "101" opens another screen. Any other subtype in this category is
				// marked read but causes no navigation.
				switch (noticeLog.getSub_type()) {
				case "101":// 官方活动
					Intent againWebmaster = new Intent(mContext,
							OfficalNews.class);
					// Request code 105 reloads this list on return whatever result code
					// OfficalNews sends, provided isNeedFresh is set.
					againWebmaster.putExtra("fromNoticeItemActivity", true);
					startActivityForResult(againWebmaster, 105);// 得到新Activity 关闭后返回的requestCode
					break;
				default:
					break;
				}
				break;
			case "评论消息":

				if ("0".equals(noticeLog.getRead_status())) {
					// This category mixes four log types, so the row's own log_type is parsed and
					// passed. A non-numeric log_type makes Integer.valueOf throw
					// NumberFormatException before the update runs.
					boolean updateReadable = helper.updateReadable(
							noticeLog.getId(), Integer.valueOf(noticeLog.getLog_type()));//log_type分别为314、315、402、452
					if (updateReadable) {
						Log.i(TAG, "点击后更新数据库成功！");
					}
					isNeedFresh = true;//需要刷新本界面，默认是不刷新
					JSession.getInstance().isNeedFreshNotice =true;//需要刷新Notice界面，默认是不刷新，但是点击后要刷新
				}else{
					isNeedFresh = false;//不需要刷新本界面
				}
				switch (noticeLog.getSub_type()) {
				case "402":// 回答被评论
					// Builds the message that ReadQ reads by string concatenation. Only the answer
					// text goes through JSONObject.quote, which adds the surrounding quotes and
					// escapes the content. The other values are placed raw between literal quotes.
					// For subtype 402, AnswerId comes from id2 and QuestionId from id3.
					intent.putExtra("info", bundle);
					// 拼接成ReadQ读取的Json格式
					String str_json = "{"+
							                    "\"CommentCnt\":\"0\","+
							                    "\"VIP\":\"0\","+
							                    "\"IsOffical\":\"0\","+
							                    "\"Head\":\"\","+
							                    "\"Answer\":"+JSONObject.quote(noticeLog.getContent())+","+  //回答的内容
							                    "\"Type\":\"1\","+
							                    "\"Agree\":\"0\","+
							                    "\"UserId\":\""+noticeLog.getSenduserid()+"\","+  //回答者id;
												"\"IsDarren\":\"0\","+
												"\"IsBest\":\"0\","+
												"\"Name\":\"\","+
												"\"Status\":\"1\","+
												"\"Against\":\"0\","+
												"\"ReplyTime\":\"\","+
												"\"CreateTime\":\""+noticeLog.getCreatetime()+"\","+
												"\"Gender\":\"0\","+
												"\"IsExpert\":\"0\","+
												"\"AnswerId\":\""+noticeLog.getId2()+"\","+		//回答id
												"\"QuestionId\":\""+noticeLog.getId3()+"\","+  //问题ID
												"\"Content\":\"\","+
												"\"BbsId\":\"0\","+
												"\"From\":\"5\","+
												"\"IdValue\":\"0\"" +
											"}";
					bundle.putString("message", str_json);
					// position -1, fromPush true and the int "from" value 9 are the entry settings
					// passed to ReadQ. "from2" names this screen as the sender.
					bundle.putInt("position", -1);
					bundle.putBoolean("fromPush", true);
					bundle.putInt("from", 9);//问题详情
					bundle.putString("from2", "NoticeItemActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClass(mContext, ReadQ.class);
					// Request code 104 reloads on return with any result code, unlike 100 to 103.
					startActivityForResult(intent, 104);// 得到新Activity 关闭后返回的requestCode
					break;
				case "314":// 日记评论
					// As under "日记消息", the diary id of a diary comment is id2.
					bundle.putInt("DiaryId", Integer.valueOf(noticeLog.getId2()));
					// Unlike the 314 branch under "日记消息", this uses the notice text directly and
					// does not look up the diary table.
					bundle.putString("ShortContent", noticeLog.getContent());
					bundle.putString("from", "NoticeItemActivity");
					intent.putExtra("info", bundle);
					intent.setClass(mContext, ListComment_Notice.class);
					startActivityForResult(intent, 104);// 得到新Activity 关闭后返回的requestCode
					
					break;
				case "315":// 相册评论
					intent.putExtra("info", bundle);
					// The album id is parsed from id2 and the same id2 string is looked up in the
					// local "albums" table. A stored album opens ListGallery with its name,
					// description, date and photo count. Without one, ListAlbum opens instead.
					// Both paths use request code 104.
					bundle.putInt("AlbumId", Integer.valueOf(noticeLog.getId2()));
					AlbumItem albumItem = helper.selectAlbumInfo("albums",
							new String[] { "album_id" },
							new String[] { noticeLog.getId2() });
					if (albumItem != null) {
						Log.i(TAG, "打印相册对象的：" +albumItem.toString());
						bundle.putString("AlbumName",
								albumItem.getAlbumName());
						bundle.putString("AlbumDescription",
								albumItem.getAlbumDescription());
						bundle.putString("CreateTime", albumItem.getDate());
						bundle.putString("from", "NoticeItemActivity");
						bundle.putInt("PhotoCount", albumItem.getCount());
						intent.setClass(mContext, ListGallery.class);
						startActivityForResult(intent, 104);// 得到新Activity 关闭后返回的requestCode
						
					}
					else {
						Log.i(TAG, "打印相册对象的：" +"空----先进入相册列表 ");
						bundle.putString("from", "NoticeItemActivity");
						intent.setClass(mContext, ListAlbum.class);
						startActivityForResult(intent, 104);// 得到新Activity 关闭后返回的requestCode
					}
					break;
				// Subtype 452 opens nothing from this category. The tap only marks the row read.
				case "452":// 回答被评论
					
					break;
				default:
					break;
				}
				
				break;
			case "相册消息":

				// Unread rows are marked read under type 3130, the code this category is loaded
				// with.
				if ("0".equals(noticeLog.getRead_status())) {
					boolean updateReadable = helper.updateReadable(
							noticeLog.getId(), 3130);
					if (updateReadable) {
						Log.i(TAG, "点击后更新数据库成功！");
					}
					isNeedFresh = true;//需要刷新本界面，默认是不刷新
					JSession.getInstance().isNeedFreshNotice =true;//需要刷新Notice界面，默认是不刷新，但是点击后要刷新
				}else{
					isNeedFresh = false;//不需要刷新本界面
				}
				Log.i(TAG, "点击后：" + noticeLog.getSub_type());
				switch (noticeLog.getSub_type()) {
				// Subtypes 312 and 315 share one path. A found album opens ListGallery with
				// request 102, which needs result 202 to reload. A missing album opens ListAlbum
				// with request 101, which needs result 201.
				case "312": //操作图片时
				case "315":// 相册评论
					intent.putExtra("info", bundle);
					bundle.putInt("AlbumId", Integer.valueOf(noticeLog.getId2()));
					AlbumItem albumItem = helper.selectAlbumInfo("albums",
							new String[] { "album_id" },
							new String[] { noticeLog.getId2() });
					if (albumItem != null) {
						Log.i(TAG, "打印相册对象的：" +albumItem.toString());
						bundle.putString("AlbumName",
								albumItem.getAlbumName());
						bundle.putString("AlbumDescription",
								albumItem.getAlbumDescription());
						bundle.putString("CreateTime", albumItem.getDate());
						bundle.putString("from", "NoticeItemActivity");
						bundle.putInt("PhotoCount", albumItem.getCount());
						intent.setClass(mContext, ListGallery.class);
						startActivityForResult(intent, 102);// 得到新Activity 关闭后返回的requestCode
					}
					else {
						Log.i(TAG, "打印相册对象的：" +"空----先进入相册列表 ");
						bundle.putString("from", "NoticeItemActivity");
						intent.setClass(mContext, ListAlbum.class);
						startActivityForResult(intent, 101);// 得到新Activity 关闭后返回的requestCode
					}
					break;
				case "313": //操作相册时
					// Album operations always open the album list without looking up an album,
					// using request 101.
					intent.putExtra("info", bundle);
					intent.setClass(mContext, ListAlbum.class);
					bundle.putString("from", "NoticeItemActivity");
					startActivityForResult(intent, 101);// 得到新Activity 关闭后返回的requestCode
					break;
				default:
					break;
				}

				
				break;
			case "日记消息":

				if ("0".equals(noticeLog.getRead_status())) {
					boolean updateReadable = helper.updateReadable(
							noticeLog.getId(), 311);
					if (updateReadable) {
						Log.i(TAG, "点击后更新数据库成功！");
					}
					isNeedFresh = true;//需要刷新本界面，默认是不刷新
					JSession.getInstance().isNeedFreshNotice =true;//需要刷新Notice界面，默认是不刷新，但是点击后要刷新
				}else{
					isNeedFresh = false;//不需要刷新本界面
				}
				switch (noticeLog.getSub_type()) {
				case "0":// 创建日记
					// For a new-diary notice the diary id is the row's own id, whereas a diary
					// comment takes it from id2. Both ids are parsed with Integer.valueOf.
					bundle.putInt("DiaryId", Integer.valueOf(noticeLog.getId()));
				    bundle.putString("ShortContent", noticeLog.getContent());
					bundle.putString("from", "NoticeItemActivity");
					intent.putExtra("info", bundle);
					intent.setClass(mContext, ListComment_Notice.class);
					// Request 100 reloads this list only if ListComment_Notice finishes with
					// result 200.
					startActivityForResult(intent, 100);// 得到新Activity 关闭后返回的requestCode
					break;
				case "314":// 日记评论
					bundle.putInt("DiaryId", Integer.valueOf(noticeLog.getId2()));
					
					// 优先使用日记表中的正文，没有时使用通知内容
					String short_content = helper.select_short_content_from_diary(noticeLog.getId2());
					// TextUtils.isEmpty is true for null and for "", so the notice text is used
					// whenever the diary table has no text for id2.
					if(TextUtils.isEmpty(short_content)){
						bundle.putString("ShortContent", noticeLog.getContent());
					}else {
						bundle.putString("ShortContent", short_content);
					}
					
					bundle.putString("from", "NoticeItemActivity");
					intent.putExtra("info", bundle);
					intent.setClass(mContext, ListComment_Notice.class);
					startActivityForResult(intent, 100);// 得到新Activity 关闭后返回的requestCode
					
					break;
				default:
					break;
				}
				break;
			case "社区消息":

				if ("0".equals(noticeLog.getRead_status())) {
					boolean updateReadable = helper.updateReadable(
							noticeLog.getId(), 400);
					if (updateReadable) {
						Log.i(TAG, "点击后更新数据库成功！");
					}
					isNeedFresh = true;//需要刷新本界面，默认是不刷新
					JSession.getInstance().isNeedFreshNotice =true;//需要刷新Notice界面，默认是不刷新，但是点击后要刷新
				}else{
					isNeedFresh = false;//不需要刷新本界面
				}
				switch (noticeLog.getSub_type()) {
				// Subtypes 401 and 403 to 405 take AnswerId from the row's id and QuestionId from
				// id2, with Type "1". The branch from 402 shifts both ids to id2 and id3. All
				// answer branches in this category use request 103, which reloads only on result
				// 203.
				case "401":// 其他人回答提出的问题
				case "403":// 回答赞
				case "404":// 回答踩
				case "405":// 回答采纳
					intent.putExtra("info", bundle);
					// 拼接成ReadQ读取的Json格式
					 String str_json = "{"+
							                    "\"CommentCnt\":\"0\","+
							                    "\"VIP\":\"0\","+
							                    "\"IsOffical\":\"0\","+
							                    "\"Head\":\"\","+
							                    "\"Answer\":"+JSONObject.quote(noticeLog.getContent())+","+  //回答的内容
							                    "\"Type\":\"1\","+
							                    "\"Agree\":\"0\","+
							                    "\"UserId\":\""+noticeLog.getSenduserid()+"\","+  //回答者id;
												"\"IsDarren\":\"0\","+
												"\"IsBest\":\"0\","+
												"\"Name\":\"\","+
												"\"Status\":\"1\","+
												"\"Against\":\"0\","+
												"\"ReplyTime\":\"\","+
												"\"CreateTime\":\""+noticeLog.getCreatetime()+"\","+
												"\"Gender\":\"0\","+
												"\"IsExpert\":\"0\","+
												"\"AnswerId\":\""+noticeLog.getId()+"\","+		//当前回答id
												"\"QuestionId\":\""+noticeLog.getId2()+"\","+  //问题ID
												"\"Content\":\"\","+
												"\"BbsId\":\"0\","+
												"\"From\":\"5\","+
												"\"IdValue\":\"0\"" +
											"}";
					bundle.putString("message", str_json);
					bundle.putInt("position", -1);
					bundle.putBoolean("fromPush", true);
					bundle.putInt("from", 9);//问题详情
					bundle.putString("from2", "NoticeItemActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClass(mContext, ReadQ.class);
					startActivityForResult(intent, 103);// 得到新Activity 关闭后返回的requestCode
					break;
				case "402":// 回答被评论
					// Reassigns the str_json declared in the 401 group, because every case of one
					// switch shares a single block scope. This branch takes AnswerId from id2 and
					// QuestionId from id3.
					intent.putExtra("info", bundle);
					// 拼接成ReadQ读取的Json格式
					  str_json = "{"+
							                    "\"CommentCnt\":\"0\","+
							                    "\"VIP\":\"0\","+
							                    "\"IsOffical\":\"0\","+
							                    "\"Head\":\"\","+
							                    "\"Answer\":"+JSONObject.quote(noticeLog.getContent())+","+  //回答的内容
							                    "\"Type\":\"1\","+
							                    "\"Agree\":\"0\","+
							                    "\"UserId\":\""+noticeLog.getSenduserid()+"\","+  //回答者id;
												"\"IsDarren\":\"0\","+
												"\"IsBest\":\"0\","+
												"\"Name\":\"\","+
												"\"Status\":\"1\","+
												"\"Against\":\"0\","+
												"\"ReplyTime\":\"\","+
												"\"CreateTime\":\""+noticeLog.getCreatetime()+"\","+
												"\"Gender\":\"0\","+
												"\"IsExpert\":\"0\","+
												"\"AnswerId\":\""+noticeLog.getId2()+"\","+		//回答id
												"\"QuestionId\":\""+noticeLog.getId3()+"\","+  //问题ID
												"\"Content\":\"\","+
												"\"BbsId\":\"0\","+
												"\"From\":\"5\","+
												"\"IdValue\":\"0\"" +
											"}";
					bundle.putString("message", str_json);
					bundle.putInt("position", -1);
					bundle.putBoolean("fromPush", true);
					bundle.putInt("from", 9);//问题详情
					bundle.putString("from2", "NoticeItemActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClass(mContext, ReadQ.class);
					startActivityForResult(intent, 103);// 得到新Activity 关闭后返回的requestCode
					break;
				case "451": //其他人回答问题时的分享回答
				case "453":// 回答赞
				case "454":// 回答踩
				case "455":// 回答采纳
					// Same layout as the 401 group, with id and id2, but with Type "2".
					intent.putExtra("info", bundle);
					// 拼接成ReadQ读取的Json格式
					  str_json = "{"+
							                    "\"CommentCnt\":\"0\","+
							                    "\"VIP\":\"0\","+
							                    "\"IsOffical\":\"0\","+
							                    "\"Head\":\"\","+
							                    "\"Answer\":"+JSONObject.quote(noticeLog.getContent())+","+  //回答的内容
							                    "\"Type\":\"2\","+
							                    "\"Agree\":\"0\","+
							                    "\"UserId\":\""+noticeLog.getSenduserid()+"\","+  //回答者id;
												"\"IsDarren\":\"0\","+
												"\"IsBest\":\"0\","+
												"\"Name\":\"\","+
												"\"Status\":\"1\","+
												"\"Against\":\"0\","+
												"\"ReplyTime\":\"\","+
												"\"CreateTime\":\""+noticeLog.getCreatetime()+"\","+
												"\"Gender\":\"0\","+
												"\"IsExpert\":\"0\","+
												"\"AnswerId\":\""+noticeLog.getId()+"\","+		//当前回答id
												"\"QuestionId\":\""+noticeLog.getId2()+"\","+  //问题ID
												"\"Content\":\"\","+
												"\"BbsId\":\"0\","+
												"\"From\":\"5\","+
												"\"IdValue\":\"0\"" +
											"}";
					bundle.putString("message", str_json);
					bundle.putInt("position", -1);
					bundle.putBoolean("fromPush", true);
					bundle.putInt("from", 9);//问题详情
					bundle.putString("from2", "NoticeItemActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClass(mContext, ReadQ.class);
					startActivityForResult(intent, 103);// 得到新Activity 关闭后返回的requestCode
					
					break;
					
					
				case "452":// 回答评论了
					// Takes AnswerId from id2 and QuestionId from id3 like subtype 402, but with
					// Type "2".
					intent.putExtra("info", bundle);
					// 拼接成ReadQ读取的Json格式
					  str_json = "{"+
							                    "\"CommentCnt\":\"0\","+
							                    "\"VIP\":\"0\","+
							                    "\"IsOffical\":\"0\","+
							                    "\"Head\":\"\","+
							                    "\"Answer\":"+JSONObject.quote(noticeLog.getContent())+","+  //回答的内容
							                    "\"Type\":\"2\","+
							                    "\"Agree\":\"0\","+
							                    "\"UserId\":\""+noticeLog.getSenduserid()+"\","+  //回答者id;
												"\"IsDarren\":\"0\","+
												"\"IsBest\":\"0\","+
												"\"Name\":\"\","+
												"\"Status\":\"1\","+
												"\"Against\":\"0\","+
												"\"ReplyTime\":\"\","+
												"\"CreateTime\":\""+noticeLog.getCreatetime()+"\","+
												"\"Gender\":\"0\","+
												"\"IsExpert\":\"0\","+
												"\"AnswerId\":\""+noticeLog.getId2()+"\","+		//回答id
												"\"QuestionId\":\""+noticeLog.getId3()+"\","+  //问题ID
												"\"Content\":\"\","+
												"\"BbsId\":\"0\","+
												"\"From\":\"5\","+
												"\"IdValue\":\"0\"" +
											"}";
					bundle.putString("message", str_json);
					bundle.putInt("position", -1);
					bundle.putBoolean("fromPush", true);
					bundle.putInt("from", 9);//问题详情
					bundle.putString("from2", "NoticeItemActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClass(mContext, ReadQ.class);
					startActivityForResult(intent, 103);// 得到新Activity 关闭后返回的requestCode
					
					break;
				// Subtypes 406 and 456 open nothing. The tap only marks the row read.
				case "406":// 该回答被提问了
				case "456":// 该回答被提问了
					
					break;	
				default:
					break;
				}

				break;
			case "备忘消息":

				// There is no target screen here, so after marking the row read the list is
				// reloaded and redrawn immediately instead of in onActivityResult.
				if ("0".equals(noticeLog.getRead_status())) {
					boolean updateReadable = helper.updateReadable(
							noticeLog.getId(), 316);
					if (updateReadable) {
						Log.i(TAG, "点击后更新数据库成功！");
					}
					isNeedFresh = true;//需要刷新本界面，默认是不刷新
					JSession.getInstance().isNeedFreshNotice =true;//需要刷新Notice界面，默认是不刷新，但是点击后要刷新
					//不需要跳转到备忘界面，直接刷新即可
					initData();//重新读取通知列表
					mAdapter.notifyDataSetChanged();//刷新notice_item_common 界面
				}else{
					isNeedFresh = false;//不需要刷新本界面
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Every branch requires isNeedFresh. Requests 100 to 103 also require result codes 200 to 203
	 * respectively, while 104 and 105 accept any result. For example, a diary opened with request
	 * 100 that finishes with result 0 leaves the list unchanged even though its row was already
	 * marked read in the database.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==100 && resultCode==200 && isNeedFresh){//是发起Activity（100）且关闭请求码（200）
			initData();
			mAdapter.notifyDataSetChanged();
			Log.i(TAG, "回调了这个。。。刷新了界面----" + requestCode + "----" + resultCode);
		}else if (requestCode==101 && resultCode==201 && isNeedFresh) {//是101且关闭请求码（201）
			initData();
			mAdapter.notifyDataSetChanged();
			Log.i(TAG, "回调了这个。。。刷新了界面----" + requestCode + "----" + resultCode);
		}else if (requestCode==102 && resultCode==202 && isNeedFresh) {//是102且关闭请求码（202）
			initData();
			mAdapter.notifyDataSetChanged();
			Log.i(TAG, "回调了这个。。。刷新了界面----" + requestCode + "----" + resultCode);
		}else if (requestCode==103 && resultCode==203 && isNeedFresh) {//是103且关闭请求码（203）
			initData();
			mAdapter.notifyDataSetChanged();
			Log.i(TAG, "回调了这个。。。刷新了界面----" + requestCode + "----" + resultCode);
		}else if (requestCode==104  && isNeedFresh) {//是104时不检查关闭请求码
			initData();
			mAdapter.notifyDataSetChanged();
			Log.i(TAG, "回调了这个。。。刷新了界面----" + requestCode + "----" + resultCode);
		}else if (requestCode==105  && isNeedFresh) {//是105时不检查关闭请求码
			initData();
			mAdapter.notifyDataSetChanged();
			Log.i(TAG, "回调了这个。。。刷新了界面----" + requestCode + "----" + resultCode);
		}
	}
	
	

	/**
	 * Reads the "info" bundle from the launching intent. If the intent has none, from, title and
	 * receive_id all stay null.
	 */
	private void initExtra() {
		Bundle bundle = getIntent().getBundleExtra("info");
		
		if (bundle != null) {
			from = bundle.getString("from");
			title = bundle.getString("title");
			receive_id = bundle.getString("receive_id");
			Log.i(TAG, "来自："+from+"----"+title);
		}
	}

	/**
	 * Sets up the back button to call goBack and shows the category title as the button's text.
	 */
	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		if (!title.isEmpty()) {
			btn_titlebar_back.setText(title);
		}
	}

	/**
	 * Reports result code 200 to the caller before closing, on both the title-bar path and the
	 * back-key path.
	 */
	private void goBack() {
		setResult(200);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 skips the auto-repeat events of a held key, so goBack runs once per
		// press. The event is still passed on to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Draws noticeLogLists row by row according to the category title. getItem and getItemId
	 * return fixed values because onItemClick works from the position alone.
	 */
	private class NoticeItemActivityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return noticeLogLists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are recycled through convertView and the ViewHolder kept in its tag. A view that a
		 * branch does not set keeps whatever the previous row bound to it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.notice_item_common_listview_item, null);
				viewHolder.tv_no_read_logo = (TextView) convertView
						.findViewById(R.id.tv_no_read_logo);
				viewHolder.tv_main_title = (TextView) convertView
						.findViewById(R.id.tv_main_title);
				viewHolder.tv_sub_title = (TextView) convertView
						.findViewById(R.id.tv_sub_title);
				viewHolder.tv_create_time = (TextView) convertView
						.findViewById(R.id.tv_create_time);
				viewHolder.iv_type_logo = (ImageView) convertView
						.findViewById(R.id.iv_type_logo);
				
				// 将ViewHolder对象存储在convertView的Tag中
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			NoticeLog noticeLog = noticeLogLists.get(position);
			if (!title.isEmpty()) {
				switch (title) {
				case "小艾提醒":

					switch (noticeLog.getSub_type()) {
					case "101":// 活动
						String content = noticeLog.getContent();
						if (!StringUtils.isEmpty(content)) {
							// StringUtils.split treats each character of "||" as a separator and
							// merges adjacent separators. So "Title||Details" gives ["Title",
							// "Details"]: the first part becomes the main title and the second the
							// subtitle.
							String[] split = StringUtils.split(content, "||");
							viewHolder.tv_sub_title.setText(split[1]);
							viewHolder.tv_main_title.setText(split[0]);
						}else {
							viewHolder.tv_sub_title.setText("...");
							viewHolder.tv_main_title.setText("官方活动");
						}
						break;
					case "302":// 同意邀请 激活
						viewHolder.tv_main_title.setText("同意邀请 激活");
						if (!StringUtils.isEmpty(noticeLog.getContent())) {
							viewHolder.tv_sub_title.setText(noticeLog.getContent());
						}else {
							viewHolder.tv_sub_title.setText("...");
						}
						break;
					case "305":// 修改空间头像
						viewHolder.tv_main_title.setText("修改空间头像");
						if (!StringUtils.isEmpty(noticeLog.getContent())) {
							viewHolder.tv_sub_title.setText(noticeLog.getContent());
						}else {
							viewHolder.tv_sub_title.setText("...");
						}
						break;
					case "306":// 收到邀请
						viewHolder.tv_main_title.setText("收到邀请");
						if (!StringUtils.isEmpty(noticeLog.getContent())) {
							viewHolder.tv_sub_title.setText(noticeLog.getContent());
						}else {
							viewHolder.tv_sub_title.setText("...");
						}		
						break;
					case "317":// 修改头像
						viewHolder.tv_main_title.setText("修改头像");
						if (!StringUtils.isEmpty(noticeLog.getContent())) {
							viewHolder.tv_sub_title.setText(noticeLog.getContent());
						}else {
							viewHolder.tv_sub_title.setText("...");
						}	
						break;
					case "318":// 修改电话号码
						viewHolder.tv_main_title.setText("修改电话号码");
						if (!StringUtils.isEmpty(noticeLog.getContent())) {
							viewHolder.tv_sub_title.setText(noticeLog.getContent());
						}else {
							viewHolder.tv_sub_title.setText("...");
						}	
						break;
					case "319":// 修改电子邮件
						viewHolder.tv_main_title.setText("修改电子邮件");
						if (!StringUtils.isEmpty(noticeLog.getContent())) {
							viewHolder.tv_sub_title.setText(noticeLog.getContent());
						}else {
							viewHolder.tv_sub_title.setText("...");
						}	
						break;
					default:
						break;
					}
					
					viewHolder.iv_type_logo
					.setImageResource(R.drawable.icon_notice_offical);
					viewHolder.tv_create_time.setText(noticeLog.getCreatetime());

					// Each category builds fresh layout params for the main title, so the title's
					// position depends only on the current row.
					layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// 获取不同手机分辨率大小
					density = NoticeItemActivity.this.getResources()
							.getDisplayMetrics().density;
					
					// An unread row shows the badge and pushes the title down by 22dp, and a read
					// row uses 8dp. Each value is converted to pixels by density and truncated, so
					// at density 1.5 the margins are 33, 12 and a left margin of 22 (22.5
					// truncated).
					if ("0".equals(noticeLog.getRead_status())) {
						// 未读，提示显示
						viewHolder.tv_no_read_logo.setVisibility(View.VISIBLE);
						layoutParams.topMargin = (int) (22 * density);
					}else{
						// 已读，提示隐藏
						viewHolder.tv_no_read_logo.setVisibility(View.GONE);
						layoutParams.topMargin = (int) (8 * density);
					}
					layoutParams.leftMargin = (int) (15 * density);
					// 设置位置
					viewHolder.tv_main_title.setLayoutParams(layoutParams);

					
					break;
				case "日记消息":

					viewHolder.tv_sub_title.setText(noticeLog.getContent());
					viewHolder.tv_create_time.setText(noticeLog.getCreatetime());

					// The sender's name is looked up through helper for each row drawn and is used
					// in the new-diary title.
					String username = helper.getUsername(noticeLog
							.getSenduserid());
					switch (noticeLog.getSub_type()) {
					case "0":
						viewHolder.tv_main_title.setText(username + "写了日记");
						viewHolder.iv_type_logo
								.setImageResource(R.drawable.icon_notice_newdiary);
						break;
					case "314":
						viewHolder.tv_main_title.setText("收到日记评论");
						viewHolder.iv_type_logo
								.setImageResource(R.drawable.icon_notice_comment);
						break;
						default:
							break;
					}

					layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// 获取不同手机分辨率大小
					density = NoticeItemActivity.this.getResources()
							.getDisplayMetrics().density;

					if ("0".equals(noticeLog.getRead_status())) {
						// 未读，提示显示
						viewHolder.tv_no_read_logo.setVisibility(View.VISIBLE);
						layoutParams.topMargin = (int) (22 * density);
					}else{
						// 已读，提示隐藏
						viewHolder.tv_no_read_logo.setVisibility(View.GONE);
						layoutParams.topMargin = (int) (8 * density);
					}
					layoutParams.leftMargin = (int) (15 * density);
					// 设置位置
					viewHolder.tv_main_title.setLayoutParams(layoutParams);
					
					
					break;
				case "社区消息":

					switch (noticeLog.getSub_type()) {
					case "401"://收到问题的回答
						viewHolder.tv_main_title.setText("收到一个问问回答");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment);
						break;
					case "403"://回答赞
						viewHolder.tv_main_title.setText("你的回答收到一个赞");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment_zan);
						break;
					case "404"://回答踩
						viewHolder.tv_main_title.setText("你的回答被踩了");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment_cai);
						break;
					case "405"://回答采纳
						viewHolder.tv_main_title.setText("你的回答被采纳了");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment_caina);
						break;
					case "406"://回答被提问了
						viewHolder.tv_main_title.setText("你的回答被提问了");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment);
						break;
					case "402"://回答被评论
						viewHolder.tv_main_title.setText("你的回答被评论了");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment);
						break;
					case "451"://收到分享回答
						viewHolder.tv_main_title.setText("收到一个分享回答");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment);
						break;
					case "453"://回答赞
						viewHolder.tv_main_title.setText("你的回答收到一个赞");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment_zan);
						break;
					case "454"://回答踩
						viewHolder.tv_main_title.setText("你的回答被踩了");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment_cai);
						break;
					case "455"://回答采纳
						viewHolder.tv_main_title.setText("你的回答被采纳了");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment_caina);
						break;
					case "456"://回答被提问了
						viewHolder.tv_main_title.setText("你的回答被提问了");
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment);
						break;					
					default:
						break;
					}
					
					// StringUtils.isEmpty is true for null or "", and in that case "..." is shown
					// instead.
					if (!StringUtils.isEmpty(noticeLog.getContent())) {
						viewHolder.tv_sub_title.setText(noticeLog.getContent());
					}else {
						viewHolder.tv_sub_title.setText("...");
					}
					
					
					viewHolder.tv_create_time.setText(noticeLog.getCreatetime());

					layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// 获取不同手机分辨率大小
					density = NoticeItemActivity.this.getResources()
							.getDisplayMetrics().density;

					if ("0".equals(noticeLog.getRead_status())) {
						// 未读，提示显示
						viewHolder.tv_no_read_logo.setVisibility(View.VISIBLE);
						layoutParams.topMargin = (int) (22 * density);
					}else{
						// 已读，提示隐藏
						viewHolder.tv_no_read_logo.setVisibility(View.GONE);
						layoutParams.topMargin = (int) (8 * density);
					}
					layoutParams.leftMargin = (int) (15 * density);
					// 设置位置
					viewHolder.tv_main_title.setLayoutParams(layoutParams);
					break;
				case "备忘消息":

					viewHolder.tv_sub_title.setText(noticeLog.getContent());
					viewHolder.tv_create_time.setText(noticeLog.getCreatetime());

					username = helper.getUsername(noticeLog.getSenduserid());
					// This category switches on operate rather than sub_type: "1" means added, "2"
					// edited and "3" deleted.
					switch (noticeLog.getOperate()) {
					case "1":// 添加为纪念日NOTE
						viewHolder.tv_main_title.setText(username + "添加了一个纪念日");
						viewHolder.iv_type_logo
								.setImageResource(R.drawable.icon_notice_newspecailday);
						break;
					case "2":// 修改纪念日NOTE
						viewHolder.tv_main_title.setText(username + "修改了一个纪念日");
						viewHolder.iv_type_logo
								.setImageResource(R.drawable.icon_notice_newspecailday);
						break;
					case "3":// 删除纪念日NOTE
						viewHolder.tv_main_title.setText(username + "删除了一个纪念日");
						viewHolder.iv_type_logo
								.setImageResource(R.drawable.icon_notice_delnote);
						break;
					default:
						break;
					}
					
					layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// 获取不同手机分辨率大小
					density = NoticeItemActivity.this.getResources()
							.getDisplayMetrics().density;
					
					if ("0".equals(noticeLog.getRead_status())) {
						// 未读，提示显示
						viewHolder.tv_no_read_logo.setVisibility(View.VISIBLE);
						layoutParams.topMargin = (int) (22 * density);
					}else{
						// 已读，提示隐藏
						viewHolder.tv_no_read_logo.setVisibility(View.GONE);
						layoutParams.topMargin = (int) (8 * density);
					}
					layoutParams.leftMargin = (int) (15 * density);
					// 设置位置
					viewHolder.tv_main_title.setLayoutParams(layoutParams);
					break;
				case "评论消息":
					switch (noticeLog.getSub_type()) {
					case "314": // 日志评论
						viewHolder.tv_main_title.setText("收到日志评论");
						break;
					case "315": // 图片评论
						viewHolder.tv_main_title.setText("收到图片评论");
						break;
					case "402"://回答被评论
						viewHolder.tv_main_title.setText("你的回答被评论了");
						break;
					case "452"://分享回答被评论
						viewHolder.tv_main_title.setText("你的回答被评论了");
						break;
					default:
						break;
					}
					viewHolder.iv_type_logo
					.setImageResource(R.drawable.icon_notice_comment);// 评论消息统一使用评论图标
					
					if (!StringUtils.isEmpty(noticeLog.getContent())) {
						viewHolder.tv_sub_title.setText(noticeLog.getContent());
					}else {
						viewHolder.tv_sub_title.setText("...");
					}
					viewHolder.tv_create_time.setText(noticeLog.getCreatetime());

					layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// 获取不同手机分辨率大小
					density = NoticeItemActivity.this.getResources()
							.getDisplayMetrics().density;
					
					if ("0".equals(noticeLog.getRead_status())) {
						// 未读，提示显示
						viewHolder.tv_no_read_logo.setVisibility(View.VISIBLE);
						layoutParams.topMargin = (int) (22 * density);
					}else{
						// 已读，提示隐藏
						viewHolder.tv_no_read_logo.setVisibility(View.GONE);
						layoutParams.topMargin = (int) (8 * density);
					}
					layoutParams.leftMargin = (int) (15 * density);
					// 设置位置
					viewHolder.tv_main_title.setLayoutParams(layoutParams);
					break;
				case "相册消息":
					username = helper.getUsername(noticeLog.getSenduserid());
					// Picks the text from sub_type first and then from operate. For subtype 315
					// all three operate codes give the same title.
					switch (noticeLog.getSub_type()) {
					case "312":// 图片操作通知
						switch (noticeLog.getOperate()) {
						case "1": // 图片上传通知
							viewHolder.tv_main_title.setText(username+"上传了一张照片");
							viewHolder.iv_type_logo.setImageResource(R.drawable.icon_notice_upload_photo);
							break;
						case "2": // 图片编辑通知
							viewHolder.tv_main_title.setText(username+"修改了一张照片");
							viewHolder.iv_type_logo
							.setImageResource(R.drawable.icon_notice_edit);
							break;
						case "3": // 图片删除通知
							viewHolder.tv_main_title.setText(username+"删除了一张照片");
							viewHolder.iv_type_logo.setImageResource(R.drawable.icon_notice_delphoto);
							break;
						default:
							break;
						}
						break;
					case "313":// 相册操作通知
						switch (noticeLog.getOperate()) {
						case "1": // 相册新建通知
							viewHolder.tv_main_title.setText(username+"新建了一个相册");
							viewHolder.iv_type_logo.setImageResource(R.drawable.icon_notice_new_album);
							break;
						case "2": // 相册编辑通知
							viewHolder.tv_main_title.setText(username+"修改了一个相册");
							viewHolder.iv_type_logo
							.setImageResource(R.drawable.icon_notice_edit);
							break;
						case "3": // 相册删除通知
							viewHolder.tv_main_title.setText(username+"删除了一个相册");
							viewHolder.iv_type_logo.setImageResource(R.drawable.icon_notice_delalbum);
							break;
						default:
							break;
						}
						break;
					case "315": // 图片评论通知
						switch (noticeLog.getOperate()) {
						case "1":
							viewHolder.tv_main_title.setText(username+"的图片有评论");
							break;
						case "2":
							viewHolder.tv_main_title.setText(username+"的图片有评论");
							break;
						case "3":
							viewHolder.tv_main_title.setText(username+"的图片有评论");
							break;
						default:
							break;
						}
						viewHolder.iv_type_logo
						.setImageResource(R.drawable.icon_notice_comment);
						break;
					}
					
					if (!StringUtils.isEmpty(noticeLog.getContent())) {
						viewHolder.tv_sub_title.setText(noticeLog.getContent());
					}else {
						viewHolder.tv_sub_title.setText("...");
					}
					viewHolder.tv_create_time.setText(noticeLog.getCreatetime());

					layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// 获取不同手机分辨率大小
					density = NoticeItemActivity.this.getResources()
							.getDisplayMetrics().density;
					
					if ("0".equals(noticeLog.getRead_status())) {
						// 未读，提示显示
						viewHolder.tv_no_read_logo.setVisibility(View.VISIBLE);
						layoutParams.topMargin = (int) (22 * density);
					}else{
						// 已读，提示隐藏
						viewHolder.tv_no_read_logo.setVisibility(View.GONE);
						layoutParams.topMargin = (int) (8 * density);
					}
					layoutParams.leftMargin = (int) (15 * density);
					// 设置位置
					viewHolder.tv_main_title.setLayoutParams(layoutParams);
					break;
				default:
					break;
				}

			}

			return convertView;
		}

		/**
		 * Holds the five views found once per inflated row, so a recycled row skips the
		 * findViewById lookups.
		 */
		class ViewHolder {
			TextView tv_no_read_logo;
			TextView tv_main_title;
			TextView tv_sub_title;
			TextView tv_create_time;
			ImageView iv_type_logo;
		}
	}

}
