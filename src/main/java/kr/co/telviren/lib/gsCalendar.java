package kr.co.telviren.lib;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Month grid of the record search screen. It shows the month of the screen's mCal (set to the
 * screen's current date first), marks the days myMaskDay names, reports a tapped day through
 * updateDateTimeCal and a month change through getRecordedDate.
 */
public class gsCalendar {
	private static final int COLOR_DAY = Color.parseColor("#333333");
	private static final int COLOR_RECORDED = Color.parseColor("#2e7d32");
	private static final int COLOR_PICKED = Color.parseColor("#db3f01");

	private Act_SearchCalendar mAct;
	private LinearLayout mLayout;
	private Calendar mCal;
	private TextView[] mTarget;
	private TextView[] mDays = new TextView[42];
	private boolean[] mMarked = new boolean[32];
	private int mPicked = 0;

	public gsCalendar(Act_SearchCalendar act, LinearLayout layout)
	{
		mAct = act;
		mLayout = layout;
		mCal = act.mCal;
	}

	/**
	 * btns[0] shows the previous month, btns[1] the next.
	 */
	public void setControl(ImageButton[] btns)
	{
		btns[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { moveMonth(-1); }
		});
		btns[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { moveMonth(1); }
		});
	}

	/**
	 * tvs[0] shows the year, tvs[1] the month.
	 */
	public void setViewTarget(TextView[] tvs)
	{
		mTarget = tvs;
	}

	public void initCalendar()
	{
		if (mAct.mCurDate > 0)
			mCal.set(mAct.mCurDate / 10000, (mAct.mCurDate / 100) % 100 - 1, 1);
		mPicked = mAct.mCurDate % 100;

		for (int r = 0; r < 6; r++) {
			LinearLayout row = new LinearLayout(mAct);
			for (int c = 0; c < 7; c++) {
				final TextView tv = new TextView(mAct);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, 8, 0, 8);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (tv.getTag() == null) return;
						mPicked = (Integer) tv.getTag();
						mAct.updateDateTimeCal(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH) + 1, mPicked, true);
						draw();
					}
				});
				row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				mDays[r * 7 + c] = tv;
			}
			mLayout.addView(row);
		}
		draw();
	}

	/**
	 * Marks a recorded day; a day of another month than the one shown is ignored.
	 */
	public void myMaskDay(int year, int month, int day)
	{
		if (year != mCal.get(Calendar.YEAR) || month != mCal.get(Calendar.MONTH) + 1 || day < 1 || day > 31)
			return;
		mMarked[day] = true;
		draw();
	}

	private void moveMonth(int step)
	{
		mCal.set(Calendar.DAY_OF_MONTH, 1);
		mCal.add(Calendar.MONTH, step);
		mMarked = new boolean[32];
		mPicked = 0;
		draw();
		mAct.getRecordedDate(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH) + 1, 1);
	}

	private void draw()
	{
		mTarget[0].setText(String.valueOf(mCal.get(Calendar.YEAR)));
		mTarget[1].setText(String.format("%02d", mCal.get(Calendar.MONTH) + 1));

		Calendar first = (Calendar) mCal.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int last = first.getActualMaximum(Calendar.DAY_OF_MONTH);

		for (int i = 0; i < mDays.length; i++) {
			int day = i - offset + 1;
			TextView tv = mDays[i];
			if (day < 1 || day > last) {
				tv.setText("");
				tv.setTag(null);
				tv.setBackgroundColor(Color.TRANSPARENT);
				continue;
			}
			tv.setText(String.valueOf(day));
			tv.setTag(day);
			tv.setTextColor(mMarked[day] ? Color.WHITE : COLOR_DAY);
			tv.setBackgroundColor(day == mPicked ? COLOR_PICKED : (mMarked[day] ? COLOR_RECORDED : Color.TRANSPARENT));
		}
	}
}
