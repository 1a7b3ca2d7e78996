/*
 * Gathers phone and app identifiers and exchanges them with the server. setToken, removeToken,
 * setUUID and getData each send values through a NetworkTask and block on get() until the reply
 * arrives, returning null on any failure. getData merges the VERSION_INFO JSON with live
 * telephony, build and settings values. isChange compares that snapshot and the current FCM token
 * with what PreferencesInfo reads from saved preferences. isRooting and isOnline are local checks
 * that need no server.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.drabenix.msaber.mghatAdmin.connect.RequestHttpURLConnection;
import com.drabenix.msaber.mghatAdmin.global.URLs;

import java.io.File;
import java.util.Objects;

public class DeviceInfo {

    /**
     * Filled either by Gson from server JSON, matched by field name, or by the telephony lookups
     * below; renaming a field changes which JSON key fills it. androidVersion and androidURL are
     * set only by Gson here.
     */
    public String deviceID, networkType, networkOperator, simSerial, phoneNumber, phoneBrand, phoneModel,
            androidID, androidVersion, androidURL, localVersion;

    //FCM 토큰 가져오기 (AUTH 토픽 구독)
    public static String getToken() {
        // Every call repeats the AUTH topic subscription, so setToken and isChange both trigger
        // it.
        FirebaseMessaging.getInstance().subscribeToTopic("AUTH");
        return FirebaseInstanceId.getInstance().getToken();
    }

    //기기 정보 TABLE UPDATE(TOKEN)
    public String setToken(int uid) {

        String url = URLs.REG_TOKEN.getValue();

        ContentValues contentValues = new ContentValues();
        contentValues.put("user", uid);
        // Sends the user id with the current token; the reply string is returned as received.
        contentValues.put("token", getToken());

        try {
            NetworkTask networkTask = new NetworkTask(url, contentValues);
            return networkTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String removeToken(int uid) {
        String url = URLs.REG_TOKEN.getValue();

        ContentValues contentValues = new ContentValues();
        contentValues.put("user", uid);
        // Posts an empty token to the same endpoint that setToken uses.
        contentValues.put("token", "");

        try {
            NetworkTask networkTask = new NetworkTask(url, contentValues);
            return networkTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //기기 정보 TABLE UPDATE(UUID)
    public String setUUID(int uid, Context context) {
        String url = URLs.REG_UUID.getValue();

        ContentValues contentValues = new ContentValues();
        contentValues.put("user", uid);
        // ANDROID_ID is sent under the key "uuid".
        contentValues.put("uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        try {
            NetworkTask networkTask = new NetworkTask(url, contentValues);
            return networkTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Runs one request to url with values off the calling thread; callers wait with get(), so the
     * reply comes back as get()'s return value and onPostExecute adds nothing.
     */
    public static class NetworkTask extends AsyncTask<Void, Void, String> {

        private String url;
        private ContentValues values;

        NetworkTask(String url, ContentValues values) {
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {
            return new RequestHttpURLConnection().request(url, values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    //기기 정보 가져오기 (전화번호, 통신사 등)
    public static DeviceInfo getPhoneInfoData(Context context) {
        try {
            DeviceInfo data = new DeviceInfo();

            // The lookup's result is discarded; if it or any lookup below throws, the catch turns
            // the whole result into null.
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Each telephony getter that returns null is stored as "", so callers never see null
            // in these four fields.
            data.deviceID = (telephonyManager.getDeviceId() == null) ?
                    "" : telephonyManager.getDeviceId();
            data.networkType = getNetworkInfo(context);
            data.networkOperator = (telephonyManager.getNetworkOperatorName() == null) ?
                    "" : telephonyManager.getNetworkOperatorName();
            data.simSerial = (telephonyManager.getSimSerialNumber() == null) ?
                    "" : telephonyManager.getSimSerialNumber();
            data.phoneNumber = (telephonyManager.getLine1Number() == null) ?
                    "" : telephonyManager.getLine1Number();
            data.phoneBrand = Build.BRAND;
            data.phoneModel = Build.MODEL;
            data.androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //기기 정보 GET
    public static DeviceInfo getData(Context context) {
        String url = URLs.VERSION_INFO.getValue();
        String result;
        try {
            // The VERSION_INFO request is made with no ContentValues.
            NetworkTask networkTask = new NetworkTask(url, null);
            result = networkTask.execute().get();

            if (result != null) {
                Gson gson = new Gson();
                // Gson fills the server-supplied fields first; the device fields assigned next
                // overwrite any fields of the same names from the JSON, and localVersion comes
                // from the installed package's versionName.
                DeviceInfo data = gson.fromJson(result, DeviceInfo.class);
                data.localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                data.deviceID = (telephonyManager.getDeviceId() == null) ?
                        "" : telephonyManager.getDeviceId();
                data.networkType = getNetworkInfo(context);
                data.networkOperator = (telephonyManager.getNetworkOperatorName() == null) ?
                        "" : telephonyManager.getNetworkOperatorName();
                data.simSerial = (telephonyManager.getSimSerialNumber() == null) ?
                        "" : telephonyManager.getSimSerialNumber();
                data.phoneNumber = (telephonyManager.getLine1Number() == null) ?
                        "" : telephonyManager.getLine1Number();
                data.phoneBrand = Build.BRAND;
                data.phoneModel = Build.MODEL;
                data.androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the installed versionName, or "1.0.1" when the package cannot be found.
     */
    private String getPackageVersionName(Context applicationContext) {
        //APP VERSION
        try {
            PackageInfo i = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
            return i.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0.1";
        }
    }

    //PREFERENCE VALUE <=> VERSION INFO
    public boolean isChange(Context applicationContext) {
        DeviceInfo phoneInfoData;

        // Saved values default to "" when never written, so on a first run any non-empty live
        // value counts as a change.
        PreferencesInfo pref = PreferencesInfo.getPref(applicationContext);

        phoneInfoData = DeviceInfo.getData(applicationContext);
        // Without the server's answer nothing can be compared, so no change is reported.
        if (phoneInfoData == null) return false;

        // True if the token, app version, device ID, brand, model or Android ID differ; network
        // type, operator, SIM serial and phone number are not compared. Example: a saved model
        // "X1" and a live model "X2" return true even if everything else matches.
        if (!Objects.equals(pref.token, DeviceInfo.getToken())
                || !Objects.equals(pref.localVersion, phoneInfoData.localVersion)
                || !Objects.equals(pref.deviceID, phoneInfoData.deviceID)
                || !Objects.equals(pref.phoneBrand, phoneInfoData.phoneBrand)
                || !Objects.equals(pref.phoneModel, phoneInfoData.phoneModel)
                || !Objects.equals(pref.androidID, phoneInfoData.androidID)
        )
            return true;
        else
            return false;
    }

    //기기 ROOTING 여부
    public boolean isRooting() {
        String[] rootingFileString = {"/system/bin/su", "/system/xbin/su", "/system/app/SuperUser.apk",
                "/data/data/com.noshufou.android.su"};

        try {
            // If the su process can be started, it is destroyed at once and the device counts as
            // rooted; only when exec throws are the known su paths checked.
            Runtime.getRuntime().exec("su").destroy();
            return true;
        } catch (Exception e) {
            return checkRootingFiles(createFiles(rootingFileString));
        }

    }

    private File[] createFiles(String[] strings) {
        File[] f_files = new File[strings.length];

        for (int index = 0; index < strings.length; index++) {
            f_files[index] = new File(strings[index]);
        }

        return f_files;
    }

    private boolean checkRootingFiles(File... files) {
        boolean isFind = false;

        for (File file : files) {
            // Only an existing regular file counts, so a directory at one of these paths does not;
            // the first hit stops the loop.
            if (file != null && file.exists() && file.isFile()) {
                isFind = true;
                break;
            }
        }

        return isFind;
    }

    //기기 네트워크 연결 상태
    public boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Either radio being connected or connecting is enough, e.g. Wi-Fi CONNECTING with
            // mobile DISCONNECTED gives true.
            if ((wifi.getState() == NetworkInfo.State.CONNECTED)
                    || (wifi.getState() == NetworkInfo.State.CONNECTING)
                    || (mobile.getState() == NetworkInfo.State.CONNECTED)
                    || (mobile.getState() == NetworkInfo.State.CONNECTING)) {
                return true;
            }

            return false;
        } catch (NullPointerException e) {
            // If the manager or either NetworkInfo is null, the NullPointerException lands here
            // and the device is reported offline; with Wi-Fi connected, though, the check
            // short-circuits to true before the mobile state is read.
            return false;
        }
    }

    public static String getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the active network; any type other than Wi-Fi or mobile, as well as no
        // network or an unavailable one, yields "NONE".
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";

            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "3G/LTE";
            }
        }
        return "NONE";
    }
}
