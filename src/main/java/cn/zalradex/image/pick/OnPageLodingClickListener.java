/*
 * Callback that hands over a list of PhotoInfo items when a page loads.
 */
package cn.zalradex.image.pick;

import java.util.List;

public interface OnPageLodingClickListener {

	public void onPageLodingClickListener(List<PhotoInfo> list);
	
}
