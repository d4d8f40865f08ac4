/*
 * Reads PEConfigReader.allModules and makes a PEModuleRequestItem for each module with a non-empty
 * PeApiUrl. Each item carries the feature name, the type name, Category (empty when absent) and a
 * GetArticles URL. After the loop the Dashboard module, with its kiosk prefix where needed, adds
 * one AppBanner item. This happens when BannerUseArticles is true and it has a PeApiUrl, and uses
 * BannerArticleService and BannerCategory.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.types.PEModuleRequestItem;

/**
 * The data requests of the configuration: one for each module that names an article service
 * (PeApiUrl), and the dashboard banner (category AppBanner) when it shows articles.
 */
public class PEModulesUrlGenerator {

    public List<PEModuleRequestItem> getAllRequestItems() {
        List<PEModuleRequestItem> items = new ArrayList<>();
        // Its result is not kept; the call comes before the static allModules list is read.
        PEConfigReader.getInstance(false);
        // A name is recorded only after its URL passed the empty check. So a repeated feature
        // yields one item, but a later entry may still be used when an earlier one had no URL.
        List<String> seen = new ArrayList<>();
        for (PEConfigReader.ACKFeaturePair pair : PEConfigReader.allModules) {
            ConfigModule module = PEConfigReader.getModuleByString(pair.FeatureName);
            if (module == null || seen.contains(pair.FeatureName) || !module.hasKey("PeApiUrl")) {
                continue;
            }
            String peApiUrl = module.getString("PeApiUrl");
            if (TextUtils.isEmpty(peApiUrl)) {
                continue;
            }
            seen.add(pair.FeatureName);
            String category = module.hasKey("Category") ? module.getString("Category") : "";
            String articleService = module.hasKey("ArticleService") ? module.getString("ArticleService") : null;
            items.add(new PEModuleRequestItem(pair.FeatureName, pair.FeatureType.name(), category,
                    PEModulesUrlHelper.GetArticles(peApiUrl, articleService, category)));
        }
        // Added apart from the loop, so a Dashboard with its own PeApiUrl gives two items: one
        // with its Category and one as AppBanner.
        String dashboard = PEConfigReader.addKioskPrefixIfNeed("Dashboard");
        ConfigModule dashboardModule = PEConfigReader.getModuleByString(dashboard);
        if (dashboardModule != null && dashboardModule.getBoolOrDefault("BannerUseArticles")
                && dashboardModule.hasKey("PeApiUrl")) {
            items.add(new PEModuleRequestItem(dashboard, Feature.Dashboard.name(), "AppBanner",
                    PEModulesUrlHelper.GetArticles(dashboardModule.getString("PeApiUrl"),
                            dashboardModule.hasKey("BannerArticleService") ? dashboardModule.getString("BannerArticleService") : null,
                            dashboardModule.hasKey("BannerCategory") ? dashboardModule.getString("BannerCategory") : "")));
        }
        return items;
    }
}
