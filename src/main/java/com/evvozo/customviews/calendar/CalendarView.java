/*
 * Everything drawn follows from shownYear and shownMonth: firstDayOffset, daysInMonth and
 * weekCount are worked out from them on each call, onMeasure makes the view weekCount screens
 * wide, and onDraw and onTouchEvent map a cell to its day with the same rule, day = cell - offset
 * + 1. The month changes through showMonth or setCalendarData, which request a layout because the
 * width depends on the number of weeks. The selection lives in selectedStartDate, selectedEndDate
 * and downDate, set at construction and by taps, all at local midnight so that equals, before and
 * after compare whole days.
 */
package com.evvozo.customviews.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * One month drawn as its weeks side by side, each week one screen wide (7 day cells, Sunday
 * first, one row high), so that a HorizontalScrollView around it shows one week per screen.
 * The current month is shown first; setCalendarData gives the earliest month that can be shown.
 * The selected day and today are marked in different colours, and tapping a day reports it to
 * the OnItemClickListener.
 */
public class CalendarView extends View {

    /**
     * Indexed by column (cell % 7), since column 0 is Sunday.
     */
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    /** 最早可显示的日期 */
    private Date minDate;
    /** 当前显示的年和月（月从0开始） */
    private int shownYear;
    private int shownMonth;

    /**
     * When true, a tap on a second day turns a single-day selection into a range; see
     * onTouchEvent.
     */
    private boolean selectMore = false;
    /** 单选时选中的日期；多选时为起止日期 */
    private Date selectedStartDate;
    private Date selectedEndDate;
    /**
     * The last day tapped, today at first; getWeekInMonth reads it and the listener receives it.
     */
    private Date downDate;

    private OnItemClickListener onItemClickListener;

    private int weekWidth;
    private Paint paint;
    private float density;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Each week is one display width, taken from the screen rather than from the parent, so
        // week blocks keep their size whatever the measure specs say.
        weekWidth = getResources().getDisplayMetrics().widthPixels;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        Calendar today = Calendar.getInstance();
        shownYear = today.get(Calendar.YEAR);
        shownMonth = today.get(Calendar.MONTH);
        // 开始时选中今天
        downDate = dayStart(today).getTime();
        selectedStartDate = downDate;
        selectedEndDate = downDate;
    }

    /**
     * @param date the earliest date that has data; months before it are not shown
     */
    public void setCalendarData(Date date) {
        minDate = date;
        Calendar min = Calendar.getInstance();
        min.setTime(date);
        // Comparing month indexes handles year changes: December 2023 is 24287 and January 2024 is
        // 24288.
        if (monthIndex(shownYear, shownMonth) < monthIndex(min.get(Calendar.YEAR), min.get(Calendar.MONTH))) {
            shownYear = min.get(Calendar.YEAR);
            shownMonth = min.get(Calendar.MONTH);
            // The new month may have a different number of weeks, and so a different width.
            requestLayout();
        }
        invalidate();
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * @return the shown month as "yyyy-M"
     */
    public String getYearAndmonth() {
        return shownYear + "-" + (shownMonth + 1);
    }

    /**
     * Shows the previous month, unless it lies before the earliest date.
     *
     * @return the shown month as "yyyy-M"
     */
    public String clickLeftMonth() {
        // Going left from January 2024 gives index 24287, which showMonth shows as December 2023.
        int index = monthIndex(shownYear, shownMonth) - 1;
        if (minDate != null) {
            Calendar min = Calendar.getInstance();
            min.setTime(minDate);
            if (index < monthIndex(min.get(Calendar.YEAR), min.get(Calendar.MONTH))) {
                return getYearAndmonth();
            }
        }
        showMonth(index);
        return getYearAndmonth();
    }

    /**
     * Shows the next month.
     *
     * @return the shown month as "yyyy-M"
     */
    public String clickRightMonth() {
        showMonth(monthIndex(shownYear, shownMonth) + 1);
        return getYearAndmonth();
    }

    /**
     * @return the 1-based week, in the shown month, of the selected day, or of today when the
     * selected day is in another month; 1 when neither is in the shown month
     */
    public int getWeekInMonth() {
        Calendar day = Calendar.getInstance();
        if (downDate != null) {
            day.setTime(downDate);
        }
        if (day.get(Calendar.YEAR) != shownYear || day.get(Calendar.MONTH) != shownMonth) {
            day = Calendar.getInstance();
        }
        if (day.get(Calendar.YEAR) != shownYear || day.get(Calendar.MONTH) != shownMonth) {
            return 1;
        }
        // Example: a month whose 1st is a Wednesday has offset 3; day 10 gives (3 + 9) / 7 + 1 =
        // 2, the second week.
        return (firstDayOffset() + day.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
    }

    private static int monthIndex(int year, int month) {
        return year * 12 + month;
    }

    private void showMonth(int index) {
        // Inverts monthIndex: 24287 / 12 = 2023 and 24287 % 12 = 11.
        shownYear = index / 12;
        shownMonth = index % 12;
        requestLayout();
        invalidate();
    }

    private static Calendar dayStart(Calendar c) {
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** 本月1日前空出的格数（周日为第一格） */
    private int firstDayOffset() {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth, 1);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the result is 0 to 6.
        return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(shownYear, shownMonth, 1);
        return first.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int weekCount() {
        // Cells needed, rounded up to whole weeks, e.g. offset 5 and 31 days gives (5 + 31 + 6) /
        // 7 = 6 weeks.
        return (firstDayOffset() + daysInMonth() + 6) / 7;
    }

    /**
     * clear() zeroes the time fields, so the date is local midnight.
     */
    private Date dateOf(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth, dayOfMonth);
        return c.getTime();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 56 dp unless the spec fixes or caps it; width ignores the spec.
        int height = resolveSize((int) (56 * density), heightMeasureSpec);
        setMeasuredDimension(weekWidth * weekCount(), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = weekWidth / 7f;
        float height = getHeight();
        int offset = firstDayOffset();
        int days = daysInMonth();
        Date today = dayStart(Calendar.getInstance()).getTime();
        // The selection circle fits both the cell width and 60% of the view's height.
        float radius = Math.min(cellWidth, height * 0.6f) / 2f;
        for (int cell = 0; cell < weekCount() * 7; cell++) {
            // cell / 7 picks the week block and cell % 7 the column; cx is the centre of that
            // column.
            float cx = cell / 7 * weekWidth + (cell % 7 + 0.5f) * cellWidth;
            // 星期
            paint.setTextSize(11 * density);
            paint.setColor(Color.GRAY);
            canvas.drawText(WEEK_NAMES[cell % 7], cx, height * 0.25f, paint);

            // Cells before the 1st and after the last day show only their weekday name.
            int day = cell - offset + 1;
            if (day < 1 || day > days) {
                continue;
            }
            Date date = dateOf(day);
            float cy = height * 0.65f;
            int textColor = Color.BLACK;
            if (isSelected(date)) {
                paint.setColor(0xFF0099CC);
                canvas.drawCircle(cx, cy, radius, paint);
                textColor = Color.WHITE;
            } else if (date.equals(today)) {
                textColor = Color.RED;
            } else if (minDate != null && date.before(minDate)) {
                textColor = Color.LTGRAY;
            }
            paint.setTextSize(16 * density);
            paint.setColor(textColor);
            // Subtracting half of descent plus ascent centres the digits vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    private boolean isSelected(Date date) {
        return selectedStartDate != null && selectedEndDate != null
                && !date.before(selectedStartDate) && !date.after(selectedEndDate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                int week = (int) (event.getX() / weekWidth);
                // Column within the tapped week; Math.min below keeps a tap on the final pixel in
                // Saturday.
                int column = (int) ((event.getX() - week * weekWidth) / (weekWidth / 7f));
                int day = week * 7 + Math.min(column, 6) - firstDayOffset() + 1;
                if (day < 1 || day > daysInMonth()) {
                    return true;
                }
                Date date = dateOf(day);
                // Days before minDate cannot be selected; the tap is still consumed.
                if (minDate != null && date.before(minDate)) {
                    return true;
                }
                downDate = date;
                // A range starts only from a single-day selection: a tap on another day sets the
                // other end, ordered so start is the earlier. A tap after a range, or on the same
                // day again, resets to a single day.
                if (selectMore && selectedStartDate != null && selectedStartDate.equals(selectedEndDate)
                        && !date.equals(selectedStartDate)) {
                    // 多选的第二次点击定下结束日期
                    if (date.before(selectedStartDate)) {
                        selectedEndDate = selectedStartDate;
                        selectedStartDate = date;
                    } else {
                        selectedEndDate = date;
                    }
                } else {
                    selectedStartDate = date;
                    selectedEndDate = date;
                }
                invalidate();
                if (onItemClickListener != null) {
                    // In single selection start and end are the same day.
                    onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 点击日期的回调
     */
    public interface OnItemClickListener {
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }
}
