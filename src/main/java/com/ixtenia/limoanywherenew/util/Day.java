/*
 * Weekdays in Calendar's order, so ordinal plus Calendar.SUNDAY (1) gives DAY_OF_WEEK: FRIDAY is 5
 * + 1 = 6.
 */
package com.ixtenia.limoanywherenew.util;

import java.util.Calendar;

public enum Day {
    SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

    /** The day's id in Calendar. */
    public int getIndex() { return ordinal() + Calendar.SUNDAY; }
    /**
     * The inverse of getIndex. Ids outside 1 to 7 throw ArrayIndexOutOfBoundsException.
     */
    public static Day getDayFromCalendarID(int id) { return values()[id - Calendar.SUNDAY]; }

    /** Both ends count, and the range may wrap past Saturday: FRIDAY..SUNDAY holds three days. */
    public boolean isBetween(Day from, Day to) {
        if (from.ordinal() <= to.ordinal()) {
            return from.ordinal() <= ordinal() && ordinal() <= to.ordinal();
        }
        // A wrapped range: in SATURDAY..FRIDAY, from comes after to, and every day is at least
        // SATURDAY or at most FRIDAY, so the range holds all seven.
        return ordinal() >= from.ordinal() || ordinal() <= to.ordinal();
    }
}
