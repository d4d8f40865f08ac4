/*
 * Lists branch places, each paired with a distance, as rows with one or two texts and a formatted
 * distance, and opens BranchesDetailActivity on tap. The list of Place objects is passed in by the
 * caller and shown in the order given. The JSON used for the texts comes from each Place's
 * getItem. Text field names are looked up in the module config of featureName on every bind.
 */
package de.rennemex.mlfbase.features.branches.adapter;

import android.content.Intent;
import android.view.Gravity;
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
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.branches.Place;

import java.util.List;

public class BranchesMapListAdapter extends BaseAdapter {

    private JsonArray items;
    /**
     * Backs getCount, getView and the click listeners. The adapter keeps the caller's list
     * reference, so changes to that list show after notifyDataSetChanged.
     */
    private List<Place> branches;

    private ImageView arrowImage;

    /**
     * A double, so the division in getFormattedDistance yields fractional kilometres.
     */
    private static double METERS_IN_KM = 1000d;
    private static String TEXT_FIELD = "Uebersicht1";
    private static String TEXT_FIELD_2 = "Uebersicht2";

        private String featureName;



    public BranchesMapListAdapter(String featureName, List<Place> branches) throws NoDataException{
        this.featureName = featureName;
        this.branches = branches;
    }
    @Override
    public int getCount() {
        return branches.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    // holds the views of one list row
    public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());
            convertView = inflater.inflate(R.layout.fragment_branches_map_rowlayout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.mainText);
            viewHolder.textView2 = (TextView) convertView.findViewById(R.id.subText);
            viewHolder.textView3 = (TextView) convertView.findViewById(R.id.subText2);

            convertView.setTag(viewHolder);

            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            // The tint is read from the App module config only when a row is inflated; recycled
            // rows keep it.
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DrawableUtil.processTableItemsTextColor(convertView);
        String text = JsonUtils.getString(branches.get(position).getItem().getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD), "");
        viewHolder.textView.setText(text);
        // Visibility is set in both branches because a recycled row may have had its second text
        // hidden.
        if(PEConfigReader.getModuleByString(featureName).getBool("ListText2Enabled")) {
            String text2 = JsonUtils.getString(branches.get(position).getItem().getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString(TEXT_FIELD_2), "");
            viewHolder.textView2.setText(text2);
            viewHolder.textView2.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.textView.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.textView2.setVisibility(View.GONE);
        }

        // The distance is read from the Place, not from the entry JSON.
        viewHolder.textView3.setText(getFormattedDistance(branches.get(position).getDistanceInMeters()));

        // A new listener is made on each bind, so the captured position matches the Place the row
        // now shows.
        convertView.setOnClickListener(getOnclickListener(position));
        return convertView;
    }

    private View.OnClickListener getOnclickListener(final int position) {
        return new View.OnClickListener() {

            public void onClick(View v) {
                Intent myIntent = new Intent(App.getInstance(), BranchesDetailActivity.class);
                // Android requires this flag when startActivity is called on a context that is not
                // an Activity. Each entry must carry an ArticleGuid field.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra("ARTICLEGUID",branches.get(position).getItem().getAsJsonObject().get("ArticleGuid").getAsString());
                myIntent.putExtra("CALLER_FEATURENAME", featureName);
                App.getInstance().startActivity(myIntent);
            }
        };
    }

    private static String getFormattedDistance(int meters) {
        
        // Examples: zero or less gives an empty text, 850 gives "850 m", exactly 1000 gives "1
        // km", 1530 gives " 1.5 km" padded to four characters, and 12345 gives "12.3 km".
        if (meters <= 0) {
            return "";
        } else if (meters < METERS_IN_KM) {
            return String.format("%d m", meters);
        } else if (meters == 1000) {
            return String.format("1 km");
        } else {
            // String.format uses the default locale here, so the decimal separator may be a comma.
            double junk = meters / METERS_IN_KM;
            return String.format("%4.1f km", junk);
        }
    }
}
