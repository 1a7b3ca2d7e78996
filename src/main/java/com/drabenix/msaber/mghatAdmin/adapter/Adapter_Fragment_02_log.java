/*
 * Shows each LogItem as a two-line row, with its content above its date, and turns a tap on a row
 * into a fragment swap. The row's idx goes into the arguments of a new Fragment_02_log_detail,
 * which replaces whatever fills R.id.contentContainer under the tag "SUB". The transaction is
 * added to the back stack, so Back returns to the list.
 */
package com.drabenix.msaber.mghatAdmin.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drabenix.msaber.mghatAdmin.R;
import com.drabenix.msaber.mghatAdmin.contents.Content_Fragment_02_log.LogItem;
import com.drabenix.msaber.mghatAdmin.fragment.Fragment_02_log_detail;

import java.util.List;

/**
 * Log rows (content, date); a tap opens that record's detail as a "SUB" screen.
 */
public class Adapter_Fragment_02_log extends RecyclerView.Adapter<Adapter_Fragment_02_log.ViewHolder> {
    /**
     * Held as given, not copied, so getItemCount and binding always read the caller's current
     * list.
     */
    private final List<LogItem> items;

    public Adapter_Fragment_02_log(List<LogItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LogItem item = items.get(position);
        holder.content.setText(item.content);
        holder.date.setText(item.date);
        // A new listener is set on every bind, so a recycled row opens the item it now shows, not
        // the one it first held.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("idx", item.idx);
                Fragment detail = new Fragment_02_log_detail();
                // v.getContext() is cast to FragmentActivity, so the list must sit in such an
                // activity, and that activity must hold a contentContainer view.
                detail.setArguments(args);
                ((FragmentActivity) v.getContext()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentContainer, detail, "SUB").addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView content, date;

        ViewHolder(View view) {
            super(view);
            content = view.findViewById(android.R.id.text1);
            date = view.findViewById(android.R.id.text2);
        }
    }
}
