/*
 * Renders DrawerItem objects as navigation drawer rows, reusing recycled views. Hidden items get
 * an empty placeholder View tagged with the string "hidden", and visible items get an inflated row
 * whose ItemViewHolder is kept as the view tag. The tag's type is what tells getView which kind of
 * recycled view it was handed.
 */
package com.tallevel.voicechanger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bianyin.voice.R;

import java.util.List;

/**
 * Navigation drawer list item adapter
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
    public List<DrawerItem> items;

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, R.layout.nav_drawer_item, R.id.titleTextView, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);

        if (!item.isVisible()) {
            // A recycled view is kept as a placeholder only if it already is one; a real row is
            // swapped for a new bare View.
            if (convertView == null || (!(convertView.getTag() instanceof String) || !"hidden".equals(convertView.getTag()))) {
                convertView = new View(getContext());
                convertView.setTag("hidden");
            }
        } else {
            // Placeholders must be replaced, not reused, because their String tag would fail the
            // ItemViewHolder cast below.
            if (convertView == null || (convertView.getTag() instanceof String && "hidden".equals(convertView.getTag()))) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.nav_drawer_item, parent, false);
            }

            // A null tag means a freshly inflated row; its holder is created once and cached on
            // the view.
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder.icon.setImageResource(item.getIconRes());
            holder.title.setText(item.getTitleRes());

            // Visibility is set on every bind, in both directions, because a recycled row keeps
            // whatever state the item it showed before left behind.
            holder.subtitle.setVisibility(item.getSubtitleRes() != null ? View.VISIBLE : View.GONE);
            if (item.getSubtitleRes() != null) {
                holder.subtitle.setText(item.getSubtitleRes());
            }

            holder.separator.setVisibility(item.hasSeparator() ? View.VISIBLE : View.GONE);

            holder.newBadge.setVisibility(item.isNewBadge() ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so rebinding skips findViewById.
     */
    class ItemViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView newBadge;
        View separator;

        ItemViewHolder(View container) {
            this.icon = (ImageView) container.findViewById(R.id.iconImageView);
            this.title = (TextView) container.findViewById(R.id.titleTextView);
            this.subtitle = (TextView) container.findViewById(R.id.subtitleTextView);
            this.newBadge = (TextView) container.findViewById(R.id.newTextView);
            this.separator = container.findViewById(R.id.separatorView);
        }
    }
}
