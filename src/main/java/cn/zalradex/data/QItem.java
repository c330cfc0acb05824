/*
 * Carries one listed item: title, detail text, tags, author fields, many int flags and counters,
 * and attached photos. Four constructors fill different subsets of fields. Any field a constructor
 * does not set keeps its Java default or its initializer (Status 1, an empty ListPhotos). Photos
 * arrive as JSON text, which setPhotos turns into PhotoItem objects. Time strings pass through
 * DateFormat into milliseconds stored in LastTime. getSpanContent renders Detail through HtmlEmote
 * with the JSession singleton. As with PhotoItem, a Parcel holds the whole serialized object,
 * photo list included.
 */
package cn.zalradex.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import cn.zalradex.emotion.HtmlEmote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QItem implements Serializable, Parcelable{
	private String Title;
	private String Detail;
	private String Tags;
	private int QuestionId;
	private int UserId;
	private int Type;
	private int Status = 1;
	private int Oil;
	private int Deposit;
	private int From;
	private int IsHot;
	private int IsTop;
	private int IsWonderful;
	private int IsRecommend;
	private int IsClosed;
	private int IsExpertAnswer;
	private int IsDarrenAnswer;
	private String AddTime;
	private int Cryptonym;//匿名
	private int Sex;
	private int IsSolve;
	private int IsPassed;//站内推荐
	private int VIP;
	private int Count;
	private String Username;
	private String Head;
	private String AnswerUsername;
	/**
	 * Milliseconds from DateFormat.GetTimeInMillis. It is set by the first two constructors and by
	 * setLastTime, and it stays 0 for the other constructors.
	 */
	private long LastTime;
	private String MoreQuestion;
	private int AppointUserId;
	private int IsShowSetBest;
	
	private int Pid;
	private String URL_h;
	private String LINK_h;
	private int IsJoin;
	private int Total;
	private int IsOffical;
	/**
	 * The raw JSON text as last passed to setPhotos. ListPhotos holds the parsed result.
	 */
	private String Photos;
	/**
	 * setPhotos appends to this list and never clears it.
	 */
	private List<PhotoItem> ListPhotos = new ArrayList<>();
	private boolean superPhoto;
	private int Agree;
	private int Level;

	/**
	 * The reset block runs before the assignments. setPhotos is never called here, so ListPhotos
	 * stays empty and Photos stays null.
	 */
	public QItem( int qid,int userId, String title, String detail,int type,int appointuserid,String tags,
			int status,int oil,int deposit,int isHot,int isTop,
			int isWonderful,int isRecommend,int isColsed,int showbest,int isExpertAnswer,
			int isDarrenAnser,String addTime,int cryptonym,int sex,String morequestion,
		    int is_passed,int vip,int count,String Answerusername,String lasttime,
		     String username,String head,int isoffical,int agree,int from_where)
		     {
	    this.Title = null;
	    this.Detail = null;
		this.Tags = null;
    	this.QuestionId = 0;
    	this.UserId = 0;
	    this.Type = 0;
		this.Status=1;
    	this.Oil =0;
    	this.Deposit = 0;
    	this.From = 0;
		this.IsHot = 0;
		this.IsTop = 0;
		this.IsWonderful = 0;
		this.IsRecommend = 0;
		this.IsClosed = 0;
		this.IsExpertAnswer = 0;
		this.IsDarrenAnswer = 0;
		this.AddTime = null;
		
		this.Cryptonym = 0;//匿名
		this.Sex = 0;
		this.IsPassed = 0;//站内推荐
		this.VIP = 0;
    	this.Count = 0;
    	this.AnswerUsername = null;
    	this.MoreQuestion = null;
    	this.IsOffical=0;
    	this.AppointUserId = 0;
    	this.LastTime = 0;
    	this.Username = null;
    	this.Head = null;
    	
	    this.QuestionId = qid;
    	this.UserId = userId;
    	this.Title=title;
	    this.Detail = detail;
    	this.Type = type;
    	this.AppointUserId = appointuserid;
    	this.Tags = tags;
    	this.Status = status;
	    this.Oil =oil;
    	this.Deposit = deposit;
		this.IsHot = isHot;
		this.IsTop = isTop;
		this.IsWonderful = isWonderful;
		this.IsRecommend = isRecommend;
		this.IsClosed = isColsed;
		this.IsShowSetBest = showbest;
		this.IsExpertAnswer = isExpertAnswer;
		this.IsDarrenAnswer = isDarrenAnser;
		this.AddTime = addTime;
		this.Cryptonym = cryptonym;//匿名
		
		this.Sex = sex;
		this.MoreQuestion = morequestion;
		this.IsPassed = is_passed;//站内推荐
		this.VIP = vip;
	    this.Count = count;
	    
	    this.AnswerUsername = Answerusername;
	    this.Username = username;
	    this.Head = head;
	    this.From=from_where;
	    this.Agree = agree;
		this.IsOffical=isoffical;
		// When lasttime is null, the item falls back to its addTime, so LastTime still gets a
		// value derived from the creation time.
		if( lasttime!=null){
			DateFormat df = new DateFormat(lasttime);
			this.LastTime = df.GetTimeInMillis();
		}else{
			DateFormat df = new DateFormat(addTime);
			this.LastTime = df.GetTimeInMillis();
		}
	}
	
	
	/**
	 * There is no reset block here, so Oil, Deposit, AppointUserId, AnswerUsername and
	 * MoreQuestion keep 0 or null. Unlike the first constructor, LastTime is always taken from
	 * lasttime, with no fallback to addTime.
	 */
	public QItem( int qid,int userId,String title, String detail,int type,String tags,
			       int status,int isHot,int isTop,int isWonderful,int isRecommend,	
			       int isColsed,String addTime,int cryptonym,int sex,int vip,int count,
			       String lasttime, String username,String head,String photos,int isOffical,int agree,int from_where ){
		
		
		this.QuestionId = qid;
		this.UserId = userId;
		this.Title = title;
		this.Detail = detail;	
		this.Type = type;	
		this.Tags = tags;	
		this.Status = status;	
		this.IsHot = isHot;	
		this.IsTop = isTop;	
		this.IsWonderful = isWonderful;	
		this.IsRecommend = isRecommend;	
		this.IsClosed = isColsed;	
        this.Username = username;
		
		this.AddTime = addTime;
		this.Cryptonym = cryptonym;//匿名
		this.Sex = sex;
		this.VIP = vip;
		this.Count = count;
		
		this.Head = head;
		
		this.From = from_where;
		this.IsOffical=isOffical;
		this.Agree = agree;
		
		setPhotos(photos);
		
		DateFormat df = new DateFormat(lasttime);
		this.LastTime = df.GetTimeInMillis();
		
		
	}
	
	/**
	 * Sets only display fields, plus URL_h, LINK_h and IsJoin. QuestionId, UserId and LastTime
	 * stay 0, and ListPhotos stays empty.
	 */
	public QItem( String title, String detail,String url_h,String link_h ,int is_passed,String tag ,int count ,int type,int is_join){
		
		this.Title = title;
		this.Detail = detail;
		this.URL_h = url_h;
		this.LINK_h = link_h;
		this.IsPassed = is_passed;
		this.Tags = tag;
		this.Count = count;
		this.Type = type;
		this.IsJoin = is_join;

	}
	
	/**
	 * Photos is assigned, then assigned again inside setPhotos, which also parses it. The page
	 * count pv is stored in Count.
	 */
	public QItem(  int id ,String title, String detail,String tags,int agree ,String addTime,int level,int pid, String photos,int pv){
		this.QuestionId =id;
		this.Title = title;
		this.Detail = detail;
		this.Tags= tags;
		this.Agree  = agree;
		this.AddTime = addTime;
		this.Level = level;
		this.Photos = photos;
		setPhotos(photos);
		this.Count = pv;
	}
	
	
	
	

	/**
	 * Returns null when Detail is null. Otherwise each call builds a new HtmlEmote and converts
	 * Detail again; nothing is cached.
	 */
	public SpannableString getSpanContent() {
		SpannableString spanContent = null;
		if(this.Detail != null){
			HtmlEmote htmle = new HtmlEmote();
			spanContent = htmle.ContentsHtmls(this.Detail, JSession.getInstance());
		}
		return spanContent;
	}

    public int getAgree(){
    	return this.Agree;
    }
    
    public void setAgree(int agree){
    	this.Agree=agree;
    }
    
    
	public int getIsJoin() {
		return IsJoin;
	}


	public void setIsJoin(int isjoin) {
		this.IsJoin = isjoin;
	}


	public int getTotal() {
		return Total;
	}


	public void setTotal(int total) {
		this.Total = total;
	}


	/**
	 * Returns URL_h, which only the third constructor and setURLhuodong write.
	 */
	public String getURLhuodong() {
		return URL_h;
	}

	public void setURLhuodong(String url_h) {
		this.URL_h = url_h;
	}


	public String getLINKhuodong() {
		return LINK_h;
	}

	public void setLINKhuodong(String link_h) {
		this.LINK_h = link_h;
	}

     
   public String getUsername() {
		return Username;
	} 
	
	public void setUsername(String username) {
		this.Username = username;
	}
	
	public String getDetail() {
		return Detail;
	} 
	
	public void setDetail(String detail) {
		this.Detail = detail;
	}
	
	  public String getDate()
	    {
	    	return this.AddTime;
	    }
	    
	    public void setDate(String addtime)
	    {
	    	this.AddTime = addtime;	
	    }
	    
	    
	    public int getType()
	    {
	    	return this.Type;
	    }
	    
	    public void setType(int type)
	    {
	    	this.Type = type;
	    }
	    
	    public void setQId(int qId)
	    {
	    	this.QuestionId=qId;
	    }
	    
	    public int getQId()
	    {
	    	return this.QuestionId;
	    }
	    
	    
	    /**
	     * Writes AnswerUsername, the same field setAnswerUsername writes.
	     */
	    public void setPhotoMinUrl(String answerUsername)
	    {
	    	this.AnswerUsername=answerUsername;
	    }
	    
	    public int getGender()
	    {
	    	return this.Sex;
	    }
	    
	    public void setGender(int sex)
	    {
	    	this.Sex=sex;
	    }
	    
	    /**
	     * Sets IsSolve. No constructor writes this field, so it stays 0 until this is called.
	     */
	    public void IsSolve(int issolve)
	    {
	    	this.IsSolve=issolve;
	    }
	    
	    public int getIsSolve()
	    {
	    	return this.IsSolve;
	    }
	    
	    public void IsHot(int isHot)
	    {
	    	this.IsHot=isHot;
	    }
	    
	    public int getIsHot()
	    {
	    	return this.IsHot;
	    }
	    
	    public void setIsTop(int isTop)
	    {
	    	this.IsTop=isTop;
	    }
	    
	    public int getIsTop()
	    {
	    	return this.IsTop;
	    }
	    
	    public void setIsWonderful(int isWonderful)
	    {
	    	this.IsWonderful=isWonderful;
	    }
	    
	    public int getIsWonderful()
	    {
	    	return this.IsWonderful;//精华
	    }
	    
	    public void IsClosed(int isClosed)
	    {
	    	this.IsClosed=isClosed;
	    }
	    
	    public int getIsClosed()
	    {
	    	return this.IsClosed;
	    }
	    
	    public void setIsExpertAnswer(int isExpertAnswer)
	    {
	    	this.IsExpertAnswer=isExpertAnswer;
	    }
	    
	    /**
	     * Reads IsExpertAnswer, which setIsExpertAnswer and the first constructor write.
	     */
	    public int getOpenView()
	    {
	    	return this.IsExpertAnswer;//需要达人回答
	    }
	    
	    public void IsDarrenAnswer(int isDarrenAnser)
	    {
	    	this.IsDarrenAnswer=isDarrenAnser;
	    }
	    
	    public int getIsDarrenAnswer()
	    {
	    	return this.IsDarrenAnswer;//达人回答
	    }
	    
	    public int getUserId()
	    {
	    	return this.UserId;
	    }
	    
	    public void setUserId(int userId)
	    {
	    	this.UserId = userId;
	    }
	    
	    public String getAnswerUsername()
	    {
	    	return this.AnswerUsername;
	    }
	    
	    public void setAnswerUsername(String  AnswerUsername)
	    {
	    	this.AnswerUsername=AnswerUsername;
	    }
	    
	    
	    /**
	     * Parses the string through DateFormat on every call, replacing any earlier value,
	     * including one set by a constructor.
	     */
	    public void setLastTime(String lastTime)
	    {
	    	DateFormat df = new DateFormat(lastTime);
			this.LastTime = df.GetTimeInMillis();
	    }
	    
	    public long getLastTime()
	    {
	    	return this.LastTime;
	    }
	    
	    
	    public void setCryptonym(int cryptonym)
	    {
	    	this.Cryptonym=cryptonym;
	    }
	    
	    public int getCryptonym()
	    {
	    	return this.Cryptonym;
	    }
	    
	    public void setStatus(int status)
	    {
	    	this.Status=status;
	    }
	    
	    public int getStatus()
	    {
	    	return this.Status;
	    }
	    
	
	    public void setTags(String tags)
	    {
	    	this.Tags=tags;
	    }
	    
	    public String getTags()
	    {
	    	return this.Tags;
	    }
	    
	    public void setAppointUserId(int appointUserId)
	    {
	    	this.AppointUserId=appointUserId;
	    }
	    
	    /**
	     * Always stores the raw text, but parses it only when it is non-null and longer than 20
	     * characters. A short value such as "[]" leaves ListPhotos unchanged. Each element needs
	     * min, real and PhotoId. A JSONException stops parsing, and entries added before it stay.
	     * Entries are appended, so passing a three-photo array twice leaves six items.
	     */
	    public void setPhotos(String jphotos)
	    {
	    	this.Photos = jphotos;
	        if( jphotos !=null){
	         if( jphotos.length()>20){
	          try {
				JSONArray  jpa =new JSONArray(jphotos);
				JSONObject jpo = new JSONObject();
				
				  for( int i=0;i<jpa.length();i++){
					   jpo = jpa.getJSONObject(i);
					   String mUrl = jpo.getString("min");
					   String rUrl = jpo.getString("real");
					   int PhotoId = jpo.getInt("PhotoId");
					   // The arguments go in the order id, real, min, which matches PhotoItem(int,
					   // String rUrl, String mUrl).
					   PhotoItem pi = new PhotoItem(PhotoId,rUrl,mUrl);
					   ListPhotos.add(pi);
				  }
			  } catch (JSONException e) {
				
				e.printStackTrace();
			  }
	        }
	    }
	}
	    
	    /**
	     * Returns the field itself, so changes a caller makes to the list show up in this item and
	     * are serialized with it.
	     */
	    public List<PhotoItem>  getPhotos()
	    {
	    	return this.ListPhotos;
	    }
	    
  	    public void setMoreQuestion(String moreQuestion)
	    {
	    	this.MoreQuestion=moreQuestion;
	    }
	    
	    public String getMoreQuestion()
	    {
	    	return this.MoreQuestion;
	    }
	    
	    public void setTitle(String title)
	    {
	    	this.Title=title;
	    }
	    
	    public String getTitle()
	    {
	    	return this.Title;
	    }
	    
	    public void setHead(String head)
	    {
	    	this.Head=head;
	    }
	    
	    public String getHead()
	    {
	    	return this.Head;
	    }
	    
	    
	    public void setIsPassed(int isPassed)
	    {
	    	this.IsPassed=isPassed; //站内推荐
	    }
	    
	    public int getIsPassed()
	    {
	    	return this.IsPassed;
	    }
	    
	    public void setIsRecommend(int isRecommend)
	    {
	    	this.IsRecommend=isRecommend;
	    }
	    
	    public int getIsRecommend()
	    {
	    	return this.IsRecommend;
	    }
	    
	    public void setVIP(int vip)
	    {
	    	this.VIP=vip;
	    }
	    
	    public int getVIP()
	    {
	    	return this.VIP;
	    }
	    
	    public void setCount(int count)
	    {
	    	this.Count=count;
	    }
	    
	    public int getCount()
	    {
	    	return this.Count;
	    }
	    
	    public void setOil(int oil)
	    {
	    	this.Oil=oil;
	    }
	    
	    public void setIsShowSetBest(int showbest)
	    {
	    	
	    	this.IsShowSetBest=showbest;
	    }
	    
	    public int getIsShowSetBest()
	    {
	    	return this.IsShowSetBest;
	    }
	    
	    public int getOil()
	    {
	    	return this.Oil;
	    }
	    
	    
	    
	    public void setDeposit(int deposit)
	    {
	    	this.Deposit=deposit;
	    }
	    
	    public int getDeposit()
	    {
	    	return this.Deposit;
	    }
	    
	    public void setFrom(int from)
	    {
	    	this.From=from;
	    }
	    
	    /**
	     * The argument is not read; it returns the stored From.
	     */
	    public int getFrom(int from)
	    {
	    	return this.From;
	    }
		public void setSuperPhoto(boolean superphoto){
			this.superPhoto=superphoto;
		}
		
		public boolean getSuperPhoto()
		{
			return this.superPhoto;
		}
		
		public void setIsOffical(int isOffical)
		{
			this.IsOffical=isOffical;
		}
		
		
		public int getIsOffical(  )
		{
			return this.IsOffical;
		}
	    
	

	/**
	 * 放进Bundle里在线程和界面之间传递：整个对象按 Serializable 写入（缓存也是这样保存的）。
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	/**
	 * Reverses writeToParcel by reading the single serialized QItem back and casting it.
	 * ListPhotos travels with it because PhotoItem is also Serializable.
	 */
	public static final Parcelable.Creator<QItem> CREATOR = new Parcelable.Creator<QItem>() {
		@Override
		public QItem createFromParcel(Parcel in) {
			return (QItem) in.readSerializable();
		}

		@Override
		public QItem[] newArray(int size) {
			return new QItem[size];
		}
	};
}
