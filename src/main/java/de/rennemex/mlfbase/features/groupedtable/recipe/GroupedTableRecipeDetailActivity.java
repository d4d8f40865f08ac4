/*
 * Shows one cached recipe record in two tabs, preparation and ingredients, each backed by a
 * fragment that receives the same argument bundle. Settings come from the config module named by
 * the caller's feature name, and tab colors come from the app module. The options menu shares the
 * recipe by email and can add all ingredients to a database-backed shopping list. Its badge shows
 * how many rows that list holds, and it is refreshed whenever the menu is invalidated. Views are
 * tracked in analytics on creation, on tab changes and on restart.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.ShoppingListModelDao;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.base.features.adapter.FragmentTabAdapter;
import de.rennemex.mlfbase.bus.events.ShoppingListChangeEvent;
import de.rennemex.mlfbase.features.groupedtable.recipe.adapter.GroupedTableRecepieIngredientsListAdapter;
import de.rennemex.mlfbase.features.groupedtable.recipe.fragment.GroupedTableRecipeIngredientsFragment;
import de.rennemex.mlfbase.features.groupedtable.recipe.fragment.GroupedTableRecipePreparationFragment;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.RecipesHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.List;

/**
 * Activity to show detail of the grouped table recipe
 */
public class GroupedTableRecipeDetailActivity extends BaseAppCompatActivity {
    /**
     * Key passed to PEConfigReader and CacheUtil to pick this recipe feature's settings and data;
     * it is read from the intent before anything else uses it.
     */
    protected String featureName;

    /**
     * App-wide config module, read only for the tab colors in setActiveTab.
     */
    private ConfigModule appModule;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private FragmentTabAdapter tabAdapter;

    private View actionBarCustomView;
    /**
     * Stays null until onPrepareOptionsMenu first binds it, so setBadgeCounterValue does nothing
     * before the menu exists.
     */
    private Button badgeCounter;

    /**
     * Recipe JSON record found in the feature cache by the intent's article GUID; trackViewGA
     * reads its name field from it.
     */
    protected JsonObject detailItem;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupedtable_recipes);

        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(this.featureName).getString("Title"));
        // The lookup uses the ARTICLEGUID extra, the same key later handed to both fragments.
        this.detailItem = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.GroupedTable_Recipe, this.featureName), getIntent().getStringExtra("ARTICLEGUID"));

        appModule = PEConfigReader.getAppModule();

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager2) findViewById(R.id.view_pager);

        // Tabs are added in the same order as the fragments below, because a tab's position is
        // used directly as the pager index: 0 is preparation and 1 is ingredients.
        tabLayout.addTab(tabLayout.newTab().setText(PEConfigReader.getModuleByString(featureName).getString("TextPreparation")));
        tabLayout.addTab(tabLayout.newTab().setText(PEConfigReader.getModuleByString(featureName).getString("TextIngredients")));

        // One Bundle instance becomes the arguments of both fragments. SELECTEDINDEX falls back to
        // -1 when the caller did not pass it.
        Bundle bundle = new Bundle();
        bundle.putString("featureName", this.featureName);
        bundle.putInt("position", getIntent().getIntExtra("SELECTEDINDEX", -1));
        bundle.putString("ARTICLEGUID", getIntent().getStringExtra("ARTICLEGUID"));

        tabAdapter = new FragmentTabAdapter(this);
        Fragment fragment;

        fragment = new GroupedTableRecipePreparationFragment();
        fragment.setArguments(bundle);
        tabAdapter.addFragment(fragment);

        fragment = new GroupedTableRecipeIngredientsFragment();
        fragment.setArguments(bundle);
        tabAdapter.addFragment(fragment);

        //disable swiping through tabs
        viewPager.setUserInputEnabled(false);

        // With swiping off, the page changes only through the tab listener below, which keeps the
        // selected tab and the visible page in step.
        viewPager.setAdapter(tabAdapter);

        // The listener is registered after the tabs are added, so it does not fire while the tabs
        // are being created. That is why setActiveTab is called by hand for the first tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                setActiveTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }


            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The first added tab is selected automatically, so index 0 matches the selected position
        // and the preparation view is tracked once on creation.
        setActiveTab(0);

        RelativeLayout rl = findViewById(R.id.wrapper);
        rl.setVisibility(View.VISIBLE);
    }

    /**
     * Reapplies the configured tab colors, then tracks a view only when the given index is the one
     * currently selected.
     */
    private void setActiveTab(int index){
        tabLayout.setTabTextColors(appModule.getColorAsInt("TabFontColor"), appModule.getColorAsInt("SelectedTabFontColor"));
        tabLayout.setSelectedTabIndicatorColor(appModule.getColorAsInt("SelectedTabFontColor"));
        tabLayout.setBackgroundColor(appModule.getColorAsInt("TabBackgroundColor"));

        if(index == tabLayout.getSelectedTabPosition())
            trackViewGA();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Invalidating the menu re-runs onPrepareOptionsMenu, so the badge count picks up
        // shopping-list changes made while this screen was in the background.
        invalidateOptionsMenu();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Counts a new view each time the user comes back to this screen, in addition to the one
        // counted on creation.
        trackViewGA();
    }

    /**
     * The screen name is the module's analytics title plus a suffix for the selected tab. The
     * title joins the tab text, " - ", and the recipe value under the field named by the config
     * key "Name". For example, "Preparation - Soup".
     */
    private void trackViewGA(){
        ConfigModuleWrapper module = new ConfigModuleWrapper(this.featureName);

        if(tabLayout.getSelectedTabPosition() == 0)
            GA.trackView(module.getTitleAnalytics(), module.getTitleAnalytics() + MLFGaIntStrings.GroupedTableRecipesPreparationSuffix, PEConfigReader.getModuleByString(this.featureName).getString("TextPreparation") + " - " + this.detailItem.get(PEConfigReader.getModuleByString(this.featureName).getString("Name")).getAsString());
        else
            GA.trackView(module.getTitleAnalytics(), module.getTitleAnalytics() + MLFGaIntStrings.GroupedTableRecipesIngredientsSuffix, PEConfigReader.getModuleByString(this.featureName).getString("TextIngredients") + " - " + this.detailItem.get(PEConfigReader.getModuleByString(this.featureName).getString("Name")).getAsString());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.recipes, menu);

        // Relies on the menu resource's second item having an action view that holds the
        // shopping-list link and the badge text view.
        actionBarCustomView = menu.getItem(1).getActionView();
        ImageView linkToShoppinglist = actionBarCustomView.findViewById(R.id.actionbar_linktoshoppinglist);
        if(!TextUtils.isEmpty(PEConfigReader.getModuleByString(this.featureName).getString("ShoppingListFeatureName"))) {
            linkToShoppinglist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Menu icons are tinted here only when a shopping-list feature is configured;
            // onPrepareOptionsMenu tints every item again anyway.
            DrawableUtil.setMenuItemColor(menu.findItem(R.id.action_share));
            DrawableUtil.setMenuItemColor(menu.findItem(R.id.action_gotoshoppinglist));
        } else {
            linkToShoppinglist.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to-list item is hidden when no shopping-list feature is configured or when the
        // caller passed HIDESHOPPINGLIST. Add-all also needs AddAllIngredientsEnabled, and share
        // needs MailEnabled.
        if(PEConfigReader.getModuleByString(this.featureName).getString("ShoppingListFeatureName").isEmpty() || getIntent().getBooleanExtra("HIDESHOPPINGLIST", false))
            menu.findItem(R.id.action_gotoshoppinglist).setVisible(false);

        if(PEConfigReader.getModuleByString(this.featureName).getString("ShoppingListFeatureName").isEmpty() || !PEConfigReader.getModuleByString(this.featureName).getBool("AddAllIngredientsEnabled"))
            menu.findItem(R.id.action_addalltoshoppinglist).setVisible(false);

        if(!PEConfigReader.getModuleByString(this.featureName).getBool("MailEnabled"))
            menu.findItem(R.id.action_share).setVisible(false);

        // The badge view is looked up again on every prepare, so it always points at the current
        // menu's action view.
        actionBarCustomView = menu.getItem(1).getActionView();
        badgeCounter = actionBarCustomView.findViewById(R.id.actionbar_notifcation_textview);
        setBadgeCounterValue();

        DrawableUtil.setMenuItemsColor(menu);

        return true;
    }

    /**
     * Counts the list by loading every shopping-list row and taking the size. For example, 3 rows
     * set the text "3" and show the badge. A count of zero leaves the badge's text and visibility
     * as they are.
     */
    private void setBadgeCounterValue(){
        if (badgeCounter != null) {
            int cellCount = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder().list().size();

            if (cellCount > 0) {
                badgeCounter.setText(String.valueOf(cellCount));
                badgeCounter.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Looks the record up again from the cache into a final local that the dialog's click
        // listener below can capture; it shadows the field.
        final JsonObject detailItem = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.GroupedTable_Recipe, this.featureName), getIntent().getStringExtra("ARTICLEGUID"));

        if (item.getItemId() == R.id.action_share) {

            ConfigModuleWrapper module = new ConfigModuleWrapper(this.featureName);
            // Share tracking reads the ItemTextField value straight from the record, before the
            // subject checks below run.
            GA.trackView(module.getTitleAnalytics(), module.getTitleAnalytics() + MLFGaIntStrings.GroupedTableRecipesSuffixShare, module.getTitle() + MLFGaIntStrings.GroupedTableRecipesSuffixShare + " - " + detailItem.get(PEConfigReader.getModuleByString(this.featureName).getString("ItemTextField")).getAsString());

            String mailSubject = PEConfigReader.getModuleByString(this.featureName).getString("MailSubject");

            String subject;

            // The placeholder is replaced only when the field name is set, the subject holds
            // "{field}", and the record has that field. For example, MailSubject "Recipe {Title}"
            // with Title "Soup" gives "Recipe Soup". Otherwise the raw subject is sent.
            if(PEConfigReader.getModuleByString(this.featureName).getString("ItemTextField") != null && mailSubject.contains("{" + PEConfigReader.getModuleByString(this.featureName).getString("ItemTextField") + "}") && detailItem.has(PEConfigReader.getModuleByString(this.featureName).getString("ItemTextField")))
                subject = mailSubject.replace("{" + PEConfigReader.getModuleByString(this.featureName).getString("ItemTextField") + "}", detailItem.get(PEConfigReader.getModuleByString(this.featureName).getString("ItemTextField")).getAsString());
            else
                subject = mailSubject;

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

            // The body is built as HTML by processMailContent and converted to styled text, and
            // the message/rfc822 type limits the chooser to mail-capable apps.
            emailIntent.putExtra(Intent.EXTRA_TEXT, HtmlUtil.fromHtml(processMailContent(detailItem)));
            emailIntent.setType("message/rfc822");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(emailIntent, PEConfigReader.getModule(Feature.App).getString("EmailChooseClientTitle")));

            return true;
        } else if(item.getItemId() == R.id.action_addalltoshoppinglist){
            GA.trackEvent(MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllCategory, MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllAction, MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllValue);

            AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
            alert_box.setPositiveButton(PEConfigReader.getModuleByString(this.featureName).getString("TextAddAllIngredientsYes"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The adapter is built here only to turn the recipe record into its ingredient
                    // list.
                    GroupedTableRecepieIngredientsListAdapter adapter = new GroupedTableRecepieIngredientsListAdapter(featureName, detailItem);
                    List<GroupedTableRecepieIngredientsListAdapter.Ingredient> mIngredientList = adapter.getIngredientsList(featureName, detailItem);

                    for(GroupedTableRecepieIngredientsListAdapter.Ingredient i : mIngredientList) {
                        // When a row from this feature already has the ingredient's article GUID,
                        // it grows by one quantity step and does not get the recipe amount added.
                        // For example, quantity 200 with step 200 becomes 400.
                        ShoppingListModel cell = getShoppingListItemByArticleGuid(i.articleGuid);
                        if(cell != null) {
                            cell.setQuantity(cell.getQuantity() + cell.getQuantityStep());
                            App.getInstance().getDaoSession().getShoppingListModelDao().update(cell);
                        } else {
                            cell = new ShoppingListModel();
                            cell.setItemName(i.text);
                            // A new row uses the parsed recipe amount as its quantity, its minimum
                            // and its step. So "200" gives 200, 200 and 200, with a fixed maximum
                            // of 9999.
                            cell.setQuantity(RecipesHelper.getQuantityFromString(i.quantity));
                            cell.setMinQuantity(RecipesHelper.getQuantityFromString(i.quantity));
                            cell.setMaxQuantity(9999);

                            cell.setQuantityStep(RecipesHelper.getQuantityFromString(i.quantity));
                            cell.setQuantityUnit(i.unit);

                            cell.setOrigin(Feature.GroupedTable_Recipe.name());
                            cell.setCellMode(1);
                            cell.setArticleGuid(i.articleGuid);
                            cell.setFromModule(featureName);

                            App.getInstance().getDaoSession().getShoppingListModelDao().insert(cell);
                        }
                    }

                    // The badge is updated directly, because this insert path does not invalidate
                    // the menu.
                    setBadgeCounterValue();

                    Toast.makeText(getApplicationContext(), PEConfigReader.getModuleByString(featureName).getString("AddAllIngredientsSuccessMsg"), Toast.LENGTH_LONG).show();
                }
            });

            // A null listener means the negative button only dismisses the dialog.
            alert_box.setNegativeButton(PEConfigReader.getModuleByString(this.featureName).getString("TextAddAllIngredientsNo"), null);
            alert_box.setMessage(PEConfigReader.getModuleByString(this.featureName).getString("TextAddAllIngredients"));
            alert_box.create().show();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds one HTML line per ingredient as "quantity unit text" from three parallel config field
     * lists indexed together. The quantity and unit lists must hold at least as many entries as
     * the text list, or get throws.
     */
    private String processIngredients(JsonObject itemData){
        final List<String> ingredientsQuantityList = PEConfigReader.getModuleByString(this.featureName).getStringList("IngredientQuantityFields");
        final List<String> ingredientsTextList = PEConfigReader.getModuleByString(this.featureName).getStringList("IngredientTextFields");
        final List<String> ingredientsUnitList = PEConfigReader.getModuleByString(this.featureName).getStringList("IngredientUnitFields");

        String ingredients = "";
        for(int i = 0; i < ingredientsTextList.size(); i++) {
            int fieldsAdded = 0;
            String tmp = "";

            // Parts missing from the record are skipped, so a line with only text starts with a
            // space, for example " Salt".
            if(itemData.has(ingredientsQuantityList.get(i))) {
                tmp += itemData.get(ingredientsQuantityList.get(i)).getAsString();
                fieldsAdded++;
            }

            if(itemData.has(ingredientsUnitList.get(i))) {
                tmp += " " + itemData.get(ingredientsUnitList.get(i)).getAsString();
                fieldsAdded++;
            }

            if(itemData.has(ingredientsTextList.get(i))) {
                tmp += " " + itemData.get(ingredientsTextList.get(i)).getAsString();
                fieldsAdded++;
            }

            // "<br/>" separates lines but is not added after the last one or after a line with no
            // fields. For example, "200 g Flour<br/>1 Salt".
            if(i + 1 < ingredientsTextList.size() && fieldsAdded > 0)
                tmp += "<br/>";

            ingredients += tmp;
        }

        return ingredients;
    }

    /**
     * Fills the configured mail body template from the recipe record: the subject placeholder
     * first, then the ingredient list, then every preparation field.
     */
    String processMailContent(JsonObject itemData){
        final List<String> preparationFields = PEConfigReader.getModuleByString(this.featureName).getStringList("PreparationFields");

        String mailSubject = PEConfigReader.getModuleByString(this.featureName).getString("MailSubject");
        String mailBody = PEConfigReader.getModuleByString(this.featureName).getString("MailBody");

        // The subject string itself is treated as a placeholder, and removing the braces gives the
        // field to read. For example, MailSubject "{Title}" and body "Try {Title}" give "Try
        // Soup".
        if(mailBody.contains(mailSubject)){
            String nameFieldInType = mailSubject.replace("{", "");
            nameFieldInType = nameFieldInType.replace("}", "");

            mailBody = mailBody.replace(mailSubject, itemData.get(nameFieldInType).getAsString());
        }

        if(mailBody.contains("{Ingredients}"))
            mailBody = mailBody.replace("{Ingredients}", processIngredients(itemData));

        // Each "{field}" placeholder is replaced with the record's value. It becomes empty when
        // the field is missing or JSON null, so no raw placeholder is left behind.
        for(String field : preparationFields){
            if(mailBody.contains("{" + field + "}"))
                mailBody = itemData.has(field) && !itemData.get(field).isJsonNull() && mailBody.contains("{" + field + "}") ? mailBody.replace("{" + field + "}", itemData.get(field).getAsString()) : mailBody.replace("{" + field + "}", "");
        }

        return mailBody;
    }

    /**
     * Puts a placeholder extra into the bundle before the state is saved.
     *
     * @param outState saves the state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The extra is added before super runs, so the saved bundle always holds at least this one
        // entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the first row from this recipe feature with the given article GUID, or null. An
     * empty result makes get(0) throw, and the catch turns that and any query failure into null.
     */
    private ShoppingListModel getShoppingListItemByArticleGuid(String articleGuid){
        try {
            return App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder()
                    .where(ShoppingListModelDao.Properties.Origin.eq(Feature.GroupedTable_Recipe.name()))
                    .where(ShoppingListModelDao.Properties.ArticleGuid.eq(articleGuid))
                    .list().get(0);
        } catch (Exception e){
            return null;
        }
    }

    @Subscribe
    public void updateBadge(ShoppingListChangeEvent event) {
        // Invalidating the menu is posted to the UI thread, whichever thread delivers the event;
        // the badge is then recounted in onPrepareOptionsMenu.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

}
