/*
 * Records an authentication result on the server. setData takes a device snapshot from
 * DeviceInfo.getData and adds the caller's idx, user, result and type. It posts all of it to
 * REG_AUTH through a NetworkTask and returns the reply, or null when the request fails.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.drabenix.msaber.mghatAdmin.connect.RequestHttpURLConnection;
import com.drabenix.msaber.mghatAdmin.global.URLs;

public class RegAuth {
    private String url = URLs.REG_AUTH.getValue();

    //인증 데이터 INSERT
    public String setData(int idx, int uid, int valid, int type, Context context) {
        // getData makes its own blocking request to VERSION_INFO, so one setData call waits for
        // two round trips in turn.
        DeviceInfo infoData = DeviceInfo.getData(context);

        ContentValues contentValues = new ContentValues();
        contentValues.put("idx", idx);
        contentValues.put("user", uid);
        // valid is sent under the key "result".
        contentValues.put("result", valid);
        contentValues.put("type", type);
        // Request keys are snake_case while the DeviceInfo fields are camelCase; each line pairs
        // one key with one field.
        contentValues.put("local_version", infoData.localVersion);
        contentValues.put("network_type", infoData.networkType);
        contentValues.put("network_operator", infoData.networkOperator);
        contentValues.put("sim_serial", infoData.simSerial);
        contentValues.put("device_id", infoData.deviceID);
        contentValues.put("android_id", infoData.androidID);
        contentValues.put("phone_number", infoData.phoneNumber);
        contentValues.put("phone_brand", infoData.phoneBrand);
        contentValues.put("phone_model", infoData.phoneModel);

        try {
            NetworkTask networkTask = new NetworkTask(url, contentValues);
            return networkTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The same single-request task as in the other query classes; setData waits on it with get().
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
}
