/*
 * Records that an ad article of a feature was just shown. Every stored row of that feature first
 * loses its last-displayed mark. The row for this article, existing or new, then gets the mark
 * along with the earliest time the ad may appear again.
 */
package de.rennemex.mlfbase.utility;

import de.rennemex.mlfbase.AdvertisingModel;
import de.rennemex.mlfbase.AdvertisingModelDao;
import de.rennemex.mlfbase.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AdsUtils {

    public static void updateAdvertisingModel(String featureName, String articleNumber, int globalDelay) {
        List<AdvertisingModel> dbAdvertisingModels = new ArrayList<>();

        try {
            // A failing query is ignored and leaves the list empty, so a new row is inserted
            // below.
            dbAdvertisingModels = App.getInstance().getDaoSession().getAdvertisingModelDao().queryBuilder().where(AdvertisingModelDao.Properties.FeatureName.eq(featureName)).list();
        } catch (Exception ex) {
        }

        AdvertisingModel adModel = null;

        if (!CollectionUtils.isEmpty(dbAdvertisingModels)) {
            for (int i = 0; i < dbAdvertisingModels.size(); i++) {
                AdvertisingModel loopEntity = dbAdvertisingModels.get(i);

                // The matching row may be cleared and saved here, then marked again and saved
                // below.
                if (loopEntity.getIsLastDisplayed()) {
                    loopEntity.setIsLastDisplayed(false);
                    App.getInstance().getDaoSession().getAdvertisingModelDao().update(loopEntity);
                }
                // If several rows share the article number, the last one in the list is kept.
                if (loopEntity.getArticleNumber().equals(articleNumber)) {
                    adModel = loopEntity;
                }
            }
        }

        // globalDelay is in minutes, so a value of 5 gives now plus 300000 ms.
        long nextDisplay = System.currentTimeMillis() + (globalDelay * 60 * 1000);
        Logger.LogDebug("----- Display " + articleNumber + " no earlier than " + new SimpleDateFormat("HH:mm:ss").format(nextDisplay));

        if (adModel == null) {
            AdvertisingModel advertisingModel = new AdvertisingModel();
            advertisingModel.setArticleNumber(articleNumber);
            advertisingModel.setFeatureName(featureName);
            advertisingModel.setIsLastDisplayed(true);
            advertisingModel.setNextDisplay(nextDisplay);
            App.getInstance().getDaoSession().getAdvertisingModelDao().insert(advertisingModel);
        } else {
            adModel.setIsLastDisplayed(true);
            adModel.setNextDisplay(nextDisplay);
            App.getInstance().getDaoSession().getAdvertisingModelDao().update(adModel);
        }
    }

}
