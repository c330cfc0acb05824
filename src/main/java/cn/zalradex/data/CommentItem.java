/*
 * Holds one comment's text, author fields and ids, keyed either by post and blog ids or by
 * question and answer ids, and passes it through an Android Parcel. Each of the two public
 * constructors fills the ids for its own kind and leaves the other kind's ids at their initial
 * values. writeToParcel and the private Parcel constructor handle the same 14 fields in
 * declaration order, and CREATOR connects the two.
 */
package cn.zalradex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentItem implements Parcelable {
	private String UserName = null;
	private String Content = null;//内容
	private String Date = null;//时间
	private int type = 0;//评论类型
	private int CommentId;//评论Id
	/**
	 * UserId, Status, ParentId, From and type are overwritten by both constructors; only PostId,
	 * Blogid, QuestionId and AnswerId can keep their starting values.
	 */
	private int UserId = -1;//用户Id
	private int Status = 1;//状态
	private int ParentId = 0;//父亲评论ID
	private int From = 0;//comment的来源
	/**
	 * The question constructor never sets PostId, so such a comment reports PostId 1 rather than
	 * 0, while its Blogid stays 0.
	 */
	private int PostId = 1;//评论对应的日志
	private String Head = null;
	private int Blogid = 0;
	private int QuestionId = 0;
	private int AnswerId = 0;

	/**
	 * Chosen when the seventh argument is a String (create_time); the other constructor has an int
	 * there, which is how Java tells the two twelve-argument constructors apart. Sets PostId and
	 * Blogid, while QuestionId and AnswerId stay 0.
	 */
	public CommentItem(int comment_id, String content, int post_id, int userId, int parent_id, int status, String create_time, String head, int blog_id, String user_name, int type, int from_where) {
		Content = content;
		Date = create_time;
		CommentId = comment_id;
		UserId = userId;
		this.type = type;
		Blogid = blog_id;
		Status = status;
		PostId = post_id;
		From = from_where;
		ParentId = parent_id;
		UserName = user_name;
		Head = head;
	}
	
	/**
	 * Chosen when the seventh argument is an int (status). q_id and a_id go to QuestionId and
	 * AnswerId, while PostId keeps 1 and Blogid keeps 0.
	 */
	public CommentItem(int comment_id, String content, int q_id, int a_id, int userId, int parent_id, int status, String create_time, String head, String user_name, int type, int from_where) {
		Content = content;
		Date = create_time;
		CommentId = comment_id;
		UserId = userId;
		this.type = type;
		ParentId = parent_id;
		Status = status;
		QuestionId = q_id;
		From = from_where;
		AnswerId = a_id;
		UserName = user_name;
		Head = head;
	}
	
	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setCommentId(int comment_id){
		CommentId = comment_id;
	}
	
	public int getCommentId(){
		return CommentId;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getStatus() {
		return Status;
	}

	public void setParentId(int parentId) {
		ParentId = parentId;
	}

	public int getParentId() {
		return ParentId;
	}

	public void setFrom(int from) {
		From = from;
	}

	public int getFrom() {
		return From;
	}

	public void setPostId(int post_id) {
		PostId = post_id;
	}

	public int getPostId() {
		return PostId;
	}

	public void setQuestionId(int q_id) {
		QuestionId = q_id;
	}

	public int getQuestionId() {
		return QuestionId;
	}

	public void setAnswerId(int a_id) {
		AnswerId = a_id;
	}

	public int getAnswerId() {
		return AnswerId;
	}

	public void setHead(String head) {
		Head = head;
	}

	public String getHead() {
		return Head;
	}

	public void setBlogid(int blog_id) {
		Blogid = blog_id;
	}

	public int getBlogid() {
		return Blogid;
	}	

	/**
	 * 放进Bundle里在线程和界面之间传递
	 */
	private CommentItem(Parcel in) {
		// Same order as writeToParcel; the Parcel stores values without names, so any mismatch
		// shifts later fields without an error.
		UserName = in.readString();
		Content = in.readString();
		Date = in.readString();
		type = in.readInt();
		CommentId = in.readInt();
		UserId = in.readInt();
		Status = in.readInt();
		ParentId = in.readInt();
		From = in.readInt();
		PostId = in.readInt();
		Head = in.readString();
		Blogid = in.readInt();
		QuestionId = in.readInt();
		AnswerId = in.readInt();
	}

	@Override
	public int describeContents() {
		// None of the 14 parceled fields is a file descriptor, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(UserName);
		dest.writeString(Content);
		dest.writeString(Date);
		dest.writeInt(type);
		dest.writeInt(CommentId);
		dest.writeInt(UserId);
		dest.writeInt(Status);
		dest.writeInt(ParentId);
		dest.writeInt(From);
		dest.writeInt(PostId);
		dest.writeString(Head);
		dest.writeInt(Blogid);
		dest.writeInt(QuestionId);
		dest.writeInt(AnswerId);
	}

	public static final Parcelable.Creator<CommentItem> CREATOR = new Parcelable.Creator<CommentItem>() {
		@Override
		public CommentItem createFromParcel(Parcel in) {
			return new CommentItem(in);
		}

		@Override
		public CommentItem[] newArray(int size) {
			return new CommentItem[size];
		}
	};
}
