/*
 * Fetches one detailed log record: getData posts the caller's values to LOG_DETAIL_INFO through a
 * NetworkTask, waits for the reply and lets Gson build a new LogDetailInfo from the JSON by field
 * name.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.drabenix.msaber.mghatAdmin.connect.RequestHttpURLConnection;
import com.drabenix.msaber.mghatAdmin.global.URLs;

public class LogDetailInfo {

    /**
     * This is an instance field, so an object must be created just to call getData.
     */
    private String url = URLs.LOG_DETAIL_INFO.getValue();
    /**
     * Gson fills these public fields from JSON keys of the same names; a key missing from the
     * reply leaves its field null.
     */
    public String deviceID, androidID, networkType, networkOperator,
            simSerial, code, phoneBrand, phoneModel,
            otp, location1, location2, location3,
            location4, authDate, authTypeName,
            locationTypeName;
    /**
     * The boxed Double stays null when distance is absent, while the int fields default to 0.
     */
    public Double distance;
    public int authType, locationType;
    public String result;
    public String site;
    public String param1;
    public String param2;
    public String param3;
    public LogDetailInfo getData(ContentValues values) {
        String result;
        try {
            NetworkTask networkTask = new NetworkTask(url, values);
            result = networkTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        // On failure result is null, and Gson returns null for null input, so callers get null
        // rather than an empty record.
        return new Gson().fromJson(result, LogDetailInfo.class);
    }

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
