/*
 * Builds the rows of the settings menu. There are three fixed rows with index 1 to 3, then one
 * index-4 "delete account" row for each non-null stored account. The index tells row kinds apart,
 * and vid carries the account's pref_id for the delete rows.
 */
package com.drabenix.msaber.mghatAdmin.contents;

import android.content.Context;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;

import java.util.ArrayList;
import java.util.List;

public class Content_Fragment_03_set {

    public List<SetItem> ITEMS = new ArrayList<SetItem>();

    public void getData(Context mContext) {
        ITEMS.add(new SetItem(1, "앱 버전 정보", ""));
        ITEMS.add(new SetItem(2, "계정 추가", ""));
        ITEMS.add(new SetItem(3, "인증 설정 삭제", ""));
        int count = SiteUserDataManager.getInstance().count();
        if(count != 0) {
            for (int i = 0; i < count; i++) {
                SiteUserData user = SiteUserDataManager.getInstance().getAt(i);
                if (user != null) {
                    // pref_id appears both in the label and as vid, so a handler for an index-4
                    // row can tell which account it refers to.
                    ITEMS.add(new SetItem(4, "계정 삭제 ("+user.pref_id+")", user.pref_id));
                }
            }
        }
    }

    public static class SetItem {
        public final int index;
        public final String site;
        public final String vid;
        public final String code;

        /**
         * The four-argument form takes code before vid; the three-argument form below always
         * leaves code empty.
         */
        public SetItem(int index, String site, String code, String vid) {
            this.index = index;
            this.site = site;
            this.code = code;
            this.vid = vid;
        }

        public SetItem(int index, String site, String vid) {
            this.index = index;
            this.site = site;
            this.code = "";
            this.vid = vid;
        }


    }
}
