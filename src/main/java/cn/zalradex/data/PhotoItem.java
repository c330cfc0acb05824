/*
 * Holds one photo's data (the "min" and "real" URLs, ids, counters and flags) and builds the
 * shared album list kept in the JSession singleton. doTempAlbum clears that list, then refills it
 * from this item's pJson array for LISTDIARY, or from the session's message list for LISTMSG,
 * keeping only messages of type 2 and converting them through toPhotoItem. findPosition then
 * searches that same list by photo id, so its result depends on the most recent doTempAlbum call.
 * To cross Parcel boundaries the whole object is written and read back as a Serializable.
 */
package cn.zalradex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoItem implements Serializable, Parcelable{
	private String mUrl;
	private String rUrl;
	private String Date;
	private int type;
	private int PhotoId;
	/**
	 * -1 is what remains when a constructor takes no user id, as in PhotoItem(int type).
	 */
	private int UserId = -1;
	private String Content;
	
	private int Status = 1;
	private int ParentId;
	private int From;
	private int CommentCnt;
	private String Head;
	private int BlogId;
	private int AlbumId;
	private int OpenView;
	private int OpenComment;
	private boolean superPhoto;
	
	/**
	 * Raw JSON array text, set only by the (String, int, int) constructor. Each element must carry
	 * PhotoId, real and min for doTempAlbum's LISTDIARY branch.
	 */
	private String pJson ;
	
	  
	/**
	 * The reset block runs before the arguments are stored, so fields not passed in (ParentId,
	 * Head, OpenView, OpenComment, superPhoto) end up 0, null or false.
	 */
	public PhotoItem(int photo_id,String content,int userId,int album_id,int status,String create_time,String mUrl,String rUrl,int blog_id,int commentCnt,int type,int from_where)
	{
		this.type=0;	
		this.Date=null;
		this.mUrl=null;
		this.rUrl=null;
		this.UserId=-1;
		this.Status=1;
		this.ParentId=0;
		this.From=0;
		this.CommentCnt=0;
		this.Content=null;
		this.Head=null;
		this.BlogId=0;
		this.superPhoto = false;
		
		this.mUrl=mUrl;
		this.rUrl=rUrl;
		
		this.Date=create_time;
		
		this.PhotoId=photo_id;
		this.UserId=userId;
		this.type=type;
		this.AlbumId=album_id;
		this.BlogId=blog_id;
		this.Status=status;
		this.From=from_where;
		this.Content=content;
		this.CommentCnt=commentCnt;
		
	}
	
	/**
	 * The parameter order is rUrl before mUrl, and QItem.setPhotos calls it in that order.
	 */
	public PhotoItem(int photo_id,String rUrl,String mUrl){
		this.type=0;	
		this.Date=null;
		this.mUrl=null;
		this.rUrl=null;
		this.UserId=-1;
		this.Status=1;
		this.AlbumId=0;
		this.ParentId=0;
		this.From=0;
		this.CommentCnt=0;
		this.Content=null;
		this.Head=null;
		this.BlogId=0;
		this.UserId=-1;
		this.superPhoto = false;
		
		this.mUrl=mUrl;
		this.rUrl=rUrl;
		
		this.PhotoId=photo_id;
		
	}
	
	/**
	 * doTempAlbum and toPhotoItem use this form, so every album entry carries an owner id and a
	 * blog id.
	 */
	public PhotoItem(int photo_id,String rUrl,String mUrl,int userId,int blogId ){
		this.type=0;	
		this.Date=null;
		this.mUrl=null;
		this.rUrl=null;
		this.UserId=-1;
		this.Status=1;
		this.AlbumId=0;
		this.ParentId=0;
		this.From=0;
		this.CommentCnt=0;
		this.Content=null;
		this.Head=null;
		this.BlogId=0;
		this.superPhoto = false;
		
		this.mUrl=mUrl;
		this.rUrl=rUrl;
		
		this.PhotoId=photo_id;
		this.UserId = userId;
		this.BlogId = blogId;
	}
	
	
	/**
	 * type and Status are not assigned here, so they keep 0 and the initializer value 1. Date
	 * stays null.
	 */
	public PhotoItem( String pjson ,int userId,int blogId){
		this.mUrl=null;
		this.rUrl=null;
		this.UserId=-1;
		this.ParentId=0;
		this.From=0;
		this.CommentCnt=0;
		this.Content=null;
		this.Head=null;
		this.BlogId=0;
		this.superPhoto = false;
		
		this.pJson = pjson;
		this.UserId = userId;
		this.BlogId = blogId;
	}
	
	
	
	
	/**
	 * Same as the twelve-argument constructor, but it also stores openComment and openView, which
	 * the other constructors leave at 0.
	 */
	public PhotoItem(int photo_id,String content,int userId,int album_id,int status,String create_time,String mUrl,String rUrl,int blog_id,int commentCnt,int type,int from_where,int openComment,int openView)
	{
		this.type=0;	
		this.Date=null;
		this.mUrl=null;
		this.rUrl=null;
		this.UserId=-1;
		this.Status=1;
		this.ParentId=0;
		this.From=0;
		this.CommentCnt=0;
		this.Content=null;
		this.Head=null;
		this.BlogId=0;
		
		this.mUrl=mUrl;
		this.rUrl=rUrl;
		
		this.Date=create_time;
		
		this.PhotoId=photo_id;
		this.UserId=userId;
		this.type=type;
		this.AlbumId=album_id;
		this.BlogId=blog_id;
		this.Status=status;
		this.From=from_where;
		this.Content=content;
		this.CommentCnt=commentCnt;
		
		this.OpenView=openView;
		this.OpenComment=openComment;
		
	}
	/**
	 * Every other field keeps its initial value: UserId -1, Status 1, and 0, null or false for the
	 * rest.
	 */
	public PhotoItem(int type) {
		
		this.type=type;
		
	}
	
	

	public PhotoItem(List<MsgItem> lm) {
		
		
	     
	}
	
	
	/**
	 * A linear scan that keeps overwriting position, so the index of the last match wins. With ids
	 * [5, 7, 5] and photoid 5 it returns 2. A null list, an empty list or no match also gives 0,
	 * the same value as a match at index 0.
	 */
	public int findPosition(int photoid){
		int position = 0;
		JSession jsession = JSession.getInstance();
		
		int size = 0;
		if( jsession.getAlbumTemp()!=null){
			size = jsession.getAlbumTemp().size();
		}
		
		for(int i=0;i<size;i++){
			if( jsession.getAlbumTemp().get(i).getPhotoId()==photoid ){
				position = i;
			}
		}
		return position;
	}
	
	
	/**
	 * Rebuilds the session album list in place. Any class name other than LISTDIARY or LISTMSG
	 * leaves the list empty after the clear.
	 */
	public void doTempAlbum(ModeType.CLASS_NAME cn){
		JSession jsession = JSession.getInstance();
		jsession.getAlbumTemp().clear();
		switch(cn){
		case LISTDIARY:
			
			try {
				JSONArray  jphotos  = new JSONArray(this.pJson);
				JSONObject jo = new JSONObject();
				// If an element lacks PhotoId, real or min, the JSONException ends the loop, and
				// the entries added before it stay in the list.
				for( int j=0;j<jphotos.length();j++){
				   jo = (JSONObject) jphotos.get(j);
				   
				   int photoid = jo.getInt("PhotoId");
				   String rUrl = jo.getString("real");
				   String mUrl = jo.getString("min");
					// Each entry takes this item's UserId and BlogId, not values from the JSON.
					PhotoItem pi = new PhotoItem(photoid,rUrl,mUrl,UserId,BlogId);
					jsession.getAlbumTemp().add(pi);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;	
		case LISTMSG:
			
			int size = 0;
			if( jsession.getlistMsgarr()!=null ){
				size = jsession.getlistMsgarr().size();
			}
			if( size>0){
				for(int i=0;i<size;i++){
					// Only type 2 messages become photos. toPhotoItem checks the type again and
					// returns null otherwise, which the null check below absorbs.
					if( jsession.getlistMsgarr().get(i).getType()==2){
					      PhotoItem pi = toPhotoItem( jsession.getlistMsgarr().get(i) );
					      if( pi!=null)  {
					    	  jsession.getAlbumTemp().add(pi);
					      }
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns null for any message type other than 2. For type 2 it first copies the message's
	 * user id, blog id and both URLs into this object's own fields, so a call also changes this
	 * item.
	 */
	public PhotoItem toPhotoItem( MsgItem mi ){
		PhotoItem item = null;
		if( mi.getType()==2){
			 mi.getContent();
			 UserId = mi.getUserId();
			 BlogId = mi.getBlogId();
			 mUrl = mi.getmUrl();
			 rUrl = mi.getrUrl();
			 item = new PhotoItem(mi.getPhotoId(),rUrl,mUrl,UserId,BlogId);
		}
		return  item;
	}
	
	

	public String getmUrl() {
		return mUrl;
	}
	
	public void setmUrl(String murl)
	{
		this.mUrl=murl;
	}
	
	public String getrUrl() {
		return rUrl;
	}
	
	public void setrUrl(String rurl)
	{
		this.rUrl=rurl;
	}
	
	public String getDate()
	{
		return this.Date;
	}
	
	public void setDate(String date)
	{
		this.Date = date;	
	}
	
	
	public int getType()
	{
		return this.type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	
	public void setPhotoId(int Photo_id)
	{
		this.PhotoId=Photo_id;
	}
	
	public int getPhotoId()
	{
		return this.PhotoId;
	}
	
	public int getUserId()
	{
		return this.UserId;
	}
	
	public void setUserId(int userId)
	{
		this.UserId=userId;
	}
	
	public void setContent(String content)
	{
		this.Content=content;
	}
	
	public String getContent()
	{
		return this.Content;
	}
	
	public void setStatus(int status)
	{
		this.Status=status;
	}
	
	public int getStatus()
	{
		return this.Status;
	}
	
	public void setParentId(int important)
	{
		this.ParentId=important;
	}
	
	public int getParentId()
	{
		return this.ParentId;
	}
	
	public void setFrom(int from)
	{
		this.From=from;
	}
	
	public int getFrom()
	{
		return this.From;
	}
	
	public void setCommentCnt(int commentCnt)
	{
		this.CommentCnt=commentCnt;
	}
	
	public int getCommentCnt()
	{
		return this.CommentCnt;
	}
	
	public void setHead(String head)
	{
		this.Head=head;
	}
	
	public String getHead()
	{
		return this.Head;
	}
	
	public void setBlogId(int blog_id)
	{
		this.BlogId=blog_id;
	}
	
	public int getBlogId()
	{
		return this.BlogId;
	}
	
	public void setAlbumId(int album_id)
	{
		this.AlbumId=album_id;
	}
	
	public int getAlbumId()
	{
		return this.AlbumId;
	}
	
	public void setOpenView(int open_view)
	{
		this.OpenView=open_view;
	}
	
	public int getOpenView()
	{
		return this.OpenView;
	}
	
	public void setOpenComment(int open_comment){
		this.OpenComment=open_comment;
	}
	
	public int getOpenComment()
	{
		return this.OpenComment;
	}
	
	public void setSuperPhoto(boolean superphoto){
		this.superPhoto=superphoto;
	}
	
	public boolean getSuperPhoto()
	{
		return this.superPhoto;
	}

	// 放进Bundle里传递：整个对象按 Serializable 写入
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	/**
	 * Reverses writeToParcel. The cast holds because writeToParcel puts exactly one serialized
	 * PhotoItem into the parcel.
	 */
	public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
		public PhotoItem createFromParcel(Parcel in) {
			return (PhotoItem) in.readSerializable();
		}

		public PhotoItem[] newArray(int size) {
			return new PhotoItem[size];
		}
	};

}
