package com.zalrevo.phonenear.android.familysafety.sync;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zalrevo.phonenear.android.familysafety.devicesettings.SendJsonRequest;
import com.zalrevo.phonenear.android.familysafety.database.AppStore;
import com.zalrevo.phonenear.android.familysafety.datamodel.App;
import com.zalrevo.phonenear.android.familysafety.datamodel.Command;
import com.zalrevo.phonenear.android.familysafety.apps.InstalledAppScanner;
import com.zalrevo.phonenear.android.familysafety.json.GsonProvider;
import com.zalrevo.phonenear.android.familysafety.util.AppUtils;

import java.util.List;

import timber.log.Timber;

/**
 * Syncs the installed-app list with the server, sending only the differences from the apps stored
 * locally after the last successful send.
 */
public class AppSync extends BaseSync<App> {

    private static final String tag = AppSync.class.getSimpleName();

    public AppSync(Context context, String udid) {
        super(context, udid);
    }

    @Override
    protected void collectChanges() {
        List<App> androidApps = InstalledAppScanner.loadInstalledApps(context);
        List<App> syncedApps = AppStore.loadApps();

        // An empty local store means nothing was ever sent, so the first chunk asks the server to
        // drop what it held for this device.
        if (syncedApps.size() == 0) {
            firstSync = true;
        }

        Timber.d("androidApps:%d", androidApps.size());
        Timber.d("syncedApps:%d", syncedApps.size());
        Timber.d("firstSync:%b", firstSync);

        // Apps are matched by package name; a changed versionCode alone counts as an update, so
        // other field changes are not sent.
        for (App app : androidApps) {
            App syncedApp = AppUtils.findAppByPackage(syncedApps, app.packageName);
            if (syncedApp == null) {
                added.add(app);
            } else if (app.versionCode != syncedApp.versionCode) {
                updated.add(app);
            }
        }

        // Stored apps no longer installed become deletions, so an uninstall is reported on the
        // next sync.
        for (App app : syncedApps) {
            if (AppUtils.findAppByPackage(androidApps, app.packageName) == null) {
                deleted.add(app);
            }
        }
    }

    @Override
    protected boolean sendChunk(List<Command<App>> changes, boolean first, boolean last) {
        JsonObject json = new JsonObject();
        json.addProperty("udid", udid);
        json.addProperty("deletePreviousData", first);
        json.addProperty("lastChunk", last);
        // Each command carries its type, so one request can mix adds, updates and deletes.
        json.add("appsCommands", GsonProvider.getGson().toJsonTree(changes));

        SendJsonRequest request = new SendJsonRequest(context, udid, json.toString());
        Boolean success = (Boolean) request.execute();
        // A null result from the request counts as failure, so the chunk is not saved locally.
        return success != null && success;
    }

    @Override
    protected void saveToDatabase(List<App> added, List<App> updated, List<App> deleted) {
        AppStore.saveApps(added);
        AppStore.updateApps(updated);
        AppStore.removeApps(deleted);
    }
}
