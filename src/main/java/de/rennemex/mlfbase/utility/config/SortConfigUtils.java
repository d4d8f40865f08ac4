/*
 * Resolves the sort field and sort order for a feature by choosing, per Feature value, which key
 * to read from the target module, or from DashboardConfig for Dashboard. String overloads convert
 * the name to a Feature first and delegate. Every path turns failure into null, so callers get a
 * configured string or null and never an exception.
 */
package de.rennemex.mlfbase.utility.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class SortConfigUtils {

    @Nullable
    public static String getSortField(@NonNull Feature feature, @Nullable String targetModule) {
        // The try wraps the whole switch, so any exception from the module lookup or key read ends
        // in null instead of reaching the caller.
        try {
            switch (feature) {
                case Dashboard:
                    // Dashboard reads DashboardConfig and ignores targetModule.
                    return DashboardConfig.getBannerSortField();
                case AskTheExpert:
                case AskTheExpertDashboard:
                case Agenda:
                case Lexicon:
                    return PEConfigReader.getModuleByString(targetModule).getString(
                            "ListSortField");
                case Branches:
                case Flyer:
                    // Branches and Flyer use the key Sortierschluessel, not one of the English key
                    // names.
                    return PEConfigReader.getModuleByString(targetModule).getString(
                            "Sortierschluessel");
                case Ads:
                    return PEConfigReader.getModuleByString(targetModule).getString(
                            "SortField");
                case GroupedTable_App:
                case GroupedTable_Web:
                case FilteredList_Article:
                case Contacts:
                case Offers:
                    return PEConfigReader.getModuleByString(targetModule).getString(
                            "ItemSortField");
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static String getSortOrder(@NonNull Feature feature, @Nullable String targetModule) {
        try {
            // Fewer features have an order than a field: Agenda, Lexicon, Flyer, Contacts and
            // others fall to default and get null even when they have a sort field.
            switch (feature) {
                case Dashboard:
                    return DashboardConfig.getBannerSortOrder();
                case Ads:
                    return PEConfigReader.getModuleByString(targetModule).getString(
                            "SortOrder");
                case GroupedTable_App:
                case GroupedTable_Web:
                    return PEConfigReader.getModuleByString(targetModule).getString(
                            "ItemSortOrder");
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static String getSortField(@NonNull String feature, @Nullable String targetModule) {
        Feature featureByString;
        try {
            // valueOf needs the exact constant name: "Flyer" maps to Feature.Flyer and then to the
            // Sortierschluessel key, while "flyer" or a null string throws and yields null.
            featureByString = Feature.valueOf(feature);
        } catch (Exception e) {
            return null;
        }
        return getSortField(featureByString, targetModule);
    }

    @Nullable
    public static String getSortOrder(@NonNull String feature, @Nullable String targetModule) {
        Feature featureByString;
        try {
            featureByString = Feature.valueOf(feature);
        } catch (Exception e) {
            return null;
        }
        return getSortOrder(featureByString, targetModule);
    }
}
