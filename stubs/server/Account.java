// Stand-in for the app's server (not the real one): in-memory state of one account (user, price
// plan, family devices, safe zones, history) and the JSON shapes the app's datamodel classes read.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Account {

    /** A price plan: the fields of the app's PricePlan plus the server's own safe-zone limit. */
    static final class Plan {
        final String id;
        final boolean free;
        final int maxDevices;
        final boolean parentalControlAllowed;
        final boolean locateNowAllowed;
        final boolean phoneSecurityAllowed;
        final transient int maxSafeZones;

        Plan(String id, boolean free, int maxDevices, boolean parentalControlAllowed, boolean locateNowAllowed,
             boolean phoneSecurityAllowed, int maxSafeZones) {
            this.id = id;
            this.free = free;
            this.maxDevices = maxDevices;
            this.parentalControlAllowed = parentalControlAllowed;
            this.locateNowAllowed = locateNowAllowed;
            this.phoneSecurityAllowed = phoneSecurityAllowed;
            this.maxSafeZones = maxSafeZones;
        }
    }

    /** The unpaid plan every new account starts on; only a test's setPricePlan moves it. */
    static final Plan FREE = new Plan("free", true, 2, false, false, false, 1);
    static final Plan PREMIUM = new Plan("premium", false, 6, true, true, true, 10);

    /** A family device (phone with the app, invited phone or feature phone) and its parental controls. */
    static final class Device {
        String udid;
        final JsonObject info = new JsonObject();
        JsonObject status;
        String registrationId;
        String email;
        byte[] picture;

        boolean appsEnabled;
        boolean blockNewApps;
        boolean contactsEnabled;
        boolean appsSynced;
        long appsRevision = 1;
        long contactsRevision = 1;
        String blockMode = "ALLOW_ALL";
        final JsonArray periods = new JsonArray();
        final Set<Long> enabledPeriods = new LinkedHashSet<>();
        /** package name -> app as synced; "blockMode" is set for apps blocked when installed */
        final Map<String, JsonObject> apps = new LinkedHashMap<>();
        final Map<Long, JsonObject> contacts = new LinkedHashMap<>();

        Device(String udid) {
            this.udid = udid;
        }

        boolean isWaiting() {
            return "WAITING_CONFIRMATION".equals(FamilySafetyServer.str(info, "confirmationStatus"));
        }

        boolean flag(String key, boolean missing) {
            JsonElement e = info.get(key);
            return e == null || e.isJsonNull() ? missing : e.getAsBoolean();
        }

        JsonObject parentalControls() {
            JsonObject o = new JsonObject();
            o.addProperty("whiteListContactsEnabled", contactsEnabled);
            o.addProperty("whiteListContactsRevision", contactsRevision);
            o.addProperty("whiteListAppsEnabled", appsEnabled);
            o.addProperty("whiteListAppsRevision", appsRevision);
            return o;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("udid", udid);
            o.add("info", info);
            o.add("status", status);
            o.add("parentalControls", parentalControls());
            return o;
        }

        /** Per-app block mode: categorised apps (system, dialer, launcher) are never blocked. */
        String appMode(JsonObject app) {
            if (FamilySafetyServer.str(app, "category") != null) {
                return "ALLOW";
            }
            if (app.has("blockMode")) {
                return app.get("blockMode").getAsString();
            }
            switch (blockMode) {
                case "BLOCK_ALL":
                    return "BLOCK";
                case "BLOCK_ALL_PERIODICALLY":
                    return "BLOCK_PERIODICALLY";
                default:
                    return "ALLOW";
            }
        }

        JsonObject appsJson(boolean blockedOnly) {
            JsonArray ids = new JsonArray();
            for (Long id : enabledPeriods) {
                JsonObject p = new JsonObject();
                p.addProperty("id", id);
                ids.add(p);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> e : apps.entrySet()) {
                String mode = appMode(e.getValue());
                if (!blockedOnly || !"ALLOW".equals(mode)) {
                    JsonObject a = new JsonObject();
                    a.addProperty("packageName", e.getKey());
                    a.addProperty("blockMode", mode);
                    a.add("enabledPeriods", ids);
                    list.add(a);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("enabled", appsEnabled);
            o.addProperty("revision", appsRevision);
            o.add("apps", list);
            o.add("periods", periods);
            o.add("enabledPeriods", ids);
            o.addProperty("blockMode", blockMode);
            o.addProperty("blockInstallNewApps", blockNewApps);
            return o;
        }

        JsonObject contactsJson() {
            JsonArray list = new JsonArray();
            for (JsonObject c : contacts.values()) {
                list.add(c);
            }
            JsonObject o = new JsonObject();
            o.addProperty("enabled", contactsEnabled);
            o.addProperty("revision", contactsRevision);
            o.add("contacts", list);
            return o;
        }
    }

    /** An access/refresh token pair, bound to the device that signed in (null until it registers). */
    static final class Session {
        final Account account;
        String udid;
        String access;
        String refresh;
        long expires;

        Session(Account account, String udid) {
            this.account = account;
            this.udid = udid;
        }
    }

    long id;
    String userName;
    String displayName;
    String email;
    String phoneNumber;
    String password;
    String status = "ACTIVE";
    String registrationDate;
    String statusChangeDate;
    Plan plan = FREE;
    String pendingMsisdn;
    String pendingCode;
    final List<Device> devices = new ArrayList<>();
    final JsonArray safeZones = new JsonArray();
    final List<JsonObject> history = new ArrayList<>();

    /** The family device with this udid, or (feature phones are addressed so) this phone number. */
    Device device(String key) {
        for (Device d : devices) {
            if (d.udid.equals(key)) {
                return d;
            }
        }
        for (Device d : devices) {
            if (key != null && key.equals(FamilySafetyServer.str(d.info, "phoneNumber"))) {
                return d;
            }
        }
        return null;
    }

    /** Devices still waiting for confirmation do not take a slot of the plan. */
    boolean hasDeviceSlot() {
        int count = 0;
        for (Device d : devices) {
            if (!d.isWaiting()) {
                count++;
            }
        }
        return count < plan.maxDevices;
    }

    JsonObject toJson() {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("userName", userName);
        user.addProperty("displayName", displayName);
        user.addProperty("email", email);
        user.addProperty("registrationDate", registrationDate);
        user.addProperty("accountStatusChangeDate", statusChangeDate);
        user.addProperty("accountPendingCancelation", false);
        user.add("pricePlanCurrent", new Gson().toJsonTree(plan));
        user.addProperty("pricePlanTrialEnabled", false);
        user.addProperty("pricePlanDowngradePending", false);
        JsonArray list = new JsonArray();
        for (Device d : devices) {
            list.add(d.toJson());
        }
        JsonObject o = new JsonObject();
        o.add("user", user);
        o.add("devices", list);
        o.add("safeZones", safeZones);
        return o;
    }
}
