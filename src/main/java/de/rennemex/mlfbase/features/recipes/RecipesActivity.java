/*
 * Shows one recipe from the local feature cache as two tabs, preparation and ingredients, and
 * offers mail sharing and adding every ingredient to the shopping list from the options menu.
 * onCreate calls init, which reads the first cached entry and fails when it is missing, unparsable
 * or dated after now. On failure the screen either starts a background data load or shows a
 * no-data fragment. While a load runs, the listen flag lets the dataLoaded event handler react to
 * the matching ModuleDataLoadEvent by recreating the activity once. Shopping list change events
 * refresh the menu badge.
 */
package de.rennemex.mlfbase.features.recipes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.ShoppingListModelDao;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.base.features.adapter.FragmentTabAdapter;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.bus.events.ShoppingListChangeEvent;
import de.rennemex.mlfbase.features.groupedtable.recipe.adapter.GroupedTableRecepieIngredientsListAdapter;
import de.rennemex.mlfbase.features.recipes.fragment.RecipesIngredientsFragment;
import de.rennemex.mlfbase.features.recipes.fragment.RecipesPreparationFragment;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.RecipesHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataSupportFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecipesActivity extends BaseAppCompatActivity {
    /**
     * Read from the CALLER_FEATURENAME intent extra in onCreate; every config lookup and cache
     * read in this class is keyed by it.
     */
    protected String featureName;
    private Button badgeCounter;
    private ConfigModule appModule;
    private TabLayout tabLayout;
    private FragmentTabAdapter tabAdapter;
    private ViewPager2 viewPager;
    private View actionBarCustomView;
    /**
     * Set by showNoData; once true, onPrepareOptionsMenu returns false so no menu items are shown.
     */
    private boolean noData = false;

    /**
     * True only between callServiceShowProgress and the first matching or null
     * ModuleDataLoadEvent; events arriving while it is false are ignored.
     */
    boolean listen = false;
    Feature featureType;
    Intent dataServiceIntent;
    ProgressBarHandler progressDialog;

    /**
     * First element of the cached recipe array, set by init; it stays null when init fails before
     * that point, which onRestart checks.
     */
    JsonObject detailItem;

    public RecipesActivity()
    {
        // Fixed to Recipes; this value names the data service job and is compared with incoming
        // load events.
        featureType = Feature.Recipes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_groupedtable_recipes);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        ConfigModule module = PEConfigReader.getModuleByString(featureName);
        setTitle(module.getString("Title"));

        appModule = PEConfigReader.getModule(Feature.App);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        viewPager = (ViewPager2)findViewById(R.id.view_pager);


        try
        {
            // init throws for a missing cache entry, a future recipe date, a date that does not
            // parse as dd.MM.yyyy, or any missing JSON field, and all of these land in the catch
            // below.
            init();
        }
        catch(Exception e)
        {
            // The partly built content is removed so only the progress dialog or the no-data
            // fragment remains.
            RelativeLayout linearLayout = (RelativeLayout)findViewById(R.id.wrapper);
            linearLayout.removeAllViews();

            // RECIPES_DATA_RELOADED is set by dataLoaded just before recreate, so a second failure
            // after a reload shows no data instead of starting another load in a loop.
            if (NetworkStateUtil.isOnline(this) && !getIntent().getBooleanExtra("RECIPES_DATA_RELOADED", false))
                callServiceShowProgress();
            else
                showNoData();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Forces onPrepareOptionsMenu to run again so the badge and item visibility reflect
        // changes made while the activity was stopped.
        invalidateOptionsMenu();
    }

    private void showNoData()
    {
        // Set before invalidateOptionsMenu so the rebuilt menu sees it and hides all items.
        noData = true;
        invalidateOptionsMenu();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.wrapper, new NoDataSupportFragment());
        ft.commit();
    }

    public void init() throws Exception
    {
        // Returns null when nothing is cached for this feature name, which is turned into an
        // exception so onCreate takes its fallback path.
        JsonArray detailObject = CacheUtil.getFeatureOrNull(Feature.Recipes, featureName);

        if(detailObject == null)
            throw new Exception();

        detailItem = detailObject.get(0).getAsJsonObject();

        String timeField = PEConfigReader.getModuleByString(featureName).getString("TimeField");

        // TimeField names the JSON property holding the recipe date; a missing property makes get
        // return null and throws here.
        String dateString = detailItem.get(timeField).getAsString();

        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

        // Parses to local midnight of that day, so a recipe dated today already passes the check
        // below at any time of day, while one dated tomorrow fails until its midnight.
        Date dateToBeDecided = (Date)df.parse(dateString);

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar2.setTime(new Date());
        calendar1.setTime(dateToBeDecided);

        // recipes dated in the future are treated as not yet available
        boolean dateIsValid = (calendar2.getTimeInMillis() >= calendar1.getTimeInMillis());

        if(!dateIsValid)
            throw new Exception();

        // Tab order must match the fragment order added below: index 0 is preparation and index 1
        // is ingredients, because the listener maps tab position directly to pager page.
        tabLayout.addTab(tabLayout.newTab().setText(PEConfigReader.getModuleByString(featureName).getString("TextPreparation")));
        tabLayout.addTab(tabLayout.newTab().setText(PEConfigReader.getModuleByString(featureName).getString("TextIngredients")));

        Bundle tabFragmentParameters = new Bundle();
        tabFragmentParameters.putString("featureName", featureName);
        // Defaults to -1 when the caller passed no index; both fragments receive the same bundle.
        tabFragmentParameters.putInt("position", getIntent().getIntExtra("SELECTEDINDEX", -1));
        tabFragmentParameters.putString("ARTICLEGUID", detailItem.get("ArticleGuid").getAsString());

        tabAdapter = new FragmentTabAdapter(this);

        Fragment prepFragment = new RecipesPreparationFragment();
        prepFragment.setArguments(tabFragmentParameters);
        tabAdapter.addFragment(prepFragment);

        Fragment ingrFragment = new RecipesIngredientsFragment();
        ingrFragment.setArguments(tabFragmentParameters);
        tabAdapter.addFragment(ingrFragment);

        // Swiping is disabled, so tab clicks through the listener below are the only way to change
        // pages.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(tabAdapter);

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

        // The position is not used by setActiveTab; this call applies the configured tab colors
        // once before any tab is clicked.
        setActiveTab(0);
        RelativeLayout linearLayout = (RelativeLayout)findViewById(R.id.wrapper);
        // The wrapper is made visible only after init has fully succeeded.
        linearLayout.setVisibility(View.VISIBLE);
    }

    private void setActiveTab(int position)
    {
        // Colors come from the App module config, not the recipe module, so every recipe screen
        // shares the same tab styling regardless of the selected position.
        tabLayout.setTabTextColors(
                appModule.getColorAsInt("TabFontColor"),
                appModule.getColorAsInt("SelectedTabFontColor"));
        tabLayout.setSelectedTabIndicatorColor(appModule.getColorAsInt("SelectedTabFontColor"));
        tabLayout.setBackgroundColor(appModule.getColorAsInt("TabBackgroundColor"));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Skips tracking when init failed, because the tracked label is read from detailItem.
        if (detailItem == null)
            return;

        ConfigModuleWrapper wrapper = new ConfigModuleWrapper(this.featureName);

        // The third argument is the recipe value of the field named by the module's Name setting,
        // e.g. Name Title with Title Soup tracks Soup.
        GA.trackView(MLFGaIntStrings.MainMenuTimer_MainMenuVisibleCategory,
                wrapper.getTitleAnalytics(),
                detailItem.get(PEConfigReader.getModuleByString(featureName).getString("Name")).getAsString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recipes, menu);
        // Relies on the second item of the recipes menu having an action view containing both the
        // shopping list link icon and the badge text view.
        actionBarCustomView = menu.getItem(1).getActionView();
        ImageView linkIconView = actionBarCustomView.findViewById(R.id.actionbar_linktoshoppinglist);

        // The link icon is shown only when a shopping list feature is configured; otherwise it is
        // hidden.
        if(!TextUtils.isEmpty(PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName")))
        {
            linkIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            DrawableUtil.setMenuItemColor(menu.findItem(R.id.action_share));
            DrawableUtil.setMenuItemColor(menu.findItem(R.id.action_gotoshoppinglist));
        }
        else
        {
            linkIconView.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false keeps the menu from being displayed at all while the no-data screen is
        // shown.
        if(noData)
            return false;

        // The caller can hide the shopping list shortcut through the HIDESHOPPINGLIST extra even
        // when a shopping list feature is configured.
        if(PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName").isEmpty() ||
                getIntent().getBooleanExtra("HIDESHOPPINGLIST", false))
            menu.findItem(R.id.action_gotoshoppinglist).setVisible(false);

        // Add-all needs both a configured shopping list feature and AddAllIngredientsEnabled.
        if(PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName").isEmpty() ||
                !PEConfigReader.getModuleByString(featureName).getBool("AddAllIngredientsEnabled"))
            menu.findItem(R.id.action_addalltoshoppinglist).setVisible(false);

        if(!PEConfigReader.getModuleByString(featureName).getBool("MailEnabled"))
            menu.findItem(R.id.action_share).setVisible(false);

        actionBarCustomView = menu.getItem(1).getActionView();
        badgeCounter = actionBarCustomView.findViewById(R.id.actionbar_notifcation_textview);

        if(badgeCounter != null)
        {
            // Counts every row in the shopping list table, including items from other origins, not
            // only those added from recipes.
            List<ShoppingListModel> shoppingList = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder().list();

            // With an empty list the badge visibility is left as it was.
            if(shoppingList.size() > 0) {
                badgeCounter.setText(String.valueOf(shoppingList.size()));
                badgeCounter.setVisibility(View.VISIBLE);
            }
        }

        DrawableUtil.setMenuItemsColor(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // The subject is a template; a placeholder of the form {NameField} is replaced with
            // the recipe value of that field.
            String mailSubject = PEConfigReader.getModuleByString(this.featureName).getString("MailSubject");
            if (PEConfigReader.getModuleByString(featureName).getString("Name") != null &&
                    mailSubject.contains("{"+PEConfigReader.getModuleByString(this.featureName).getString("Name")+"}")){
                // Example: Name is Title, MailSubject is Recipe: {Title} and detailItem has Title
                // Soup, giving Recipe: Soup; without a Title property the placeholder stays in the
                // subject.
                if(detailItem.has(PEConfigReader.getModuleByString(this.featureName).getString("Name")))
                {
                    mailSubject = mailSubject.replace(
                            "{"+PEConfigReader.getModuleByString(this.featureName).getString("Name")+"}",
                            detailItem.get(PEConfigReader.getModuleByString(this.featureName).getString("Name")).getAsString());
                }
            }

            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
            // The body template is filled by processMailContent as HTML and converted to styled
            // text, so the br tags inserted between ingredients become line breaks.
            emailIntent.putExtra(Intent.EXTRA_TEXT, HtmlUtil.fromHtml(processMailContent(detailItem)));
            // The message/rfc822 type limits the chooser to apps that handle mail.
            emailIntent.setType("message/rfc822");
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(Intent.createChooser(emailIntent, PEConfigReader.getModule(Feature.App).getString("EmailChooseClientTitle")));

            return true;
        }

        if (item.getItemId() == R.id.action_addalltoshoppinglist) {
            GA.trackEvent(MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllCategory,
                    MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllAction,
                    MLFGaIntStrings.GroupedTableRecipesEventsIngredientsAddAllValue);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setPositiveButton(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredientsYes"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {

                            // The adapter is built only to reuse its ingredient extraction from
                            // detailItem and is never attached to a view.
                            GroupedTableRecepieIngredientsListAdapter ingredientsListAdapter = new GroupedTableRecepieIngredientsListAdapter(featureName, detailItem);

                            for (GroupedTableRecepieIngredientsListAdapter.Ingredient ingredient : ingredientsListAdapter.getIngredientsList(featureName, detailItem)) {
                                // An ingredient already added from a recipe, matched by article
                                // GUID, is not duplicated; its quantity grows by one step instead.
                                ShoppingListModel shoppingListItem = getShoppingListItemByArticleGuid(ingredient.articleGuid);
                                if (shoppingListItem != null) {
                                    // Example: an existing item with quantity 2 and step 2 becomes
                                    // 4 after one add-all and 6 after the next.
                                    shoppingListItem.setQuantity(shoppingListItem.getQuantity() + shoppingListItem.getQuantityStep());
                                    App.getInstance().getDaoSession().getShoppingListModelDao().update(shoppingListItem);
                                } else {
                                    shoppingListItem = new ShoppingListModel();
                                    shoppingListItem.setItemName(ingredient.text);
                                    // Quantity, minimum and step all start at the parsed recipe
                                    // amount, so later increments on the shopping list move in
                                    // multiples of that amount up to 9999.
                                    shoppingListItem.setQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity));
                                    shoppingListItem.setMinQuantity(RecipesHelper.getQuantityFromString(ingredient.quantity));
                                    shoppingListItem.setMaxQuantity(9999);
                                    shoppingListItem.setQuantityStep(RecipesHelper.getQuantityFromString(ingredient.quantity));
                                    shoppingListItem.setQuantityUnit(ingredient.unit);
                                    // Origin must be Recipes for getShoppingListItemByArticleGuid
                                    // to find this row on the next add-all.
                                    shoppingListItem.setOrigin(Feature.Recipes.name());
                                    shoppingListItem.setCellMode(1);
                                    shoppingListItem.setArticleGuid(ingredient.articleGuid);
                                    shoppingListItem.setFromModule(featureName);

                                    App.getInstance().getDaoSession().getShoppingListModelDao().insert(shoppingListItem);
                                }
                            }

                            Toast.makeText(getApplicationContext(), PEConfigReader.getModuleByString(featureName).getString("AddAllIngredientsSuccessMsg"), Toast.LENGTH_LONG).show();
                        }
                    });

            // A null listener means the negative button only closes the dialog.
            dialog.setNegativeButton(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredientsNo"), null);
            dialog.setMessage(PEConfigReader.getModuleByString(featureName).getString("TextAddAllIngredients"));
            dialog.create().show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Puts a fixed entry into the bundle before the superclass saves its own state, so the
        // saved bundle is never empty.
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(savedInstanceState);
    }

    private String processIngredients(JsonObject detailItem)
    {
        // The three lists are read in parallel by index, so the quantity and unit lists must be at
        // least as long as the text list or get throws.
        List<String> quantityList = PEConfigReader.getModuleByString(featureName).getStringList("IngredientQuantityFields");
        List<String> textList = PEConfigReader.getModuleByString(featureName).getStringList("IngredientTextFields");
        List<String> unitList = PEConfigReader.getModuleByString(featureName).getStringList("IngredientUnitFields");

        String ingredientsString = "";

        for(int i = 0; i < textList.size(); i++) {
            String ingredient = "";

            int quantitySet = 0;

            // Each part is added only when the recipe has that property; a missing quantity leaves
            // the line starting with a space before the unit or text.
            if (detailItem.has(quantityList.get(i))) {
                ingredient += detailItem.get(quantityList.get(i)).getAsString();
                quantitySet++;
            }

            if (detailItem.has(unitList.get(i))) {
                ingredient += " " + detailItem.get(unitList.get(i)).getAsString();
                quantitySet++;
            }

            if (detailItem.has(textList.get(i))) {
                ingredient += " " + detailItem.get(textList.get(i)).getAsString();
                quantitySet++;
            }

            // A br tag separates entries only when at least one part was found and this is not the
            // last index. Example: quantity 200, unit g, text Flour gives 200 g Flour followed by
            // a br tag, while an entry with no fields adds nothing.
            if (i+1 < textList.size() && quantitySet > 0)
                ingredient += "<br/>";

            ingredientsString += ingredient;
        }

        return ingredientsString;
    }

    private String processMailContent(JsonObject detailItem)
    {
        List<String> preparationFieldsList = PEConfigReader.getModuleByString(featureName).getStringList("PreparationFields");

        String mailSubjectField = PEConfigReader.getModuleByString(featureName).getString("MailSubject");
        String mailBody = PEConfigReader.getModuleByString(featureName).getString("MailBody");

        // The whole MailSubject value is used as a placeholder, and its braces are stripped to get
        // the JSON key. Example: MailSubject {Title} in the body becomes the recipe Title value; a
        // subject with extra text only matches if that exact text appears in the body.
        if (mailBody.contains(mailSubjectField)){
            mailBody = mailBody.replace(mailSubjectField,
                    detailItem.get(
                            mailSubjectField
                                    .replace("{","")
                                    .replace("}","")
                    ).getAsString()
            );
        }

        // Ingredients are rendered only when the template asks for them, since building the string
        // reads three config lists.
        if (mailBody.contains("{Ingredients}")){
            String ingredientsString = processIngredients(detailItem);

            mailBody = mailBody.replace("{Ingredients}", ingredientsString);
        }

        // Each configured preparation field replaces its {field} placeholder with the recipe
        // value, and placeholders for absent or JSON null fields are removed instead of left in
        // the mail.
        for (String entry: preparationFieldsList) {
            if(mailBody.contains("{"+entry+"}")){
                if (detailItem.has(entry) && !detailItem.get(entry).isJsonNull()){
                    if (!mailBody.contains("{"+entry+"}"))
                        continue;
                    mailBody = mailBody.replace("{"+entry+"}", detailItem.get(entry).getAsString());
                } else {
                    mailBody = mailBody.replace("{"+entry+"}", "");
                }
            }
        }

        return mailBody;
    }

    private ShoppingListModel getShoppingListItemByArticleGuid(String articleGuid)
    {
        try
        {
            // Both conditions are combined, so only rows added from recipes with this article GUID
            // match; the first match is returned.
            return App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder()
                    .where(ShoppingListModelDao.Properties.Origin.eq(Feature.Recipes.name()))
                    .where(ShoppingListModelDao.Properties.ArticleGuid.eq(articleGuid))
                    .list().get(0);
        }
        catch(Exception e)
        {
            // An empty result makes get(0) throw, which becomes null and tells the caller to
            // insert a new row.
            return null;
        }
    }

    public void callServiceShowProgress()
    {
        // Set before the worker starts so a result event arriving immediately is not ignored.
        listen = true;

        // The load runs in a background worker; completion arrives as a ModuleDataLoadEvent
        // handled by dataLoaded.
        ServiceWorkerUtils.startPeDataServiceWorker(featureName, featureType.name());

        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
    }

    @Subscribe
    public void dataLoaded(final ModuleDataLoadEvent event)
    {
        // The bus may deliver on a background thread, so the dialog and fragment changes are moved
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(listen)
                {
                    // A null model stands for a failed load and ends listening with the no-data
                    // screen.
                    if(event.model == null)
                    {
                        listen = false;
                        progressDialog.hide();
                        showNoData();
                        return;
                    }

                    // Events for other features leave listen set and the progress dialog showing,
                    // waiting for the matching one.
                    if(event.model.getFeatureType().equals(featureType.name()) &&
                            event.model.getFeatureName().equals(featureName))
                    {
                        progressDialog.hide();
                        listen = false;

                        // The cache is checked again because the finished load may still have
                        // stored nothing for this feature.
                        JsonArray detailObject = CacheUtil.getFeatureOrNull(featureType, featureName);

                        if(detailObject == null)
                            showNoData();
                        else
                        {
                            // The flag is written into this activity's intent, which recreate
                            // keeps, so the next onCreate will not start another load if init
                            // fails again.
                            getIntent().putExtra("RECIPES_DATA_RELOADED", true);
                            recreate();
                        }
                    }
                }
            }
        });
    }

    @Subscribe
    public void updateBadge(final ShoppingListChangeEvent event)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilding the menu makes onPrepareOptionsMenu recount the shopping list rows
                // for the badge.
                invalidateOptionsMenu();
            }
        });
    }
}
