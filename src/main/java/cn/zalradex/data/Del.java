/*
 * Maps a numeric kind to a type name and starts a background DeleteRunnable with the session
 * cookie, that name, the id, a list position and a Handler. DelInDB then updates local state for
 * messages only: it sets status -1 on the matching msgs row and removes the entry at Position from
 * JSession's message list.
 */
package cn.zalradex.data;

import android.content.ContentValues;
import android.os.Handler;

import cn.zalradex.Threads.DeleteRunnable;
import cn.zalradex.database.DatabaseHelper;

public class Del {
	/**
	 * xId, mType and Position are static, so each constructor that assigns them replaces the
	 * values for every instance, and the static DelInDB uses whatever was set last.
	 */
	private static int xId;
	public static final int MSG = 1;
	public static final int DIARY = 2;
	public static final int PHOTO = 3;
	public static final int NOTE = 4;
	public static final int QUESTION = 5;
	public static final int ALBUM = 6;
	private static int mType;
	private Handler mHandler;
	String dType;
	private static int Position;
	
	public Del(int type, int id, Handler handler, int position) {
		xId = id;
		mHandler = handler;
		mType = type;
		// A type outside the six constants leaves dType null.
		switch (type) {
		case MSG:
			dType = "Message";
			break;
		case DIARY:
			dType = "Post";
			break;
		case PHOTO:
			dType = "Photo";
			break;
		case NOTE:
			dType = "Note";
			break;
		case QUESTION:
			dType = "Question";
			break;
		case ALBUM:
			dType = "Album";
			break;
		}
		Position = position;
	}
	
	public Del(int[] type, int id) {
		
	}
	
	/**
	 * Leaves mHandler null, so Do passes a null Handler to DeleteRunnable.
	 */
	public Del(int type, int id, int position) {
		xId = id;
		mType = type;
		switch (type) {
		case MSG:
			dType = "Message";
			break;
		case DIARY:
			dType = "Post";
			break;
		case PHOTO:
			dType = "Photo";
			break;
		case NOTE:
			dType = "Note";
			break;
		case QUESTION:
			dType = "Question";
			break;
		case ALBUM:
			dType = "Album";
			break;
		}
		Position = position;
	}

	public void Do(){
		 String Cookies = JSession.getInstance().getCookie();
		  	DeleteRunnable delrunnable = new DeleteRunnable(Cookies, dType, xId, Position, mHandler);
			Thread thread = new Thread(delrunnable);  
			thread.start();
	}
	
	public static void DelInDB(){
		switch(mType){
		case MSG:
			DatabaseHelper db = new DatabaseHelper(JSession.getInstance(), "zalradex");
			ContentValues cv = new ContentValues();
			cv.put("status", -1);
			db.update(cv, "msgs", "msgid", xId);
			db.close();
			JSession.getInstance().getlistMsgarr().remove(Position);
			break;
		}
	}
}
