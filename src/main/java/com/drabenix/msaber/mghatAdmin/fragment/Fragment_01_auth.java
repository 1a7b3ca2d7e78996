/*
 * Shows a single auth button that looks for a pending authentication request and opens it. On
 * click, it checks stored accounts in order and asks LogIndex for an index for each account. It
 * stops at the first positive index and keeps that account's pref_id as vid. With an index,
 * startAuth loads LogDetailInfo, copies its fields into a Bundle, finishes the host activity,
 * launches Activity_dialog_01_location and posts a notification carrying the same intent. Without
 * one, it shows a dialog that can't be cancelled.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserData;
import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.activity.Activity_dialog_01_location;
import com.drabenix.msaber.mghatAdmin.connect.NotificationManagerConnection;
import com.drabenix.msaber.mghatAdmin.query.LogDetailInfo;
import com.drabenix.msaber.mghatAdmin.query.LogIndex;

public class Fragment_01_auth extends Fragment {

    Button btn_auth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_01_auth, container, false);

        btn_auth = view.findViewById(R.id.btn_auth);
        btn_auth.setOnClickListener(new View.OnClickListener() {
            // These listener fields are set in onClick and read in startAuth, so startAuth depends
            // on onClick having run first.
            FragmentActivity activity;
            Context context;
            String vid;
            @Override
            public void onClick(View v) {
                activity = (FragmentActivity) v.getContext();
                context = v.getContext();
                // idx stays 0 when no accounts are stored or none returns a positive index, which
                // selects the "no request" dialog below.
                int idx = 0;
                int count = SiteUserDataManager.getInstance().count();
                if(count > 0){
                    for(int i=0;i<count;i++) {
                        SiteUserData user = SiteUserDataManager.getInstance().getAt(i);
                        if(user != null) {
                            // Each account overwrites idx. If LogIndex gives 0 for the first
                            // account and 7 for the second, the loop breaks with idx 7 and vid set
                            // to the second account's pref_id.
                            idx = LogIndex.getIndex(user.idx);
                            if(idx > 0){
                                vid = user.pref_id;
                                break;
                            }
                        }
                    }
                }
                if(idx > 0) {
                    startAuth(idx);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("인증하기");
                    builder.setMessage("요청된 인증 신호가 없습니다.");
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    });
                    // The dialog can't be cancelled, so only the positive button closes it; that
                    // button's handler does nothing beyond dismissing.
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            public void startAuth(int idx){
                ContentValues values = new ContentValues();
                values.put("idx", idx);

                // The detail query is keyed only by idx. Every value passed on to the location
                // dialog comes from this one record, apart from vid.
                LogDetailInfo  logDetailInfo = new LogDetailInfo().getData(values);
                Bundle param = new Bundle();
                param.putInt("idx", idx);
                param.putInt("authtype", logDetailInfo.authType);
                param.putInt("locationtype", logDetailInfo.locationType);
                param.putString("otp", logDetailInfo.otp);
                param.putString("code", logDetailInfo.code);
                param.putString("param1", logDetailInfo.param1);
                param.putString("param2", logDetailInfo.param2);
                param.putString("param3", logDetailInfo.param3);
                param.putString("location1", logDetailInfo.location1);
                param.putString("location2", logDetailInfo.location2);
                param.putString("location3", logDetailInfo.location3);
                param.putString("location4", logDetailInfo.location4);
                param.putDouble("distance", logDetailInfo.distance);
                param.putString("vid", vid);

                NotificationManagerConnection notificationManagerConnection = new NotificationManagerConnection();
                Intent intent = new Intent(view.getContext(), Activity_dialog_01_location.class);
                intent.putExtras(param);
                // FLAG_ACTIVITY_NO_USER_ACTION suppresses the onUserLeaveHint callback on the
                // activity being left.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // finish only requests the activity's end, so the fragment is still attached and
                // can call its own startActivity on the next line.
                activity.finish();
                startActivity(intent);
                // The notification gets the same intent as the launch, so it opens the same dialog
                // with the same extras.
                notificationManagerConnection.sendNotification(context, intent, "M세이버", "로그인이 감지되었습니다. ", 0);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity must contain R.id.btn_back; the button is hidden while this screen is
        // shown.
        View back = getActivity().findViewById(R.id.btn_back);
        back.setVisibility(View.INVISIBLE);
    }
}
