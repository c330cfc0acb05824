package cn.zalradex.image.pick;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a folder's picture list to PhotoFragment and ImageGridPicker in a Bundle.
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
