/*
 * Launches one of the app's screens from the screen the caller is on, then optionally plays a
 * slide animation and finishes the caller. A caller builds a GOTO with its context, the origin and
 * destination screen enums, a direction and, optionally, a Bundle, then calls go(). go() works in
 * three passes that share the fields: pick the destination class and decide whether the Bundle
 * travels under the key "info", start it and choose the transition from the direction, then decide
 * from the origin and destination pair whether the caller finishes at once, after a one second
 * delay, or not at all.
 */
package cn.zalradex.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zalradex.Home;
import cn.zalradex.Home_Fragment_Activity;
import cn.zalradex.ListAlbum;
import cn.zalradex.ListCommunity;
import cn.zalradex.ListCommunityBaike;
import cn.zalradex.ListDIARY;
import cn.zalradex.ListMSG;
import cn.zalradex.ListNote;
import cn.zalradex.Login;
import cn.zalradex.R;
import cn.zalradex.Register;
import cn.zalradex.ResetPassword;
import cn.zalradex.ResetPasswordEmail;
import cn.zalradex.Setting;
import cn.zalradex.Start;
import cn.zalradex.comment.ListComment;
import cn.zalradex.diary.AddDiary;
import cn.zalradex.diary.EditDiary;
import cn.zalradex.diary.ReadDiary;
import cn.zalradex.image.AddAlbum;
import cn.zalradex.image.GetPhoto;
import cn.zalradex.image.ListGallery;
import cn.zalradex.image.LookPhotoInAlbum;
import cn.zalradex.image.LookPhotoInAlbumDialog;
import cn.zalradex.image.cropper.CropImage;
import cn.zalradex.image.pick.ImageGridPicker;
import cn.zalradex.image.pick.LocalAlbum;
import cn.zalradex.lockscreen.LockScreen;
import cn.zalradex.map.GetPosition;
import cn.zalradex.map.LocationActivity;
import cn.zalradex.note.AddNote;
import cn.zalradex.note.AddSpecialDay;
import cn.zalradex.q.AddBBS;
import cn.zalradex.q.AddQ;
import cn.zalradex.q.JoinHuodong;
import cn.zalradex.q.ReadBaike;
import cn.zalradex.q.ReadEvent;
import cn.zalradex.q.ReadEventPost;
import cn.zalradex.q.ReadQ;
import cn.zalradex.setting.AcceptInvite;
import cn.zalradex.setting.BlogPrivacy;
import cn.zalradex.setting.InviteTa;
import cn.zalradex.setting.ModifyAppBg;
import cn.zalradex.setting.ModifyDomain;
import cn.zalradex.setting.ModifyNick;
import cn.zalradex.setting.ModifyPassword;
import cn.zalradex.setting.MyFeedBack;
import cn.zalradex.setting.Notice;
import cn.zalradex.setting.SmsVerifyActivity;

public class GOTO {
	
	/**
	 * Leaves every field null, so go() on an object built this way reaches switch (mClassName)
	 * with a null enum reference, which throws NullPointerException in Java.
	 */
	public GOTO(){
	}
	private static final String TAG = "ListMSG";
	/**
	 * Screen the call is made from; it never picks the destination class, only whether extras are
	 * attached, which transition plays and whether the caller finishes. It stays null with the
	 * three-argument constructor, so every origin comparison is false and the LOCKSCREEN branch,
	 * which switches on it, throws NullPointerException.
	 */
	private ModeType.CLASS_NAME mFromClassName;
	private ModeType.CLASS_NAME mClassName;
	/**
	 * Direction of travel (IN or OUT) that selects the slide animation; any other value plays no
	 * override.
	 */
	private ModeType.GOTO_TYPE mType;
	/**
	 * Cast to Activity for every transition and finish(), so it must be an Activity whenever go()
	 * reaches one of those calls, or a ClassCastException follows.
	 */
	private Context mContext;
	/**
	 * Optional payload; go() nests it inside the Intent as a Bundle extra named "info", but only
	 * for the destination and origin pairs each case allows.
	 */
	private Bundle extras = null;
	public GOTO(Context ctx,ModeType.CLASS_NAME fromclassname,ModeType.CLASS_NAME toclassname,ModeType.GOTO_TYPE type){
		mContext = ctx;
		mFromClassName = fromclassname;
		mClassName = toclassname;
		mType = type;
	}
	/**
	 * The fresh Bundle is replaced at once, so extras ends up referring to b itself; if b is null
	 * no "info" extra is sent, except to LOCKSCREEN, which builds its own.
	 */
	public GOTO(Context ctx,ModeType.CLASS_NAME fromclassname,ModeType.CLASS_NAME toclassname,ModeType.GOTO_TYPE type,Bundle b){
		mContext = ctx;
		mFromClassName = fromclassname;
		mClassName = toclassname;
		mType = type;
		extras = new Bundle();
		extras = b;
	}
	/**
	 * Origin stays null here, so it suits destinations whose handling does not switch on the
	 * origin.
	 */
	public GOTO(Context ctx,ModeType.CLASS_NAME classname,ModeType.GOTO_TYPE type){
		mContext = ctx;
		mClassName = classname;
		mType = type;
	}
	public void clear(){
		
	}
	/**
	 * Example: new GOTO(act, LISTDIARY, READDIARY, IN, b).go() targets ReadDiary and attaches b as
	 * "info", since LISTDIARY is an allowed origin. It slides in from the left, and act stays open
	 * because READDIARY finishes the caller only when coming from LISTCOMMENT.
	 */
	public void go(){
		Intent intent = new Intent();
		// Picks the target class and, per case, whether extras go along; some cases attach them
		// whenever present, others only for the origins listed in their condition.
		switch (mClassName) {
			case HOME:
				// Home screens are started with task clearing flags, and the third pass always
				// finishes the caller for them, so no screen is left under Home.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(mContext, Home.class);
				break;
			case HOME_FRAGMENT:
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, Home_Fragment_Activity.class);
				break;
			case LISTMSG:
				// Extras reach ListMSG only from these origins. From HOME, for example, a passed
				// Bundle is dropped, yet the third pass still finishes the caller.
				if((mFromClassName==ModeType.CLASS_NAME.GETPHOTO ||mFromClassName==ModeType.CLASS_NAME.LOOKPHOTO ||mFromClassName==ModeType.CLASS_NAME.GETPOSITION|| mFromClassName==ModeType.CLASS_NAME.LOCATIONMAP || 
						mFromClassName==ModeType.CLASS_NAME.LOOKPOSITION|| mFromClassName==ModeType.CLASS_NAME.HOME_FRAGMENT|| mFromClassName==ModeType.CLASS_NAME.EMOTIONDOWNLOAD) && extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, ListMSG.class);			
				break;
			case MODIFYPHONEBIND:			
				intent.setClass(mContext, SmsVerifyActivity.class);			
				break;
			case MYFEEDBACK:			
				intent.setClass(mContext, MyFeedBack.class);			
				break;
			case SETTING:			
				intent.setClass(mContext, Setting.class);			
				break;
			case ACCEPT_INVITE:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, AcceptInvite.class);			
				break;
			case ADDSPECIALDAY:			
				intent.setClass(mContext, AddSpecialDay.class);			
				break;			
			case ADDNOTE:			
				intent.setClass(mContext, AddNote.class);			
				break;			
			case ADDALBUM:
				intent.setClass(mContext, AddAlbum.class);			
				break;
			case START:
				intent.setClass(mContext, Start.class);			
				break;
			case LISTDIARY:
				// Only these three origins forward extras to the diary list; from other origins it
				// opens with no "info" at all.
				if((mFromClassName == ModeType.CLASS_NAME.READDIARY || mFromClassName == ModeType.CLASS_NAME.HOME_FRAGMENT||mFromClassName == ModeType.CLASS_NAME.NOTICEITEMACTIVITY) && extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, ListDIARY.class);
				break;
			case LISTCOMMENT:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, ListComment.class);
				break;	
			case READDIARY:
				// Read view gets extras only when opened from the comment list or the diary list.
				if((mFromClassName == ModeType.CLASS_NAME.LISTCOMMENT || mFromClassName == ModeType.CLASS_NAME.LISTDIARY) && extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, ReadDiary.class);
				break;
			case LISTCOMMUNITY:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, ListCommunity.class);
				break;	
			case LISTCOMMUNITY_BAIKE:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, ListCommunityBaike.class);
				break;
			case READQ:
				if((mFromClassName  == ModeType.CLASS_NAME.LISTCOMMENT || mFromClassName == ModeType.CLASS_NAME.LISTCOMMUNITY || mFromClassName == ModeType.CLASS_NAME.MYFEEDBACK || mFromClassName == ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG) && extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, ReadQ.class);
				break;	
			case READBAIKE:
				if((mFromClassName  == ModeType.CLASS_NAME.LISTCOMMENT || mFromClassName == ModeType.CLASS_NAME.LISTCOMMUNITY || mFromClassName == ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG) && extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, ReadBaike.class);
				break;	
			case READEVENT:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, ReadEvent.class);
				break;
			case READEVENTPOST:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, ReadEventPost.class);
				break;
			case LISTGALLERY:
				intent.setClass(mContext, ListGallery.class);				
				// LISTMSG forwards extras here, but unlike GETPHOTO and LISTALBUM it is not
				// finished in the third pass, so it stays on the back stack.
				if(mFromClassName == ModeType.CLASS_NAME.GETPHOTO || mFromClassName == ModeType.CLASS_NAME.LISTALBUM || mFromClassName == ModeType.CLASS_NAME.LISTMSG)
				{
					if(extras!=null)
					{
						intent.putExtra("info", extras);
					}
				}
				break;
			case LOOKPHOTOINALBUM:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, LookPhotoInAlbum.class);
				break;
			case LOOKPHOTOINALBUMDIALOG:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, LookPhotoInAlbumDialog.class);
				break;
			case LOGIN:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, Login.class);
				break;
			case RESETPASSWORD:
				intent.setClass(mContext, ResetPassword.class);
				
				break;
			case RESETPASSWORD_EMAIL:
				intent.setClass(mContext, ResetPasswordEmail.class);
				
				break;
			case LISTNOTE:
				intent.setClass(mContext, ListNote.class);
				if(extras!=null)intent.putExtra("info", extras);
				break;
			case REGISTER:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, Register.class);
				break;	
			case ADDQ:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, AddQ.class);
				break;
			case ADDBBS:
				if(extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, AddBBS.class);
				break;
			case ADDDIARY:
				// Only a Bundle coming back from the photo picker is handed to the diary editor.
				if(mFromClassName == ModeType.CLASS_NAME.GETPHOTO && extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, AddDiary.class);
				break;
			case JOINHUODONG:
				if((mFromClassName == ModeType.CLASS_NAME.GETPHOTO || mFromClassName == ModeType.CLASS_NAME.READEVENT) && extras!=null)intent.putExtra("info", extras);
				intent.setClass(mContext, JoinHuodong.class);
				break;
			case EDITDIARY:
				if (extras != null) intent.putExtra("info", extras);
				intent.setClass(mContext, EditDiary.class);
				break;
			case LISTALBUM:
				intent.setClass(mContext, ListAlbum.class);
				break;
			case GETPHOTO:
				if(extras!=null)intent.putExtra("info", extras);				
				intent.setClass(mContext, GetPhoto.class);
				break;
			case LOCKSCREEN:
				// Always builds a new Bundle, so any Bundle the caller passed is discarded. The
				// lock screen receives a "from" code instead: 1 for HOME, 2 for LISTMSG, 11 for
				// HOME_FRAGMENT.
				extras = new Bundle();
				switch(mFromClassName)
				{				
					case HOME:
						extras.putInt("from", 1);
						break;
					case LISTMSG:
						extras.putInt("from", 2);
						break;
					case HOME_FRAGMENT:
						extras.putInt("from", 11);
						break;
					// Any other origin sends an empty Bundle with no "from" entry.
					default:
							
				}			
				intent.putExtra("info", extras);							
				intent.setClass(mContext, LockScreen.class);
				break;
			case GETPOSITION:			
				intent.setClass(mContext, GetPosition.class);
				break;
			case LOCATIONMAP:			
				intent.setClass(mContext, LocationActivity.class);
				break;
			case MODIFYDOMAIN:			
				intent.setClass(mContext, ModifyDomain.class);			
				break;
			case INVITE_TA:			
				intent.setClass(mContext, InviteTa.class);			
				break;
			case MODIFYPASSWORD:			
				intent.setClass(mContext, ModifyPassword.class);			
				break;
			case MODIFYNICK:			
				intent.setClass(mContext, ModifyNick.class);			
				break;
			case BLOGPRIVACY:			
				intent.setClass(mContext, BlogPrivacy.class);
				break;
			case MODIFYAPPBG:			
				intent.setClass(mContext, ModifyAppBg.class);
				if(extras!=null)intent.putExtra("info", extras);
				break;
			case SETNOTICE:			
				intent.setClass(mContext, Notice.class);			
				break;
			case CROPIMAGE:
				if((mFromClassName== ModeType.CLASS_NAME.SETTING || mFromClassName == ModeType.CLASS_NAME.MODIFYAPPBG 
					|| mFromClassName == ModeType.CLASS_NAME.HOME|| mFromClassName == ModeType.CLASS_NAME.HOME_FRAGMENT)
					&& extras!=null)
				{
					intent.putExtra("info", extras);
				}
				intent.setClass(mContext, CropImage.class);		
				break;
			case LOCALALBUM:			
				intent.setClass(mContext, LocalAlbum.class);			
				break;
			case IMAGEGRIDPICKER:			
				intent.setClass(mContext, ImageGridPicker.class);			
				break;
			// Destinations not listed above, such as ACTIVE, reach startActivity with an Intent
			// that names no class.
			default:
				break;
		}
		// Started before the transition and finish logic, because overridePendingTransition
		// applies to the activity change just requested.
		mContext.startActivity(intent);
		// IN slides left. OUT passes push_rightout as the enter animation and push_rightin as the
		// exit one, the reverse of the special case below.
		switch(mType)
		{
			// From the photo dialog an IN move plays no override, so the system default transition
			// is used, including for LOOKPHOTOINALBUM whose case does nothing.
			case IN:
				//change some anim			
				if(mFromClassName == ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG)
				{
					switch(mClassName)
					{
						case LOOKPHOTOINALBUM:
							break;
					}
				}
				else
				{
					
					((Activity)mContext).overridePendingTransition(R.anim.push_leftin, R.anim.push_leftout);
				}
				break;
			case OUT:
				// From the photo dialog only a return to LISTCOMMUNITY gets a slide; other
				// destinations keep the system default.
				if(mFromClassName == ModeType.CLASS_NAME.LOOKPHOTOINALBUMDIALOG)
				{
					switch(mClassName)
					{
						case LISTCOMMUNITY:
							((Activity)mContext).overridePendingTransition(R.anim.push_rightin, R.anim.push_rightout);
							break;
					}
				}
				else
				{
					((Activity)mContext).overridePendingTransition(R.anim.push_rightout,R.anim.push_rightin);
				}
				break;
		}
		// Decides whether the calling Activity is removed from the back stack; a destination
		// missing here, or an origin outside its condition, keeps the caller so Back returns to
		// it.
		switch(mClassName)
		{
			case HOME:
				((Activity)mContext).finish();
				break;	
			case HOME_FRAGMENT:
				((Activity)mContext).finish();
				break;
			case LISTMSG:
				// Leaving any of these origins for the message list closes them, so Back from
				// ListMSG does not return there.
				if (mFromClassName == ModeType.CLASS_NAME.HOME ||mFromClassName == ModeType.CLASS_NAME.HOME_FRAGMENT || mFromClassName == ModeType.CLASS_NAME.LISTDIARY || mFromClassName == ModeType.CLASS_NAME.LISTCOMMUNITY
						|| mFromClassName == ModeType.CLASS_NAME.LISTNOTE || mFromClassName == ModeType.CLASS_NAME.GETPHOTO || mFromClassName == ModeType.CLASS_NAME.LOOKPHOTO || mFromClassName ==ModeType.CLASS_NAME.LOOKPOSITION||
						mFromClassName ==ModeType.CLASS_NAME.GETPOSITION||mFromClassName ==ModeType.CLASS_NAME.LOCATIONMAP
				)
					((Activity)mContext).finish();
				break;
			case MODIFYPHONEBIND:
					((Activity)mContext).finish();
					break;
			case MYFEEDBACK:
				if ( mFromClassName == ModeType.CLASS_NAME.ADDQ || mFromClassName == ModeType.CLASS_NAME.SETTING)
					((Activity)mContext).finish();
				break;
			case SETTING:
					((Activity)mContext).finish();
					break;
			case ACCEPT_INVITE:
				((Activity)mContext).finish();
				break;
			case ADDALBUM:
				((Activity)mContext).finish();
				break;
			case START:
				((Activity)mContext).finish();
				break;
			case LISTDIARY:		
				// For these origins the caller is finished from a new thread after a pause instead
				// of at once, so it stays alive for about a second after the diary list is
				// started.
				if(mFromClassName == ModeType.CLASS_NAME.HOME ||mFromClassName == ModeType.CLASS_NAME.HOME_FRAGMENT|| mFromClassName == ModeType.CLASS_NAME.LISTCOMMUNITY || mFromClassName == ModeType.CLASS_NAME.LISTNOTE ||mFromClassName == ModeType.CLASS_NAME.ADDDIARY||mFromClassName == ModeType.CLASS_NAME.LISTMSG||mFromClassName == ModeType.CLASS_NAME.READDIARY){
					// finish the current activity after a one second delay
					new Thread(){
				        public void run() {
				            try{
				            	// The sleep is what delays finish(); go() itself returns
				            	// immediately after starting the thread.
				            	Thread.sleep(1000);
				            	((Activity)mContext).finish();
				            }catch(InterruptedException e){
				                // If the sleep is interrupted, finish() is skipped and the caller
				                // stays open.
				                e.printStackTrace();
				            }
				        }
				    }.start();
				}
				break;
			case LISTCOMMENT:
				// Opening comments keeps a question page alive so Back returns to it; every other
				// origin, including a null one, is closed.
				if ( mFromClassName != ModeType.CLASS_NAME.READQ)
				{
					((Activity)mContext).finish();
				}
				break;
			case READDIARY:
				if ( mFromClassName == ModeType.CLASS_NAME.LISTCOMMENT)
				{
					((Activity)mContext).finish();
				}				
				break;
			case LISTCOMMUNITY:
				// Origins listed here are closed after the one second delay, while READQ and
				// READEVENT below are closed at once; the two sets do not overlap, so finish() is
				// requested once.
				if ( mFromClassName == ModeType.CLASS_NAME.ADDQ ||mFromClassName == ModeType.CLASS_NAME.ADDBBS||mFromClassName == ModeType.CLASS_NAME.JOINHUODONG ||mFromClassName == ModeType.CLASS_NAME.HOME ||mFromClassName == ModeType.CLASS_NAME.HOME_FRAGMENT||
						mFromClassName == ModeType.CLASS_NAME.LISTMSG ||mFromClassName == ModeType.CLASS_NAME.LISTDIARY ||mFromClassName == ModeType.CLASS_NAME.LISTALBUM||mFromClassName == ModeType.CLASS_NAME.LISTNOTE )
				{
					new Thread(){
				        public void run() {
				            try{
				            	Thread.sleep(1000);
				            	((Activity)mContext).finish();
				            }catch(InterruptedException e){
				                e.printStackTrace();
				            }
				        }
				    }.start();
				}
				if (mFromClassName ==ModeType.CLASS_NAME.READQ||mFromClassName ==ModeType.CLASS_NAME.READEVENT)
				{
					((Activity)mContext).finish();
				}
				break;
			case READQ:
				if ( mFromClassName == ModeType.CLASS_NAME.LISTCOMMENT)
				{
					((Activity)mContext).finish();
				}
				break;
			case READBAIKE:
				if ( mFromClassName == ModeType.CLASS_NAME.LISTCOMMENT)
				{
					((Activity)mContext).finish();
				}
				break;
			case LISTGALLERY:
				if ( mFromClassName == ModeType.CLASS_NAME.GETPHOTO || mFromClassName == ModeType.CLASS_NAME.LISTALBUM)
					((Activity)mContext).finish();
				break;
			case LOOKPHOTOINALBUM:
				if ( mFromClassName == ModeType.CLASS_NAME.LISTCOMMENT)
				{
					((Activity)mContext).finish();
				}
				break;
			case LOGIN:
				((Activity)mContext).finish();
				break;
			case RESETPASSWORD:
				if ( mFromClassName == ModeType.CLASS_NAME.LOGIN)
				{
					((Activity)mContext).finish();
				}
				break;
			case RESETPASSWORD_EMAIL:
					((Activity)mContext).finish();
			break;
			case LISTNOTE:
				// Opening the note list finishes the caller after the delay whatever the origin,
				// including a null one.
				new Thread(){
			        public void run() {
			            try{
			            	Thread.sleep(1000);
			            	((Activity)mContext).finish();
			            }catch(InterruptedException e){
			                e.printStackTrace();
			            }
			        }
			    }.start();
				break;
			case REGISTER:
				if ( mFromClassName == ModeType.CLASS_NAME.LOGIN ||  mFromClassName == ModeType.CLASS_NAME.HOME||mFromClassName == ModeType.CLASS_NAME.HOME_FRAGMENT)
				{
					((Activity)mContext).finish();
				}
				break;
			case ADDBBS:	
				if ( mFromClassName == ModeType.CLASS_NAME.GETPHOTO)
				{
					((Activity)mContext).finish();
				}
				break;
			case ADDDIARY:
				if ( mFromClassName == ModeType.CLASS_NAME.GETPHOTO || mFromClassName ==ModeType.CLASS_NAME.LISTDIARY )
				{
					((Activity)mContext).finish();
				}
				break;
			case LISTALBUM:
				if ( mFromClassName == ModeType.CLASS_NAME.HOME ||mFromClassName == ModeType.CLASS_NAME.HOME_FRAGMENT|| mFromClassName ==ModeType.CLASS_NAME.LISTDIARY 
				|| mFromClassName ==ModeType.CLASS_NAME.LISTCOMMUNITY || mFromClassName ==ModeType.CLASS_NAME.LISTNOTE
				|| mFromClassName ==ModeType.CLASS_NAME.LISTGALLERY||mFromClassName == ModeType.CLASS_NAME.ADDALBUM)
				{
					((Activity)mContext).finish();
				}
				break;
			case GETPHOTO:
				if ( mFromClassName == ModeType.CLASS_NAME.LISTMSG ||mFromClassName == ModeType.CLASS_NAME.LISTDIARY || mFromClassName ==ModeType.CLASS_NAME.ADDDIARY|| mFromClassName ==ModeType.CLASS_NAME.ADDBBS
					||mFromClassName ==ModeType.CLASS_NAME.JOINHUODONG)
				{
					
				}
				// Only a return from the gallery closes the caller; other origins leave it beneath
				// the photo picker.
				if ( mFromClassName == ModeType.CLASS_NAME.LISTGALLERY)
				{
					((Activity)mContext).finish();
				}
				break;
			case LOCKSCREEN:
				((Activity)mContext).finish();
				break;
			case MODIFYDOMAIN:
				((Activity)mContext).finish();
				break;
			case INVITE_TA:
				((Activity)mContext).finish();
				break;
			case MODIFYPASSWORD:
				((Activity)mContext).finish();
				break;
			case MODIFYNICK:
				((Activity)mContext).finish();
				break;
			case BLOGPRIVACY:
				((Activity)mContext).finish();
				break;
			case MODIFYAPPBG:
				((Activity)mContext).finish();
				break;
			case SETNOTICE:
				((Activity)mContext).finish();
				break;
			case CROPIMAGE:
				// The crop screen replaces its caller except when it is opened from MODIFYAPPBG,
				// which stays beneath it.
				if ( mFromClassName !=ModeType.CLASS_NAME.MODIFYAPPBG)
				{
					((Activity)mContext).finish();
				}
				break;
			case LOCALALBUM:
				if ( mFromClassName == ModeType.CLASS_NAME.IMAGEGRIDPICKER)
				{
					((Activity)mContext).finish();
				}
				break;
			// ACTIVE has no class in the first pass, but a REGISTER caller is still finished here;
			// control then falls into default, which only breaks.
			case ACTIVE:
				if(mFromClassName == ModeType.CLASS_NAME.REGISTER)
				{
					((Activity)mContext).finish();
				}
				
			default:
				break;
		}
	}
}
