/*
 * Loads site entries for the caller's values: getData posts them to SITE_DATA through a
 * NetworkTask, waits, and Gson maps the JSON array onto SiteData objects.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.drabenix.msaber.mghatAdmin.connect.RequestHttpURLConnection;
import com.drabenix.msaber.mghatAdmin.global.URLs;

public class SiteData {

    /**
     * Each element's idx, site and code come from JSON keys of the same names.
     */
    public int idx;
    public String site, code;
    private String url = URLs.SITE_DATA.getValue();


    public SiteData[] getData(ContentValues values) {
        String result;
        try {
            NetworkTask networkTask = new NetworkTask(url, values);
            result = networkTask.execute().get();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        // A failed request yields a null array, while a reply of "[]" yields an empty one.
        return new Gson().fromJson(result, SiteData[].class);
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
