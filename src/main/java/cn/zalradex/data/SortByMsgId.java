/*
 * Comparator that orders messages by message id, smallest id first.
 */
package cn.zalradex.data;

import java.util.Comparator;

public class SortByMsgId  implements Comparator<MsgItem>{

	@Override
	public int compare(MsgItem o1, MsgItem o2) {
		return o1.getMsgId() > o2.getMsgId() ? 1 : -1;
	}

}
