/*
 * Inflates a static layout with no logic of its own. Each time it resumes, it makes the host
 * activity's back button visible.
 */
package com.drabenix.msaber.mghatAdmin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drabenix.msaber.mghatAdmin.R;

public class Fragment_03_set_03_site extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_03_set_03_site, container, false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        View back = getActivity().findViewById(R.id.btn_back);
        // The host activity's layout must contain R.id.btn_back, or findViewById returns null and
        // this line throws.
        back.setVisibility(View.VISIBLE);
    }
}
