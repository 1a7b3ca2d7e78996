/*
 * Shows the full details of one log entry. onCreate reads the entry index from the "idx" argument,
 * and onCreateView queries LogDetailInfo with it. The twelve text views each get one field of the
 * result, using readable names for the auth and location types rather than their codes. onResume
 * shows the host back button.
 */
package com.drabenix.msaber.mghatAdmin.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.query.LogDetailInfo;

public class Fragment_02_log_detail extends Fragment {

    TextView txt_site, txt_auth_date, txt_result, txt_auth_type, txt_location_type, txt_network_operator, txt_sim_serial;
    TextView txt_network_type, txt_phone_brand, txt_phone_model, txt_device_id, txt_android_id;
    /**
     * Set in onCreate, which the fragment lifecycle runs before onCreateView uses it.
     */
    int idx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be supplied, or bundle is null here. A missing "idx" key gives 0, since
        // Bundle.getInt defaults to 0.
        idx = bundle.getInt("idx");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_02_log_detail, container, false);

        txt_site = view.findViewById(R.id.txt_site);
        txt_auth_date = view.findViewById(R.id.txt_auth_date);
        txt_result = view.findViewById(R.id.txt_result);
        txt_auth_type = view.findViewById(R.id.txt_auth_type);
        txt_location_type = view.findViewById(R.id.txt_location_type);
        txt_network_operator = view.findViewById(R.id.txt_network_operator);
        txt_sim_serial = view.findViewById(R.id.txt_sim_serial);
        txt_network_type = view.findViewById(R.id.txt_network_type);
        txt_phone_brand = view.findViewById(R.id.txt_phone_brand);
        txt_phone_model = view.findViewById(R.id.txt_phone_model);
        txt_device_id = view.findViewById(R.id.txt_device_id);
        txt_android_id = view.findViewById(R.id.txt_android_id);


        ContentValues values = new ContentValues();
        values.put("idx", idx);

        // Only this one query feeds all twelve views, and it runs again each time the view is
        // created.
        LogDetailInfo logDetailInfo = new LogDetailInfo().getData(values);

        txt_site.setText(logDetailInfo.site);
        txt_auth_date.setText(logDetailInfo.authDate);
        txt_result.setText(logDetailInfo.result);
        txt_auth_type.setText(logDetailInfo.authTypeName);
        txt_location_type.setText(logDetailInfo.locationTypeName);
        txt_network_operator.setText(logDetailInfo.networkOperator);
        txt_sim_serial.setText(logDetailInfo.simSerial);
        txt_network_type.setText(logDetailInfo.networkType);
        txt_phone_brand.setText(logDetailInfo.phoneBrand);
        txt_phone_model.setText(logDetailInfo.phoneModel);
        txt_device_id.setText(logDetailInfo.deviceID);
        txt_android_id.setText(logDetailInfo.androidID);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        View back = getActivity().findViewById(R.id.btn_back);
        // The back button is made visible here because the list screen hides it.
        back.setVisibility(View.VISIBLE);
    }
}
