/*
 * Reads and clears the user fields kept in the private SharedPreferences file named MSABER.
 * getPref copies five stored strings into a new UserPref. resetPref wipes that file and then
 * resets the SiteUserDataManager singleton, so both stores are emptied together.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;

public class UserPref {
    public String id;
    public String name;
    public String password;
    public String phone;
    public String token;

    public static UserPref getPref(Context context){

        UserPref userPref = new UserPref();

        SharedPreferences sharedPreferences = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);

        // Missing keys come back as empty strings, so no field of the result is null.
        userPref.id = sharedPreferences.getString("pref_id", "");
        userPref.password = sharedPreferences.getString("pref_password", "");
        userPref.name = sharedPreferences.getString("pref_name", "");
        userPref.phone = sharedPreferences.getString("pref_phone", "");
        userPref.token = sharedPreferences.getString("pref_token", "");

        return userPref;
    }

    public static void resetPref(Context app){
        SharedPreferences sharedPreferences = app.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // clear removes every key in the file, including pref_uuid, which MQTTMessagingService
        // reads as its topic; apply writes asynchronously.
        edit.clear();
        edit.apply();

        SiteUserDataManager.getInstance().reset(app);
    }
}
