// Stand-in for Play services' InstanceID: each install makes its own random token per sender and
// scope, once, and keeps it in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
