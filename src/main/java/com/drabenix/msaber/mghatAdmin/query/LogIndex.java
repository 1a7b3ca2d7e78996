/*
 * Asks the REG_INDEX endpoint for an integer tied to a uidx, blocks until the reply arrives and
 * parses it as an int.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.drabenix.msaber.mghatAdmin.connect.RequestHttpURLConnection;
import com.drabenix.msaber.mghatAdmin.global.URLs;

public class LogIndex {

    /**
     * Built once, when the class loads.
     */
    private static String url = URLs.REG_INDEX.getValue();

    public static int getIndex(int uidx) {
        // 0 is returned whenever the request, the wait or the parse fails, e.g. a reply of "abc"
        // or null makes parseInt throw; callers cannot tell this apart from a real 0.
        int index = 0;

        ContentValues contentValues = new ContentValues();
        contentValues.put("uidx", uidx);

        try {
            NetworkTask networkTask = new NetworkTask(url, contentValues);
            String result = networkTask.execute().get();
            index = Integer.parseInt(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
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
