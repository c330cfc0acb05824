/*
 * Loads an image whose path arrives in the intent's "info" bundle, shrinks or enlarges it to suit
 * the screen, and lets the user crop it with a CropImageView, with rotation, an optional fixed
 * aspect ratio and guideline modes. onCreate wires the controls, then initExtras loads the bitmap
 * and reads "from" and "Dir", initHandler builds the message handler, and initTitleBar sets the
 * back and save buttons. Saving runs onSaveClicked, then Cropper if needed, then saveOutput, which
 * writes a JPEG to SavePath and posts message 0. The handler answers by starting an ImageUploader
 * that reports back to the same handler; on success it updates JSession, evicts the cached image
 * and leaves the screen. The From code chosen by the caller picks both the upload target and the
 * back destination, and mSaving blocks a second save while one is pending.
 */
package cn.zalradex.image.cropper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.zalradex.R;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.image.ImageUploader;

import com.edmodo.cropper.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {
	/**
	 * Only the two aspect-ratio fields survive recreation; the crop rectangle, rotation and any
	 * cropped bitmap are rebuilt from the intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
		outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so these restored values replace the aspectX/aspectY that
		// initExtras read; only the fields change, and the view keeps the 10:10 ratio initExtras
		// gave it.
		mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
		mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
	}

	private static final String TAG = "CropImage";

	// These are various options can be specified in the intent.
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG; // only
																				// used
																				// with
																				// mSaveUri
	private Uri mSaveUri = null;
	private boolean mScale;
	private boolean mScaleUp = true;

	private String mImagePath;

	/**
	 * It is cleared only on a failed write or on handler codes 118/119; after a successful upload
	 * it stays true.
	 */
	private boolean mSaving = false; // Whether the "save" button is already clicked.

	private Context mContext;

	private ContentResolver mContentResolver;

	private CropImageView cropImageView;
	private Bitmap mBitmap;
	/**
	 * Stays null until Cropper succeeds; onSaveClicked crops on demand when the user saves without
	 * pressing crop first.
	 */
	Bitmap croppedImage;

	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	/**
	 * Using the same value for both sides makes the starting fixed ratio square, 10:10.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_NINETY_LEFT = -90;
	private static final int ROTATE_NINETY_RIGHT = 90;

	/**
	 * Spinner positions passed straight to setGuidelines; position 2 is selected at start, which
	 * matches the setGuidelines(2) call in initExtras.
	 */
	private static final int ON_TOUCH = 1;
	private static final int ON_ALWAYS = 2;

	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

	// Init
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private Button btn_titlebar_option = null;

	private Handler mHandler;

	private JSession jsession;
	private JDialog dialog;
	private boolean uploadING = false;

	private ToastNotice notice;

	/**
	 * Holds the intent's "from" code; 0 or any value not listed here starts no upload and gives
	 * the back button nowhere to go.
	 */
	private int From = 0;
	private final int FROM_SETTING = 1;
	private final int FROM_MODIFYAPPBG = 5;
	private final int FROM_HOME_BLOGHEAD = 2;
	private final int FROM_HOME_USERHEAD = 3;

	Spinner showGuidelinesSpin;
	private String mDir;
	private String SavePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropper);
		jsession = JSession.getInstance();

		mContentResolver = getContentResolver();

		mContext = this;

		// 设置字体
		Typeface mFont = Typeface
				.createFromAsset(getAssets(), "Roboto-Thin.ttf");

		ViewGroup root = (ViewGroup) findViewById(R.id.mylayout);
		setFont(root, mFont);

		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		final SeekBar aspectRatioXSeek = (SeekBar) findViewById(R.id.aspectRatioXSeek);
		final SeekBar aspectRatioYSeek = (SeekBar) findViewById(R.id.aspectRatioYSeek);
		final ToggleButton fixedAspectRatioToggle = (ToggleButton) findViewById(R.id.fixedAspectRatioToggle);
		showGuidelinesSpin = (Spinner) findViewById(R.id.showGuidelinesSpin);

		// The ratio seek bars are usable only while the fixed-ratio toggle is checked, as its
		// listener below enforces.
		aspectRatioXSeek.setEnabled(false);
		aspectRatioYSeek.setEnabled(false);
		showGuidelinesSpin.setSelection(ON_ALWAYS);

		Button rotateButtonLeft = (Button) findViewById(R.id.Button_rotateleft);
		rotateButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cropImageView.rotateImage(ROTATE_NINETY_LEFT);
			}
		});

		Button rotateButtonRight = (Button) findViewById(R.id.Button_rotateright);
		rotateButtonRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cropImageView.rotateImage(ROTATE_NINETY_RIGHT);
			}
		});

		fixedAspectRatioToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						cropImageView.setFixedAspectRatio(isChecked);
						if (isChecked) {
							aspectRatioXSeek.setEnabled(true);
							aspectRatioYSeek.setEnabled(true);
						} else {
							aspectRatioXSeek.setEnabled(false);
							aspectRatioYSeek.setEnabled(false);
						}
					}
				});

		final TextView aspectRatioX = (TextView) findViewById(R.id.aspectRatioX);
		aspectRatioXSeek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// mAspectRatioX is stored before the view is updated, so if setAspectRatio
						// rejects the pair the field still holds the new value, but the label is
						// skipped and the view keeps its old ratio.
						try {
							mAspectRatioX = progress;
							cropImageView.setAspectRatio(progress, mAspectRatioY);
							aspectRatioX.setText(" " + progress);
						} catch (IllegalArgumentException e) {
						}
					}
				});

		final TextView aspectRatioY = (TextView) findViewById(R.id.aspectRatioY);
		aspectRatioYSeek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Mirrors the X listener, pairing the new Y with the last stored X.
						try {
							mAspectRatioY = progress;
							cropImageView.setAspectRatio(mAspectRatioX,
									progress);
							aspectRatioY.setText(" " + progress);
						} catch (IllegalArgumentException e) {
						}
					}
				});

		showGuidelinesSpin
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// The spinner position is used as the guideline mode itself, so the
						// spinner's entries must stay in the same order as the view's modes.
						cropImageView.setGuidelines(pos);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		Button cropButton = (Button) findViewById(R.id.Button_crop);
		cropButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Cropper();
			}
		});
		// initExtras must run before initTitleBar, because the back button's label depends on
		// From, which initExtras sets.
		initExtras();
		initHandler();
		initTitleBar();
	}

	public void Cropper() {
		try {
			// If no usable bitmap was loaded, the NullPointerException is caught and croppedImage
			// keeps its earlier value, null on a first attempt.
			croppedImage = cropImageView.getCroppedImage();

			ImageView croppedImageView = (ImageView) findViewById(R.id.croppedImageView);
			croppedImageView.setImageBitmap(croppedImage);
		} catch (NullPointerException e) {
			notice = new ToastNotice(mContext, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
			notice.Show();
		}
	}

	public void initHandler() {
		// Built on the UI thread, so results that ImageUploader posts here are handled on the main
		// thread, where the dialog and toasts may be touched.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The dialog is dismissed for every message, including code 0; uploadHead then
				// opens a new one, so that order keeps the upload dialog visible.
				Bundle lmsg = new Bundle();
				ImageLoader mImageLoader = ImageLoader.getInstance();
				// Dismiss dialog
				if (dialog != null)
					dialog.dismiss();
				uploadING = false;
				switch (msg.what) {
				// Code 0 comes from saveOutput once the JPEG is written, and starts the upload.
				case 0:
					uploadHead();
					break;
				case 203: // 头像替换
					// The new head URL is saved in the session, and its disk and memory cache
					// entries are dropped so the next load fetches the new image, not a stale
					// copy.
					lmsg = msg.getData();
					jsession.setSelfHead(lmsg.getString("Head"));

					//清除
					String imageUrl = lmsg.getString("Head");
					File imageFile = mImageLoader.getDiskCache().get(imageUrl);
					if (imageFile.exists())
						imageFile.delete();
					MemoryCacheUtils.removeFromCache(imageUrl,
							mImageLoader.getMemoryCache());

					GOTO g1 = new GOTO(mContext, ModeType.CLASS_NAME.CROPIMAGE,
							ModeType.CLASS_NAME.HOME_FRAGMENT,
							ModeType.GOTO_TYPE.OUT);
					g1.go();
					break;
				case 204: // 应用背景替换
					// from=3 is the same value goBack passes when returning to the background
					// screen.
					lmsg = msg.getData();
					lmsg.putInt("from", 3);
					 GOTO g2 = new GOTO(mContext,
					 ModeType.CLASS_NAME.CROPIMAGE,
					 ModeType.CLASS_NAME.MODIFYAPPBG,
					 ModeType.GOTO_TYPE.OUT, lmsg);
					 g2.go();
					break;
				case 205:// 博客头像 和 用户头像替换
					lmsg = msg.getData();
					// arg1 2 means a blog logo and 3 a user head, the same values as
					// FROM_HOME_BLOGHEAD and FROM_HOME_USERHEAD; any other arg1 only navigates
					// home.
					switch (msg.arg1) {
					case 2:// Logo
						String logo = lmsg.getString("Logo");

						jsession.setBlogLogo(logo);

						//清除
						 imageUrl = lmsg.getString("Logo");
						 File imageFile1 = mImageLoader.getDiskCache().get(imageUrl);
						if (imageFile1.exists())
							imageFile1.delete();
						MemoryCacheUtils.removeFromCache(imageUrl,
								mImageLoader.getMemoryCache());

						break;
					case 3:// Head
						String head = lmsg.getString("Head");

						jsession.setSelfHead(head);

						//清除
						String imageUrl1 = lmsg.getString("Head");
						File imageFile2 = mImageLoader.getDiskCache().get(imageUrl1);
						if (imageFile2.exists())
							imageFile2.delete();
						MemoryCacheUtils.removeFromCache(imageUrl1,
								mImageLoader.getMemoryCache());

						break;
					}
					GOTO g3 = new GOTO(mContext, ModeType.CLASS_NAME.CROPIMAGE,
							ModeType.CLASS_NAME.HOME_FRAGMENT,
							ModeType.GOTO_TYPE.OUT);
					g3.go();
					break;
				// Clearing mSaving on network errors and login timeouts lets the user press save
				// again.
				case 119: // network error
					mSaving = false;
					notice = new ToastNotice(mContext, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
					notice.Show();
					break;
				case 118: // login timeout
					mSaving = false;
					notice = new ToastNotice(mContext, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
					notice.Show();
					break;
				default:
					break;
				}
			}
		};
		// calculatePicturesRemaining returns -2 when storage can't be read; that is not -1 but is
		// below 1, so the toast says "Not enough space".
		showStorageToast(this, calculatePicturesRemaining());
	}

	/**
	 * 设置全局字体
	 */
	public void setFont(ViewGroup root, Typeface f) {
		// EditText and Button both extend TextView, so the cast holds; nested groups are walked
		// recursively, and other views are left alone.
		int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView || v instanceof EditText
					|| v instanceof Button) {
				((TextView) v).setTypeface(f);
			} else if (v instanceof ViewGroup) {
				setFont((ViewGroup) v, f);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cropper, menu);
		return true;
	}

	private void initTitleBar() {
		btn_titlebar_back = (Button) findViewById(R.id.titlebar_back);
		btn_titlebar_option = (Button) findViewById(R.id.titlebar_option);

		btn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// Only FROM_MODIFYAPPBG gets the background label; every other From value, 0 included,
		// shows the head label.
		if (From != FROM_MODIFYAPPBG) {
			btn_titlebar_back.setText(getString(R.string.setting_head));
		}else{
			btn_titlebar_back.setText(getString(R.string.setting_background));			
		}

		btn_titlebar_option.setText(getString(R.string.save));
		btn_titlebar_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});
	}

	/**
	 * Static, so it is shared by all instances; it is assigned only when initExtras finds the
	 * "info" bundle.
	 */
	public static DisplayMetrics dm;

	// Save the cropped image and upload it.
	private void onSaveClicked() {
		// mSaving is cleared when writing or uploading the image fails, so save can be retried.
		if (mSaving)
			return;

		// If this crop fails too, croppedImage stays null, compress inside saveOutput throws a
		// NullPointerException, and that catch clears mSaving and shows the toast.
		if (croppedImage == null) {
			Cropper();
		}
		// Set before saveOutput so that its failure paths can clear it again.
		mSaving = true;

		saveOutput(croppedImage);
	}

	private void initExtras() {
		Bundle extras;
		// Without the "info" bundle nothing is loaded: From stays 0, SavePath stays null and the
		// view has no image.
		extras = getIntent().getBundleExtra("info");

		if (extras != null) {
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			mImagePath = extras.getString("image-path");
			// In saveOutput this URI serves only as a check that a source path was given and as
			// the result intent's action; the file is written to SavePath.
			mSaveUri = getImageUri(mImagePath);
			mBitmap = getBitmap(mImagePath);

			// matrixBitmap may replace mBitmap with an enlarged copy, so the view gets the
			// adjusted bitmap.
			if (mBitmap != null)
				matrixBitmap(mBitmap);

			mScale = extras.getBoolean("scale", true);
			mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);

			// The view still starts at 10:10 whatever these hold; they serve as the other side
			// once one seek bar moves.
			mAspectRatioX = extras.getInt("aspectX");
			mAspectRatioY = extras.getInt("aspectY");
			try {
				cropImageView.setImageBitmap(mBitmap);
				cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
						DEFAULT_ASPECT_RATIO_VALUES);
				cropImageView.setGuidelines(2);
				cropImageView.setFixedAspectRatio(true);

				From = extras.getInt("from");
				mDir = extras.getString("Dir");
				// Plain concatenation, so Dir must end with a separator: "/sdcard/app/" gives
				// "/sdcard/app/current.jpg".
				SavePath = mDir + "current" + ".jpg";
			} catch (NullPointerException e) {
				notice = new ToastNotice(mContext, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				notice.Show();
			}
		}
	}

	private void matrixBitmap(Bitmap bm) {
		// 图片高度小于可视高度时放大
		Matrix matrix = new Matrix();

		// The visible height is the screen height minus 165 dp; on a 1920 px screen at density 3
		// that is 1920 − 495 = 1425.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 可视界面高度
		int vHeight = (int) (dm.heightPixels - dm.density * 165);

		// 获取原始图片长宽
		int bWidth = bm.getWidth();
		int bHeight = bm.getHeight();

		// Only images shorter than that height are enlarged; both branches scale by height, so an
		// 800×600 image gets 1425/600 = 2.375 and becomes 1900×1425.
		if (bHeight < vHeight) {
			float scale;
			if (bWidth >= bHeight) {
				scale = vHeight / (float) bHeight;
			} else {
				scale = vHeight / (float) bHeight;
			}
			matrix.postScale(scale, scale);
			// 产生缩放后的Bitmap对象
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bWidth, bHeight,
					matrix, false);
		}
	}

	private void saveOutput(Bitmap croppedImage) {
		// The result intent is set whenever a source path existed, whether or not the write
		// succeeded.
		if (mSaveUri != null) {
			OutputStream outputStream = null;
			Uri saveUri = getImageUri(SavePath);

			try {
				outputStream = mContentResolver.openOutputStream(saveUri);
				if (outputStream != null) {
					// Quality 90 applies to JPEG. The message is queued before finally closes the
					// stream, but it is handled only after this click handler returns, so the file
					// is closed before uploading starts.
					croppedImage.compress(mOutputFormat, 90, outputStream);
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			} catch (IOException ex) {
				mSaving = false;
				notice = new ToastNotice(mContext, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				notice.Show();
			} catch (NullPointerException e) {
				mSaving = false;
				notice = new ToastNotice(mContext, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				notice.Show();
			} finally {
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Bundle extras = new Bundle();
			setResult(RESULT_OK, new Intent(mSaveUri.toString())
					.putExtras(extras));
		} else {
			Log.e(TAG, "not defined image url");
		}
	}

	private Uri getImageUri(String filepath) {
		return Uri.fromFile(new File(filepath));
	}

	private Bitmap getBitmap(String filepath) {
		Bitmap bitmap = null;
		try {
			// 做个优化，并不加载到内存中（只看尺寸）
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight, with no pixel memory allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opts); // 首先调用decodeFile，拿到宽和高，并没有加载到内存中。
			int imageHeight = opts.outHeight;
			int imageWidth = opts.outWidth;

			// 做个优化，根据图片宽度，裁剪后压缩
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width;
			int height;

			// The portrait limit is the screen width times the image's width/height ratio: a
			// 1500×3000 image on a 1080 px-wide screen gets 1080 × 0.5 = 540.
			int dmHeight = (int) (dm.widthPixels * (imageWidth / (float) imageHeight));

			if (imageWidth >= imageHeight) {// 横版图片
				if (imageWidth >= dm.widthPixels) {// 超过屏幕宽
					width = dm.widthPixels;
					height = (int) (width * (imageHeight / (float) imageWidth));
				} else {// 小于屏幕宽
					width = imageWidth;
					height = imageHeight;
				}
			} else {// 竖版图片
				// 计算竖版图片换算后的大小（目标高度）
				if (imageHeight >= dmHeight) {// 超过换算高度
					height = dmHeight;
					width = (int) (height * (imageWidth / (float) imageHeight));
				} else {// 小于换算高度
					width = imageWidth;
					height = imageHeight;
				}
			}

			// For that 1500×3000 image the target is 270×540, which gives a sample size of
			// round(1500/270) = 6. BitmapFactory rounds this down to a power of two, so the image
			// is decoded at one quarter size.
			opts.inSampleSize = calculateInSampleSize(opts, width, height);
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filepath, opts);
		} catch (NullPointerException e) {
			notice = new ToastNotice(mContext, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
			notice.Show();
		}
		return bitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The shorter side sets the factor: a 4000×3000 image with a 1080×810 target gives
		// round(3000/810) = 4; an image already within the target gives 1.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	public void uploadHead() {
		// The dialog stays up until the handler gets any message back from the uploader, or until
		// onPause dismisses it.
		dialog = new JDialog(CropImage.this, "",
				getString(R.string.uploading_head), 0,
				ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
		dialog.show();
		uploadING = true;

		// Blog and user head uploads pass their From value on to the uploader; for any From value
		// not listed, no upload is started.
		switch (From) {
		case FROM_SETTING:
			ImageUploader imageupload = new ImageUploader(jsession.getCookie(),
					mHandler, SavePath, ModeType.CLASS_NAME.SETTING);
			imageupload.execute();
			break;
		case FROM_HOME_BLOGHEAD:
			ImageUploader blogheadupload = new ImageUploader(
					jsession.getCookie(), mHandler, SavePath,
					ModeType.CLASS_NAME.HOME,
					FROM_HOME_BLOGHEAD);
			blogheadupload.execute();
			break;
		case FROM_HOME_USERHEAD:
			ImageUploader uheadupload = new ImageUploader(jsession.getCookie(),
					mHandler, SavePath, ModeType.CLASS_NAME.HOME,
					FROM_HOME_USERHEAD);
			uheadupload.execute();
			break;
		case FROM_MODIFYAPPBG:
			ImageUploader bgupload = new ImageUploader(jsession.getCookie(),
					mHandler, SavePath,
					ModeType.CLASS_NAME.MODIFYAPPBG);
			bgupload.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count means holding the back key triggers goBack only once; the key
		// is consumed even when goBack has no destination.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			goBack();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		GOTO g;
		GOTO gotoa = new GOTO();
		Bundle b = new Bundle();

		// Only FROM_MODIFYAPPBG sends extras, from=3; the settings case passes an empty bundle.
		switch (From) {
		case FROM_SETTING: // Setting
			g = new GOTO(CropImage.this, ModeType.CLASS_NAME.CROPIMAGE,
					ModeType.CLASS_NAME.HOME_FRAGMENT, ModeType.GOTO_TYPE.OUT, b);
			g.go();
			break;
		case FROM_HOME_BLOGHEAD: // 博文头像
			g = new GOTO(CropImage.this, ModeType.CLASS_NAME.CROPIMAGE,
					ModeType.CLASS_NAME.HOME_FRAGMENT, ModeType.GOTO_TYPE.OUT);
			g.go();
			break;
		case FROM_HOME_USERHEAD: // 个人头像
			g = new GOTO(CropImage.this, ModeType.CLASS_NAME.CROPIMAGE,
					ModeType.CLASS_NAME.HOME_FRAGMENT, ModeType.GOTO_TYPE.OUT);
			g.go();
			break;
		case FROM_MODIFYAPPBG: // 应用背景
			b.putInt("from", 3);
			g = new GOTO(CropImage.this, ModeType.CLASS_NAME.CROPIMAGE,
					ModeType.CLASS_NAME.MODIFYAPPBG, ModeType.GOTO_TYPE.OUT, b);
			g.go();
			break;
		default:
			break;
		}
	}

	public static void showStorageToast(Activity activity) {
		showStorageToast(activity, calculatePicturesRemaining());
	}

	/**
	 * Display a toast about storage.
	 * 
	 * @param activity
	 *            Activity context.<br>
	 * @param remaining
	 *            Number of remaining pictures (-1 indicates no SD card),
	 *            negative if no storage
	 */
	public static void showStorageToast(Activity activity, int remaining) {
		String noStorageText = null;
		// -1 means no external storage; the text then tells a card still being checked apart from
		// a missing one.
		if (remaining == -1) {
			if (Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState())) {
				noStorageText = "Preparing card";
			} else {
				noStorageText = "No storage card";
			}
		} else if (remaining < 1) {
			noStorageText = "Not enough space";
		}

		if (noStorageText != null) {
			Toast.makeText(activity, noStorageText, Toast.LENGTH_SHORT).show();
		}
	}

	public static final int NO_STORAGE_ERROR = -1;

	public static final int CANNOT_STAT_ERROR = -2;

	/**
	 * Assuming 400K per picture.
	 */
	public static int calculatePicturesRemaining() {
		// Free bytes divided by 400,000: 2,000,000 free blocks of 4096 bytes give 8,192,000,000 /
		// 400,000 = 20,480 pictures. The method returns -2 when stat fails and never returns -1.
		try {
			String storageDirectory = Environment.getExternalStorageDirectory()
					.toString();
			StatFs stat = new StatFs(storageDirectory);
			// The product is taken in float, so block count times block size cannot overflow an
			// int.
			float remaining = ((float) stat.getAvailableBlocks() * (float) stat
					.getBlockSize()) / 400000F;
			return (int) remaining;
		} catch (Exception ex) {
			return CANNOT_STAT_ERROR;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The field is nulled after dismissal, so the handler's null check skips it if a result
		// arrives after the pause.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both bitmaps are recycled here, so no code may draw them once the activity is destroyed.
		if (mBitmap != null) {
			mBitmap.recycle();
			System.out.println("释放");
		}
		if (croppedImage != null) {
			croppedImage.recycle();
		}
	}
}
