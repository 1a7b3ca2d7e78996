/*
 * Keeps a list of codes as one string under "pref_code" in the MSABER preferences, each code
 * wrapped in single quotes and joined by commas, e.g. 'A','B'. insertCode and deleteCode read it,
 * edit it as a list, write it back with apply and return the new string; getCode returns it as
 * stored, or "" when nothing is saved.
 */
package com.drabenix.msaber.mghatAdmin.query;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class CodePref {
    public String getCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        return sharedPreferences.getString("pref_code", "");
    }

    public String insertCode(Context context, String code) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        // The quotes make matching whole-entry: 'A' is not found inside 'AB', so a code that is a
        // prefix of another is still added.
        code = "'" + code + "'";
        String dup_code = sharedPreferences.getString("pref_code", "");

        // With nothing stored yet, the new string is just the quoted code.
        if (!Objects.equals(dup_code, "")) {

            if (dup_code.indexOf(code) == -1) {
                List<String> list = new ArrayList<>(Arrays.asList(dup_code.split(",")));
                list.add(code);
                String replacedStr = list.toString();
                // List.toString gives "['A', 'B']"; dropping the brackets and turning ", " into
                // "," restores 'A','B'.
                replacedStr = replacedStr.substring(1, replacedStr.length() - 1).replace(", ", ",");
                code = replacedStr;

            } else {
                //DUP CODE
                code = dup_code;
            }

        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pref_code", code);
        editor.apply();
        return code;
    }

    public String deleteCode(Context context, String code) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        String get_code = sharedPreferences.getString("pref_code", "");

        // An empty store splits to a single "" entry, which prints as "[]" and is saved back as
        // "".
        List<String> codeList = new ArrayList<>(Arrays.asList(get_code.split(",")));

        // Removes only the first equal entry; a code that is not present leaves the stored string
        // unchanged.
        codeList.remove("'" + code + "'");

        String replacedStr = codeList.toString();
        replacedStr = replacedStr.substring(1, replacedStr.length() - 1).replace(", ", ",");

        code = replacedStr;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pref_code", code);
        editor.apply();
        return code;
    }
}
