/*
 * Fans analytics calls out to every registered tracker. init builds the tracker list from the
 * Mixpanel and Google Analytics factories. refreshSessionState then pushes the signed-in user's id
 * to each tracker, or clears it. trackEvent and dispatchEvent forward each named event, with its
 * page-view and funnel flags, to all trackers in the list. The list is empty until init runs, so
 * events sent before init reach no tracker.
 */
package com.zalrevo.phonenear.android.familysafety.analytics;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.User;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

public final class AnalyticsManager {
    /**
     * Holds only trackers whose factory returned non-null, so a tracker its factory left out is
     * never called.
     */
    private final List<Tracker> trackers = new ArrayList<Tracker>();

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        Logger.log("init");

        addTracker(MixpanelTracker.create(context));
        addTracker(GoogleAnalyticsTracker.create(context));

        // Runs after both trackers are added so that each one starts with the current user state.
        refreshSessionState();
    }

    private void addTracker(Tracker tracker) {
        if (tracker != null) {
            trackers.add(tracker);
        }
    }

    public void refreshSessionState() {
        Logger.log("refresh session state");

        // When no user is signed in, every tracker's identity is cleared rather than left at a
        // previous id.
        final User user = AccountDataManager.getInstance().getUser();
        if (user != null) {
            // String.valueOf turns the id into text, since each tracker takes the user id as a
            // String.
            final String userId = String.valueOf(user.getId());
            for (Tracker tracker : trackers) {
                tracker.setUserId(userId);
            }
        } else {
            for (Tracker tracker : trackers) {
                tracker.clearUser();
            }
        }
    }

    public void trackEvent(String event) {
        dispatchEvent(event, false, false);
    }

    /**
     * Track event
     * @param event event name
     * @param isPageView is screen view
     * @param isFunnelEvent is funnel event
     */
    public void dispatchEvent(String event, boolean isPageView, boolean isFunnelEvent) {
        // A null event name is dropped before logging, so it is neither logged nor sent to any
        // tracker.
        if (event != null) {
            Logger.log("event:[ %s ] pageView:[%s] funnel:[%s]", event, isPageView, isFunnelEvent);

            for (Tracker tracker : trackers) {
                tracker.trackEvent(event, isPageView, isFunnelEvent);
            }
        }
    }

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private final static AnalyticsManager INSTANCE = new AnalyticsManager();
    }

    public static interface Tracker {
        void setUserId(String userId);

        void clearUser();

        void trackEvent(String event, boolean isPageView, boolean isFunnelEvent);
    }
}
