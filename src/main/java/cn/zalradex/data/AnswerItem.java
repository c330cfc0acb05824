/*
 * Holds one answer with its author data, int-coded fields, vote counts, reply count, text and an
 * optional comment list string, and makes it Parcelable so it can be put in a Bundle. Values enter
 * through one of two constructors or the setters. writeToParcel and the Parcel constructor move
 * all eighteen fields, thirteen ints and then five strings, in the same fixed order.
 */
package cn.zalradex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerItem implements Parcelable {
	private int AnswerId = 0;
	/**
	 * Neither public constructor sets QId; it stays 0 until setQId is called or a parcel is read.
	 */
	private int QId = 0;
	private int UserId = 0;
	private int IsExpert = 0;
	private int IsDarren = 0;
	private int IsBest = 0;
	private int Agree = 0;
	private int Against = 0;
	private int Status = 0;
	private int Gender = 0;
	private int VIP = 0;
	private int IsMyanswer = 0;
	private int ReplyCount = 0;
	private String Content = null;
	private String Name = null;
	private String ReplyTime = null;
	private String Head = null;
	private String CommentLists = null;
	
	/**
	 * Leaves CommentLists null; the second constructor is identical but also takes the comment
	 * list. The trailing strings come in the order content, replyTime, name, head, which differs
	 * from the parcel order.
	 */
	public  AnswerItem(int answerId,int userId,int isExpert,int isDarren,int isBest,
					   int agree,int against,int status,int gender,int vip,int isMyanswer,int replyCount,
					   String content,String replyTime,String name,String head){
		this.AnswerId = answerId;
		this.UserId = userId;
		this.IsExpert = isExpert;
		this.IsDarren = isDarren;
		this.IsBest = isBest;
		this.Agree = agree;
		this.Against = against;
		this.Status = status;
		this.Gender = gender;
		this.VIP = vip;
		this.IsMyanswer = isMyanswer;
		this.ReplyCount = replyCount;
		this.Content = content;
		this.ReplyTime = replyTime;
		this.Name = name;
		this.Head= head;
	}
	public  AnswerItem(int answerId, int userId, int isExpert, int isDarren, int isBest,
					   int agree, int against, int status, int gender, int vip, int isMyanswer,
					   int replyCount, String content, String replyTime, String name, String head, String commentList){
		this.AnswerId = answerId;
		this.UserId = userId;
		this.IsExpert = isExpert;
		this.IsDarren = isDarren;
		this.IsBest = isBest;
		this.Agree = agree;
		this.Against = against;
		this.Status = status;
		this.Gender = gender;
		this.VIP = vip;
		this.IsMyanswer = isMyanswer;
		this.ReplyCount = replyCount;
		this.Content = content;
		this.ReplyTime = replyTime;
		this.Name = name;
		this.Head= head;
		this.CommentLists = commentList;
	}
	public String getCommentLists() {
		return CommentLists;
	}

	public void setCommentLists(String clist) {
		this.CommentLists = clist;
	}

	public int getIsMyanswer() {
		return IsMyanswer;
	}

	public void setIsMyanswer(int isMyanswer) {
		this.IsMyanswer = isMyanswer;
	}

	public void setQId(int qid){
		this.QId = qid;	
	}
	public int getQId(){
		return this.QId;
	}
	/**
	 * Agree, Against and ReplyCount are plain stored counters; the setters do no bounds or sign
	 * checks.
	 */
	public  void setAgree(int agree){
		this.Agree = agree;
	}
	public int getAgree(){
		return this.Agree;
	}
	public void setAgainst(int against){
		this.Against = against;
	}
	public int getAgainst(){
		return this.Against;
	}
	public void setReplyCount(int replyCount){
		this.ReplyCount = replyCount;
	}
	public int getReplyCount(){
		return this.ReplyCount;
	}
	public String getName() {
		return Name;
	}
	public void setName(String userName) {
		this.Name = userName;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		this.Content = content;
	}
	public int getIsBest() {
		return IsBest;
	}
	public void setIsBest(int isBest) {
		this.IsBest = isBest;
	}
	public void setAnswerId(int answerId){
		this.AnswerId = answerId;	
	}
	public int getAnswerId(){
		return this.AnswerId;
	}
	public void setVIP(int vip){
		this.VIP = vip;	
	}
	public int getVIP(){
		return this.VIP;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int s) {
		this.Status = s;
	}
	public int getIsExpert() {
		return IsExpert;
	}
	public void setIsExpert(int isExpert) {
		this.IsExpert = isExpert;
	}
	public int getGender() {
		return Gender;
	}
	public void setGender(int gender) {
		this.Gender = gender;
	}
	public void setIsDarren(int isDarren){
		this.IsDarren = isDarren;
	}
	public int getIsDarren(){
		return this.IsDarren;
	}
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		this.UserId = userId;
	}
	public String getReplyTime() {
		return ReplyTime;
	}
	public void setReplyTime(String replyTime) {
		this.ReplyTime = replyTime;
	}
	public String getHead() {
		return Head;
	}
	public void setHead(String head) {
		this.Head = head;
	}


	/**
	 * 放进Bundle里在线程和界面之间传递
	 */
	private AnswerItem(Parcel in) {
		// Assigns fields directly instead of calling a constructor, which lets QId and
		// CommentLists round-trip. Reads must stay in step with writeToParcel: thirteen ints from
		// AnswerId to ReplyCount, then Content, Name, ReplyTime, Head, CommentLists.
		AnswerId = in.readInt();
		QId = in.readInt();
		UserId = in.readInt();
		IsExpert = in.readInt();
		IsDarren = in.readInt();
		IsBest = in.readInt();
		Agree = in.readInt();
		Against = in.readInt();
		Status = in.readInt();
		Gender = in.readInt();
		VIP = in.readInt();
		IsMyanswer = in.readInt();
		ReplyCount = in.readInt();
		Content = in.readString();
		Name = in.readString();
		ReplyTime = in.readString();
		Head = in.readString();
		CommentLists = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding a field means writing it here and reading it in the Parcel constructor at the
		// same position; a mismatch shifts every later value of the same type.
		dest.writeInt(AnswerId);
		dest.writeInt(QId);
		dest.writeInt(UserId);
		dest.writeInt(IsExpert);
		dest.writeInt(IsDarren);
		dest.writeInt(IsBest);
		dest.writeInt(Agree);
		dest.writeInt(Against);
		dest.writeInt(Status);
		dest.writeInt(Gender);
		dest.writeInt(VIP);
		dest.writeInt(IsMyanswer);
		dest.writeInt(ReplyCount);
		dest.writeString(Content);
		dest.writeString(Name);
		dest.writeString(ReplyTime);
		dest.writeString(Head);
		dest.writeString(CommentLists);
	}

	/**
	 * Used by Android to rebuild answers from a parcel or to size arrays of them.
	 */
	public static final Parcelable.Creator<AnswerItem> CREATOR = new Parcelable.Creator<AnswerItem>() {
		@Override
		public AnswerItem createFromParcel(Parcel in) {
			return new AnswerItem(in);
		}

		@Override
		public AnswerItem[] newArray(int size) {
			return new AnswerItem[size];
		}
	};
}
