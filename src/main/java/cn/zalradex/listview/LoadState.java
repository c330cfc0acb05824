/*
 * Constants for the pull-to-refresh list: three spacing values and the four status codes stored in
 * its currentState.
 */
package cn.zalradex.listview;

public interface LoadState {
	public static final int DEFAULT_HEADPADDING_TOP = 35;
	public static final int DEFAULT_CIRCLEMARGIN = 35;
	public static final int STAY_CIRCLEMARGIN = 20;
	//正在刷新
	public static final int STATUS_REFRESHING = 1;
	//完成
	public static final int STATUS_REFRESH_FINISHED = 0;
	//拉动 状态
	public static final int STATUS_PULL_TO_REFRESH = 2;
	//释放刷新
	public static final int STATUS_RELEASE_TO_REFRESH = 3;
}
