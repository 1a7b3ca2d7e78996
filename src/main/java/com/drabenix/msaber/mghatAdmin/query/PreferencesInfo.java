/*
 * Reads the saved login and device values from the MSABER preferences into a fresh object; getPref
 * copies each key into a field and writes nothing. DeviceInfo.isChange compares several of these
 * fields with live values.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesInfo {

    public String localVersion, androidVersion, androidID,
            deviceID, simOperator, simSerial, phoneNumber,
            phoneBrand, phoneModel, id,
            password, name, phone, token;

    //PREFERENCE에 저장된 비 / 로그인 정보 가져오기
    public static PreferencesInfo getPref(Context context) {
        PreferencesInfo preferencesInfo = new PreferencesInfo();
        // This is the same preference file that CodePref edits.
        SharedPreferences sharedPreferences = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);

        // A key that was never written reads as "", so a new install yields all-empty fields
        // rather than nulls.
        preferencesInfo.id = sharedPreferences.getString("pref_id", "");
        preferencesInfo.password = sharedPreferences.getString("pref_password", "");
        preferencesInfo.name = sharedPreferences.getString("pref_name", "");
        preferencesInfo.phone = sharedPreferences.getString("pref_phone", "");

        // Compared against the live FCM token in DeviceInfo.isChange; a mismatch, including ""
        // before any save, counts as a change.
        preferencesInfo.token = sharedPreferences.getString("pref_token", "");

        /*
        DEVICE INFORMATION
         */
        preferencesInfo.androidVersion = sharedPreferences.getString("pref_device_androidVersion", "");
        // Device values live under the "pref_device_" prefix, separate from the login keys above.
        preferencesInfo.localVersion = sharedPreferences.getString("pref_device_localVersion", "");
        preferencesInfo.simOperator = sharedPreferences.getString("pref_device_simOperator", "");
        preferencesInfo.simSerial = sharedPreferences.getString("pref_device_simSerial", "");
        preferencesInfo.deviceID = sharedPreferences.getString("pref_device_deviceID", "");
        preferencesInfo.androidID = sharedPreferences.getString("pref_device_androidID", "");
        preferencesInfo.phoneNumber = sharedPreferences.getString("pref_device_phoneNumber", "");
        preferencesInfo.phoneBrand = sharedPreferences.getString("pref_device_phoneBrand", "");
        preferencesInfo.phoneModel = sharedPreferences.getString("pref_device_phoneModel", "");

        return preferencesInfo;
    }
}
