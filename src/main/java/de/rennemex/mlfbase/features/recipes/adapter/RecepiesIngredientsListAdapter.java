/*
 * Builds the rows for one recipe's ingredient list from a JSON article and lets the user add each
 * ingredient to a shopping list stored through the DAO session. The constructor reads
 * comma-separated field-name lists from the feature's config module and pairs them by index into
 * Ingredient entries. getView shows "quantity unit text" in each row and attaches a click
 * listener. The listener either raises the quantity of a matching shopping-list entry or inserts a
 * new one. It then shows a configured message, records an analytics event and posts a
 * ShoppingListChangeEvent on the bus.
 */
package de.rennemex.mlfbase.features.recipes.adapter;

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

public class RecepiesIngredientsListAdapter extends BaseAdapter {

	public static class ViewHolder {
		public TextView textView;
		ImageButton plusButton;
	}

	/**
	 * Every field defaults to "", so the string building in getView and the isEmpty checks never
	 * meet null.
	 */
	private class Ingredient{
		public String text = "";
		public String unit = "";
		public String quantity = "";
		public String articleGuid = "";
	}

	protected List<Ingredient> ingredientList = new ArrayList<Ingredient>();
	protected String featureName;
	/**
	 * The add button is shown only when the feature config names a shopping-list feature, and this
	 * is fixed once the constructor has run.
	 */
	private boolean isAddButtonVisible = false;

	public RecepiesIngredientsListAdapter(String featureName, final JsonObject article) {
		ingredientList = getIngredientsList(featureName, article);
		this.featureName = featureName;
		String shoppingListFeatureName = PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName");
		this.isAddButtonVisible = !TextUtils.isEmpty(shoppingListFeatureName);
	}

	@Override
	public int getCount() {
		return ingredientList.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data is reached only through position into ingredientList, never through getItem.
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
			convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_groupedtable_recipes_ingredients_rowlayout, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.mainText);
			holder.plusButton = (ImageButton) convertView.findViewById(R.id.buttonAddToShoppingList);
			// Visibility is set only when a row is inflated, which is enough because
			// isAddButtonVisible never changes after construction.
			holder.plusButton.setVisibility(isAddButtonVisible ? View.VISIBLE : View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For example, quantity "200", unit "g" and text "flour" give "200 g flour". Empty parts
		// leave spaces that trim removes.
		String ingredient = ( ingredientList.get(position).quantity
				+ " " + ingredientList.get(position).unit 
				+ " " + ingredientList.get(position).text).trim();

		// getIngredientsList already drops entries whose three parts are all empty, so this guard
		// only skips rows whose parts are blank after trimming.
		if(!ingredient.isEmpty()) {
			holder.textView.setText(ingredient);
		}

		// The listener is replaced on every bind because a recycled view may now stand for a
		// different position.
		holder.plusButton.setOnClickListener(getOnClickListener(position));
		DrawableUtil.processTableItemsTextColor(convertView);
		return convertView;
	}

	private View.OnClickListener getOnClickListener(final int position){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ingredient ingredient = ingredientList.get(position);
				// The lookup uses the composite key built in getIngredientsList and is limited to
				// entries whose origin is Recipes.
				ShoppingListModel model = getShoppingListItemByArticleGuid(ingredient.articleGuid);
				if(model != null){
					//aktualisieren
					model.setQuantity(model.getQuantity()+model.getQuantityStep());
					App.getInstance().getDaoSession().getShoppingListModelDao().update(model);
				}else{
					//neues Item anlegen
					model = new ShoppingListModel();
					model.setItemName(ingredient.text);
					// A new entry takes the parsed ingredient quantity as its quantity, minimum
					// and step, with a fixed maximum of 9999.
					model.setQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity));
					model.setMinQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity));
					model.setMaxQuantity(9999);
					model.setQuantityStep(RecipesHelper.getQuantityFromString(ingredient.quantity));
					model.setQuantityUnit(ingredient.unit);
					model.setOrigin(Feature.Recipes.name());
					model.setCellMode(1);
					model.setArticleGuid(ingredient.articleGuid);
					model.setFromModule(featureName);
					App.getInstance().getDaoSession().getShoppingListModelDao().insert(model);
				}

				Toast.makeText(v.getContext(),PEConfigReader.getModuleByString(featureName).getString("AddIngredientSuccessMsg"),Toast.LENGTH_LONG).show();
				GA.trackEvent(MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddIngredientCategory,
						MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddIngredientAction, ingredient.text);

				// This is posted only after the database write, so subscribers that reload the
				// list see the change.
				BusProvider.getInstance().post(new ShoppingListChangeEvent());
			}
		};
	}

	private ShoppingListModel getShoppingListItemByArticleGuid(String guid){
		ShoppingListModel item = null;
		try {
			// Only the first match is used. Any exception, including get(0) on an empty result, is
			// swallowed and leaves item null, which makes onClick insert a new entry.
			item = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder()
					.where(ShoppingListModelDao.Properties.Origin.eq(Feature.Recipes.name()))
					.where(ShoppingListModelDao.Properties.ArticleGuid.eq(guid))
					.list().get(0);
		}catch (Exception e){}
		return item;
	}

	private List<Ingredient> getIngredientsList(String featureName, final JsonObject article){

		// The three lists are paired by index and the loop runs over textFields, so the quantity
		// and unit lists need at least as many entries or indexing throws
		// ArrayIndexOutOfBoundsException.
		String[] quantityFields = PEConfigReader.getModuleByString(featureName).getString("IngredientQuantityFields").split(",");
		String[] textFields = PEConfigReader.getModuleByString(featureName).getString("IngredientTextFields").split(",");
		String[] unitFields = PEConfigReader.getModuleByString(featureName).getString("IngredientUnitFields").split(",");
		// The article must contain ArticleGuid, or get returns null and getAsString throws.
		String articleGuid = article.get("ArticleGuid").getAsString();

		List<Ingredient> ingredients = new ArrayList<Ingredient>();

		for (int i=0;i< textFields.length;i++){
			Ingredient ingredient = new Ingredient();
			if(article.has(quantityFields[i]) && !article.get(quantityFields[i]).isJsonNull()) {
				ingredient.quantity = article.get(quantityFields[i]).getAsString();
			}
			if(article.has(unitFields[i]) && !article.get(unitFields[i]).isJsonNull()) {
				ingredient.unit = article.get(unitFields[i]).getAsString();
			}
			if(article.has(textFields[i]) && !article.get(textFields[i]).isJsonNull()) {
				ingredient.text = article.get(textFields[i]).getAsString();
			}
			// For example, guid "A1" and text "flour" give "A1###flour". Two ingredients of one
			// article with the same text share this key and so one shopping-list entry.
			ingredient.articleGuid = articleGuid+"###"+ingredient.text;
			// An entry is kept if at least one of its three parts is non-empty.
			if(!ingredient.quantity.isEmpty() || !ingredient.unit.isEmpty() || !ingredient.text.isEmpty()){
				ingredients.add(ingredient);
			}
		}
		return ingredients;
	}
}
