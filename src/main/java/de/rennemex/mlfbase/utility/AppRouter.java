/*
 * Maps feature types to the activity that shows them, with one method for a feature's main screen
 * and one for an item's detail screen. Both return a fresh Activity instance, and callers such as
 * AccessControlIntentCreator use its class to build Intents. Null means no screen. Any exception,
 * including a switch on a null feature, also yields null. Kiosk mode and per-feature config can
 * change which activity is chosen.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.features.agenda.AgendaActivity;
import de.rennemex.mlfbase.features.agenda.AgendaEventDetailActivity;
import de.rennemex.mlfbase.features.agenda.AgendaPresentationDetailActivity;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDashboardDetailActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDashboardListActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDetailActivity;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertListActivity;
import de.rennemex.mlfbase.features.branches.BranchesActivity;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.features.contacts.ContactsActivity;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.filteredlist_article.FilteredListArticleActivity;
import de.rennemex.mlfbase.features.flyer.FlyerActivity;
import de.rennemex.mlfbase.features.groupedtable.app.GroupedTableAppActivity;
import de.rennemex.mlfbase.features.groupedtable.web.GroupedTableWebActivity;
import de.rennemex.mlfbase.features.imprint.ImpressumActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconActivity;
import de.rennemex.mlfbase.features.lexicon.LexiconDetailActivity;
import de.rennemex.mlfbase.features.networking.ContactActivity;
import de.rennemex.mlfbase.features.offers.OffersActivity;
import de.rennemex.mlfbase.features.scango.StartCodeScannerActivity;
import de.rennemex.mlfbase.features.settings.PinActivity;
import de.rennemex.mlfbase.features.settings.SettingsActivity;
import de.rennemex.mlfbase.features.shopping_list.ShoppingListFragmentActivity;
import de.rennemex.mlfbase.features.submenu.SubMenuActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.config.AgendaConfig;
import de.rennemex.mlfbase.utility.config.LexiconConfig;

public class AppRouter {
    /**
     * Features that explicitly return null, and those missing from the switch such as Kiosk, User
     * or Login, have no screen here. createDefaultIntent then falls back to the dashboard.
     */
    public static Activity getActivityClassByFeatureKey(Feature feature) {
        try {
            switch (feature) {
                case App:
                    return null;
                case SubMenu:
                    return new SubMenuActivity();
                case Lens:
                    return null;
                case GroupedTable_App:
                    return new GroupedTableAppActivity();
                case Branches:
                    return new BranchesActivity();
                case Events:
                    return null;
                case MealOfTheDay:
                    return null;
                case Recipes:
                    return null;
                case ShoppingList:
                    return new ShoppingListFragmentActivity();
                case Barcode_Poster:
                    return null;
                case Flyer:
                    return new FlyerActivity();
                case GroupedTable_Recipe:
                    return null;
                case Beacons:
                    return null;
                case WebApp:
                    return new WebAppActivity();
                case GroupedTable_Web:
                    return new GroupedTableWebActivity();
                case Branch:
                    return new BranchesDetailActivity();
                case Dashboard:
                    return new DashboardActivity();
                case LegalNotice:
                    return new ImpressumActivity();
                case Chat:
                    return new ChatsActivity();
                case Contacts:
                    return new ContactsActivity();
                case AskTheExpert:
                    return new AskTheExpertListActivity();
                case AskTheExpertDashboard:
                    if(App.getInstance().kioskModeActive){
                        return new AskTheExpertDashboardListActivity();
                    }
                case Agenda:
                    return new AgendaActivity();
                case Lexicon:
                    return new LexiconActivity();
                case ScanGo:
                    return new StartCodeScannerActivity();
                case Networking:
                    // The networking feature uses its own ContactsActivity. It is written fully
                    // qualified because the contacts package's class of the same simple name is
                    // imported.
                    return new de.rennemex.mlfbase.features.networking.ContactsActivity();
                case Settings:
                    // In kiosk mode Settings resolves to PinActivity instead of SettingsActivity.
                    return (App.getInstance().kioskModeActive) ?  new PinActivity() : new SettingsActivity();
                case Offers:
                    return new OffersActivity();
                case FilteredList_Article:
                    return new FilteredListArticleActivity();

            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The article number is used only for Agenda. The feature name is used only for Agenda and
     * Lexicon, whose choice depends on config and cached data.
     */
    public static Activity getDetailActivity(Feature feature, String featureName, String artNumber) {
        try {
            switch (feature) {
                case Branches:
                    return new BranchesDetailActivity();

                case AskTheExpert:
                    return new AskTheExpertDetailActivity();

                case GroupedTable_Web:
                    // Web grouped-table items open in WebAppActivity, and
                    // AccessControlIntentCreator adds their URL and title extras.
                    return new WebAppActivity();

                case Networking:
                    // The networking detail uses ContactActivity, not the networking
                    // ContactsActivity used for its main screen.
                    return new ContactActivity();

                case Contacts:
                    return new ContactsDetailActivity();

                case AskTheExpertDashboard:
                    if(App.getInstance().kioskModeActive) return new AskTheExpertDashboardDetailActivity();

                case Agenda: {
                    // The agenda item must be in the cache, agenda details must be enabled in
                    // config, and the mapped item must allow details. Presentations then get the
                    // presentation detail screen and all other items the event one.
                    JsonArray itemArray = CacheUtil.getFeatureOrNull(Feature.Agenda, featureName);
                    JsonObject item = (!TextUtils.isEmpty(artNumber)) ? JsonUtils.findItemByArticleNumber(itemArray, artNumber) : null;
                    if (item != null) {
                        AgendaConfig agendaConfig = new AgendaConfig(featureName);
                        if (agendaConfig.isDetailsEnabled()) {
                            AgendaItem agendaItem = AgendaUtils.mapJsonToItem(item, agendaConfig);
                            if (agendaItem != null && agendaItem.isDetailsEnabled()) {
                                if (agendaItem.isPresentation()) return new AgendaPresentationDetailActivity();
                                else return new AgendaEventDetailActivity();

                            }
                        }
                    }
                    // no agenda detail found: the caller opens the agenda itself
                    return null;
                }
                case Lexicon:
                    LexiconConfig config = new LexiconConfig(featureName);
                    // With live info enabled the detail is a web page, matching the URL that
                    // AccessControlIntentCreator builds for Lexicon.
                    if(config.isDetailsUseLiveInfo()) return new WebAppActivity();
                    return new LexiconDetailActivity();

                // Features without a detail screen return null, so createIntent opens the default
                // screen with the article number.
                default:
                    return null;
            }

        } catch (Exception ex) {
            return null;
        }
    }
}
