/*
 * Plain holder for one emotion pack's catalogue data. Id, order, type, names, description, cover
 * and count are fixed at construction. The downloaded and installed markers start at 0 and are the
 * only fields that can change afterwards.
 */
package cn.zalradex.data;

public class EmotionItem {

	private int EmotionId = 0;
	private int Order = 0;
	private String emotionName = null;
	private String emotionDescription = null;
	private String emotionCName = null;
	private String LoveWords = null;
	private String Cover;
	private int emotionNum;
	private int Type = 1;
	/**
	 * Int markers with no range check, changed only by their setters.
	 */
	private int isDownloaded = 0;
	private int isInstalled = 0;

	public EmotionItem(int emotionId, int order, int type, String emotion_name, int emotion_num, String cover, String emotion_description, String emotion_cname) {
		this.EmotionId = emotionId;
		this.Order = order;
		this.emotionName = emotion_name;
		this.emotionCName = emotion_cname;
		this.emotionNum = emotion_num;
		this.emotionDescription = emotion_description;
		this.Type = type;
		this.Cover = cover;
		
	}

	public int getEmotionId(){
		return this.EmotionId;
	}
    

	public String getEmotionDescription() {
		return this.emotionDescription;
	}

	public String getEmotionName() {
		return emotionName;
	}

	public String getCover() {
		return Cover;
	}
	
	public String getEmotionCName() {
		return emotionCName;
	}
	
	public int getIsDownloaded() {
		return isDownloaded;
	}
	
	public int getIsInstalled() {
		return isInstalled;
	}
	
	public void setIsDownloaded(int is) {
		this.isDownloaded = is;
	}
	
	public void setIsInstalled(int is) {
		this.isInstalled = is;
	}
}
