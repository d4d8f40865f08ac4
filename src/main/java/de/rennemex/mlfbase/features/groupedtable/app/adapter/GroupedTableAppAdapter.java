/*
 * Backs the grouped-table list with the JSON items returned by CacheUtil.getFeature for one
 * feature name. Each row shows the field named by the module's "ItemTextField" setting, and
 * tapping a row opens that item's link. The constructor doubles as a direct-open path: given a
 * nonempty article number, it finds the matching item, opens it and finishes the hosting activity,
 * or shows NoDataFragment when nothing matches. Any exception while loading is rethrown as
 * NoDataException, which the hosting activities use to decide whether to fetch data. openLink
 * tries the app URL field first and falls back to the web URL field.
 */
package de.rennemex.mlfbase.features.groupedtable.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.GroupedTableAppConfig;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class GroupedTableAppAdapter extends BaseAdapter {

    Context mContext;
    JsonArray items;
    String featureName;
    private GroupedTableAppConfig config;
    private ProgressBarHandler progressDialog;
    private AppConfig appConfig;
    /**
     * Overwritten on every inflate, so it only ever refers to the most recently created row's
     * arrow.
     */
    private ImageView arrowImage;

    /**
     * The context must be an Activity, because it is cast to finish it on a direct match.
     */
    public GroupedTableAppAdapter(Activity context, String featureName, String articleNumber) throws NoDataException {
        this.mContext = context;
        this.progressDialog = new ProgressBarHandler(context);
        this.appConfig = new AppConfig();
        this.config = new GroupedTableAppConfig(featureName);


        try {
            this.featureName = featureName;
            items = CacheUtil.getFeature(Feature.GroupedTable_App, featureName);
            if (!TextUtils.isEmpty(articleNumber)){
                JsonObject item = JsonUtils.findItemByArticleNumber(items,articleNumber);
                if(item != null) {
                    // On a match the hosting activity is finished right after launching the link.
                    // Its list is still attached, but it is never really used.
                    openLink(item);
                    ((Activity) context).finish();
                }
                else{
                    // Only an AppCompatActivity has a support fragment manager, so other contexts
                    // get no no-data screen here.
                    if (context instanceof AppCompatActivity){
                        ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    }
                }

            }




        } catch (Exception ex) {
            // Every failure, including the cast or JSON lookups, is reported as the same
            // NoDataException without its cause.
            throw new NoDataException();
        }

    }

    @Override
    public int getCount() {
        // Evaluates to items.size() for any non-negative size; for example, 0 items gives 0.
        return (items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Rows read items directly by position, so nothing here relies on getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The tint and background are the same for every row, so they are applied only when a row
        // is first inflated. Recycled rows keep them.
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(mContext);
            convertView = li.inflate(R.layout.activity_groupedtabledetails_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            convertView.setTag(holder);
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
            convertView.findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DrawableUtil.processTableItemsTextColor(convertView);

        // If an item lacks the configured text field, the text is cleared, so a recycled row never
        // shows the previous item's text.
        if (items.get(position).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("ItemTextField"))) {
            holder.textView.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());
        } else {
            holder.textView.setText("");
        }

        // The listener is replaced on each bind so a recycled view opens the item now at this
        // position.
        convertView.setOnClickListener(getOnclickListener(position));
        return convertView;
    }

    private View.OnClickListener getOnclickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(items.get(position).getAsJsonObject());
            }
        };
    }

    private void openLink(JsonObject asJsonObject) {
        String androidUrl = JsonUtils.getString(asJsonObject,config.getAndroidAppUrlField());
        try {
            if (!TextUtils.isEmpty(androidUrl) && androidUrl.toLowerCase().startsWith("http") && androidUrl.toLowerCase().endsWith(".pdf")) {
                Intent i = new Intent(App.getInstance(), WebAppActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("CALLER_FEATURENAME", featureName);
                i.putExtra("TITLE", androidUrl);
                i.putExtra("URL", androidUrl);
                mContext.startActivity(i);
            } else {
                // A null URL or no activity able to handle the URI throws here, which sends
                // control to the web-URL fallback.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(androidUrl));
                mContext.startActivity(i);
            }
        } catch (Exception e) {
            String iosUrl = JsonUtils.getString(asJsonObject,config.getAndroidWebUrlField());
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(iosUrl));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            } catch (Exception e1) {
                // If the fallback also fails, the error is only logged and the tap does nothing
                // visible.
                Logger.LogDebug(e1.getLocalizedMessage());
            }
        }
    }

    public String getTag(int position) {
        // The position indexes PEConfigReader.firstLevelModulesWithTableIcons, not this adapter's
        // items.
        return PEConfigReader.firstLevelModulesWithTableIcons.get(position);
    }


    public static class ViewHolder {
        public TextView textView;
    }

}
