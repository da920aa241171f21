/*
 * Wraps a list of notifications of any payload type. The list is stored and returned as given,
 * never copied.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import java.util.List;

public class FamilySafetyEvents
{
    private List<Notification<?>> events;

    public List<Notification<?>> getEvents()
    {
        return events;
    }

    public void setEvents(List<Notification<?>> events)
    {
        this.events = events;
    }
}
