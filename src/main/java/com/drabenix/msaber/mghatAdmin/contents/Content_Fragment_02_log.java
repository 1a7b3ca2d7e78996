/*
 * Builds a flat list of log entries for every stored site account. getData walks
 * SiteUserDataManager by position, queries LogInfo with each account's idx, and appends one
 * LogItem per returned record. ITEMS is only ever appended to, so calling getData twice on one
 * instance duplicates every entry; Fragment_02_log avoids this by creating a new instance for each
 * load.
 */
package com.drabenix.msaber.mghatAdmin.contents;

import android.content.ContentValues;
import android.content.Context;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.query.LogInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Content_Fragment_02_log {

    public List<LogItem> ITEMS = new ArrayList<LogItem>();

    public void getData(Context context) {
        LogInfo info = new LogInfo();
        int count = SiteUserDataManager.getInstance().count();
        if(count > 0) {
            for (int i = 0; i < count; i++) {
                SiteUserData user = SiteUserDataManager.getInstance().getAt(i);
                if (user != null) {
                    ContentValues inData = new ContentValues();
                    inData.put("idx", user.idx);
                    // A single LogInfo object serves as the query for every account. Its array
                    // result is wrapped by Arrays.asList only so it can be iterated.
                    List<LogInfo> arrInfo = Arrays.asList(info.getData(inData));
                    for (LogInfo item : arrInfo) {
                        // auth and site are joined into one display string; auth "A" and site "S"
                        // give the content "A - S".
                        ITEMS.add(new LogItem(item.idx, item.type, item.auth + " - " + item.site, item.date));
                    }
                }
            }
        }
    }

    public static class LogItem {

        public final int idx;
        public final int type;
        public final String content;
        public final String date;

        public LogItem(int index, int type, String content, String date) {
            this.idx = index;
            this.type = type;
            this.content = content;
            this.date = date;
        }
    }
}
