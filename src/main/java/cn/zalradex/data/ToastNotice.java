/*
 * Builds and displays a custom Android Toast for one message kind chosen from
 * ModeType.TOASTNOTICE_TYPE. The constructor stores the context, a Gravity position and the type,
 * creates the Toast, then calls initToast. initToast inflates a layout and resolves the message
 * string for the type, sets the toast's gravity and vertical offset from the position, and looks
 * up the TextView that will hold the text. Show must come after construction: it writes the text,
 * sets the duration, attaches the layout and displays it. An optional fourth constructor argument
 * supplies text that two types join to their resource string.
 */
package cn.zalradex.data;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalradex.R;

/**
 * Type, Position and the built layout are fixed once the constructor finishes and have no setters,
 * so showing a different message or placement needs a new instance.
 */
public class ToastNotice
{
	final int RED=1;
	final int YELLOW=0;
	final int GREEN=3;
	/**
	 * One Toast per instance; the constructors create it before initToast, which configures its
	 * gravity.
	 */
	private Toast mToast=null;
	private Context mContext;
	/**
	 * Final message text, resolved in initToast and only written to the view in Show.
	 */
	private String Content;
	/**
	 * Expected to be exactly Gravity.CENTER, Gravity.TOP or Gravity.BOTTOM; any other value keeps
	 * the Toast's default placement.
	 */
	private int Position;	
	private ModeType.TOASTNOTICE_TYPE Type;
	/**
	 * Root of the inflated layout; Show hands it to the Toast as its view.
	 */
	private View Tlayout;
	/**
	 * TextView found inside Tlayout at the end of initToast; Show sets Content on it.
	 */
	private TextView Message=null;
	private TextView message=null;
	private Button btn;
	int LayoutPosition;
	private View toastlayout;
	
	/**
	 * Extra text used only by SAVEPIC_SUCCESS and LEFTTIME_SENDCHECKCODE; null when the
	 * three-argument constructor is used.
	 */
	private String tContent;
	/**
	 * Leaves tContent null. For SAVEPIC_SUCCESS or LEFTTIME_SENDCHECKCODE the message then
	 * contains the literal "null", because Java string concatenation turns a null reference into
	 * that word.
	 */
	public ToastNotice(Context ctx,int position,ModeType.TOASTNOTICE_TYPE  type)
	{
		mContext=ctx;
		// The Toast must exist before initToast runs, since initToast calls setGravity on it.
		mToast=new Toast(mContext);
		Position=position;
		Type=type;
		initToast();
	}
	
	/**
	 * tContent is assigned before initToast because initToast reads it while building Content for
	 * the two types that use it.
	 */
	public ToastNotice(Context ctx,int position,ModeType.TOASTNOTICE_TYPE  type,String tcontent)
	{
		mContext=ctx;
		mToast=new Toast(mContext);
		Position=position;
		Type=type;
		// Stored as given; no trimming or null check is done here.
		tContent=tcontent;
		initToast();
	}

	/**
	 * Runs once per instance from a constructor. The type switch fills Tlayout and Content, the
	 * position switch sets gravity, and the final lookups fill Message, so all three fields are
	 * ready before Show. There is no default case: a type not listed leaves Tlayout null and the
	 * lookup at the end throws NullPointerException.
	 */
	private void initToast()
	{
		// Switching on an enum reference throws NullPointerException if Type is null, so callers
		// must pass a non-null type.
		switch(Type)
		{
		case PHONENO_ALREADY_USE:
		{
			
			// Non-push types inflate layout_jtoast with a null parent, so the view is not attached
			// anywhere until Show gives it to the Toast.
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.PHONENO_ALREADY_USE);
			break;
		}
		case SYSTEM_ERROR:
		{
			
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.SYSTEM_ERROR);
			break;
		}
		case NO_LOGIN:
		{
			
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.NO_LOGIN);
			break;
		}
		case VERIFYCODE_SUCCESS_WAITTING:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.verify_VERIFYCODE_SUCCESS_WAITTING);
			break;
		}
		case VERIFYCODE_FAIL_RETRY:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.verify_VERIFYCODE_FAIL_RETRY);
			break;
		}
		case VERIFYCODE_NOT_BLANK:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.verify_VERIFYCODE_NOT_BLANK);
			break;
		}
		case PHONENO_NOT_BLANK:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.verify_PHONENO_NOT_BLANK);
			break;
		}
		case PUSH_REPLYZAN:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.recive_REPLY_ZAN);			
			break;
		}
		case PUSH_ANSWERZAN:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.recive_ANSWER_ZAN);			
			break;
		}
		case PUSH_GETINVITE:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.recive_GETINVITE);
			break;
		}
		case PUSH_GETACCEPT_INVITE:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.recive_GETACCEPT_INVITE);
			break;
		}
		case SUCCESS_ADDDIARY:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.diary_success);
			break;
		}
		case SUCCESS_ADDALBUM:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.album_addsuccess);
			break;
		}
		case SUCCESS_SENDMSG:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.msg_sendsuccess);
			break;
		}
		case STILLNOTACTIVED:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.notice_stillnotactived);
			break;
		}
		case TASUCCESEACTIVED:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.notice_tasuccessactived);
			break;
		}
		case FAILED_SENDMSG:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.msg_sendfaild);
			break;
		}
		case NETCONNECT_ERROR:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.netconnect_error);
			break;
		}
		case USERPASSWORD_ERROR:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.user_password_error);
			break;
		}
		case LOGIN_SUCCESS:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.login_success);
			break;
		}
		case NO_MSG_OLDER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.msg_nomsgolder);
			break;
		}
		case NO_MSG_NEWER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.msg_nomsgnewer);
			break;
		}
		case NO_DIARY_OLDER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.diary_noolder);
			break;
		}
		case NO_DIARY_NEWER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.diary_nonewer);
			break;
		}
		case VOICE_TIMETOOSHORT:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.voice_timetoshort);
			break;
		}
		case LOGIN_TIMEOUT:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.login_timeout);
			break;
		}
		case NO_Q_NEWER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.q_nonewer);
			break;
		}
		case NO_Q_OLDER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.q_noolder);
			break;
		}
		case NO_BAIKE_NEWER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.baike_nonewer);
			break;
		}
		case NO_BAIKE_OLDER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.baike_noolder);
			break;
		}
		case NO_NOTE_NEWER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.note_nonewer);
			break;
		}
		case NO_NOTE_OLDER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.note_noolder);
			break;
		}
		case NO_SPECIAL_NEWER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.special_nonewer);
			break;
		}
		case NO_SPECIAL_OLDER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.special_noolder);
			break;
		}
		case NO_ALBUM_NEWER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.album_nonewer);
			break;
		}
		case PHOTO_CHOSE_ERROR:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.photo_choseerror);
			break;
		}
		case NUMBERISNOTPAIR_ERROR:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.number_isnotpair);
			break;
		}
		case NOPERMISSION_SENDMSG:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.nopermission_sendmsg);
			break;
		}
		case SMS_CANNOTOPEN:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.sms_cannotopen_error);
			break;
		}
		case CHECKMSG_SENDOK:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.checkcode_sendok);
			break;
		}
		case TELNUMBER_ISNOTEXIST:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.tel_isnotexist);
			break;
		}
		case CHECKCODE_PASSED:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.checkcode_passed);
			break;
		}
		case PASSWORD_CHECKCODESEND_ERROR:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.password_checkcodesendfailed);
			break;
		}
		case EMIALSENDFAIL_ERROR:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.email_sendfailed);
			break;
		}
		case EMIALISNOTEXIST_ERROR:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.email_isnotexsit);
			break;
		}
		case ANSWERRPEATED_ERROR:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.answer_repeated);
			break;
		}
		case SUCCESS_SENDSTATUS:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.status_sendsuccess);
			break;
		}
		case HAVE_AGREED:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.sendagree_repeated);
			break;
		}
		case AGREE_SUCCESS:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.sendagree_success);
			break;
		}
		case PUSH_GETNEWMSG:
		{
			// The new-content push types (new message, diary, album, answer, reply, comments,
			// photo) inflate layout_jtoast_push instead; it must contain the same ids as
			// layout_jtoast for the lookups below to work.
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_AMSG);
			break;
		}
		case PUSH_GETNEWDIARY:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_ADIARY);
			break;
		}
		case PUSH_GETNEWALBUM:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_AALBUM);
			break;
		}
		case PUSH_GETNEWANSWER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_AANSWER);
			break;
		}
		case PUSH_GETNEWREPLY:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_AREPLY);
			break;
		}
		case PUSH_GETNEWCOMMENT_Q:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_ACOMMENT_Q);
			break;
		}
		case PUSH_GETNEWCOMMENT_BBS:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_ACOMMENT_BBS);
			break;
		}
		case PUSH_GETNEWCOMMENT_DIARY:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_ACOMMENT_DIARY);
			break;
		}
		case PUSH_GETNEWCOMMENT_PHOTO:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_ACOMMENT_PHOTO);
			break;
		}
		case PUSH_GETNEWPHOTO:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast_push, null);
			Content=mContext.getString(R.string.recive_APHOTO);
			break;
		}
		case SETTING_ISPHONE:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.setting_isphone);
			break;
		}
		case SETTING_ISSPEAKER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.setting_isspeaker);
			break;
		}
		case ONLY_UPLOAD_THREE:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.only_upolad_three);
			break;
		}
		case SAVEPIC_SUCCESS:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			// Appends tContent after the resource text, so a caller passes the variable part, for
			// example a saved location, as the fourth constructor argument.
			Content=mContext.getString(R.string.savepic_success)+tContent;
			break;
		}
		case SAVEPIC_FAILED:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.savepic_failed);
			break;
		}
		case NO_HUODNG:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_huodong);
			break;
		}
		
		case NO_COMMENT_NEWER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_comment_newer);
			break;
		}
		case NO_COMMENT_OLDER:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_comment_older);
			break;
		}
		case LEFTTIME_SENDCHECKCODE:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			// Puts tContent before the resource text with no separator added. For example,
			// tContent "59" gives "59" directly followed by the resource string.
			Content=tContent+mContext.getString(R.string.sendcode_lefttime);
			break;
		}
		case NO_RIGTHPHOTO:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_rightphoto);
			break;
		}
		case IMAGE_NOTCORECT:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.no_correctphoto);
			break;
		}
		case IMAGE_SAVEERROR:
		{
			Tlayout=View.inflate(mContext,R.layout.layout_jtoast, null);
			Content=mContext.getString(R.string.error_savephoto_fromscale);
			break;
		}
		
		}
		
	// Position is compared for equality with single Gravity constants. A combined value such as
	// Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL (80|1 = 81) matches no case and falls to default.
	switch(Position)
		{
		case Gravity.CENTER:
		{
			// Centered with no offset in either direction.
			mToast.setGravity(Position, 0, 0);
			break;
		}
		case Gravity.TOP:
		{
			// Placed at the top, 10 pixels down from the edge; Toast.setGravity offsets are in
			// pixels.
			mToast.setGravity(Position, 0, 10);
			break;
		}
		case Gravity.BOTTOM:
		{
			// these types are shown higher above the bottom edge
			if(Type==ModeType.TOASTNOTICE_TYPE.SUCCESS_SENDMSG||Type==ModeType.TOASTNOTICE_TYPE.FAILED_SENDMSG||
					Type==ModeType.TOASTNOTICE_TYPE.NO_MSG_NEWER||
					Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWANSWER||
					Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWREPLY
					||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_Q||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_BBS
					||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_DIARY||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWCOMMENT_PHOTO)
			{
				// The y offset is 70 pixels for the listed types, against 10 for every other
				// bottom-positioned type.
				mToast.setGravity(Position, 0, 70);	
			}
			else
				mToast.setGravity(Position, 0, 10);	
			break;
		}
		// Leaves the platform default gravity and offsets on the Toast.
		default:break;
		}
	
		// Both layouts must contain a view with id jtoast holding a TextView with id toastText. If
		// either is missing, findViewById returns null and the next line or Show fails with
		// NullPointerException.
		toastlayout=Tlayout.findViewById(R.id.jtoast);
		// The cast assumes toastText is a TextView or subclass; otherwise a ClassCastException is
		// thrown here during construction.
		Message=(TextView) toastlayout.findViewById(R.id.toastText);
		
	}
	
	/**
	 * Reads only state built by initToast, so no other call is needed before it. It reuses the
	 * same Toast and view on every call.
	 */
	public void Show()
	{
		
		// The text is set here rather than in initToast, so Content could still be changed between
		// construction and display by code in this class.
		Message.setText(Content);
	// Both branches set Toast.LENGTH_SHORT, so every type is shown for the short duration.
	if(Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWMSG||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWDIARY||Type==ModeType.TOASTNOTICE_TYPE.PUSH_GETNEWALBUM)
		mToast.setDuration(Toast.LENGTH_SHORT);
	else
		mToast.setDuration(Toast.LENGTH_SHORT);
		// The view must be set before show, because a Toast made with new Toast(context) has no
		// view of its own.
		mToast.setView(Tlayout);
		mToast.show();

	}
}
