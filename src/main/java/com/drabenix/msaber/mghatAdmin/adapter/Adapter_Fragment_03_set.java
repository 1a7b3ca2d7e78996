/*
 * Fills a one-line row per SetItem with its site text and maps a tap on the row to a screen chosen
 * by the item's index. Indexes 1, 3 and 4 build a fragment that replaces R.id.contentContainer
 * under the tag "SUB" and goes on the back stack. Index 2 starts Activity_login_02_id as a new
 * screen instead, and any other index does nothing.
 */
package com.drabenix.msaber.mghatAdmin.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drabenix.msaber.mghatAdmin.Database.SiteUserDataManager;
import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.activity.Activity_login_02_id;
import com.drabenix.msaber.mghatAdmin.contents.Content_Fragment_03_set.SetItem;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_03_set_02_system;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_03_set_03_site;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_03_set_03_site_detail;

import java.util.List;

/**
 * Settings rows; a tap opens the screen of the row's index: 1 app version, 2 add an account,
 * 3 auth settings, 4 the detail of the account whose pref_id is the row's vid.
 */
public class Adapter_Fragment_03_set extends RecyclerView.Adapter<Adapter_Fragment_03_set.ViewHolder> {
    /**
     * Held as given, not copied; getItemCount reads its size each time it is called.
     */
    private final List<SetItem> items;

    public Adapter_Fragment_03_set(List<SetItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SetItem item = items.get(position);
        holder.text.setText(item.site);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = (FragmentActivity) v.getContext();
                // Stays null for index 2 and for any index outside 1 to 4, which skips the
                // transaction below.
                Fragment fragment = null;
                switch (item.index) {
                    case 1:
                        fragment = new Fragment_03_set_02_system();
                        break;
                    case 2:
                        Intent intent = new Intent(activity, Activity_login_02_id.class);
                        // The "type" extra is the string "2" here; AuthTest starts the same
                        // activity with "1" for the first registration.
                        intent.putExtra("type", "2");
                        activity.startActivity(intent);
                        break;
                    case 3:
                        fragment = new Fragment_03_set_03_site();
                        break;
                    case 4:
                        Bundle args = new Bundle();
                        // Looks up the account whose key is item.vid in the SiteUserDataManager
                        // singleton and passes only its code, under "code"; the detail screen
                        // receives no other identifier.
                        args.putString("code", SiteUserDataManager.getInstance().getItemWith(item.vid).code);
                        fragment = new Fragment_03_set_03_site_detail();
                        fragment.setArguments(args);
                        break;
                }
                if (fragment != null) {
                    // The cast above means this list must live in a FragmentActivity that holds
                    // contentContainer.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.contentContainer, fragment, "SUB").addToBackStack(null).commit();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(android.R.id.text1);
        }
    }
}
