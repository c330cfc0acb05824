/*
 * Builds the home screen. initView inflates the layout, loads the background, blog logo and user
 * avatar images, and attaches the click listeners. initData then creates the message handler,
 * fills the six-item icon grid and runs the startup checks. Each grid icon posts a message with
 * what 100200 and an arg1 from 1 to 6 to mHandler, which either asks the user to complete their
 * info or navigates to the matching screen. Tapping a head image opens a popup menu; picking an
 * item records popType and shows a photo dialog, and onActivityResult later hands that popType to
 * ActivityResult. The fields menu, dialog and sdialog hold the current popup and dialogs, so
 * onPause and later taps can dismiss them.
 */
package cn.zalradex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import cn.zalradex.data.ModeType.POPMENU_BUTTON_TYPE;
import cn.zalradex.data.ModeType.PopType;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.lockscreen.LockPatternUtils;
import cn.zalradex.popmenu.MenuItem;
import cn.zalradex.popmenu.PopupMenu;
import cn.zalradex.setting.ModifyAppBg;
import cn.zalradex.webview.OfficalVideo;
import cn.zalradex.webview.OurZone;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class HomeContentFragment extends BaseFragment{
	
	private GridView menuView;
	private MenuAdapter mAdapter;
	/**
	 * The three header images are both display targets and click targets; pull_indicator_home
	 * toggles the side menu of the hosting activity.
	 */
	private ImageView imgHomehead,imgblogHead,imgUserHead,pull_indicator_home;
	private Button btnVideo;
	private Button btnRegister;
	private Handler mHandler;
	/**
	 * Request code passed with the intent that launches the ModifyAppBg screen.
	 */
	public static final int MODIFY_APPBG_REQUEST_CODE = 666;
	/**
	 * The popup item that led to the photo dialog, set by chosePhoto and read in onActivityResult
	 * so the result is handled for the item the user picked.
	 */
	private ModeType.POPMENU_BUTTON_TYPE popType;
	private ShowDialog sdialog;
	/**
	 * The one popup built by the head-image taps; each tap dismisses the previous popup before
	 * replacing it.
	 */
	private PopupMenu menu;

	@Override
	public View initView(LayoutInflater inflater){
		// Inflated with no parent and not attached, so the caller attaches the returned view.
		View view = inflater.inflate(R.layout.activity_home, null,false);
		menuView = (GridView) view.findViewById(R.id.gridmenuview);
		imgHomehead = (ImageView) view.findViewById(R.id.home_head);
		imgUserHead = (ImageView) view.findViewById(R.id.userhead);
		imgblogHead = (ImageView) view.findViewById(R.id.bloglogo);
		btnVideo = (Button)view.findViewById(R.id.btn_video);
		pull_indicator_home = (ImageView)view.findViewById(R.id.pull_indicator_home);//侧边栏打开按钮
		/**
		 * 仅允许指定号码的用户发送注册邀请
		 */
		if(jsession.getTaTel() != null){
			// Only a session whose TaTel equals one of these two strings gets the register button
			// made visible and given a listener; any other value, or null, skips it.
			if(jsession.getTaTel().equals("10000000002") || jsession.getTaTel().equals("10000000001")){
				btnRegister = (Button)view.findViewById(R.id.home_register);
				btnRegister.setVisibility(View.VISIBLE);
				btnRegister.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Goes OUT from the home fragment to the register screen, unlike the IN
						// transitions used by the grid.
						GOTO g = new GOTO(mContext,ModeType.CLASS_NAME.HOME_FRAGMENT,ModeType.CLASS_NAME.REGISTER,ModeType.GOTO_TYPE.OUT);
						g.go();
					}
					
				});				
			}
		}
			
		Bundle bsetting = new Bundle();		
		
		// The Bundle created just above is replaced by this call; when it returns null,
		// imgHomehead keeps its layout image.
		bsetting = SettingKeyValue.getInstance().loadAppBg(mContext);//load user app backgroud
		if(bsetting != null){
			String bg_rurl = bsetting.getString("bg_rurl");
			// The URL stored under bg_rurl is loaded into the header image using spDir.
			loadImageU(bg_rurl,spDir,imgHomehead);
		}
		
		// A blogHead that is null or shorter than ten characters counts as absent, and the bundled
		// blog logo is shown instead.
		if(blogHead != null && blogHead.length() >= 10)
			loadImageU(blogHead,hDir,imgblogHead);
		else
			imgblogHead.setImageResource(R.drawable.blog_logo);
		
		// The avatar is loaded only when the session returns a head for userId; otherwise the
		// layout image stays.
		String uhead = jsession.getHead(userId);
		if(imgUserHead != null && uhead != null){
			loadImageU(uhead,hDir,imgUserHead);
		}
		
		// Listeners are attached last, after every view field above has been looked up.
		setListener();
 		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The analytics resume call pairs with the pause call in onPause.
		MobclickAgent.onResume(mContext);
		// The update listener and settings are set again on every resume.
		initUpdate();

	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
	    //claim host class first,then the store dir
	    ActivityResult ar = new ActivityResult(mContext,CLASS_NAME.HOME,hDir,popType);
	    ar.execResult(requestCode,resultCode,data);

	    // The base class handles the result after the shared ActivityResult step.
	    super.onActivityResult(requestCode, resultCode, data);
  
	}
	  
	
	private void setListener(){
		
		// The toggle casts mActivity, so a host other than Home_Fragment_Activity makes the tap
		// throw ClassCastException.
		pull_indicator_home.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//侧边栏打开按钮 添加的点击事件
				((Home_Fragment_Activity)mActivity).getSlidingMenu().toggle();
			}
			
		});
		
		btnVideo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the video web page activity with no extras.
				Intent i = new Intent();
				i.setClass(mContext,OfficalVideo.class);
				startActivity(i);
			}
			
		});

		imgblogHead.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {			
    		    // Dismissing the old popup first keeps at most one of these popups open.
    		    if(menu != null)
    		    	menu.dismiss();		
    		    menu = new PopupMenu(mContext,PopType.BLOG_HEAD);  
    		    menu.setOnItemSelectedListener(new
    				PopupMenu.OnItemSelectedListener(){

					@Override
					public void onItemSelected(MenuItem item) {
						// Both items go to chosePhoto, which stores the item ID as popType and
						// then shows the photo dialog.
						chosePhoto(item.getItemId());
						
					}
    		    
    		    });
    		    menu.add(POPMENU_BUTTON_TYPE.CHANGE_BLOGHEAD,R.string.modify_bloglogo).setIcon(getResources().getDrawable(R.drawable.pop_bloglogo));
    		    menu.add(POPMENU_BUTTON_TYPE.CHANGE_USERHEAD,R.string.pop_userhead).setIcon(getResources().getDrawable(R.drawable.pop_fromalbum));
    		    menu.show(v);
			}		
		});
		
		// Builds the same popup and items as the blog logo tap, so either image offers changing
		// both the blog logo and the user head.
		imgUserHead.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					    
    		    if(menu != null)
    		    	menu.dismiss();		
    		    menu = new PopupMenu(mContext,PopType.BLOG_HEAD);  
    		    menu.setOnItemSelectedListener(new
    				PopupMenu.OnItemSelectedListener(){

					@Override
					public void onItemSelected(MenuItem item) {
						chosePhoto(item.getItemId());
						
					}
    		    
    		    });
    		    menu.add(POPMENU_BUTTON_TYPE.CHANGE_BLOGHEAD,R.string.modify_bloglogo).setIcon(getResources().getDrawable(R.drawable.pop_bloglogo));
    		    menu.add(POPMENU_BUTTON_TYPE.CHANGE_USERHEAD,R.string.pop_userhead).setIcon(getResources().getDrawable(R.drawable.pop_fromalbum));
    		    menu.show(v);
				
			}
			
		});
		
		imgHomehead.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {			
    		    if(menu != null)
    		    	menu.dismiss();		
    		    // The background popup has a single item.
    		    menu = new PopupMenu(mContext,PopType.HOME_HEAD);  
    		    menu.setOnItemSelectedListener(new
    				PopupMenu.OnItemSelectedListener(){

					@Override
					public void onItemSelected(MenuItem item) {
						Bundle b = new Bundle();
						// Only FROMSYSTEM launches ModifyAppBg, with a bundle under info that
						// carries from = 11.
						if(item.getItemId() == POPMENU_BUTTON_TYPE.FROMSYSTEM){
						   b.putInt("from", 11);									   
						   // Started from the host activity with MODIFY_APPBG_REQUEST_CODE, so the
						   // result is delivered to that activity's onActivityResult.
						   Intent intent = new Intent(mContext,ModifyAppBg.class);
						   intent.putExtra("info", b);
						   ((Home_Fragment_Activity)mContext).startActivityForResult(intent,MODIFY_APPBG_REQUEST_CODE);						
						}						
					}    		    
    		    });
    		    
    		    menu.add(POPMENU_BUTTON_TYPE.FROMSYSTEM,R.string.pop_change_appbg).setIcon(getResources().getDrawable(R.drawable.pop_fromsystem));
    		    menu.show(v);
			}			
		});
	}

	@Override
	public void initData() {
		// The handler has to exist before the adapter hands out icons whose clicks send to
		// mHandler.
		initHandler();
		
		mAdapter = new MenuAdapter(mContext);
		menuView.setAdapter(mAdapter);
		// The startup checks run once the grid adapter is set.
		Install();
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(mContext);
		// Dialogs are dismissed and nulled so later code builds fresh ones; menu is only dismissed
		// and keeps its reference, which the next tap dismisses again.
		if(dialog != null){	
			dialog.dismiss();
			dialog = null;
		}
		if(sdialog != null){
			sdialog.dismiss();
			sdialog = null;
		}
		if(menu != null){
			menu.dismiss();
		}
	}

	/**
	 * Feeds the home grid. Position i shows iconTexts[i] as its label, and mList[i] picks the icon
	 * image and the arg1 sent on click, so home_icontext needs at least as many entries as mList.
	 */
	class MenuAdapter extends BaseAdapter {

		/**
		 * This order sets both the grid order and the arg1 values: GOTOCHAT sends 1 and so on,
		 * down to GOTOJZONE, which sends 6.
		 */
		private ModeType.HOME_BUTTON_TYPE[] mList = {
			ModeType.HOME_BUTTON_TYPE.GOTOCHAT,
			ModeType.HOME_BUTTON_TYPE.GOTODIARY,
			ModeType.HOME_BUTTON_TYPE.GOTOALBUM,
			ModeType.HOME_BUTTON_TYPE.GOTOQWEN,
			ModeType.HOME_BUTTON_TYPE.GOTONOTE,
			ModeType.HOME_BUTTON_TYPE.GOTOJZONE
		};
		private String[] iconTexts;
		private Context mContext;
		private int count = 0;
		int iconPadding;
		int iconWidth;
		int iconMargin;

		public MenuAdapter(Context ctx){
			mContext = ctx;
			iconTexts = getResources().getStringArray(R.array.home_icontext);
			// 计算icon宽度
			float density = getResources().getDisplayMetrics().density;
			// Seven density-independent pixels, converted to pixels.
			iconPadding = (int) (7 * density);
			
			int dmW = JSession.getInstance().getDMW();
			// The icon side is a fifth of the session's display width. Example: dmW 1080 at
			// density 3 gives iconWidth 216, a cell width of (1080 - 300) / 3 = 260, and
			// iconMargin (260 - 216) / 2 = 22.
			iconWidth = dmW / 5;
			// 一个容器View的宽度
			int convertViewWidth = (int) (dmW - (100 * density)) / 3;
			// icon在margin
			iconMargin = (convertViewWidth - iconWidth ) / 2;
		}
		
		@Override
		public int getCount(){
			// One cell per mList entry, six in all.
			return mList.length;
		}

		@Override
		public Object getItem(int position){
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position,View convertView,ViewGroup parent){
			TextView text ;
			ImageView icon;
			
			// Both branches inflate a fresh item view and look up its icon and text.
			if(convertView ==null){
				convertView = mActivity.getLayoutInflater().inflate(R.layout.item_grid_homemenu, null);
				text = (TextView) convertView.findViewById(R.id.iconText);
				icon = (ImageView) convertView.findViewById(R.id.icon);
			}else{
				convertView = mActivity.getLayoutInflater().inflate(R.layout.item_grid_homemenu, null);
				icon = (ImageView) convertView.findViewById(R.id.icon);
				text = (TextView) convertView.findViewById(R.id.iconText);
			}
				
			
			// Casts the icon's params to RelativeLayout.LayoutParams, then makes the icon an
			// iconWidth square with equal side and top margins and no bottom margin.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			lp.width = iconWidth;
			lp.height = iconWidth;
			lp.setMargins(iconMargin, iconMargin, iconMargin, 0);
						
			text.setText(iconTexts[position]);
			if(mList.length > 0){
				// The enum at this position picks the drawable and the arg1, 1 to 6, sent with
				// what 100200.
				ModeType.HOME_BUTTON_TYPE type = mList[position];
				switch (type){
					case GOTOCHAT:
						icon.setImageResource(R.drawable.menu_home_gotochat);
						icon.setOnClickListener( new OnClickListener(){
	
							@Override
							public void onClick(View v) {
								// Clicks post to mHandler instead of navigating here, so the
								// handler first closes dialogs and checks userStatus.
								Message msg = new Message();
								msg.what = 100200;
								msg.arg1 = 1;
								mHandler.sendMessage(msg);
							}				
						});
						break;
					case GOTODIARY:
						icon.setImageResource(R.drawable.menu_home_gotodiary);
						icon.setOnClickListener( new OnClickListener(){
	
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
						icon.setOnClickListener( new OnClickListener(){
	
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
						icon.setOnClickListener( new OnClickListener(){
	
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
						icon.setOnClickListener( new OnClickListener(){
	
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
						icon.setOnClickListener( new OnClickListener(){
	
							@Override
							public void onClick(View v) {
								Message msg = new Message();
								msg.what = 100200;
								msg.arg1 = 6;
								mHandler.sendMessage(msg);
							}
				
						});
						break;
				}
			}else{
				convertView = null;
			}
			return convertView;
		}	
	}

	
	/**
	 * Stores the popup item in popType before showing the take-photo dialog; onActivityResult
	 * reads it later, so this has to run before the photo result comes back.
	 */
	public void chosePhoto(POPMENU_BUTTON_TYPE type){
		popType = type;
		sdialog = new ShowDialog(mFragment,DIALOG_TYPE.TAKE_PHOTO,CLASS_NAME.HOME_FRAGMENT);
		sdialog.show();
		
	}

	private void initHandler() {
		
		// The no-argument Handler constructor binds to the looper of the thread that calls
		// initHandler.
		mHandler = new Handler(){
		
			@Override
			public void handleMessage(Message msg){
			
				// Any open dialog is closed first, whatever the message.
				if(dialog != null)
					dialog.dismiss();		
				if(sdialog != null)
					sdialog.dismiss();
				
				GOTO g;
				
				switch (msg.what) {
					// With userStatus 2 or 3, every arg1 except 4 shows the add-info notice and
					// returns, while 4 still opens the community list. Example: userStatus 3 and
					// arg1 2 show the notice instead of the diary list.
					case 100200:
						//处用户没有完善信息（UserStatus系统中默认），需要先完善信息
						if(userStatus ==2 || userStatus == 3){
							if (msg.arg1 == 1 || msg.arg1 ==2 || msg.arg1 ==3 || msg.arg1 ==5 || msg.arg1 ==6){
							
								showAddInfoNotice();
								return;
							}
						}
					
						switch (msg.arg1) {
						case 1:						
							g = new GOTO(mContext,CLASS_NAME.HOME_FRAGMENT,CLASS_NAME.LISTMSG,GOTO_TYPE.IN);
							g.go();
							break;
						case 2:
							g = new GOTO(mContext,CLASS_NAME.HOME_FRAGMENT,CLASS_NAME.LISTDIARY,GOTO_TYPE.IN);
							g.go();
							break;
						case 3:
							g = new GOTO(mContext,CLASS_NAME.HOME_FRAGMENT,CLASS_NAME.LISTALBUM,GOTO_TYPE.IN);
							g.go();
							break;
						case 4:
							g = new GOTO(mContext,CLASS_NAME.HOME_FRAGMENT,CLASS_NAME.LISTCOMMUNITY,GOTO_TYPE.IN);
							g.go();
							break;
						case 5:
							g = new GOTO(mContext,CLASS_NAME.HOME_FRAGMENT,CLASS_NAME.LISTNOTE,GOTO_TYPE.IN);
							g.go();
							break;
						case 6:
							// The blog domain for blog_id is read from the local database into the
							// shared BlogDomain field, and the helper is closed right after.
							DatabaseHelper db = new DatabaseHelper(mContext,"zalradex");
					    
							BlogDomain = db.getValue("blogs","blog_domain",blog_id,"blog_id");
							db.close();
							// A non-empty domain opens the zone page with the domain and Cookies;
							// a null or empty one shows a dialog whose first button opens the
							// domain-setting screen.
							if(BlogDomain != null && BlogDomain.length() > 0 ){
								Intent i = new Intent(mContext,OurZone.class);
								i.putExtra("blog_domain", BlogDomain);
								i.putExtra("cookies", Cookies);
								startActivity(i);
								// Applies a left-push transition as the zone page opens.
								mActivity.overridePendingTransition(R.anim.push_leftin,R.anim.push_leftout);
							}else{
								String title = getString(R.string.blogdomain_isnotexist);
								String content = "";
								dialog = new JDialog(mContext,title,content,0,DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
								dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.setting)+getString(R.string.blogdomain));								
								dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener( new OnClickListener(){

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										GOTO g = new GOTO(mContext,CLASS_NAME.HOME_FRAGMENT,CLASS_NAME.MODIFYDOMAIN,GOTO_TYPE.IN);									
										g.go();	
										
									}							
								});						
								dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener( new OnClickListener(){    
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
						break;
					default:
						break;
				}
			}	
	    };
	}
	
	private void showAddInfoNotice(){
		String title = getString(R.string.userinfo_isnotcompletive);
		String content = getString(R.string.userinfo_needtoaddinfo);
		// Kept in the shared dialog field so handleMessage and onPause can close it.
		dialog = new JDialog(mContext,title,content,0,DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
		dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(getString(R.string.userinfo_toaddinfo));
		dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v){
				dialog.dismiss();
				Bundle b = new Bundle();
				// The register screen gets the session's OpenId and AccessToken in this bundle.
				b.putString("OpenId",jsession.getOpenId());
				b.putString("AccessToken",jsession.getAccessToken());						
				
				GOTO g = new GOTO(mContext,CLASS_NAME.HOME_FRAGMENT,CLASS_NAME.REGISTER,GOTO_TYPE.IN,b);						
				g.go();	
			}
		});
		dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener( new OnClickListener(){  
			@Override  
			public void onClick(View v) {
				dialog.dismiss();
			} 
		});
		dialog.show();
	}
	
	private void Install(){
		
		// startPushWork is skipped while the session reports xgPushOnline as true.
		if(jsession.xgPushOnline == false ){
			jsession.startPushWork();	
		}		
		
		jsession.UpdateCheck(mContext);
		LockPatternUtils lockPatternUtils = new LockPatternUtils(mContext);
		// When a lock pattern is active, the lock screen is opened as soon as setup finishes.
		if(lockPatternUtils.isLocking()){   //已开启锁屏时显示锁屏界面
			GOTO g = new GOTO(mContext,CLASS_NAME.HOME_FRAGMENT,CLASS_NAME.LOCKSCREEN,GOTO_TYPE.IN);		
			g.go();	
		}
	}
	
	//自动检查更新
	private void initUpdate(){
	
		// Lets the update library show its dialog on its own and check on any network, not only
		// Wi-Fi.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// Status codes other than these four give no feedback; the toasts use the session
				// object as their Context.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(JSession.getInstance(),updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(JSession.getInstance(), "没有更新", Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(JSession.getInstance(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(JSession.getInstance(), "超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

}
