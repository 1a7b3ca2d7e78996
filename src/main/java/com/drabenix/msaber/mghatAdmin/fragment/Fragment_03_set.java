/*
 * Shows the settings menu as a list. setData builds fresh rows from Content_Fragment_03_set and
 * attaches a new adapter, so the rows always match the stored accounts at the time of the call. It
 * runs from both onViewCreated and onResume: on first display the list is built twice, and account
 * changes made while the screen was in the background appear once it resumes.
 */
package com.drabenix.msaber.mghatAdmin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.adapter.Adapter_Fragment_03_set;
import com.drabenix.msaber.mghatAdmin.contents.Content_Fragment_03_set;

public class Fragment_03_set extends Fragment {

    View view;
    RecyclerView recycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_03_set, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData(view.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the view field from onCreateView, because onResume has no view parameter.
        setData(view.getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * recycler is looked up again on every call, and each call replaces the adapter with a new one
     * built from fresh data.
     */
    public void setData(Context mContext){
        Content_Fragment_03_set content_fragment_03_set = new Content_Fragment_03_set();
        content_fragment_03_set.getData(mContext);
        recycler = view.findViewById(R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recycler.setAdapter(new Adapter_Fragment_03_set(content_fragment_03_set.ITEMS));
    }
}
