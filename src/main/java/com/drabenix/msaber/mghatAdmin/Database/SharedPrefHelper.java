/*
 * Stores one SiteUserData as a Gson JSON string in the preferences file named after the app's
 * package, and reads it back under the same key.
 */
package com.drabenix.msaber.mghatAdmin.Database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SharedPrefHelper {
    public static void  setSharedOBJECT(Context ctx, String key, SiteUserData entity)
    {
        SharedPreferences prefs = ctx.getSharedPreferences( ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();

        String json = gson.toJson(entity);
        editor.putString(key, json);
        editor.apply();
    }

    public static SiteUserData getSharedOBJECT(Context ctx, String key)
    {
        SharedPreferences prefs = ctx.getSharedPreferences( ctx.getPackageName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(key, "");
        // A missing key yields the empty string, which Gson parses to null; that null passes
        // through both later steps, so the method returns null.
        Object myObj = gson.fromJson(json, Object.class);
        json = gson.toJson(myObj);

        return gson.fromJson(json, SiteUserData.class);
    }
}
