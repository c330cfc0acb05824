/*
 * Shows the user's settings screen. On creation it reads profile values from the JSession
 * singleton, fills in the name and counters, loads the background and avatar images with Universal
 * Image Loader, and attaches a navigation action to each settings control. When the blog status is
 * -99 it also shows an invite button and posts a Volley form request; a reply with ret 0 reveals
 * an invitation notice that opens the accept screen. The back key and the title-bar back button
 * both leave through goBack. onResume and onPause pair Umeng analytics calls, and onResume also
 * registers the update-check callback.
 */
package cn.zalradex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.data.ActivityResult;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.DIALOG_TYPE;
import cn.zalradex.data.ModeType.GOTO_TYPE;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.webview.Help;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends Activity {
	
	private static final String TAG = "Setting";
	private Context mContext;
	private Button btnBack;
	private TextView textUserName;
	private TextView textOil;
	private TextView textDeposit;
	private TextView textLevel;
	private TextView textLastLoginTime;
	private TextView textInviteNotice;
	
    private JDialog dialog;
    private ToastNotice notice;
    private JSession jsession;
    private ImageLoader mImageLoader;
	
	/**
	 * Cached once in onCreate from JSession. hDir (from getDir(4)) is used for the avatar and for
	 * activity results, and spDir (from getDir(2)) for the background image.
	 */
	private String selfHead=null;
	private String hDir=null,spDir=null;
	private String userName;
	private int userId = 0;
	private ShowDialog     sdialog;
	
	private ImageView btnModifyHead;//修改头像
	private final int GET_IMAGE_VIA_CAMERA = 100;
	private final int GET_IMAGE_VIA_ALBUM = 99;
	
    private Button btnModifyNick=null;
	private Button btnInviteTa=null;
	private Button btnModifyPassword=null;
	private Button btnBindPhone=null;
	private Button btnFeedBack;
	private Button btnCheckUpdate;
	private Button btnModifyDomain;
	private Button btnBlogPrivacy;
	private Button btnSetNotice;
	private Button btnChangeBackground;
	private Button btnAboutUs;
	private ImageView imgSetHead=null;
	
	private Button btn_titlebar_back = null; 
	private TextView text_titlebar_name = null;
	private ImageButton btn_titlebar_option = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set first because initView, the click listeners and the request callbacks all use
		// mContext as their Context.
		mContext = this;
		setContentView(R.layout.activity_setting);
		mImageLoader = ImageLoader.getInstance();
        jsession = JSession.getInstance();
        selfHead = jsession.getSelfHead();
        hDir = jsession.getDir(4);
        spDir = jsession.getDir(2);
        userId = jsession.getuserId();
        userName = jsession.getSelfName();
        jsession.getCookie();

        btnModifyHead =(ImageView)findViewById(R.id.myhead);
        textUserName = (TextView)findViewById(R.id.username);
        textOil = (TextView)findViewById(R.id.oil);
        textDeposit = (TextView)findViewById(R.id.deposit);
        textLevel = (TextView)findViewById(R.id.level);
        textLastLoginTime = (TextView)findViewById(R.id.lastlogintime);
        textInviteNotice = (TextView)findViewById(R.id.isInvited);
        // This view receives the app background image from initView, not the user's head image,
        // which goes into btnModifyHead.
        imgSetHead = (ImageView)findViewById(R.id.sethead);
        
        // These run after the view lookups above because initView writes into those text views and
        // initButton attaches listeners to textUserName and btnModifyHead. btnInviteTa is only
        // looked up inside initButton, so the status block below must come after it.
        initTitleBar();
        initView();
        initButton();
        
        // Only the value -99 reveals the invite button and starts the invite check; any other
        // status leaves the button as the layout declares it.
        int BlogStatus = jsession.getBlogStatus();
        if(BlogStatus==-99){
        	btnInviteTa.setVisibility(View.VISIBLE);
        	
        	btnInviteTa.setOnClickListener(new OnClickListener(){

    			@Override
    			public void onClick(View v) {
    				GOTO g = new GOTO(Setting.this,CLASS_NAME.SETTING,CLASS_NAME.INVITE_TA,GOTO_TYPE.IN);
    				g.go();
    			}
    		});	
        	
            checkInvite();
        }
        
	}
	/**
	 * Builds a private RequestQueue for this single POST and stops it in both the success and the
	 * error listener, so the queue's threads end once the reply or the failure arrives. The form
	 * body carries the user's email, and the JSON reply decides whether the invitation notice
	 * appears.
	 */
	private void checkInvite(){
    	final RequestQueue requestQueue = Volley.newRequestQueue(this);
    	String JSONDataUrl="https://www.appserver.example/m_a/v17/mbweb_a.php?c=CheckInvite";
    	Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
    	        // The queue is stopped before parsing, so it is released even when the JSON below
    	        // throws.
    	        requestQueue.stop();
    	        System.out.println(response);  
    	        try {
    	        	// getInt and getString throw JSONException when a key is missing; that
    	        	// exception is caught below, and the notice then stays hidden.
    	        	final JSONObject json = new JSONObject(response);
    	        	int ret =json.getInt("ret");
    	        	Message msg = new Message();
    	        	// Only ret 0 leads to the notice; any other ret value leaves the screen
    	        	// unchanged.
    	        	if(ret==0){//true
    	        		final String EmailorTel = json.getString("Tel");
    	        		final String taBlogId = json.getString("BlogId");
    	        		if(EmailorTel!=null){
    	        			textInviteNotice.setVisibility(View.VISIBLE);
    	        			// The notice has three lines: a resource string, the "Tel" value from
    	        			// the reply, and a second resource string.
    	        			String Notice = getString(R.string.reg_YOUGETINVITE)+"\n"+EmailorTel+"\n"+getString(R.string.reg_INVITEYOU);
    	    				textInviteNotice.setText(Notice);
    	        		}
    	        		// The listener captures the final reply values and passes them to the
    	        		// accept-invite screen as the Bundle extras "EmailorTel" and "taBlogId".
    	        		textInviteNotice.setOnClickListener(new OnClickListener(){

    	    				@Override
    	    				public void onClick(View v) {
    	    					Bundle b = new Bundle();
    	    					b.putString("EmailorTel", EmailorTel);
    	    					b.putString("taBlogId", taBlogId);
    	    					GOTO g = new GOTO(mContext,CLASS_NAME.SETTING,CLASS_NAME.ACCEPT_INVITE,GOTO_TYPE.IN,b);
    	    					g.go();
    	    				}
    	    		});	

    	        	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        };
		Response.ErrorListener errlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server error only releases the queue, so the invitation notice
				// stays hidden.
				requestQueue.stop();
			}
        };
        StringRequest request = new StringRequest(Request.Method.POST, JSONDataUrl, listener,errlistener){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Email", jsession.getSelfEmail());
				return params;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
	            params.put("Content-Type", "application/x-www-form-urlencoded");
	            return params;
			}

        };
        requestQueue.add(request); 
		
	}
	/**
	 * Wires the title-bar back button to goBack and sets its label to the settings string.
	 */
	private void initTitleBar(){
		btn_titlebar_back = (Button)findViewById(R.id.titlebar_back);
		btn_titlebar_option = (ImageButton)findViewById(R.id.titlebar_option);
		
		btn_titlebar_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				goBack();
			}
		});	
		btn_titlebar_back.setText(getString(R.string.setting));
	}
	/**
	 * Shared by the title-bar button and the hardware back key, so both leave toward the home
	 * fragment through GOTO with the OUT type.
	 */
	private void goBack(){

		GOTO g = new GOTO(mContext,CLASS_NAME.SETTING,CLASS_NAME.HOME_FRAGMENT,GOTO_TYPE.OUT);
		g.go();
	}
	private void initView(){

		Bundle bsetting = new Bundle();
		// loadAppBg may return null, and the code below checks for that before reading the Bundle.
		bsetting = SettingKeyValue.getInstance().loadAppBg(mContext);
		
		if (bsetting != null) {
		    String bg_rurl = bsetting.getString("bg_rurl");//relative url
		    // A background is loaded only when bg_rurl is non-null and non-empty; otherwise
		    // imgSetHead keeps its layout content.
		    if(bg_rurl!=null&&bg_rurl.length()>0){
		    	// initImageLoader is called with the directory that matches the image kind before
		    	// each display; loadImageU does the same with hDir for the avatar.
		    	jsession.initImageLoader(mContext, spDir);
		        // RGB_565 stores two bytes per pixel instead of four. EXACTLY scales the decoded
		        // image to the view size, and a failed load shows the nophoto drawable.
		        DisplayImageOptions options = new DisplayImageOptions.Builder()
		            .showImageOnFail(R.drawable.nophoto)
		            .resetViewBeforeLoading(true).cacheOnDisk(true)
		            .imageScaleType(ImageScaleType.EXACTLY)
		            .bitmapConfig(Bitmap.Config.RGB_565)
		            .considerExifParams(true)
		            .displayer(new FadeInBitmapDisplayer(100))
		            .build();
		        mImageLoader.displayImage(bg_rurl, imgSetHead, options);
		    }
		}
		// A null or empty nickname shows the "not set" placeholder string instead.
		if(userName==null || userName.length()==0){
			textUserName.setText(getResources().getString(R.string.nickname_isnotsetting));
		}
		else{
	        textUserName.setText(userName);
		}
        
        // String.valueOf turns each JSession value into text, so a numeric value goes to
        // setText(CharSequence) and is not taken as a resource id.
        textOil.setText(String.valueOf(jsession.user_oil));
        textLevel.setText(String.valueOf(jsession.Level_me));
        textLastLoginTime.setText(getResources().getString(R.string.lastlogin_time)+String.valueOf(jsession.LastLoginTime_me));
        textDeposit.setText(String.valueOf(jsession.user_deposit));
        
        // Only a null head is skipped here; loadImageU also skips an empty string.
        if(selfHead!=null){
        	loadImageU(selfHead, hDir, btnModifyHead);
        }
	}
	
    /**
     * Displays an image from url into img with rounded corners of radius 20, after initializing
     * the loader for dir. A failed load sets the nophoto drawable, both through the options and
     * again in onLoadingFailed.
     */
    private void loadImageU(String url, String dir, ImageView img) {
        if (url != null&&url.length()>0) {
	    	String rurl = url;
	        
	        	jsession.initImageLoader(mContext, dir);
		        DisplayImageOptions options = new DisplayImageOptions.Builder()
		            .showImageOnFail(R.drawable.nophoto)
		            .resetViewBeforeLoading(true).cacheOnDisk(true)
		            .imageScaleType(ImageScaleType.EXACTLY)
		            .bitmapConfig(Bitmap.Config.RGB_565)
		            .considerExifParams(true)
		            .displayer(new RoundedBitmapDisplayer(20))
		            .build();
		        
				// Only an OutOfMemoryError raised during the displayImage call itself is caught,
				// and it is printed rather than allowed to crash the activity.
				try{
					mImageLoader.displayImage(rurl, img, options,
						new SimpleImageLoadingListener() {
					        @Override
					        public void onLoadingStarted(String imageUri, View view) {
					        	
					        }
		
					        @Override
					        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					            ((ImageView)view).setImageResource(R.drawable.nophoto); 
					            switch (failReason.getType()) {
					                default:
					                    break;
					            }
					           
					        }
		
					        @Override
					        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					            
					        	
					        }
					    });
				}
				catch(OutOfMemoryError e){
					e.printStackTrace();
				}
	      
        }
    }
	/**
	 * Looks up the settings buttons and gives each one a click action. Most actions open their
	 * target screen through GOTO with the IN type. The username text and the nickname button both
	 * open the same nickname screen.
	 */
	private void initButton(){

		btnModifyNick = (Button)findViewById(R.id.modify_nick);
		btnModifyPassword = (Button)findViewById(R.id.modify_password);
		btnBindPhone = (Button)findViewById(R.id.bind_phone);
		btnFeedBack = (Button)findViewById(R.id.feedback);
		btnCheckUpdate = (Button)findViewById(R.id.checkupdate);
		btnModifyDomain = (Button)findViewById(R.id.modify_domain);
		btnBlogPrivacy = (Button)findViewById(R.id.blog_privacy);
		btnInviteTa = (Button)findViewById(R.id.btn_invite);
		btnSetNotice = (Button)findViewById(R.id.notice);
		btnChangeBackground= (Button)findViewById(R.id.background);
		btnAboutUs = (Button)findViewById(R.id.aboutus);
		
		
		btnChangeBackground.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The Bundle carries the "from" key with value 2 to the background-change screen.
				b.putInt("from",2);//from para
				GOTO g = new GOTO(Setting.this,CLASS_NAME.SETTING,CLASS_NAME.MODIFYAPPBG,GOTO_TYPE.IN,b);
				g.go();
			}
		});	
		
		btnSetNotice.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				GOTO g = new GOTO(Setting.this,CLASS_NAME.SETTING,CLASS_NAME.SETNOTICE,GOTO_TYPE.IN);
				g.go();
			}
		});	
		btnCheckUpdate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Starts a forced update check with JSession as the Context. Its outcome arrives
				// through the listener registered in onResume.
				UmengUpdateAgent.forceUpdate(JSession.getInstance());//强制更新检测
				
			}
		});		
		btnModifyDomain.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				GOTO g = new GOTO(Setting.this,CLASS_NAME.SETTING,CLASS_NAME.MODIFYDOMAIN,GOTO_TYPE.IN);
				g.go();
			}
		});		
		
		textUserName.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				GOTO g = new GOTO(Setting.this,CLASS_NAME.SETTING,CLASS_NAME.MODIFYNICK,GOTO_TYPE.IN);
				g.go();
			}
		});	
		

        btnModifyHead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the photo dialog for this screen; the image that results comes back
				// through onActivityResult.
				sdialog = new ShowDialog(mContext,DIALOG_TYPE.TAKE_PHOTO,CLASS_NAME.SETTING);
	       		sdialog.show();
			}

		});


		
		
		btnFeedBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				GOTO g = new GOTO(Setting.this,CLASS_NAME.SETTING,CLASS_NAME.MYFEEDBACK,GOTO_TYPE.IN);
				g.go();
			}
		});		
		btnModifyNick.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				GOTO g = new GOTO(Setting.this,CLASS_NAME.SETTING,CLASS_NAME.MODIFYNICK,GOTO_TYPE.IN);
				g.go();
			}
		});		
		btnModifyPassword.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				GOTO g = new GOTO(Setting.this,CLASS_NAME.SETTING,CLASS_NAME.MODIFYPASSWORD,GOTO_TYPE.IN);
				g.go();
			}
		});	
		btnBindPhone.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				GOTO g = new GOTO(Setting.this,CLASS_NAME.SETTING,CLASS_NAME.MODIFYPHONEBIND,GOTO_TYPE.IN);
				g.go();
			}
		});	
		btnBlogPrivacy.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				GOTO g = new GOTO(Setting.this,CLASS_NAME.SETTING,CLASS_NAME.BLOGPRIVACY,GOTO_TYPE.IN);
				g.go();
			}
		});	
		
		btnAboutUs.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Unlike the other actions, this starts Help directly with the cookie and a "from"
				// value of 1. It plays a slide animation and then finishes this activity, so
				// Setting is not left behind on the stack.
				Intent i = new Intent(mContext,Help.class);
				i.putExtra("cookies", jsession.getCookie());			
				i.putExtra("from", 1);
				startActivity(i);
				overridePendingTransition(R.anim.push_leftin, R.anim.push_leftout); 
				finish();
			}
		});	

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// A repeat count of 0 makes a held back key act only once. Returning true consumes the
		// event, so the default finish does not run and goBack handles leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results, such as the image from the photo dialog, are passed to ActivityResult
        // together with hDir.
        ActivityResult ar = new ActivityResult(mContext,CLASS_NAME.SETTING,hDir);
        ar.execResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
    @Override
    public void onResume() {
    	super.onResume();
	    // Pairs with MobclickAgent.onPause in onPause to bound the analytics session for this
	    // screen.
	    MobclickAgent.onResume(this);
	    UmengUpdateAgent.setUpdateAutoPopup(true);//自动更新检测
	    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		   
	     @Override
	         public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
	         // Status 0 shows the update dialog, 2 and 3 show short toasts (a duration of 0 equals
	         // LENGTH_SHORT), and any other status does nothing.
	         switch (updateStatus) {
	         case 0: // has update
	               UmengUpdateAgent.showUpdateDialog(JSession.getInstance(), updateInfo);
	      	   break;
	           case 2: // none wifi
	          	 Toast.makeText(JSession.getInstance(), "没有wifi连接， 只在wifi下更新", 0).show();
	         break; 
	           case 3: // time out
	          	 Toast.makeText(JSession.getInstance(), "超时", 0).show();
	         break;
	           }
	         }
	    });
    }
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    	
    	// The dialog is dismissed and the field cleared when the activity pauses, so no dialog
    	// window stays attached to an activity that is leaving.
    	if(dialog!=null){
    		dialog.dismiss();
    		dialog=null;
    	}
    	
    }

}
