package cn.zalradex.image.pick;

import java.io.Serializable;

/**
 * One picture on the device, as read from MediaStore, and whether the user has chosen it.
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int image_id;
	private String path_absolute;
	private String folder;
	private boolean choose = false;

	public PhotoInfo(int imageId, String pathAbsolute, String folder) {
		this.image_id = imageId;
		this.path_absolute = pathAbsolute;
		this.folder = folder;
	}

	public int getImage_id() {
		return image_id;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public String getFolder() {
		return folder;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
