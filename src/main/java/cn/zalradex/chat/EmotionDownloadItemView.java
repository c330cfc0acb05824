/*
 * Row widget for one emotion pack: it shows the pack's cover, name and description and one of
 * three buttons matching its state (download, install or delete). init must run before setContent,
 * because init inflates the layout, finds the child views, reads eDir and creates mHandler.
 * Download runs DownloadGif on a background thread and install runs ZipExtractorTask on the zip.
 * Both report through message codes that mHandler turns into progress updates, button changes and
 * the item's downloaded and installed flags.
 */
package cn.zalradex.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.R;
import cn.zalradex.data.EmotionItem;
import cn.zalradex.data.JSession;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.emotion.DownloadGif;
import cn.zalradex.emotion.ZipExtractorTask;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;

public class EmotionDownloadItemView extends RelativeLayout {
	private static final String Install = "Install";
	private static final String Download = "Download";
	private static final String Del = "Del";

	private String pDir = null;
	private String eDir = null;

	private EmotionItem eItem;

	private Context mContext;

	// 容器
	private ImageView emotionCover = null;
	private TextView emotionName = null;
	private TextView emotionDescription = null;
	private TextView emotionNum = null;
	private GridView emotionKbs = null;
	private ProgressBar progressBar = null;

	private Button btnDownload = null;
	private Button btnInstall = null;
	private Button btnDel = null;
	private Handler mHandler;
	private ProgressBar progress;

	public EmotionDownloadItemView(Context context) {
		super(context);
		mContext = context;
	}

	public EmotionDownloadItemView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}

	public EmotionDownloadItemView(Context context, EmotionItem msg) {
		super(context);
		mContext = context;
	}

	public void init(EmotionItem msg, int position,Handler handler) {

		// eDir comes from JSession directory 6, so the path building in every click action depends
		// on init having run first.
		eDir = JSession.getInstance().getDir(6);
		LayoutInflater.from(mContext).inflate(R.layout.item_emotion_about, this);
		emotionCover = (ImageView) findViewById(R.id.emotion_cover);
		
		 
		
		emotionName = (TextView) findViewById(R.id.emotion_name);
		emotionDescription = (TextView) findViewById(R.id.emotion_description);
	 
		
		progressBar = (ProgressBar) findViewById(R.id.download_progressBar);
		
		
		btnDownload = (Button) findViewById(R.id.btn_down);
		btnInstall = (Button) findViewById(R.id.btn_setup);
		btnDel = (Button) findViewById(R.id.btn_del);

		// Each button is tagged with its name so that showBtn can tell which one it was passed.
		btnDownload.setTag(Download);
		btnInstall.setTag(Install);
		btnDel.setTag(Del);
		
		initHandler();

		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doDel();
			}
		});

		btnDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doDownload();
			}
		});

		btnInstall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doInstall();
			}
		});

	}
	
	public void doInstall(){
		// The zip path joins eDir and the name with no separator, while the output folder adds a
		// slash. With eDir "/x/e/" and name "cat", this gives "/x/e/cat.zip" and "/x/e//cat". Both
		// must resolve inside eDir or nothing starts, and the task reports back through mHandler.
		String inFileUrl = eDir+eItem.getEmotionName()+".zip";
		String outFilePath = eDir+"/"+eItem.getEmotionName();
		if (!isInsideDir(inFileUrl) || !isInsideDir(outFilePath)) {
			return;
		}
		ZipExtractorTask zipTask = new ZipExtractorTask(inFileUrl, outFilePath,mContext,true,mHandler);
		zipTask.execute();
	}
	public void doDel(){
		// Removes the name from the saved settings first. The zip is deleted only when its path
		// resolves inside eDir and the file exists. Both flags are then reset, so the row offers
		// download again.
		SettingKeyValue.delEmotionGif(mContext, eItem.getEmotionName());
		String dfilePath = eDir+eItem.getEmotionName()+".zip";
		File dFile = new File(dfilePath);
		if(isInsideDir(dfilePath) && dFile.exists()){
			dFile.delete();
		}
		eItem.setIsDownloaded(0);
		eItem.setIsInstalled(0);
		showBtn(btnDownload);
	}
	public void doDownload(){
		String dUrl = "http://img.app.example:80/e/"+eItem.getEmotionName()+".zip";
		String filePath = eDir+eItem.getEmotionName()+".zip";
		// A name with path parts such as "../" could point filePath outside eDir; the check stops
		// that before the download thread starts.
		if (!isInsideDir(filePath)) {
			return;
		}
		if (progressBar != null) { 
			progressBar.setVisibility(View.VISIBLE);
		}
		// Rows are recycled, so eItem may belong to another pack by the time messages arrive. The
		// downloaded flag is therefore set on the captured item, and messages reach the row
		// handler only while this row still shows that same pack.
		final EmotionItem item = eItem;
		Handler itemHandler = new Handler(){
			@Override
			public void handleMessage(Message msgs){
				if (msgs.what == 8000) {
					item.setIsDownloaded(1);
				}
				if (item == eItem) {
					mHandler.handleMessage(msgs);
				}
			}
		};
		DownloadGif downloadGif = new DownloadGif(mContext, dUrl, filePath, itemHandler);
		new Thread(downloadGif).start();
	}

	/**
	 * Compares canonical paths, which resolve "..", repeated separators and symlinks. The base
	 * gets a trailing separator, so a sibling such as "/x/emoji" is rejected for base "/x/e". A
	 * null eDir becomes the empty path, which resolves to the working directory, and any
	 * IOException counts as outside.
	 */
	private boolean isInsideDir(String path) {
		try {
			String base = new File(eDir == null ? "" : eDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public void setContent(EmotionItem msg, int position) {

		eItem = msg;
 
		// The two flags pick the button: 1/1 shows delete, 1/0 shows install and 0/0 shows
		// download. For 0/1, no button changes and the row keeps whatever it last showed.
		if(eItem.getIsDownloaded()==1 && eItem.getIsInstalled()==1){
			showBtn(btnDel);
		}
		
		if(eItem.getIsDownloaded()==1 && eItem.getIsInstalled()==0){
			showBtn(btnInstall);
		}
		
		if(eItem.getIsDownloaded()==0 && eItem.getIsInstalled()==0){
			showBtn(btnDownload);
		}
 

		if (eItem != null) {
			String cover = eItem.getCover();
			if (cover != null) {
				loadCover(cover, emotionCover, eDir);
			}
		}

		if (emotionName != null) {
			String name = eItem.getEmotionCName();
			emotionName.setText(name);
		}
		if (emotionDescription != null) {
			String description = eItem.getEmotionDescription();
			emotionDescription.setText(description);
		}

	}

	private void showBtn(Button btn) {
		// The tag set in init decides which single button becomes visible; the other two are
		// hidden.
		String btnName = btn.getTag().toString();
		if(btnName !=null){
			if(btnName.equals(Download)){
				if (btnDownload != null) {
					btnDownload.setVisibility(VISIBLE);
				}
				if (btnInstall != null) {
					btnInstall.setVisibility(GONE);
				}
				if (btnDel != null) {
					btnDel.setVisibility(GONE);
				}
			}
			else if(btnName.equals(Del)){
				if (btnDownload != null) {
					btnDownload.setVisibility(GONE);
				}
				if (btnInstall != null) {
					btnInstall.setVisibility(GONE);
				}
				if (btnDel != null) {
					btnDel.setVisibility(VISIBLE);
				}
			}
			else if(btnName.equals(Install)){
				if (btnDownload != null) {
					btnDownload.setVisibility(GONE);
				}
				if (btnInstall != null) {
					btnInstall.setVisibility(VISIBLE);
				}
				if (btnDel != null) {
					btnDel.setVisibility(GONE);
				} 
			}
		}
	}

 
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msgs){
				switch(msgs.what){
				//如果结束 
				case 8000:
					 
					if(progressBar != null){
						progressBar.setProgress(100); 
						progressBar.setVisibility(View.GONE);
					}
					if (btnDownload != null) {
						btnDownload.setVisibility(GONE);
						btnInstall.setVisibility(VISIBLE);
					}
					// eItem here is the pack the download started for, because doDownload forwards
					// messages only when the row still shows that item.
					eItem.setIsDownloaded(1);
					break;
				//如果是返回数值
				 case 8001:
					 if(progressBar != null){
							int v = msgs.arg1;
							progressBar.setProgress(v);  
					}
					break;
					
				 //下载失败
				 case 8002:
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						break;
						
				 //解压成功
				 case 8003:
					 System.out.println("recieve zip success ----===");
					 // After a successful extraction, the pack name is added to the saved settings
					 // and the delete button replaces install.
					 SettingKeyValue.addEmotionGif(mContext, eItem.getEmotionName());
					 eItem.setIsInstalled(1);
					 showBtn(btnDel);
						break;
					
				 //解压失败
				 case 8004:

						 // Extraction failure leaves install as the offered action.
						 showBtn(btnInstall);
						
						break;
						
				 default:
						break;
				}
			}
		};
	}
	// 加载图片

	public void loadCover(String url, final ImageView icon, String dir) {
		// Re-initialises the shared image loader with JSession directory 2 on every call before
		// displaying. The cover is cached in memory and on disk, scaled exactly, decoded as
		// RGB_565 and faded in over 300 ms, and the nophoto drawable is shown on any load failure.
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		String spDir = JSession.getInstance().getDir(2);
		JSession.getInstance().initImageLoader(JSession.getInstance(), spDir);
		
		final DisplayImageOptions options = new DisplayImageOptions.Builder()  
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
	}

}
