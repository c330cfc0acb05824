/*
 * Holds integer codes for notice kinds together with per-notice state fields. Codes 201 to 206
 * carry NEWMSG_ names, 302 to 317 carry invite, logo, head, diary, photo, album and comment names,
 * and 401 to 403 and 451 to 453 carry answer, reply, comment and agree names.
 */
package cn.zalradex.jpush;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import cn.zalradex.data.JSession;
import cn.zalradex.data.MsgItem;
import cn.zalradex.data.ToastNotice;
import cn.zalradex.lockscreen.LockPatternUtils;

public class NoticeShow {
	public static final String TAG = "MIUI_PushReceiver";
	private static final int RECIVE_ACCEPT_INVITE = 302;
	private static final int MODIFY_BLOG_LOGO = 305;
	private static final int RECIVE_INVITE = 306;
	private static final int MODIFY_HEAD = 317;
	private static final int NEWMSG_TEXT=201;
    private static final int NEWMSG_PIC=202;
    private static final int NEWMSG_VOICE=203;
    private static final int NEWMSG_POSITION=204;
    private static final int NEWMSG_STATUS=205;
    private static final int NEWMSG_EMOTION_GIF=206;
    private static final int NEWDIARY=311;
    private static final int NEWPHOTO=312;
    private static final int NEWALBUM=313;
	private static final int NEWCOMMENT_DIARY=314;
    private static final int NEWCOMMENT_PHOTO=315;
    private static final int NEWANSWER=401;
    private static final int NEWCOMMENT_Q=402;
    private static final int NEWAGREE_Q=403;
    private static final int NEWREPLY=451;
    private static final int NEWCOMMENT_BBS=452;
    private static final int NEWAGREE_BBS=453;
	private ToastNotice notice;
	
	private JSession jsession;
	
	private Context mContext;
	/**
	 * The id and type fields start at 0 for every new instance.
	 */
	private int blogId=0;
	private int notifyid=0;
	private int msgType=0;
	/**
	 * Starts as an empty Bundle, so it is non-null from construction on.
	 */
	private Bundle pb=new Bundle();
	private MsgItem mItem;
	private Vibrator mVibrator;
	private int noticeDiaryId=0;
	private int noticeMsgId=0;
	
	private LockPatternUtils  lockPatternUtils;
	


	/**
	 * Takes a type, an id, a Handler and a type id.
	 */
	public NoticeShow(int wtype, final int pnid, final Handler phandler, final int typeid){


	}

	
	
}
