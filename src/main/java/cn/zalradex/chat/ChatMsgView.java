/*
 * Renders one chat message as a list row and keeps that row in step with the message's sending,
 * playback and download progress. init must run first: it turns the raw message type and sender
 * into a layout code (incoming 1 to 6, own 11 to 16) and inflates the matching layout into this
 * view. setContent then finds the child views, creates the row's Handler, fills in the content,
 * attaches click and long-click actions, and registers the handler on the message. The handler is
 * the shared channel for later updates: it stops the send spinner, toggles the voice animation,
 * shows a downloaded GIF, and forwards some events to the list screen's handler.
 */
package cn.zalradex.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.audio.SpeexPlay;
import cn.zalradex.data.Del;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.MsgItem;
import cn.zalradex.data.PhotoItem;
import cn.zalradex.data.ShowDialog;
import cn.zalradex.emotion.DownloadGifOne;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.map.LookPosition;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ChatMsgView extends RelativeLayout {
	 private static final String TAG = "ChatMsgView";
	private Context mContext;
	private Handler  mHandler;
	private JDialog dialog;
	private ShowDialog sdialog;
	private MsgItem msg;
	private TextView text,addr_text,voice_long,time,status_text;
	/**
	 * Only the views of the current message type are looked up by initView; the rest stay null, so
	 * every type-specific use must match the inflated layout.
	 */
	private ImageView avatar,bg,photo,addr,voice,voice_anim,status,progress_sending,status_notice;
	private GifImageView gif_emotion;
	private ImageLoader mImageLoader;
	private int userId;
	private int msgType;
	private String headUrl;
	private AnimationDrawable frameAnim;
	private int msgStatus;
	private Handler  mListMsgActivityHandler;
	static SpeexPlay splay = null;
	private int position;
	
	/**
	 * Layout codes returned by getType: incoming messages keep the raw type 1 to 6, and the
	 * sender's own messages add 10. Checks such as msgType > 10 therefore mean "own message".
	 */
	private  static final int textMsg = 1;
	private  static final int imageMsg = 2;
	private  static final int voiceMsg = 3;
	private  static final int addrMsg = 4;
	private  static final int statusMsg = 5;
	private  static final int gifEmotion = 6;
	private  static final int textMsg_self = 11;
	private  static final int imageMsg_self = 12;
	private  static final int voiceMsg_self = 13;
	private  static final int addrMsg_self = 14;
	private  static final int statusMsg_self = 15;
	private  static final int gifEmotion_self = 16;
	
	/**
	 * Indexed by the number before "||" in a status message, so valid indexes are 0 to 15; for
	 * example "3||..." shows status_in_meeting.
	 */
	private final int[] statusResouce = {
			R.drawable.status_missing_you,
			R.drawable.status_at_office,
			R.drawable.status_have_meal,
			R.drawable.status_in_meeting,
			R.drawable.status_at_school,
			R.drawable.status_on_road,
			R.drawable.status_play_game,
			R.drawable.status_watch_tv,
			R.drawable.status_angry,
			R.drawable.status_hungry,
			R.drawable.status_shopping,
			R.drawable.status_bathing,
			R.drawable.status_poop,
			R.drawable.status_sports,
			R.drawable.status_good_morning,
			R.drawable.status_good_night,
	};
	
	private boolean sendING = false;
	private String eDir = null;
	
    public ChatMsgView( Context context, AttributeSet attr) {
    	super(context,attr);
        this.mContext = context;
    }
    public ChatMsgView(Context context) {
        super(context);
        this.mContext = context;
    }
    public ChatMsgView( Context context,MsgItem msg) {
        super(context);
        this.mContext = context;
    }
	
	
	/**
	 * Must be called before setContent, because setContent finds child views that exist only after
	 * this inflation. msg is assigned before getType runs, since getType reads the message's user
	 * id. Each call appends another inflated layout to this view's children. An unknown type maps
	 * to 0 and inflates nothing.
	 */
	public void init( MsgItem msg ,  int position ,  Handler mListMsgHandler ){
		
		// Directory 6 is the local root for downloaded GIF emotions; setView builds GIF paths
		// under it, and isInsideDir checks them against it.
		eDir = JSession.getInstance().getDir(6);
		
		this.mListMsgActivityHandler = mListMsgHandler;
		this.msg = msg;
		
		this.userId = JSession.getInstance().getuserId();
		this.msgType = getType(msg.getType());
		
		switch( this.msgType ){
		case textMsg:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg, this);
			break;
		case imageMsg:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_img, this);
			break;
		case voiceMsg:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_voc, this);
			break;
		case addrMsg:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_addr, this);
			break;
		case statusMsg:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_status, this);
			break;
		case gifEmotion:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_gif, this);
			break;
		case textMsg_self:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_self, this);
			break;
		case imageMsg_self:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_self_img, this);
			break;
		case voiceMsg_self:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_self_voc, this);
			break;
		case addrMsg_self:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_self_addr, this);
			break;
		case statusMsg_self:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_self_status, this);
			break;
		case gifEmotion_self:
			 LayoutInflater.from(mContext).inflate(R.layout.item_listmsg_self_gif, this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rebinds the row in a fixed order. Views are looked up first, the handler is created before
	 * setView (setView may pass it to a GIF download thread), and both handlers are registered on
	 * the message before any send starts. Views are found by the raw type, while headUrl and the
	 * send check use the mapped msgType.
	 */
	public void setContent( MsgItem msg , int position ){
		mImageLoader = ImageLoader.getInstance();
		this.position = position;
		this.userId = JSession.getInstance().getuserId();
		this.msg = msg;
		this.msgType = getType(msg.getType());
		String self_head =  JSession.getInstance().getSelfHead();
		String taHead = JSession.getInstance().getTaHead();
		// Codes of 10 and above are own messages, so they show the user's own avatar; incoming
		// messages show the other party's avatar.
		this.headUrl = msgType >= 10 ? self_head : taHead;
		this.msgStatus = msg.getStatus();
		initView(msg.getType());
		initHandler();
		setView(msg.getType());
		initClickListenner(msg.getType());
		msg.setViewHandler(mHandler);
		msg.setActivityHandler(mListMsgActivityHandler);
		
		// Sending starts automatically only for the user's own message whose send status is still
		// 0. Any other status just makes sure the spinner is stopped, which matters when a row is
		// rebound to an already-sent message.
		if( msg.getsStatus() == 0 && !sendING && msgType > 10 ){
			sendMsg();
		}else{
			sendAnimtionStop();
		}
		
	}
	
	private void sendMsg(){
		msg.sendMsg();
		sendAnimationStart();
	}
	
	/**
	 * Registers the handlers again before resending, so results reach the handlers that are
	 * current at resend time. The failure marker is hidden while the new attempt runs.
	 */
	private void reSendMsg(){
		msg.setViewHandler(mHandler);
		msg.setActivityHandler(mListMsgActivityHandler);
		msg.resendMsg();
		sendAnimationStart();
		if(status_notice != null){
			status_notice.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Handler() binds to the Looper of the thread that calls setContent, so background work such
	 * as the GIF download posts its results back onto that thread.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msgs) {
				// Every incoming message closes the waiting dialog opened by a delete, whatever
				// its code; the delete result itself arrives here through Del.
				if(sdialog != null){
					sdialog.dismiss();
				}
				switch(msgs.what){
				// Code 119 is the failure path. It stops the spinner and shows the resend marker
				// when the message is in status 119. When arg1 is 1122, it also tells the list
				// screen with a new 119/1122 message.
				case 119:
					System.out.println("网络故障");
					sendAnimtionStop();
					if( msg.getsStatus() == 119 ){
						msg.setsStatus(119);
						status_notice.setVisibility(View.VISIBLE);
		 			}
					if(msgs.arg1 == 1122){
						Message msgf = new Message();
	  	    			msgf.what = 119;
	  	    			msgf.arg1 = 1122;
	  	    			if(mListMsgActivityHandler != null){
	  	    				mListMsgActivityHandler.sendMessage(msgf);
	  	    			}
					}
					
					break;
				// Codes 1101, 1107 to 1110 and 1119 all only stop the send spinner.
				case 1101:
					sendAnimtionStop();
					break;
				// 1104 and 1105 start and stop the voice playback frame animation.
				case 1104:
					startVoiceAnimation();	
					break;
				case 1105:
		  			stopVoiceAnimation();
		  			break;
		  		case 1107:
		  			sendAnimtionStop();
		  			break;
		  		case 1108:
		  			sendAnimtionStop();
		  			break;
		  		case 1109:
		  			sendAnimtionStop();
		  			break;
		  		case 1110:
		  			sendAnimtionStop();
		  			break;
				// 1112 carries the path of a finished GIF download in its "filePath" bundle entry.
				// If GifDrawable cannot decode the file, it falls back to a plain image URI.
				case 1112:
					//gif下载完成
					System.out.println(" 下载完成 消息");
					if(gif_emotion != null){
						String filePathName = msgs.getData().getString("filePath");
						try {
							GifDrawable gifFromPath = new GifDrawable(filePathName);
							gif_emotion.setImageDrawable(gifFromPath);
						} catch (IOException e) {
							Log.e(TAG, "gif decode failed: " + filePathName, e);
							Uri uri=Uri.parse(filePathName);
							gif_emotion.setImageURI(uri);
						}
					}
					
					break;
		  		case 1119:
		  			sendAnimtionStop();
		  			break;
				// Relays 9999 to the list screen, tagging it with arg1 1121 and keeping the
				// caller's arg2.
				case 9999:
					Message msgd = new Message();
					msgd.what = 9999;
					msgd.arg1 = 1121;
					msgd.arg2 = msgs.arg2;
					if(mListMsgActivityHandler != null){
	  	    				mListMsgActivityHandler.sendMessage(msgd);
	  	    		}
				break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Switches on the raw message type (1 to 6), because these listeners use the views initView
	 * looked up for that same raw type.
	 */
	private void initClickListenner(int type){
		final JSession jsession = JSession.getInstance();
		switch(type){
		case 1:
			//设置文字长按事件复制或删除文字内容
			text.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {	
                }
            });
			
			text.setOnLongClickListener(new OnLongClickListener(){
				public boolean onLongClick(View arg0) {
					showLongPressDialog();	
					return false;
				}
			});
			break;
		case 2:
			photo.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                	
                	// The photo list is rebuilt from the activity when empty; this cast requires
                	// the hosting Context to be the ListMSG activity.
                	if(JSession.getInstance().getlistMsgarr().size() == 0){
                		ListMSG act = (ListMSG)mContext;
                		act.setListMsgCache();
                	}
                	int photoId = msg.getPhotoId();
                	if( photoId > 0 ){
                		// Builds a temporary album from the chat's photo list and finds this
                		// photo's index in it, so the viewer opens at the tapped image.
                		PhotoItem pi = new PhotoItem( jsession.getlistMsgarr() );
	            		pi.doTempAlbum(ModeType.CLASS_NAME.LISTMSG);
	            		int cPosition = pi.findPosition(photoId);
					
						// The viewer opens only when the send status is above 1 and the temporary
						// album has entries; otherwise the tap does nothing.
						if(msg.getsStatus() > 1 && jsession.getAlbumTemp() != null && jsession.getAlbumTemp().size() > 0){
			    			Bundle b = new Bundle();
			    			b.putInt("position" ,cPosition);
			    			b.putInt("from", 7);
			    			GOTO g = new GOTO( mContext ,   ModeType.CLASS_NAME.LISTMSG , ModeType.CLASS_NAME.LOOKPHOTOINALBUM , 
										   ModeType.GOTO_TYPE.IN , b );
	    					g.go();
			    		}
                	}
                	
				}
            });
			
			photo.setOnLongClickListener( new View.OnLongClickListener(){
				public boolean onLongClick(View arg0) {
					if(msg.getsStatus() > 1 ){
						showLongPressDialog();
					}
					return false;
				}
			});
			
			break;
		case 3:
			voice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int s = msg.getS();
					// Status 2 plays a cached recording from directory 3 named by message id plus
					// ".ogg", for example 42.ogg. If that file is not there, the recording is
					// downloaded first with the flag set to true. Status 119 passes the content
					// straight to the player as the file to play.
					if(msg.getsStatus() == 2){
		    			if( s > 0){
							String vDir = JSession.getInstance().getDir(3);
							String ourl = msg.getContent();
							String oggfile = vDir + msg.getMsgId() + ".ogg";
							File ofile = new File(oggfile);
    						if(ofile.exists()){
    							msg.playSpeexVoice(oggfile);
    						}else {
    							msg.downloadOgg(ourl, msg.getMsgId() ,true);
    						}
				    	}
                	}else if(msg.getsStatus() == 119){
                		msg.playSpeexVoice( msg.getContent());
                	}
				}
			});
			
			voice.setOnLongClickListener(new OnLongClickListener(){
				public boolean onLongClick(View arg0) {
					showLongPressDialog();
					return false;
				}
			});
			
			break;
		case 4:
			addr.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                	String content = msg.getContent();
                	if(content != null){
                		// Location content has the form "coordinates||address text"; the first
                		// part goes to the map screen as PositionXY and the second as Addr.
                		String[] p = content.split("\\|\\|");
	                	Intent intentLookPosition=  new Intent();
	                	intentLookPosition.putExtra("PositionXY", p[0]);
	                	intentLookPosition.putExtra("Addr", p[1]);
	                	Log.i(TAG, "意图携带数据："+ p[0] + "****" +p[1]);
	                	intentLookPosition.setClass(mContext, LookPosition.class);
	                	mContext.startActivity(intentLookPosition);  
                	}
				}
            });
			
			addr.setOnLongClickListener(new OnLongClickListener(){
				public boolean onLongClick(View arg0) {
					showLongPressDialog();	
					return false;
				}
			});
			
			break;
		case 5:
			status.setOnLongClickListener(new OnLongClickListener(){
				public boolean onLongClick(View arg0) {
					showLongPressDialog();	
					return false;
				}
			});
			
			status_text.setOnLongClickListener(new OnLongClickListener(){
				public boolean onLongClick(View arg0) {
					showLongPressDialog();	
					return false;
				}
			});
			
			break;	
		case 6:
			if( gif_emotion != null ){
				gif_emotion.setOnLongClickListener(new OnLongClickListener(){
					public boolean onLongClick(View arg0) {
						showLongPressDialog();	
						return false;
					}
				});
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Spins the sending indicator around its own centre: one full turn every 400 ms, at constant
	 * speed, repeating until sendAnimtionStop clears it.
	 */
	public void sendAnimationStart(){  
		RotateAnimation rotate  = new RotateAnimation(
				0f,360f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(400);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());//插值器
		if(progress_sending != null && !progress_sending.isShown()){
			progress_sending.setVisibility(View.VISIBLE);
		}
		progress_sending.startAnimation(rotate);
		
	}  
	
	/**
	 * Null-checked because incoming layouts never look up progress_sending; that keeps the
	 * handler's stop codes harmless on every row.
	 */
	public void sendAnimtionStop(){   
		if(progress_sending != null){
			progress_sending.clearAnimation();
			if(progress_sending.isShown()){
				progress_sending.setVisibility(View.GONE);
			}
			
		}
		 
	}
	
	/**
	 * setAnimationBackground builds a new AnimationDrawable on each call. stopVoiceAnimation nulls
	 * it after restoring the still image, so a second stop does nothing.
	 */
	public void startVoiceAnimation(){
		setAnimationBackground();
		//开始播放音频动画
		if(frameAnim != null){
			frameAnim.start();
		}
	}
	
	public void stopVoiceAnimation(){
		//停止音频播放动画
		if(frameAnim != null){
			frameAnim.stop();
			setVoiceStopBackground();
			frameAnim = null;
		}
	}
	
	/**
	 * The copy button shows only for text (type 1) and delete only for the user's own messages.
	 * The dialog opens only if at least one of these applies, so a long press on someone else's
	 * non-text message does nothing.
	 */
	private void showLongPressDialog() {
		if(JSession.getInstance().getlistMsgarr().size() == 0){
			ListMSG act = (ListMSG)mContext;
    		act.setListMsgCache();
    	}
		dialog = new JDialog( mContext ,  mContext.getString(R.string.notice_option_TITLE), "" , 1 , ModeType.DIALOG_TYPE.OPTION_CUSTOM_THREEBUTTON );
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setText(mContext.getString(R.string.copy));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setOnClickListener( new View.OnClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Below API 11 only the text-only clipboard exists; from API 11 on, the content is
				// wrapped in a plain-text ClipData.
				int sdk = android.os.Build.VERSION.SDK_INT;
				String CopyText = msg.getContent();
				// 得到剪贴板管理器
				if (sdk < 11) { 
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
					clipboard.setText(CopyText);
				} else { 
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE); 
					android.content.ClipData clip = android.content.ClipData.newPlainText("内容", CopyText); 
					clipboard.setPrimaryClip(clip); 
				}
				dialog.dismiss();
			}
        	
        });
        if( msg.getUserId() != userId ){
        	dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).setVisibility(View.GONE );
        }else{    
        	dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).setText(mContext.getString(R.string.del));
        	dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).setOnClickListener( new View.OnClickListener(){
    			@Override
    			public void onClick(View arg0) {
    				dialog.dismiss();
    				showDeleteConfirm( msg.getMsgId() , position );	
    			}
            	
            });
        }
        dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
        });
        
        int itype = msg.getType();
        if(itype != 1){
			dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.BTNONE).setVisibility(View.GONE );
		}
        if( itype == 1 || msg.getUserId() == userId ){
        	dialog.show();
        }
        
	}
	
	/**
	 * Del gets this row's handler, and the big waiting dialog stays open until the handler
	 * receives the next message, which dismisses it.
	 */
	public void showDeleteConfirm( int deleteId , final int position){
		dialog = new JDialog( mContext ,  mContext.getString(R.string.del_confirm_title), mContext.getString(R.string.del_confirm_content) , 0 , ModeType.DIALOG_TYPE.OPTION_WARNING );
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM).setText(mContext.getString(R.string.confirm ) + mContext.getString(R.string.del));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Del del = new Del( 1 , deleteId  , mHandler , position);
				del.Do();
				dialog.dismiss();
				sdialog = new ShowDialog( mContext , ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT , ModeType.OPTION_TYPE.DEL_MSG);
    			sdialog.show();
			}
        });

		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	public void showReSendDialog(){
		dialog = new JDialog( mContext ,  mContext.getString(R.string.resend_confirm_title), "" , 0 , ModeType.DIALOG_TYPE.OPTION_RESEND_MSG );
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.RE_SEND).setText(mContext.getString(R.string.confirm ));
		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.RE_SEND).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				reSendMsg();
			}
        });

		dialog.getButton(ModeType.DIALOG_BUTTON_TYPE.CANCEL).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	@Override
	protected void onDetachedFromWindow(){
		if(dialog != null){
			dialog.dismiss();
		}
		if(sdialog != null){
			sdialog.dismiss();
		}
	}
	
	
	/**
	 * Looks up the type-specific views by raw type, then the views every layout shares. Only own
	 * layouts have the spinner and failure marker, so those two stay null for incoming rows.
	 */
	public void initView( int type){
		switch(type){
		case 1:
			this.text = (TextView)findViewById(R.id.title);
			break;
		case 2:
			this.photo = (ImageView)findViewById(R.id.imgContent);
			break;
		case 3:
			this.voice = (ImageView)findViewById(R.id.imgVoc);
			this.voice_anim = (ImageView)findViewById(R.id.play_anim);
			this.voice_long = (TextView)findViewById(R.id.vocTime);
			// The voice layout starts with the still "not playing" image before any playback
			// animation is set.
			setVoiceStopBackground();
			break;
		case 4:
			this.addr = (ImageView)findViewById(R.id.addrContent);
			this.addr_text = (TextView)findViewById(R.id.addrText);
			break;
		case 5:
			this.status = (ImageView)findViewById(R.id.imgContent);
			this.status_text = (TextView)findViewById(R.id.statusDescription);
			break;
		case 6:
			this.gif_emotion = (GifImageView)findViewById(R.id.gifContent);
			break;
		default:
			break;
		}
		
		if( msgType > 10 ){
			this.progress_sending = (ImageView)findViewById(R.id.progress_sending);
			this.status_notice = (ImageView)findViewById(R.id.status_notice);
		}
		this.avatar = (ImageView)findViewById(R.id.imgHead);
		this.time = (TextView)findViewById(R.id.time);
	}
	
	/**
	 * Picks the incoming or own animation by msgType and installs it as voice_anim's background,
	 * ready for startVoiceAnimation to start it.
	 */
	public void setAnimationBackground(){
		if(msgType < 10){
			this.frameAnim = (AnimationDrawable) getResources()
					.getDrawable(R.anim.voice_play);
		}else{
			this.frameAnim = (AnimationDrawable) getResources()
					.getDrawable(R.anim.voice_play_self);
		}
		
		
		// View.setBackground exists only from API 16; older versions need the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < 16){
			voice_anim.setBackgroundDrawable(frameAnim);
		}else{
			voice_anim.setBackground(frameAnim);
		}
	}
	
	public void setVoiceStopBackground(){
		Drawable voiceDrawable = null;
		if(msgType < 10){
			voiceDrawable = this.getResources().getDrawable(
					R.drawable.chatfrom_voice_playing);
		}else{
			voiceDrawable = this.getResources().getDrawable(
					R.drawable.chatto_voice_playing);
		}
		
		if(Build.VERSION.SDK_INT < 16){
			voice_anim.setBackgroundDrawable(voiceDrawable);
		}else{
			voice_anim.setBackground(voiceDrawable);
		}
	}
	
	private void setView( int type){
		new HtmlEmote();
		// Directory 1 serves as the image loader's disk location for chat photos; avatars use
		// directory 4 in loadHead.
		String pDir = JSession.getInstance().getDir(1);
		loadHead(avatar);
		time.setText(msg.getDate());
		
		// The failure marker and its resend dialog apply only to own messages. Any status other
		// than 119 hides the marker again on rebind.
		if(msgType > 10 && status_notice != null ){
			if(msg.getsStatus() == 119 ){
				status_notice.setVisibility(View.VISIBLE);
				status_notice.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	showReSendDialog();
	                }
	            });
			}else{
				status_notice.setVisibility(View.GONE);
			}
		}
		
		switch( type ){
		case 1:
			text.setText(msg.getsContent());
			break;
		case 2:
			// For photos, status 2 loads the remote image; statuses above 2 other than 119 leave
			// the view as it is. Lower statuses and 119 show the local thumbnail if that file
			// exists, otherwise a placeholder.
			if(msg.getsStatus() >= 2 && msg.getsStatus() != 119 ){
				if(msg.getsStatus() == 2){
					try {
						String mUrl = msg.getmUrl();
						loadImageU( mUrl, pDir, photo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				if(msg.getThumbUrl() != null && ( msg.getThumbUrl() == null || !msg.getThumbUrl().equals("null") )){
					File file = new File( msg.getThumbUrl() );
					if(file.exists()){
						try {
							Bitmap bm = BitmapFactory.decodeFile(msg.getThumbUrl());
							photo.setImageBitmap( bm );
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto_zfx);
						photo.setImageBitmap( bm );
					}
				} else {
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto_zfx);
					photo.setImageBitmap( bm );
				}
				
			}
			break;
		case 3:
			setVoicePadding();
			break;
		case 4:
			String[] addrs = msg.getContent().split("\\|\\|");
			addr_text.setText( addrs[1] );
			break;
		case 5:
			// Status content is "index||text". The text is shown only when the split gives exactly
			// two parts, and the index picks the icon from statusResouce.
			String[] statustrings = msg.getContent().split("\\|\\|");
			status_text.setText(statustrings.length == 2 ? statustrings[1] : "");
			setStatus( Integer.parseInt(statustrings[0]) , status );
			break;
		case 6:
			if( gif_emotion != null ){
				String eGif = msg.getContent();
				if( eGif != null){
					// Emotions whose name contains "tusiji" are bundled drawables, looked up by
					// their full name at runtime, and only when the name has an underscore.
					if(eGif.contains("tusiji")){
						//兔司基表情打包在资源里，单独处理
						if( eGif.split("_").length > 1 ){
							int gSource = mContext.getResources().getIdentifier(eGif, "drawable", mContext.getPackageName());
							gif_emotion.setImageResource(gSource);
						}
					}else{
						// Other emotions are stored by prefix: for "abc_01" the file is eDir +
						// "abc/abc_01.gif" and the folder is eDir + "abc".
						String[] emotionA = eGif.split("_");
						if(emotionA.length > 0 ){
							String eName = emotionA[0];
							String filePathName  = eDir + eName + "/" +eGif+".gif";
							String filePath = eDir + eName;
							
							// A name that resolves outside the emotion directory, for example
							// through ".." segments, is skipped without loading anything.
							if(!isInsideDir(eDir, filePathName)){
								break;
							}
							
							if(new File(filePathName).exists()){
								try {
									GifDrawable gifFromPath = new GifDrawable(filePathName);
									gif_emotion.setImageDrawable(gifFromPath);
								} catch (IOException e) {
									Uri uri=Uri.parse(filePathName);
									gif_emotion.setImageURI(uri);
								}
							}else{
								// A missing file is fetched from the emotion server on a
								// background thread into the same path. Completion comes back as
								// code 1112 on mHandler, which then shows the file.
								String url = "http://img.chatapp.example:80/e/" + eName + "/" + eGif +".gif";
								File path = new File(filePath);
								if (!path.exists()){
									path.mkdir();
								}
								DownloadGifOne downloadGif = new DownloadGifOne(mContext , url , filePathName , mHandler);
								Thread downGif = new Thread(downloadGif);
								downGif.start();
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The loader is initialised with the given cache directory on each call. Failures show the
	 * nophoto image, and every failure reason is treated the same way.
	 */
	private void loadImageU( String url , String dir , ImageView img){
		if(url != null && url.length() > 0 ){
			JSession.getInstance().initImageLoader( mContext , dir);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
	 		.showImageOnFail(R.drawable.nophoto)
	 		.resetViewBeforeLoading(true)
	 		.cacheOnDisk(true)
	 		.imageScaleType(ImageScaleType.EXACTLY)
	 		.bitmapConfig(Bitmap.Config.RGB_565)
	 		.considerExifParams(true)
	 		.displayer(new RoundedBitmapDisplayer(7))
	 		.build();
			try {
				mImageLoader.displayImage(url, img, options, new SimpleImageLoadingListener() {
	                @Override
	                public void onLoadingStarted(String imageUri, View view) {
	                }

	                @Override
	                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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
						default:
							break;
	                    }
	                }

	                @Override
	                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                }
	            });
				
			} catch (OutOfMemoryError e) {
					e.printStackTrace();
			}
		}
	}
	
	/**
	 * Both paths are canonicalised first, so "." and ".." segments and symbolic links are resolved
	 * before comparing. A separator is appended to the base so a sibling with a longer name does
	 * not match. For example, base "/d/e" accepts "/d/e/abc/x.gif" but rejects "/d/e2/x.gif" and
	 * "/d/e/../x.gif". If the paths cannot be resolved, the result is false.
	 */
	private boolean isInsideDir(String base, String path){
		try {
			String b = new File(String.valueOf(base)).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			return p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void setStatus(int s , ImageView status){
		if(status != null){
			status.setImageResource(statusResouce[s]);
		}
	}
	
	/**
	 * Widens the voice bubble on its outer side: own messages (13) grow the left padding, incoming
	 * ones (3) the right. The width is 60 dp in pixels, rounded, plus getS. For example, density
	 * 2.0 and getS 5 give (int)(120.5) + 5 = 125. The other three paddings keep their current
	 * values.
	 */
	private void setVoicePadding(){
		int Right = 0,Left = 0;
		int more = msg.getS();
		int Bottom,Top;
		float density = JSession.getInstance().getDensity();
		if( msgType == 13 ){
			Right = voice.getPaddingRight();
			Left = (int) ( 60 * density + 0.5f ) + more ;
		}else if(msgType == 3){
			Right = (int) ( 60 * density + 0.5f ) + more ;
			Left = voice.getPaddingLeft();
		}
		
		Bottom = voice.getPaddingBottom();
		Top = voice.getPaddingTop();
		
		voice.setPadding(Left, Top, Right, Bottom);
		voice_long.setText(more+"\"");
	}
	
	private void loadHead(ImageView avatar){
		if( headUrl != null && avatar != null ){
			String hDir = JSession.getInstance().getDir(4);
			loadImageU( headUrl , hDir , avatar);
		}
	}
	
	/**
	 * The sender is compared with the logged-in user id, so the same raw type maps to two codes:
	 * raw 2 becomes 2 for others and 12 for self. Raw types outside 1 to 6 return 0.
	 */
	public int getType(int t){
		int type = 0;
		int u = msg.getUserId();
		if( u != userId ){
			switch(t){
			case 1:
				type = textMsg;
				break;
			case 2:
				type = imageMsg;
				break;
			case 3:
				type = voiceMsg;
				break;
			case 4:
				type = addrMsg;
				break;
			case 5:
				type = statusMsg;
				break;
			case 6:
				type = gifEmotion;
				break;
			default:
				break;
			}
		}else{
			switch(t){
			case 1:
				type = textMsg_self;
				break;
			case 2:
				type = imageMsg_self;
				break;
			case 3:
				type = voiceMsg_self;
				break;
			case 4:
				type = addrMsg_self;
				break;
			case 5:
				type = statusMsg_self;
				break;
			case 6:
				type = gifEmotion_self;
				break;
			default:
				break;
			}
		}
		return type;
	}
}
