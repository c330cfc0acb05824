/*
 * Supplies grid cells for a list of photo items. Each getView call inflates a new cell and
 * registers a pre-draw listener that makes the image view square, using its measured width. The
 * cell then either loads the item's picture through JImageLoader, passing the value from
 * JSession.getDir(1), or shows a placeholder whose tap sends message 9000 to the caller's handler.
 * The count field is shared by all cells, so resizing across the whole grid is capped at list size
 * plus five.
 */
package cn.zalradex.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.zalradex.R;
import cn.zalradex.data.JSession;
import cn.zalradex.data.PhotoItem;

import java.util.List;

public class PhotoItemAdapter extends BaseAdapter {
	private List<PhotoItem> pList;
	private Context mContext;
	private JImageLoader imageloader;
	private Handler mHandler;
	/**
	 * Holds the width last measured by any cell's pre-draw listener; each listener overwrites it.
	 */
	private int imgViewWidth=0;
	private String pDir;
	/**
	 * Counts resize passes across every cell. With 3 items, resizing stops after 8 passes in
	 * total, and later passes only detach their listener.
	 */
	private int count=0;
	public PhotoItemAdapter(Context ctx,Handler handler, List<PhotoItem> list) {
		mContext = ctx;
		mHandler = handler;
		//为传进的list参数赋值
		pList = list;
		// Read once here and reused for every image load below.
		pDir= JSession.getInstance().getDir(1);
		//本地图片初始化
		imageloader = new JImageLoader(ctx);
	}
	//得到没个view的type标识
	@Override
	public int getItemViewType(int position) {
		// The view type comes straight from the item, unchanged.
		return pList.get(position).getType();
	}
	private final int TYPE_1 = 1;
	private final int TYPE_99 = 99;
	@Override
	public int getCount() {
		return pList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		getItemViewType(position);
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_diaryphoto, parent, false);
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.diaryphoto);
		ViewTreeObserver vto = imageView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				imgViewWidth = imageView.getMeasuredWidth();
				// 让图片高度与测得的宽度一致（正方形），限制调整次数
				if(count<(pList.size()+5)&&imageView.getHeight()!=imgViewWidth){
					AbsListView.LayoutParams p=new AbsListView.LayoutParams(imgViewWidth,imgViewWidth);
					imageView.setLayoutParams(p);
					count++;
				}else{
					ViewTreeObserver observer = parent.getViewTreeObserver();
					if(observer.isAlive()){
						observer.removeOnPreDrawListener(this);
					}
				}
				
				// Returning true lets the current frame draw even when a resize was just
				// requested.
				return true;
			}

		});
		String path=pList.get(position).getmUrl();
		//如果有图片地址
		if(path!=null&&path.length()>10){
			imageloader.loadImage(pList.get(position).getmUrl(), imageView, pDir);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});		
		}else{
			if(imageView!=null){
				// Before showing the placeholder, recycles the bitmap now shown in the view if it
				// is not already recycled.
				BitmapDrawable bmpDraw = (BitmapDrawable) imageView.getDrawable();
				if (bmpDraw != null&& !bmpDraw.getBitmap().isRecycled()) //没有回收  则进行回收  
					bmpDraw.getBitmap().recycle();
			}
			imageView.setImageResource(R.drawable.btn_diary_addphoto);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message carries only its what code, with no item data or position.
					Message msg = new Message();
					msg.what = 9000;
					mHandler.sendMessage(msg);
				}
			});
		}
		
		
		return convertView;
	}

}
