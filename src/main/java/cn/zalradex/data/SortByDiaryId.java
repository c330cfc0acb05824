/*
 * Comparator that orders diary items by diary id, largest id first.
 */
package cn.zalradex.data;

import java.util.Comparator;

public class SortByDiaryId implements Comparator<DiaryItem>{

	@Override
	public int compare(DiaryItem o1, DiaryItem o2) {
		
		return o1.getDiaryId() < o2.getDiaryId() ? 1 : -1;
	}

}
