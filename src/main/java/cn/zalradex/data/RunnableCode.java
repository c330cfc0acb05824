/*
 * Integer codes for results passed back from threads, grouped by range: 11xx for sending, playing
 * and deleting chat messages, 12xx and 13xx for posting diaries and albums, 31xx for emote paging
 * and scrolling, and 80xx for emotion download and unzip, plus a few larger one-off codes.
 */
package cn.zalradex.data;

/**
 * 
 * @description 线程广播中返回code
 * 
 */
public interface RunnableCode {
	// sendmessage static int
	public static final int DOWNLOAD_VOICE_SUCCESS = 1106; // 下载普通语音成功
	/**
	 * The codes 1101 to 1122 are each used exactly once, though not listed in order; keep new ones
	 * distinct if a handler switches over them.
	 */
	public static final int SEND_MSG_TEXT_SUCCESS = 1101; // 发送文字成功
	public static final int SEND_MSG_ = 1103; // 发送普通语音
	public static final int PLAY_MSG_VOICE = 1104; // 播放语音
	public static final int STOP_MSG_VOICE = 1105; // 停止播放语音

	public static final int SEND_MSG_PHOTO_SUCCESS = 1108; // 发送照片成功
	public static final int SEND_MSG_VOICE_SUCCESS = 1107; // 发送语音成功
	public static final int SEND_MSG_ADDRESS_SUCCESS = 1109; // 发送地理位置成功

	public static final int SEND_MSG_GIFEMOTION = 1111; // 发送大表情
	
	public static final int SEND_MSG_STATUS_FAILURE = 1118; // 发送视圈信息失败
	public static final int SEND_MSG_GIF_SUCCESS = 1119; // 发送大表情成功
	public static final int SEND_MSG_GIF_FAILURE = 1120; // 发送大表情失败

	public static final int SEND_MSG_PHOTO_FAILURE = 1116; // 发送照片失败
	public static final int SEND_MSG_VOICE_FAILURE = 1115;
	public static final int SEND_MSG_TEXT_FAILURE = 1114;
	public static final int SEND_MSG_ADDRESS_FAILURE = 1117;

	public static final int EMOTE_GHANGE_VIEWPAGER = 3101;
	public static final int EMOTE_OPITION = 3102;

	public static final int EMOTE_SCROLL_START = 3103;
	public static final int EMOTE_SCROLL_END = 3104;

	public static final int SEND_MSG_PHOTO = 1102; //发送图片信息
	public static final int SEND_MSG_STATUS_SUCCESS = 1110; // 发送视圈信息成功
	public static final int DEL_MSG_FAILURE = 1122; //删除动态失败
	public static final int DEL_MSG_SUCCESS = 1121; //删除动态成功
	/**
	 * These four small values, 4 to 7, are layout and refresh settings that share the interface
	 * with the codes rather than being result codes.
	 */
	public static final int DEFAULT_CIRCLEMARGIN = 6; //视圈set圈间距默认为6
	public static final int DEFAULT_HEADPADDING_TOP = 5;
	public static final int STATUS_RELEASE_TO_REFRESH = 4;
	public static final int STAY_CIRCLEMARGIN = 7;
	public static final int RECIEVE_MSG_PUSH = 2110; //收到会话消息  动态
	public static final int DOWNLOAD_EMOTION_FAIL = 8002; //下载表情失败
	public static final int DOWNLOAD_EMOTION_PERCENT = 8001; //显示下载的百分比
	public static final int DOWNLOAD_EMOTION_SUCCESS = 8000; //下载表情成功
	public static final int ZIP_EMOTION_CANCEL = 8004;  //解压表情失败
	public static final int ZIP_EMOTION_SUCCESS = 8003; //解压表情成功
	
	public static final int MSGITEM_TIMER_RUNNING = 1113;// 聊天气泡发语音后滚动动画运行中
	public static final int DOWNLOAD_EMOTION_ONE_SUCCESS = 1112;// 表情下载成功
	
	/**
	 * 9999 sits apart from DEL_MSG_SUCCESS, which is 1121.
	 */
	public static final int DEL_SUCCESS = 9999;//删除成功
	
	public static final int UPDATE_DIARY_FAILURE = 1201;//发表动态失败
	public static final int UPDATE_DIARY_SUCCESS = 1202;//发表动态成功
	
	public static final int UPDATE_ALBUM_FAILURE = 1301;//发表相簿失败
	
	/**
	 * The two directions differ only in the last digit, 11001 for top and 11000 for bottom.
	 */
	public static final int GET_MSG_FROM_TOP = 11001;
	public static final int GET_MSG_FROM_BOTTOM = 11000;
	
	public static final int CLOSE_KEYBOARD_ADDMORE = 1130;//关闭键盘打开addmore
	
	/**
	 * 21111 lies outside every grouped range above.
	 */
	public static final int REFRESH_NOTICE_FRAGMENT_PUSH = 21111;//会话页面刷新列表

}
