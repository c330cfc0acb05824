/*
 * Holds one diary post for display and passes it between Android components as a Parcelable. Each
 * constructor copies the given fields. The two at the top also turn the creation string into a
 * display date and time and render the content through HtmlEmote. The two taking vote, rank and
 * head leave both derived values null until setDate or setContent runs. A JSON photo string is
 * kept as given and, when long enough, expanded into PhotoItem objects. Writing and reading a
 * Parcel must use the same field order, and the reader rebuilds the derived values rather than
 * receiving them.
 */
package cn.zalradex.data;

import android.os.Parcel;
import android.os.Parcelable;

import android.text.SpannableString;

import cn.zalradex.emotion.HtmlEmote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryItem implements Parcelable {
	/**
	 * Raw creation time in yyyy-MM-dd HH:mm:ss form; Time is derived from it by makeTime.
	 */
	private String Date = null;
	/**
	 * Either null or two strings built by GetTime: the formatted date with the full weekday name,
	 * then the HH:mm:ss time.
	 */
	private String[] Time = null;
	private String shortContent;
	/**
	 * Content rendered by HtmlEmote; stays null unless makeSpanContent has run, and is never
	 * written to a Parcel.
	 */
	private SpannableString sShortContent;
	private int type = 0;
	private int DiaryId;
	private String UserName = null;
	private String content = null;
	/**
	 * Returned by getPhotoMinUrl and changed only through its setter or a Parcel; neither the
	 * constructors nor setPhotos touch it.
	 */
	private String photoUrl = "no url";
	private int gender;
	private int localId;
	private int userId = -1;
	private int CommentCnt = 0;
	private int Status = 1;
	private int Weather = 0;
	private int Important = 0;
	private int From = 0;
	private int OpenComment = 1;
	private int OpenView = 1;
	private String Tags = null;
	private String Photos = null;
	private String Min = "";
	private int Blogid = 0;
	private int MinId = 0;
	private String Title = "";
	/**
	 * Filled by setPhotos from the JSON in Photos; nothing here clears it.
	 */
	private List<PhotoItem> ListPhotos = new ArrayList<PhotoItem>();
	private int Vote = 0;
	private int Rank = 0;
	private String Head = null;



	public DiaryItem(int diaryId, String userName, int userId, String title,
			String content, String shortContent, String createTime,
			int commentCnt, int dgender, int type, int status,
			int opencomment, int openview, int from, String tags, int weather, int blogid, int important) {
		super();
		this.content = content;
		this.shortContent = shortContent;
		this.Date = createTime;
		this.DiaryId = diaryId;
		this.gender = dgender;
		this.userId = userId;
		this.type = type;
		this.Blogid = blogid;
		this.Title = title;
		this.OpenComment = opencomment;
		this.OpenView = openview;
		this.CommentCnt = commentCnt;
		this.Status = status;
		this.From = from;
		this.Important = important;
		this.UserName = userName;
		this.Tags = tags;
		this.Weather = weather;
		// The derived values come after all fields are set, because makeSpanContent reads
		// this.content rather than its argument.
		makeTime(Date);
		makeSpanContent(this.shortContent);
	}

	public DiaryItem(int diaryId, String userName, int userId, String title,
			String content, String shortContent, String createTime,
			int commentCnt, int dgender, int type, int status,
			int opencomment, int openview, int from, String tags, int weather, String photos, String min, int minid, int blogid, int important) {
		super();
		this.Title = title;
		this.content = content;
		this.shortContent = shortContent;
		this.Date = createTime;
		this.DiaryId = diaryId;
		this.gender = dgender;
		this.userId = userId;
		this.type = type;
		this.Blogid = blogid;
		this.OpenComment = opencomment;
		this.OpenView = openview;
		this.CommentCnt = commentCnt;
		this.Status = status;
		this.From = from;
		this.Important = important;
		this.Min = min;
		this.MinId = minid;
		this.UserName = userName;
		this.Tags = tags;
		this.Weather = weather;
		setPhotos(photos);
		makeTime(Date);
		makeSpanContent(this.shortContent);
	}
	
/**
 * Used where vote, rank and head are known. OpenComment and OpenView keep their default of 1, no
 * photos are parsed, and Time and sShortContent stay null.
 */
public DiaryItem(int diaryId, String userName, int userId, String title,
			String content, String shortContent, String createTime,
			int commentCnt, int dgender, int type, int status,
			int from, String tags, int weather, int blogid, int important, int vote, int rank, String head) {
		super();
		this.content = content;
		this.shortContent = shortContent;
		this.Date = createTime;
		this.DiaryId = diaryId;
		this.gender = dgender;
		this.userId = userId;
		this.type = type;
		this.Blogid = blogid;
		this.Title = title;
		this.CommentCnt = commentCnt;
		this.Status = status;
		this.From = from;
		this.Important = important;
		this.UserName = userName;
		this.Tags = tags;
		this.Weather = weather;
		this.Vote = vote;
		this.Rank = rank;
		this.Head = head;
	
	}

	/**
	 * Like the constructor above but with photo data: setPhotos runs, yet Time and sShortContent
	 * stay null, so getTime and getsContent return null until setDate or setContent is called.
	 */
	public DiaryItem(int diaryId, String userName, int userId, String title,
			String content, String shortContent, String createTime,
			int commentCnt, int dgender, int type, int status,
			int from, String tags, int weather, String photos, String min, int minid,
			int blogid, int important, int vote, int rank, String head) {
		super();
		this.Title = title;
		this.content = content;
		this.shortContent = shortContent;
		this.Date = createTime;
		this.DiaryId = diaryId;
		this.gender = dgender;
		this.userId = userId;
		this.type = type;
		this.Blogid = blogid;
		this.CommentCnt = commentCnt;
		this.Status = status;
		this.From = from;
		this.Important = important;
		this.Min = min;
		this.MinId = minid;
		this.UserName = userName;
		this.Tags = tags;
		this.Weather = weather;
		this.Vote = vote;
		this.Rank = rank;
		this.Head = head;
		setPhotos(photos);

	}

	/**
	 * Renders this.content, not the argument, so content must already hold the text to show; the
	 * result replaces sShortContent.
	 */
	public void makeSpanContent(String content) {
		HtmlEmote htmle = new HtmlEmote();
		sShortContent = htmle.ContentsEmote(this.content,
				JSession.getInstance());
	}

	/**
	 * Replaces Time on every call; a null or unparsable string sets it to null.
	 */
	public void makeTime(String date) {
		Time = GetTime(date);
	}


	// 形式为 yyyy-MM-dd HH:mm:ss 的已知字符串
	private String[] GetTime(String createtime) {
		String[] ss = null;
		if (createtime != null) {
			// Parsing and formatting both use the default time zone, so the clock time comes out
			// as written; the weekday name follows the default locale.
			SimpleDateFormat oldsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat newdf = new SimpleDateFormat("yyyy年M月d日 EEEE");
			SimpleDateFormat newtime = new SimpleDateFormat("HH:mm:ss");
			try {

				// SimpleDateFormat is lenient by default, so an out-of-range field such as minute
				// 75 rolls into the next hour instead of failing; only text that does not match
				// the pattern throws.
				Date mTime = oldsdf.parse(createtime);
				ss = new String[]{newdf.format(mTime), newtime.format(mTime)};
			} catch (ParseException e) {
			}
		}
		// Null when the input is null or the parse fails, so callers of getTime must handle null.
		return ss;
	}

	public SpannableString getsContent(){
		return sShortContent;
	}
	public String getHead() {
		return Head;
	}

	public void setHead(String head) {
		Head = head;
	}

	public int getRank() {
		return Rank;
	}

	public void setRank(int rank) {
		Rank = rank;
	}

	public int getVote() {
		return Vote;
	}

	public void setVote(int vote) {
		Vote = vote;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		// Re-renders sShortContent so it follows the new content; setShortContent does not
		// re-render, since the spanned text comes from content.
		makeSpanContent(content);
	}

	public String[] getTime() {
		return Time;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		this.Date = date;
		// Keeps Time in step with the new date string.
		makeTime(Date);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPostId(int postId) {
		// Writes DiaryId; there is no separate post id field.
		this.DiaryId = postId;
	}

	public int getDiaryId() {
		return DiaryId;
	}

	/**
	 * Returns photoUrl, which defaults to the string no url and is independent of the parsed photo
	 * list.
	 */
	public String getPhotoMinUrl() {
		return photoUrl;
	}

	public void setPhotoMinUrl(String photoUrl) {
		this.photoUrl = photoUrl;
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

	public String getShortContent() {
		return shortContent;
	}

	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}

	public void setCommentCnt(int commentCnt) {
		this.CommentCnt = commentCnt;
	}

	public int getCommentCnt() {
		return this.CommentCnt;
	}

	public void setStatus(int status) {
		this.Status = status;
	}

	public int getStatus() {
		return this.Status;
	}

	public void setWeather(int weather) {
		this.Weather = weather;
	}

	public int getWeather() {
		return this.Weather;
	}

	public void setImportant(int important) {
		this.Important = important;
	}

	public int getImportant() {
		return this.Important;
	}

	public void setFrom(int from) {
		this.From = from;
	}

	public int getFrom(){
		return this.From;
	}
	public void setOpenComment(int openComment) {
		this.OpenComment = openComment;
	}

	public int getOpenComment(){
		return this.OpenComment;
	}

	public void setOpenView(int openView) {
		this.OpenView = openView;
	}

	public int getOpenView(){
		return this.OpenView;
	}

	public void setTags(String tags) {
		this.Tags = tags;
	}

	public String getTags(){
		return this.Tags;
	}

	public void setPhotos(String jphotos) {
		Photos = jphotos;
		// Strings of 20 characters or fewer are stored in Photos but not parsed, so ListPhotos is
		// left as it was.
		if(jphotos != null&& jphotos.length() > 20){
			try {
				// Expects an array of objects, each with string keys min and real and an int key
				// PhotoId.
				JSONArray jpa = new JSONArray(jphotos);
				JSONObject jpo = new JSONObject();
				for (int i = 0; i < jpa.length(); i++) {
					jpo = jpa.getJSONObject(i);
					String mUrl = jpo.getString("min");
					String rUrl = jpo.getString("real");
					int PhotoId = jpo.getInt("PhotoId");
					PhotoItem pi = new PhotoItem(PhotoId, rUrl, mUrl);
					// Appends to the existing list, so photos from an earlier setPhotos call are
					// kept.
					ListPhotos.add(pi);
				}
			} catch (JSONException e) {
	            // A missing key or malformed element ends the loop; photos already added stay in
	            // the list and Photos keeps the raw string.
	            e.printStackTrace();
	        }
		}
	}

	/**
	 * Returns the list itself, so a caller's changes show up in this item.
	 */
	public List<PhotoItem> getPhotoList(){
		return ListPhotos;
	}

	public String getPhotos(){
		return Photos;
	}

	public void setMin(String min) {
		this.Min = min;
	}

	public String getMin(){
		return Min;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getTitle(){
		return Title;
	}

	public void setMinId(int minId) {
		this.MinId = minId;
	}
	public int getMinId(){
		return MinId;
	}

	public void setBlogid(int blogid) {
		this.Blogid = blogid;
	}
	public int getBlogid(){
		return Blogid;
	}

	/**
	 * 放进Bundle里在线程和界面之间传递
	 */
	private DiaryItem(Parcel in) {
		// Reads in exactly the order writeToParcel writes; a field added at one position on one
		// side must be added at the same position on the other, or every later read gets the wrong
		// value.
		Date = in.readString();
		shortContent = in.readString();
		type = in.readInt();
		DiaryId = in.readInt();
		UserName = in.readString();
		content = in.readString();
		photoUrl = in.readString();
		gender = in.readInt();
		localId = in.readInt();
		userId = in.readInt();
		CommentCnt = in.readInt();
		Status = in.readInt();
		Weather = in.readInt();
		Important = in.readInt();
		From = in.readInt();
		OpenComment = in.readInt();
		OpenView = in.readInt();
		Tags = in.readString();
		Photos = in.readString();
		Min = in.readString();
		Blogid = in.readInt();
		MinId = in.readInt();
		Title = in.readString();
		Vote = in.readInt();
		Rank = in.readInt();
		Head = in.readString();
		// ListPhotos is not sent; it is rebuilt from the Photos string, and it starts empty here.
		setPhotos(Photos);
		// The two trailing flags record whether Time and sShortContent existed on the sending
		// side. The reader derives each one only in that case, so an item built by a vote-and-rank
		// constructor arrives without them as well.
		if (in.readInt() == 1) {
			makeTime(Date);
		}
		if (in.readInt() == 1) {
			// content has already been read above, which makeSpanContent depends on.
			makeSpanContent(shortContent);
		}
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Date);
		dest.writeString(shortContent);
		dest.writeInt(type);
		dest.writeInt(DiaryId);
		dest.writeString(UserName);
		dest.writeString(content);
		dest.writeString(photoUrl);
		dest.writeInt(gender);
		dest.writeInt(localId);
		dest.writeInt(userId);
		dest.writeInt(CommentCnt);
		dest.writeInt(Status);
		dest.writeInt(Weather);
		dest.writeInt(Important);
		dest.writeInt(From);
		dest.writeInt(OpenComment);
		dest.writeInt(OpenView);
		dest.writeString(Tags);
		dest.writeString(Photos);
		dest.writeString(Min);
		dest.writeInt(Blogid);
		dest.writeInt(MinId);
		dest.writeString(Title);
		dest.writeInt(Vote);
		dest.writeInt(Rank);
		dest.writeString(Head);
		// Flags stand in for the derived values, which the reader recomputes from Date and
		// content.
		dest.writeInt(Time != null ? 1 : 0);
		dest.writeInt(sShortContent != null ? 1 : 0);
	}

	/**
	 * The Parcelable framework calls createFromParcel to rebuild an item from a Parcel written by
	 * writeToParcel, and newArray when it needs a typed array.
	 */
	public static final Parcelable.Creator<DiaryItem> CREATOR = new Parcelable.Creator<DiaryItem>() {
		@Override
		public DiaryItem createFromParcel(Parcel in) {
			return new DiaryItem(in);
		}

		@Override
		public DiaryItem[] newArray(int size) {
			return new DiaryItem[size];
		}
	};
}
