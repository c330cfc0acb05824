/*
 * Holds the details of one event and moves them through an Android Bundle. The two field
 * constructors differ only in DetailLink, which the first leaves null. The Bundle constructor
 * reads the same keys that getBundle writes, so a round trip through both restores every field.
 * The keys are the field names spelled as here.
 */
package cn.zalradex.data;

import android.os.Bundle;

public class EventItem {

	private String Title;
	private String Details;
	private String Tag;
	private String StartTime;
	private String EndTime;
	/**
	 * Int flag kept exactly as given; it is not derived from StartTime or EndTime, and nothing
	 * here compares times.
	 */
	private int IsPassed;
	private String ReviewUrl;
	private String bannerUrl1,bannerUrl2;
	private String CurrentStatusUrl;
	private String DetailLink;
	/**
	 * DetailLink stays null here, so getDetailLink returns null and getBundle puts null under that
	 * key.
	 */
	public EventItem(String title, String details, String tag,
			String starttime, String endtime, int ispassed, String reviewurl,
			String bannerUrl1, String bannerUrl2, String currentStatusUrl) {
		Title = title;
		Details = details;
		Tag = tag;
		StartTime = starttime;
		EndTime = endtime;
		IsPassed = ispassed;
		ReviewUrl = reviewurl;
		this.bannerUrl1 = bannerUrl1;
		this.bannerUrl2 = bannerUrl2;
		CurrentStatusUrl = currentStatusUrl;
	}
	
	public EventItem(String title, String details, String tag,
			String starttime, String endtime, int ispassed, String reviewurl,
			String bannerUrl1, String bannerUrl2, String currentStatusUrl,
			String detailLink) {
		Title = title;
		Details = details;
		Tag = tag;
		StartTime = starttime;
		EndTime = endtime;
		IsPassed = ispassed;
		ReviewUrl = reviewurl;
		this.bannerUrl1 = bannerUrl1;
		this.bannerUrl2 = bannerUrl2;
		this.CurrentStatusUrl = currentStatusUrl;
		this.DetailLink = detailLink;
	}
	
	/**
	 * A key absent from the Bundle leaves its string field null and IsPassed at 0.
	 */
	public EventItem(Bundle b) {
		Title = b.getString("Title");
		Details = b.getString("Details");
		Tag = b.getString("Tag");
		StartTime = b.getString("StartTime");
		EndTime = b.getString("EndTime");
		IsPassed = b.getInt("IsPassed");
		ReviewUrl = b.getString("ReviewUrl");
		bannerUrl1 = b.getString("bannerUrl1");
		bannerUrl2 = b.getString("bannerUrl2");
		CurrentStatusUrl = b.getString("CurrentStatusUrl");
		DetailLink = b.getString("DetailLink");
	}
	/*
	 * build a bundle with all the details
	 */
	public Bundle getBundle(){
		Bundle b = new Bundle();
		b.putString("Title", Title);
		b.putString("Details", Details);
		b.putString("Tag", Tag);
		b.putString("StartTime", StartTime);
		b.putString("EndTime", EndTime);
		b.putInt("IsPassed", IsPassed);
		b.putString("ReviewUrl", ReviewUrl);
		b.putString("bannerUrl1",bannerUrl1);
		b.putString("bannerUrl2", bannerUrl2);
		b.putString("CurrentStatusUrl", CurrentStatusUrl);
		// putSerializable stores the String object itself, so the getString call in the Bundle
		// constructor still reads it back.
		b.putSerializable("DetailLink", DetailLink);
		return b;
	}
	public String getDetailLink() {
		return DetailLink;
	}

	/**
	 * DetailLink is the only field with a setter; all others are fixed once the object is built.
	 */
	public void setDetailLink(String detailLink) {
		DetailLink = detailLink;
	}
	
	public String getTag() {
		return Tag;
	}

	public String getTitle() {
		return Title;
	}

	public String getDetails() {
		return Details;
	}

	public String getStartTime() {
		return StartTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public int getIsPassed() {
		return IsPassed;
	}

	public String getReviewUrl() {
		return ReviewUrl;
	}
	public String getbannerUrl1(){
		return bannerUrl1;
	}
	public String getbannerUrl2(){
		return bannerUrl2;
	}
	public String getCurrentStatusUrl() {
		return CurrentStatusUrl;
	}

}
