/*
 * Builds the Intents that open feature screens: an email chooser, a chat login detour through the
 * contacts screen, and for other features an item detail screen, the feature's default screen or a
 * no-data screen. createIntent makes the choice by asking AppRouter which activity fits, and it
 * uses only the class of the returned instance. Detail intents need the feature's items in
 * CacheUtil. Several per-feature config checks can turn a detail intent back into null, which
 * createIntent then replaces with a fallback.
 */
package de.rennemex.mlfbase.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.features.contacts.ContactsActivity;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.generic.NoDataActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.config.LexiconConfig;

public class AccessControlIntentCreator {
    /**
     * With a recipient, a single message is addressed to it. Without one, ACTION_SEND
     * leaves addressing to the user. Subject and body are null when not configured.
     */
    public static Intent createEmailIntent(String featureName) {
        ConfigModule emailCfg = PEConfigReader.getModuleByString(featureName);
         // A non-empty Recipient picks the addressed variant. Both variants read their fields from
         // the module that PEConfigReader returns for the feature name.
         if (!TextUtils.isEmpty(emailCfg.getString("Recipient"))) {
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // message/rfc822 declares the payload as an email message, whereas the branch without
            // a recipient uses text/plain.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailCfg.getString("Recipient")});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailCfg.getString("Subject"));
            emailIntent.putExtra(Intent.EXTRA_TEXT, HtmlUtil.fromHtml(emailCfg.getString("Body")));
            return Intent.createChooser(emailIntent, emailCfg.getString("Title"));
        } else {
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailCfg.getString("Subject"));
            emailIntent.putExtra(Intent.EXTRA_TEXT, HtmlUtil.fromHtml(emailCfg.getString("Body")));
            return Intent.createChooser(emailIntent, emailCfg.getString("Title"));
        }
    }

    /**
     * Example: for Branches with article "A1" in the cache, the result opens
     * BranchesDetailActivity. If A1 is not cached, the result opens the default screen without an
     * article number when defaultIntentOnFailure is true, and the no-data screen otherwise. Every
     * path ends in a non-null intent, because createDefaultIntent and createNoDataIntent never
     * return null.
     */
    public static Intent createIntent(Feature feature, String featureName,  String articleNumber, boolean defaultIntentOnFailure) {
        Intent ret = null;

        if(!TextUtils.isEmpty(articleNumber)) {
            Activity detailActivity = AppRouter.getDetailActivity(feature, featureName, articleNumber);
            if (detailActivity != null) {
                ret = createDetailActivityIntent(feature,featureName, articleNumber, detailActivity.getClass());
                if(ret == null){
                    if(defaultIntentOnFailure)  ret = createDefaultIntent(feature,featureName,null);
                    else ret = createNoDataIntent(featureName);
                }
            }
        }
        // This is also reached when the article number is empty or the feature has no detail
        // activity. In those cases the article number, if any, is forwarded to the default screen.
        if(ret == null )ret = createDefaultIntent(feature,featureName,articleNumber);
        return ret;
    }

    /**
     * Opens the contacts screen in chat mode and stores the original target under the AFTER_LOGIN
     * keys. Unlike the other builders, it uses the caller's context rather than the App instance.
     */
    public static Intent createChatAuthenticationIntent(Context context,  String featureName,  String articleNumber) {
        Intent contactsActivityIntent = new Intent(context, ContactsActivity.class);
        contactsActivityIntent.putExtra("IS_CHAT", true);
        contactsActivityIntent.putExtra("CALLER_FEATURENAME_AFTER_LOGIN", featureName);
        contactsActivityIntent.putExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN", articleNumber);
        contactsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return contactsActivityIntent;
    }

    /**
     * Returns null when the article number is empty, the feature's items are not cached, the
     * article is not among them, or a feature-specific check below fails.
     */
    private static Intent createDetailActivityIntent(Feature feature, String featureName, String articleNumber,Class DetailActivityClass){
        Intent ret = null;
        if(TextUtils.isEmpty(articleNumber)) return ret;

        JsonArray itemsArray = CacheUtil.getFeatureOrNull(feature, featureName);
        if (itemsArray != null) {
            int itemIdx = JsonUtils.findItemIndexByArticleNumber(itemsArray,articleNumber);

            // A negative index means the article was not found. The found item's index and
            // ArticleGuid become the common extras.
            if(itemIdx > -1){
                ret = new Intent(App.getInstance(), DetailActivityClass);
                ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ret.putExtra("SELECTEDINDEX", itemIdx);
                ret.putExtra("ARTICLEGUID",itemsArray.get(itemIdx).getAsJsonObject().get("ArticleGuid").getAsString());
                ret.putExtra("CALLER_FEATURENAME", featureName);

                switch (feature){
                    case GroupedTable_Web:
                        ConfigModule groupedTableWebConfig = PEConfigReader.getModuleByString(featureName);
                        // The config's UrlField names the item field that holds the URL, and an
                        // empty URL discards the whole intent. The title comes from ListTextField
                        // when that key exists, else from ItemTextField, with an empty string as
                        // default.
                        String url = itemsArray.get(itemIdx).getAsJsonObject().get(groupedTableWebConfig.getString("UrlField")).getAsString();
                        if(TextUtils.isEmpty(url)){
                            ret = null;
                        }else{
                            ret.putExtra("URL",url);
                            ret.putExtra("TITLE", JsonUtils.getString(itemsArray, itemIdx, groupedTableWebConfig.getString(groupedTableWebConfig.hasKey("ListTextField") ? "ListTextField" : "ItemTextField"), ""));}
                        break;
                    case Offers:
                        ConfigModule module = PEConfigReader.getModuleByString(featureName);
                        // Offers open details only when DetailsEnabled is set. A missing key reads
                        // as false, so the intent is dropped.
                        boolean isDetailsEnabled = module.getBool("DetailsEnabled");
                        if(isDetailsEnabled) {
                            ret.putExtra("CALLER_FEATURETYPE", Feature.Offers.name());
                            ret.putExtra("SHOPPINGLISTORIGIN", Feature.Offers.name());
                        } else ret = null;
                        break;
                    case Lexicon:
                        LexiconConfig lexiconConfig = new LexiconConfig(featureName);
                        if(lexiconConfig.isDetailsUseLiveInfo()){
                            // A configured size of zero or less falls back to the display size, so
                            // a width of 0 uses App's DisplayWidth.
                            String url_livinfo = PEModulesUrlHelper.getImageUrlForPELiveInfoService(lexiconConfig.getLiveInfoService(), JsonUtils.getArticleGuid(itemsArray,itemIdx),lexiconConfig.getLiveInfoTemplate(),lexiconConfig.getLiveInfoWidth() > 0 ? lexiconConfig.getLiveInfoWidth() : App.getInstance().DisplayWidth,lexiconConfig.getLiveInfoHeight() > 0 ? lexiconConfig.getLiveInfoHeight() : App.getInstance().DisplayHeight);
                            ret.putExtra("TITLE",lexiconConfig.getTitle());
                            ret.putExtra("URL",url_livinfo);
                        }
                        break;
                    // Other features keep only the common extras.
                    default:
                        break;
                }

            }
        } return ret;
    }

    private static Intent createDefaultIntent(Feature feature,String featureName,  String articleNumber) {
        Activity mActivity = AppRouter.getActivityClassByFeatureKey(feature);
        // AppRouter returns null for features without a screen, such as App or Lens. The user is
        // then sent to the dashboard under the first configured Dashboard feature name.
        if(mActivity == null){
            Logger.LogError(String.format("Activity for feature '%s' in createDefaultIntent() not found:",featureName));
            Intent ret = new Intent(App.getInstance(), DashboardActivity.class);
            ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ret.putExtra("CALLER_FEATURENAME", PEConfigReader.getFirstFeatureName(Feature.Dashboard));
            return ret;
        }else{
            Intent ret =  new Intent(App.getInstance(), mActivity.getClass());
            ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ret.putExtra("CALLER_FEATURENAME", featureName);
            if(!TextUtils.isEmpty(articleNumber)) ret.putExtra("ARTICLENUMBER", articleNumber);
            // In kiosk mode AppRouter resolves Settings to PinActivity, and this extra travels
            // with that intent.
            if(feature == Feature.Settings && App.getInstance().kioskModeActive) ret.putExtra("openRegularSettings", false);
            return ret;
        }
    }

    private static Intent createNoDataIntent( String featureName) {

        Intent ret = new Intent(App.getInstance(), NoDataActivity.class);
        ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ret.putExtra("CALLER_FEATURENAME", featureName);
        return ret;
    }
}
