/*
 * Builds the right-hand sliding menu and wires each of its buttons to a destination: help pages,
 * the baike list, a forced update check, the gift and news web views, the lock screen, settings
 * and an exit flow. initView registers a WeChat handler with the social SDK before it inflates the
 * layout, then setListener attaches the click handlers. Exit asks for confirmation, clears local
 * session data in the database, revokes the WeChat authorization and ends the whole process.
 */
package cn.zalradex;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.webview.Help;
import cn.zalradex.webview.OfficalNews;
import cn.zalradex.webview.aiTaobao;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;

public class RightMenuFragment extends BaseFragment{

	private static final String TAG = "RightMenuFragment";
	//----UI--
	private Button btnExit;
	private Button btnLock;
	private Button btnGift;
	private Button btnSetting;
	private Button btnCheckUpdate;
	private Button btnManual;
	private Button btnNews;
	private Button btnMenuBaike;

	/**
	 * Social service under the "com.umeng.login" descriptor; exit_weixin uses it to revoke WeChat
	 * authorization.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	/**
	 * Public static and mutable, read when initView builds the WeChat handler.
	 */
	public static String appId_wx = "YOUR_WEIXIN_APP_ID";
	public static String appSecret = "YOUR_WEIXIN_APP_SECRET";
	public  View initView(LayoutInflater inflater){
		
		// A new handler is created and added to the social SDK on every initView call.
		UMWXHandler wxHandler = new UMWXHandler(mContext,appId_wx,appSecret);
		wxHandler.addToSocialSDK(); 
		
		View view = inflater.inflate(R.layout.slidingmenu_home, null,false);
		
		btnExit = (Button) view.findViewById(R.id.exit);
		btnLock = (Button) view.findViewById(R.id.lock);
		btnSetting = (Button) view.findViewById(R.id.setting);
		btnGift = (Button) view.findViewById(R.id.gift);
		btnCheckUpdate = (Button)view.findViewById(R.id.update);
		btnManual = (Button)view.findViewById(R.id.manual);
		btnMenuBaike=(Button)view.findViewById(R.id.menu_baike);
		btnNews = (Button)view.findViewById(R.id.offical_notice);
		
		// Only a blog status of -99 relabels the settings button with the invite text; any other
		// value keeps the layout's label.
		if( jsession.getBlogStatus() == -99){	
			btnSetting.setText(getString(R.string.setting_invite));
			
		}
		
		// Must follow the findViewById calls, since every listener is attached to the button
		// fields assigned above.
		setListener();

        
		return view;
	}
	
	private void setListener(){
		
		//点击使用手册
		btnManual.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Intent i=new Intent(mContext,Help.class);
				// Help receives the session cookie and a "from" value of 11.
				i.putExtra("cookies", jsession.getCookie());
				i.putExtra("from", 11);
				mContext.startActivity(i);
			}
		});
		//主菜单百科点击事件处理函数文件
				btnMenuBaike.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						GOTO g = new GOTO(mContext, CLASS_NAME.HOME_FRAGMENT,CLASS_NAME.LISTCOMMUNITY_BAIKE, GOTO_TYPE.IN);
						g.go();
					}
				});	
					
		//点击升级程序
		btnCheckUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//强制弹出升级提示框
					UmengUpdateAgent.forceUpdate(JSession.getInstance());
			}
		});
		//礼物机制
		btnGift.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(mContext, aiTaobao.class);
				mContext.startActivity(i);
			}
		});
		//官方公告
		btnNews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(mContext, OfficalNews.class);
				mContext.startActivity(i);
			}
		});
		//锁屏
		btnLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GOTO g = new GOTO(mContext, CLASS_NAME.HOME_FRAGMENT,CLASS_NAME.LOCKSCREEN, GOTO_TYPE.IN);
				g.go();
			}
		});
		//退出系统
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Exit runs only from the confirm button; cancel just closes the dialog.
				dialog = new JDialog(mContext, getResources().getString(R.string.EXIT_NOTICE),getResources().getString(R.string.EXIT_NOTICE_WITHOUTMSG), 0, DIALOG_TYPE.OPTION_CUSTOM_TWOBUTTON);
				dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setText(getResources().getString(R.string.EXIT_NOTICE_CONFRIM));
				dialog.getButton(DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
						Exit();
					}
				});
				dialog.getButton(DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener(new View.OnClickListener() { 
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		//设置
		btnSetting.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
					Intent i = new Intent(mContext,Setting.class);
					startActivity(i);
					// The host activity is finished after Setting starts, so going back from
					// settings does not return to this screen.
					mActivity.overridePendingTransition(R.anim.push_leftin, R.anim.push_leftout); 
					mActivity.finish();
			}
		});
		
	}
	
	public void Exit(){
		// Opens the database named "zalradex" to clear session state, then closes it before the
		// process ends.
		DatabaseHelper db = new DatabaseHelper(mContext, "zalradex");
		db.exitSystem();
		db.close();
		// deleteOauth reports through a listener whose callbacks are empty, so nothing waits for
		// the revocation before System.exit(0) ends the process.
		exit_weixin();
		mActivity.finish();
		// Ends the whole app process with status 0, not just this activity.
		System.exit(0);
	}
	private void exit_weixin(){
		/* 监听用户注销 */
		mController.deleteOauth(mContext, SHARE_MEDIA.WEIXIN,new SocializeListeners.SocializeClientListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(int status, SocializeEntity entity) {
				
			}

			
		});		
	}
	
	


}
