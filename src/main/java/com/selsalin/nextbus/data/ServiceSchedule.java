package com.selsalin.nextbus.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The service calendar of the stop database: on which weekdays, and between which dates, each
 * service id runs.
 */
public class ServiceSchedule
{
    public static class ServiceCalendar
    {
        /** Dates as yyyymmdd, e.g. 20240131. */
        public int startDate;
        public int endDate;
        /** Indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7). */
        private final boolean[] days = new boolean[8];
    }

    private final Map<Integer, ServiceCalendar> calendars = new HashMap<Integer, ServiceCalendar>();

    public void load(SQLiteDatabase db)
    {
        // Cleared first, so a reload replaces the calendars instead of merging them.
        calendars.clear();
        Cursor cur = db.rawQuery("select service_id, sunday, monday, tuesday, wednesday, thursday, friday, saturday, start_date, end_date from calendar", null);
        while (cur.moveToNext())
        {
            ServiceCalendar cal = new ServiceCalendar();
            // Columns 1 to 7 are sunday to saturday, matching Calendar.SUNDAY (1) to SATURDAY (7);
            // reordering the select breaks this.
            for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
            {
                cal.days[day] = cur.getInt(day) != 0;
            }
            cal.startDate = cur.getInt(8);
            cal.endDate = cur.getInt(9);
            // A repeated service_id keeps the last row read.
            calendars.put(cur.getInt(0), cal);
        }
        cur.close();
    }

    public ServiceCalendar getCalendar(int serviceId)
    {
        return calendars.get(serviceId);
    }

    /**
     * True when the service runs on the weekday of the date and the date lies within its range.
     */
    public boolean isAvailable(int serviceId, Date date)
    {
        ServiceCalendar cal = calendars.get(serviceId);
        if (cal == null)
        {
            // An unknown service id never runs.
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH counts from 0, hence the +1; yyyymmdd ints compare in the same order as
        // the dates.
        int day = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
        // Both ends of the range are inclusive.
        return cal.days[c.get(Calendar.DAY_OF_WEEK)] && cal.startDate <= day && day <= cal.endDate;
    }
}
