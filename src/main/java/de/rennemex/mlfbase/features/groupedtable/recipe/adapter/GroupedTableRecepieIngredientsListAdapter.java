/*
 * Feeds a list view with one row per ingredient of a single recipe, built from a recipe JSON
 * object whose field names come from the feature's module configuration. The constructor parses
 * the ingredients once and checks whether a shopping-list feature is configured, which decides if
 * rows show their add button. getView formats quantity, unit and text into one line and binds a
 * click listener for that row's position. A click either raises the quantity of a matching
 * shopping-list record or inserts a new one through the DAO session, then shows a configured
 * toast, logs an analytics event and posts a ShoppingListChangeEvent on the bus.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.ShoppingListModelDao;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ShoppingListChangeEvent;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.RecipesHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.ArrayList;
import java.util.List;

public class GroupedTableRecepieIngredientsListAdapter extends BaseAdapter {
    private boolean isAddButtonVisible;
    protected List<Ingredient> ingredientList = new ArrayList<Ingredient>();
    protected String featureName;

    public GroupedTableRecepieIngredientsListAdapter(String featureName, JsonObject detailsData) {
        ingredientList = getIngredientsList(featureName, detailsData);
        this.featureName = featureName;
        String shoppingListFeatureName = PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName");
        // TextUtils.isEmpty treats both null and "" as empty, so a module without
        // ShoppingListFeatureName hides every add button.
        this.isAddButtonVisible = !TextUtils.isEmpty(shoppingListFeatureName);
    }

    @Override
    public int getCount() {
        return ingredientList.size();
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
        final ViewHolder holder;
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());
            convertView = inflater.inflate(R.layout.activity_groupedtable_recipes_ingredients_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.plusButton = (ImageButton) convertView.findViewById(R.id.buttonAddToShoppingList);
            // Visibility is set only when a row is inflated; recycled rows keep it, which holds
            // because isAddButtonVisible does not change after construction.
            holder.plusButton.setVisibility(isAddButtonVisible ? View.VISIBLE : View.GONE);
            // hook into the UI
            convertView.setTag(holder);
        }
        else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }
        DrawableUtil.processTableItemsTextColor(convertView);
        // Parts are joined with single spaces and then trimmed, so empty quantity and unit with
        // text "salt" gives "salt", while quantity "2", empty unit and text "eggs" keeps the inner
        // gap as "2  eggs".
        String ingridientString = ingredientList.get(position).quantity + " "
                + ingredientList.get(position).unit + " " + ingredientList.get(position).text;
        ingridientString = ingridientString.trim();
        if (ingridientString != "") {
            holder.textView.setText(ingridientString);
        }
        // The listener is replaced on every bind because a recycled row may now show another
        // position; the old listener would add the wrong ingredient.
        holder.plusButton.setOnClickListener(getOnClickListener(position));
        return convertView;
    }

    private View.OnClickListener getOnClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add to _shoppinglist
                Ingredient ingredient = ingredientList.get(position);

                // check if already in db: -> increment quantity by 1 step
                ShoppingListModel itemInList = getShoppingListItemByArticleGuid(ingredient.articleGuid);

                // Records are matched on origin plus the composite article guid, so the same
                // ingredient text in two recipes yields two separate records.
                if (itemInList != null) {
                    // increment by step
                    int newQuantity = itemInList.getQuantity() + itemInList.getQuantityStep();
                    // The quantity grows by the stored step, e.g. quantity 2 with step 2 becomes
                    // 4.
                    itemInList.setQuantity(newQuantity);
                    App.getInstance().getDaoSession().getShoppingListModelDao().update(itemInList);
                }
                else {
                    // add as new item
                    ShoppingListModel newItem = new ShoppingListModel();
                    newItem.setItemName(ingredient.text);
                    // Quantity, minimum and step all come from the same parsed recipe amount, so
                    // each later click adds that amount again; the maximum is fixed at 9999.
                    newItem.setQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity));
                    newItem.setMinQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity));
                    newItem.setMaxQuantity(9999);
                    newItem.setQuantityStep(RecipesHelper.getQuantityFromString(ingredient.quantity));
                    newItem.setQuantityUnit(ingredient.unit);
                    // Origin and article guid are the two keys getShoppingListItemByArticleGuid
                    // filters on, so they must match that query.
                    newItem.setOrigin(Feature.GroupedTable_Recipe.name());
                    newItem.setCellMode(1);
                    newItem.setArticleGuid(ingredient.articleGuid);
                    newItem.setFromModule(featureName);
                    App.getInstance().getDaoSession().getShoppingListModelDao().insert(newItem);
                }

                // Show success message
                Context context = view.getContext();
                CharSequence text = PEConfigReader.getModuleByString(featureName).getString("AddIngredientSuccessMsg");
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();

                GA.trackEvent(MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddIngredientCategory, MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddIngredientAction, ingredient.text);

                BusProvider.getInstance().post(new ShoppingListChangeEvent());
            }
        };
    }

    /**
     * Returns the first record with the recipe origin and the given guid; an empty result makes
     * get(0) throw IndexOutOfBoundsException, which, like any other query failure, is caught and
     * turned into null.
     */
    private ShoppingListModel getShoppingListItemByArticleGuid(String articleGuid) {
        ShoppingListModel itemInList;
        try {
            itemInList = App.getInstance().getDaoSession().getShoppingListModelDao()
                    .queryBuilder().where(ShoppingListModelDao.Properties.Origin.eq(Feature.GroupedTable_Recipe.name()))
                    .where(ShoppingListModelDao.Properties.ArticleGuid.eq(articleGuid))
                    .list().get(0);
        }
        catch (Exception ex) {
            itemInList = null;
        }
        return itemInList;
    }

    /**
     * Each config key holds a comma-separated list of JSON field names paired by position: the
     * loop runs once per text field and reads the quantity and unit fields at the same index.
     * Fields absent or JSON null leave the ingredient's empty default.
     */
    public List<Ingredient> getIngredientsList(String featureName, JsonObject jsonArrayBody) {
        String qtyFieldName = PEConfigReader.getModuleByString(featureName).getString("IngredientQuantityFields");
        String[] quantityFields = qtyFieldName.split(",");
        String nameFieldName = PEConfigReader.getModuleByString(featureName).getString("IngredientTextFields");
        String[] textFields = nameFieldName.split(",");
        String unitFieldName = PEConfigReader.getModuleByString(featureName).getString("IngredientUnitFields");
        String[] unitFields = unitFieldName.split(",");

        List<Ingredient> ingredientList = new ArrayList<>();
        for (int i = 0; i < textFields.length; i++) {
            Ingredient i1 = new Ingredient();
            if (jsonArrayBody.has(quantityFields[i]) && !jsonArrayBody.get(quantityFields[i]).isJsonNull()) {
                i1.quantity = jsonArrayBody.get(quantityFields[i]).getAsString();
            }
            if (jsonArrayBody.has(unitFields[i]) && !jsonArrayBody.get(unitFields[i]).isJsonNull()) {
                i1.unit = jsonArrayBody.get(unitFields[i]).getAsString();
            }
            if (jsonArrayBody.has(textFields[i]) && !jsonArrayBody.get(textFields[i]).isJsonNull()) {
                i1.text = jsonArrayBody.get(textFields[i]).getAsString();
            }
            // The guid joins the recipe's ArticleGuid and the ingredient text with "###", e.g.
            // "R7" and "Flour" give "R7###Flour".
            i1.articleGuid = jsonArrayBody.get("ArticleGuid").getAsString() + "###" + i1.text;
            // Slots where quantity, unit and text are all empty are dropped, so list indexes need
            // not match field positions.
            if (!i1.quantity.isEmpty() || !i1.unit.isEmpty() || !i1.text.isEmpty()) {
                ingredientList.add(i1);
            }
        }
        return ingredientList;
    }

    public static class ViewHolder {
        public TextView textView;
        ImageButton plusButton;
    }

    /**
     * Fields start as empty strings, so a value missing from the JSON reads as empty rather than
     * null.
     */
    public class Ingredient {
        public String text = "";
        public String quantity = "";
        public String unit = "";
        public String articleGuid = "";
    }
}
