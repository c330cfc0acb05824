/*
 * Carries one blog's profile and display settings as plain fields and moves them across an Android
 * Parcel, for example inside a Bundle. The public constructor fills every field except LocalId,
 * and each getter and setter touches a single field with no check on range or null. writeToParcel
 * flattens all 25 fields (7 strings, 18 ints) in one fixed order. CREATOR rebuilds an object by
 * handing the Parcel to the private constructor, which reads the fields back in that same order.
 */
package cn.zalradex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BlogItem implements Parcelable {
	/**
	 * Both constructors assign this field and every other field that has an initializer here, so
	 * these starting values are always replaced before a caller sees the object.
	 */
	private String CreateTime = null;//创建时间
	private int Type = 0;//博客的类型
	private String BlogDomain = null;
	private String LoveWords = null;
	private int ShowAchieve = 1;
	private int BoyId = -1;
	private int PageSize = 10;
	private int OpenBeNeighbor = 1;
	private int GirlId = 0;
	private int Status = 1;//状态
	private int BlogVisitcount = 0;//博客访问者数量
	private int ShowGuestbookentry = 1;//显示留言本
	private int OpenAlbum = 1;//开放相册
	private int OpenComment = 1;//开放评论
	private int OpenView = 1;//开放博客
	private String BlogTheme = null;//博客皮肤
	private String GuestbookDescription = null;//留言描述
	private int Marry = 0;//婚姻状况
	private int ShowAlbumentry = 1;//显示相册入口
	private String BlogName = null;
	private int ShowLogo = 1;
	private int BlogId;//博客ID
	private String BlogLogo;
	private int BlogVip;
	/**
	 * The only field the public constructor leaves unset, so it is 0 until setLocalId runs; it
	 * still goes through writeToParcel and the Parcel constructor like the rest.
	 */
	private int LocalId;//本地ID
	
	/**
	 * Arguments are matched by position, not by name, and many are adjacent ints, so two swapped
	 * ints such as blog_visit and marry still compile. Note that date becomes CreateTime and
	 * blog_visit becomes BlogVisitcount.
	 */
	public BlogItem(int blog_id, int boy_id, int girl_id, String blog_domain, String blog_name, String love_words, String blog_logo, String date, String blog_theme, int type, int status, int blog_visit, int marry, int blog_vip, int open_comment, int open_view, int open_album, int show_logo, int show_albumentry, int show_guestbookentry, int show_achieve, int page_size, int open_beneighbor, String guestbook_description) {
		this.BlogId = blog_id;
		this.BlogName = blog_name;
		this.LoveWords = love_words;
		this.BlogLogo = blog_logo;
		this.CreateTime = date;
		this.BlogVip = blog_vip;
		this.BoyId = boy_id;
		this.Type = type;
		this.ShowAlbumentry = show_albumentry;
		this.GuestbookDescription = guestbook_description;
		this.OpenComment = open_comment;
		this.OpenView = open_view;
		this.GirlId = girl_id;
		this.Status = status;
		this.OpenAlbum = open_album;
		this.ShowGuestbookentry = show_guestbookentry;
		this.Marry = marry;
		this.ShowLogo = show_logo;
		this.BlogDomain = blog_domain;
		this.BlogTheme = blog_theme;
		this.BlogVisitcount = blog_visit;
		this.ShowAchieve = show_achieve;
		this.PageSize = page_size;
		this.OpenBeNeighbor = open_beneighbor;
	}
	
	public String getBlogDomain() {
		return this.BlogDomain;
	}
	
	public void setBlogDomain(String blog_domain) {
		this.BlogDomain = blog_domain;
	}
	
	public String getLoveWords() {
		return this.LoveWords;
	}
	
	public void setLoveWords(String love_words) {
		this.LoveWords = love_words;
	}
	
	public String getCreateTime(){
		return this.CreateTime;
	}
	
	public void setCreateTime(String date){
		this.CreateTime = date;
	}
	
	public int getType(){
		return this.Type;
	}
	
	public void setType(int type){
		this.Type = type;
	}
	
	public int getShowLogo(){
		return this.ShowLogo;
	}
	
	public void setShowLogo(int show_logo){
		this.ShowLogo = show_logo;
	}
	
	public void setBlogId(int blogId){
		this.BlogId = blogId;
	}
	
	public int getBlogId(){
		return this.BlogId;
	}
	
	public int getShowAchieve(){
		return this.ShowAchieve;
	}
	
	/**
	 * Writes ShowAchieve, the field getShowAchieve returns; no other method in the class sets it
	 * after construction.
	 */
	public void setPhotoMarryUrl(int show_achieve){
		this.ShowAchieve = show_achieve;
	}
	
	public int getBlogVip(){
		return this.BlogVip;
	}
	
	public void setBlogVip(int gender){
		this.BlogVip = gender;
	}
	
	public void setLocalId(int localId){
		this.LocalId = localId;
	}
	
	public int getLocalId(){
		return this.LocalId;
	}
	
	public int getBoyId() {
		return BoyId;
	}

	public void setBoyId(int boyId) {
		BoyId = boyId;
	}

	public String getBlogLogo(){
		return this.BlogLogo;
	}
	
	public void setBlogLogo(String blog_logo){
		this.BlogLogo = blog_logo;
	}
	
	public void setGirlId(int girlId) {
		GirlId = girlId;
	}

	public int getGirlId() {
		return GirlId;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getStatus() {
		return Status;
	}

	public void setBlogVisitcount(int blog_visitcount) {
		BlogVisitcount = blog_visitcount;
	}

	public int getBlogVisitcount() {
		return BlogVisitcount;
	}

	public void setShowGuestbookentry(int show_guestbookentry) {
		ShowGuestbookentry = show_guestbookentry;
	}

	public int getShowGuestbookentry() {
		return ShowGuestbookentry;
	}

	public void setOpenAlbum(int open_album) {
		OpenAlbum = open_album;
	}

	public int getOpenAlbum() {
		return OpenAlbum;
	}

	public void setOpenComment(int open_comment) {
		OpenComment = open_comment;
	}

	public int getOpenComment() {
		return OpenComment;
	}

	public void setOpenView(int openView) {
		OpenView = openView;
	}

	public int getOpenView() {
		return OpenView;
	}

	public void setBlogTheme(String blog_theme) {
		BlogTheme = blog_theme;
	}

	public String getBlogTheme() {
		return BlogTheme;
	}

	public void setGuestbookDescription(String guestbook_description) {
		GuestbookDescription = guestbook_description;
	}

	public String getGuestbookDescription() {
		return GuestbookDescription;
	}

	public void setMarry(int marry) {
		Marry = marry;
	}

	public int getMarry() {
		return Marry;
	}

	public void setBlogName(String blog_name) {
		BlogName = blog_name;
	}

	public String getBlogName() {
		return BlogName;
	}

	public void setOpenBeNeighbor(int open_beneighbor) {
		OpenBeNeighbor = open_beneighbor;
	}

	public int getOpenBeNeighbor() {
		return OpenBeNeighbor;
	}

	public void setPageSize(int page_size) {
		PageSize = page_size;
	}

	public int getPageSize() {
		return PageSize;
	}

	public void setShowAlbumentry(int show_albumentry) {
		ShowAlbumentry = show_albumentry;
	}

	public int getShowAlbumentry() {
		return ShowAlbumentry;
	}
	

	/**
	 * 放进Bundle里在线程和界面之间传递
	 */
	private BlogItem(Parcel in) {
		// Reads must follow exactly the sequence writeToParcel writes, because a Parcel holds no
		// field names; moving or adding one read without the matching write shifts every later
		// value into the wrong field.
		CreateTime = in.readString();
		Type = in.readInt();
		BlogDomain = in.readString();
		LoveWords = in.readString();
		ShowAchieve = in.readInt();
		BoyId = in.readInt();
		PageSize = in.readInt();
		OpenBeNeighbor = in.readInt();
		GirlId = in.readInt();
		Status = in.readInt();
		BlogVisitcount = in.readInt();
		ShowGuestbookentry = in.readInt();
		OpenAlbum = in.readInt();
		OpenComment = in.readInt();
		OpenView = in.readInt();
		BlogTheme = in.readString();
		GuestbookDescription = in.readString();
		Marry = in.readInt();
		ShowAlbumentry = in.readInt();
		BlogName = in.readString();
		ShowLogo = in.readInt();
		BlogId = in.readInt();
		BlogLogo = in.readString();
		BlogVip = in.readInt();
		LocalId = in.readInt();
	}

	@Override
	public int describeContents() {
		// 0 tells Android that no file descriptors are inside; every parceled field is a String or
		// an int.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order mirrors the field declarations and the Parcel constructor; a new field needs
		// a write here and a read at the same position there.
		dest.writeString(CreateTime);
		dest.writeInt(Type);
		dest.writeString(BlogDomain);
		dest.writeString(LoveWords);
		dest.writeInt(ShowAchieve);
		dest.writeInt(BoyId);
		dest.writeInt(PageSize);
		dest.writeInt(OpenBeNeighbor);
		dest.writeInt(GirlId);
		dest.writeInt(Status);
		dest.writeInt(BlogVisitcount);
		dest.writeInt(ShowGuestbookentry);
		dest.writeInt(OpenAlbum);
		dest.writeInt(OpenComment);
		dest.writeInt(OpenView);
		dest.writeString(BlogTheme);
		dest.writeString(GuestbookDescription);
		dest.writeInt(Marry);
		dest.writeInt(ShowAlbumentry);
		dest.writeString(BlogName);
		dest.writeInt(ShowLogo);
		dest.writeInt(BlogId);
		dest.writeString(BlogLogo);
		dest.writeInt(BlogVip);
		dest.writeInt(LocalId);
	}

	/**
	 * Android looks up this public static final CREATOR by name when it unmarshals a BlogItem, for
	 * example from a Bundle, and createFromParcel passes the Parcel straight to the private
	 * constructor.
	 */
	public static final Parcelable.Creator<BlogItem> CREATOR = new Parcelable.Creator<BlogItem>() {
		@Override
		public BlogItem createFromParcel(Parcel in) {
			return new BlogItem(in);
		}

		@Override
		public BlogItem[] newArray(int size) {
			// Returns an array of nulls of the requested size, used when a typed BlogItem array is
			// unparceled.
			return new BlogItem[size];
		}
	};
}
