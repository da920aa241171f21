package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.List;

/**
 * A named block period: the week days it applies to ("monday" .. "sunday") and its "HH:mm" start
 * and end times.
 */
public class WhiteListPeriod {
    /**
     * The copy constructor keeps this id, so the edited copy still names the same period.
     */
    private long id;
    private String name;
    private List<String> days;
    private String startTime;
    private String endTime;

    /**
     * Copies the period so the copy can be edited while the original is kept.
     */
    public WhiteListPeriod(WhiteListPeriod period) {
        this.id = period.id;
        this.name = period.name;
        // The days list is shared with the original, not copied. Replace it through setDays rather
        // than editing it in place, or the original changes too.
        this.days = period.days;
        this.startTime = period.startTime;
        this.endTime = period.endTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getDays() {
        return days;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
