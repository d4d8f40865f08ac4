/*
 * Names every feature type the app knows and marks six of them as deactivated, checked by name.
 */
package de.rennemex.mlfbase.types;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public enum Feature {
    App,
    Settings,
    FilteredList_Article,
    Offers,
    SubMenu,
    Lens,
    GroupedTable_App,
    Branches,
    Events,
    MealOfTheDay,
    Recipes,
    ShoppingList,
    Barcode_Poster,
    Flyer,
    GroupedTable_Recipe,
    Beacons,
    WebApp,
    GroupedTable_Web,
    GoogleAnalytics,
    Kiosk,
    ArticleDetail,
    User,
    Branch,
    Dashboard,
    LegalNotice,
    Email,
    Chat,
    Contacts,
    SlideInMenu,
    AskTheExpert,
    AskTheExpertDashboard,
    Agenda,
    Tracks,
    Rooms,
    Lexicon,
    ScanGo,
    Ads,
    AuthOidc,
    Login,
    Logout,
    Networking;


    /**
     * Holds constant names rather than constants, so lookups compare exact, case-sensitive
     * strings: "Lens" is deactivated and "lens" is not.
     */
    static List<String> deactivated = Arrays.asList(Lens.name(),
            MealOfTheDay.name(),
            Recipes.name(),
            Barcode_Poster.name(),
            GroupedTable_Recipe.name(),
            Events.name());

    public static boolean isDeactivated(String featureName){
        // A null or empty name counts as deactivated, so callers need no separate check for it.
        if(TextUtils.isEmpty(featureName)) return true;
        return deactivated.contains(featureName);
    }
}
