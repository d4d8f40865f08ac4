/*
 * Stores and reads contact rows through the app's DAO session, converts between the VCard transfer
 * object and the stored VCardsModel, formats display names and seeds demo data. Each DAO call is
 * wrapped so that a failure comes back as -1, null, false or an empty list instead of an
 * exception. The duplicate check in insertContact(VCard, String) and both getContact overloads
 * search only rows whose IsContact flag is true, through getAllContacts(). The user's own entry is
 * a row with IsMe set. getSortedContacts puts it first, and insertMyContactIfNotExists in
 * NetworkingHelper creates it through the two insert...MeContact helpers.
 */
package de.rennemex.mlfbase.utility.networking;

import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.VCardsModel;
import de.rennemex.mlfbase.VCardsModelDao;
import de.rennemex.mlfbase.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class DataManager {
    // region CRUD
    public static long insertContact(VCardsModel model) {
        try {
            // Returns the row id the DAO assigns to the new row. Any exception is printed and
            // turned into -1, so callers must check for a negative result.
            return App.getInstance().getDaoSession().getVCardsModelDao().insert(model);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1L;
    }

    /**
     * Inserts only when no contact row with the same UserId and OwnerId exists; otherwise it
     * returns the existing row's id, so the same card added twice keeps one row. If the lookup
     * fails, getContact yields null and the insert is attempted anyway.
     */
    public static long insertContact(VCard vCard, String ownerId) {
        var contact = getContact(vCard.UserId, ownerId);
        if (contact != null) {
            return contact.getId();
        }
        try {
            var model = mapToModel(vCard, ownerId);
            return App.getInstance().getDaoSession().getVCardsModelDao().insert(model);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1L;
    }

    /**
     * Unlike getContact, this query does not filter on IsContact, so a matching row with IsContact
     * false still counts. Any DAO failure also yields false.
     */
    public static boolean isContactExists(String userId, String ownerId) {
        try {
            // Throws when no matching contact exists
            App.getInstance().getDaoSession().getVCardsModelDao().queryBuilder()
                    .where(VCardsModelDao.Properties.UserId.eq(userId))
                    .where(VCardsModelDao.Properties.OwnerId.eq(ownerId))
                    .list()
                    .get(0)
                    .getImageId();
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the card fields into a new unsaved model, with no id and no Created time. It marks
     * the model as a non-favourite contact that is not the user's own entry; callers that need the
     * IsMe flag override it after mapping. SecondName maps to Name and Org maps to Organization.
     */
    public static VCardsModel mapToModel(VCard vCard, String ownerId) {
        var model = new VCardsModel();
        model.setFirstName(vCard.FirstName);
        model.setName(vCard.SecondName);
        model.setNamePrefix(vCard.NamePrefix);
        model.setJobTitle(vCard.JobTitle);
        model.setOrganization(vCard.Org);
        model.setPhone(vCard.Tel);
        model.setEmail(vCard.Email);
        model.setNote(vCard.Note);
        model.setOwnerId(ownerId);
        model.setUserId(vCard.UserId);
        model.setImageId(vCard.ImageId);
        model.setIsFavorite(false);
        model.setIsContact(true);
        model.setIsMe(false);

        return model;
    }

    /**
     * Copies in the reverse direction and also derives the FN (formatted name) and N (structured
     * name) values, which the stored model does not hold.
     */
    public static VCard mapToModelForBuildingQRCode(VCardsModel vCard) {
        var model = new VCard();
        model.FirstName = vCard.getFirstName();
        model.SecondName = vCard.getName();
        model.NamePrefix = vCard.getNamePrefix();
        model.JobTitle = vCard.getJobTitle();
        model.Org = vCard.getOrganization();
        model.Tel = vCard.getPhone();
        model.Email = vCard.getEmail();
        model.Note = vCard.getNote();
        model.UserId = vCard.getUserId();
        model.ImageId = vCard.getImageId();

        if (!TextUtils.isEmpty(model.NamePrefix)){
            // With prefix Dr., first name Erik and name Testmann this gives "Dr. Erik Testmann".
            // Trim only strips outer blanks, so an empty middle part leaves a double space inside.
            model.FN = String.format("%s %s %s", model.NamePrefix, model.FirstName, model.SecondName).trim();
        } else {
            model.FN = String.format("%s %s", model.FirstName, model.SecondName).trim();
        }

        if (!TextUtils.isEmpty(model.NamePrefix)){
            // Fields follow the vCard N order family;given;additional;prefix;suffix, so the
            // example above gives "Testmann;Erik;;Dr.;". Without a prefix the same card gives
            // "Testmann;Erik;;;", and all five slots are kept.
            model.N = String.format("%s;%s;;%s;", model.SecondName, model.FirstName, model.NamePrefix).trim();
        } else {
            model.N = String.format("%s;%s;;;", model.SecondName, model.FirstName).trim();
        }
        return model;
    }

    public static void deleteContact(VCardsModel model) {
        try {
            // Deletes by primary key only, so the model must carry the id it got from an insert or
            // a query. Errors are swallowed without any signal to the caller.
            App.getInstance().getDaoSession().getVCardsModelDao().deleteByKey(model.getId());
        } catch (Exception ex) {
        }
    }

    public static void updateContact(VCardsModel model) {
        try {
            // The update matches the row by the model's id. Failures are ignored, so callers
            // cannot tell whether anything was written.
            App.getInstance().getDaoSession().getVCardsModelDao().update(model);
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces the table with demo data. removeAllContacts runs first and deletes the rows of
     * every owner, not just the current one. The generated list is then inserted row by row, and
     * each insert's result is ignored.
     */
    public static void insertTestRandomContacts() {
        var ownerId = NetworkingHelper.getOwnerId();

        removeAllContacts();
        var contacts = createRandomContacts(ownerId);
        for (var item : contacts) {
            insertContact(item);
        }
    }

    public static void removeAllContacts() {
        try {
            App.getInstance().getDaoSession().getVCardsModelDao().deleteAll();
        } catch (Exception ex) {
        }
    }
    // endregion CRUD

    // region get
    public static List<VCardsModel> getAllContacts() {
        // IsContact is the only filter here, so rows of every owner are returned. Both getContact
        // lookups build on this list.
        try {
            return App.getInstance().getDaoSession().getVCardsModelDao().queryBuilder()
                    .where(VCardsModelDao.Properties.IsContact.eq(true))
                    .list();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    public static List<VCardsModel> getAllContacts(String ownerId) {
        try {
            // Filters on owner only, so the owner's rows with IsContact false and the owner's own
            // IsMe row are both included.
            return App.getInstance().getDaoSession().getVCardsModelDao().queryBuilder()
                    .where(VCardsModelDao.Properties.OwnerId.eq(ownerId))
                    .list();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    public static List<VCardsModel> getAllContacts(String ownerId, boolean excludeMe) {
        try {

            var queryBuilder = App.getInstance().getDaoSession().getVCardsModelDao().queryBuilder()
                    .where(VCardsModelDao.Properties.OwnerId.eq(ownerId));
            // Each where call adds another condition, so excludeMe narrows the owner's rows to
            // those whose IsMe is false.
            if (excludeMe) {
                queryBuilder = queryBuilder
                        .where(VCardsModelDao.Properties.IsMe.eq(false));
            }

            return queryBuilder.list();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    public static VCardsModel getContact(long contactId) {
        try {
            // Searches in memory across every owner's contact rows. Optional.get throws when
            // nothing matches, and the catch turns that into null.
            var res = getAllContacts()
                    .stream()
                    .filter(p -> p.getId() == contactId)
                    .findFirst()
                    .get()
                    ;
            return res;
        } catch (Exception ex) {
            return null;
        }
    }

    public static VCardsModel getContact(String userId, String ownerId) {
        try {
            // orElse(null) gives null when nothing matches. Only IsContact rows are searched,
            // which matches the duplicate check in insertContact(VCard, String).
            var res = getAllContacts()
                    .stream()
                    .filter(p -> p.getUserId().equals(userId) && p.getOwnerId().equals(ownerId))
                    .findFirst()
                    .orElse(null)
                    ;
            return res;
        } catch (Exception ex) {
            return null;
        }
    }
    // endregion get

    // region helpers

    /**
     * Отсортированный список. Тот кого isMe ставим первым
     * */
    public static List<VCardsModel> getSortedContacts() {
        try {
            // Uses the owner-filtered overload, so the current owner's rows with IsContact false
            // are listed too. The list returned by the query is sorted in place.
            var items = getAllContacts(NetworkingHelper.getOwnerId());
            items.sort((a, b) -> {
                // A row with IsMe goes ahead of the other row. The rest are ordered by their list
                // line through StringUtils.compareRemovedAccents; for example, "Probe, Dr.Ph.
                // Anna" is compared with "Testmann, Dr. Erik".
                if (a.getIsMe()) {
                    return -1;
                }

                if (b.getIsMe()) {
                    return 1;
                }

                return StringUtils.compareRemovedAccents(formatListItemFistLine(a), formatListItemFistLine(b));
            });

            return items;

        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * No duplicate check is made here, unlike insertContact(VCard, String).
     * insertMyContactIfNotExists checks whether the row exists before it calls this method.
     */
    public static long insertLoggedUserMeContact(VCard vCard, String ownerId) {
        try {
            var model = mapToModel(vCard, ownerId);
            model.setIsMe(true);
            return DataManager.insertContact(model);

        } catch (Exception ex) {
            return -1L;
        }
    }

    public static long insertNotLoggedUserMeContact(String userId) {
        try {
            // Builds a placeholder own-entry row with empty texts whose UserId and OwnerId are
            // both the given id. That is the pair isContactExists(ownerId, ownerId) later looks
            // for, so the placeholder is inserted only once.
            var model = new VCardsModel();
            model.setUserId(userId);
            model.setOwnerId(userId);
            model.setIsContact(true);
            model.setIsFavorite(false);
            model.setFirstName("");
            model.setName("");
            model.setEmail("");
            model.setJobTitle("");
            model.setIsMe(true);
            model.setOrganization("");
            model.setPhone("");
            model.setIsFavorite(false);
            model.setImageId("");
            model.setCreated(System.currentTimeMillis());
            return DataManager.insertContact(model);

        } catch (Exception ex) {
            return -1L;
        }
    }
    // endregion helpers

    // region Create mock data
    private static List<VCardsModel> createRandomContacts(String ownerId) {
        // Returns 7 fixed entries followed by 10 generated ones, 17 rows in all.
        var list = new ArrayList<VCardsModel>();

        var model = new VCardsModel();
        model.setUserId("DemoMemberAlpha12");
        model.setOwnerId(ownerId);
        model.setIsContact(true);
        model.setFirstName("Max");
        model.setName("Mustermann");
        model.setEmail("max@mail.example");
        model.setJobTitle("Entwickler");
        // This entry has IsMe set but a UserId different from the owner id. It sorts first in
        // getSortedContacts, but isContactExists(ownerId, ownerId) does not match it.
        model.setIsMe(true);
        model.setOrganization("UNO");
        model.setPhone("+49 0100000-0001");
        model.setIsFavorite(false);
        model.setImageId("dummy");
        model.setCreated(System.currentTimeMillis());
        list.add(model);

        // This entry uses its own fixed owner id. Queries filtered by the current owner do not
        // return it, while getAllContacts() without arguments does.
        model = new VCardsModel();
        model.setUserId("DemoMember12");
        model.setOwnerId("DemoMember12-2");
        model.setIsContact(true);
        model.setFirstName("Max-2");
        model.setName("Mustermann-2");
        model.setEmail("max@mail.example");
        model.setJobTitle("Entwicklung");
        model.setIsMe(true);
        model.setOrganization("UNO");
        model.setPhone("+33 000000001");
        model.setIsFavorite(false);
        model.setCreated(System.currentTimeMillis());
        list.add(model);

        model = new VCardsModel();
        model.setUserId("ArticleNr_Paul_54");
        model.setOwnerId(ownerId);
        model.setIsContact(true);
        model.setFirstName("Paul");
        model.setName("Beispiel");
        model.setEmail("pb@mail.example");
        model.setJobTitle("Entwicklung");
        model.setIsMe(false);
        model.setOrganization("Musterwerke Beispielstadt");
        model.setPhone("+33 000000002");
        model.setIsFavorite(false);
        model.setImageId("ChatPaul");
        model.setCreated(System.currentTimeMillis());
        list.add(model);

        model = new VCardsModel();
        model.setUserId("ArticleNr_Anna_Probe_23");
        model.setOwnerId(ownerId);
        model.setIsContact(true);
        model.setFirstName("Anna");
        model.setName("Probe");
        model.setNamePrefix("Dr.Ph.");
        model.setEmail("anna.probe@mail.example");
        model.setJobTitle("Abteilungsleiterin");
        model.setIsMe(false);
        model.setOrganization("UNO");
        model.setPhone("0000-0000-0003");
        model.setIsFavorite(true);
        model.setNote("Anna schickt bald Lena zu uns, um Lena Peter helfen könnte");
        model.setCreated(System.currentTimeMillis());
        list.add(model);

        model = new VCardsModel();
        model.setUserId("ArticleNr_Erik_Testmann_23");
        model.setOwnerId(ownerId);
        model.setIsContact(true);
        model.setFirstName("Erik");
        model.setName("Testmann");
        model.setNamePrefix("Dr.");
        model.setEmail("erik@mail.example");
        model.setJobTitle("Sytem-Integrator");
        model.setIsMe(false);
        model.setOrganization("Musterfirma GmbH");
        model.setIsFavorite(false);
        model.setNote("Ich komme aus dem Urlaub am 4.9.2023. Kann sein, dass es eine zweite Zeile ist...");
        model.setCreated(System.currentTimeMillis());
        list.add(model);

        model = new VCardsModel();
        model.setUserId("ArticleNr_Peter_Demo_23");
        model.setOwnerId(ownerId);
        model.setIsContact(true);
        model.setFirstName("Peter");
        model.setName("Demo");
        model.setEmail("peter.demo@mail.example");
        model.setIsMe(false);
        model.setOrganization("WHO");
        model.setIsFavorite(true);
        model.setCreated(System.currentTimeMillis());
        list.add(model);

        model = new VCardsModel();
        model.setUserId("ArticleNr_Kein_Konatkt_23-1");
        model.setOwnerId(ownerId);
        // IsContact false keeps this row out of getAllContacts() and both getContact lookups.
        // getAllContacts(ownerId) and getSortedContacts still list it.
        model.setIsContact(false);
        model.setFirstName("Kein");
        model.setName("Kontakt");
        model.setEmail("kk@mail.example");
        model.setIsMe(false);
        model.setOrganization("Musterwerke Beispielstadt");
        model.setIsFavorite(true);
        model.setCreated(System.currentTimeMillis());
        list.add(model);

        // Create random data
        for (int i = 0; i < 10; i++) {
            list.add(generateRandomContact(ownerId));
        }

        return list;
    }


    /**
     * One random UUID string fills the user id suffix, first name, job title and phone, so every
     * generated row has a distinct UserId.
     */
    private static VCardsModel generateRandomContact(String ownerId) {
        var model = new VCardsModel();
        var guid = UUID.randomUUID().toString();
        model.setUserId("ArticleNr_" + guid);
        model.setOwnerId(ownerId);
        model.setIsContact(true);
        model.setFirstName(guid);
        // The random leading letter spreads the generated surnames over the alphabet instead of
        // letting them start with a UUID hex character.
        model.setName(getRandomChar() + guid);
        model.setEmail("guid@mail.example");
        model.setJobTitle("Job_" + guid);
        model.setIsMe(false);
        model.setOrganization("Beispiel Chemie");
        model.setPhone(guid);
        model.setIsFavorite(false);
        model.setCreated(System.currentTimeMillis());
        return model;
    }

    private static String getRandomChar() {
        var str = "";
        var chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ";
        // nextInt(length) picks an index from 0 to 28 over the 29 letters, so each umlaut is as
        // likely as any other letter. A new Random is created on every call.
        var randOne = new Random().nextInt(chars.length());
        str += chars.charAt(randOne);
        return str;
    }

    // endregion

    // region Search helpers

    public static String formatListItemFistLine(VCardsModel item) {
        // Builds the list's first line surname first: "Testmann, Dr. Erik" with a prefix, or
        // "Beispiel, Paul" without one. When both names are empty it returns a single space, so
        // the result is never empty. When only the surname is set, trim removes the trailing blank
        // and leaves "Beispiel,".
        if (TextUtils.isEmpty(item.getName()) && TextUtils.isEmpty(item.getFirstName())) {
            return " ";
        } else {
            if (!TextUtils.isEmpty(item.getNamePrefix())) {
                return String.format("%s, %s %s", item.getName(), item.getNamePrefix(), item.getFirstName()).trim();
            }

            return String.format("%s, %s", item.getName(), item.getFirstName()).trim();
        }
    }

    /**
     * The detail heading puts the given name first, for example "Dr. Erik Testmann", in the same
     * order as FN in mapToModelForBuildingQRCode.
     */
    public static String formatDetailPageName(VCardsModel item) {
        if (!TextUtils.isEmpty(item.getNamePrefix())) {
            return String.format("%s %s %s", item.getNamePrefix(), item.getFirstName(), item.getName()).trim();
        }

        return String.format("%s %s", item.getFirstName(), item.getName()).trim();
    }

    // endregion
}
