/*
 * RecyclerView adapter with one row per share target, showing the item's icon and its
 * shareAppImage text as the name.
 */
package com.welmevan.cyanideandhappiness.sharing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmevan.cyanideandhappiness.R;
import com.welmevan.cyanideandhappiness.app.AppTheme;

import java.util.ArrayList;

public class ShareAppListAdapter extends RecyclerView.Adapter<ShareAppListAdapter.Holder> {

    private final Context context;
    private final ArrayList<ShareAppItem> items;

    public ShareAppListAdapter(Context context, ArrayList<ShareAppItem> items) {
        this.context = context;
        // Keeps the caller's list, not a copy, so the view reflects changes to it only after a
        // notify call on this adapter.
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params apply.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.share_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.icon.setImageDrawable(items.get(position).getIcon());
        holder.name.setText(items.get(position).getShareAppImage());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.share_app_icon);
            name = (TextView) view.findViewById(R.id.share_app_name);
            // The typeface is set once per holder rather than on every bind, since recycled
            // holders keep it.
            name.setTypeface(AppTheme.getFontForMojiFieldType(view.getContext(), AppTheme.FontType.SHARE_MEDIA_NAME));
        }
    }
}
