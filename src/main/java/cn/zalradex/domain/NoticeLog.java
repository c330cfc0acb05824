/*
 * Holds one notice log as plain string fields, filled once through a constructor and read back
 * through getters, with no setters. The shorter constructor fills in the columns an unread log
 * lacks and then hands everything to the full one.
 */
package cn.zalradex.domain;

/**
 * One notice log, as the server sends it and as the logs table stores it. Every value is kept as a
 * string, the way DatabaseHelper reads and writes the columns.
 */
public class NoticeLog {
	private String logid;
	private String id;
	private String id2;
	private String id3;
	private String msgtype;
	private String log_type;
	private String sub_type;
	private String title;
	private String operate;
	private String senduserid;
	private String receiveid;
	private String createtime;
	private String status;
	private String content;
	/**
	 * The shorter constructor always sets this to "0". The full constructor takes it as given.
	 */
	private String read_status;

	/**
	 * Used for unread logs, which carry no url, title or read status.
	 */
	public NoticeLog(String logid, String id, String id2, String id3, String msgtype,
			String operate, String senduserid, String receiveid, String createtime,
			String status, String content, String log_type, String sub_type) {
		// The argument order differs between the two constructors. Here log_type and sub_type come
		// last, but in the full constructor they follow msgtype. Title and url are passed as null
		// and read status as "0", so callers that swap constructors must reorder their arguments.
		this(logid, id, id2, id3, msgtype, log_type, sub_type, null, null, operate,
				senduserid, receiveid, createtime, status, content, "0");
	}

	/**
	 * Every column is passed in the order the full log row is laid out, with title and read status
	 * supplied by the caller.
	 */
	public NoticeLog(String logid, String id, String id2, String id3, String msgtype,
			String log_type, String sub_type, String log_url, String title, String operate,
			String senduserid, String receiveid, String createtime, String status,
			String content, String read_status) {
		this.logid = logid;
		this.id = id;
		this.id2 = id2;
		this.id3 = id3;
		this.msgtype = msgtype;
		this.log_type = log_type;
		this.sub_type = sub_type;
		this.title = title;
		this.operate = operate;
		this.senduserid = senduserid;
		this.receiveid = receiveid;
		this.createtime = createtime;
		this.status = status;
		this.content = content;
		this.read_status = read_status;
	}

	public String getLogid() {
		return logid;
	}

	public String getId() {
		return id;
	}

	public String getId2() {
		return id2;
	}

	public String getId3() {
		return id3;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public String getLog_type() {
		return log_type;
	}

	public String getSub_type() {
		return sub_type;
	}

	public String getTitle() {
		return title;
	}

	public String getOperate() {
		return operate;
	}

	public String getSenduserid() {
		return senduserid;
	}

	public String getReceiveid() {
		return receiveid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public String getRead_status() {
		return read_status;
	}
}
