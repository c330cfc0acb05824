/*
 * Models one chat message (text, picture, voice, position, status or emotion, chosen by type) and
 * drives its send, resend, failure recording and voice playback. sendMsg and resendMsg pass the
 * content to a background sender or uploader, with mHandler as the callback. On success, mHandler
 * swaps the local id for the server id in the database. On failure, saveFailMsgToDB stores the
 * item as failed. Both paths forward the outcome code to the optional activity and view handlers.
 * Pictures upload one at a time in the order of a queue kept in JSession, with counters shared by
 * every item, and a JSession flag keeps a second voice from starting while one plays.
 */
package cn.zalradex.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;

import cn.zalradex.Threads.SendGifEmotionRunnable;
import cn.zalradex.Threads.SendMSGRunnable;
import cn.zalradex.Threads.SendPositionRunnable;
import cn.zalradex.Threads.SendStatusRunnable;
import cn.zalradex.audio.OggDownloader;
import cn.zalradex.audio.OggUploader;
import cn.zalradex.audio.SpeexPlay;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.emotion.HtmlEmote;
import cn.zalradex.image.ImageUploader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgItem {
	private static final String TAG = "MsgItem";

	private String userName;
	private String date;
	private String content;
	private String thumbUrl;
	private String fileUrl;
	private String rUrl;
	private String mUrl;

	private int type;
	private int msgId;
	private int localId;
	private int status;
	private int sStatus;//0:未发送,1:发送中,2:发送成功,119:发送失败
	private SpannableString sContent;
	private String shortContent;
	private String photoUrl;
	private int photoId;
	private int gender;
	private int userId;
	private int blogId;
	private int S;

	/**
	 * splay holds this item's player while it plays; voicePlaying marks this item as the one
	 * playing, which playSpeexVoice uses to decide whether a call stops this item or another one.
	 */
	private SpeexPlay splay;
	private boolean voicePlaying;
	/**
	 * Blocks a second send while one is in flight; only saveFailMsgToDB clears it, so after a
	 * success further sendMsg or resendMsg calls do nothing.
	 */
	private boolean sendING = false;
	/**
	 * Makes this picture lower JSession's remaining-upload count once, whether it ends in success
	 * (1108) or failure (1116), even if both arrive.
	 */
	private boolean restPictureCounted = false;

	/**
	 * Optional listeners; each outcome is posted to whichever of them is non-null, so either may
	 * be left unset.
	 */
	private Handler viewHandler,activityHandler;

	/**
	 * Callback handed to the senders, uploaders, downloader and player; it is bound to the looper
	 * of the thread that ran initHandler.
	 */
	private Handler mHandler ;

	/**
	 * Creates the handler first, then resets every field to a default before applying the
	 * arguments; the voice and picture constructors below follow the same pattern.
	 */
	public MsgItem(String userName, int msgId, int userId, String content, int status,
			int type, int blogid) {
		initHandler();
		this.photoId = 0;
		this.status = 0;
		this.photoUrl = "no url";
		this.userId = -1;
		this.blogId = 0;
		this.date = "";
		this.type = 1;//text,2:picture,3:voice
		this.userName = "";
		this.content = "";
		this.sStatus = 2;
		this.sContent = null;
		this.splay = null;
		this.voicePlaying = false;
		this.userName = userName;
		this.content = content;
		this.msgId = msgId;// post id, get from server
		this.userId = userId;
		this.type = type;
		this.blogId = blogid;
		this.status = status;
		// Example: status 0 gives status 1 and sStatus 0, an item still to be sent; status 1 gives
		// sStatus 2; any other status keeps the default sStatus 2 set above.
		if(status==0){
			this.status = 1;
			this.sStatus = 0;
		}else if(status==1){
			this.sStatus = 2;
		}

		// Only text items get emoticon spans; with null content sContent stays null.
		if (type == 1 && content != null)
			makeSpanContent(this.content);

	}

	/**
	 * Voice item: the recording path is kept in content, which sendMsg later replaces with the
	 * renamed upload path.
	 */
	public MsgItem(String userName, int msgId,String vPath, int userId, int s, int status,
			int type, int blogid){

		initHandler();
		this.photoId = 0;
		this.status = 0;
		this.photoUrl = "no url";
		this.userId = -1;
		this.blogId = 0;
		this.date = "";
		this.type = 1;//text,2:picture,3:voice
		this.userName = "";
		this.content = "";
		this.sStatus = 2;
		this.sContent = null;
		this.splay = null;
		this.voicePlaying = false;
		this.userName = userName;
		this.msgId = msgId;// post id, get from server
		this.S = s;
		this.userId = userId;
		this.type = type;
		this.blogId = blogid;
		this.status = status;
		this.content = vPath;

		if(status==0){
			this.status = 1;
			this.sStatus = 0;
		}else if(status==1){
			this.sStatus = 2;
		}
	}
	/**
	 * Picture item: the thumbnail and full-size paths go into thumbUrl and fileUrl, content keeps
	 * its empty default, and fileUrl is the path the image uploader reads.
	 */
	public MsgItem(String userName, int msgId,int userId,String tumbUrl, String fileUrl,int status,
			int type, int blogid) {
		initHandler();
		this.photoId = 0;
		this.status = 0;
		this.photoUrl = "no url";
		this.userId = -1;
		this.blogId = 0;
		this.date = "";
		this.type = 1;//text,2:picture,3:voice
		this.userName = "";
		this.content = "";
		this.sStatus = 2;
		this.sContent = null;
		this.splay = null;
		this.voicePlaying = false;
		this.userName = userName;
		this.msgId = msgId;// post id, get from server
		this.setThumbUrl(tumbUrl);
		this.setFileUrl(fileUrl);
		this.fileUrl = fileUrl;

		this.userId = userId;
		this.type = type;
		this.blogId = blogid;
		this.status = status;
		if(status==0){
			this.status = 1;
			this.sStatus = 0;
		}else if(status==1){
			this.sStatus = 2;
		}

	}

	/**
	 * Rebuilds an item from stored values; unlike the constructors above it does not create
	 * mHandler or remap status, so sStatus stays 2 unless set later.
	 */
	public MsgItem(String userName,  int userId,String content, int msgId, int s,int type,
			String createTime, int status, int blogid) {
		this.photoId = 0;
		this.status = 0;
		this.photoUrl = "no url";
		this.userId = -1;
		this.blogId = 0;
		this.date = "";
		this.type = 1;//text,2:picture,3:voice
		this.userName = "";
		this.content = "";
		this.sStatus = 2;
		this.sContent = null;
		this.splay = null;
		this.voicePlaying = false;
		this.userName = userName;
		this.content = content;
		this.date = createTime;
		this.msgId = msgId;// post id, get from server

		this.userId = userId;
		this.type = type;
		this.S = s;
		this.status = status;
		this.blogId = blogid;

		if (type == 1 && content != null)
			makeSpanContent(this.content);
	}

	/**
	 * Picture-aware form that takes an explicit sStatus and photoId; it does not create mHandler.
	 */
	public MsgItem(String userName, int userId, String content,String createTime, int msgId,
			int gender, int photoId, int type, int status, int blogid,int sstatus) {
		this.photoId = 0;
		this.status = 0;
		this.photoUrl = "no url";
		this.userId = -1;
		this.blogId = 0;
		this.date = "";
		this.type = 1;//text,2:picture,3:voice
		this.userName = "";
		this.content = "";
		this.sStatus = 2;
		this.sContent = null;
		this.splay = null;
		this.voicePlaying = false;

		this.userName = userName;
		this.content = content;
		this.date = createTime;
		this.msgId = msgId;
		this.photoId = photoId;
		this.gender = gender;
		this.userId = userId;
		this.type = type;
		this.status = status;
		this.blogId = blogid;
		this.sStatus = sstatus;

		// For pictures the content format depends on sStatus: a sent picture holds JSON with rUrl
		// and mUrl, while a failed one holds the two local paths joined by "||", the form
		// saveFailMsgToDB writes for error 1116.
		if(type==2){
			if(this.getsStatus()==2){
				try {
					JSONObject jurl = new JSONObject(content);
					this.rUrl = jurl.getString("rUrl");
					this.mUrl = jurl.getString("mUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if(this.getsStatus()==119){
				// Example: "a.jpg||b.jpg" gives thumbUrl "a.jpg" and fileUrl "b.jpg"; without "||"
				// the whole string becomes thumbUrl and fileUrl stays null.
				String[] array = content.split("\\|\\|");
				this.thumbUrl = array[0];
				if(array.length > 1)
					this.fileUrl = array[1];
			}
		}
	}


	/**
	 * Same as the constructor above without photoId and sStatus; saveFailMsgToDB and mHandler use
	 * it to build the rows they write to the database.
	 */
	public MsgItem(String userName,  int userId,String content, String createTime, int msgId,
			int gender, int type, int status, int blogid) {
		this.photoId = 0;
		this.status = 0;
		this.photoUrl = "no url";
		this.userId = -1;
		this.blogId = 0;
		this.date = "";
		this.type = 1;//text,2:picture,3:voice
		this.userName = "";
		this.content = "";
		this.sStatus = 2;
		this.sContent = null;
		this.splay = null;
		this.voicePlaying = false;

		this.userName = userName;
		this.content = content;
		this.date = createTime;
		this.msgId = msgId;
		this.gender = gender;
		this.userId = userId;
		this.type = type;
		this.status = status;
		this.blogId = blogid;

		if (type == 1 && content != null)
			makeSpanContent(this.content);
	}

	/**
	 * The no-argument Handler constructor binds mHandler to the calling thread's looper, so this
	 * must run on a thread that has one, such as the UI thread.
	 */
	public void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int oldMsgId;
				// The success cases share one pattern: mark sStatus 2, remember the local msgId,
				// adopt the server's id, overwrite the database row stored under the old id, then
				// tell both listeners with the same what code.
				switch(msg.what){
				case 1110:
					Bundle msgStatus = msg.getData();
					// This reply arrives as separate Bundle fields, so a type 5 copy is built from
					// them; the null user name and the bundle's status go into the stored row.
					MsgItem itemStatus = new MsgItem(null,userId,msgStatus.getString("msgContent"),msgStatus.getString("msgTime"),msgStatus.getInt("msgId"),msgStatus.getInt("msgGender"),5,msgStatus.getInt("msgStatus"),blogId);
					setsStatus(2);
					// The id must be read before setMsgId, because overrideMsg finds the row by
					// the id the item had before sending.
					oldMsgId = getMsgId()+0;//发送成功前的消息id
					setMsgId(itemStatus.msgId);
					DatabaseHelper dbs = new DatabaseHelper(JSession.getInstance(),"zalradex");
					dbs.overrideMsg(itemStatus,oldMsgId);
					dbs.close();

					// A separate Message is made for each listener, because one Message instance
					// cannot be queued on two handlers.
					Message msgStatussuccess = new Message();
				    msgStatussuccess.what = 1110;
				    if(activityHandler!=null)
				    	activityHandler.sendMessage(msgStatussuccess);

				    Message msgStatussuccess_v = new Message();
				    msgStatussuccess_v.what = 1110;
				    if(viewHandler!=null)
				    	viewHandler.sendMessage(msgStatussuccess_v);

					break;
				case 1101:
					Log.i(TAG, "发送文本消息成功啦...");
					Bundle mData = msg.getData();
					new ArrayList<MsgItem>();
					// The reply carries the sent message as the first element of the "msgData"
					// list; an empty list would throw here.
					ArrayList mContentqiao = mData.getParcelableArrayList("msgData");
					MsgItem item = (MsgItem) mContentqiao.get(0);
					setsStatus(2);
					//更新数据库中的消息 覆盖原来的
					oldMsgId = getMsgId()+0;//发送成功前的消息id
					setMsgId(item.msgId);
					DatabaseHelper db = new DatabaseHelper(JSession.getInstance(),"zalradex");
					db.overrideMsg(item,oldMsgId);
					db.close();

					Message msgsuccess = new Message();
				    msgsuccess.what = 1101;
				    if(activityHandler!=null)
				    	activityHandler.sendMessage(msgsuccess);

				    Message msgsuccess_v = new Message();
				    msgsuccess_v.what = 1101;
				    if(viewHandler!=null)
				    	viewHandler.sendMessage(msgsuccess_v);

					break;
				// Both failure codes go to saveFailMsgToDB with the error code from arg1, which
				// picks how the failed copy is built.
				case 118:
					saveFailMsgToDB(msg.arg1);
					break;
				case 119:
					saveFailMsgToDB(msg.arg1);
					break;
				// Plays the file whose path arrives under "filePath".
				case 1106:
					Bundle data = msg.getData();
					String filePath = data.getString("filePath");
					playSpeexVoice(filePath);

					break;
				// End of playback: stop the player and release the shared playing flag.
				case 1105:
					playEndSound();
					break;
				case 1107:

					Bundle msgVOICE = msg.getData();
					new ArrayList<MsgItem>();
					ArrayList mVocqiao = msgVOICE.getParcelableArrayList("msgVoc");
					MsgItem itemVoc = (MsgItem) mVocqiao.get(0);
					setsStatus(2);
					//更新数据库中的消息 覆盖原来的
					oldMsgId = getMsgId()+0;//发送成功前的消息id
					setMsgId(itemVoc.msgId);
					DatabaseHelper dbvoc = new DatabaseHelper(JSession.getInstance(),"zalradex");
					dbvoc.overrideMsg(itemVoc,oldMsgId);
					dbvoc.close();

					Message msgVoicesuccess = new Message();
					msgVoicesuccess.what = 1107;
				    if(activityHandler!=null)
				    	activityHandler.sendMessage(msgVoicesuccess);

				    Message msgVoicesuccess_v = new Message();
				    msgVoicesuccess_v.what = 1107;
				    if(viewHandler!=null)
				    	viewHandler.sendMessage(msgVoicesuccess_v);

					break;
				case 1108:

					Bundle msgPhoto = msg.getData();
					int msgid = msgPhoto.getInt("msgId");
					int pgender = msgPhoto.getInt("gender");
					// These assignments change this item's own photoId, type and status, not only
					// the copy built below.
					photoId = msgPhoto.getInt("photoId");
					String content = msgPhoto.getString("URL");
					String createTime = msgPhoto.getString("CreateTime");
					type =  msgPhoto.getInt("Type");
					status = msgPhoto.getInt("Status");
					Log.i(TAG,"zalradex-发送成功后："+userName+"-"+getUserId()+"-"+getBlogId()+"-"+msgid+"-"+ pgender+"-"+photoId+"-"+content+"-"+createTime+"-"+type+"-"+status);
					// The copy is built with sStatus 2, so its constructor parses the JSON in
					// content for rUrl and mUrl; the same parse runs again below to set this
					// item's own URLs.
					MsgItem itemPhoto = new MsgItem(userName,getUserId(),content,createTime,msgid,pgender,photoId,type,status,getBlogId(),2);
					setsStatus(2);
					oldMsgId = getMsgId()+0;//发送成功前的消息id
					Log.i(TAG,"成功之后----打印被覆盖的消息oldMsgId："+oldMsgId);
					setMsgId(itemPhoto.msgId);
					Log.i(TAG,"成功之后----消息itemPhoto.msgId："+itemPhoto.msgId);
					try {
						JSONObject jurl = null;
						jurl = new JSONObject(content);
						rUrl = jurl.getString("rUrl");
						mUrl = jurl.getString("mUrl");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					DatabaseHelper dbpic = new DatabaseHelper(JSession.getInstance(),"zalradex");
					dbpic.overrideMsg(itemPhoto,oldMsgId);
					dbpic.close();

					//更新未发数量
					if(!restPictureCounted){
						restPictureCounted = true;
						JSession.getInstance().setRestUploadPicturesNum(JSession.getInstance().getRestUploadPicturesNum()-1);
					}

					Message msgPhotosuccess = new Message();
					msgPhotosuccess.what = 1108;
				    if(activityHandler!=null)
				    	activityHandler.sendMessage(msgPhotosuccess);

				    Message msgPhotosuccess_v = new Message();
				    msgPhotosuccess_v.what = 1108;
				    if(viewHandler!=null)
				    	viewHandler.sendMessage(msgPhotosuccess_v);

					break;

				// Retry tick posted by upLoadPicture; once no pictures remain, the loop stops.
				case 1113:
					if(JSession.getInstance().getRestUploadPicturesNum()>0){
						upLoadPicture();
					}
					break;

				case 1109:
					Bundle msgAddrs = msg.getData();
					int msgId = msgAddrs.getInt("msgId");
					int gender = msgAddrs.getInt("msgGender");
					String content1 = msgAddrs.getString("msgContent");
					String createTime1 = msgAddrs.getString("msgTime");
					// The bundle carries no type or status, so the copy is fixed as type 4, the
					// position type in sendMsg, with status 1.
					MsgItem itemAddrs = new MsgItem(userName,userId,content1,createTime1,msgId,gender,4,1,blogId);
					setsStatus(2);
					oldMsgId = getMsgId()+0;//发送成功前的消息id
					setMsgId(itemAddrs.msgId);
					DatabaseHelper dbposition = new DatabaseHelper(JSession.getInstance(),"zalradex");
					dbposition.overrideMsg(itemAddrs,oldMsgId);
					dbposition.close();

					Message msgAddrsuccess = new Message();
					msgAddrsuccess.what = 1109;
					if(activityHandler!=null)
						activityHandler.sendMessage(msgAddrsuccess);

					 Message msgAddrsuccess_v = new Message();
					 msgAddrsuccess_v.what = 1109;
					 if(viewHandler!=null)
						 viewHandler.sendMessage(msgAddrsuccess_v);
					 break;

				case 1119:
					Bundle emotionText = msg.getData();
					new ArrayList<MsgItem>();
					ArrayList mGifqiao = emotionText.getParcelableArrayList("msgData");
					MsgItem eitem = (MsgItem) mGifqiao.get(0);
					setsStatus(2);
					oldMsgId = getMsgId()+0;//发送成功前的消息id
					setMsgId(eitem.msgId);
					DatabaseHelper edb = new DatabaseHelper(JSession.getInstance(),"zalradex");
					edb.overrideMsg(eitem,oldMsgId);
					edb.close();

					Message gifsuccess = new Message();
					gifsuccess.what = 1119;
				    if(activityHandler!=null)
				    	activityHandler.sendMessage(gifsuccess);

				    Message gifsuccess_v = new Message();
				    gifsuccess_v.what = 1119;
				    if(viewHandler!=null)
				    	viewHandler.sendMessage(gifsuccess_v);
					break;

				default:
					break;
				}

			}
		};
	}

	// 按上传队列顺序发送图片，未轮到本条时稍后重试
	private void upLoadPicture(){

		// The index of the picture whose turn it is equals how many have finished. Example: 3
		// queued with 2 remaining gives i = 1, the second picture. If that is this item, the
		// upload starts. Otherwise 1113 is posted after 100 ms and the check repeats until the
		// earlier picture succeeds or fails.
		int i = JSession.getInstance().getUpLoadAllPicturesNum() - JSession.getInstance().getRestUploadPicturesNum();
		Log.i(TAG,"在不停的发空消息----自己的消息id："+this.getMsgId()+ "******当前需要被发送的:"+((MsgItem)JSession.getInstance().getUpLoadAllPictures().get(i)).getMsgId());
		if(this.getMsgId() == ((MsgItem)JSession.getInstance().getUpLoadAllPictures().get(i)).getMsgId()){
			// The upload reads fileUrl, the full-size path, and is given mHandler for its results.
			ImageUploader imageupload = new ImageUploader(msgId,JSession.getInstance().getCookie(),mHandler,gender,this.fileUrl,ModeType.CLASS_NAME.LISTMSG);
			imageupload.execute();
		}else{
			mHandler.sendEmptyMessageDelayed(1113,100);
		}
	}

	/**
	 * Clears sendING so resendMsg can run, marks sStatus 119, builds a copy stamped with the
	 * current time, passes it to insertMsgInfo and notifies both listeners. The error code picks
	 * the constructor; an unknown code stores nothing but still notifies.
	 */
	private void saveFailMsgToDB(int errcode){
		sendING = false;
		this.setsStatus(119);
		int mgender = JSession.getInstance().getuserGender();
		MsgItem item = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String createTime = formatter.format(curDate);
		switch(errcode){
		case 1114:
			item = new MsgItem(userName,userId, content, createTime, msgId, mgender, type, status, blogId);
			break;
		case 1115:
			// Voice failures use the constructor that keeps S and fixes type 3, with no user name.
			item = new MsgItem(null,userId,getContent(), msgId,getS(), 3,createTime,status,blogId);
			break;
		case 1116:
			// Packs the picture's two paths into content, so the row can be split back into
			// thumbUrl and fileUrl when it is read with sStatus 119.
			this.setContent(thumbUrl+"||"+fileUrl);
			item = new MsgItem(userName,getUserId(), content, createTime,msgId, mgender, 0, type, status,getBlogId(),119);
			// A failed picture still counts as done; otherwise later pictures in the queue would
			// wait on it forever.
			if(!restPictureCounted){
				restPictureCounted = true;
				JSession.getInstance().setRestUploadPicturesNum(JSession.getInstance().getRestUploadPicturesNum()-1);
			}
			break;
		case 1117:
			item = new MsgItem(userName,userId,content,createTime,msgId,mgender,type,status,blogId);
			break;
		case 1118:
			item = new MsgItem(null,userId,getContent(),createTime,msgId,mgender,type,status,blogId);
			break;
		case 1120:
			item = new MsgItem(userName,userId, content, createTime, msgId, mgender, type, status, blogId);
			break;
		default:
			break;
		}
		//数据库操作数据
		if(item!=null){
			// The copy's sStatus is forced to 119 here because most constructors above leave it at
			// the default 2.
			item.setsStatus(119);
			DatabaseHelper db = new DatabaseHelper(JSession.getInstance(),"zalradex");
			db.insertMsgInfo(item);
			db.close();
		}

		Message msg = new Message();
		// The view listener gets only the code 119, while the activity also receives the error
		// code in arg1.
		msg.what = 119;
		if(viewHandler!=null)
			viewHandler.sendMessage(msg);

		Message msg2 = new Message();
		msg2.what = 119;
		msg2.arg1 = errcode;
		if(activityHandler!=null)
			activityHandler.sendMessage(msg2);
	}

	/**
	 * Downloads a voice file into the directory from getDir(3), passing toplay through to the
	 * downloader; mHandler is created first if this item was built without one.
	 */
	public void downloadOgg(String url,int msgid,boolean toplay) {
		String vDir = JSession.getInstance().getDir(3);
		if(mHandler == null)
			initHandler();
		OggDownloader oggdown = new OggDownloader(url, msgid, vDir, toplay, mHandler);
		oggdown.execute();
	}

	/**
	 * 播放Speex语音
	 * @param  vdir 声音文件存放路径
	 */
	public void playSpeexVoice(String vdir){

		// The flag is shared by all items: when nothing plays, this item starts and tells the view
		// with 1104 and its msgId.
		if(!JSession.getInstance().isplayVoice){
			JSession.getInstance().isplayVoice = true;
			voicePlaying = true;
			if(mHandler == null)
				initHandler();
			splay = new SpeexPlay(vdir,mHandler);
			splay.startPlay();
			Message msg = new Message();
			msg.what = 1104;
			msg.arg1 = msgId;
			if(viewHandler!=null)
				viewHandler.sendMessage(msg);
		}else{
			// When something is already playing, a call on the playing item stops it. A call on
			// any other item stops every playing item in the session list and does not start this
			// one, so a further call is needed.
			if(voicePlaying){
				playEndSound();
			}else{
				int count=JSession.getInstance().getlistMsgarr().size();
		        for(int i=0;i<count;i++){

		        	MsgItem item = (MsgItem)JSession.getInstance().getlistMsgarr().get(i);
		        	if(item.voicePlaying){
		        		item.playEndSound();
		        	}
		        }
			}
		}
	}

	/**
	 * Runs even when splay is null: it still clears the shared flag and sends 1105 with msgId so
	 * the view resets this item.
	 */
	public void playEndSound(){
		if(splay!=null){
			splay.stopPlay();
		}
		JSession.getInstance().isplayVoice = false;
		Message msg = new Message();
		msg.what = 1105;
		msg.arg1 = msgId;
		if(viewHandler!=null)
			viewHandler.sendMessage(msg);
		voicePlaying = false;
	}

	/**
	 * First send of a queued item, with sStatus 1 marking it in progress. Unlike resendMsg it does
	 * not create mHandler, so the item must come from a constructor that calls initHandler.
	 */
	public void sendMsg(){

		if(!sendING){
			sendING = true;
			sStatus = 1;
			String Cookies = JSession.getInstance().getCookie();
			switch(getType()){
				case 1:

					SendMSGRunnable sentMsgs = new SendMSGRunnable(Cookies, getBlogId(), getContent(), userId, mHandler);
					new Thread(sentMsgs).start();
					break;
				case 2:
					// Pictures do not upload directly; they wait their turn in the shared queue.
					upLoadPicture();
					break;
				case 3:
					String vPath = getContent();
					String newPath = null;
					// containsAny treats "current.ogg" as a regular expression, so the dot matches
					// any character.
					if(containsAny(vPath, "current.ogg")){
						File f = new File(vPath);
						String vDir = JSession.getInstance().getDir(3);
						// The recording is renamed to <msgId>.ogg in the voice directory,
						// replacing any file already there. This only happens when the file exists
						// and msgId is positive. Otherwise newPath stays null, content is kept,
						// nothing is uploaded and the send is recorded as failed.
						if(f.exists()&&msgId>0){
							String newFilePath = vDir + msgId + ".ogg";
							File newfile = new File(newFilePath);
							if (f.exists()) {
								if(newfile.exists())
									newfile.delete();
								f.renameTo(newfile);
							}
							newPath = newFilePath;
						}
					}

					if(newPath!=null){
						// Storing the renamed path in content lets resendMsg upload the same file
						// without renaming it again.
						content = newPath;
						OggUploader oggUploadtask = new OggUploader(userId, blogId,
											Cookies, mHandler, newPath, getS());
						oggUploadtask.execute();
					}else{
						saveFailMsgToDB(1115);
					}

					break;
				case 4:
					int gender = JSession.getInstance().getuserGender();
					SendPositionRunnable sentPosition = new SendPositionRunnable(Cookies,getContent(), userId,gender,mHandler);
					new Thread(sentPosition).start();
					break;

				case 5:
					SendStatusRunnable mSendStatusRunnable = new SendStatusRunnable(Cookies,getContent(),userId,blogId,mHandler);
					new Thread(mSendStatusRunnable).start();
					break;

				case 6:
					SendGifEmotionRunnable sentGifs = new SendGifEmotionRunnable(Cookies, getBlogId(), getContent(), userId, mHandler);
					new Thread(sentGifs).start();
					break;

			}
		}

	}

	/**
	 * Retry after a failure: creates mHandler if it is missing and sends by type as sendMsg does,
	 * except that pictures upload at once without waiting in the queue and voice uploads the path
	 * already in content.
	 */
	public void resendMsg(){
		if(mHandler == null)
			initHandler();

		if(!sendING){
			sendING = true;
			this.setsStatus(1);
			String Cookies = JSession.getInstance().getCookie();
			switch(getType()){
				case 1://文本方式短信
					SendMSGRunnable sentMsgs = new SendMSGRunnable(Cookies, getBlogId(), getContent(), userId, mHandler);
					new Thread(sentMsgs).start();
					break;
				case 2:
					ImageUploader imageupload = new ImageUploader(msgId,Cookies,mHandler,this.gender,fileUrl,ModeType.CLASS_NAME.LISTMSG);
					imageupload.execute();
					break;
				case 3:
					OggUploader oggUploadtask = new OggUploader(userId, blogId,
										Cookies, mHandler, getContent(), getS());
					oggUploadtask.execute();

					break;
				case 4:
					int gender = JSession.getInstance().getuserGender();
					SendPositionRunnable sentPosition = new SendPositionRunnable(Cookies,getContent(), userId,gender,mHandler);
					new Thread(sentPosition).start();
					break;

				case 5:
					SendStatusRunnable mSendStatusRunnable = new SendStatusRunnable(Cookies,getContent(),userId,blogId,mHandler);
					new Thread(mSendStatusRunnable).start();
					break;

				case 6:
					SendGifEmotionRunnable sentGifs = new SendGifEmotionRunnable(Cookies, getBlogId(), getContent(), userId, mHandler);
					new Thread(sentGifs).start();
					break;
			}
		}
	}
	public void setViewHandler(Handler viewHandler){
		this.viewHandler = viewHandler;
	}

	public void setActivityHandler(Handler activityhandler){
		this.activityHandler = activityhandler;
	}

	/**
	 * The parameter is not read; spans are built from the field content, which setContent assigns
	 * before calling.
	 */
	public void makeSpanContent(String content) {
		HtmlEmote htmle = new HtmlEmote();
		sContent = htmle.ContentsEmote(this.content, JSession.getInstance());
	}

	public int getS() {
		return S;
	}

	public void setS(int s) {
		S = s;
	}

	public String getUserName() {
		return userName;
	}

	public String getrUrl(){
		return rUrl;
	}

	public String getmUrl(){
		return mUrl;
	}

	public void setrUrl(String rurl){
		this.rUrl =rurl;
	}
	public void setmUrl(String murl){
		this.mUrl =murl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Rebuilds the spans for every type, not only text.
	 */
	public void setContent(String content) {
		this.content = content;
		makeSpanContent(content);
	}

	public SpannableString getsContent(){
		return sContent;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * 直接返回type代码
	 * @return type  how user feed, 1:text, 2:picture,3:voice
	 */
	public int getType() {
		// A stored type 0 is treated as text and written back as 1.
		if((type ==0)){
			type = 1;
		}
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setBlogId(int blogid) {
		this.blogId = blogid;
	}

	public int getBlogId() {
		return blogId;
	}

	/**
	 * 直接返回status状态
	 * @return status
	 */

	public int getStatus() {
		return status;
	}

	public void setStatus(int s) {
		this.status = s;
	}

	public void setsStatus(int sstatus) {
		this.sStatus = sstatus;
	}

	public int getsStatus() {
		return sStatus;
	}



	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public int getLocalId() {
		return localId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String toString() {
		return "PostId: " + msgId + ", Content: " + content + ", UserId: "
				+ userId + ", gender: " + gender;
	}

	public void setThumbUrl(String turl) {
		this.thumbUrl = turl;
	}

	public void setFileUrl(String fileurl) {
		this.fileUrl = fileurl;
	}

	public String getThumbUrl(){
		return thumbUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}
	/**
	 * True when removing every regex match of searchChars makes str shorter. Example:
	 * "/v/current.ogg" loses 11 characters, so the result is true; an empty str gives false.
	 */
	public boolean containsAny(String str, String searchChars) {
		return str.length() != str.replaceAll(searchChars, "").length();
	}


}
