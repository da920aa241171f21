/*
 * A debug settings screen whose preferences are stored in DevicePreferences instead of the
 * activity's default store. On creation it walks the preference tree and fills each list and text
 * preference's summary with its current value. While resumed it listens for changes: it refreshes
 * the changed preference's summary and, for certain keys, updates background location reporting,
 * queues a safe-zone refresh or reschedules the status sync alarm.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.broadcasts.FamilySafetySyncAlarm;
import com.zalrevo.phonenear.android.familysafety.broadcasts.location.BackgroundLocationReceiver;
import com.zalrevo.phonenear.android.familysafety.intentservices.RefreshSafeZonesIntentService;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

public class DebugActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = DebugActivity.class.getSimpleName();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.debug_settings);
        initSummaries(getPreferenceScreen());
    }

    @SuppressWarnings("deprecation")
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {

        // Every name and mode resolves to DevicePreferences, so the preferences loaded from
        // debug_settings read and write that store.
        return DevicePreferences.getPreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while resumed and removed again in onPause.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for a key that is not on this screen, and updateSummary
        // ignores null.
        updateSummary(findPreference(key));

        if ("X-phonenear-background-location-updates-enabled".equals(key)
                || "X-phonenear-background-location-updates-interval".equals(key)
                || "X-phonenear-background-location-updates-accuracy".equals(key)) {
            // Any change to whether background location updates are on, or to their interval or
            // accuracy, makes the receiver re-read its settings.
            BackgroundLocationReceiver.update(this);
        }

        if ("X-phonenear-limbo-safezone-event-enabled".equals(key)
                || "X-phonenear-limbo-safezone-event-time".equals(key)) {
            // A change to either limbo safe-zone setting queues a safe-zone refresh.
            RefreshSafeZonesIntentService.enqueueRefresh(this);
        }

        if ("X-phonenear-post-status-interval".equals(key)) {
            // A new post-status interval reschedules the sync alarm.
            FamilySafetySyncAlarm.schedule(this);
        }

        if ("X-phonenear-mock-location-enabled".equals(key)) {
        }
    }

    /**
     * Recurses through groups and categories so that every leaf preference, however deeply nested,
     * gets its summary set.
     */
    private void initSummaries(Preference preference) {
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                initSummaries(group.getPreference(i));
            }
        } else {
            updateSummary(preference);
        }
    }

    @SuppressWarnings("deprecation")
    private void updateSummary(Preference preference) {
        if (preference != null) {
            if (preference instanceof ListPreference) {
                // A list shows its display entry as the summary, not the stored value.
                preference.setSummary(((ListPreference) preference).getEntry());
            }

            if (preference instanceof EditTextPreference) {
                preference.setSummary(((EditTextPreference) preference).getText());
            }

            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if ("X-phonenear-post-status".equals(preference.getKey())) {
                    }
                    return true;
                }
            });
        }
    }
}
