/*
 * Builds a week grid of day cells each time init is called, discarding the old one. Rows are child
 * LinearLayouts added to this view, and a row ends after each Saturday. Blank cells pad the first
 * row before the start day and the last row out to seven. selectDate is the only place the
 * highlighted cell and the returned date change, and both init and cell taps use it.
 */
package cn.zalradex.timessquare;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选日期：按星期排好从最小日期（含）到最大日期（不含）的每一天，点一天就选中它
 */
public class CalendarPickerView extends LinearLayout {

	private Date selectedDate;
	private TextView selectedCell;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void init(Date selected, Date minDate, Date maxDate) {
		removeAllViews();
		selectedDate = selected;
		selectedCell = null;
		Calendar sel = Calendar.getInstance();
		sel.setTime(selected);
		Calendar day = Calendar.getInstance();
		day.setTime(minDate);
		LinearLayout row = newRow();
		// 第一行前面空出星期天到最小日期之间的格子
		for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
			row.addView(newCell(""));
		}
		while (day.getTime().before(maxDate)) {
			// Each cell's listener captures its own clone, since day keeps advancing.
			final Calendar cellDate = (Calendar) day.clone();
			TextView cell = newCell(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDate((TextView) v, cellDate.getTime());
				}
			});
			if (day.get(Calendar.YEAR) == sel.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == sel.get(Calendar.DAY_OF_YEAR)) {
				// Matched by year and day of year, so the time of day is ignored. The given
				// selected date is stored, not the cell's date.
				selectDate(cell, selected);
			}
			row.addView(cell);
			if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
				row = newRow();
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Pads an unfinished last row to seven cells so its cells keep column width; an empty row
		// gets no blanks.
		while (row.getChildCount() > 0 && row.getChildCount() < 7) {
			row.addView(newCell(""));
		}
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	private void selectDate(TextView cell, Date date) {
		if (selectedCell != null) {
			selectedCell.setBackgroundColor(Color.TRANSPARENT);
			selectedCell.setTextColor(Color.DKGRAY);
		}
		selectedCell = cell;
		selectedDate = date;
		cell.setBackgroundColor(0xffff6699);
		cell.setTextColor(Color.WHITE);
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView newCell(String text) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(Color.DKGRAY);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		cell.setPadding(0, pad, 0, pad);
		// Zero width with weight 1 splits each row's width evenly among its seven cells.
		cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		return cell;
	}
}
