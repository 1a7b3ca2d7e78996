/*
 * Keeps one in-memory list of SiteUserData records and mirrors it to the "db_msaber" preferences
 * file as a single JSON array. Callers change the list with add and the remove methods, then call
 * serializeList to persist it. migrationSharedPreferences turns per-code entries in the "MSABER"
 * file into one record when no array is stored yet, and always ends by reloading the list from
 * storage.
 */
package com.drabenix.msaber.mghatAdmin.Database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenix.msaber.mghatAdmin.query.CodePref;

import java.util.ArrayList;
import java.util.List;

public class SiteUserDataManager
{
     /**
      * Names the entry that holds the JSON array; rootkey names the preferences file that contains
      * it.
      */
     static final String key = "tb_SiteUser";
     static final String rootkey = "db_msaber";

     /**
      * deSerializeList reads an empty list when no list key is stored yet.
      */
     private List<SiteUserData> siteList = new ArrayList<>();

    private SiteUserDataManager()
    {

    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM builds exactly one
     * instance lazily and without explicit locking.
     */
    private static class SiteUserDataManagerHolder{
        public static final SiteUserDataManager INSTANCE = new SiteUserDataManager();
    }

    public static SiteUserDataManager getInstance()
    {
        return SiteUserDataManagerHolder.INSTANCE;
    }

    public int count()
    {
        // The list can be null after deSerializeList reads a stored JSON null; count and add
        // handle that case.
        if(siteList == null)
        {
            return 0;
        }
        else
        {
            return siteList.size();
        }
    }

    public boolean add(final SiteUserData item)
    {
        if(siteList == null)
        {
            siteList = new ArrayList<>();
        }
        return siteList.add(item);
    }

    /**
     * Matches on pref_id, not on idx, and returns the first matching record or null; a null
     * argument throws.
     */
    public SiteUserData getItemWith(String idx)
    {
        for(int i = 0;i< siteList.size();i++)
        {
            final SiteUserData data = siteList.get(i);
            if(idx.equals(data.pref_id))
            {
                return data;
            }
        }

        return null;
    }


    public SiteUserData getItemWithCode(String code)
    {
        for (SiteUserData data : siteList)
        {
            if(code.equals(data.code))
            {
                return data;
            }
        }
        return null;
    }

    public SiteUserData getAt(int i)
    {
        // Only an empty list yields null; any other out-of-range index makes ArrayList.get throw.
        if(siteList.size() <= 0)
        {
            return null;
        }

        return siteList.get(i);
    }

    public SiteUserData lastItem(){
        if(siteList.size() > 0)
        {
            return siteList.get(siteList.size()-1);
        }
        return null;
    }


    public void removeAt(int i)
    {
        siteList.remove(i);
    }

    public boolean removeWith(String idx)
    {
        // Removes only the first record whose pref_id matches, then returns at once.
        for(int i= 0;i<siteList.size();i++)
        {
            final SiteUserData data = siteList.get(i);
            if(idx.equals(data.pref_id))
            {
                siteList.remove(i);
                return true;
            }
        }
        return false;
    }


    public void reset(Context context)
    {
        // Empties the in-memory list and every key in the db_msaber file, not just the array
        // entry.
        siteList.clear();
        SharedPreferences sp = context.getSharedPreferences( rootkey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }


    public void serializeList(Context context)
    {
        Gson gson = new Gson();
        // Writes the whole list each time; apply updates the preferences in memory at once and
        // writes to disk in the background.
        String json = gson.toJson(siteList);

        SharedPreferences prefs = context.getSharedPreferences(rootkey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, json);
        editor.apply();
    }

    public void deSerializeList(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(rootkey, Context.MODE_PRIVATE);
        String json = prefs.getString(key, "[]");
        siteList = new Gson().fromJson(json,new TypeToken<ArrayList<SiteUserData>>(){}.getType());
    }


    // Moves the per-code entries of the legacy "MSABER" preferences into the serialized list once
    public void migrationSharedPreferences(Context context)
    {
        String code = new CodePref().getCode(context);
        // The legacy branch runs only for a non-empty code and only while no array is stored, so a
        // saved list skips it on later calls.
        if(code != null && !code.isEmpty())
        {
            SharedPreferences prefs = context.getSharedPreferences(rootkey, Context.MODE_PRIVATE);

            if(!prefs.contains(key)) {

                // Quotes are stripped before the key names are built, so a code of 'A1' reads keys
                // such as pref_pin_A1.
                code = code.replace("'","");
                SiteUserData data = new SiteUserData();
                SharedPreferences shared = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
                data.pref_pin = shared.getString("pref_pin_" + code, "");
                data.pref_isFinger = shared.getBoolean("pref_isFinger_" + code, false);
                // The legacy user value is read as an int and stored as a string; a missing entry
                // gives "0".
                data.pref_user = String.valueOf(shared.getInt("pref_user_" + code, 0));
                data.pref_site = shared.getString("pref_site_" + code, "");
                data.pref_id = shared.getString("pref_id_" + code, "");
                data.pref_password = shared.getString("pref_password_" + code, "");
                data.pref_spassID = shared.getString("pref_spassID_" + code, "");
                data.pref_spassIndex = shared.getInt("pref_spassIndex_" + code, 0);
                data.code = code;
                SiteUserDataManager.getInstance().add(data);
                // The record is saved to the new file before the legacy keys are deleted.
                SiteUserDataManager.getInstance().serializeList(context);


                SharedPreferences.Editor editor = shared.edit();

                editor.remove("pref_pin_" + code);
                editor.remove("pref_user_" + code);
                editor.remove("pref_site_" + code);
                editor.remove("pref_id_" + code);
                editor.remove("pref_password_" + code);
                editor.remove("pref_isFinger_" + code);
                editor.remove("pref_spassID_" + code);
                editor.remove("pref_spassIndex_" + code);

                editor.apply();
            }
        }

        // Runs on every call and replaces the in-memory list, including any unsaved edits, with
        // the stored one.
        SiteUserDataManager.getInstance().deSerializeList(context);
    }
}
