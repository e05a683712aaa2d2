/*
 * Holds one surcharge row as DbManager loads it. The amount is either a percentage or a flat sum,
 * and a flag can disable the rate. Optional conditions are a time window, a weekday list, a
 * weekday range and a list of dates. The class only stores these values; hasDate is the one
 * condition it checks itself.
 */
package com.ixtenia.limoanywherenew.entities;

import com.ixtenia.limoanywherenew.util.Day;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BaseRateIncrease {
    public enum BaseRateInceaseType {
        AFTER_HOURS, EARLY_MORNING, RUSH_HOUR, WEEKEND_RATES, HOLYDAYS_RATES
    }

    private BaseRateInceaseType type;
    private double value;
    private boolean percentageIncrease;
    private boolean rateDisabled;
    /** {hour, minute} */
    private int[] fromHourMinute;
    /**
     * Same {hour, minute} shape as the start. Both are null when the row has no time window.
     */
    private int[] toHourMinute;
    /**
     * Null when no weekday list is set. fromDay and toDay are likewise null when there is no
     * range.
     */
    private Day[] days;
    private Day fromDay;
    private Day toDay;
    /** yyyy-MM-dd */
    private List<String> dates;

    public BaseRateIncrease(BaseRateInceaseType type, double value, boolean percentageIncrease, boolean rateDisabled, int[] fromHourMinute,
            int[] toHourMinute, Day[] days, Day fromDay, Day toDay, List<String> dates) {
        this.type = type;
        this.value = value;
        this.percentageIncrease = percentageIncrease;
        this.rateDisabled = rateDisabled;
        this.fromHourMinute = fromHourMinute;
        this.toHourMinute = toHourMinute;
        this.days = days;
        this.fromDay = fromDay;
        this.toDay = toDay;
        this.dates = dates;
    }

    public BaseRateInceaseType getType() { return type; }
    public double getValue() { return value; }
    public boolean isPercentageIncrease() { return percentageIncrease; }
    public boolean isRateDisabled() { return rateDisabled; }
    public int[] getFromHourMinute() { return fromHourMinute; }
    public int[] getToHourMinute() { return toHourMinute; }
    public Day[] getDays() { return days; }
    public Day getFromDay() { return fromDay; }
    public Day getToDay() { return toDay; }

    public boolean hasDate(Calendar calendar) {
        // %tF formats the calendar as yyyy-MM-dd, so the time of day is ignored and any moment on
        // a listed day matches.
        return dates.contains(String.format(Locale.US, "%tF", calendar));
    }
}
