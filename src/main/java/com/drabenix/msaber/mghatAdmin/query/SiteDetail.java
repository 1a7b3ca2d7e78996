/*
 * Fetches a site's detail record over HTTP and maps the JSON reply onto the public fields of a new
 * SiteDetail. getData hands the URL and form values to a background AsyncTask and waits for its
 * string result. Gson then fills site, loginDate, lastAuth, authDate, locationType and authType
 * from JSON keys of the same names.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.drabenix.msaber.mghatAdmin.connect.RequestHttpURLConnection;
import com.drabenix.msaber.mghatAdmin.global.URLs;

public class SiteDetail {
    private String url = URLs.SITE_DETAIL.getValue();

    public String site;
    public String loginDate;
    public String lastAuth;
    public String authDate;
    public String locationType;
    public String authType;


    public SiteDetail getData (ContentValues values) {
        String result = null;
        try{
            // The task run here is SiteData's NetworkTask, not the one nested below, and get()
            // waits for it to finish. If anything throws, result stays null and fromJson then
            // returns null.
            result = new SiteData.NetworkTask(url, values).execute().get();
        }catch (Exception e){
            e.printStackTrace();
        }

        return new Gson().fromJson(result, SiteDetail.class);
    }

    public static class NetworkTask extends AsyncTask<Void, Void, String> {
        private String url;
        private ContentValues values;

        NetworkTask(String url, ContentValues values){
            this.url = url;
            this.values = values;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread; its return value is what execute().get()
            // yields.
            return new RequestHttpURLConnection().request(url, values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
