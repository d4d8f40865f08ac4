/*
 * Robolectric tests of the DAO session that App.getInstance() gives: rows are written through the
 * DAOs and read back by query, checking that cache rows are told apart by feature type and name
 * and that boolean columns keep their values.
 */
package de.rennemex.mlfbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The database that the App opens at its start.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    @Test
    public void cacheRowIsFoundAgainByTypeAndName() {
        CacheModelDao dao = App.getInstance().getDaoSession().getCacheModelDao();
        CacheModel row = new CacheModel();
        row.setFeatureName("Lexikon");
        row.setFeatureType("Lexicon");
        row.setCategory("");
        row.setValue("{\"articles\":[]}");
        row.setPriority(720);
        row.setUpdateDate(0L);
        dao.insert(row);
        CacheModel other = new CacheModel();
        other.setFeatureName("Lexikon");
        other.setFeatureType("Contacts");
        // Same feature name, other type: the query below must leave this row out, so exactly one
        // row matches.
        dao.insert(other);

        // Both conditions are joined with AND; filtering by name alone would find two rows.
        List<CacheModel> found = dao.queryBuilder()
                .where(CacheModelDao.Properties.FeatureType.eq("Lexicon"))
                .where(CacheModelDao.Properties.FeatureName.eq("Lexikon")).list();
        assertEquals(1, found.size());
        assertEquals("{\"articles\":[]}", found.get(0).getValue());
        assertEquals(Integer.valueOf(720), found.get(0).getPriority());
    }

    @Test
    public void booleansRoundTripAndNewCardsDefaultToFalse() {
        ChatModelDao dao = App.getInstance().getDaoSession().getChatModelDao();
        ChatModel message = new ChatModel();
        message.setMessageId(7);
        message.setIsMe(false);
        message.setIsUnread(true);
        dao.insert(message);
        // unique() expects at most one match; only this message is unread.
        ChatModel read = dao.queryBuilder().where(ChatModelDao.Properties.IsUnread.eq(true)).unique();
        assertFalse(read.getIsMe());
        assertTrue(read.getIsUnread());

        // A card never saved still reports false for both flags, not null.
        VCardsModel card = new VCardsModel();
        assertFalse(card.getIsMe());
        assertFalse(card.getIsFavorite());
    }
}
