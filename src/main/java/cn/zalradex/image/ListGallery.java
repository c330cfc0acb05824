/*
 * Shows one album's photos in a pull-to-refresh grid, with the album's name, description, date and
 * photo count above it. Photos come first from the local database. When none are stored, or the
 * user pulls down, a background UpdateGalleryGridRunnable fetches them and replies through
 * mHandler; its success case refills listphotos in place, writes the rows to the database and
 * publishes the list to JSession for the photo viewer. ImageAdapter draws that same list object,
 * so clear, addAll and remove on listphotos show up in the grid. Long-press offers copy and
 * delete; a confirmed delete runs Del, and its success reply marks the row deleted, drops it from
 * the grid and lowers the stored album count.
 */
package cn.zalradex.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.Threads.UpdateGalleryGridRunnable;
import cn.zalradex.data.ActivityResult;
import cn.zalradex.data.AlbumItem;
import cn.zalradex.data.DateFormat;
import cn.zalradex.data.Del;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.data.ModeType.OPTION_TYPE;
import cn.zalradex.data.ModeType.PULL_POSITION;
import cn.zalradex.data.ModeType.TOASTNOTICE_TYPE;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.pulltorefresh.PullToRefreshBase;
import cn.zalradex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.zalradex.pulltorefresh.PullToRefreshGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ListGallery extends Activity
{

	private static final String TAG = "ListGallery";
	private Context mContext;
	private Handler mHandler;
	private ToastNotice notice;
	private ShowDialog sdialog;
	private JSession jsession;
	/**
	 * Directory paths read from the session in onCreate; pDir configures the image loader in
	 * onResume, and spDir is handed to ActivityResult.
	 */
	private String pDir = null;
	private String spDir = null;
	private JDialog dialog;

	/**
	 * ImageAdapter is built with this same object after initList runs, so in-place changes here
	 * are what the grid draws.
	 */
	private List<PhotoItem> listphotos = new ArrayList<PhotoItem>();
	private String Cookies = null;
	/**
	 * Session identities sent with every fetch; blog_id also filters the stored photo rows in
	 * initList.
	 */
	private int blog_id = 0;
	private int self_id = 0;
	private int ta_id = 0;

	private PullToRefreshGridView gridView;
	private GridView mGridView;

	private ImageAdapter mImageAdapter;
	private ImageButton btnAddPhoto;

	private final int GET_IMAGE_VIA_CAMERA = 100;
	private final int GET_IMAGE_VIA_ALBUM = 99;

	/*
	 * 相册的数据
	 */
	private int album_id = 0;
	private String album_name;
	private String album_description;
	private String album_time;
	private int photo_count;

	/**
	 * Replaced in initExtras by the launching intent's "info" extra and reused by
	 * onActivityResult.
	 */
	private Bundle b = new Bundle();
	private boolean FromGetPhoto = false;

	private TextView albumname = null;
	private TextView albumdescription = null;
	private TextView albumdate = null;
	private TextView photocount = null;
	private TextView albumyear = null;

	private boolean updateING = false;//是否更新中。。

	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	
	/**
	 * Set only in the non-fromGetPhoto branch of initExtras; goBack compares it with
	 * "NoticeItemActivity".
	 */
	private String from="";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "ListGallery-----onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumgrid);
		mContext = this;
		// Extras must be read before the header and initList below, which both depend on album_id
		// and the album fields.
		initExtras();

		jsession = JSession.getInstance();
		pDir = jsession.getDir(1);
		spDir = jsession.getDir(2);
		Cookies = jsession.getCookie();
		blog_id = jsession.getblogId();
		self_id = jsession.getuserId();
		ta_id = jsession.gettaId();

		albumname = (TextView) findViewById(R.id.album_name);
		albumdescription = (TextView) findViewById(R.id.album_description);
		albumdate = (TextView) findViewById(R.id.album_date);
		albumyear = (TextView) findViewById(R.id.album_year);
		photocount = (TextView) findViewById(R.id.photo_count);

		// Date text is parsed only when longer than ten characters; shorter, empty or missing
		// values show the fixed placeholder year and message instead.
		if (album_time != null && album_time.length() > 10)
		{
			DateFormat da = new DateFormat(album_time);
			if (da.GetYear() != null)
			{
				albumyear.setText(da.GetYear());
			}
			if (da.GetDate() != null)
			{
				albumdate.setText(da.GetDate());
			}
		} else
		{
			albumyear.setText("2013");
			albumdate.setText("还没有上传过一张图片");
		}
		albumname.setText(album_name);
		albumdescription.setText(album_description);
		// With photo_count 5 this reads 5 followed by the per and photo strings; the 9999 handler
		// case rebuilds the same text after a delete.
		photocount.setText(photo_count + getResources().getString(R.string.per)
				+ getResources().getString(R.string.photo));

		initHandler();
		// initList runs before the adapter is built, so any list it loads from the database is the
		// object the adapter will draw.
		initList();

		mImageAdapter = new ImageAdapter(this, listphotos);
		gridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		mGridView = gridView.getRefreshableView();
		gridView.setOnRefreshListener(new OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView)
			{
				// GetDataTask does no background work, so it ends the pull indicator right after
				// it starts; progress is then shown by the refresh dialog that getPhotos posts.
				new GetDataTask(refreshView).execute();
				// The fetch starts on a worker thread after a 200 ms pause; getPhotos skips it if
				// an earlier fetch has not reported back yet.
				new Thread()
				{
					public void run()
					{
						try
						{
							Thread.sleep(200);
							getPhotos();
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					};
				}.start();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView)
			{
			}
		});
		mGridView.setAdapter(mImageAdapter);
		System.out.println("到这里来了.");
		btnAddPhoto = (ImageButton) findViewById(R.id.photo_btn_add);
		// The add button is hidden for album id 1 only; every other album keeps it.
		if (album_id == 1)
		{
			btnAddPhoto.setVisibility(ImageButton.GONE);
		}

		btnAddPhoto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				System.out.println("----进入 选择图片的-自定义的 对话框----");
				sdialog = new ShowDialog(mContext, DIALOG_TYPE.TAKE_PHOTO,
						CLASS_NAME.LISTGALLERY);
				// The take-photo dialog receives this album's id and its current photo count.
				sdialog.setAlbum_id(album_id);
				sdialog.setPhoto_count(photo_count);
				sdialog.show();
			}
		});

		initTitleBar();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG, "ListGallery-----onDestroy");
	}

	/**
	 * Loads stored photos only while listphotos is empty, matching rows by blog_id, album_id and
	 * status 1, so rows DelItem marked with status -1 are left out. If the database has none
	 * either, a network fetch starts, and its result arrives later in the handler's 11 case.
	 * Either way the current list is published to JSession, which the grid's tap listener checks
	 * before opening the viewer.
	 */
	private void initList()
	{
		if (listphotos != null && listphotos.size() == 0)
		{
			DatabaseHelper db = new DatabaseHelper(ListGallery.this,
					"zalradex");
			String columnName[] = { "blog_id", "album_id", "status" };
			String[] ids =
			{ String.valueOf(blog_id), String.valueOf(album_id), "1" };
			String[] oprates =
			{ "=", "=", "=" };

			listphotos = db.selectPhotoInfo(
					"photos", columnName, ids,
					null, oprates);
			db.close();
			if (listphotos != null && listphotos.size() == 0)
			{
				getPhotos();
			}
		}
		jsession.setAlbumTemp(listphotos);
	}

	/**
	 * Two launch modes: with fromGetPhoto true, only the album id comes from the extras and the
	 * rest is read from the local albums table, leaving defaults (null text, count 0) if no row
	 * matches. Otherwise every album field and the from tag come straight from the bundle. Without
	 * an info bundle, album_id stays 0.
	 */
	private void initExtras()
	{
		b = getIntent().getBundleExtra("info");
		if (b != null)
		{
			FromGetPhoto = b.getBoolean("fromGetPhoto", false);
			if (FromGetPhoto)
			{
				album_id = b.getInt("AlbumId", 0);

				DatabaseHelper db = new DatabaseHelper(ListGallery.this,
						"zalradex");
				String[] ids =
				{ String.valueOf(album_id) };
				String[] names =
				{ "album_id" };
				System.out.println(album_id + " albumid");
				AlbumItem aitem = db.selectAlbumInfo(
						"albums", names, ids);
				db.close();
				if (aitem != null)
				{
					photo_count = aitem.getCount();
					album_name = aitem.getAlbumName();
					album_time = aitem.getDate();
					album_description = aitem.getAlbumDescription();
				}
			} else
			{
				from=(String) b.get("from");
				album_id = b.getInt("AlbumId", 0);
				album_name = b.getString("AlbumName");
				album_description = b.getString("AlbumDescription");
				album_time = b.getString("CreateTime");
				photo_count = b.getInt("PhotoCount", 0);
			}

		}
	}

	private void initTitleBar()
	{
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton) findViewById(R.id.titlebar_option);

		btn_titlebar_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				goBack();
			}
		});
		btn_titlebar_back.setText(getString(R.string.look_album));
	}

	/**
	 * A launch from the notice item screen returns result 202 and finishes; any other launch
	 * navigates out to the album list through GOTO. Both the title-bar button and the back key
	 * come here.
	 */
	private void goBack()
	{
		// 从消息页面过来的
		if ("NoticeItemActivity".equals(from))
		{
			setResult(202);
			finish();
		} else
		{
			GOTO g = new GOTO(mContext, CLASS_NAME.LISTGALLERY,
					CLASS_NAME.LISTALBUM, GOTO_TYPE.OUT);
			g.go();
		}
	}

	/**
	 * Created in onCreate on the main thread, so replies posted from the fetch, delete and refresh
	 * paths run their UI work there. Each message first dismisses both dialogs, which is how the
	 * wait and refresh dialogs close when a result lands.
	 */
	private void initHandler()
	{
		mHandler = new Handler()
		{

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg)
			{
				Bundle lmsg = msg.getData();
				if (dialog != null)
				{//关闭对话框。。
					dialog.dismiss();
				}
				if (sdialog != null)
				{
					sdialog.dismiss();
				}
				// Every reply except the 77 that getPhotos posts for itself clears updateING,
				// so the guard in getPhotos lasts until the fetch reports back.
				if (msg.what != 77)
				{
					updateING = false;
				}
				switch (msg.what)
				{
					case 11:
						// 11 为成功 ----
						Log.i(TAG, "11----");

						Cookies = jsession.getCookie();
						List<PhotoItem> listp;
						@SuppressWarnings("unused")
						int lastphotoid = lmsg.getInt("lastphotoid");

						// The payload is a parcelable list whose first element is the whole photo
						// list.
						listp = (List<PhotoItem>) lmsg.getParcelableArrayList("msgData").get(0);
						preparePhotolist(listp);
						break;
					case 77:
						// 77 为 显示 下拉刷新对话框
						Log.i(TAG, "77----");

						DIALOG_TYPE type;
						// showRefreshDialog sends arg1 1 for TOP and 2 otherwise, so a TOP request
						// gives REFRESH_TOP.
						type = msg.arg1 == 1 ? DIALOG_TYPE.REFRESH_TOP
								: DIALOG_TYPE.REFRESH_BOTTOM;
						sdialog = new ShowDialog(mContext, type,
								OPTION_TYPE.REFRESH_MSG);
						sdialog.show();
						break;
					case 110:
						// 110 什么也不做
						Log.i(TAG, "110----");

						break;
					case 118:
						// 118 为 登陆超时 ----
						Log.i(TAG, "118----");

						notice = new ToastNotice(mContext, Gravity.TOP,
								TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
						notice.Show();
						break;
					case 119:
						// 119 为 网络出错 Toast 提示框
						Log.i(TAG, "119----");

						notice = new ToastNotice(mContext, Gravity.TOP,
								TOASTNOTICE_TYPE.NETCONNECT_ERROR);
						notice.Show();
						break;
					case 9998:
						// 9998 为 删除出错 ----
						Log.i(TAG, "9998----");

						sdialog = new ShowDialog(mContext,
								DIALOG_TYPE.ERROR_NOTICE,
								OPTION_TYPE.DEL_PHOTO);
						sdialog.show();
						break;
					case 9999:
						// 9999 为 删除成功 ----
						Log.i(TAG, "9999----");

						// arg2 carries the grid position that showDeleteConfirm passed to Del.
						int dPosition = msg.arg2;
						// 更新相册列表信息
						DelItem(dPosition);

						// With 5 photos the count drops to 4, the header shows 4, and the albums
						// row for album_id stores count 4.
						photo_count--;
						photocount.setText(photo_count
								+ getResources().getString(R.string.per)
								+ getResources().getString(R.string.photo));

						ContentValues cv = new ContentValues();
						cv.put("count", photo_count);
						DatabaseHelper dbphoto1 = new DatabaseHelper(
								mContext, "zalradex");
						dbphoto1.update(cv,
								"albums",
								"album_id", album_id);
						dbphoto1.close();
						sdialog = new ShowDialog(mContext,
								DIALOG_TYPE.SUCCESS_NOTICE,
								OPTION_TYPE.DEL_PHOTO);
						sdialog.show();
						break;

				}
			}
		};
	}

	/**
	 * The refresh dialog is posted before the runnable starts, and updateING is set after it. Any
	 * reply other than 77 clears the flag, so a second pull while a fetch is still out does
	 * nothing.
	 */
	private void getPhotos()
	{
		if (!updateING)
		{
			showRefreshDialog(PULL_POSITION.TOP);
			UpdateGalleryGridRunnable mUpdateGalleryGridRunnable = new UpdateGalleryGridRunnable(
					Cookies, album_id, 0, blog_id, self_id, ta_id, null,
					mHandler);
			new Thread(mUpdateGalleryGridRunnable).start();
			updateING = true;
		}
	}

	/**
	 * Replaces the contents rather than the list object, so the adapter sees the new rows. The
	 * list is then stored locally and republished to JSession for the viewer.
	 */
	private void preparePhotolist(List<PhotoItem> list)
	{
		listphotos.clear();
		listphotos.addAll(list);
		mImageAdapter.notifyDataSetChanged();

		DatabaseHelper db = new DatabaseHelper(ListGallery.this,
				"zalradex");
		db.preparePhotoInfo(list);
		db.close();
		jsession.setAlbumTemp(listphotos);
	}

	/**
	 * Draws square thumbnails from the list it is given, and wires a tap to the photo viewer and a
	 * long press to the copy and delete menu.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private List<PhotoItem> ListPhotos = new ArrayList<PhotoItem>();
		private boolean hasMeasured = false;
		private int imgViewHeight = 0;
		private int imgViewWidth = 0;
		/**
		 * Counts resizes across all cells of this adapter; the pre-draw listener stops resizing
		 * once the count reaches the photo count plus 5.
		 */
		private int count = 0;
		private DisplayImageOptions options;

		public ImageAdapter(Context ctx, List<PhotoItem> list)
		{
			ListPhotos = list;

			// Options shared by every cell: disk caching, exact scaling, RGB_565 bitmaps at two
			// bytes per pixel instead of ARGB_8888's four, EXIF rotation, a 300 ms fade and a
			// fallback drawable on failure. resetViewBeforeLoading clears a recycled cell's old
			// image before the new one loads.
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.nophoto)
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
		}

		@Override
		public int getCount()
		{
			return ListPhotos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{

			ImageView imageView;
			// Recycled cells are reused, but the listeners below are set again on each call so
			// they capture the current position.
			if (convertView == null)
			{
				imageView = (ImageView) getLayoutInflater().inflate(
						R.layout.item_grid_image, parent, false);
			} else
			{
				imageView = (ImageView) convertView;
			}

			imageView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// initList is re-run when the session list is missing or non-empty. It reloads
					// from the database only if listphotos is empty; otherwise it just republishes
					// listphotos.
					if (jsession.getAlbumTemp() == null
							|| (jsession.getAlbumTemp() != null && jsession
									.getAlbumTemp().size() > 0))
					{
						initList();
					}
					if (jsession.getAlbumTemp() != null
							&& jsession.getAlbumTemp().size() > 0)
					{
						// The viewer receives the tapped position and a from value of 2.
						Bundle b = new Bundle();
						b.putInt("position", position);
						b.putInt("from", 2);
						GOTO g = new GOTO(ListGallery.this,
								CLASS_NAME.LISTGALLERY,
								CLASS_NAME.LOOKPHOTOINALBUM, GOTO_TYPE.IN, b);
						g.go();
					}
				}
			});

			imageView.setOnLongClickListener(new OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					// The item is read at the bound position and captured for the dialog buttons
					// below.
					final PhotoItem item = listphotos.get(position);
					dialog = new JDialog(ListGallery.this,
							getString(R.string.notice_option_TITLE), "", 1,
							DIALOG_TYPE.OPTION_CUSTOM_THREEBUTTON);
					dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(
							getString(R.string.copy));
					dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE)
							.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									String CopyText = item.getContent();
									android.text.ClipboardManager clip = (android.text.ClipboardManager) (ListGallery.this
											.getSystemService(Context.CLIPBOARD_SERVICE));
									clip.setText(CopyText);
									dialog.dismiss();

								}
							});

					dialog.getButton(DIALOG_BUTTON_TYPE.BTNTWO).setText(
							getString(R.string.del));
					dialog.getButton(DIALOG_BUTTON_TYPE.BTNTWO)
							.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									dialog.dismiss();
									showDeleteConfirm(item.getPhotoId(),
											position);
								}
							});

					dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL)
							.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									dialog.dismiss();
								}
							});

					// The copy button stays visible only for items of type 1.
					int itype = item.getType();

					if (itype != 1)
					{
						dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE)
								.setVisibility(View.GONE);
					}
					dialog.show();

					// Returning true consumes the long press, so the tap listener does not
					// fire when the finger lifts.
					return true;
				}
			});

			ViewTreeObserver vto = imageView.getViewTreeObserver();
			final ImageView view1 = imageView;
			// 把格子的高度设成与宽度相同
			if (convertView == null)
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{
				public boolean onPreDraw()
				{

					imgViewWidth = view1.getMeasuredWidth();

					if (count < (listphotos.size() + 5)
							&& view1.getHeight() != imgViewWidth)
					{
						view1.setLayoutParams(new GridView.LayoutParams(
								imgViewWidth, imgViewWidth));
						hasMeasured = true;
						count++;
					}
					// Returning true lets the frame draw.
					return true;
				}
			});

			if (ListPhotos.size() > 0)
			{

				// Each cell loads its photo URL through the shared ImageLoader with the options
				// built in the constructor.
				String url = ListPhotos.get(position).getmUrl();

				ImageLoader imageLoader = ImageLoader.getInstance();

				imageLoader.displayImage(url, imageView, options,
						new SimpleImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(String imageUri,
									View view)
							{
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason)
							{
								String message = null;
								switch (failReason.getType())
								{
									case IO_ERROR:
										message = getString(R.string.photo_notexist_del);
										break;
									case DECODING_ERROR:
										message = getString(R.string.photo_openfail);
										break;
									case NETWORK_DENIED:
										message = getString(R.string.photo_notexist_del);
										break;
									case OUT_OF_MEMORY:
										message = getString(R.string.photo_outofmemery_wait);
										break;
									case UNKNOWN:
										message = getString(R.string.photo_openfail);
										break;
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage)
							{
							}
						});

			} else
			{
				imageView = null;
			}
			return imageView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press is handled; repeats from a held key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{

			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results go to ActivityResult together with spDir and the launch bundle.
		ActivityResult ar = new ActivityResult(mContext,
				CLASS_NAME.LISTGALLERY, spDir, b);
		ar.execResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/******************
	 * 删除
	 *******************************/
	public void showDeleteConfirm(final int deleteId, final int position)
	{
		// On confirm, Del starts with the photo id, the handler and the grid position, and a wait
		// dialog is shown; the handler dismisses it when a reply such as 9998 or 9999 arrives.
		dialog = new JDialog(ListGallery.this,
				getString(R.string.del_confirm_title),
				getString(R.string.del_confirm_content), 0,
				DIALOG_TYPE.OPTION_WARNING);

		dialog.getButton(DIALOG_BUTTON_TYPE.DEL_CONFIRM)
				.setText(
						getString(R.string.confirm) + getString(R.string.del));
		dialog.getButton(DIALOG_BUTTON_TYPE.DEL_CONFIRM).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Del del = new Del(3, deleteId, mHandler,
								position);
						del.Do();
						dialog.dismiss();
						sdialog = new ShowDialog(mContext,
								DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT,
								OPTION_TYPE.DEL_PHOTO);
						sdialog.show();

					}
				});

		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(
				new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * Marks the photo with status -1 in the local table before removing it, so initList's status 1
	 * filter no longer returns it. The id is read before remove shifts later positions down by
	 * one.
	 */
	private void DelItem(int dPosition)
	{
		DatabaseHelper db = new DatabaseHelper(mContext,
				"zalradex");
		ContentValues cv3 = new ContentValues();
		cv3.put("status", -1);
		db.update(cv3, "photos", "photo_id",
				listphotos.get(dPosition).getPhotoId());
		db.close();
		listphotos.remove(dPosition);
		mImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Completes the pull-to-refresh indicator on the main thread as soon as its empty background
	 * step returns.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void>
	{

		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView)
		{
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * Posts a 77 message instead of showing the dialog directly, so getPhotos can call this from
	 * the pull worker thread while the dialog is still built on the main thread.
	 */
	private void showRefreshDialog(PULL_POSITION position)
	{
		Message msg = new Message();
		msg.what = 77;
		msg.arg1 = position == PULL_POSITION.TOP ? 1 : 2;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onResume()
	{
		// The image loader is set up with pDir each time the screen resumes, before any cell
		// requests an image.
		jsession.initImageLoader(JSession.getInstance(), pDir);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Dialogs are dismissed and cleared on pause; the handler's null checks then skip them if
		// a reply arrives later.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		if (sdialog != null)
		{
			sdialog.dismiss();
			sdialog = null;
		}
	}
}
