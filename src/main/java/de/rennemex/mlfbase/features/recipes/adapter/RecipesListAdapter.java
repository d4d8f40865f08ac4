/*
 * Lists the recipe articles of one feature from cached JSON and opens the detail screen for a
 * tapped row. The constructor loads the first cache entry that matches the Recipes type and the
 * feature name, then parses its "articles" array once. getView shows the field named by the
 * ItemTextField config for each article. A click starts GroupedTableRecipeDetailActivity with the
 * article's guid and the feature name.
 */
package de.rennemex.mlfbase.features.recipes.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.groupedtable.recipe.GroupedTableRecipeDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.List;

public class RecipesListAdapter extends BaseAdapter {

	public static class ViewHolder {
		public TextView textView;
	}

	JsonArray items;
	protected String featureName;

	public RecipesListAdapter(String featureName) {
		this.featureName = featureName;
		// At least one cache row must exist, or get(0) throws IndexOutOfBoundsException. Its value
		// must be a JSON object holding an "articles" array.
		List<CacheModel> cacheModelList = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().where(CacheModelDao.Properties.FeatureType.eq(Feature.Recipes.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list();

		String json = cacheModelList.get(0).getValue();
		JsonObject result = JsonParser.parseString(json).getAsJsonObject();
		items = result.get("articles").getAsJsonArray();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_groupedtabledetails_rowlayout, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.mainText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DrawableUtil.processTableItemsTextColor(convertView);
		// The config field name is looked up again on every bind, and each article must contain
		// that field.
		holder.textView.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());
		convertView.setOnClickListener(getOnClickListener(position));
		return convertView;
	}

	private View.OnClickListener getOnClickListener(final int position){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(App.getInstance(), GroupedTableRecipeDetailActivity.class);
				// The activity is started from the application context rather than an activity,
				// and Android requires FLAG_ACTIVITY_NEW_TASK for that.
				detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				detailIntent.putExtra("ARTICLEGUID", items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
				detailIntent.putExtra("CALLER_FEATURENAME", featureName);
				App.getInstance().startActivity(detailIntent);
			}
		};
	}
}
