/*
 * Orders notes by how soon their yearly remind date comes round. getNoteOrder sets two derived
 * fields on each note in place: days since its prompt time, and milliseconds until its next remind
 * date. It then sorts that same list ascending by the remaining time and returns it.
 */
package cn.zalradex.data;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortByTims implements Comparator<NoteItem> {

	@Override
	public int compare(NoteItem o1, NoteItem o2) {
		return o1.getLeftDay() > o2.getLeftDay() ? 1 : (o1.getLeftDay() < o2.getLeftDay() ? -1 : 0);
	}

	public static List<NoteItem> getNoteOrder(List<NoteItem> listn) {

		DateFormat df = new DateFormat();
		int tYear = df.GetTodayYear();
		int tMonth = df.GetTodayMonth() + 1;
		int tDate = df.GetTodayDate();

		long tTims = df.GetTodayTimeInMillis();

		for (int i = 0; i < listn.size(); i++) {
			String promptTime = listn.get(i).getPromptTime();
			// Prompt times of five characters or fewer count as zero days.
			if (promptTime.length() > 5) {
				DateFormat dfUptoNow = new DateFormat(promptTime);
				long rTims = dfUptoNow.GetTimeInMillis();
				long tims = tTims - rTims;
				// Milliseconds become whole days, truncated: 129,600,000 ms (36 hours) gives 1.
				listn.get(i).setUptoNow(tims / 60 / 60 / 1000 / 24);
			} else {
				listn.get(i).setUptoNow(0);
			}

			int rYear = 0;
			// With today at month 5 day 10, a remind date of 3/1 or 5/9 moves to next year, while
			// 5/10 or 7/1 stays in this year.
			if (listn.get(i).getRemindMonth() < tMonth) {
				rYear = tYear + 1;
			} else if (listn.get(i).getRemindMonth() == tMonth) {
				if (listn.get(i).getRemindDay() < tDate) {
					rYear = tYear + 1;
				} else {
					rYear = tYear;
				}
			} else {
				rYear = tYear;
			}
			DateFormat dfs = new DateFormat(rYear + "-"
					+ listn.get(i).getRemindMonth() + "-"
					+ listn.get(i).getRemindDay() + " " + "00:00:00");
			long tims = dfs.GetTimeInMillis() - System.currentTimeMillis();
			listn.get(i).setLeftDay(tims);
		}
		Collections.sort(listn, new SortByTims());
		return listn;
	}

}
