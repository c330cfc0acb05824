/*
 * Plain holder for one background image record: ids, two URL fields, creation time, type, status,
 * and several counters and settings, each with a getter and setter. Unlike the other items, it
 * implements neither Parcelable nor Serializable, so it cannot be put into a Bundle as it is.
 */
package cn.zalradex.data;

import java.util.List;

public class AppBgItem {
	private String Date = null;
	private int type = 0;
	private String mUrl = null;
	private String rUrl = null;
	private int PhotoId;
	/**
	 * UserId -1 and Status 1 are the values left by the list constructor and by any field the
	 * other constructor skips.
	 */
	private int UserId = -1;
	private int Status = 1;
	private int ParentId = 0;
	private int From = 0;
	private int CommentCnt = 0;
	private String Content = null;
	private String Head = null;
	private int BlogId = 0;
	private int AlbumId;
	private int OpenView;
	private int OpenComment;
	private String pJson;
	/**
	 * Leaves every field at its initializer value, whatever list is passed: UserId -1, Status 1,
	 * other numbers 0 and strings null.
	 */
	public AppBgItem(List<MsgItem> lm){
	}
	/**
	 * Sets only photo id, user id, time, the two URLs and type. Everything else keeps its default;
	 * AlbumId, OpenView and OpenComment start at 0 because they have no initializer.
	 */
	public AppBgItem(int photo_id,int userId,
			String create_time,String murl,String rurl,int type){
		this.mUrl = murl;
		this.rUrl = rurl;
		this.Date = create_time;
		this.PhotoId = photo_id;
		this.UserId = userId;
		this.type = type;
	}
	public String getmUrl() {
		return mUrl;
	}
	public void setmUrl(String murl) {
		this.mUrl = murl;
	}
	public String getrUrl() {
		return rUrl;
	}
	public void setrUrl(String rurl) {
		this.rUrl = rurl;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		this.Date = date;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setPhotoId(int Photo_id){
		this.PhotoId = Photo_id;	
	}
	public int getPhotoId(){
		return this.PhotoId;
	}
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		this.UserId = userId;
	}
	public void setContent(String content){
		this.Content = content;	
	}
	public String getContent(){
		return this.Content;
	}
	public void setStatus(int status){
		this.Status = status;	
	}
	public int getStatus(){
		return this.Status;
	}
	public void setParentId(int important){
		this.ParentId = important;	
	}
	public int getParentId(){
		return this.ParentId;
	}
	public void setFrom(int from){
		this.From = from;	
	}
	public int getFrom(){
		return this.From;
	}
	public void setCommentCnt(int commentCnt){
		this.CommentCnt = commentCnt;	
	}
	public int getCommentCnt(){
		return this.CommentCnt;
	}
	public void setHead(String head){
		this.Head = head;	
	}
	public String getHead(){
		return this.Head;
	}
	public void setBlogId(int blog_id){
		this.BlogId = blog_id;	
	}
	public int getBlogId(){
		return this.BlogId;
	}
	public void setAlbumId(int album_id){
		this.AlbumId = album_id;	
	}
	public int getAlbumId(){
		return this.AlbumId;
	}
	public void setOpenView(int open_view){
		this.OpenView = open_view;	
	}
	public int getOpenView(){
		return this.OpenView;
	}
	public void setOpenComment(int open_comment){
		this.OpenComment = open_comment;	
	}
	public int getOpenComment(){
		return this.OpenComment;
	}
}
