/*
 * Posts validation form values to the USER_VALIDATION URL and turns the JSON reply into a
 * UserValidation. The static getData starts the nested NetworkTask and waits on get() for the
 * response string. Gson then sets usr, idx, name, isUser, site and message from keys of the same
 * names.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.drabenix.msaber.mghatAdmin.connect.RequestHttpURLConnection;
import com.drabenix.msaber.mghatAdmin.global.URLs;

public class UserValidation {
    private static String url = URLs.USER_VALIDATION.getValue();

    public int usr;
    public int idx;
    public String name;
    public boolean isUser;
    public String site;
    public String message;

    public static UserValidation getData (ContentValues values) {
        String result = null;

        try{
            // Any exception from the request or the wait is printed and swallowed, leaving result
            // null; fromJson then returns null, so callers receive null.
            result = new NetworkTask(url, values).execute().get();
        }catch (Exception e){
            e.printStackTrace();
        }

        return new Gson().fromJson(result, UserValidation.class);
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
            // Runs on the worker thread; the string returned here is what get() in getData
            // receives.
            return new RequestHttpURLConnection().request(url, values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
