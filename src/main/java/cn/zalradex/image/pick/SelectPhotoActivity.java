/*
 * Lets the user pick photos from device albums and turns each one into a scaled, EXIF-rotated JPEG
 * with a 150x150 thumbnail in the session directory. It then either hands the paths back to the
 * calling screen or uploads them. A folder fragment and a photo-grid fragment report back through
 * the two listener callbacks, which keep the chosen PhotoInfo entries in hasList and the fragment
 * depth in backInt. The right button runs initIntentInfo, initgetRoate and saveMyBitmap for each
 * chosen photo, in that order, because each step reads fields the previous one set (Dir, filepath,
 * bm, bmW, bmH, rotate, matrix, dm). The intent extra "from" picks the path: FROM_LISTMSG gets
 * thumbnail/full path pairs at once, FROM_LISTGALLERY uploads files one after another, and the
 * other sources start one upload per image. Upload replies arrive in mHandler, which stores each
 * result in the local database, counts down pending uploads and navigates back with the bundle b
 * once none remain.
 */
package cn.zalradex.image.pick;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.R;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.image.ImageUploader;
import cn.zalradex.md5.MD5Unti;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片主Activity
 * 从各个Activity传递图片的时候,需要结合传递来的标记 来判断，
 * 标记依次是LISTMSG、LISTGALLERY、ADDDIARY、EDITDIARY、ADDBBS、JOINHUODONG
 */
public class SelectPhotoActivity extends FragmentActivity implements
		OnPageLodingClickListener, OnPhotoSelectClickListener {

	/**
	 * Screen metrics created by decodeSampledBitmapFromResource; initgetRoate and
	 * calculateInSampleSize read widthPixels and heightPixels from it, so it is null until the
	 * first decode.
	 */
	private DisplayMetrics dm;
	/**
	 * imgDisplayW is the screen width and imgDisplayH the picture height scaled by the same
	 * factor; saveMyBitmap keeps scale 1 when the image fits inside both.
	 */
	private int imgDisplayW, imgDisplayH; // 原图显示的宽度和高度

	private FragmentManager manager;
	private PhotoFolderFragment photoFolderFragment;

	private static final String TAG = "SelectPhotoActivity";

	/**
	 * Photos currently marked chosen in the grid; rebuilt on every selection callback and cleared
	 * when going back to the folder list. The right button works only when it is non-empty.
	 */
	private List<PhotoInfo> hasList;

	/**
	 * Passed unchanged to PhotoFragment through its arguments; this class does not check the
	 * selection against it.
	 */
	private int count; // 最大可选择图片数
	private Button btnback;
	private Button btnright;
	private TextView title;
	private ToastNotice notice;
	// 需要结合传递来的标记 来判断，标记依次是LISTMSG、LISTGALLERY、ADDDIARY、EDITDIARY、ADDBBS、JOINHUODONG
	private int from; // 当前的from

	private Context mContext;
	private String photo_number;
	/**
	 * 0 while the folder list is shown, 1 after an album opens the photo grid; back handling
	 * finishes on 0 and returns to the folder list on 1.
	 */
	private int backInt; // 点击次数

	private String filepath;
	private String FileUri;

	/**
	 * Session directory from jsession.getDir(2), fetched again for each photo; working JPEGs and
	 * their MD5-named renames live here.
	 */
	private String Dir;
	/**
	 * Path of the JPEG that saveMyBitmap wrote last; overwritten for every photo, so after a batch
	 * it names only the last one. Being static, it is shared by every instance of this activity.
	 */
	private static String uploadFile;

	/**
	 * Blocks a second batch while one runs; cleared when nothing was queued, or by any message
	 * mHandler receives.
	 */
	private boolean SendING = false; // 正在发送图片
	
	//一系列上传的列表或者是详情用的参数
	private int album_id; //插入图片的时候 ，需要在图片列表中返回的albumid传递本类，然后上传图片需要albumid
	private int photocount; // 相册列表进来的时候（A），有个图片数量，添加新图片到这个相册的时候需要使用的参数


	/**
	 * Decoded bitmap size in upright orientation: for a 90 or 270 degree EXIF turn, bmW is the
	 * bitmap's height and bmH its width.
	 */
	private int bmW, bmH;
	private Bitmap bm;
	private boolean readyforUploader;
	
	private JDialog dialog;
	/**
	 * Reset to null for each photo by initIntentInfo and set only when the thumbnail file exists,
	 * so a missing thumbnail puts null into urlPairs for FROM_LISTMSG.
	 */
	private String thumbpath;
	private JSession jsession;
	/**
	 * Rebuilt in initgetRoate for each photo; saveMyBitmap then resets it with setScale and adds
	 * the rotation.
	 */
	private Matrix matrix = new Matrix();// 图片矫正矩阵
	
	/**
	 * One bundle for all results: goResult and goBack add to it, and mHandler adds AlbumId and
	 * PhotoCount before goBack passes it on.
	 */
	private Bundle b = new Bundle();
	private int rotate=0; // 旋转多少度
	private Handler mHandler ;
	/**
	 * For the gallery source it also serves as the index: the next upload is
	 * urlPairs.get(myRestUploadPicNum - 1), so files go out from the last to the first.
	 */
	private int myRestUploadPicNum = 0; // 剩余待上传的图片数，每次接口返回时-1，为0时返回
	/**
	 * Batch size fixed when gallery uploads start; added to photocount for the album count written
	 * at the end.
	 */
	private int myAllUploadPicNum = 0;
	private int blogid = 0 ; //用户的博客id
	/**
	 * For FROM_LISTMSG it holds a thumbnail path and then a full path for each photo, so its size
	 * is twice the photo count; for FROM_LISTGALLERY it holds only full paths.
	 */
	private ArrayList<String> urlPairs; //待上传图片的本地路径
	
	/**
	 * Source codes matched against the "from" intent extra in the click handler, saveMyBitmap,
	 * mHandler, goResult and goBack.
	 */
	private final int FROM_LISTMSG = 1;
	private final int FROM_LISTGALLERY = 2;
	private final int FROM_ADDDIARY = 3;
	private final int FROM_EDITDIARY = 7;
	private final int FROM_ADDBBS = 4;
	private final int FROM_JOINHUODONG = 6;
	
	

	/**
	 * init must create hasList, the buttons and the fragment manager before setListener and
	 * AddPhotoFolder use them, and initHandler must run before any upload can post to mHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);

		mContext = this;
		// The application object is the JSession; blogid is read once and stored later with each
		// uploaded photo.
		jsession = (JSession)getApplicationContext();
		blogid = jsession.getblogId();
		// Defaults to 0 when the caller passes no count.
		count = getIntent().getIntExtra("count", 0);
		
		init();
		initFromType(); //从页面发送了什么类型的数据，在这里初始化
		setListener();
		initHandler(); // 初始化handler
		AddPhotoFolder();
		photo_number = getResources().getString(R.string.photo_nums);
	}

	/**
	 * 添加图片文件夹Fragement
	 */
	private void AddPhotoFolder() {
		//将photofolder添加到主界面中
		FragmentTransaction transaction = manager.beginTransaction();
		// The folder fragment is added with addToBackStack; popBackStack(0, 0) in the back
		// handlers returns to this entry.
		photoFolderFragment = new PhotoFolderFragment();
		transaction.add(R.id.body, photoFolderFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void setListener() {
		btnback.setOnClickListener(new View.OnClickListener() {

			// 返回
			@Override
			public void onClick(View v) {
				// On the folder list, back leaves the activity; on the photo grid it clears the
				// selection, shows the folder fragment hidden in onPageLodingClickListener and
				// pops the grid off the back stack.
				if (backInt == 0) {
					finish();
				} else if (backInt == 1) {
					backInt--;
					hasList.clear();
					title.setText("请选择相册");
					// 重新显示相册列表
					FragmentTransaction transaction = manager
							.beginTransaction();
					transaction.show(photoFolderFragment).commit();

					// Pops every back-stack entry above id 0, which removes the PhotoFragment
					// added later.
					manager.popBackStack(0, 0);
				}

			}
		});

		btnright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens without at least one chosen photo, and a second tap while
				// SendING is true is ignored.
				if (hasList.size() > 0) {
					if (!SendING) {
						SendING = true;

						dialog = new JDialog(mContext, "", getString(R.string.pic_uploading), 0,
								ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
						dialog.show();
						// Counters and urlPairs are reset so that paths from an earlier batch are
						// not sent again.
						myRestUploadPicNum = 0;
						if (urlPairs != null) {
							urlPairs.clear();
						} else {
							urlPairs = new ArrayList<String>();
						}
						
						// saveMyBitmap either queues paths in urlPairs or starts uploads and
						// counts them in myRestUploadPicNum.
						for (int i = 0; i < hasList.size(); i++) {
							initIntentInfo(hasList.get(i)); 
							initgetRoate();
							saveMyBitmap(bm, bmW, bmH, matrix, i);
						}
						// When no path was queued and no upload started, for example because every
						// image failed to decode, the dialog closes at once and another batch may
						// be sent.
						if (urlPairs.isEmpty() && myRestUploadPicNum == 0) {
							dialog.dismiss();
							SendING = false;
						}
						
						switch (from) {
						case FROM_LISTMSG:
							// FROM_LISTMSG uploads nothing here; the path pairs go straight back
							// to the caller.
							if(urlPairs.size() > 0){
								goResult();
								
							}
							break;

						case FROM_LISTGALLERY:
							if (urlPairs.size() > 0){
								// Gallery uploads run one at a time, starting with the last queued
								// path, and mHandler starts the next one after each reply: three
								// photos go out as indexes 2, 1, 0.
								myRestUploadPicNum = urlPairs.size(); // 还有-1的工作量
								myAllUploadPicNum = urlPairs.size(); // 发了几张图，这个几张图不变，为了更新本地数据库而用
								ImageUploader imageupload = new ImageUploader(
										JSession.getInstance().getCookie(), album_id, 
										mHandler,urlPairs.get(myRestUploadPicNum -1),ModeType.CLASS_NAME.LISTGALLERY);
								if (imageupload != null) {
									imageupload.execute();
								}	
							}
							break;
						default:
							break;
						}
							
					}

				} else {
					Toast.makeText(SelectPhotoActivity.this,	"至少选择一张图片",	Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * The screen metrics go into the JSession copy; dm stays unset until the first decode.
	 */
	private void init() {
		getWindowManager().getDefaultDisplay().getMetrics(
				JSession.getDisplayMetrics());
		manager = getSupportFragmentManager();
		hasList = new ArrayList<PhotoInfo>();

		btnback = (Button) findViewById(R.id.btnback);
		btnright = (Button) findViewById(R.id.btnright);
		title = (TextView) findViewById(R.id.title);
		title.setText("请选择相册");

	}

	// 加载图片时回调该方法
	@Override
	public void onPageLodingClickListener(List<PhotoInfo> list) {

		// Opening an album moves to the grid level; the title shows the count template with 0.
		backInt++;
		// photo_number is a string resource whose NUM placeholder is replaced by the count and
		// rendered as HTML.
		title.setText(Html.fromHtml(TextUtils.replace(photo_number,
				new String[] { "NUM" }, new String[] { "0" }).toString()));
		// Choice flags are cleared so the grid starts with nothing selected, matching the 0 in the
		// title.
		for (PhotoInfo photoInfoBean : list) {
			photoInfoBean.setChoose(false);
		}
		FragmentTransaction transaction = manager.beginTransaction();
		PhotoFragment photoFragment = new PhotoFragment();
		Bundle bundle = new Bundle();
		PhotoSerializable photoSerializable = new PhotoSerializable();
		photoSerializable.setList(list);
		bundle.putInt("count", count);
		bundle.putSerializable("list", photoSerializable);
		photoFragment.setArguments(bundle);
		// The folder fragment is hidden in its own commit with no back-stack entry, so the back
		// handlers show it again explicitly before popping.
		transaction.hide(photoFolderFragment).commit();
		transaction = manager.beginTransaction();
		// The grid receives the list and the maximum count through its arguments and goes onto the
		// back stack above the folder fragment.
		transaction.add(R.id.body, photoFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	// 图片选择完成后回调该方法
	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {

		// hasList is rebuilt from the grid's full list on every call, keeping only chosen entries,
		// so repeated callbacks add no duplicates.
		hasList.clear();
		for (PhotoInfo photoInfoBean : list) {
			if (photoInfoBean.isChoose()) {
				hasList.add(photoInfoBean);
			}
		}
		title.setText(Html.fromHtml(TextUtils.replace(photo_number,
				new String[] { "NUM" },
				new String[] { String.valueOf(hasList.size()) }).toString()));
	}

	@Override
	protected void onStart() {
		super.onStart();
		CheckImageLoaderConfiguration
				.checkImageLoaderConfiguration(SelectPhotoActivity.this);

	}

	// 处理不同版本物理机上的 back事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 判断是否按下的是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 0) {
			// The back key mirrors the back button: finish at level 0, return to the folder list
			// at level 1.
			finish(); // 执行返回操作

		} else if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 1) {

			backInt--;
			hasList.clear();
			title.setText("请选择相册");
			// 重新显示相册列表
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.show(photoFolderFragment).commit();

			manager.popBackStack(0, 0);
		}

		// false is returned for every key, the back key included, without calling the superclass.
		return false;
	}
	
	/**
	 *  压缩并保存图片，同时生成缩略图，再按来源处理上传
	 *  newBitmap   待缩放的图片
	 *  bmw   源图的宽
	 *  bmh   源图的高
	 *  m     缩放矩阵
	 *  i    缩略图需要遍历，不然就会被覆盖
	 */
	public void saveMyBitmap(Bitmap newBitmap, int bmw, int bmh,
			Matrix m, int i) {
		
		int fwidth=0;
		int fheight=0;
		
		// initgetRoate has already swapped bmW and bmH for 90 and 270 degrees, so swapping back
		// makes fwidth and fheight the decoded bitmap's own width and height, the region
		// createBitmap reads. Zero sizes, as set for a missing file, stop here with a toast.
		if(bmw != 0 && bmh != 0){
			if(rotate == 90 || rotate == 270){
				fwidth = bmh;
				fheight = bmw;
			}else{
				if(rotate == 0|| rotate==180){
					fwidth = bmw;
					fheight = bmh;
				}
			}
		}else{//图片有问题
			Toast toast = Toast.makeText(mContext,
					mContext.getString(R.string.notice_BMW), Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		// Scale tiers by the longer side: 1800 gives 0.8, 2200 gives 0.6 and 3200 gives 0.4.
		float scale = 1f;
		
		// An image no larger than the display frame keeps scale 1.
		if (fwidth <= imgDisplayW && fheight <= imgDisplayH){
			if (fwidth <= imgDisplayW || fheight <= imgDisplayH) {
				// setScale resets m to a pure scale; the EXIF rotation is added below with
				// postRotate.
				m.setScale(1f, 1f);
				System.out.println("到这里来了...");
			}
		} else {
			if (fwidth > fheight) {
				if(fwidth <1000){
					scale = 1f;
				}else if(fwidth >1000 && fwidth < 1500){
					scale = 1f;
				}else if(fwidth >1500 && fwidth < 2000){
					scale = 0.8f;
				}else if(fwidth >2000 && fwidth < 2500){
					scale = 0.6f;
				}else if(fwidth >3000){
					scale = 0.4f;
				}
			} else {
				if(fheight <1000){
					scale = 1f;
				}else if(fheight >1000 && fheight < 1500){
					scale = 1f;
				}else if(fheight >1500 && fheight < 2000){
					scale = 0.8f;
				}else if(fheight >2000 && fheight < 2500){
					scale = 0.6f;
				}else if(fheight >3000){
					scale = 0.4f;
				}
			}
			m.setScale(scale, scale);
		}
		// 缩放图片

		if(newBitmap != null && newBitmap.getWidth() > 0 && newBitmap.getHeight() > 0){
			// A FileNotFoundException, IOException or IllegalStateException below only shows a
			// notice; nothing for this photo is queued and the loop moves on to the next one.
			try {
				// Scale first, then rotate. A 1800x1350 bitmap with rotate 90 becomes 1440x1080
				// after scale 0.8 and 1080x1440 after the turn, and createBitmap places the result
				// at 0, 0.
				m.postRotate(rotate);
				Bitmap finalBitmap = Bitmap.createBitmap(newBitmap, 0, 0,
						Math.abs(fwidth), Math.abs(fheight), m, true);
				// The index i keeps each photo's file separate within one batch; the next batch
				// reuses the same names.
				uploadFile = Dir + "current" + i + ".jpg";
				File f = new File(uploadFile);
				f.createNewFile();
				FileOutputStream fOut = null;
				fOut = new FileOutputStream(f);
				if(finalBitmap != null){
					if (!finalBitmap.isRecycled()) {
						// JPEG quality 80; readyforUploader is set only after the stream is
						// flushed and closed.
						finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
						fOut.flush();
						fOut.close();
						readyforUploader = true;

						// 生成缩略图
						Bitmap thumb = ThumbnailUtils.extractThumbnail(finalBitmap, 150, 150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						String thumbPathTemp = Dir + "current_thumb" + i + ".jpg";
						File f_thumb = new File(thumbPathTemp);
						f_thumb.createNewFile();
						FileOutputStream fOuts = null;
						fOuts = new FileOutputStream(f_thumb);
						thumb.compress(Bitmap.CompressFormat.JPEG, 80, fOuts);
						fOuts.flush();
						fOuts.close();

						System.out.println("到这里来了...");

						if (readyforUploader) {
							if (f.exists()) {
								String Cookies = jsession.getCookie();
								jsession.getuserGender();
								ImageUploader imageupload = null;
								if (f_thumb.exists())
									thumbpath = thumbPathTemp;
								// 将UploadImage图片传递到各个界面去接口

								switch (from) {
								// FROM_LISTMSG and FROM_LISTGALLERY only queue paths for the click
								// handler; the other four sources start an upload for each photo
								// here without waiting for earlier replies.
								case FROM_LISTMSG:
									urlPairs.add(thumbpath);  //这里分为缩略图和非缩略图的路径
									urlPairs.add(uploadFile);
									Log.i(TAG,"图片处理好之后的----thumbpath:" + thumbpath +"----uploadFile:" + uploadFile);
									System.out.println("会到这里来的");
									break;
								case FROM_LISTGALLERY:
									urlPairs.add(uploadFile);
									System.out.println("会到这里来的");
									break;
								case FROM_ADDDIARY:
									imageupload = new ImageUploader(
											Cookies, mHandler,uploadFile,ModeType.CLASS_NAME.ADDDIARY);
									break;
								case FROM_EDITDIARY:
									imageupload = new ImageUploader(
											Cookies, mHandler,uploadFile,ModeType.CLASS_NAME.EDITDIARY);
									break;							
								case FROM_ADDBBS:
									imageupload=new ImageUploader(
											Cookies, mHandler,uploadFile,ModeType.CLASS_NAME.ADDBBS);
									break;
								case FROM_JOINHUODONG:
									imageupload=new ImageUploader(Cookies,
											mHandler,uploadFile,ModeType.CLASS_NAME.JOINHUODONG);
									break;
								default:
									break;
								}
								//如果有相应的上传任务，那么需要执行
								if (imageupload != null) {
									// Counts every started upload; mHandler decrements it on each
									// 202 reply and calls goBack when it reaches zero.
									myRestUploadPicNum++;
									imageupload.execute();
								}
							}
						}
					}
				}   
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
				notice = new ToastNotice(mContext, Gravity.CENTER,
						ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				notice.Show();
			} catch (IOException e3) {
				e3.printStackTrace();
				notice = new ToastNotice(mContext, Gravity.CENTER,
						ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				notice.Show();
			} catch (IllegalStateException e4) {
				e4.printStackTrace();
				notice = new ToastNotice(mContext, Gravity.CENTER,
						ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				notice.Show();
			}	
		}else{
			// Reached when bm is null, as after a failed decode in initgetRoate, while bmW and bmH
			// are nonzero.
			notice = new ToastNotice(mContext, Gravity.CENTER,
					ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
			notice.Show();
		}
		
	}
	
	/**
	 * 将处理好的图片路径返回给来源界面
	 */
	public void goResult(){
		// Only FROM_LISTMSG is handled: the thumbnail/full path list goes back under urlPairsPath
		// with fromGetPhoto set.
		GOTO g = null;
		switch (from) {
		case FROM_LISTMSG:
			b.putBoolean("fromGetPhoto", true);
			b.putStringArrayList("urlPairsPath", urlPairs);
			Log.i(TAG,"发送的图片的个数的2倍----："+urlPairs.size());
			// 顺势将图片发送给listmsg
			g = new GOTO(mContext, ModeType.CLASS_NAME.GETPHOTO, ModeType.CLASS_NAME.LISTMSG,
					ModeType.GOTO_TYPE.OUT, b);
			break;
		default:
			break;
		}

		if (g != null) {
			g.go();
		}
	}
	

	private void initFromType(){

		// All three extras default to 0; album_id is needed only by gallery uploads and photocount
		// only for the final album count.
		from = getIntent().getIntExtra("from", 0);
		Log.i(TAG,"from----" +from);
		// 获得相册的图片，需要next回到详细的界面
		album_id = getIntent().getIntExtra("album_id", 0);
		Log.i(TAG,"album_id----" +album_id);
		photocount = getIntent().getIntExtra("photocount", 0); //刚开始初始化该相册的图片数量
		Log.i(TAG,"photocount----" +photocount);
	}
	
	
    private void initIntentInfo(PhotoInfo item) { 
        
		Dir = jsession.getDir(2);
		FileUri = item.getPath_absolute();
		Log.i(TAG,"选择好图片之后每个图片的路径item.getPath_absolute：" + item.getPath_absolute());
		thumbpath = null;
		// A PhotoInfo without an absolute path falls back to current.jpg in Dir; initgetRoate then
		// shows the placeholder if that file is missing.
		filepath = FileUri == null ? Dir + "current.jpg" : FileUri;
		Log.i(TAG,"选择好图片之后每个图片的路径filepath：" + filepath);
    
    }
    
    private void initgetRoate(){
    	
		// rotate is reset for each photo so an earlier photo's EXIF turn does not carry over; a
		// failed EXIF read keeps 0.
		rotate = 0;
		File f = new File(filepath);// 判断原图是否存在
		if (!f.exists()) {// 不存在. 显示默认图片
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.download_image_icon);
			// zero sizes make saveMyBitmap skip the placeholder
			bmW = 0;
			bmH = 0;
		} else {// 存在
			try {
				ExifInterface exif = new ExifInterface(filepath);// 获取原图的旋转角度标签
				int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				// Only the three plain rotations are mapped; flipped, transposed and undefined
				// orientations keep 0.
				switch (result) {// 矫正旋转角度
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			// Decoding also creates dm, which the code below reads, so it has to run before any
			// use of dm.widthPixels.
			bm = decodeSampledBitmapFromResource(filepath);
            // On a null bitmap, bm stays null while the size fields and matrix keep the previous
            // photo's values; saveMyBitmap then shows a notice and writes nothing.
            if (bm == null) {
            	notice = new ToastNotice(mContext, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				notice.Show();
			}else {
				if (rotate == 90 || rotate == 270) {
					// Sizes are swapped so that bmW and bmH describe the upright picture.
					bmW = bm.getHeight();
					bmH = bm.getWidth();
					// 先缩小
					imgDisplayW = dm.widthPixels;// 竖向默认缩放到宽度屏幕宽度
					// imgDisplayH keeps the upright aspect: a 1350x1800 upright picture on a
					// 1080-pixel-wide screen gives 1800 * 1080 / 1350 = 1440.
					imgDisplayH = (int) (bmH * ((float) imgDisplayW / bmW));
					matrix.reset(); // 复位
					matrix.setRotate(rotate);
					matrix.postScale((float) imgDisplayW / bmW, (float) imgDisplayW / bmW);
					if (rotate == 90) {
						matrix.postTranslate(imgDisplayW, 0);
					} else {
						matrix.postTranslate(0, imgDisplayH);
					}
				} else if (rotate == 0 || rotate == 180) {
					bmW = bm.getWidth();
					bmH = bm.getHeight();
					// 先缩小
					imgDisplayW = dm.widthPixels;// 横向默认缩放到屏幕宽度
					imgDisplayH = (int) (bmH * ((float) imgDisplayW / bmW));
					matrix.reset(); // 复位
					if (rotate == 180) {
						matrix.setRotate(rotate);
						matrix.postScale((float) imgDisplayW / bmW, (float) imgDisplayW / bmW);
						matrix.postTranslate(imgDisplayW, imgDisplayH);
					} else {
						matrix.postScale((float) imgDisplayW / bmW, (float) imgDisplayW / bmW);
					}
				}
			}
		}	
    }

    
    // 相机界面大图
	public Bitmap decodeSampledBitmapFromResource(String filepath) {

		// 先只解析原图的尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();

		// The first pass reads only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		Bitmap bmnew;
		// dm is created again on every decode and is shared with calculateInSampleSize and
		// initgetRoate.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 根据原图大小和手机宽度得到
		
		int reqWidth ;
		int reqHeight;

		// dmHeight is the height the image would have at screen width.
		int dmHeight = (int) (dm.widthPixels * ((float) imageHeight / imageWidth));

		// The target is capped at 1.5 screen widths: on a 1080-pixel screen a 4000x3000 image asks
		// for 1620x1215. For portrait images the dmHeight test comes to the same width check, up
		// to rounding, and smaller images keep their own size.
		if (imageWidth >= imageHeight) {
			if (imageWidth >= dm.widthPixels * 1.5f) {
				reqWidth = (int) (dm.widthPixels * 1.5f);
				reqHeight = (int) (reqWidth * ((float) imageHeight / imageWidth));
			} else {
				reqWidth = imageWidth;
				reqHeight = imageHeight;
			}
		} else {
			if (imageHeight >= dmHeight * 1.5f) {
				reqHeight = (int) (dmHeight * 1.5f);
				reqWidth = (int) (reqHeight * ((float) imageWidth / imageHeight));
			} else {
				reqWidth = imageWidth;
				reqHeight = imageHeight;
			}
		}
		// Calculate inSampleSize
		// 计算sampleSize -- size of a bitmap that's actually displayed on the
		// screen
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// An OutOfMemoryError during the full decode is caught, shown as a toast and turned into a
		// null result.
		try {
			bmnew = BitmapFactory.decodeFile(filepath, options);
		} catch (OutOfMemoryError e) {
			Toast.makeText(JSession.getInstance(),
					JSession.getInstance().getString(R.string.photo_outofmemery),
					Toast.LENGTH_SHORT).show();
			bmnew = null;

		}
		return bmnew;

	}

	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Starts at 1. When the image exceeds the request, the ratio on the shorter side is
		// rounded: 4000x3000 against 1620x1215 gives round(3000 / 1215) = 2, so the decoder
		// returns about 2000x1500.
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight); // 高度以适应
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);// 宽度以适应
			}

		}
		
		// 根据原图的长宽比来确认最高的缩放比例
		float p = (float) height / width;
		// For images more than three times taller than wide, the sample size is set back to 1 and
		// then taken from width over screen width with integer division: width 2500 on a 1080
		// screen gives 2, and width 1200 gives 1.
		if (p > 3) { // 长的多，以长的那边做缩放比例
			
			p = height / width;
			inSampleSize =Math.round(inSampleSize/p);
			
			
			// 宽不动，改宽的比例
			inSampleSize =1;
			if (width > dm.widthPixels)
				inSampleSize =Math.round(width / dm.widthPixels);

		}

		// 根据原图的长宽比来确认最高的缩放比例
		p = (float) width / height;
		// Same rule for images more than three times wider than tall, measured against screen
		// height: height 5000 on a 2160 screen gives 2.
		if (p > 3) { // 宽的多，以宽的那边做缩放比例
			p = width / height;
			
			inSampleSize =Math.round(inSampleSize/p);
			// 高不动，改高的比例
			inSampleSize = 1;
			if (height > dm.heightPixels)
				inSampleSize = Math.round(height / dm.heightPixels);
		}
		return inSampleSize;
	}

	private void initHandler(){
		
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every message ends the sending state, whatever its type.
				SendING = false;
				Bundle lmsg=msg.getData();
				switch(msg.what){
				
				case 119: // 网络错误
					notice=new ToastNotice(mContext,Gravity.CENTER,ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					Log.i(TAG,"您的网络不给力呀");
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				case 118: // 登录超时
					notice=new ToastNotice(mContext,Gravity.CENTER,ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				case 202: // 图片上传接口返回
					
					// The reply fields are copied into a PhotoItem tagged with this user's blog id
					// and written to the local database.
					int photoId = lmsg.getInt("PhotoId");
					int userid = lmsg.getInt("userId");
					String URL = lmsg.getString("rURL");  //相对路径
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
					
					//成功之后可以将图片的数据放入本地数据库
					PhotoItem photoitem = new PhotoItem(photoId, content, userid,
							AlbumId, status, createTime, mUrl, URL, blogid,
							CommentCnt, type, fromwhere, OpenComment, OpenView);
					DatabaseHelper dbphoto = new DatabaseHelper(mContext, "zalradex");
					dbphoto.insertPhotoInfo(photoitem);
					dbphoto.close();
					
					// diary、editdiary、bbs、huodong 把上传的图片暂存到会话中
					switch(from){
					case FROM_ADDDIARY:
					case FROM_EDITDIARY:
					case FROM_ADDBBS:
					case FROM_JOINHUODONG:	
						jsession.getDiaryPicTemp().add(photoitem);
						
						break;
					}
					
					// For LISTGALLERY uploadFile is first set to the path just uploaded; otherwise it
					// holds the path last written by saveMyBitmap. That file is renamed.
					if (from == FROM_LISTGALLERY) {
						uploadFile = urlPairs.get(myRestUploadPicNum - 1);
					}
					rePicName(URL);
					
					// Only 202 replies count down; the 118 and 119 branches leave
					// myRestUploadPicNum unchanged.
					myRestUploadPicNum--;
					
					// Gallery example: with three paths, the first two replies start indexes 1 and
					// then 0, and the third brings the count to 0.
					if (from == FROM_LISTGALLERY && myRestUploadPicNum > 0) { // 继续上传下一张
						ImageUploader imageupload = new ImageUploader(
								JSession.getInstance().getCookie(), album_id, 
								mHandler,urlPairs.get(myRestUploadPicNum -1),ModeType.CLASS_NAME.LISTGALLERY);
						if (imageupload != null) {
							Log.i(TAG, "mHandler-----ImageUploader");
							imageupload.execute();
						}
					} 
					// At zero the batch is done: the album id and the new total, photocount plus
					// myAllUploadPicNum (5 + 3 = 8, say), go into b.
					if (myRestUploadPicNum == 0) {
						
						if (dialog != null) {
							dialog.dismiss();
						}

						b.putInt("AlbumId", AlbumId);
						b.putInt("PhotoCount", photocount + myAllUploadPicNum);
						//本地数据库对该相册的图片个数进行修改
						if (from == FROM_LISTGALLERY) {
						// Only the gallery source updates the albums row, writing the same total
						// into its count column.
						ContentValues cv = new ContentValues();
						cv.put("count",photocount + myAllUploadPicNum);  
						DatabaseHelper dbphoto1 = new DatabaseHelper(mContext, "zalradex");
						dbphoto1.update(cv, "albums", "album_id", AlbumId);
						dbphoto1.close();
						}
							
						goBack();
					}
					break;
				}
				
				
			}
			
		};
	}
	
	// 把本地缓存文件重命名为网络地址的MD5
	public void rePicName(String url){  
		
		String md5Url = convertUrlToFileName(url);
		String newPath = Dir + md5Url;
		File newFile = new File(newPath);
		
		File cfile = new File(uploadFile);
		// Nothing is renamed when the working file is gone or a file with the target name already
		// exists.
		if(cfile.exists() && !newFile.exists()){
			cfile.renameTo(newFile);
		}
		
	}
	public String convertUrlToFileName(String url) {
		// The MD5 result is used as a bare file name inside Dir.
		String md5url = MD5Unti.MD5Util.MD5(url);
		return md5url;
	}

	
	/**
	 * 上传完成后按来源跳转回对应界面
	 */
	public void goBack(){
		

		// Each known source sets fromGetPhoto and leaves for its own screen with the shared bundle
		// b; a from value matching no case leaves g null and nothing happens.
		GOTO g = null;

		switch (from) {

		case FROM_LISTMSG:
			b.putBoolean("fromGetPhoto", true);
			g = new GOTO(mContext, ModeType.CLASS_NAME.GETPHOTO, ModeType.CLASS_NAME.LISTMSG, 
					ModeType.GOTO_TYPE.OUT, b);
			break;
		case FROM_LISTGALLERY:
			System.out.println("到这里来了----");
			b.putBoolean("fromGetPhoto", true);
			g = new GOTO(mContext, ModeType.CLASS_NAME.GETPHOTO, ModeType.CLASS_NAME.LISTGALLERY, 
					ModeType.GOTO_TYPE.OUT, b);
			break;
		case FROM_ADDDIARY:
			b.putBoolean("fromGetPhoto", true);
			g = new GOTO(mContext, ModeType.CLASS_NAME.GETPHOTO,ModeType.CLASS_NAME.ADDDIARY,
					ModeType.GOTO_TYPE.OUT,b);
			break;
		case FROM_ADDBBS:
			b.putBoolean("fromGetPhoto", true);
			g = new GOTO(mContext, ModeType.CLASS_NAME.GETPHOTO,ModeType.CLASS_NAME.ADDBBS,
					ModeType.GOTO_TYPE.OUT,b);
			break;
		case FROM_EDITDIARY:
			b.putBoolean("fromGetPhoto", true);
			g = new GOTO(mContext, ModeType.CLASS_NAME.GETPHOTO,ModeType.CLASS_NAME.EDITDIARY,
					ModeType.GOTO_TYPE.OUT,b);
			break;
			
		case FROM_JOINHUODONG:
			b.putBoolean("fromGetPhoto", true);
			g = new GOTO(mContext, ModeType.CLASS_NAME.GETPHOTO,ModeType.CLASS_NAME.JOINHUODONG,
					ModeType.GOTO_TYPE.OUT,b);
			break;
		default:
			break;
		}

		if (g != null) {
			g.go();
		}
	}

}
