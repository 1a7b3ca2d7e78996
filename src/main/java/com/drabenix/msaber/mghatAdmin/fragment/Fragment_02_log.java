/*
 * Shows the log list in a RecyclerView with pull-to-refresh. setData fills a new
 * Content_Fragment_02_log and attaches a new adapter over its ITEMS, so each reload replaces the
 * list instead of adding to it. setData also assigns recycler. The first call happens in
 * onViewCreated, which means recycler is set before the refresh listener can use it.
 */
package com.drabenix.msaber.mghatAdmin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.adapter.Adapter_Fragment_02_log;
import com.drabenix.msaber.mghatAdmin.contents.Content_Fragment_02_log;

public class Fragment_02_log extends Fragment {

    View view;
    RecyclerView recycler;
    SwipeRefreshLayout swipe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view field is kept because setData finds the list through it rather than through a
        // parameter.
        view = inflater.inflate(R.layout.fragment_02_log, container, false);

        swipe = view.findViewById(R.id.swipe);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData(view.getContext());
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // On refresh it waits 500 ms, shows a "새로고침" toast and rebuilds the list. It then
                // stops the spinner, which would otherwise keep showing.
                recycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(view.getContext(), "새로고침", Toast.LENGTH_SHORT).show();
                        setData(view.getContext());
                        swipe.setRefreshing(false);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        View back = getActivity().findViewById(R.id.btn_back);
        // The back button is hidden on this screen, while the detail screen shows it again.
        back.setVisibility(View.INVISIBLE);
    }
    public void setData(Context mContext){
        Content_Fragment_02_log content_fragment_02_log = new Content_Fragment_02_log();
        content_fragment_02_log.getData(mContext);
        // A new layout manager and adapter are set on every call, and the old adapter is simply
        // dropped.
        recycler = view.findViewById(R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recycler.setAdapter(new Adapter_Fragment_02_log(content_fragment_02_log.ITEMS));
    }
}
