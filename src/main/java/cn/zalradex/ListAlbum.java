/*
 * Shows the album list for the blog held in the session, reading albums with status 1 from the
 * local database and, when none are stored, fetching them on a background thread. Worker results,
 * refresh requests and delete outcomes arrive as numbered messages on mHandler, which closes open
 * dialogs, updates listalbums, saves fetched albums and ends the pull-to-refresh state. listalbums
 * is one list shared by the adapter and the session, so it is only changed in place. A long press
 * offers deletion for eligible albums; a confirmed delete marks the database row status -1 and
 * removes the row from the list.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalradex.Threads.UpdateAlbumRunnable;
import cn.zalradex.data.AlbumItem;
import cn.zalradex.data.Del;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.image.AddAlbum;
import cn.zalradex.image.JImageLoader;
import cn.zalradex.listview.PhotoTextListView;
import cn.zalradex.pulltorefresh.PullToRefreshBase;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ListAlbum extends Activity {
	private static final String TAG = "ListAlbum";
	private PhotoTextListView mListView;
	private String pDir = null;
	private String spDir = null;
	private AlbumAdapter mAlbumAdapter;
	/**
	 * The adapter and JSession hold this same instance, so the code only clears, adds or removes;
	 * assigning a new list here would leave both showing stale data.
	 */
	private List<AlbumItem> listalbums = new ArrayList<AlbumItem>();
	private String Cookies = null;
	private int blog_id = 0;
	private int self_id = 0;
	private int ta_id = 0;
	/**
	 * Holds the same session user id as self_id; the long-press handler compares it with each
	 * album's owner to decide whether deletion is offered.
	 */
	private int UserId = 0;
	private ImageButton btnAddAlbum;
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	private Context mContext;
	private Handler mHandler;
	private JSession jsession;
	private ToastNotice notice;
	private JDialog dialog;
	private ShowDialog sdialog;
	
	/**
	 * Stays empty unless the launching intent carries an "info" bundle; goBack checks for the
	 * value "NoticeItemActivity".
	 */
	private String from = ""; //保存从哪个Activity跳转过来的

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ListAlbum.this;
		setContentView(R.layout.activity_listalbum);
		jsession = JSession.getInstance();
		// pDir is the directory handed to the image loader for album covers.
		pDir = jsession.getDir(1);
		spDir = jsession.getDir(2);
		Cookies = jsession.getCookie();
		blog_id = jsession.getblogId();  
		self_id = jsession.getuserId();
		ta_id = jsession.gettaId();
		UserId = jsession.getuserId();
		mListView = (PhotoTextListView) findViewById(R.id.listAlbum);
		
		// Must run before initList, because an empty cache makes initList start a fetch that posts
		// its results to mHandler.
		initHandler();
		
		initExtra();
		
		// The session stores the list reference while it is still empty; later in-place changes
		// are visible through it.
		jsession.setAlbumListTemp(listalbums);
		
		mAlbumAdapter = new AlbumAdapter(this, listalbums);
		mListView.setAdapter(mAlbumAdapter);
		
		initTitleBar();
		// Runs after the adapter is attached, since loading from the database ends with
		// notifyDataSetChanged.
		initList();
	}

	private void initExtra() {
		// If the intent has no "info" bundle, from keeps its empty default and goBack takes the
		// home-screen path.
		final Bundle bundleExtra = getIntent().getBundleExtra("info");
		if (bundleExtra != null) {
			from = (String)bundleExtra.get("from");  //判断从哪个位置跳转来此界面
			Log.i(TAG, "来自：" + from);
		}
	}

	@SuppressWarnings("unchecked")
	private void initList() {
		if (listalbums.size() == 0) {
			DatabaseHelper db = new DatabaseHelper(ListAlbum.this,
					"zalradex");
			// Selects rows whose blog_id matches the session blog and whose status is 1, so albums
			// marked -1 by DelItem are skipped.
			String[] columnName = { "blog_id","status"};
			String[] ids = {String.valueOf(blog_id),String.valueOf(1)};
			List<AlbumItem> list = db.selectAlbumInfo("albums", columnName, ids, null);
			listalbums.addAll(list);
			db.close();
			// With nothing cached, a server fetch starts and message 10003 goes to the list view's
			// handler; nothing is sent if that handler is still null.
			if (listalbums.size() == 0) {
				updatefromSever();

				Message message = new Message();
				message.what = 10003;
				@SuppressWarnings("rawtypes")
				Handler handler = mListView.getHandler();
				if (handler != null) 
					handler.sendMessage(message);
			} else {
				mAlbumAdapter.notifyDataSetChanged();
			}
		}
	}
	

	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);
		
		btn_titlebar_option.setImageDrawable(getResources().getDrawable(R.drawable.btn_titlebar_add));
		btnAddAlbum = btn_titlebar_option;
		btnAddAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening AddAlbum finishes this screen, so any return to the album list builds a
				// fresh instance that reloads its data.
				Intent i = new Intent();
				i.setClass(ListAlbum.this, AddAlbum.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_leftin, R.anim.push_leftout);
				finish();
			}
		});

		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		btn_titlebar_back.setText(getString(R.string.albumlist));
	}

	private void goBack() {
		// When launched from NoticeItemActivity the screen returns result code 201 to its caller;
		// any other origin navigates out to the home fragment.
		if ("NoticeItemActivity".equals(from)) {
			setResult(201);
			finish();
		} else {
			GOTO g = new GOTO(mContext, ModeType.CLASS_NAME.LISTALBUM, ModeType.CLASS_NAME.HOME_FRAGMENT, ModeType.GOTO_TYPE.OUT);
			g.go();
		}
	}

	// 处理消息的Handler
	private void initHandler() {
		// Runs on the UI thread, so worker-thread results can touch views here. Every message
		// first dismisses any open JDialog or ShowDialog, which is how the wait dialog from a
		// delete closes.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				final Bundle lmsg = msg.getData();
				
				//移除已有的Dialog
				if (dialog != null)
					dialog.dismiss();
				if (sdialog != null)
					sdialog.dismiss();
				
				switch (msg.what) {
				case 119:
					notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					// arg1 1301 marks an error during a refresh, so the pull state must also be
					// closed.
					if (msg.arg1 == 1301) {
						stopLoad();
					}
					break;
				case 118:
					notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					if (msg.arg1 == 1301) {
						stopLoad();
					}
					break;
				case 11:  //获取相册列表成功，开始处理数据
					// The cookie is read again from the session after a fetch, so later fetches
					// use the session's current value.
					Cookies = jsession.getCookie();
					
					List<AlbumItem> listp = new ArrayList<AlbumItem>();
					@SuppressWarnings("unused")
					int lastAlbumId = lmsg.getInt("lastAlbumId");
					// "msgData" is a parcelable list whose first element is itself the fetched
					// album list.
					listp = (List<AlbumItem>) lmsg.getParcelableArrayList("msgData").get(0);
					// If the newest fetched album matches the current first one, for example both
					// have id 42, a "no newer albums" toast appears; the list is still replaced
					// below.
					if (listp.size() > 0 && listalbums.size() > 0 && listp.get(0).getAlbumId() == listalbums.get(0).getAlbumId() ) {
							notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.NO_ALBUM_NEWER);
							notice.Show();
					}
					
					//更新列表
					prepareAlbumlist(listp);
					stopLoad();
					break;
				case 110:   // 相册没有比较新的数据
					notice = new ToastNotice(mContext, Gravity.TOP, ModeType.TOASTNOTICE_TYPE.NO_ALBUM_NEWER);
					notice.Show();
					stopLoad();
					break;
				case 77:  //下载解析相册列表时显示的菊花
					ModeType.PULL_POSITION position;
					// Decodes the sendShowRefreshMsg encoding: arg1 1 means top, any other value
					// means bottom.
					if (msg.arg1 == 1)
						position = ModeType.PULL_POSITION.TOP;
					else
						position = ModeType.PULL_POSITION.BOTTOM;
					showRefreshDialog(position);
					break;
				case 9999:  //删除相册
					//msg.arg2为此相册在ListView中的位置
					int dPosition = msg.arg2;
					DelItem(dPosition);
					sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.SUCCESS_NOTICE, ModeType.OPTION_TYPE.DEL_ALBUM);
					sdialog.show();
					break;
				case 9998: //删除相册失败
					sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.ERROR_NOTICE, ModeType.OPTION_TYPE.DEL_ALBUM);
					sdialog.show();
					break;
				case 9997: //删除的相册中有照片
					sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.ERROR_NOTICE, ModeType.OPTION_TYPE.DEL_ALBUM_HAVEPHOTO);
					sdialog.show();
					break;
				case 10001:
					// Only 10001 messages whose arg1 equals Gravity.TOP start a server reload; the
					// message stopLoad builds leaves arg1 at 0.
					if (msg.arg1 == Gravity.TOP) {
						updatefromSever();
					}
					break;
				}
			}
		};
		// The list view receives the progress image and this handler, linking its refresh gestures
		// to the messages above.
		ImageView cicrle = (ImageView) findViewById(R.id.circleprogress);
        mListView.initCircle(cicrle);
		mListView.setHandler(mHandler);
	}

	// 关闭下拉状态控件
	private void stopLoad() {
		// Sent 500 ms later so the refresh indicator closes after a short delay; nothing is sent
		// if the list view has no handler.
		Message msgss = new Message();
		msgss.what = 10001;
		@SuppressWarnings("rawtypes")
		Handler handler = mListView.getHandler();
		if (handler != null) 
			handler.sendMessageDelayed(msgss, 500);
	}

	private void updatefromSever() {
		// Each call starts a new thread that posts its outcome to mHandler, so repeated refreshes
		// can run at the same time.
		UpdateAlbumRunnable mUpdateAlbumRunnable = new UpdateAlbumRunnable(
				Cookies, 
				blog_id, 
				self_id, 
				ta_id, 
				mHandler);
		new Thread(mUpdateAlbumRunnable).start();
	}

	private void sendShowRefreshMsg(ModeType.PULL_POSITION position) {
		Message msg = new Message();
		msg.what = 77;
		// Top becomes arg1 1 and bottom becomes 2, matching case 77.
		msg.arg1 = (position == ModeType.PULL_POSITION.TOP) ? 1 : 2;
		mHandler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	private void prepareAlbumlist(List<AlbumItem> list) {
		// The list is cleared and refilled rather than replaced, keeping the adapter and session
		// references valid.
		listalbums.clear();
		for (int i = 0; i < list.size(); i++) {
			listalbums.add(list.get(i));
		}
		mAlbumAdapter.notifyDataSetChanged();
		// The fetched albums are saved to the local database so that the next initList can load
		// them without a fetch.
		DatabaseHelper db = new DatabaseHelper(this, "zalradex");
		db.prepareAlbumsInfo(list);
		db.close();
		jsession.setAlbumListTemp(listalbums);  //存一份到jsession中
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of Back is handled; repeated events from a held key fall through
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showRefreshDialog(ModeType.PULL_POSITION position) {
		// A top pull shows the refresh dialog with the tab bar; a bottom pull shows it without.
		ModeType.DIALOG_TYPE type = (position == ModeType.PULL_POSITION.TOP) ? ModeType.DIALOG_TYPE.REFRESH_TOP_TABBAR : ModeType.DIALOG_TYPE.REFRESH_BOTTOM_NOBAR;
		sdialog = new ShowDialog(mContext, type, ModeType.OPTION_TYPE.REFRESH_ALBUM);
		sdialog.show();
	}
	
	/**
	 * Its background step does no work; onPostExecute only tells the refreshed view that the
	 * refresh is complete.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	class AlbumAdapter extends BaseAdapter {

		private JImageLoader imageLoader = null;
		private List<AlbumItem> ListAlbums = new ArrayList<AlbumItem>();
		@SuppressWarnings("unused")
		private int count = 0;
		private Context mContext;

		public AlbumAdapter(Context ctx, List<AlbumItem> list) {
			// Stores the activity's listalbums reference, so getCount always reflects its current
			// size.
			ListAlbums = list;
			imageLoader = new JImageLoader(ctx);
			mContext = ctx;
		}

		public int getCount() {
			return ListAlbums.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@SuppressWarnings("resource")
		public View getView(final int position, View rowView, ViewGroup parent) {
			// A new holder is built on every call but is replaced by the tagged holder when a row
			// view is recycled.
			Viewholder holder = new Viewholder();
			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.item_album,
						parent, false);
				holder.coverView = (ImageView) rowView
						.findViewById(R.id.coverimage);
				holder.albumname = (TextView) rowView.findViewById(R.id.name);
				holder.albumdescription = (TextView) rowView
						.findViewById(R.id.description);
				holder.albumcreattime = (TextView) rowView
						.findViewById(R.id.whocreateandtime);
				holder.photoCount = (TextView) rowView
						.findViewById(R.id.photocount);
				rowView.setTag(holder);
			} else {
				holder = (Viewholder) rowView.getTag();
			}
			// Values are captured as finals at bind time for the click listener; recycling the
			// view rebinds them.
			final int ablum_id = ListAlbums.get(position).getAlbumId();
			final String album_name = ListAlbums.get(position).getAlbumName();
			final String album_description = ListAlbums.get(position)
					.getAlbumDescription();
			final String time = ListAlbums.get(position).getDate();
			final int count = ListAlbums.get(position).getCount();

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					if (ListAlbums != null) {
						b.putInt("AlbumId", ablum_id);
						b.putString("AlbumName", album_name);
						b.putString("AlbumDescription", album_description);
						// CreateTime is added only when the date is non-null; the other four
						// values are always put.
						if (time != null) {
							b.putString("CreateTime", time);
						}
						b.putInt("PhotoCount", count);
						
						Log.i(TAG,"----点击了相册列表的item----");
						Log.i(TAG,"AlbumId" + "---" + ablum_id + "---AlbumName" + "---" + album_name + "---AlbumDescription"
											+ "---" + album_description + "---CreateTime" + "---" + time + "---PhotoCount" 
											+ "---"	+ count);
						GOTO g = new GOTO(
								ListAlbum.this, 
								ModeType.CLASS_NAME.LISTALBUM, 
								ModeType.CLASS_NAME.LISTGALLERY, 
								ModeType.GOTO_TYPE.IN, 
								b);
						g.go();
					}
				}
			});

			rowView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The item is looked up at long-press time, in the same shared list.
					final AlbumItem item = listalbums.get(position);
					dialog = new JDialog(
							ListAlbum.this, 
							getString(R.string.notice_option_TITLE), 
							"", 
							1,
							ModeType.DIALOG_TYPE.OPTION_CUSTOM_THREEBUTTON);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.copy));
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setVisibility(View.GONE);
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Deletion is offered only for album ids above 5 owned by the user or holding
					// no photos. Example: id 7, 3 photos, another owner gives "not yours"; id 3
					// gives "system album".
					if ((item.getCount() == 0 || item.getUserId() == UserId) && (item.getAlbumId()>5)) {
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).setText(getString(R.string.del));
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								showDeleteConfirm(item.getAlbumId(), position);
							}
						});
					} else {
						dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).setVisibility(View.GONE);
						if (item.getAlbumId() <= 5) {
							dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getString(R.string.album_issystem));
						} else {
							dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setText(getString(R.string.album_isnotyours));
						}
					}
					dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// For album ids 0 and 1 no dialog appears, but the long press is still
					// consumed by returning true.
					if (item.getAlbumId() != 1 && item.getAlbumId() != 0)
						dialog.show();
					return true;
				}
			});
			
			String url = ListAlbums.get(position).getCoverUrl();
			// An empty cover URL shows the built-in placeholder image instead of loading.
			if (url.length() > 0) {
				imageLoader.loadBitmap(url, holder.coverView, pDir);
			} else {
				holder.coverView.setImageResource(R.drawable.nophoto);
			}
			holder.albumname.setText(ListAlbums.get(position).getAlbumName());
			holder.albumdescription.setText(ListAlbums.get(position)
					.getAlbumDescription());
			holder.albumcreattime.setText(getResources().getString(
					R.string.create_on)
					+ (ListAlbums.get(position).getDate() == null ? "" : ListAlbums.get(position).getDate()));
			// The photo count is followed by a unit string from resources.
			holder.photoCount.setText(ListAlbums.get(position).getCount()
					+ getResources().getString(R.string.per));
			return rowView;
		}

		class Viewholder {
			ImageView coverView = null;
			TextView albumname = null;
			TextView albumdescription = null;
			TextView albumcreattime = null;
			TextView photoCount = null;
		}
	}

	/**
	 * Confirming starts Del with this handler and the row position, then shows a wait dialog;
	 * message 9999, 9998 or 9997 later closes it, because the handler dismisses open dialogs
	 * first.
	 */
	public void showDeleteConfirm(final int deleteId, final int position) {
		dialog = new JDialog(
				this, 
				getString(R.string.del_confirm_title),
				getString(R.string.del_confirm_content), 
				0,
				ModeType.DIALOG_TYPE.OPTION_WARNING);
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM).setText(getString(R.string.confirm) + getString(R.string.del));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Del del = new Del(6, deleteId, mHandler, position);
				del.Do();
				dialog.dismiss();
				sdialog = new ShowDialog(mContext, ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT, ModeType.OPTION_TYPE.DEL_ALBUM);
				sdialog.show();
			}
		});
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 删除item
	@SuppressWarnings("unchecked")
	private void DelItem(int dPosition) {
		// The row is marked status -1 rather than deleted, so initList's status-1 query no longer
		// returns it.
		DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
		ContentValues cv = new ContentValues();
		cv.put("status", Integer.valueOf(-1));
		db.update(cv, "albums", "album_id", listalbums.get(dPosition).getAlbumId());
		db.close();

		// The item is removed only after its album id has been read for the database update.
		listalbums.remove(dPosition);
		mListView.setAdapter(mAlbumAdapter);

		// Selection moves to the previous row: deleting position 3 selects 2, while deleting
		// position 0 stays at 0.
		mListView.setSelection((dPosition > 0 ? dPosition - 1 : dPosition));
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Dialogs are dismissed and cleared on pause so none stays attached to a window that is
		// going away.
		MobclickAgent.onPause(this);
		super.onPause();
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
    public void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call so the analytics library records each visible
        // session of this screen.
        MobclickAgent.onResume(this);
    }

}
