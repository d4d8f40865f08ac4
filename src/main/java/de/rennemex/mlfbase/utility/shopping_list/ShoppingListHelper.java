package de.rennemex.mlfbase.utility.shopping_list;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ShoppingListV2Model;
import de.rennemex.mlfbase.ShoppingListV2ModelDao;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.ShoppingListConfig;

/**
 * Rules of the shopping list: at most CheckedMaxCount ticked entries, look-ups by article guid,
 * the article of a scanned EAN.
 */
public class ShoppingListHelper {
    private final ShoppingListConfig config;

    public ShoppingListHelper(String featureName) {
        config = new ShoppingListConfig(featureName);
    }

    private static ShoppingListV2ModelDao dao() {
        return App.getInstance().getDaoSession().getShoppingListV2ModelDao();
    }

    private static List<ShoppingListV2Model> checkedItems() {
        return dao().queryBuilder().where(ShoppingListV2ModelDao.Properties.Checked.eq(true))
                .orderAsc(ShoppingListV2ModelDao.Properties.Timestamp).list();
    }

    /** True when as many entries are ticked as the module allows (none when it sets no limit). */
    public boolean isCheckedMaxCountAchieved() {
        int max = config.getCheckedMaxCount();
        return max > 0 && checkedItems().size() >= max;
    }

    /** Drops the ticked entry that was ticked first. */
    public void deleteOldestCheckedItem() {
        List<ShoppingListV2Model> checked = checkedItems();
        if (!checked.isEmpty()) {
            dao().delete(checked.get(0));
        }
    }

    public static ShoppingListV2Model getShoppingListItemByArticleGuid(String articleGuid) {
        List<ShoppingListV2Model> items = dao().queryBuilder()
                .where(ShoppingListV2ModelDao.Properties.ArticleGuid.eq(articleGuid)).list();
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The first article of the look-up, with its name from nameField; null when there is none.
     */
    public static ShoppingListArticleDto parseSingleArticle(JsonArray articles, String ean, String nameField) {
        if (articles == null || articles.size() == 0) {
            return null;
        }
        JsonObject article = articles.get(0).getAsJsonObject();
        return new ShoppingListArticleDto(JsonUtils.getString(article, nameField, null), ean);
    }
}
