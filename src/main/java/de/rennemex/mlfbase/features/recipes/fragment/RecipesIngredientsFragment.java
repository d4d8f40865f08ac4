/*
 * Builds the ingredients list for one recipe. The recipe is looked up by its ARTICLEGUID argument
 * in the cached Recipes data of the module named by the featureName argument, and handed to
 * RecepiesIngredientsListAdapter. The list is enabled only when that module names a
 * ShoppingListFeatureName, and the view is tracked in analytics each time it is created.
 */
package de.rennemex.mlfbase.features.recipes.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.recipes.adapter.RecepiesIngredientsListAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;

/**
 * The ingredients tab of a recipe; with a shopping list configured, each ingredient can be added
 * to it.
 */
public class RecipesIngredientsFragment extends RecipesFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is used without a null check, so the fragment must be created with
        // featureName and ARTICLEGUID arguments.
        String featureName = getArguments().getString("featureName");
        String articleGuid = getArguments().getString("ARTICLEGUID");
        // Finds the recipe by its guid in this module's Recipes cache; the result goes to the
        // adapter as it is.
        JsonObject detailsData = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.Recipes, featureName), articleGuid);
        View rootView = inflater.inflate(R.layout.activity_groupedtable_recipes_ingridients, container, false);
        ACKListView listView = rootView.findViewById(R.id.activity_groupedtablerecipes_listview_ingredients);
        listView.setAdapter(new RecepiesIngredientsListAdapter(featureName, detailsData));

        String shoppingListFeatureName = PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName");
        // A null or empty ShoppingListFeatureName disables the list view.
        listView.setEnabled(!TextUtils.isEmpty(shoppingListFeatureName));

        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        // Both the screen name and the title carry the ingredients suffix, so this tab is tracked
        // apart from the recipe's other tabs.
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.RecipesIngredientsSuffix, config.getTitle() + MLFGaIntStrings.RecipesIngredientsSuffix);
        return rootView;
    }
}
