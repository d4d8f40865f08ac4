/*
 * Feeds a ListView with the events cached for one events feature. The constructor loads the cached
 * array and drops expired entries, and it refuses to build on empty or unreadable data. getView
 * fills each row's two texts from item fields whose names come from the feature's config. A row
 * click opens EventsDetailActivity with the row's position and the feature name.
 */
package de.rennemex.mlfbase.features.events.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.events.EventsDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class EventsListAdapter extends BaseAdapter {
    JsonArray items;
    private ImageView arrowImage;
    private String featureName;
    public EventsListAdapter(String featureName) throws NoDataException {
        this.featureName = featureName;
        try {
            items = CacheUtil.getFeature(Feature.Events, this.featureName);
            // Expired entries are removed before the size check, so a feature whose events have
            // all expired also counts as having no data.
            items = JsonUtils.cleanUpExpiredItems(items, this.featureName, "ValidFromField", "ValidUntilField");
            if (items.size() == 0) {
                throw new NoDataException();
            }
        } catch (Exception ex) {
            // Any load or clean-up failure, and the empty case thrown just above, all reach the
            // caller as a NoDataException.
            throw new NoDataException();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a freshly inflated row builds a holder and tints its arrow image. Recycled rows
        // keep both from their first use, so each row view is tinted once.
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_events_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.subTextView = (TextView) convertView.findViewById(R.id.subText);
            convertView.setTag(holder);
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DrawableUtil.processTableItemsTextColor(convertView);
        // The field names are read from config on every bind, and a missing value shows as an
        // empty string.
        String textfield = PEConfigReader.getModuleByString(featureName).getString("ItemTextField");
        holder.textView.setText(JsonUtils.getString(items, position, textfield, ""));
        textfield = PEConfigReader.getModuleByString(featureName).getString("ItemSubTextField");
        holder.subTextView.setText(JsonUtils.getString(items, position, textfield, ""));
        convertView.setOnClickListener(getOnClickListener(position));
        return convertView;
    }

    private View.OnClickListener getOnClickListener(int pos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(App.getInstance(), EventsDetailActivity.class);
                // The activity is started from the application context rather than an Activity,
                // which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The index is the row's position in the list after expired items were removed.
                i.putExtra("SELECTEDINDEX", pos);
                i.putExtra("CALLER_FEATURENAME", featureName);
                App.getInstance().startActivity(i);

            }
        };
    }

    public static class ViewHolder {
        public TextView textView;
        public TextView subTextView;
    }
}
