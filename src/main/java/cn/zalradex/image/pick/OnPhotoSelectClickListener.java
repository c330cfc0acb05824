/*
 * Callback that hands over the list of PhotoInfo items chosen for selection.
 */
package cn.zalradex.image.pick;

import java.util.List;

public interface OnPhotoSelectClickListener {

	public void onPhotoSelectClickListener(List<PhotoInfo> list);
	
}
