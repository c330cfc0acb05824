/*
 * Shows a swipeable album of photos from the shared JSession album list, one page per photo, with
 * zoom, a comment count and saving to disk. onCreate reads the opening position and origin code
 * from the intent, builds pages up to that position and loads it. onPageSelected then loads each
 * selected page and appends one more page when the last built page is reached, so pages grow
 * lazily. Loading a page sets PhotoId, which the comment lookup, the network fetch and its Handler
 * reply all share. Saving copies the image loader's disk-cached file, and back returns to the
 * screen named by the origin code.
 */
package cn.zalradex.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StatFs;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LookPhotoInAlbum extends Activity {
	
	/**
	 * Screen metrics, static so every instance shares them; each onCreate refreshes them.
	 */
	private static DisplayMetrics dm = null;
	private Context mContext;
	private ToastNotice notice;
	private PhotosViewPager mPhotosViewPager = null;
	private TextView mPosition = null;
	private JSession jsession = null;
	/**
	 * Album index the screen opened at, from the intent's position extra (default 0); initial page
	 * building and the button setup index from it.
	 */
	private int dPosition = 0;
	/**
	 * Index of the page on screen; the Handler stores a returned comment count on the item at this
	 * index.
	 */
	private int cPosition = 0;
	/**
	 * Becomes 1 after the first page selection so that currentCount is computed only once.
	 */
	private int initcount = 0;
	private PhotoPageAdapter adapter = null;
	/**
	 * Offset added to the selected position when onPageSelected appends a page.
	 */
	private int currentCount = 0;
	/**
	 * Album length; initListViews refreshes it from photolists before its range check.
	 */
	private int size = 0;
	private ArrayList<View> listViews = null;
	private int blogId = 0;
	private String hDir = null;
	private String spDir = null;
	private String pDir = null;
	private List<PhotoItem> photolists = new ArrayList<PhotoItem>();
	/**
	 * Origin code from the intent, matched against the FROM_ constants in goBack and passed on to
	 * the comment screen.
	 */
	private int From = 0;
	private String mUrl = null;
	/**
	 * Id of the photo on screen; set by LoadImage and read by setCommentCnt, the comment button
	 * and the Handler to match replies.
	 */
	private int PhotoId = 0;
	/**
	 * Network comment fetches started over the activity's life; it is never reset, so at most
	 * three are started.
	 */
	private int CommentRunnableCount = 0;
	private String Cookies = null;
	/**
	 * True while a fetch is in flight; any message the Handler receives clears it.
	 */
	private boolean updateING = false;
	private PhotoViewAttacher mAttacher;
	private Button btnSave = null;
	private Button btnComment = null;
	private Handler mHandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String[] imageUrls;
	LayoutInflater inflater;
	/**
	 * Origin codes handled by goBack; any other value, including the default 0, gives goBack no
	 * destination.
	 */
	private final int FROM_LISTDIARY = 5;
	private final int FROM_LISTMSG = 7;
	private final int FROM_PUSH = 9;
	private final int FROM_LISTGALLERY = 2;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lookphotoinalbum);
		mContext = this;
		initExtra();
		dm =getResources().getDisplayMetrics();
		jsession = JSession.getInstance();
		// onResume sends the user home when the album is missing or empty.
		if(jsession.getAlbumTemp() == null || jsession.getAlbumTemp().size() == 0)
			return;
		photolists = jsession.getAlbumTemp();
		imageUrls = new String[photolists.size()];
		for (int i = 0; i < photolists.size();i++) {
			imageUrls[i] = photolists.get(i).getrUrl();
		}
		hDir = jsession.getDir(4);
		spDir = jsession.getDir(2);
		pDir = jsession.getDir(1);
		size = photolists.size();
		Cookies = jsession.getCookie();
		blogId = jsession.getblogId();
		mPhotosViewPager = (PhotosViewPager) findViewById(R.id.viewpager);
		// Keeps up to three pages on each side of the current one attached, so built pages stay
		// alive for a few swipes.
		mPhotosViewPager.setOffscreenPageLimit(3);
		mPosition = (TextView) findViewById(R.id.titlebar_position);
		mPhotosViewPager.setOnPageChangeListener(pageChangeListener);
		initButton();
		initHandler();
		// Runs before any displayImage call below; spDir is passed as the cache directory.
		jsession.initImageLoader(JSession.getInstance(), spDir);
		// Failed loads show nophoto; IN_SAMPLE_INT subsamples by a whole-number factor, and
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, both to save memory; images
		// fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.nophoto)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		// Builds pages so that list index equals album index, which LoadImage relies on when it
		// calls listViews.get(position).
		initBeforeViews();
		adapter = new PhotoPageAdapter(listViews,this);
		mPhotosViewPager.setAdapter(adapter);
		mPhotosViewPager.setCurrentItem(dPosition);
		if(photolists.size() > 0)
			LoadImage(dPosition);
		initTitleBar();
	}
	
	private void initExtra()
	{
		// Extras arrive in a nested bundle under key info; without it the screen opens at index 0
		// with origin 0.
		Bundle b = getIntent().getBundleExtra("info");
		if(b != null)
		{
			dPosition = b.getInt("position",0);
			From = b.getInt("from",0);
		}
	}
	
	private void initHandler()
	{
		// Created during onCreate, so handleMessage runs on the UI thread and may update
		// btnComment directly.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				// Any reply ends the in-flight fetch, letting getCommentsFromNet start another
				// while under its limit.
				updateING = false;
				msg.getData();
				switch(msg.what) {
				case 1001:
					// Code 1001 is compared by photo id in arg1 and gives the count in arg2; a
					// reply for a photo no longer on screen is dropped.
					if(PhotoId == msg.arg1){
						((PhotoItem)jsession.getAlbumTemp().get(cPosition)).setCommentCnt(msg.arg2);
						btnComment.setText(getString(R.string.comment) + msg.arg2 + getString(R.string.tiao));
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void initButton()
	{
		btnSave = (Button)findViewById(R.id.btnSave);
		btnComment = (Button)findViewById(R.id.btnComment);
		// Captured once from the opening photo; LoadImage replaces this save listener for each
		// page it loads.
		final String surl =  ((PhotoItem)jsession.getAlbumTemp().get(dPosition)).getrUrl();
		btnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 SavePic(surl);
			}	
		});
		btnComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("Type", From);
				// If no page has set PhotoId yet, the opening photo's id and url are used.
				if(PhotoId == 0)
				{
					PhotoId =  ((PhotoItem)jsession.getAlbumTemp().get(dPosition)).getPhotoId();
					mUrl =  ((PhotoItem)jsession.getAlbumTemp().get(dPosition)).getmUrl();
				}
				b.putInt("position", cPosition);
				b.putInt("PhotoId", PhotoId);
				b.putString("shortContent", ((PhotoItem)jsession.getAlbumTemp().get(dPosition)).getContent());
				b.putInt("from", From);
				GOTO g = new GOTO(LookPhotoInAlbum.this,
						 ModeType.CLASS_NAME.LOOKPHOTOINALBUM,
						 ModeType.CLASS_NAME.LISTCOMMENT,
						 ModeType.GOTO_TYPE.IN,
						 b
						 );
				g.go();
			}	
		});
	}
	
	private void SavePic(String url)
	{
		// The extension comes from the last four characters of the url, so the url needs at least
		// four. A url ending in .jpg gives ".jpg", matching jpg; one ending in .jpeg gives "jpeg",
		// which does not contain jpg, so the second test matches.
		int urllength = url.length();
		int laststr = url.length() - 4;
		String filetype = url.substring(laststr,urllength);
		String pictype = null;
		if(containsAny(filetype,"jpg"))
			pictype = ".jpg";
		else if(containsAny(filetype,"jpeg"))
			pictype = ".jpeg";
		else if(containsAny(filetype,"png"))
			pictype = ".png";
		else if(containsAny(filetype,"gif"))
			pictype = ".gif";
		
		// The target is saveDir plus the MD5Unti name of the url plus the extension; rewrite true
		// makes copyfile delete an existing file of that name first.
		String saveDir = jsession.getDir(5);	
		String md5url = convertUrlToFileName(url);
		// The source is the image loader's own disk-cached copy of the url.
		File oldfile = imageLoader.getDiskCache().get(url);
		File newfile = new File(saveDir + md5url + pictype);
		copyfile(oldfile, newfile, true);
	}
	
	  /**
	   * searchChars is used as a regular expression by replaceAll; the result is true when
	   * removing its matches shortens str, e.g. ".jpg" with "jpg" goes from 4 characters to 1.
	   */
	  public boolean containsAny(String str, String searchChars){ 
		    return !(str.length() == str.replaceAll(searchChars, "").length()); 
	  } 
	  
	  @SuppressWarnings("deprecation")
	private int freeSpaceOnSd() 
	  {
		    // Returns available bytes divided by 1024: 1000 free blocks of 4096 bytes give 4096000
		    // / 1024 = 4000; the int cast drops any fraction.
		    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		    int MB = 1024;
		    double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / MB ;
		    return (int) sdFreeMB;
    }
	  	
		Button btnBack = null;
		/**
		 * The title bar back button takes the same path as the back key.
		 */
		private void initTitleBar() {
			btnBack = (Button) findViewById(R.id.titlebar_back);
			btnBack.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					goBack();
				}	
			});
		}
		
		/**
		 * For dPosition 3 the loop builds pages 0, 1 and 2, then page 3 follows, giving four. At
		 * index 0 nothing precedes it, so page 1 is added to give the pager a second page, and the
		 * counter, PhotoId and comment count are set here; PhotoId must come before setCommentCnt,
		 * whose database lookup reads it.
		 */
		public void  initBeforeViews()
		{
			int c = dPosition;
			for(int i = c; i > 0; i--)
			{
				initListViews(dPosition - i);
			}
			initListViews(dPosition);
			cPosition = dPosition;
			if(cPosition == 0)
			{
				mPosition.setText("1/" + size); 
				initListViews(dPosition + 1);
				PhotoId = ((PhotoItem)jsession.getAlbumTemp().get(0)).getPhotoId();
				setCommentCnt(dPosition);
			}
		}
	  
	  /**
	   * Navigates only for the four origin codes; for any other From nothing happens, and since
	   * onKeyDown still consumes the back key, the key then has no effect.
	   */
	  public void goBack()
	  {
		  GOTO g = null;
			switch(From)
			{
			
			case FROM_LISTDIARY:
				g = new GOTO(this,
				 ModeType.CLASS_NAME.LOOKPHOTOINALBUM,
				 ModeType.CLASS_NAME.LISTDIARY,
				 ModeType.GOTO_TYPE.OUT);
				break;
			case FROM_LISTMSG:
				g = new GOTO(this,
					 ModeType.CLASS_NAME.LOOKPHOTOINALBUM,
					 ModeType.CLASS_NAME.LISTMSG,
					 ModeType.GOTO_TYPE.OUT);
					break;
			case FROM_LISTGALLERY:
				g = new GOTO(this,
						 ModeType.CLASS_NAME.LOOKPHOTOINALBUM,
						 ModeType.CLASS_NAME.LISTGALLERY,
						 ModeType.GOTO_TYPE.OUT);
				break;
			case FROM_PUSH:
				g = new GOTO(this,
						 ModeType.CLASS_NAME.LOOKPHOTOINALBUM,
						 ModeType.CLASS_NAME.HOME,
						 ModeType.GOTO_TYPE.OUT);
				break;
			}
			if(g != null){
				g.go();
			}
	  }
	  
	  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		   boolean rust = false; 
			// Only the first press is handled; key repeats from holding back fall through to the
			// default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				goBack();
				rust = true;
			} else {
				rust = super.onKeyDown(keyCode, event);
			}
			return rust; 
		}
	  
	  protected void getCommentsFromNet()
	  {
		  // Starts a fetch only when none is in flight and fewer than three have been started; the
		  // runnable's reply reaches mHandler.
		  if(!updateING && CommentRunnableCount < 3)
			{
				updateING = true;
				GetCommentRunnable getcomment = new GetCommentRunnable(Cookies,
						PhotoId,
						0,
						blogId,
						2,
						ModeType.PULL_POSITION.TOP,
						ModeType.CLASS_NAME.LOOKPHOTOINALBUM,
						mHandler);			
				new Thread(getcomment).start();
				CommentRunnableCount++;
			}
	  }
	  
	  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {		 
			@Override
			public void onPageSelected(int position) {
				// LoadImage runs before cPosition is updated, so it sees the new position only
				// through its argument.
				LoadImage(position);
				if(initcount == 0)
				{
					// On the first selection only, currentCount becomes the previous index minus
					// the new one: opened at 3 and first selecting 3 gives 0, so later appends
					// build page position + 1.
					currentCount = (int) (cPosition - position);
					initcount++;
				}
				cPosition = position;
				// Reached the last built page: append the next one
				if (position == (mPhotosViewPager.getAdapter().getCount() - 1)) 
				{		
					if(position < (size - 1))
					{
						initListViews(currentCount + position + 1);
						adapter.setListViews(listViews); 	
						adapter.notifyDataSetChanged();
					}
					else if(position == size){
					}
				}
				// The counter is 1-based: position 0 of 10 reads 1/10.
				String aposition =  (position+1) + "/" + size;
				mPosition.setText(aposition);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};	

		/**
		 * Appends one page for an album index; indexes outside 0 to size-1 add nothing. The
		 * ImageView is tagged p plus the index so Recycle can find it with findViewWithTag. Pages
		 * go to the end of the list, so they must be built in index order for list index to match
		 * album index.
		 */
		private void initListViews(int position) {
			if (listViews == null)
				listViews = new ArrayList<View>();
			inflater = LayoutInflater.from(this);	
			size = photolists.size();
			if(position < size && position >= 0)
			{
				View view = inflater.inflate(R.layout.viewpage_lookphotoinalbum, null);
				String tag = "p"+position;
				ImageView photo = (ImageView)view.findViewById(R.id.photoView);
				photo.setTag(tag);
				photolists.get(position).getrUrl();
	            if(dPosition == position) {
	            }
				listViews.add(view);	
			}
		}
		
		/**
		 * Takes the count cached on the item; if that is zero, counts comments rows whose post_id
		 * equals PhotoId in the local database, so PhotoId must already hold this item's id. A
		 * positive database count is cached on the item; a count still zero starts a network
		 * fetch, whose reply updates the button through mHandler.
		 */
		public void setCommentCnt(int position)
		{
			int commentCnt = 0;
			commentCnt = ((PhotoItem)jsession.getAlbumTemp().get(position)).getCommentCnt();
			if(commentCnt == 0)
			{
				DatabaseHelper db=new DatabaseHelper(this,"zalradex");
				commentCnt = db.getCount("comments", "post_id",PhotoId,"=");
				if(commentCnt > 0)
					((PhotoItem)jsession.getAlbumTemp().get(position)).setCommentCnt(commentCnt);
				db.close();
			}
			String tiao = getString(R.string.tiao);
			String text = getString(R.string.comment);
			btnComment.setText(text + commentCnt + tiao);
			if(commentCnt == 0)
				getCommentsFromNet();
		}
		
		private void LoadImage(int position)
		{
			// The page for this index must already be built and the item must exist in photolists.
			if(position < mPhotosViewPager.getAdapter().getCount() && position >=0)
			{
				if(photolists != null && position < photolists.size())
				{
					// PhotoId is set before setCommentCnt because that method reads it.
					PhotoId = photolists.get(position).getPhotoId();
					mUrl = photolists.get(position).getmUrl();
					setCommentCnt(position);
					String url = photolists.get(position).getrUrl();
					final String surl = url;
					// Looks pages up by album index, which holds while pages were appended in
					// order.
					ImageView photo = (ImageView)listViews.get(position).findViewById(R.id.photoView);
					final ProgressBar spinner = (ProgressBar) listViews.get(position).findViewById(R.id.loading);
					imageLoader.displayImage(url, photo, options,new SimpleImageLoadingListener() {	
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							String message = null;
							// IO errors and denied downloads share one message, decoding and
							// unknown errors another.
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
						   // A new PhotoViewAttacher on the loaded view enables pinch zoom;
						   // mAttacher keeps only the latest one.
						   mAttacher = new PhotoViewAttacher((ImageView) view);
					       mAttacher.update();
						}
					});
					// Points save at this page's url, replacing the listener from initButton or
					// from the previously loaded page.
					btnSave.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                 SavePic(surl);
			            } 
			        });
				}
			}
		}
		
		/**
		 * Looks up the page's photo by the tag set in initListViews; the cast assumes the
		 * ImageView holds a BitmapDrawable.
		 */
		private void Recycle(int position)
		{
			if(position < mPhotosViewPager.getAdapter().getCount() && position >= 0)
			{
				ImageView imagefore = new ImageView(this);
				ImageView photo = (ImageView)mPhotosViewPager.findViewWithTag("p" + position);
				if(photo != null)
				{
				BitmapDrawable bitmapDrawable = (BitmapDrawable)photo.getDrawable();
				if(bitmapDrawable != null)
				{
					bitmapDrawable = (BitmapDrawable)photo.getDrawable();
					if(bitmapDrawable != null)
					{
						if(!bitmapDrawable.getBitmap().isRecycled())
						{
						}
					}
				}
				}
	
			}
		}
		

		
	/**
	 * Serves prebuilt page views from a list shared with the activity. getCount returns a size
	 * captured in the constructor or setListViews rather than the live list length, so appending
	 * to the list needs setListViews before notifyDataSetChanged.
	 */
	class PhotoPageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;
		private int size;
		LayoutInflater inflater;
		public PhotoPageAdapter(ArrayList<View> listViews, Context Ctx) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {// 自己写的一个方法用来添加数据
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		/**
		 * position % size equals position for any index below size, so the view removed or added
		 * is the one at that list index.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((PhotosViewPager) container).removeView(listViews.get(position % size));
		}

		@Override
		public void finishUpdate(View container) {  
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// addView inserts at child index 0; a failure, such as the view still having a parent,
			// is logged and the same view is returned anyway.
			try {
				((PhotosViewPager) container).addView(listViews.get(position % size), 0);
			} catch (Exception e) {
				Log.e("zalradex","exception："+e.getMessage());
			}
			return listViews.get(position % size);
		}

		/**
		 * Identity comparison works because instantiateItem returns the page view itself as its
		 * key.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Pager adapter over an array of urls that inflates a fresh page per position and loads it
	 * with the activity's options, showing fixed English messages on failure. It keeps no page
	 * state: restoreState ignores its input and saveState returns null.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			// The new page is inserted at child index position of the container.
			view.addView(imageLayout, position);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears only the shared loader's memory cache; files in its disk cache, which SavePic
		// copies from, stay.
		if(imageLoader != null)
			imageLoader.clearMemoryCache();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
    public void onResume() {
		super.onResume();
    	MobclickAgent.onResume(this);
    	// jsession is non-null here because onCreate assigns it before its early return.
    	if(jsession.getAlbumTemp() == null
    			|| (jsession.getAlbumTemp() != null
    			&& jsession.getAlbumTemp().size() == 0))
		{
			GOTO g = new GOTO(mContext,
					ModeType.CLASS_NAME.LOOKPHOTOINALBUM,
					ModeType.CLASS_NAME.HOME,
					 ModeType.GOTO_TYPE.OUT
					);
			g.go();	
		}
	}

	/**
	 * Configures the ImageLoader singleton with a disk cache in dir, MD5 file names and LIFO order
	 * so the most recently requested image loads first. Loader threads run two below normal
	 * priority, and only one size of each image is kept in memory.
	 */
	public static void initImageLoader(Context context,String dir) {
		File cacheDir = new File(dir);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).diskCache(new UnlimitedDiskCache(cacheDir))
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(150 * 1024 * 1024) // 150 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().imageDownloader(new BaseImageDownloader(context)).imageDecoder(new BaseImageDecoder(true))
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	public String convertUrlToFileName(String url) {
		String md5url = MD5Unti.MD5Util.MD5(url);
		return md5url;
	}
	
	public void copyfile(File fromFile, File toFile, Boolean rewrite ){

        boolean save_success = false;
        // Unless the source exists, is a regular file and is readable, nothing happens, not even a
        // toast.
        if (fromFile.exists() && fromFile.isFile() && fromFile.canRead() ){
            if( ! toFile.getParentFile().exists() ){
                toFile.getParentFile().mkdirs();
            }
            // With rewrite true an existing target is deleted before copying.
            if (toFile.exists() && rewrite) { 
                toFile.delete();    
            }
            FileInputStream fosfrom = null;
            FileOutputStream fosto = null;
            try{
                fosfrom = new FileInputStream(fromFile);
                fosto = new FileOutputStream(toFile);
                byte bt[] = new byte[1024];
                int c;
                // read returns -1 at end of file, ending the loop; each pass writes exactly the
                // byte count read returned.
                while ((c = fosfrom.read(bt)) > 0) {
                    fosto.write(bt, 0, c);
                }
                fosfrom.close();
                fosto.close();
                // Set only after both streams close without an exception, so a failed read, write
                // or close shows the failure toast; the finally block closes again, which has no
                // effect on streams already closed.
                save_success = true;

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try { if (fosfrom != null) fosfrom.close(); } catch (Exception e) { }
                try { if (fosto != null) fosto.close(); } catch (Exception e) { }
            }
            if(save_success)
            {   
            	String Dir = toFile.getPath();
            	notice = new ToastNotice(mContext,Gravity.CENTER,ModeType.TOASTNOTICE_TYPE.SAVEPIC_SUCCESS,Dir);
				notice.Show();
            }
            else
            {
            	notice = new ToastNotice(mContext,Gravity.CENTER,ModeType.TOASTNOTICE_TYPE.SAVEPIC_FAILED);
				notice.Show();
            }
        }
    }
}
