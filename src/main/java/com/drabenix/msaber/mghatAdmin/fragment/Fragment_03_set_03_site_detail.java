/*
 * Shows one stored site account and lets the user open PIN setup or delete the account's
 * authentication setting. onCreateView finds the account by its code, queries SiteDetail with the
 * account's numeric user, and fills six text views. The PIN button opens Activity_main_02_pin with
 * the code and site. Delete asks for confirmation and removes the code through CodePref. If codes
 * remain, it drops this account from SiteUserDataManager, saves the list and leaves this screen;
 * otherwise it resets UserPref and restarts at Activity_login_01_intro.
 */
package com.drabenix.msaber.mghatAdmin.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_01_intro;
import com.drabenix.msaber.mghatAdmin.activity.Activity_main_02_pin;
import com.drabenix.msaber.mghatAdmin.query.CodePref;
import com.drabenix.msaber.mghatAdmin.query.SiteDetail;
import com.drabenix.msaber.mghatAdmin.query.UserPref;

public class Fragment_03_set_03_site_detail extends Fragment {

    TextView txt_site, txt_loginDate, txt_authDate, txt_lastAuth, txt_authType, txt_locationDate;
    Button btn_pin, btn_logout, btn_delete;

    /**
     * site and code are set while the view is created and read later by both click listeners.
     */
    String site, code;
    int user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_03_set_03_site_detail, container, false);

        // The "code" argument must be present. It selects the stored account shown and deleted on
        // this screen.
        code = getArguments().getString("code");

        // The account for code must exist, since it is used right away with no null check.
        final SiteUserData account = SiteUserDataManager.getInstance().getItemWithCode(code);
        // site supplies the dialog and toast text and the PIN screen extra. pref_user must hold a
        // decimal integer for the parse on the next line; otherwise it throws
        // NumberFormatException.
        site = account.pref_site;
        // user is the only filter passed to SiteDetail.
        user = Integer.parseInt(account.pref_user);

        ContentValues filter = new ContentValues();
        filter.put("user", user);

        SiteDetail detail = new SiteDetail().getData(filter);

        txt_site = view.findViewById(R.id.txt_site);
        txt_loginDate = view.findViewById(R.id.txt_loginDate);
        txt_authDate = view.findViewById(R.id.txt_authDate);
        txt_lastAuth = view.findViewById(R.id.txt_lastAuth);
        txt_authType = view.findViewById(R.id.txt_authType);
        txt_locationDate = view.findViewById(R.id.txt_locationDate);

        btn_pin = view.findViewById(R.id.btn_pin);
        btn_delete = view.findViewById(R.id.btn_delete);

        txt_site.setText(detail.site);
        txt_loginDate.setText(detail.loginDate);
        txt_authDate.setText(detail.authDate);
        txt_lastAuth.setText(detail.lastAuth);
        txt_authType.setText(detail.authType);
        txt_locationDate.setText(detail.locationType);

        btn_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the button's context is the hosting FragmentActivity.
                FragmentActivity activity = (FragmentActivity) v.getContext();
                Context mContext = v.getContext();
                Intent intent = new Intent(mContext, Activity_main_02_pin.class);
                intent.putExtra("code", code);
                intent.putExtra("site", site);
                // code and site are the only data passed to the PIN screen.
                activity.startActivity(intent);
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = (FragmentActivity) v.getContext();
                // Deletion happens only from the positive button. The negative button and
                // cancelling both just close the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage(site+"의 인증 설정을\n 삭제 하시겠습니까?");
                alert.setPositiveButton("네", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context mContext = v.getContext();
                        CodePref pref = new CodePref();
                        // The code is deleted before getCode runs, so the check below sees only
                        // the codes that remain.
                        pref.deleteCode(mContext, code);
                        Toast.makeText(mContext, site+"의 인증 설정이 삭제 되었습니다.", Toast.LENGTH_SHORT).show();

                        // getCode returns the remaining codes as text, empty after the last one is
                        // deleted. With two accounts stored, deleting one leaves a non-empty
                        // result and takes the first branch.
                        if(pref.getCode(mContext).length() > 0) {
                            // Other codes remain: only this account is removed from the stored
                            // list, and this screen is removed and popped.
                            SiteUserDataManager.getInstance().removeWith(account.pref_id);
                            // This runs after removeWith, so the list it writes no longer contains
                            // this account.
                            SiteUserDataManager.getInstance().serializeList(mContext);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                            // This fragment is removed first and the back stack is popped after
                            // it, which returns to the previous screen.
                            fragmentManager.beginTransaction().remove(Fragment_03_set_03_site_detail.this).commit();
                            fragmentManager.popBackStack();
                        } else {
                            // With no code left, all user preferences are cleared and the current
                            // activity is replaced by the intro screen.
                            UserPref.resetPref(mContext);
                            Intent intent = new Intent(mContext, Activity_login_01_intro.class);
                            activity.finish();
                            activity.startActivity(intent);
                        }
                    }
                });
                alert.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // Back or an outside tap closes the dialog without deleting anything.
                alert.setCancelable(true);
                alert.create().show();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        View back = getActivity().findViewById(R.id.btn_back);
        // The back button is visible so the user can leave this detail screen.
        back.setVisibility(View.VISIBLE);
    }
}
