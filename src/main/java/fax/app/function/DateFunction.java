package fax.app.function;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/** Date helpers for the cover page and fax dates. */
public class DateFunction {

    Context context;

    public DateFunction(Context context) {
        this.context = context;
    }

    /** The date of day number dayNumber counted from date, which is day 1: retdate(1, d) is d. */
    public Date retdate(int dayNumber, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add rolls over months and years. Day 3 from 30 Jan is 1 Feb, and day 0 is the
        // day before date.
        calendar.add(Calendar.DAY_OF_MONTH, dayNumber - 1);
        return calendar.getTime();
    }

    /** A month number 1..12 as two digits, e.g. 3 gives "03". */
    public String chkMonth(int month) {
        return month < 10 ? "0" + month : String.valueOf(month);
    }

    /** A day of the month as two digits, e.g. "5" gives "05". */
    public String chkDate(String day) {
        // Only a one-character string gets the zero. "12" and "" come back trimmed but otherwise
        // unchanged.
        return day.trim().length() == 1 ? "0" + day.trim() : day.trim();
    }
}
