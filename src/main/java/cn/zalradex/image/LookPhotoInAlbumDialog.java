/*
 * Shows the album list held in the shared session as a full-screen, swipeable pager, starting at
 * the position passed in the "info" extras bundle. onCreate sizes the window, reads the session's
 * list, directories and cookie, builds page views from index 0 up to the start position, and loads
 * the start image through the universal image loader. On each page selection the page change
 * listener loads that page's image and, when the last built page is reached, appends one more page
 * and refreshes the adapter. The save button copies the loader's disk-cached file into a save
 * directory; the back button, back key and article button route by the "from" code. A handler
 * receives comment-count results from a background runnable and switches pager touch interception.
 */
package cn.zalradex.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.R;
import cn.zalradex.Threads.GetCommentRunnable;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.md5.MD5Unti;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LookPhotoInAlbumDialog extends Activity {

	private PhotosViewPager mPhotoViewPager = null;
	private TextView mPosition = null;
	private JSession jsession = null;
	/**
	 * dPosition is the album index to open at; cPosition tracks the selected page; initcount and
	 * currentCount hold an offset computed on the first page selection.
	 */
	private int dPosition = 0;
	private int cPosition = 0;
	private int initcount = 0;
	private PhotoPageAdapter adapter = null;
	private int currentCount = 0;
	private int size = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<View> listViews = null;
	LayoutInflater inflater;
	private int blogId = 0;
	private String hDir = null;
	private String spDir = null;
	private String pDir = null;
	private List<PhotoItem> photolists = new ArrayList<PhotoItem>();
	private static DisplayMetrics dm;
	private Context mContext;
	private int From = 0;
	private String mUrl = null;
	private int PhotoId = 0;
	private Handler mHandler;
	private int CommentRunnableCount = 0;
	private String Cookies = null;
	private boolean updateING = false;
	private Button btnSave = null;
	private Button btnLookArticle = null;
	private PhotoViewAttacher mAttacher;
	private ToastNotice notice;
	private DisplayImageOptions options;
	
	
	/**
	 * Values of From, read from the extras, that goBack and the article button switch on; any
	 * other value makes those switches do nothing.
	 */
	private final int FROM_LISTDIARY = 5;
	private final int FROM_LISTMSG =7;
	private final int FROM_PUSH =9;
	private final int FROM_LISTGALLERY =2;
	private final int FROM_LISTBBS=4;
	private final int FROM_READQ=3;
	private final int FROM_LISTBAIKE=10;
	private final int FROM_READBAIKE=11;
	
	
	private int articlePosition = 0;
	
	private Button btnBack = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookphotoinalbum_dialog);
		WindowManager.LayoutParams lay = this.getWindow().getAttributes();
		// The window is sized to full screen width and to screen height minus the status bar
		// before any view is looked up.
		setParams(lay);
		mContext = this;

		initExtra();

		dm = getResources().getDisplayMetrics();

		jsession = (JSession) getApplicationContext();
		// photolists is the session's own list, so it and getAlbumTemp() refer to the same items
		// used by the handler and setCommentCnt.
		photolists = jsession.getAlbumTemp();

		hDir = jsession.getDir(4);
		spDir = jsession.getDir(2);
		pDir = jsession.getDir(1);

		size = photolists.size();
		Cookies = jsession.getCookie();

		blogId = jsession.getblogId();

		mPhotoViewPager = (PhotosViewPager) findViewById(R.id.viewpager);
		// Keeps up to three pages on each side of the current one attached.
		mPhotoViewPager.setOffscreenPageLimit(3);
		mPosition = (TextView) findViewById(R.id.titlebar_position);
		mPhotoViewPager.setOnPageChangeListener(pageChangeListener);
		initButton();
		initHandler();
		
		//初始化图片load参数
		jsession.initImageLoader(mContext, spDir);
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.nophoto)
		.resetViewBeforeLoading(true).cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		// Must run before the adapter is built, because the adapter records the list size only
		// when it is constructed or given a new list.
		initBeforeViews();
		
		adapter =  new PhotoPageAdapter(listViews, this);
		mPhotoViewPager.setAdapter(adapter);
		mPhotoViewPager.setCurrentItem(dPosition);
		// LoadImage indexes listViews, which is empty for an empty album.
		if(photolists.size() > 0){
			LoadImage(dPosition);	
		}
		initTitleBar();
	}
	/**
	 * Configures the image loader singleton: disk cache in dir with MD5 file names and a 150 MB
	 * limit, and LIFO task order so the most recently requested image is fetched first.
	 */
	public static void initImageLoader(Context context,String dir) {
		File cacheDir = new File(dir);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 设置最大磁盘缓存
				.diskCacheSize(150 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		int statusbar_height = 0;
		// The status bar height comes from the top of the visible frame; when that reads 0 the
		// reflected system dimension is used instead.
		if (rect.top == 0) {
			statusbar_height = getStatusbarHeight();
		} else {
			statusbar_height = rect.top;
		}
		lay.height = dm.heightPixels - statusbar_height;
		lay.width = dm.widthPixels;
	}
	/**
	 * Reads the system status_bar_height resource id by reflection and converts it to pixels; any
	 * failure leaves the fallback of 40 pixels.
	 */
	private int getStatusbarHeight() {
		int statusBarHeight = 40;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = this.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	private void initExtra(){
		Bundle b = this.getIntent().getBundleExtra("info");
		if(b!=null){
			dPosition = b.getInt("position",0);
			// articlePosition is passed back when opening the article, so the target can restore
			// its place.
			articlePosition = b.getInt("articlePosition");
			From = b.getInt("from",0);
		}
	}
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message clears updateING, which lets getCommentsFromNet start another
				// request.
				updateING = false;
				msg.getData();
				switch (msg.what) {
					case 1001:
						// arg1 carries the photo id and arg2 the count; a reply for a photo that
						// is no longer current is dropped, and the count is stored on the selected
						// item.
						if (PhotoId == msg.arg1) {
							jsession.getAlbumTemp().get(cPosition).setCommentCnt(msg.arg2);
						}
	
						break;
					case 99991:
						mPhotoViewPager.setTouchIntercept(true);
						break;
					case 99992:
						mPhotoViewPager.setTouchIntercept(false);
						break;
				}
			}
		};
	}
	public void setTouchIntercept(boolean value) {
		mPhotoViewPager.setTouchIntercept(value);
	}
	private void initButton() {
		btnSave = (Button) findViewById(R.id.btnSave);
		btnLookArticle = (Button) findViewById(R.id.btnLook);
		// The URL is taken once for the start position; LoadImage later replaces this listener
		// with one for the page it loads.
		final String surl = dPosition < jsession.getAlbumTemp().size() ? jsession.getAlbumTemp().get(dPosition).getrUrl() : null;
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SavePic(surl);
			}
		});
		btnLookArticle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bundle b = new Bundle();
				b.putInt("Type", 2);
				b.putInt("from", 1);
			
				b.putInt("position", articlePosition);
				
				GOTO g = null;
				// FROM_READBAIKE just finishes, returning to the screen below; codes not listed
				// leave g null and the click does nothing.
				switch(From){
				case FROM_LISTBBS:
					g = new GOTO(mContext, ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG, ModeType.CLASS_NAME.READQ, ModeType.GOTO_TYPE.IN, b);
					break;
				case FROM_READQ:
					g = new GOTO(mContext, ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG, ModeType.CLASS_NAME.READQ, ModeType.GOTO_TYPE.IN, b);
					break;
				case FROM_READBAIKE:
					finish();
					break;
				case FROM_LISTBAIKE:
					g = new GOTO(LookPhotoInAlbumDialog.this, ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG, ModeType.CLASS_NAME.READBAIKE, ModeType.GOTO_TYPE.IN, b);
					break;
				}
				if(g!=null){
					g.go();
				}
			}
		});
	}
	
	private void SavePic(String url){
		if (url == null) {
			return;
		}
		int urllength = url.length();
		// The extension is judged from the last four characters, so a URL shorter than four
		// characters makes substring throw. Example: "a/b.jpeg" gives "jpeg", which has no "jpg",
		// so ".jpeg" is chosen.
		int laststr = url.length() - 4;
		String filetype = url.substring(laststr, urllength);
		String pictype = null;
		
		if(containsAny(filetype, "jpg")){
			pictype = ".jpg";
		}else if(containsAny(filetype, "jpeg")){
			pictype = ".jpeg";
		}else if(containsAny(filetype, "png")){
			pictype = ".png";
		}else if(containsAny(filetype, "gif")){
			pictype = ".gif";
		}
		
		String saveDir = jsession.getDir(5);
		// The saved file is named by the MD5 of the URL plus the detected extension, inside
		// session directory 5.
		String md5url = convertUrlToFileName(url);
		// Saving copies the image loader's own disk-cached copy of the URL; it does not
		// download anything.
		File oldfile = imageLoader.getDiskCache().get(url);
		File newfile = new File(saveDir + md5url + pictype);
		this.copyfile(oldfile, newfile, true);
	}
	public boolean containsAny(String str, String searchChars) {
		// searchChars is treated as a regular expression; the string contains a match when
		// removing all matches makes it shorter.
		return str.length() != str.replaceAll(searchChars, "").length();
	}
	//返回SD卡可用空间大小，单位KB
	private int freeSpaceOnSd() {
		int MB = 1024;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Available bytes are available blocks times block size, divided by 1024; for example 1000
		// blocks of 4096 bytes give 4000.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	private void initTitleBar(){
		btnBack = (Button) findViewById(R.id.titlebar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				goBack();
			}
		});
	}
	// 初始化要呈现的 views
	public void initBeforeViews() {
		// Builds a page for every index from 0 up to the start, in order, so list index equals
		// album index, which LoadImage and the page listener rely on.
		int c = dPosition;
		for (int i = c; i > 0; i--) {
			initListViews(dPosition - i);
		}

		initListViews(dPosition);
		cPosition = dPosition;

		// At index 0 the next page is built too, so there is a page to swipe to, and the counter
		// and PhotoId are set here; the range check in initListViews skips page 1 for a
		// single-photo album.
		if (cPosition == 0) {
			mPosition.setText("1" + "/" + size);
			initListViews(dPosition+1);
			if (size > 0) {
				PhotoId = jsession.getAlbumTemp().get(0).getPhotoId();
			}
		}
	}

	public void goBack(){
		GOTO g = null;
		// READQ and READBAIKE finish this activity; LISTDIARY uses a different source class name;
		// unknown codes, including the default 0, do nothing.
		switch(From){
		case FROM_LISTGALLERY:
			g = new GOTO(this, ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG, ModeType.CLASS_NAME.LISTGALLERY, ModeType.GOTO_TYPE.OUT);
			break;
		case FROM_LISTBBS:
			g = new GOTO(this, ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG, ModeType.CLASS_NAME.LISTCOMMUNITY, ModeType.GOTO_TYPE.OUT);
			break;
		case FROM_LISTBAIKE:
			g = new GOTO(this, ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG, ModeType.CLASS_NAME.LISTCOMMUNITY, ModeType.GOTO_TYPE.OUT);
			break;
		case FROM_LISTDIARY:
			g = new GOTO(this, ModeType.CLASS_NAME.LOOKPHOTOINALBUM, ModeType.CLASS_NAME.LISTDIARY, ModeType.GOTO_TYPE.OUT);
			break;
		case FROM_LISTMSG:
			g = new GOTO(this, ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG, ModeType.CLASS_NAME.LISTMSG, ModeType.GOTO_TYPE.OUT);
			break;
		case FROM_PUSH:
			g = new GOTO(this, ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG, ModeType.CLASS_NAME.HOME, ModeType.GOTO_TYPE.OUT);
			break;
		case FROM_READQ:
			finish();
			break;
		case FROM_READBAIKE:
			finish();
			break;
		}
		if(g!=null){
			g.go();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled; held-key repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 如果评论数为0或者内存中没有评论
	protected void getCommentsFromNet() {
		// At most one request runs at a time, and at most three are started over the activity's
		// lifetime.
		if (!updateING && CommentRunnableCount<3) {
			updateING = true;
			GetCommentRunnable getcomment = new GetCommentRunnable(Cookies, PhotoId, 0, blogId, 2, ModeType.PULL_POSITION.TOP, ModeType.CLASS_NAME.LOOKPHOTOINALBUM, mHandler);
			new Thread(getcomment).start();
			CommentRunnableCount++;
		}
	}

	// 初始化views
	private void initListViews(int position) {
		if (listViews == null) // 首次初始化
			listViews = new ArrayList<View>();

		inflater = LayoutInflater.from(this);

		// Positions outside the album are ignored. The tag "p" plus the position lets Recycle find
		// this page's image view.
		if (position < size && position >= 0) {
			View view = inflater.inflate(R.layout.viewpage_lookphotoinalbum_dialog, null);
			String tag = "p" + position;
			ImageView photo = (ImageView) view.findViewById(R.id.photoView);
			photo.setTag(tag);
			photolists.get(position).getrUrl();
			if(dPosition == position){
			}
			listViews.add(view);
		}
	}
	
	public void setCommentCnt(int position){
		int commentCnt = jsession.getAlbumTemp().get(position).getCommentCnt();
		
		// When the session has no count, the local database's count of comment rows for the
		// current PhotoId is used and cached on the item if non-zero.
		if(commentCnt==0){
			DatabaseHelper db = new DatabaseHelper(this, "zalradex");
			commentCnt = db.getCount("comments", "post_id", PhotoId, "=");
			if(commentCnt>0){
				jsession.getAlbumTemp().get(position).setCommentCnt(commentCnt);
			}
			db.close();
		}
		
		String tiao = getString(R.string.tiao);
		String text = getString(R.string.comment);
		
		btnLookArticle.setText(text + commentCnt + tiao);
		// A count that is still zero triggers a network request, whose reply arrives in the
		// handler.
		if(commentCnt==0){
			getCommentsFromNet();
		}
	}
	
	private void LoadImage(final int position) {
		// The bound is the number of built pages, not the album size, so a page not built yet is
		// not loaded.
		if (position < mPhotoViewPager.getAdapter().getCount() && position >= 0) {
			// Records the shown photo's id, which the handler and setCommentCnt compare against.
			PhotoId = photolists.get(position).getPhotoId();
			
			mUrl = jsession.getAlbumTemp().get(position).getmUrl();
			
			final String url = photolists.get(position).getrUrl();
			final String surl = url;
			ImageView photo = (ImageView) listViews.get(position).findViewById(R.id.photoView);
			
			imageLoader = ImageLoader.getInstance();
			
			final ProgressBar spinner = (ProgressBar) listViews.get(position).findViewById(R.id.loading);
			imageLoader.displayImage(url, photo, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Each failure type maps to a message; IO and network-denied errors share one
					// text, decoding and unknown errors another.
					switch (failReason.getType()) {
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
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			
					spinner.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);

					// A zoom attacher is created only once the bitmap is in place, and update
					// makes it re-read the drawable.
					mAttacher = new PhotoViewAttacher((ImageView) view);
			
					mAttacher.update();
				}
			});
			// Rebinds save to the URL of the page just loaded.
			btnSave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					SavePic(surl);
				}
			});
		}
	}

	private void Recycle(int position) {
		if (position < mPhotoViewPager.getAdapter().getCount() && position >= 0) {

			ImageView photo = (ImageView) mPhotoViewPager.findViewWithTag("p"
					+ position);

			// Looks up the page by its tag and recycles its bitmap once; a drawable that is not a
			// BitmapDrawable would fail the cast.
			if (photo != null) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) photo
						.getDrawable();
				if (bitmapDrawable != null) {

					if (bitmapDrawable != null
							&& !bitmapDrawable.getBitmap().isRecycled()) {

						bitmapDrawable.getBitmap().recycle();
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears only the shared loader's memory cache; the disk cache stays.
		if(imageLoader!=null)
			imageLoader.clearMemoryCache();
	}
	 public String convertUrlToFileName(String url) {
		 String md5url = MD5Unti.MD5Util.MD5(url);
		 return md5url;
	 }
	 
	 
	 public void copyfile(File fromFile, File toFile,Boolean rewrite ){
		 // A missing, non-file or unreadable source returns without any toast.
		 if (!fromFile.exists()
	                || !fromFile.isFile() || !fromFile.canRead()) {
	            return;
	        } 
	        if(!toFile.getParentFile().exists()){
	            toFile.getParentFile().mkdirs();
	        }
	 
		 //如果存在则删除
		 if(toFile.exists() && rewrite){
	            toFile.delete();
	        }
		 boolean save_success = false;
		 FileInputStream fosfrom = null;
		 FileOutputStream fosto = null;
	        try {
	 
	        	fosfrom = new FileInputStream(fromFile);
	            fosto = new FileOutputStream(toFile);
	            byte bt[] = new byte[1024];
	            int c;
	            // Copies in 1 KB chunks until read returns no more bytes; success is flagged only
	            // after both streams close without error.
	            while ( (c = fosfrom.read(bt)) > 0) {
	                fosto.write(bt,0,c); //将内容写到新文件当中
	            }
	            fosfrom.close();
	            fosto.close();
	            save_success = true;
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        } finally {
	            if (fosfrom != null) {
	                // Closing again in finally covers the exception path; a second close on a
	                // closed stream is ignored here.
	                try { fosfrom.close(); } catch (Exception e) { }
	            }
	            if (fosto != null) {
	                try { fosto.close(); } catch (Exception e) { }
	            }
	        }
        
        
		 if(save_success){
			 String Dir = toFile.getPath();
			 notice = new ToastNotice(mContext, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.SAVEPIC_SUCCESS, Dir);
			 notice.Show();
		 
		 }else{
			 notice = new ToastNotice(mContext, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.SAVEPIC_FAILED);
			 notice.Show();
		 }
	 }
	/**
	 * Pages are the prebuilt views themselves, so the page object and its view are identical.
	 */
	class PhotoPageAdapter extends PagerAdapter {

		LayoutInflater inflater;
		private ArrayList<View> listViews;
		private int size;

		public PhotoPageAdapter(ArrayList<View> listViews, Context context) {
			this.listViews = listViews;
			// The count is a snapshot; views appended later appear only after setListViews and
			// notifyDataSetChanged.
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {

			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();

		}

		public int getCount() {
			return size;
		}

		public void destroyItem(View container, int position, Object object) {

			((PhotosViewPager) container).removeView(listViews.get(position % size));

		}

		public void finishUpdate(View container) {
		}

		public Object instantiateItem(View container, int position) {
			// Inserts at child index 0; an exception such as the view already having a parent is
			// logged and the view is still returned.
			try {
				((PhotosViewPager) container).addView(listViews.get(position
						% size), 0);

			} catch (Exception e) {
				Log.e("zalradex", "exception：" + e.getMessage());
			}

			return listViews.get(position % size);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	// 滑动监听，滑动是判断从第几个开始加载图片
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			LoadImage(position);

			// On the first selection only, currentCount stores the start index minus the selected
			// index. Example: opening at 2 and first selecting 2 gives 0.
			if (initcount == 0) {
				currentCount = cPosition - position;
				initcount++;
			}

			cPosition = position;

			// On reaching the last built page while the album has more photos, the next page is
			// built and the adapter refreshed. Example with size 5 and pages 0 to 2 built:
			// selecting 2 builds page 0 + 2 + 1 = 3.
			if (position == mPhotoViewPager.getAdapter().getCount() - 1) {
				if (position < size - 1) {

					initListViews(currentCount + position + 1);

					adapter.setListViews(listViews);

					adapter.notifyDataSetChanged();

				} else if (position == size) {

				}
			}
			String aposition = (position + 1) + "/" + size;
			mPosition.setText(aposition);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
