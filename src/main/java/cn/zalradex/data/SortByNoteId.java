/*
 * Comparator that orders notes by note id, largest id first.
 */
package cn.zalradex.data;

import java.util.Comparator;

public class SortByNoteId implements Comparator<NoteItem> {

	@Override
	public int compare(NoteItem o1, NoteItem o2) {
		return o1.getNoteId() < o2.getNoteId() ? 1 : -1;
	}

}
