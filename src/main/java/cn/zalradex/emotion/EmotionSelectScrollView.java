/*
 * Horizontal tab strip with one image button per emotion set and a trailing settings button. init
 * inflates the strip, keeps the handler and calls reset. Clicking a tab highlights it and sends
 * message 3101 with the tab index to that handler. Tab icons for sets other than "default" are
 * fetched by ImageLoadTask in the background through loadImageFromInternet. That method keeps a
 * file cache whose names are the MD5 of the URL, and it downloads only when no usable cached file
 * exists.
 */
package cn.zalradex.emotion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zalradex.R;
import cn.zalradex.data.JSession;
import cn.zalradex.dragsortlistview.EmotionOrderDragActivity;
import cn.zalradex.md5.MD5Unti;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EmotionSelectScrollView extends HorizontalScrollView {

	public Context mContext;
	
	private LinearLayout emotionsPanel;
	
	public Handler mHandler;
	
	/**
	 * Count of set tabs, excluding the settings button; the click handler loops over tags 0 to
	 * eSize-1.
	 */
	public int eSize;
	
	
	public EmotionSelectScrollView(Context context) {
		super(context);
		mContext=context;
	}		
	   
	public EmotionSelectScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}
	
	public EmotionSelectScrollView(Context context,int eType) {
		super(context);
		mContext=context;
	}
	
	public void setupRadioTab(ImageView btn){
		btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btn.setPadding(20, 20, 20, 20);
	}
	
	/**
	 * Requires emotionsPanel, which init assigns, so the first call must come through init. On
	 * later calls isinit false clears the old tabs before rebuilding.
	 */
	public void reset(String[] emotions,boolean isinit){
		if(!isinit)
			emotionsPanel.removeAllViews();
		
		 // 40dp per tab, scaled by screen density
		 int eWidth = 40+(int)(JSession.getInstance().getDensity()*40);
		 int eHeight = (int)(JSession.getInstance().getDensity()*40);
		 
		 // At density 2.0 each tab is 120 by 80 pixels. Unselected tabs get a 1px top margin and
		 // the selected one none, so the selected tab sits 1px higher.
		 final LinearLayout.LayoutParams lp_noselected = new LinearLayout.LayoutParams(eWidth,eHeight);
		 lp_noselected.setMargins(1, 1, 0, 0);
		 
		 final LinearLayout.LayoutParams lp_selected = new LinearLayout.LayoutParams(eWidth,eHeight);
		 lp_selected.setMargins(1, 0, 0, 0); 
		 
		 eSize = emotions.length;
		 System.out.println("emoitions.lenght = "+emotions.length);
		 for(int i =0;i<eSize;i++){
			 ImageView btn = new ImageView(mContext);
			 setButtonDrawable(emotions[i],btn);
			 if(i==0){
				btn.setLayoutParams(lp_selected);
				btn.setBackgroundColor(Color.WHITE);
			 }else{
				btn.setLayoutParams(lp_noselected);
				btn.setBackgroundColor(getResources().getColor(
						R.color.light_gray));
			 }
			 setupRadioTab(btn);
			 // The tag is an Integer, so findViewWithTag(n) finds tab n by equals. The settings
			 // button's String tag never matches these lookups.
			 btn.setTag(i);
			 btn.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					
					int tabPosition = (Integer)v.getTag();
					
					if(tabPosition!=0){
						ImageView view = (ImageView)emotionsPanel.findViewWithTag(0);
					}
					// Every other tab is reset to the unselected look; the clicked tab is v
					// itself, so its lookup is never null.
					for(int n=0;n<eSize;n++){
						ImageView btnone = (ImageView)emotionsPanel.findViewWithTag(n);
						
						if(n!=tabPosition){
							if(btnone!=null){
								btnone.setLayoutParams(lp_noselected);
								btnone.setBackgroundColor(getResources().getColor(R.color.light_gray));
							}
						}else
							btnone.setLayoutParams(lp_selected);				
					}
					v.setBackgroundColor(getResources().getColor(R.color.white));
					
					// arg1 carries the tab index, which is also the pager page the keyboard view
					// moves to.
					if(mHandler!=null){
						Message msg=new Message();
						msg.what=3101;
						msg.arg1=tabPosition;
						mHandler.sendMessage(msg);
					}			
				}
			 });
			 
			 emotionsPanel.addView(btn);
		 }
		 
		 // Added after all set tabs, so it is always the last child. It opens
		 // EmotionOrderDragActivity instead of sending a message.
		 ImageView btnOption = new ImageView(mContext);
		 btnOption.setTag("option");
		 btnOption.setLayoutParams(lp_noselected);
		 btnOption.setBackgroundColor(getResources().getColor(R.color.light_gray));
		 btnOption.setImageResource(R.drawable.emotion_panel_setting_icon);
		 setupRadioTab(btnOption);
		 emotionsPanel.addView(btnOption);
		 if(btnOption !=null){
			 btnOption.setOnClickListener(new OnClickListener(){
				 public void onClick(View v) {
					 Intent i = new Intent();
					 i.setClass(mContext, EmotionOrderDragActivity.class);
					 mContext.startActivity(i);
				 }
			 });
		 }
	}
	
	/**
	 * Inflates the panel layout before reset, which needs emotionsPanel; with null emotions the
	 * panel stays empty.
	 */
	public void init(Handler handler, String[] emotions){
	    LayoutInflater.from(mContext).inflate(R.layout.layout_emotion_selectpanel, this);
		emotionsPanel = (LinearLayout)findViewById(R.id.emotionPanel);
		
		mHandler = handler;
		if(emotions!=null){
			boolean isInit=true;
			reset(emotions,isInit);
		}
	}
	
	/**
	 * "default" uses a bundled drawable at once. Any other name builds a cover image URL from the
	 * name and starts one background task per button, caching under JSession directory 6.
	 */
	private void setButtonDrawable(String ename,ImageView btn){
		if(ename.equals("default"))
			btn.setImageResource(R.drawable.jface_smile);
		else{
			JSession.getInstance();
			String url="http://img.example:80/e/"+ename+"/"+ename+"_cover.png";
			String dir=JSession.getInstance().getDir(6);		
			ImageLoadTask eTask = new ImageLoadTask(btn,url,dir,mContext);
			eTask.execute();
		}
			
	}
	 
	    /**
	     * The same URL always maps to the same cache file name.
	     */
	    public String convertUrlToFileName(String url) {
			String md5url = MD5Unti.MD5Util.MD5(url);
	        
	        return md5url;
	    }
	    
		/**
		 * Does nothing for a null URL or one of 10 characters or fewer. A cached file is reused
		 * when it is non-empty and decodes. Otherwise the image is fetched with GET and a 20 s
		 * connect timeout. Only a 200 response is written to the cache path and decoded; any other
		 * code gives null. An exception gives null, and OutOfMemoryError returns whatever had been
		 * decoded so far.
		 */
		public Drawable loadImageFromInternet(String url,String dir) {
			String eDir = JSession.getInstance().getDir(6);
			String hDir = JSession.getInstance().getDir(4);
			
			Drawable bd = null;
					try {
					if (url != null && url.length()>10) {
						String filePath = dir + convertUrlToFileName(url);
						File savedfile = new File(filePath);
	
						// reuse the cached file if present
						if (savedfile.exists()) {
							// A cached file is reused only if it is non-empty and decodes. Otherwise
							// it is downloaded again and overwritten.
							if (savedfile.length() > 0) {
								bd = BitmapDrawable.createFromPath(filePath);
								if (bd != null)
							return bd;
							}
						} 
						
							URL purl = new URL(url);
							HttpURLConnection conn = (HttpURLConnection) purl
									.openConnection();
							InputStream is = null;
							FileOutputStream fos = null;
							try {
							conn.setConnectTimeout(20000);
							conn.setRequestMethod("GET");
							conn.setDoInput(true);
							int code = conn.getResponseCode();
							if (code == 200) {
								is = conn.getInputStream();
								fos = new FileOutputStream(filePath);
								byte[] buffer = new byte[5120];
								
								// Copies in 5120-byte chunks until read returns -1, then closes
								// both streams and decodes the written file.
								while (true) {
									int len = is.read(buffer);
									if (len != -1) {
										fos.write(buffer, 0, len);continue;
									} else {
										is.close();
										fos.close();
										
										if ((dir.equals(eDir) || dir.equals(hDir) )) {
											bd = BitmapDrawable.createFromPath(filePath);
											break;
										}
										else{
											bd = BitmapDrawable.createFromPath(filePath);
											break;
									}
								}
							}
						} else {
							bd = null;
						}
							} finally {
								if (is != null) {
									try { is.close(); } catch (IOException ignored) { }
								}
								if (fos != null) {
									try { fos.close(); } catch (IOException ignored) { }
								}
								conn.disconnect();
							}
					}				
					if (url == null || url.equals("nomin")) {																
						bd = null;
					}		
				} catch (Exception e) {
					bd = null;
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				return bd;
		}
		
		
		/**
		 * Runs loadImageFromInternet off the UI thread and sets the result on the button in
		 * onPostExecute.
		 */
		class ImageLoadTask extends AsyncTask<Object, Void, Drawable> {
			ImageView rBtn;
			
			int totalTask=0;
			
			String dir;
			Context ctx;
			String url;
			
			public ImageLoadTask(ImageView btn, String ecoverUrl,String dir,Context ctx) {
				
				rBtn = btn;
				this.dir = dir;
				this.ctx = ctx;
				url = ecoverUrl;
			}
			
			@Override
			protected Drawable doInBackground(Object... params) {
				Drawable drawable = null;
	
				if(totalTask < 10){
					drawable = loadImageFromInternet(url,dir);
					totalTask ++;
				}
				
				return drawable;
			}
	
			@Override
			protected void onPostExecute(Drawable result) {
				// On failure the button is left without an image; a drawable is applied only when
				// one was loaded.
				if (result != null && rBtn != null) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("url", url);
					msg.setData(b);
					rBtn.setImageDrawable(result);
					totalTask --;
				}
			}
		}
}
