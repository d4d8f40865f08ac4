/*
 * Shows one article through the shared list-detail screen and builds its menu from the module
 * configuration found by featureName. Shopping-list state lives in the local ShoppingListV2Model
 * table under shoppingListKey, so the menu label and toggleShoppingList look up that same key.
 * Choosing the shopping-list entry toggles it and rebuilds the menu. Printing posts the configured
 * fields on a background thread and reports back on the UI thread.
 */
package de.rennemex.mlfbase.features.article_detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;
import de.rennemex.mlfbase.features.generic.activities.ListDetailsDetailActivity;
import de.rennemex.mlfbase.service.MLFAutoPrintService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.shopping_list.ShoppingListHelper;

/**
 * An article's details (the module named by CALLER_FEATURENAME, of the type CALLER_FEATURETYPE).
 * The menu puts the article on the shopping list or takes it off (origin SHOPPINGLISTORIGIN),
 * shares it by e-mail and, when the module names a print service, prints it.
 */
public class ArticleDetailActivity extends ListDetailsDetailActivity {

    public ArticleDetailActivity() {
        super(Feature.FilteredList_Article);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate runs, so that call already works with the requested type; an
        // empty or missing extra keeps the type the superclass set, and a name that matches no
        // Feature constant makes valueOf throw IllegalArgumentException.
        String type = getIntent().getStringExtra("CALLER_FEATURETYPE");
        if (!TextUtils.isEmpty(type)) {
            featureType = Feature.valueOf(type);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Looked up again on each call rather than kept.
     */
    private ConfigModule module() {
        return PEConfigReader.getModuleByString(featureName);
    }

    private String title() {
        return JsonUtils.getString(item, module().getString("ItemTextField"), "");
    }

    /** The shopping list key of the article: guid###title. */
    private String shoppingListKey() {
        // Example: guid A1 and title Milk give A1###Milk; because the title is part of the key,
        // the same guid under another title counts as a different entry.
        return getIntent().getStringExtra("ARTICLEGUID") + "###" + title();
    }

    /**
     * Returns the first stored row whose ArticleGuid equals the key, or null when none matches;
     * further matching rows are ignored.
     */
    private ShoppingListV2Model shoppingListEntry() {
        List<ShoppingListV2Model> entries = App.getInstance().getDaoSession().getShoppingListV2ModelDao().queryBuilder()
                .where(ShoppingListV2ModelDao.Properties.ArticleGuid.eq(shoppingListKey())).list();
        return entries.isEmpty() ? null : entries.get(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a loaded item the menu stays empty, since every entry needs the item's title or
        // data.
        if (item == null) {
            return true;
        }
        if (!TextUtils.isEmpty(module().getString("ShoppingListFeatureName"))) {
            // The label switches between the add and remove texts according to whether the article
            // is already on the list.
            menu.add(Menu.NONE, R.id.action_shoppinglist, Menu.NONE, module().getString(shoppingListEntry() == null ? "AddToShoppingListText" : "RemoveFromShoppingListText"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(Menu.NONE, R.id.action_share, Menu.NONE, module().getString("ShareText"));
        // Printing is offered only when the module has a PrintServiceUrl entry.
        if (module().hasKey("PrintServiceUrl")) {
            menu.add(Menu.NONE, R.id.action_print, Menu.NONE, module().getString("PrintText"));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        if (menuItem.getItemId() == R.id.action_shoppinglist) {
            toggleShoppingList(config);
            // Rebuilds the menu so the entry shows the add or remove text for the new state.
            invalidateOptionsMenu();
            return true;
        } else if (menuItem.getItemId() == R.id.action_share) {
            Intent email = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle e-mail; the body is
            // the detail text as currently shown.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_SUBJECT, title());
            email.putExtra(Intent.EXTRA_TEXT, textContent.getText().toString());
            GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ArticleDetail_Email_ScreenSuffix, title());
            startActivity(Intent.createChooser(email, module().getString("ShareText")));
            return true;
        } else if (menuItem.getItemId() == R.id.action_print) {
            print(config);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Removes the article when it is on the list. Otherwise the helper for the list named by
     * ShoppingListFeatureName first drops its oldest checked entry if it reports its limit
     * reached, and then an unchecked entry stamped with the current time is inserted under
     * shoppingListKey, so the next lookup finds it.
     */
    void toggleShoppingList(ConfigModuleWrapper config) {
        ShoppingListV2ModelDao dao = App.getInstance().getDaoSession().getShoppingListV2ModelDao();
        ShoppingListV2Model entry = shoppingListEntry();
        if (entry != null) {
            dao.delete(entry);
            GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.FilteredListArticle_Event_Action_Remove, title());
            return;
        }
        String shoppingList = module().getString("ShoppingListFeatureName");
        ShoppingListHelper helper = new ShoppingListHelper(shoppingList);
        if (helper.isCheckedMaxCountAchieved()) {
            helper.deleteOldestCheckedItem();
        }
        ShoppingListV2Model model = new ShoppingListV2Model();
        model.setItemName(title());
        model.setChecked(false);
        model.setOrigin(getIntent().getStringExtra("SHOPPINGLISTORIGIN"));
        model.setOriginFeatureName(featureName);
        model.setArticleGuid(shoppingListKey());
        model.setTimestamp(System.currentTimeMillis());
        dao.insert(model);
        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.FilteredListArticle_Event_Action_Add, title());
    }

    /**
     * Prints the article with the module's print engine and template; the fields of PrintFields
     * go along as "Field==>Value//…". The result or the service's error is shown.
     */
    private void print(ConfigModuleWrapper config) {
        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.FilteredListArticle_Event_Action_Print, title());
        // Example: PrintFields Name and " Price" with Name Tea and Price 2 yield
        // Name==>Tea//Price==>2//; each name is trimmed before the lookup, with "" as the fallback
        // value.
        StringBuilder fields = new StringBuilder();
        for (String field : module().getStringListOrNew("PrintFields")) {
            fields.append(field.trim()).append("==>").append(JsonUtils.getString(item, field.trim(), "")).append("//");
        }
        // The print call runs off the UI thread; any exception turns into its message and the
        // failed label.
        new Thread(() -> {
            String message;
            String label;
            try {
                new MLFAutoPrintService().print(module().getString("PrintServiceUrl"), module().getString("PrintRobotCode"),
                        module().getString("PrintEngineName"), module().getString("PrintTemplate"), fields.toString());
                message = module().getString("PrintSucceededText");
                label = MLFGaIntStrings.FilteredListArticle_Event_Action_Print_Succeeded;
            } catch (Exception e) {
                message = e.getMessage();
                label = MLFGaIntStrings.FilteredListArticle_Event_Action_Print_Failed;
            }
            GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.FilteredListArticle_Event_Action_Print, label);
            // Copied because message is assigned in two branches and so cannot be captured by the
            // lambda; the dialog itself must be shown on the UI thread.
            String text = message;
            runOnUiThread(() -> AlertDialogHelper.showDialog(this, module().getString("PrintText"), text, appConfig.getOkButtonText(), null));
        }).start();
    }
}
