/*
 * Shows a photo chosen by an earlier screen and prepares it for upload. The directory, file path,
 * thumbnail path and source code ("from") come from the intent's "info" bundle. The EXIF
 * orientation decides the rotation, and the image is decoded downsampled and displayed. When the
 * save button is tapped, saveMyBitmap scales and rotates the bitmap, writes current.jpg and a
 * 150x150 current_thumb.jpg into that directory, then either returns the paths to the message list
 * or starts an ImageUploader that reports to mHandler. On success (what 202) the handler records
 * the photo, bumps the album count, renames the upload to the MD5 of its URL and returns to the
 * source screen.
 */
package cn.zalradex.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.R;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.data.ModeType.TOASTNOTICE_TYPE;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.image.gesture.GestureImageView;
import cn.zalradex.md5.MD5Unti;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**************************************************************************************
 *点击图片进入的相关操作
 *对图片旋转、缩放并保存到本地
 */
public class GetPhoto extends Activity
{
	private static final String TAG = "GetPhoto";
	/**
	 * Path of the image being shown; either the intent's "File" value or Dir + "current.jpg".
	 */
	private String filepath;
	private Context mContext;
	private Matrix matrix = new Matrix();
	private Handler mHandler;
	/**
	 * Working directory from the intent; current.jpg, current_thumb.jpg and the renamed uploads
	 * all live here.
	 */
	private String Dir;
	private boolean readyforUploader;
	/**
	 * Path of the last written current.jpg; set in saveMyBitmap and read by rePicName after a
	 * successful upload.
	 */
	private static String uploadFile;
	private DisplayMetrics dm;
	/**
	 * Size of the decoded bitmap as it looks after rotation, so width and height are swapped for
	 * 90/270 degrees; stays 0 when no file was decoded.
	 */
	private int bmW, bmH;
	/**
	 * On-screen size: the screen width, and a height that keeps the image's aspect ratio.
	 */
	private int imgDisplayW, imgDisplayH;
	private String FileUri;
	/**
	 * Clockwise degrees taken from EXIF, one of 0, 90, 180 or 270.
	 */
	private int rotate = 0;
	private int blogid = 0;
	private String thumbpath;
	/**
	 * Source screen code; it selects the return target in goBack and the uploader in saveMyBitmap.
	 */
	private int from;
	private final int FROM_LISTMSG = 1;
	private final int FROM_LISTGALLERY = 2;
	private final int FROM_ADDDIARY = 3;
	private final int FROM_EDITDIARY = 7;
	private final int FROM_ADDBBS = 4;
	private final int FROM_JOINHUODONG = 6;
	/**
	 * Blocks a second save tap until mHandler receives any message.
	 */
	private boolean SendING = false;
	private boolean UploadMsgPhoto = false;
	private Bitmap bm;
	private JSession jsession;
	/**
	 * Replaced by the intent's "info" bundle and passed on to the next screen, including the
	 * PhotoCount it gains here.
	 */
	private Bundle bundle = new Bundle();
 	private JDialog dialog;
	private ShowDialog sdialog;
	private ToastNotice notice;		
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	
	@Override
	public void onDestroy()
	{
		// The recycled bitmap is either the decoded photo or the placeholder resource.
		super.onDestroy();
		if(bm!=null){
			bm.recycle();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		jsession = ((JSession) getApplicationContext());
		// Must run before filepath is built, because Dir and FileUri come from the intent bundle.
		initIntentInfo();
		
		// A null FileUri means the photo was taken into the shared current.jpg slot.
		filepath = (FileUri == null)?Dir + "current.jpg":FileUri;
		Log.i(TAG, "filepath-----" + filepath);
		setContentView(R.layout.activity_getimage);
        blogid  = jsession.getblogId();
  	
        // Runs after setContentView because it looks up views; it also fills dm through
        // decodeSampledBitmapFromResource.
        initgetRoate();
        initHandler();
		initTitleBar();
		initButton();
	}
	
	private void initTitleBar(){
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);	
		btn_titlebar_option =  (ImageButton) findViewById(R.id.titlebar_option);	
		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {				
							
			@Override										
			public void onClick(View v) {
				goBack();				
			}
		});
		btn_titlebar_back.setText(getString(R.string.upload_pic));
	}
	
	private void initButton(){	
		Button btnSave = (Button) findViewById(R.id.picSave);	
		// Every source other than the message list (code 1) uploads, so the label changes to the
		// upload text.
		if(from != 1){
			btnSave.setText(getString(R.string.upload_pic));
		}
		btnSave.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag is cleared only in mHandler, so every failure path below sends message
				// 0 to reopen the button.
				if (!SendING)
				{   
					SendING=true;
					dialog = new JDialog(GetPhoto.this,"",getString(R.string.pic_uploading),0,DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);				
					dialog.show();	
				 	Log.i(TAG,"GetPhoto-----开始发送图片了");
				 	saveMyBitmap(bm,bmW, bmH, matrix);
				}
			}
		});
	}
	
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				// Every message, including the bare 0 sent on local failures, closes the wait
				// dialogs and re-enables saving.
				if(dialog!=null){
					dialog.dismiss();
		    	}	
				if(sdialog!=null){
					sdialog.dismiss();
				}
				SendING = false;
				Bundle lmsg = msg.getData();
				switch (msg.what)
				{
					// Upload succeeded: the uploader put the server's photo record into the
					// message data.
					case 202://上传图片
						int photoId = lmsg.getInt("PhotoId");
						int userid = lmsg.getInt("userId");
						String  URL = lmsg.getString("rURL");
						String createTime = lmsg.getString("CreateTime");
						int type = lmsg.getInt("Type");
						int status = lmsg.getInt("Status");
						String mUrl = lmsg.getString("mURL");
						String content = lmsg.getString("Content");
						int AlbumId = lmsg.getInt("AlbumId");
						int OpenComment = lmsg.getInt("OpenComment");
						int OpenView = lmsg.getInt("OpenView");
						int CommentCnt = lmsg.getInt("CommentCnt");							
						int fromwhere = lmsg.getInt("From");
						PhotoItem photoitem = new PhotoItem(photoId, content, userid, AlbumId, status, createTime, mUrl,
								URL, blogid,CommentCnt,type,fromwhere,OpenComment,OpenView);
						
						DatabaseHelper dbphoto = new DatabaseHelper(GetPhoto.this, "zalradex");
						dbphoto.insertPhotoInfo(photoitem);
						// Diary, forum and event screens collect the new photo from this session
						// list when they resume.
						if (from == FROM_ADDDIARY ||from == FROM_EDITDIARY || from == FROM_ADDBBS||from == FROM_JOINHUODONG)
						{
							jsession.getDiaryPicTemp().add(photoitem);
						}
						// PhotoCount defaults to 0, so an album showing 4 becomes 5 both in the
						// bundle and in the album row for AlbumId.
						int photocount = bundle.getInt("PhotoCount", 0);
						bundle.putInt("PhotoCount", photocount +1 );
						ContentValues cv = new ContentValues();
						cv.put("count", photocount + 1);
						dbphoto.update(cv, "albums","album_id", bundle.getInt("AlbumId"));
						
						dbphoto.close();
						// The rename must happen before leaving, while uploadFile still points at
						// current.jpg.
						rePicName(URL);
						goBack();
						break;
					case 119:// 网络发生错误
						notice  = new ToastNotice(mContext,Gravity.CENTER,TOASTNOTICE_TYPE.NETCONNECT_ERROR);
						notice.Show();
						break;
					case 118:
						notice  = new ToastNotice(mContext,Gravity.CENTER,TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
						notice.Show();
						break;					
				}
			}
			};
	}
	
	private void initgetRoate(){		
		GestureImageView imageview = (GestureImageView) findViewById(R.id.image_view);
		File f = new File(filepath);
		// With no file, the placeholder is shown and bmW stays 0, so a later save only shows the
		// notice_BMW toast.
		if(!f.exists()){
			Log.i(TAG,filepath + "----filepath路径的文件---不存在");
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.download_image_icon);
			imageview.setImageBitmap(bm);
			TextView notice=(TextView) findViewById(R.id.photo_notice);
			notice.setText(getString(R.string.photo_notexist));
			notice.setVisibility(View.VISIBLE);
		}else{			
			try
			{
				ExifInterface exif;
				exif = new ExifInterface(filepath);
				// Flip orientations, normal and undefined all leave rotate at 0.
				int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);

				switch (result)
				{
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					default:
						break;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			// This call also creates dm, which the lines below read.
			bm = decodeSampledBitmapFromResource(filepath);
			if (bm == null)
		    {
				// 图片尺寸不合法
				notice = new ToastNotice(mContext,Gravity.CENTER, TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				notice.Show();
			} else
			{
				// Swapping makes bmW/bmH describe the upright picture.
				if (rotate == 90 || rotate == 270)
				{
					bmW = bm.getHeight();
					bmH = bm.getWidth();
					imgDisplayW = dm.widthPixels;
					// Example: an upright 2000x1500 on a 1080-pixel screen gives 1080x810.
					imgDisplayH = (int) (bmH * ((float) imgDisplayW / bmW));// 等比例
					imageview.setRotationValue(rotate);
					imageview.setImageBitmap(bm);
					matrix.reset();
					matrix.setRotate(rotate);
					// Rotating 90 degrees about the origin moves the image to negative x, so it is
					// shifted right by the display width; 270 degrees moves it to negative y, so
					// it is shifted down by the display height.
					matrix.postScale((float) imgDisplayW / bmW, (float) imgDisplayW / bmW);
					if(rotate == 90){
						matrix.postTranslate(imgDisplayW, 0);
					}else{
						matrix.postTranslate(0, imgDisplayH);						
					}
				}else if(rotate == 0 || rotate == 180){
					bmW = bm.getWidth();
					bmH = bm.getHeight();
					imgDisplayW = dm.widthPixels;
					imgDisplayH = (int) (bmH * ((float) imgDisplayW / bmW));// 等比例
					imageview.setRotationValue(rotate);
					imageview.setImageBitmap(bm);
					matrix.reset();
					if(rotate == 180){
						matrix.setRotate(rotate);
						matrix.postScale((float) imgDisplayW / bmW, (float) imgDisplayW / bmW);
						// A 180-degree turn puts the image in negative x and y, so it is shifted
						// back along both axes.
						matrix.postTranslate(imgDisplayW, imgDisplayH);						
					}else{
						matrix.postScale((float) imgDisplayW / bmW, (float) imgDisplayW / bmW);
					} 
				}
			}
		}
	}
	
	private void initIntentInfo(){
		Intent it = getIntent();
		// The intent must carry the "info" bundle; the keys read below are Dir, File, thumbFile
		// and from.
		bundle = it.getBundleExtra("info");
		Dir = bundle.getString("Dir");
		FileUri = bundle.getString("File");
		thumbpath= bundle.getString("thumbFile");
		// A missing "from" gives 0, which matches no case in goBack or saveMyBitmap, so neither
		// navigation nor upload happens.
		from = bundle.getInt("from", 0);
	}
	
	public String convertUrlToFileName(String url)
	{
		// The hash becomes the local file name of an uploaded image in rePicName.
		String md5url = MD5Unti.MD5Util.MD5(url);
		return md5url;
	}
	
	
	/** 跳转到结果界面
	 */
	public void goResult(String thumbpath,String filepath)
	{
		// Only the message-list source navigates here; it gets the list [thumbnail path, image
		// path] in that order.
		GOTO g = null;
		switch (from)
		{
			case FROM_LISTMSG:
				bundle.putBoolean("fromGetPhoto", true);
				ArrayList<String> urlPairs = new ArrayList<String>();
				urlPairs.add(thumbpath);
				urlPairs.add(filepath);
				bundle.putStringArrayList("urlPairsPath", urlPairs);
				g = new GOTO(this, CLASS_NAME.GETPHOTO,
						CLASS_NAME.LISTMSG, GOTO_TYPE.OUT, bundle);
				break;
			default:
				break;
		}
		if (g != null)
		g.go();
	}
	
	/** 返回来源界面
	 */
	public void goBack()
	{
		// Each known source goes back to its own screen with fromGetPhoto set; an unknown code
		// leaves this screen open.
		GOTO g = null;
		switch (from)
		{
			case FROM_LISTMSG:
				bundle.putBoolean("fromGetPhoto", true);
				g = new GOTO(this, CLASS_NAME.GETPHOTO,CLASS_NAME.LISTMSG, GOTO_TYPE.OUT, bundle);
				break;
			case FROM_LISTGALLERY:
				System.out.println("到这里来了----");
				bundle.putBoolean("fromGetPhoto", true);
				g = new GOTO(this, CLASS_NAME.GETPHOTO, CLASS_NAME.LISTGALLERY, GOTO_TYPE.OUT, bundle);
				break;
			case FROM_ADDDIARY:
				bundle.putBoolean("fromGetPhoto", true);
				g = new GOTO(this, CLASS_NAME.GETPHOTO, CLASS_NAME.ADDDIARY, GOTO_TYPE.OUT, bundle);
				break;
			case FROM_ADDBBS:
				bundle.putBoolean("fromGetPhoto", true);
				g = new GOTO(this, CLASS_NAME.GETPHOTO, CLASS_NAME.ADDBBS, GOTO_TYPE.OUT, bundle);
				break;
			case FROM_JOINHUODONG:
				bundle.putBoolean("fromGetPhoto", true);
				g = new GOTO(this, CLASS_NAME.GETPHOTO, CLASS_NAME.JOINHUODONG, GOTO_TYPE.OUT, bundle);
				break;
			case FROM_EDITDIARY:
				bundle.putBoolean("fromGetPhoto", true);
				g = new GOTO(this, CLASS_NAME.GETPHOTO, CLASS_NAME.EDITDIARY, GOTO_TYPE.OUT, bundle);
				break;
			default:
				break;
		}
		if (g != null)
			g.go();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Only the first back event is handled, so an auto-repeating held key is passed to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			goBack();
			result = true;
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public Bitmap decodeSampledBitmapFromResource(String filepath)
	{
		
		BitmapFactory.Options options = new BitmapFactory.Options();// 缩放
		// The first pass reads only the dimensions into options without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options); // 读出图片的属性
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;// 真实宽高
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height the image would have if it were scaled to the screen width.
		int dmHeight = (int) (dm.widthPixels * ((float) imageHeight / imageWidth));
		// Landscape images are capped at 1.5 screen widths and portrait images at 1.5 times
		// dmHeight, keeping the aspect ratio. Example: 4000x3000 on a 1080 screen gives 1620x1215.
		if(imageWidth >= imageHeight){
		if(imageWidth >= dm.widthPixels*1.5f){
			imageWidth = (int) (dm.widthPixels*1.5f);
			imageHeight=(int) (imageWidth * ((float) imageHeight / options.outWidth));
		}
		}else{
			if(imageHeight >= dmHeight*1.5f){
				imageHeight = (int) (dmHeight*1.5f);
				imageWidth=(int) (imageHeight * ((float) imageWidth / options.outHeight));
			}
		}
		
		// Continuing the example: 3000/1215 rounds to 2, and the +1 gives 3, so the decode always
		// subsamples at least by 2.
		options.inSampleSize = this.calculateInSampleSize(options, imageWidth, imageHeight) + 1;

		options.inJustDecodeBounds = false;// 真正解码图片
		Bitmap bmnew = null;
		try
		{
			bmnew = BitmapFactory.decodeFile(filepath, options);
		} catch (OutOfMemoryError e)
		{
			Toast.makeText(JSession.getInstance(),
					JSession.getInstance().getString(R.string.photo_outofmemery), Toast.LENGTH_SHORT).show();
		}

		
		return bmnew;
	}

	// 计算缩放
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int height = options.outHeight;
		int width = options.outWidth;// 真实宽高
		int inSampleSize = 1;
		// The ratio is taken on the shorter side, e.g. height 3000 against 1215 gives round(2.47)
		// = 2.
		if (height > reqHeight || width > reqWidth)
		{

			// Calculate ratios of height and width to requested height and width
			if (width > height)
			{
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else
			{
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		// 长图质量的问题
		if ((float) height / width > 3.0f)
		{
			float imgW= height / width;//图片长宽比
			inSampleSize =  Math.round(inSampleSize/imgW);
			if (width > dm.widthPixels)
			{
				inSampleSize = Math.round(width / dm.widthPixels);
			} else
			{
				inSampleSize = 1;
			}
		}
		// Likewise, a very wide image is sampled only by its height against the screen height.
		if ((float) width / height > 3.0f)
		{
			float imgH= width / height;//图片长宽比
			inSampleSize =  Math.round(inSampleSize/imgH);			
			if (height > dm.heightPixels)
			{
				inSampleSize = Math.round(height / dm.heightPixels);
			} else
			{
				inSampleSize = 1;
			}
		}
		return inSampleSize;
	}

	public void saveMyBitmap(Bitmap newBitmap, int bmw, int bmh, Matrix m)
	{
		// Zero sizes mean initgetRoate decoded nothing.
		if (bmw != 0 && bmh != 0)
		{			
			int fwidth = 0, fheight = 0;
			// This undoes the swap made in initgetRoate, so fwidth/fheight equal the bitmap's
			// stored size and cover the whole source region.
			if (rotate == 90 || rotate == 270)
			{
				fwidth = bmh;
				fheight = bmw;
			} else if(rotate == 0 || rotate == 180){
				fwidth = bmw;
				fheight = bmh;
			}
			float scale = 1.0f;
			
			// The reduction applies only when the image exceeds its display size; the tier follows
			// the longer side, e.g. 1800 gives 0.8 and over 3000 gives 0.4.
			if (fwidth > imgDisplayW || fheight > imgDisplayH)
			{  
			    if(fwidth > fheight)   
			    {  
			    	if(fwidth<1000){
			    		scale=1f;
			    	}else if(fwidth > 1000&&fwidth<1500){
			    		scale=1f;
			    	}else if(fwidth > 1500&& fwidth < 2000){
			    		scale=0.8f;
			    	}else if(fwidth > 2000&& fwidth < 2500){
			    		scale=0.6f;
			    	}else if(fwidth > 3000){
			    		scale=0.4f;
			    	}
			    }  
			    else    
			    { 
			    	if(fheight<1000){
			    		scale=1f;
			    	}else if(fheight > 1000&&fheight<1500){
			    		scale=1f;
			    	}else if(fheight > 1500&& fheight < 2000){
			    		scale=0.8f;
			    	}else if(fheight > 2000&& fheight < 2500){
			    		scale=0.6f;
			    	}else if(fheight > 3000){
			    		scale=0.4f;
			    	}
			    }  
				// setScale resets the matrix, so only this scale and the rotation added below
				// reach createBitmap.
				m.setScale(scale, scale);
			}else{
				m.setScale(1f, 1f);
				Log.i(TAG,"会到这里来的");
			}
			if(newBitmap != null && newBitmap.getWidth()>0 && newBitmap.getHeight()>0){
			try
			{
				// Rotation comes after scaling; with filtering on, createBitmap produces the
				// upright, resized copy.
				m.postRotate(rotate);
				Bitmap finalBitmap = Bitmap.createBitmap(newBitmap, 0, 0, Math.abs(fwidth), Math.abs(fheight),
						m, true);
				// Fixed names mean each save overwrites the previous current.jpg and
				// current_thumb.jpg.
				uploadFile = Dir + "current.jpg";
				File f = new File(uploadFile);
				f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);				
				if(finalBitmap != null){
					if(!finalBitmap.isRecycled()){
						finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					fOut.close();
					readyforUploader = true;
					// The thumbnail is centre-cropped to 150x150, and this option recycles
					// finalBitmap once the thumbnail is made.
					Bitmap thumb = ThumbnailUtils.extractThumbnail(finalBitmap, 150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					String thumbPathTemp = Dir + "current_thumb.jpg";
					File f_thumb = new File(thumbPathTemp);
					f_thumb.createNewFile();
					FileOutputStream fOuts = new FileOutputStream(f_thumb);
					thumb.compress(Bitmap.CompressFormat.JPEG, 80, fOuts);
					fOuts.flush();
					fOuts.close();
				
					if (readyforUploader&& f.exists())
					{
						String Cookies = jsession.getCookie();
						jsession.getuserGender();
						ImageUploader imageupload = null;
						 
						// If the thumbnail file is missing, the intent's thumbFile path is kept.
						if(f_thumb.exists()){
							thumbpath = thumbPathTemp;
						}					
						Log.i(TAG, "from:" + from);
						// The message list gets the files without uploading; every other known
						// source uploads, and the result reaches mHandler.
						switch (from)
						{
							case FROM_LISTMSG:
								Log.i(TAG, "会到这里来的");
								goResult(thumbpath,uploadFile);
	 							break;
							case FROM_LISTGALLERY:
								int albumid = bundle.getInt("AlbumId");
								Log.i(TAG, albumid+"----"+uploadFile);
								Log.i(TAG, "会到这里来的");
	 							imageupload = new ImageUploader(Cookies,
										albumid, mHandler, uploadFile,
										CLASS_NAME.LISTGALLERY);
								break;
							case FROM_ADDDIARY:
								imageupload = new ImageUploader(Cookies, mHandler, uploadFile, CLASS_NAME.ADDDIARY);
								break;
							case FROM_ADDBBS:							
								imageupload = new ImageUploader(Cookies,mHandler, uploadFile, CLASS_NAME.ADDBBS);
								break;
							case FROM_JOINHUODONG:							
								imageupload = new ImageUploader(Cookies,mHandler, uploadFile, CLASS_NAME.JOINHUODONG);
								break;
							case FROM_EDITDIARY:
								imageupload = new ImageUploader(Cookies, mHandler, uploadFile, CLASS_NAME.EDITDIARY);
	 							break;
						}
						System.out.println("----到这里来了----");
						if(imageupload != null){
						   imageupload.execute();					
						}
					}
					}
				} 

			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			} catch (IOException e)
			{
				e.printStackTrace();
				mHandler.sendEmptyMessage(0);
			} catch (IllegalStateException e){
				e.printStackTrace();
				notice  = new ToastNotice (mContext,Gravity.CENTER,TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				notice.Show();
				mHandler.sendEmptyMessage(0);
			}
	 		
			} else {
				notice  = new ToastNotice (mContext,Gravity.CENTER,TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				notice.Show();
				mHandler.sendEmptyMessage(0);
			}
		
	 
		}else {
			Toast toast = Toast.makeText(mContext,  mContext.getString(R.string.notice_BMW), Toast.LENGTH_SHORT);
			toast.show();
			mHandler.sendEmptyMessage(0);
		}
	}

	public void rePicName(String url)
	{
		// An upload whose hashed name already exists on disk is left as current.jpg.
		String md5Url = convertUrlToFileName(url);
		String newPath = Dir + md5Url;
		File newFile = new File(newPath);
		File cfile = new File(uploadFile);
		if (cfile.exists() && !newFile.exists())
		{// 如果文件存在
			cfile.renameTo(newFile);
		}
	}

	public static void exitGetPhoto()
	{

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The analytics agent needs a matching pause and resume call for each screen session.
		MobclickAgent.onPause(this);
		// Dialogs are closed and cleared so they do not outlive the paused window; the handler
		// then finds null and skips them.
		if (dialog != null)// 关闭loading窗口
		{
			dialog.dismiss();
			dialog = null;
		}
		if (sdialog != null)// 关闭loading窗口
		{
			sdialog.dismiss();
			sdialog = null;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
