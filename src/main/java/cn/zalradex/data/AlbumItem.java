/*
 * Holds one album record (ids, name, description, cover URL, creation time, blog id, status,
 * count, type and tags) and makes it Parcelable so it can travel in a Bundle. writeToParcel and
 * the Parcel constructor together define the wire format, and CREATOR is how Android rebuilds
 * instances from it.
 */
package cn.zalradex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumItem implements Parcelable {
	private String Date = null;
	private int Type = 0;
	private String AlbumName = null;
	private String AlbumDescription = null;
	private int AlbumId;
	private int UserId = -1;
	private int Status = 1;
	private int Count = 0;
	private String Tags = null;
	private int Blogid = 0;
	private String CoverUrl = null;
	
	/**
	 * Assigns all eleven fields, so the field initializers (UserId -1, Status 1, zeros and nulls)
	 * never survive construction.
	 */
	public AlbumItem(int album_id,int userId,
			String album_name,String album_description,
			String cover_url,String create_time,int blog_id,int status,int count,int type,
			String tags){
		this.AlbumName = album_name;
		this.AlbumDescription = album_description;
		this.Date = create_time;
		this.AlbumId = album_id;
		this.UserId = userId;
		this.Type = type;
		this.Blogid = blog_id;
		this.Status = status;
		this.Tags = tags;
		this.Count = count;
		this.CoverUrl = cover_url;
	}
	
	public String getAlbumName() {
		return AlbumName;
	}
	public void setAlbumName(String murl) {
		this.AlbumName = murl;
	}
	public String getAlbumDescription() {
		return AlbumDescription;
	}
	public void setAlbumDescription(String rurl) {
		this.AlbumDescription = rurl;
	}
	public String getCoverUrl() {
		return CoverUrl;
	}
	public void setCoverUrl(String curl) {
		this.CoverUrl= curl;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		this.Date = date;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		this.Type = type;
	}
	public void setAlbumId(int Album_id){
		this.AlbumId = Album_id;	
	}
	public int getAlbumId(){
		return this.AlbumId;
	}
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		this.UserId = userId;
	}
	public void setTags(String content){
		this.Tags = content;	
	}
	public String getTags(){
		return this.Tags;
	}
	public void setStatus(int status){
		this.Status = status;	
	}
	public int getStatus(){
		return this.Status;
	}
	public void setCount(int commentCnt){
		this.Count = commentCnt;	
	}
	public int getCount(){
		return this.Count;
	}
	public void setBlogid(int blog_id) {
		this.Blogid = blog_id;
	}
	public int getBlogid() {
		return Blogid;
	}
	/**
	 * 放进Bundle里在线程和界面之间传递
	 */
	private AlbumItem(Parcel in) {
		// Reads values back in writeToParcel's order and feeds them positionally to the public
		// constructor. The write order must therefore match the constructor's parameter order: two
		// ints, four strings, four ints, one string. Reordering either side silently swaps values
		// of the same type, e.g. Status and Count.
		this(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString());
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(AlbumId);
		dest.writeInt(UserId);
		dest.writeString(AlbumName);
		dest.writeString(AlbumDescription);
		dest.writeString(CoverUrl);
		dest.writeString(Date);
		dest.writeInt(Blogid);
		dest.writeInt(Status);
		dest.writeInt(Count);
		dest.writeInt(Type);
		dest.writeString(Tags);
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the private Parcel constructor and
	 * newArray only allocates.
	 */
	public static final Parcelable.Creator<AlbumItem> CREATOR = new Parcelable.Creator<AlbumItem>() {
		@Override
		public AlbumItem createFromParcel(Parcel in) {
			return new AlbumItem(in);
		}

		@Override
		public AlbumItem[] newArray(int size) {
			return new AlbumItem[size];
		}
	};

	@Override
	public String toString() {
		// Debug text listing every field; string fields are quoted, and a null one prints as
		// 'null'.
		return "AlbumItem{" +
				"Date='" + Date + '\'' +
				", Type=" + Type +
				", AlbumName='" + AlbumName + '\'' +
				", AlbumDescription='" + AlbumDescription + '\'' +
				", AlbumId=" + AlbumId +
				", UserId=" + UserId +
				", Status=" + Status +
				", Count=" + Count +
				", Tags='" + Tags + '\'' +
				", Blogid=" + Blogid +
				", CoverUrl='" + CoverUrl + '\'' +
				'}';
	}
}
