/*
 * Builds the app's home screen. onCreate copies login, profile, image-folder and density values
 * from the JSession singleton into fields, then wires up the main layout, a sliding menu on the
 * right, a message handler and a six-icon grid. Grid icons do not navigate directly: each one
 * posts a message to mHandler, which checks the user's status and either shows a
 * complete-your-info dialog or opens the matching screen. Tapping a header image opens a popup
 * menu; the chosen option is kept in popType and later passed, with hDir, to ActivityResult when
 * the photo activity returns.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.data.ActivityResult;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.data.ModeType.HOME_BUTTON_TYPE;
import cn.zalradex.data.ModeType.POPMENU_BUTTON_TYPE;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.lockscreen.LockPatternUtils;
import cn.zalradex.popmenu.MenuItem;
import cn.zalradex.popmenu.PopupMenu;
import cn.zalradex.webview.Help;
import cn.zalradex.webview.OfficalNews;
import cn.zalradex.webview.OfficalVideo;
import cn.zalradex.webview.OurZone;
import cn.zalradex.webview.aiTaobao;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Activity that hosts the home grid, the sliding menu and the header images. The dialog, sdialog
 * and menu fields hold whichever popups are showing, so the handler and onPause can dismiss them.
 */
public class Home extends Activity {
	private final static String TAG = "Home";
	/**
	 * Session cookie, copied once in onCreate and passed to the zone page in handler case 6.
	 */
	private String Cookies = null;
	/**
	 * Starts as the session's blog domain and is replaced by the database value each time grid
	 * item 6 is pressed.
	 */
	private String BlogDomain;
	private MenuAdapter mAdapter;
	private GridView menuView;
	private PopupMenu menu;
	private Context mContext;
	private Button btnExit;
	private Button btnLock;
	private Button btnRegister;
	private Button btnSetting;
	private Button btnVideo;
	private Button btnGift;
	private Button btnManual;
	private Button btnMenuBaike;
	private Button btnCheckUpdate;
	private Button btnNews;
	private JDialog dialog;
	private ShowDialog sdialog;
	private Handler mHandler;
	private JSession jsession;
	/**
	 * Set to true by the sliding menu's opened listener and to false by its closed listener.
	 */
	private boolean slidingmenu_Open;
	private String selfhead = null;
	private String ta_head = null;
	private ImageView pull_indicator_home;
	private ImageView imgHomehead;
	private ImageView imgUserHead;
	private ImageView imgblogHead;
	private int ta_id = 0;
	private int blog_id = 0;
	private int userId = 0;
	private int usergender = 0;
	private int userStatus = 0;
	/**
	 * The four folder paths come from jsession.getDir(1) through getDir(4) in onCreate. spDir is
	 * used for the app background, and hDir is used for head images and for photo results.
	 */
	private String pDir = null;
	private String spDir = null;
	private String vDir = null;
	private String hDir = null;
    private ImageLoader mImageLoader;
    private String blogHead;
    /**
     * The header popup option that was chosen; chosePhoto sets it and onActivityResult reads it.
     */
    private POPMENU_BUTTON_TYPE popType;
    private ToastNotice notice;
    private float Dms;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		setContentView(R.layout.activity_home);
		
		// Shared loader singleton; loadImageU prepares it for a folder before each display.
		mImageLoader = ImageLoader.getInstance();
		
	    // Every session value is copied here, before initViews runs, because initViews reads
	    // jsession, spDir, hDir, blogHead and userId.
	    jsession = JSession.getInstance();
	    Cookies = jsession.getCookie();
	    userId = jsession.getuserId();
	    userStatus = jsession.getUserStatus();
	    usergender = jsession.getuserGender();
	    selfhead = jsession.getSelfHead();
	    ta_head = jsession.getTaHead();
	    ta_id = jsession.gettaId();
	    blog_id = jsession.getblogId();
	    BlogDomain = jsession.getBlogDomain();
	    userStatus = jsession.getUserStatus();
	    Dms = jsession.getDensity();
	    
	    pDir = jsession.getDir(1);
	    spDir = jsession.getDir(2);
	    vDir = jsession.getDir(3);
	    hDir = jsession.getDir(4);
	    blogHead = jsession.getBlogLogo();
		
		// initViews must run before the adapter setup below because it assigns menuView. The
		// sliding menu is attached after setContentView so that it wraps the layout already
		// inflated.
		initViews();
		
		initSlidingMenu();
		
		// mHandler must exist before any grid icon is tapped, because every icon's listener posts
		// to it.
		initHandler();

		mAdapter = new MenuAdapter(mContext);
		menuView.setAdapter(mAdapter);
		
		// Install runs last, once all views and the handler exist; it may move straight on to the
		// lock screen.
		Install();
	}

	/**
	 * init AppUpdate function
	 */
	private void initUpdate(){
		// Registers the update listener. onResume calls this, so the listener is set again each
		// time the screen returns to the front. The popup appears automatically, and checks run on
		// any network rather than only on wifi.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status 0 shows the update dialog and statuses 1 to 3 each show a short toast;
				// any other status does nothing. The toasts and the dialog use the JSession
				// instance as their context.
				switch (updateStatus) {
		        case 0: // has update
		        	UmengUpdateAgent.showUpdateDialog(JSession.getInstance(), updateInfo);
		            break;
		        case 1: // has no update
		            Toast.makeText(JSession.getInstance(), "没有更新", Toast.LENGTH_SHORT)
		                    .show();
		            break;
		        case 2: // none wifi
		            Toast.makeText(JSession.getInstance(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
		                    .show();
		            break;
		        case 3: // time out
		            Toast.makeText(JSession.getInstance(), "超时", Toast.LENGTH_SHORT)
		                    .show();
		            break;
		        }
			}
		});
	}
	
	/**
	 * init SlidingMenu
	 */
	private void initSlidingMenu() {

		// Inside this method, this local SlidingMenu hides the PopupMenu field that is also named
		// menu, so the indicator's toggle below acts on the sliding menu.
		final SlidingMenu menu = new SlidingMenu(mContext);
		// The menu slides in from the right and can be dragged from anywhere on the screen.
		menu.setMode(SlidingMenu.RIGHT);
		// 设置触摸屏幕的模式
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		// 设置滑动菜单视图的宽度
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出效果的值
		menu.setFadeDegree(0.35f);
		menu.setFadeEnabled(false);
		// attachToActivity
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.slidingmenu_home);

		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				slidingmenu_Open = false;
			}
		});
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				slidingmenu_Open = true;
			}
		});
		
		// These lookups search the sliding menu, which holds the slidingmenu_home layout set
		// above, not the home layout.
		btnExit = (Button) menu.findViewById(R.id.exit);
		btnLock = (Button) menu.findViewById(R.id.lock);
		btnSetting = (Button) menu.findViewById(R.id.setting);
		btnGift = (Button) menu.findViewById(R.id.gift);
		btnCheckUpdate = (Button) menu.findViewById(R.id.update);
		btnManual = (Button) menu.findViewById(R.id.manual);
		btnMenuBaike = (Button) menu.findViewById(R.id.menu_baike);
		btnNews = (Button) menu.findViewById(R.id.offical_notice);

		// Opens help with the current session cookie and from = 0, then finishes Home so it leaves
		// the back stack.
		btnManual.setOnClickListener(new OnClickListener() { //help manual

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, Help.class);
				i.putExtra("cookies",jsession.getCookie());
				i.putExtra("from", 0);
				startActivity(i);
				overridePendingTransition(R.anim.push_leftin,
		                R.anim.push_leftout);
				finish();
			}
		});
		
		btnMenuBaike.setOnClickListener(new OnClickListener() { //列表类别目录
			@Override
			public void onClick(View v) {
				GOTO g = new GOTO(mContext, CLASS_NAME.HOME, CLASS_NAME.LISTCOMMUNITY_BAIKE, GOTO_TYPE.IN);
				g.go();
			}
		});
		
		// When the blog status is -99, the settings button shows the invite text instead; clicking
		// it still opens Setting.
		if(jsession.getBlogStatus() == -99){
			btnSetting.setText(getString(R.string.setting_invite));
		}
		
		btnCheckUpdate.setOnClickListener(new OnClickListener() { //check appupdate

			@Override
			public void onClick(View v) {
				// The result reaches the listener registered in initUpdate.
				UmengUpdateAgent.forceUpdate(JSession.getInstance());
			}
		});
		
		btnGift.setOnClickListener(new OnClickListener() { //goto aitaobao

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, aiTaobao.class);
				startActivity(i);
			}
		});
		
		btnNews.setOnClickListener(new OnClickListener() { //offical notice html

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, OfficalNews.class);
				startActivity(i);
			}
		});
		
		btnLock.setOnClickListener(new OnClickListener() { //handle lockscreen

			@Override
			public void onClick(View v) {
				GOTO g = new GOTO(mContext, CLASS_NAME.HOME, CLASS_NAME.LOCKSCREEN, GOTO_TYPE.IN);
				g.go();
			}
		});
		
		btnExit.setOnClickListener(new OnClickListener() { //Exit handle

			@Override
			public void onClick(View v) {
				// The two-button confirm dialog is stored in the field so the handler and onPause
				// can dismiss it. Confirm dismisses the dialog first and then calls Exit, which
				// ends the process.
				dialog = new JDialog(mContext, getResources().getString(
						R.string.EXIT_NOTICE), getResources().getString(
						R.string.EXIT_NOTICE_WITHOUTMSG), 0,
						DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
				dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(getResources().getString(R.string.EXIT_NOTICE_CONFRIM));
				dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Exit();
					}
				});
				dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		// Like the help button, Setting replaces Home: the slide-in animation runs and Home
		// finishes.
		btnSetting.setOnClickListener(new OnClickListener() { //open setting page
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, Setting.class));
				overridePendingTransition(R.anim.push_leftin, R.anim.push_leftout);
				finish();
			}
		});

		// The indicator lives in the home layout; tapping it opens or closes the sliding menu with
		// animation.
		pull_indicator_home = (ImageView) findViewById(R.id.pull_indicator_home);
		pull_indicator_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle(true);
			}
		});
	}

	/**
	 * init home views
	 */
	private void initViews() {
		menuView = (GridView) findViewById(R.id.gridmenuview);
		imgHomehead = (ImageView) findViewById(R.id.home_head);
		imgUserHead = (ImageView) findViewById(R.id.userhead);
		imgblogHead = (ImageView) findViewById(R.id.bloglogo);
		
		btnVideo = (Button) findViewById(R.id.btn_video);
		// Opens the video page on top of Home without finishing it.
		btnVideo.setOnClickListener(new OnClickListener() { //open official video page

			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mContext, OfficalVideo.class);
				startActivity(i);
			}
		});
		// The register button appears only when the session's TaTel equals one of these two fixed
		// values. The null check comes first because calling equals on a null TaTel would throw.
		if(jsession.getTaTel() != null && (jsession.getTaTel().equals("10000000002") || jsession.getTaTel().equals("10000000001")) ){
			btnRegister = (Button) findViewById(R.id.home_register);
			// 0 is View.VISIBLE.
			btnRegister.setVisibility(0);
			btnRegister.setOnClickListener(new OnClickListener(){ //go to register activity

				@Override
				public void onClick(View v) {
					GOTO g = new GOTO(mContext, CLASS_NAME.HOME, CLASS_NAME.REGISTER, GOTO_TYPE.OUT);
					g.go();
				}
				
			});
		}
		// loadAppBg's result replaces this empty Bundle. If the result is null, no background is
		// loaded and the layout's own image stays.
		Bundle bsetting = new Bundle();
		bsetting = SettingKeyValue.getInstance().loadAppBg(mContext);
		
		if(bsetting != null){
		   String bg_rurl = bsetting.getString("bg_rurl");
		   loadImageU(bg_rurl,spDir,imgHomehead);
		   
		}
		// If there is no logo, or the logo string is shorter than 10 characters, the built-in
		// blog_logo drawable is used instead.
		if(blogHead != null && blogHead.length() >= 10){
            
			loadImageU(blogHead,hDir,imgblogHead);
			
		}else{
			imgblogHead.setImageResource(R.drawable.blog_logo);
		}
		
		
		
		// The user's head image loads only when getHead returns a value; otherwise the view keeps
		// its layout image.
		String uhead = jsession.getHead(userId);
	   
	    if(imgUserHead != null && uhead != null){
	    	loadImageU(uhead,hDir,imgUserHead);
	    } 
	    
		// Both head images open the same two-item popup, and either choice goes to chosePhoto with
		// the item's POPMENU_BUTTON_TYPE. Any popup already showing is dismissed first, so only
		// one is open at a time.
		imgblogHead.setOnClickListener(new OnClickListener() { //show blog head option menu

			@Override
			public void onClick(View v) { //do blog head option
				if (menu != null)
					menu.dismiss();
				menu = new PopupMenu(mContext,
						ModeType.PopType.BLOG_HEAD);
				menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {

					@Override
					public void onItemSelected(MenuItem item) {
						chosePhoto(item.getItemId());
					}
				});
				menu.add(POPMENU_BUTTON_TYPE.CHANGE_BLOGHEAD,
						R.string.modify_bloglogo).setIcon(
						getResources().getDrawable(R.drawable.pop_bloglogo));
				menu.add(POPMENU_BUTTON_TYPE.CHANGE_USERHEAD,
						R.string.pop_userhead).setIcon(
						getResources().getDrawable(R.drawable.pop_fromalbum));
				menu.show(v);
			}
		});
		
		// This is the same menu as for the blog logo, so the chosen option decides what is
		// changed, not the image that was tapped.
		imgUserHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) { //do user's head option
				if (menu != null)
					menu.dismiss();
				menu = new PopupMenu(mContext,
						ModeType.PopType.BLOG_HEAD);
				menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {

					@Override
					public void onItemSelected(MenuItem item) {
						chosePhoto(item.getItemId());
					}
				});
				menu.add(POPMENU_BUTTON_TYPE.CHANGE_BLOGHEAD,
						R.string.modify_bloglogo).setIcon(
						getResources().getDrawable(R.drawable.pop_bloglogo));
				menu.add(POPMENU_BUTTON_TYPE.CHANGE_USERHEAD,
						R.string.pop_userhead).setIcon(
						getResources().getDrawable(R.drawable.pop_fromalbum));
				menu.show(v);
			}
		});
		
		// The background popup has a single item. Only FROMSYSTEM is handled; it sends from = 1 to
		// the background screen.
		imgHomehead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {  //do app bg option
				if (menu != null)
					menu.dismiss();
				menu = new PopupMenu(mContext,
						ModeType.PopType.HOME_HEAD);
				menu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {

					@Override
					public void onItemSelected(MenuItem item) { //do this job
						Bundle b = new Bundle();
						if (item.getItemId() == POPMENU_BUTTON_TYPE.FROMSYSTEM) {
							b.putInt("from", 1); //from system bg
							GOTO g = new GOTO(mContext, CLASS_NAME.HOME,
									CLASS_NAME.MODIFYAPPBG, GOTO_TYPE.IN,
									b);
							g.go();
						}
					}
				});
				menu.add(POPMENU_BUTTON_TYPE.FROMSYSTEM,
						R.string.pop_change_appbg).setIcon(
						getResources().getDrawable(R.drawable.pop_fromsystem));
				menu.show(v);
			}
		});
	}

	/**
	 * load image into view
	 * 
	 * @param url
	 * @param dir
	 * @param img
	 */
	private void loadImageU(String url, String dir, ImageView img) {
		// A null or empty URL returns before the loader is touched, leaving the view's current
		// image in place.
		if(url == null || url.length() <=0){
			return; 
		}
        // The loader is prepared with the folder on each call, before display, because callers
        // pass different folders (spDir for the background, hDir for heads).
        jsession.initImageLoader(mContext,dir);
        // Failed loads show nophoto. The view is cleared before loading, the image is cached on
        // disk, scaled exactly, decoded as RGB_565 (2 bytes per pixel instead of 4), and drawn
        // with 20-pixel rounded corners.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.nophoto)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
        
        // An OutOfMemoryError thrown while starting the display is caught and printed, so the
        // screen keeps running.
        try {
				mImageLoader.displayImage(url,img,options,
						new SimpleImageLoadingListener() {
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
						default:
							break;
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}
				});
        }catch(OutOfMemoryError e){
			e.printStackTrace();
		}

	}
	/**
	 * init handler
	 */
	private void initHandler() {
		// The handler is created on the main thread, so handleMessage runs there and may touch
		// views and start activities.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Any dialog left open from an earlier message is dismissed before the new message
				// is handled, so dialogs do not stack.
				if (dialog != null) {
					dialog.dismiss();
				}
				
				if (sdialog != null) {
					sdialog.dismiss();
				}
				
				switch (msg.what) {
					case 100200:  //home menu item clicked
						// Users with status 2 or 3 are blocked from items 1, 2, 3, 5 and 6 and
						// shown the complete-info notice, but item 4 still opens. For example,
						// status 3 with arg1 5 shows the notice, while status 3 with arg1 4 opens
						// the community list.
						if((userStatus == 2 || userStatus == 3) && (msg.arg1 == 1 || msg.arg1 == 2 || msg.arg1 == 3 || msg.arg1 == 5 || msg.arg1 == 6)){
							showAddInfoNotice();
							
						}else{
							// arg1 is the item number set by the adapter's listeners: 1 messages,
							// 2 diary, 3 album, 4 community, 5 notes, 6 zone.
							switch (msg.arg1) { // do new activity logic
								case 1:
									GOTO g = new GOTO(mContext, CLASS_NAME.HOME, CLASS_NAME.LISTMSG, GOTO_TYPE.IN);
									g.go();
									break;
								case 2:
									g = new GOTO(mContext, CLASS_NAME.HOME,	CLASS_NAME.LISTDIARY, GOTO_TYPE.IN);
									g.go();
									break;
								case 3:
									g = new GOTO(mContext, CLASS_NAME.HOME,	CLASS_NAME.LISTALBUM, GOTO_TYPE.IN);
									g.go();
									break;
								case 4:
									g = new GOTO(mContext, CLASS_NAME.HOME,	CLASS_NAME.LISTCOMMUNITY, GOTO_TYPE.IN);
									g.go();
									break;
								case 5:
									g = new GOTO(mContext, CLASS_NAME.HOME, CLASS_NAME.LISTNOTE, GOTO_TYPE.IN);
									g.go();
									break;
								case 6:
									// The table name, column, blog_id and key name go to
									// DatabaseHelper.getValue, and the result overwrites
									// BlogDomain on every press. The helper is closed right after.
									DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
									BlogDomain = db.getValue("blogs", "blog_domain", blog_id, "blog_id");
									db.close();
									// A non-empty domain opens the zone page with the domain and
									// cookie; otherwise a dialog offers to go and set the domain.
									if(BlogDomain != null && BlogDomain.length() >0){
										Intent i = new Intent(mContext,OurZone.class);
										i.putExtra("blog_domain", BlogDomain);
										i.putExtra("cookies", Cookies);
										startActivity(i);
										overridePendingTransition(R.anim.push_leftin, R.anim.push_leftout);
									}else{
										String title = getString(R.string.blogdomain_isnotexist);
										String content = "";
										dialog = new JDialog(mContext, title, content, 0, DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
										// The button text is the setting string joined to the
										// blogdomain string.
										dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.setting)+ getString(R.string.blogdomain));
										dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												GOTO g = new GOTO(mContext,CLASS_NAME.HOME,CLASS_NAME.MODIFYDOMAIN,GOTO_TYPE.IN);
												g.go();
											}
										});
										dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
										dialog.show();
									}
									break;
								default:
									break;
							}
						}
						break;
					
					default:
						break;
	
				}
			}
		};
	}
	
	/**
	 * Descrption: shows a notice asking the user to complete the personal
	 * 			information and opens the register page on confirm
	 *@return: void
	 */
	private void showAddInfoNotice() {
		// The dialog is stored in the field so a later handler message or onPause can dismiss it.
		String title = getString(R.string.userinfo_isnotcompletive);
		String content = getString(R.string.userinfo_needtoaddinfo);
		dialog = new JDialog(mContext, title, content, 0, DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
		dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.userinfo_toaddinfo));
		dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The register screen receives the session's OpenId and AccessToken in this
				// Bundle.
				Bundle b = new Bundle();
				b.putString("OpenId", jsession.getOpenId());
				b.putString("AccessToken", jsession.getAccessToken());
				GOTO g = new GOTO(mContext,CLASS_NAME.HOME,CLASS_NAME.REGISTER,GOTO_TYPE.IN,b);
				g.go();
			}
		});
		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}

	/**
	 * Start push service, check for updates and show the lockscreen if locked
	 */
	private void Install() {

		// Push work starts only while the session reports it is not online, so creating Home again
		// does not start it a second time.
		if(!jsession.xgPushOnline)jsession.startPushWork();
		jsession.UpdateCheck(mContext);
		//check lockscreen status
		LockPatternUtils lockPatternUtils = new LockPatternUtils(mContext);
		// When a lock pattern is active, the lock screen opens right after Home is built.
		if(lockPatternUtils.isLocking()){
			GOTO g = new GOTO(mContext,CLASS_NAME.HOME,CLASS_NAME.LOCKSCREEN,GOTO_TYPE.IN);
			g.go();
		}
	}

	/**
	 * activity exit
	 */
	public void Exit() {
		// Session cleanup through the database helper runs before finish. System.exit(0) then ends
		// the whole process, not just this activity.
		DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
		db.exitSystem();
		db.close();
		finish();
		System.exit(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resumes analytics tracking for this activity, paired with the pause call in onPause.
		MobclickAgent.onResume(this);
		initUpdate();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Both dialogs are dismissed and cleared so none stays attached to a paused window. The
		// popup menu is dismissed but its reference is kept; the next header tap dismisses it
		// again before creating a new one.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		if(sdialog != null){
			sdialog.dismiss();
			sdialog = null;
		}
		if (menu != null) {
			menu.dismiss();
		}
	}
	
	/**
	 * Description: remember the chosen option and open the photo source dialog
	 * @param type
	 * @return void
	 */
	public void chosePhoto(POPMENU_BUTTON_TYPE type) { // use album or take photo
		// popType must be set here before the photo flow returns, because onActivityResult passes
		// it, with hDir, to ActivityResult.
		popType = type;
		sdialog = new ShowDialog(mContext, DIALOG_TYPE.TAKE_PHOTO,CLASS_NAME.HOME);
		sdialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to ActivityResult first, whatever its requestCode; the superclass call
		// comes after.
		ActivityResult ar = new ActivityResult(mContext, CLASS_NAME.HOME, hDir, popType);
		ar.execResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// MenuAdapter
	class MenuAdapter extends BaseAdapter {
		private Context mContext;
		private String[] iconTexts;//gridView text
		/**
		 * Order matters: position i shows iconTexts[i] and mList[i], so the string array must list
		 * its labels in this same order.
		 */
		private HOME_BUTTON_TYPE[] mList = { //grideView icon and text mapping
			HOME_BUTTON_TYPE.GOTOCHAT,
			HOME_BUTTON_TYPE.GOTODIARY, 
			HOME_BUTTON_TYPE.GOTOALBUM,
			HOME_BUTTON_TYPE.GOTOQWEN, 
			HOME_BUTTON_TYPE.GOTONOTE,
			HOME_BUTTON_TYPE.GOTOJZONE
		};
		private int count = 0;
		int iconPadding;
		int iconWidth;
		int iconMargin;

		public MenuAdapter(Context ctx) {
			mContext = ctx;
			iconTexts = getResources().getStringArray(R.array.home_icontext);
			// Sizes come from the screen width dmW and the density. For example, dmW 1080 with
			// density 3 gives iconPadding 21, iconWidth 216, a cell width of (1080 - 300) / 3 =
			// 260 and an iconMargin of (260 - 216) / 2 = 22.
			final float scale = getResources().getDisplayMetrics().density;
			iconPadding = (int) (7 * scale);
			int dmW = JSession.getInstance().getDMW();
			// This is integer division, so a remainder is dropped; for example, 1082 / 5 gives
			// 216.
			iconWidth = (int) (dmW / 5);
			int convertViewWidth = (int) (dmW - 100*scale) / 3;
			iconMargin = (convertViewWidth - iconWidth) / 2;
		}

		@Override
		public int getCount() { // 取得Item数
			return  mList.length;
		}

		@Override
		public Object getItem(int position) { // 取得Item
			return null;
		}

		@Override
		public long getItemId(int position) { // 取得ItemId
			// The id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { // 取得Item实例
			TextView text = null;
			ImageView icon = null;
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.item_grid_homemenu,
								null);
				text = (TextView) convertView.findViewById(R.id.iconText);
				icon = (ImageView) convertView.findViewById(R.id.icon);
			} else {
				convertView = getLayoutInflater()
						.inflate(R.layout.item_grid_homemenu,
								null);
				text = (TextView) convertView.findViewById(R.id.iconText);
				icon = (ImageView) convertView.findViewById(R.id.icon);
			}

			// The icon's parent in item_grid_homemenu must be a RelativeLayout, or this cast
			// throws. Icons are made square at iconWidth, with margins on the left, top and right
			// but none at the bottom.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			
			lp.width = iconWidth;
			lp.height = iconWidth;
			lp.setMargins(iconMargin, iconMargin, iconMargin, 0);
			// iconTexts needs at least six entries, or this index throws for the later positions.
			text.setText(iconTexts[position]);

			if (mList.length > 0) {
				HOME_BUTTON_TYPE type = mList[position];
				// Each case sets the icon image and a listener that sends what = 100200 with arg1
				// set to its item number, from 1 for GOTOCHAT through 6 for GOTOJZONE.
				switch (type) {
				case GOTOCHAT:
					icon.setImageResource(R.drawable.menu_home_gotochat);
					icon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = 100200;
							msg.arg1 = 1;
							// A new Message is built on every tap; the handler reads only what and
							// arg1.
							mHandler.sendMessage(msg);
						}
					});
					break;
				case GOTODIARY:
					icon.setImageResource(R.drawable.menu_home_gotodiary);
					icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = 100200;
							msg.arg1 = 2;
							mHandler.sendMessage(msg);
						}

					});
					break;
				case GOTOALBUM:
					icon.setImageResource(R.drawable.menu_home_gotoalbum);
					icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = 100200;
							msg.arg1 = 3;
							mHandler.sendMessage(msg);
						}

					});
					break;
				case GOTOQWEN:
					icon.setImageResource(R.drawable.menu_home_gotoqwen);
					icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = 100200;
							msg.arg1 = 4;
							mHandler.sendMessage(msg);
						}

					});
					break;
				case GOTONOTE:
					icon.setImageResource(R.drawable.menu_home_gotonote);
					icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = 100200;
							msg.arg1 = 5;
							mHandler.sendMessage(msg);
						}

					});
					break;
				case GOTOJZONE:
					icon.setImageResource(R.drawable.menu_home_jzone);
					icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Message msg = new Message();
							msg.what = 100200;
							msg.arg1 = 6;
							// Item 6 leads to the handler's branch that looks up the blog domain.
							mHandler.sendMessage(msg);
						}

					});
					break;
				default:
					break;
				}
			} else {
				convertView = null;
			}
			return convertView;
		}
	}
	
}
