/*
 * Holds a thumbnail path, an upload file and an index, all set by the constructor; only the two
 * paths have getters and setters.
 */
package cn.zalradex.image.pick;

public class SendPhotoBean {
	private String thumbpath;
	private String uploadFile;
	private int index;
	
	public SendPhotoBean(String thumbpath, String uploadFile, int index) {
		super();
		this.thumbpath = thumbpath;
		this.uploadFile = uploadFile;
		this.index = index;
	}
	public String getThumbpath() {
		return thumbpath;
	}
	public void setThumbpath(String thumbpath) {
		this.thumbpath = thumbpath;
	}
	public String getUploadFile() {
		return uploadFile;
	}
	public void setUploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}
	
}
