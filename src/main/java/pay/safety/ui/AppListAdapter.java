/*
 * Binds a list of AppEntry objects to recycled grid item views, keeping a ViewHolder in each
 * view's tag so the child lookups happen once per view. Every row gets the same click listener;
 * installed entries show a fixed logo in one text style and the rest show their own icon in
 * another.
 */
package pay.safety.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qqpimsecure.plugin.paysecure.R;
import com.tencent.qqpimsecure.plugin.paysecure.fg.view.paybox.ChangeAlphaImageViewWhenPress;

import java.util.ArrayList;

import uilib.components.QTextView;

/**
 * Adapter for displaying a list of installed apps with icons and labels.
 */
public class AppListAdapter extends BaseAdapter {
    protected Context mContext;
    protected android.view.View.OnClickListener clickListener;
    protected ArrayList<AppEntry> items;

    public AppListAdapter(Context context, ArrayList<AppEntry> items,
                          android.view.View.OnClickListener listener) {
        this.items = items;
        this.clickListener = listener;
        this.mContext = context;
    }

    @Override
    public void notifyDataSetChanged() {
        // Skips the refresh while there is no list; getCount reports 0 in that case anyway.
        if (items != null) {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        View view = convertView;

        if (view == null) {
            // New views are inflated through ResourceHelper and their holder is stored as the tag,
            // which the else branch reads back when a view is recycled.
            view = ResourceHelper.getInstance().inflate(mContext, R.layout.pay_box_grid_item, container, false);
            holder = new ViewHolder();
            holder.icon = ResourceHelper.findView(view, R.id.pay_box_item_icon);
            holder.title = ResourceHelper.findView(view, R.id.pay_box_item_label);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Relies on items being non-null, which holds whenever getCount returned a positive count.
        AppEntry entry = items.get(position);
        view.setOnClickListener(clickListener);

        // Installed entries ignore entry.icon and show the shared pay-secure logo drawable
        // instead.
        if (entry.installed) {
            holder.title.setTextStyleByName("f_green");
            ResourceHelper inflater = ResourceHelper.getInstance();
            Drawable icon = inflater.getDrawable(R.drawable.ic_pay_secure_logo);
            holder.icon.setImageDrawable(icon);
        } else {
            holder.icon.setImageDrawable(entry.icon);
            holder.title.setTextStyleByName("f_white");
        }

        holder.title.setText(entry.label);
        // The entry itself is kept as the icon view's tag, so code holding that view can get back
        // to its AppEntry.
        holder.icon.setTag(entry);
        return view;
    }

    protected class ViewHolder {
        ChangeAlphaImageViewWhenPress icon;
        QTextView title;
    }
}
