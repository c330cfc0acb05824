/*
 * Turns a ListView into a pull-to-refresh list. A header inflated at construction rests partly
 * hidden by a negative top padding; dragging down from the top enlarges that padding while a
 * circle ImageView supplied from outside slides down and turns. The touch methods move the static
 * currentState through pull, release, refreshing and finished. Load requests go as LOAD_DATA to
 * the handler set by setHandler, while padding slide-backs and finishing messages go through the
 * internal handler returned by getHandler.
 */
package cn.zalradex.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zalradex.R;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.SettingKeyValue;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PhotoTextListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Codes handled by the internal handler; LOAD_DATA also goes to mHandler as a load request.
	 */
	public static final int LOAD_DATA = 10001;
	public static final int DISMISS_CIRCLE = 10002;
	public static final int DECREASE_HEADVIEW_PADDING = 10000;
	/**
	 * Static, so all instances share one pull state; its values come from LoadState.
	 */
	public static int currentState = 0;
	public static final int FIRST_LOAD_DATA = 10003;

	/**
	 * Set on ACTION_DOWN when the header rests at the top. Cleared on release, or once the header
	 * scrolls above the top.
	 */
	boolean isAblePull = false;
	int defaultPaddingTop;
	int defaultCircleMarginTop;
	private View headView; // 顶部布局文件；
	private int headViewHeight; // 顶部布局文件的高度；
	/**
	 * lastDownY is the touch-down Y that deltaCount counts from; lastMoveY is the Y of the last
	 * handled move, which tells a downward drag from an upward one.
	 */
	private float yDown = 0, lastDownY, lastMoveY;
	private boolean hasPullDown;
	private Context mContext;
	int currentScrollState;
	private int firstVisibleItem;
	/**
	 * 20 dp in pixels: the circle margin at which a release starts a refresh.
	 */
	private int CircleMarginTop;
	/**
	 * Drag distance below the down point divided by 3, in pixels; zeroed after each release.
	 */
	private int deltaCount;
	
	/**
	 * mHandler comes from outside and only receives load requests; handler is built here and
	 * changes padding and circle state on the thread that built the view.
	 */
	private Handler mHandler;	
	private Handler handler;
	
	/**
	 * May stay null; then isCircleViewStay is always false, so a top pull never reaches release
	 * and never requests a load.
	 */
	private ImageView circle;

	public PhotoTextListView(Context context) {
		super(context);
		mContext = context;
		initHeadView(context);
	}

	public PhotoTextListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initHeadView(context);
		if(Build.VERSION.SDK_INT >= 9){
			setOverScrollMode(ListView.OVER_SCROLL_NEVER);	
		}
	}

	public PhotoTextListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initHeadView(context);
	}
	
	public void setHandler(Handler m) {
		mHandler = m;
	}
	
	/**
	 * Overrides View.getHandler to return the internal handler, so callers can send it LOAD_DATA
	 * to end a refresh.
	 */
	public Handler getHandler() {
		return handler;
	}
	
	protected void setCircleMargin(int margin) {
		if (circle != null) {
			ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) circle.getLayoutParams();
			lp.topMargin = margin;
			circle.setLayoutParams(lp);
		}
	}
	
	
	/**
	 * LOAD_DATA ends a refresh: the state becomes finished, the circle goes back to its hidden
	 * margin and rotation stops. FIRST_LOAD_DATA shows a refresh without any pull: rotation
	 * starts, the circle moves to CircleMarginTop and the state becomes refreshing.
	 */
	public void initHandelr(){
		handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case DECREASE_HEADVIEW_PADDING:
					setHeadViewPaddingTop(defaultPaddingTop+msg.arg1);
					break;
				case LOAD_DATA:
					currentState = LoadState.STATUS_REFRESH_FINISHED;
					setCircleMargin(defaultCircleMarginTop);
					if (null != circle && null != circle.getAnimation()) {
						CircleAnimation.stopRotateAnmiation(circle);
					}
					break;
				case DISMISS_CIRCLE:
					if (null != circle && null != circle.getAnimation()) {
						CircleAnimation.stopRotateAnmiation(circle);
					}
					break;
				case FIRST_LOAD_DATA:
					startCircleAnimation();
					setCircleMargin(CircleMarginTop);
					currentState = LoadState.STATUS_REFRESHING;
					break;
				}
			}			
		};
		
	}

	public PhotoTextListView(Context context, ImageView circle) {
		super(context);
		mContext = context;
		this.circle = circle;
		initHeadView(context);
	}

	public void initCircle(ImageView circle) {
		this.circle = circle;
	}

	/**
	 * Order matters here: the handler must exist before any DecreaseThread posts to it, and
	 * headView must be inflated before loadImage looks up its children.
	 */
	private void initHeadView(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.layout_listdiary_header, null);
		this.addHeaderView(headView);
		ViewTreeObserver vto = headView.getViewTreeObserver();
		// Runs until the header has been measured once, then removes itself; returning true lets
		// the draw proceed.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (headView.getMeasuredHeight() > 0) {
					headViewHeight = headView.getMeasuredHeight();
					headView.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}
		});
		// 35 dp in pixels, negated. At density 2.0 the header rests at padding -70, the circle at
		// margin -70, and CircleMarginTop becomes 40.
		defaultPaddingTop = -((int)(35 * context.getResources().getDisplayMetrics().density));
		defaultCircleMarginTop = defaultPaddingTop;		
		setHeadViewPaddingTop(defaultPaddingTop);
		setOnScrollListener(this);
		currentScrollState = 0;
		currentState = 0;
		firstVisibleItem = 0;
		CircleMarginTop = (int) (20 * context.getResources().getDisplayMetrics().density);
	    setSelector(new ColorDrawable(0));  
	    setItemsCanFocus(true);
	    
	    initHandelr();
	    
	    loadImage();
	}
	
	/**
	 * Does nothing for a null or empty url. RGB_565 uses 2 bytes per pixel instead of 4, an
	 * OutOfMemoryError is printed rather than thrown, and a failed load shows nophoto.
	 */
	private void loadImageU(String url,String dir,ImageView img){
    	if(url!=null&&url.length()>0){
    	   	JSession initdata=JSession.getInstance();	    	
    	   	initdata.initImageLoader(mContext,dir);
    	   	DisplayImageOptions options = new DisplayImageOptions.Builder()
	    		 .showImageOnFail(R.drawable.nophoto)
	    		 .resetViewBeforeLoading(true)  
	    		 .cacheOnDisk(true)
	    		 .imageScaleType(ImageScaleType.EXACTLY)
	    		 .bitmapConfig(Bitmap.Config.RGB_565)
	    		 .displayer(new RoundedBitmapDisplayer(20))  
	    		 .considerExifParams(true)  
	    		 .build();   
    	   	try{
		    	ImageLoader mImageLoader = ImageLoader.getInstance();
		    	mImageLoader.displayImage(url,img , options,new SimpleImageLoadingListener() {  
			    	    @Override  
			    	    public void onLoadingStarted(String imageUri, View view) {  
			    	    }  
	
			    	    @Override  
			    	    public void onLoadingFailed(String imageUri, View view,  
			    	            FailReason failReason) {  
			    	        ((ImageView) view).setImageResource(R.drawable.nophoto); 
			    	        switch (failReason.getType()) {  
				    	        case IO_ERROR:  
				    	            break;  
				    	        case DECODING_ERROR:  
				    	            break;  
				    	        case NETWORK_DENIED:  
				    	            break;  
				    	        case OUT_OF_MEMORY:  
				    	            break;  
				    	        case UNKNOWN:  
				    	            break;  
			    	        }  
			    	    }  
	
				    	  @Override  
				    	    public void onLoadingComplete(String imageUri, View view,  
				    	            Bitmap loadedImage) {  
				    	    }  
			    	});
    	   	}catch (OutOfMemoryError e){
    	   		e.printStackTrace();
    	   	}
    	}
    }
	
	private void loadImage(){

		ImageView imgHomehead=(ImageView) headView.findViewById(R.id.head_img);
		ImageView bloglogo=(ImageView) headView.findViewById(R.id.bloglogo);
		String bloglogo_url=JSession.getInstance().getBlogLogo();
    	ImageLoader mImageLoader = ImageLoader.getInstance();
		// The logo loads only for a URL longer than 10 characters.
		if(bloglogo_url!=null&&bloglogo_url.length()>10){
			String hDir=JSession.getInstance().getDir(4);
			loadImageU(bloglogo_url,hDir,bloglogo);
		}
    	 
    	   
		Bundle bun=new Bundle();
		SettingKeyValue skey = SettingKeyValue.getInstance();
		Bundle bsetting=skey.loadAppBg(mContext);
		
		// A null bundle leaves the layout's image in place. A null or empty bg_rurl shows
		// head_home, and any other value loads from that URL with a zero-length fade.
		if(bsetting!=null){
			String bg_rurl=bsetting.getString("bg_rurl");
			if(bg_rurl==null){
				imgHomehead.setImageResource(R.drawable.head_home);
			}else if(bg_rurl.length()==0){
				imgHomehead.setImageResource(R.drawable.head_home);
			}else{
				String spDir=JSession.getInstance().getDir(2);
	        	JSession.getInstance().initImageLoader(mContext,spDir);
	    	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	        		 .showImageOnFail(R.drawable.nophoto)
	        		 .resetViewBeforeLoading(true)  
	        		 .cacheOnDisk(true) 
	        		 .imageScaleType(ImageScaleType.EXACTLY)
	        		 .bitmapConfig(Bitmap.Config.RGB_565)
	        		 .displayer(new FadeInBitmapDisplayer(0))  
	        		 .considerExifParams(true)  
	        		 .build();
		    	mImageLoader.displayImage(bg_rurl,imgHomehead , options);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final float downY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastDownY = downY;
			lastMoveY = downY;
			if (headView.getPaddingTop() < defaultPaddingTop) { // 当下拉到一定程度上时，头部被隐藏的时候
				setHeadViewPaddingTop(defaultPaddingTop);
				isAblePull = true;
			} else if (headView.getPaddingTop() == defaultPaddingTop && headView.getTop() == 0) {
				isAblePull = true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		final float downY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A finger 150 px below the down point gives nowDeltaCount 50. grepDegree is the
			// change since the last move, for example 6 when going from 44 to 50.
			int nowDeltaCount = (int) ((downY - lastDownY) / 3);
			int grepDegree = nowDeltaCount - deltaCount; 
			deltaCount = nowDeltaCount;		
			
			if (firstVisibleItem == 0 && isAblePull) {
				if (lastMoveY < downY) { // 下拉				
					if (headView.getTop() == 0) {
						updateCircleMargin();
					}					
					// Release-to-refresh once the circle has reached CircleMarginTop, otherwise
					// pull-to-refresh.
					if (isCircleViewStay()) {
						currentState = LoadState.STATUS_RELEASE_TO_REFRESH;
					} else {
						currentState = LoadState.STATUS_PULL_TO_REFRESH;
					}
					
					if (currentState != LoadState.STATUS_REFRESHING) {
						if (null != circle) {
							// Passes the old and new deltaCount times 5: going from 44 to 50 gives
							// 220 and 250.
							CircleAnimation.startCWAnimation(circle,5 * (deltaCount - grepDegree), 5 * deltaCount);
						}
					}
					
				} else if (lastMoveY > downY){ //上提
					if (headView.getTop() < 0) {
						isAblePull = false;
					}
				
					// Dragging up during a pull disables the list, so it doesn't scroll while the
					// header shrinks. Once the padding is back at rest, the event returns
					// unhandled without reaching ListView.
					if (currentState != LoadState.STATUS_REFRESH_FINISHED 
							&& currentState != LoadState.STATUS_REFRESHING) {
						setEnabled(false); //如果circle 已经显示，不能滑动
						currentState = LoadState.STATUS_PULL_TO_REFRESH;
						if (headView.getPaddingTop() <= defaultPaddingTop) {
							setHeadViewPaddingTop(defaultPaddingTop);
							deltaCount = 0;
							return result;
						}
					}
				} else if (lastMoveY == downY) {
				}
				updateHeaderView();
				lastMoveY = downY;
			}
			break;

		case MotionEvent.ACTION_UP:
			// A pull below the threshold slides back and finishes; one past it slides back,
			// becomes refreshing and asks mHandler for data. deltaCount is cleared only after
			// DecreaseThread has taken its value.
			setEnabled(true);
			isAblePull = false;
			if (currentState == LoadState.STATUS_PULL_TO_REFRESH) { //缩回刷新
				currentState = LoadState.STATUS_REFRESH_FINISHED;
				decreasePadding(deltaCount);
				deltaCount = 0;
				CircleAnimation.stopRotateAnmiation(circle);
				
			} else if (currentState == LoadState.STATUS_RELEASE_TO_REFRESH) { 
				currentState = LoadState.STATUS_REFRESHING;
				decreasePadding(deltaCount);
				deltaCount = 0;
				loadDataForThreeSecond(ModeType.PULL_POSITION.TOP);
			}
			break;

		}
		result = super.onTouchEvent(ev);
		return result;
	}
	
	/**
	 * Margin = rest + deltaCount + CircleMarginTop/2, held at CircleMarginTop once reached. At
	 * density 2.0, deltaCount 60 gives -70 + 60 + 20 = 10, and 90 gives 40. The params are changed
	 * in place, and isCircleViewStay reads the same object, so the threshold check sees the new
	 * margin at once.
	 */
	private void updateCircleMargin() {
		if (null != circle) {
			MarginLayoutParams lp = (MarginLayoutParams) circle.getLayoutParams();
			if (lp.topMargin >= CircleMarginTop) {
				lp.topMargin = CircleMarginTop;
			} else {
				lp.topMargin = defaultCircleMarginTop + (deltaCount + CircleMarginTop / 2);
			}
		}
	}
	private void resetCircle(){
		 MarginLayoutParams lp  = (MarginLayoutParams) circle.getLayoutParams();
		 lp.topMargin = defaultCircleMarginTop;
	}
	
	/**
	 * Both pull states set the padding to rest plus deltaCount, for example -70 + 50 = -20.
	 */
	private void updateHeaderView() {
			switch (currentState) {
				case LoadState.STATUS_PULL_TO_REFRESH:
					setHeadViewPaddingTop(deltaCount + defaultPaddingTop);
					break;
				
				case LoadState.STATUS_RELEASE_TO_REFRESH:
					setHeadViewPaddingTop(deltaCount + defaultPaddingTop);
					break;
			}
	}

	
	private void startCircleAnimation() {
		if (null != circle) {
			CircleAnimation.startRotateAnimation(circle);
		}
	}

	private boolean isCircleViewStay() {
		boolean result = false; 
		if (circle != null) {
			MarginLayoutParams lp = (MarginLayoutParams)circle.getLayoutParams();
			if (lp.topMargin >= CircleMarginTop) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Sends LOAD_DATA to mHandler with arg1 set to Gravity.TOP or Gravity.BOTTOM. Without mHandler
	 * nothing is sent, and the circle from a top pull keeps turning until the internal handler
	 * gets LOAD_DATA or DISMISS_CIRCLE.
	 */
	private void loadDataForThreeSecond(ModeType.PULL_POSITION pullPos) {
		//显示转圈；
		if (pullPos == ModeType.PULL_POSITION.TOP) {  //Circle in the topview;
			startCircleAnimation();
		}
		Message msg = Message.obtain();
		msg.what = LOAD_DATA;
		msg.arg1 = (pullPos == ModeType.PULL_POSITION.TOP) ? Gravity.TOP : Gravity.BOTTOM;
		if (null != mHandler) 
			mHandler.sendMessage(msg);
	}
	
	public void setAdapter(ArrayAdapter<String> adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * The argument is the absolute top padding, not a change; the other sides are forced to 0.
	 */
	private void setHeadViewPaddingTop(int deltaY) {
		headView.setPadding(0, deltaY, 0, 0);
	}
	
	/**
	 * The sleeps run on a worker thread so the UI thread stays free; the padding itself changes
	 * through the handler.
	 */
	private void decreasePadding(int delta) {
		Thread t = new Thread(new DecreaseThread(delta)); 
		t.start();	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			currentScrollState = OnScrollListener.SCROLL_STATE_IDLE;
			// When scrolling stops on the last item, a bottom load is requested if that row's
			// bottom is less than 30 px below the list's height. The count, header included, must
			// also exceed 2.
			if (view.getLastVisiblePosition() == view.getCount() - 1) { //滑到底部；
				View v = (View) view.getChildAt(view.getChildCount() - 1); //得到view
				
				int y = v.getBottom();
				if ((y == view.getHeight() || y < view.getHeight() + 30) && view.getCount() > 2) {
					loadDataForThreeSecond(ModeType.PULL_POSITION.BOTTOM);
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			currentScrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			currentScrollState = OnScrollListener.SCROLL_STATE_FLING;
			break;

		}
	}

	
	/**
	 * Sends 15 messages, with remaining counting down from delta in steps of delta/15 and a 10 ms
	 * sleep before each message except the last, which is forced to 0. For delta 100 the step is
	 * 6, so arg1 runs 94, 88, … 16, then 0.
	 */
	private class DecreaseThread implements Runnable {
		
		private final static int TIME = 15;
		private int decrease_length = 0;
		private int remaining;
		
		public DecreaseThread(int delta) {
			remaining = delta;
			decrease_length = delta / TIME;
		}
		
		@Override
		public void run() {			
			for (int i = 0; i < TIME; ++i) {
				if (i == TIME - 1) {
					remaining = 0;
				} else {
					remaining -= decrease_length;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {					
					}
				}
				Message msg = Message.obtain();
				msg.what = DECREASE_HEADVIEW_PADDING;
				msg.arg1 = remaining;
				// Each message makes the handler set padding to defaultPaddingTop + arg1.
				handler.sendMessage(msg);
			}			
		}
	}
	
	/**
	 * run sends one DISMISS_CIRCLE, which stops rotation without moving the circle or changing
	 * currentState.
	 */
	private class DismissCircleThread implements Runnable {
		private final int COUNT = 35; 
		final private int deltaMargin;
		
		public DismissCircleThread() {
			deltaMargin = CircleMarginTop / COUNT;
		}
		
		
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = DISMISS_CIRCLE;
			handler.sendMessage(msg);			
		}		
	}
	
}
