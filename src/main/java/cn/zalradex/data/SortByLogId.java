/*
 * Comparator that orders notice logs by log id in ascending order, comparing the ids as Integer
 * values.
 */
package cn.zalradex.data;

import cn.zalradex.domain.NoticeLog;

import java.util.Comparator;

public class SortByLogId  implements Comparator<NoticeLog>{

	@Override
	public int compare(NoticeLog o1, NoticeLog o2) {
		return Integer.valueOf(o1.getLogid()) > Integer.valueOf(o2.getLogid()) ? 1 : -1;
	}

}
