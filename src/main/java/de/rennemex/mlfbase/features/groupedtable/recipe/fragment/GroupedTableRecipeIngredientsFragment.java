/*
 * Shows the ingredients tab of one recipe: it reads the feature name and article guid from the
 * fragment arguments, finds that recipe in the cached feature data and binds a
 * GroupedTableRecepieIngredientsListAdapter to the list view. The list is enabled only when the
 * module sets a ShoppingListFeatureName, the same test the adapter uses to show its add buttons.
 * It then reports a screen view labelled with the configured ingredients text and the recipe's
 * name.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.groupedtable.recipe.adapter.GroupedTableRecepieIngredientsListAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;

public class GroupedTableRecipeIngredientsFragment extends GroupedTableRecipeFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        String featureName = getArguments().getString("featureName");
        String articleGuid = getArguments().getString("ARTICLEGUID");
        // The adapter and the analytics label below both read from detailsData, so the guid must
        // match a cached recipe.
        JsonObject detailsData = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.GroupedTable_Recipe, featureName), articleGuid);
        View rootView = inflater.inflate(R.layout.activity_groupedtable_recipes_ingridients, container, false);
        GroupedTableRecepieIngredientsListAdapter adapter = new GroupedTableRecepieIngredientsListAdapter(featureName, detailsData);
        final ACKListView listView = (ACKListView) rootView.findViewById(R.id.activity_groupedtablerecipes_listview_ingredients);
        listView.setAdapter(adapter);

        String shoppingListFeatureName = PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName");
        listView.setEnabled(!TextUtils.isEmpty(shoppingListFeatureName));

        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        // The label joins two values with " - ", e.g. TextIngredients "Ingredients" and a recipe
        // named "Soup" give "Ingredients - Soup".
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.GroupedTableRecipesIngredientsSuffix, PEConfigReader.getModuleByString(featureName).getString("TextIngredients") + " - " + detailsData.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());
        return rootView;
    }
}
