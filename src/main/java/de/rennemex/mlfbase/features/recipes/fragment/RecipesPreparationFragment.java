/*
 * Builds the preparation view for one recipe. It reads featureName and ARTICLEGUID from the
 * fragment arguments, loads and parses the feature's cached JSON, and finds the article by guid.
 * It then fills the title and the HTML preparation text, loads the first image URL into the image
 * view, and reports the screen to analytics with a label made from the configured preparation
 * caption and the recipe name.
 */
package de.rennemex.mlfbase.features.recipes.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.List;

public class RecipesPreparationFragment extends RecipesFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Both argument keys must be present; the guid has to match an article in the cache for
		// the title lookup to work.
		final String featureName = getArguments().getString("featureName");
		String articleGuid = getArguments().getString("ARTICLEGUID");

		List<CacheModel> cacheModelList = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().where(CacheModelDao.Properties.FeatureType.eq(Feature.Recipes.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list();

		// Only the first matching cache row is used, and the same row supplies the image URLs
		// below.
		CacheModel cacheModel = cacheModelList.get(0);
		String json = cacheModel.getValue();
		JsonObject jsonResult = JsonParser.parseString(json).getAsJsonObject();
		JsonObject item = JsonUtils.findItemByArticleGuid(jsonResult.get("articles").getAsJsonArray(), articleGuid);

		View inflatedView = inflater.inflate(R.layout.activity_recipes, container, false);
		TextView titleTextView = (TextView) inflatedView.findViewById(R.id.textMaintitle);
		// The JSON key for the title comes from the module's "Name" setting, so the article must
		// contain that key.
		titleTextView.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());
		TextView ingredients = (android.widget.TextView) inflatedView.findViewById(R.id.textView);
		ingredients.setText(HtmlUtil.fromHtml(processDetailText(featureName, item)));

		final ImageView imageView = (ImageView) inflatedView.findViewById(R.id.imageView);
		List<String> imageUrlList = PEImageUrlGenerator.getImageUrlsForModel(cacheModel);
		// Only the first image URL is used; no URL or an empty one hides the image instead of
		// loading it.
		String imageUrl = imageUrlList.isEmpty() ? "" : imageUrlList.get(0);
		if(imageUrl.equals("")){
			imageView.setVisibility(View.GONE);
		}else{
			PEImageLoader.getInstance().displayImage(imageUrl, imageView, new ImageLoadingListener() {
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							// A failed download hides the image view. The other callbacks take no
							// action.
							imageView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
					}
			);
		}

		ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(featureName);
		// For example, a TextPreparation of "Preparation" and a recipe named "Pancakes" give the
		// label "Preparation - Pancakes".
		GA.trackView(configModuleWrapper.getTitleAnalytics(),
				configModuleWrapper.getTitleAnalytics() + MLFGaIntStrings.GroupedTableRecipesPreparationSuffix,
				PEConfigReader.getModuleByString(featureName).getString("TextPreparation")+ " - " + item.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());

		return inflatedView;
	}

	/**
	 * Joins the configured preparation fields in config order with no separator between them. The
	 * first field must exist in the item, while later fields are skipped if they are absent or
	 * JSON null. For example, "Step1,Step2" with Step2 missing returns Step1's text alone.
	 */
	String processDetailText(String featureName, JsonObject item){
		String[] fields = PEConfigReader.getModuleByString(featureName).getString("PreparationFields").split(",");
		// String.split drops trailing empty strings, so a setting made only of commas gives a
		// zero-length array here.
		if(fields.length == 0){
			return "";
		}else if(fields.length == 1){
			// A single field is read without a has or null check, so it must be present and
			// non-null.
			return item.get(fields[0]).getAsString();
		}else if(fields.length > 1){
			String preparationText = item.get(fields[0]).getAsString();
			for (int i=1;i<fields.length;i++){
				if(fields[i] != null && item.has(fields[i]) && !item.get(fields[i]).isJsonNull()){
					preparationText += item.get(fields[i]).getAsString();
				}
			}
			return preparationText;
		}else{
			return "";
		}
	}
}
