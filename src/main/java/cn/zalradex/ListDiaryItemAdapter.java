/*
 * Feeds a list of diary entries, choosing for each entry one of two row layouts by who wrote it
 * and whether it has photos. It binds text, time, weather, avatar and comment count into a cached
 * ViewHolder. The constructor copies ids, names, avatars and folders from the JSession application
 * object once, so later session changes do not reach an existing adapter. getView picks the type,
 * inflates and builds a holder only when no recycled row is passed, then always rebinds through
 * setHolder. Rows with photos host a nested DiaryPhotosAdapter in a GridView sized from the photo
 * count. Taps on most parts of a row copy the diary list into the session and open the reader at
 * that position, while taps on a thumbnail load that entry's photos into the session album buffer
 * and open the photo viewer.
 */
package cn.zalradex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.data.DiaryItem;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.image.JImageLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ListDiaryItemAdapter extends BaseAdapter {
	
	/**
	 * Replaced by the caller's own list in the constructor rather than filled from it, so later
	 * changes to that list show here after notifyDataSetChanged.
	 */
	private List<DiaryItem> diaryList = new ArrayList<DiaryItem>();
	
	/**
	 * getViewTypeCount returns VIEW_TYPE + 3 = 8, which covers every value getItemViewType yields:
	 * 0, 1, 2, 6 and 7 all lie below 8, as the list view requires.
	 */
	final int VIEW_TYPE = 5;
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	final int TYPE_6 = 6;
	final int TYPE_7 = 7;
	
	private int mCount;
	private LayoutInflater layoutInflater;
	private ImageLoader mImageLoader = null;
	private Context mContext;
	private String pDir = null;
	private String hDir = null;
	
	private String taHead = null;
	private String taName = null;
	
	private String selfHead = null;
	private String selfName = null;
	
	private int BlogId = 0;
	private int UserId = 0;
	private int TaId = 0;
	private JSession jsession;
	
	/**
	 * Every session value is read once here; hDir, from getDir(4), is later handed to the avatar
	 * loader in setHolder.
	 */
	public ListDiaryItemAdapter(Context context  
            , List<DiaryItem> 
            diarylist){  
		jsession = (JSession) context.getApplicationContext();
		UserId = jsession.getuserId();
		TaId = jsession.gettaId();
		String pdir = jsession.getDir(1);
		String hdir = jsession.getDir(4);
		BlogId = jsession.getblogId();
        this.diaryList = diarylist;  
        this.layoutInflater = LayoutInflater.from(context);  
        mContext = context;
        pDir = pdir;
        hDir = hdir;
        selfHead = jsession.getSelfHead();
        taHead = jsession.getTaHead();
        taName = jsession.getTaName();
        selfName = jsession.getSelfName();
	}
	
	/**
	 * Rows by the current user map to 1 when minId is 0 and to 2 when it is above 0, and rows by
	 * TaId map to 6 or 7 the same way. Example: author equal to UserId with minId 3 gives TYPE_2.
	 * Any other author, a negative minId or an out-of-range position yields 0, which gets the
	 * plain layout and no avatar or name.
	 */
	@Override
	public int getItemViewType(int position) {
		
		int type = 0;
		if(diaryList != null && diaryList.size() > position) {
			int mid = diaryList.get(position).getMinId();
			int g = diaryList.get(position).getUserId();
			if(g == UserId) {
				if(mid == 0) {
					type = TYPE_1;
				}
				else if(mid > 0) {
					type = TYPE_2;
				}
			}
			else if(g == TaId) {
				if(mid == 0) {
					type = TYPE_6;
				}
				else if(mid > 0) {
					type = TYPE_7;
				}
			}
			
		}
		
		return type;  
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE + 3;
	}
	
	 @Override
	  public int getCount() {  
	    // A null list counts as empty rather than failing.
	    return diaryList != null ? diaryList.size() : 0;  
	  }  
	 
	 @Override
	  public Object getItem(int position) {  
	    return null;  
	  }  
	  
	  @Override
	  public long getItemId(int position) {  
	    return position;  
	  }  

	  /**
	   * A recycled view already carries its holder in its tag, set by initHolder, and the list
	   * view only returns views of the same type, so the holder's imageMin always matches the
	   * layout being reused.
	   */
	  @Override
	  public View getView(final int position, View view, ViewGroup viewGroup) {
	    int type = getItemViewType(position);
	    ViewHolder holder = new ViewHolder();
	    if (view == null) {
	    	switch(type) {
	    	case TYPE_1:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_listdiary, null);
		    	break;
	    	case TYPE_2:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_listdiary_min, null);
	    		break;
	    	case TYPE_6:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_listdiary, null);
		    	break;
	    	case TYPE_7:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_listdiary_min, null);
	    		break;
	    	default:
	    		view = LayoutInflater.from(mContext).inflate(R.layout.item_listdiary, null);
			    break;
	    	}
	    	if (view != null) {
	    		// initHolder ignores the holder passed in and returns a new one, which replaces
	    		// the placeholder created above.
	    		holder = initHolder(holder, view, type, position);
	    	}
	    	
	    } else {
	      holder = (ViewHolder) view.getTag();
	    }
	    
	    // Runs for new and recycled rows alike, so every field a row shows must be set here or it
	    // keeps the old entry's value.
	    setHolder(holder, position, type);
	    return view;  
	  }
	  
	  /**
	   * Codes 1 to 8 pick the matching drawables; any other code, including 0, shows the blank
	   * image so a recycled row never keeps a previous icon.
	   */
	  private void loadWeather(int w, ImageView v) {
		  switch(w) {
		  case 1:
			  v.setImageResource(R.drawable.w_1);
			  break;
		  case 2:
			  v.setImageResource(R.drawable.w_2);
			  break;
		  case 3:
			  v.setImageResource(R.drawable.w_3);
			  break;
		  case 4:
			  v.setImageResource(R.drawable.w_4);
			  break;
		  case 5:
			  v.setImageResource(R.drawable.w_5);
			  break;
		  case 6:
			  v.setImageResource(R.drawable.w_6);
			  break;
		  case 7:
			  v.setImageResource(R.drawable.w_7);
			  break;
		  case 8:
			  v.setImageResource(R.drawable.w_8);
			  break;
		  default:
			  v.setImageResource(R.drawable.blankimg);
			  break;
		  }
	  }
	  
	 
	 /**
	  * Only the photo types 2 and 7 look up the grid; the other types leave imageMin null, which
	  * setHolder relies on to skip the photo layout. The holder is stored as the view's tag so
	  * getView can recover it on recycle.
	  */
	 public ViewHolder initHolder(ViewHolder holder, View view, int Type, int position) {
		 ViewHolder newHolder = new ViewHolder();
		 switch(Type) {
		    	case TYPE_1:
		    		newHolder.imageMin = null;
			    	break;
		    	case TYPE_2:
		    		newHolder.imageMin = (GridView) view.findViewById(R.id.imgGrid);
		    		break;
		    	case TYPE_6:
		    		newHolder.imageMin = null;
			    	break;
		    	case TYPE_7:
		    		newHolder.imageMin = (GridView) view.findViewById(R.id.imgGrid);
		    		break;
		    	default:
		    		newHolder.imageMin = null;
				    break;
		    	}
		 
		 newHolder.imageHead = (ImageView) view.findViewById(R.id.imgHead);
		 newHolder.content = (TextView) view.findViewById(R.id.content);
		 newHolder.time = (TextView) view.findViewById(R.id.time);
		 newHolder.timehms = (TextView) view.findViewById(R.id.timehms);
		 newHolder.imageWeather = (ImageView) view.findViewById(R.id.imgWeather);
		 newHolder.commentCnt = (TextView) view.findViewById(R.id.commentCnt);
		 newHolder.username = (TextView) view.findViewById(R.id.username);
		 newHolder.diarySummery = (RelativeLayout) 
         view.findViewById(R.id.diarySummery);
		 
		 view.setTag(newHolder);
     
     return newHolder;
	 }

	  private void setHolder(ViewHolder holder, final int position, int type) {
		  String[] finaltime = null;
		  String time = null;
		  String timehms = null;
		  String title = null;
		  if(diaryList != null && diaryList.size() > position) {
			  DiaryItem ditem = diaryList.get(position);
			  if(ditem != null) {
				  String mUrl = ditem.getMin();
				  
				  // Needs both a grid and a non-null getMin(); the grid gets a new
				  // DiaryPhotosAdapter on every bind, with a 5dp spacing converted to pixels.
				  if(holder.imageMin != null && mUrl != null && (type == 2 || type == 7)) {
					  float density = mContext.getResources().getDisplayMetrics().density;
					  int tumbMargin = (int) (5f * density);
					  holder.mAdapter = new DiaryPhotosAdapter(mContext, diaryList.get(position).getPhotoList(), tumbMargin);
					  holder.imageMin.setAdapter(holder.mAdapter);
					  holder.mAdapter.notifyDataSetChanged();
					  
					  // Integer division of getDMW() matches the cell width of DiaryPhotosAdapter.
					  // Example: getDMW() 1080 and density 3 give tumbMargin 15, so the width is
					  // 1080/5*3 = 648 plus 15*3 = 45, or 693.
					  int gridWidth = (int) (jsession.getDMW() / 5 * 3 + tumbMargin * density);
					  RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageMin.getLayoutParams();
					  lp.width = gridWidth;
					  // Three photos per line; with the numbers above, 7 photos give ceil(7/3.0) =
					  // 3 lines and a height of 216*3 + 15*2 = 678.
					  int lineCount = (int) Math.ceil((ditem.getPhotoList().size() / 3.0));
					  lp.height = (jsession.getDMW() / 5 ) * lineCount + tumbMargin * (lineCount - 1);
					  holder.imageMin.setLayoutParams(lp);
				  }
				  
				  SpannableString sContent = ditem.getsContent();
				  if(sContent != null && holder.content != null) {
					  holder.content.setText(sContent);
					  // Content, date, comment count and summary area all open the same reader for
					  // this position.
					  holder.content.setOnClickListener(new View.OnClickListener() {
						  @Override
						  public void onClick(View v) {
							  gotoReadMore(position);
						  }
					  });
					  holder.content.setOnLongClickListener(new View.OnLongClickListener() { 
							@Override
							public boolean onLongClick(View v) { 
							// Returning false leaves the long press unconsumed, so the system does
							// not treat it as handled.
							return false;
							} 
					  });
				  }
				  finaltime = ditem.getTime();
				  if(finaltime != null && holder.time != null) {
					  if(finaltime != null) {
						  time = finaltime[0];
						  timehms = finaltime[1]; 
					  }
					  // The first part of the time array goes to the date view, and the second,
					  // together with the entry title, follows a fixed prefix in the timehms view.
					  title = "写于 " + timehms + " " + ditem.getTitle();
					  holder.time.setText(time);
					  holder.time.setOnClickListener(new View.OnClickListener() {
						  @Override
						  public void onClick(View v) {
							  gotoReadMore(position);
						  }
					  });
					  holder.time.setOnLongClickListener(new View.OnLongClickListener() { 
						  @Override
						  public boolean onLongClick(View v) { 
						  return false;
						  } 
					  });
				  }
				  
				  // title is only set when a time array was present, so without one the timehms
				  // view is not written.
				  if(title != null && holder.timehms != null) {
					  holder.timehms.setText(title);
				  }
				  
				  JImageLoader imageLoader = new JImageLoader(mContext);
				  
				  if(holder.imageHead != null && holder.username != null) {
					  // Type 0 rows match no case, so their avatar and name are not set.
					  switch(type) {
					  case 1:
					      imageLoader.loadBitmap(selfHead, holder.imageHead, hDir);
					      if(selfName != null)
					    	 holder.username.setText(selfName); 
					      break;
					  case 2:
					      imageLoader.loadBitmap(selfHead, holder.imageHead, hDir);
					      if(selfName != null)
					    	  holder.username.setText(selfName);
					      break;
					  case 6:
					      imageLoader.loadBitmap(taHead, holder.imageHead, hDir);
					      if(taName != null)
					    	  holder.username.setText(taName);
					      break;
					  case 7:
					      imageLoader.loadBitmap(taHead, holder.imageHead, hDir);
					      if(taName != null)
					    	  holder.username.setText(taName);
					      break;
					  }
				  }
				  
				  if(holder.imageWeather != null) {
					  loadWeather(ditem.getWeather(), holder.imageWeather);
				  }
				  
				  // The leading space separates the count from whatever precedes it in the layout.
				  String commentCount = " " + ditem.getCommentCnt();
				  if(holder.commentCnt != null) {
					  holder.commentCnt.setText(commentCount);
					  holder.commentCnt.setOnClickListener(new View.OnClickListener() {
						  @Override
						  public void onClick(View v) {
							  gotoReadMore(position);
						  }
					  });
				  }
				  
				  if(holder.diarySummery != null) {
					  holder.diarySummery.setOnClickListener(new View.OnClickListener() {
						  @Override
						  public void onClick(View v) {
							  gotoReadMore(position);
						  }
					  });
				  }
			  }
		  }
	  }
	  
// 定义ViewHolder对象  
	  static class ViewHolder {  
	    /**
	     * Created anew on each bind of a photo row, replacing the grid's previous adapter.
	     */
	    DiaryPhotosAdapter mAdapter; 
	    ImageView imageHead = null;  
	    TextView content = null;  
	    TextView time = null;  
	    TextView timehms = null;
	    GridView imageMin = null;
	    ImageView imageWeather = null;
	    TextView commentCnt = null;
	    TextView tags = null;
	    TextView username = null;
	    RelativeLayout diarySummery = null;
	  }
	  
	  /**
	   * Replaces the session album buffer with this entry's photos, then opens the photo viewer at
	   * the tapped index with a from-code of 5, but only if the buffer ends up non-empty.
	   */
	  private void gotoLookPhoto(int position, List<PhotoItem> plist) {
			if(jsession.getAlbumTemp() != null) {
				jsession.getAlbumTemp().clear();
			}
			jsession.getAlbumTemp().addAll(plist);
			if(jsession.getAlbumTemp() != null && jsession.getAlbumTemp().size() > 0) {
				Bundle b = new Bundle();
				b.putInt("position", position);
				b.putInt("from", 5);
				GOTO g = new GOTO(mContext, ModeType.CLASS_NAME.LISTGALLERY, ModeType.CLASS_NAME.LOOKPHOTOINALBUM, ModeType.GOTO_TYPE.IN, b);
				g.go();
			}
		}
	  
	  /**
	   * The full diary list is copied into the session list first; the bundle carries only the
	   * position, which indexes that copy in the same order.
	   */
	  private void gotoReadMore(final int position) {
			jsession.getlistDiaryarr().clear();
			jsession.getlistDiaryarr().addAll(diaryList);
			Bundle b = new Bundle();
			b.putInt("position", position);
			GOTO g = new GOTO(mContext, ModeType.CLASS_NAME.LISTDIARY, ModeType.CLASS_NAME.READDIARY, ModeType.GOTO_TYPE.IN, b);
			g.go();
		}
	  
	  /**
	   * Inner, not static, so it reaches the outer jsession, pDir and gotoLookPhoto.
	   */
	  class DiaryPhotosAdapter extends BaseAdapter {
			private List<PhotoItem> photoList = new ArrayList<PhotoItem>();
			private Context mContext;
			private int count = 0;
			private String[] iconTexts;
			private ModeType.HOME_BUTTON_TYPE[] mList = {
					ModeType.HOME_BUTTON_TYPE.GOTOCHAT,
					ModeType.HOME_BUTTON_TYPE.GOTODIARY,
					ModeType.HOME_BUTTON_TYPE.GOTOALBUM,
					ModeType.HOME_BUTTON_TYPE.GOTOQWEN,
					ModeType.HOME_BUTTON_TYPE.GOTONOTE,
					ModeType.HOME_BUTTON_TYPE.GOTOJZONE,
				};
			LayoutInflater inflater;
			public int iconMargin;
			public int iconWidth;

			public DiaryPhotosAdapter(Context ctx, List<PhotoItem> list, int margin) {
				mContext = ctx;
				iconTexts = mContext.getResources().getStringArray(R.array.home_icontext);
				iconMargin = margin;
				int dmW = JSession.getInstance().getDMW();
				// One fifth of getDMW(), the same cell size setHolder uses to compute the grid
				// height.
				iconWidth = dmW / 5;
				inflater = LayoutInflater.from(mContext);
				photoList = list;
			}

			@Override
			public int getCount() {
				return photoList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Both branches inflate a new row, so convertView is never reused; each cell is made
			 * an iconWidth square with no margins before its thumbnail loads.
			 */
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View itemView;
				ImageView icon;
				if (convertView == null) {
					itemView = inflater.inflate(R.layout.item_grid_diaryphotos, null);
					icon = (ImageView) itemView.findViewById(R.id.icon);
				} else {
					itemView = inflater.inflate(R.layout.item_grid_diaryphotos , null);
					icon = (ImageView) itemView.findViewById(R.id.icon);
				}
				icon.setOnClickListener(new View.OnClickListener() {
					  @Override
					  public void onClick(View v) {
						  gotoLookPhoto(position, photoList);
					  }
				});
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
				lp.width = iconWidth;
				lp.height = iconWidth;
				lp.setMargins(0, 0, 0, 0);
				// The bound check keeps get() inside the list if the grid asks for more cells than
				// photos.
				if(position <= photoList.size()-1) loadThumb(photoList.get(position).getmUrl(), icon, pDir);
				
				return itemView;
			}
			/**
			 * Initialises the shared Universal Image Loader with the session's getDir(2) folder on
			 * every call, then displays the image asynchronously into the icon.
			 */
			public void loadThumb(String url, ImageView icon, String dir) {
				  ImageLoader imageLoader = ImageLoader.getInstance();
				  String spDir = JSession.getInstance().getDir(2);			  
				  jsession.initImageLoader(JSession.getInstance(), spDir);
				  
				  // resetViewBeforeLoading clears the icon first, and RGB_565 uses 2 bytes per
				  // pixel instead of the 4 of ARGB_8888. EXIF orientation is applied, and loaded
				  // images fade in over 300 ms.
				  DisplayImageOptions options = new DisplayImageOptions.Builder()
				       .showImageOnFail(R.drawable.nophoto)
				       .resetViewBeforeLoading(true)
				       .cacheOnDisk(true)
				       .cacheInMemory(true)
				       .imageScaleType(ImageScaleType.EXACTLY)
				       .bitmapConfig(Bitmap.Config.RGB_565)
				       .considerExifParams(true)
				       .displayer(new FadeInBitmapDisplayer(300))
				       .build();
				  
				  imageLoader.displayImage(url, icon, options, new SimpleImageLoadingListener() {
				        
				                @Override
				                public void onLoadingStarted(String imageUri, View view) {
				
				                }
				
				                @Override
				                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				                    ((ImageView) view).setImageResource(R.drawable.nophoto);
				                }
				
				                @Override
				                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				                }
				        });
			  }
			
			
		}
	  
	  
}
