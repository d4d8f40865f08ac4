/*
 * Exercises the agenda of the sample congress opened from its dashboard tile: the day strip, the
 * list for one day, favourites kept across an app restart, the marker of the running talk, the
 * detail screens and the intents they start. Each test starts at the dashboard from the
 * AtDashboard rule, opens the agenda through openAgenda, and reads the shown items through titles
 * or the bound rows through row. TestClockApp pins the agenda's test clock through overridden
 * string resources, and only the test annotated with it runs on that clock. Two tests change the
 * cached data first: one nulls fields of cached articles, the other empties the cache so the
 * agenda has to load it.
 */
package de.rennemex.mlfbase.features.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDetailActivity;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AccessControlIntentCreator;

/**
 * The sample congress (Kongress tile): its days, favourites, the running talk and the details.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
    /**
     * The favourites test replaces the rule's run and dashboard midway to model a restart, so both
     * stay writable.
     */
    @Rule
    public final AppRun.AtDashboard app = new AppRun.AtDashboard();

    /** The app with the agenda's test clock set, as its string resources set it: 11.03.2027 10:00. */
    public static class TestClockApp extends App {
        /**
         * Built on the first call and reused, so every lookup goes through the same overriding
         * instance.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            // The real resources supply assets, display metrics and configuration, so all other
            // lookups give their usual values.
            Resources real = super.getResources();
            if (resources == null) {
                resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    // Only getString(int) is overridden; other accessors read the unchanged values
                    // from the same assets.
                    @Override
                    public String getString(int id) {
                        // The three agenda test strings switch the test clock on and set it to
                        // 11.03.2027 10:00, which falls inside the keynote's 09:30 - 10:30 slot.
                        if (id == R.string.agenda_test_is_active) return "true";
                        if (id == R.string.agenda_test_date) return "11.03.2027";
                        if (id == R.string.agenda_test_time) return "10:00";
                        return real.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    /**
     * Taps the Kongress tile on the rule's dashboard, waits up to ten seconds for the agenda and
     * settles 300 ms so its rows are laid out for row().
     */
    private AgendaActivity openAgenda() throws Exception {
        AppRun.tapTile(app.dashboard, "Kongress");
        AgendaActivity agenda = app.run.follow(AgendaActivity.class, 10_000);
        AppRun.settle(300);
        return agenda;
    }

    /**
     * getList holds only the items shown for the chosen day and filter; getAllAgendaItems, used in
     * the last test, holds every item.
     */
    private static List<String> titles(AgendaActivity agenda) {
        return agenda.adapter.getList().stream().map(AgendaItem::getListText).collect(Collectors.toList());
    }

    /**
     * Returns the bound holder of a row, or null when that position has no view, so the list must
     * be laid out first, as openAgenda does.
     */
    private static RecyclerView.ViewHolder row(AgendaActivity agenda, int position) {
        return agenda.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void dayStripShowsTheCongressDaysAndADayItsItemsInTimeOrderAndTheChosenDayIsKept() throws Exception {
        AgendaActivity agenda = openAgenda();
        List<String> strip = AppRun.visibleTexts(agenda.findViewById(R.id.activity_calendar_container));
        // The strip covers the five days from Wednesday the 10th to Sunday the 14th under one
        // month label.
        assertEquals(List.of("März", "Mi", "10", "Do", "11", "Fr", "12", "Sa", "13", "So", "14"), strip);
        assertFalse("a day without talks can't be chosen", agenda.findViewById(R.id.date1).hasOnClickListeners());
        // The list first shows the day of the keynote, the 11th, with its five items in time
        // order.
        assertEquals(List.of("Begrüßung", "Keynote: Handel im Wandel", "Die frische Theke", "Mittagspause", "Kaffee richtig rösten"), titles(agenda));

        // date3 picks another day, which has two items.
        agenda.findViewById(R.id.date3).performClick();
        assertEquals(List.of("Digitale Kassen", "Abschlussrunde"), titles(agenda));

        // Finishing and reopening shows that the chosen day is kept beyond the activity.
        agenda.finish();
        assertEquals(List.of("Digitale Kassen", "Abschlussrunde"), titles(openAgenda()));
    }

    @Test
    public void aFavouriteIsKeptAcrossARestartAndTheFilterShowsOnlyFavouritesWithTheEvents() throws Exception {
        AgendaActivity agenda = openAgenda();
        // Row 1 is the keynote; it is the only favourite set.
        row(agenda, 1).itemView.findViewById(R.id.favorite).performClick();
        shadowOf(agenda).clickMenuItem(R.id.action_favorites);
        // With the filter on, the favourite keynote stays together with Begrüßung and
        // Mittagspause, the events that the filter keeps listed.
        assertEquals(List.of("Begrüßung", "Keynote: Handel im Wandel", "Mittagspause"), titles(agenda));

        // Closing this run and launching a new one models a restart; the rule's fields are
        // replaced so that openAgenda taps the new dashboard.
        app.run.close();
        app.run = new AppRun();
        app.dashboard = app.run.launchToDashboard();
        agenda = openAgenda();
        // Both the favourite and the switched-on filter survived the restart.
        assertEquals(List.of("Begrüßung", "Keynote: Handel im Wandel", "Mittagspause"), titles(agenda));
        shadowOf(agenda).clickMenuItem(R.id.action_favorites);
        // Switching the filter off again brings back all five items of the day.
        assertEquals(5, titles(agenda).size());
    }

    @Test
    @Config(application = TestClockApp.class)
    public void theRunningTalkIsMarkedNowAndOnlyIt() throws Exception {
        AgendaActivity agenda = openAgenda();
        RecyclerView.ViewHolder keynote = row(agenda, 1);
        // At 10:00 on the 11th the keynote (09:30 - 10:30) is running and shows JETZT, while the
        // next row shows nothing.
        assertEquals("JETZT", ((TextView) keynote.itemView.findViewById(R.id.now_area)).getText().toString());
        assertEquals("", ((TextView) row(agenda, 2).itemView.findViewById(R.id.now_area)).getText().toString());

        // a recycled row of the running talk keeps no "now" for the next one
        agenda.adapter.onBindViewHolder(keynote, 2);
        assertEquals("", ((TextView) keynote.itemView.findViewById(R.id.now_area)).getText().toString());

        // A MenuBuilder lets the create and prepare callbacks run without a toolbar, so the items
        // can be checked directly.
        Menu menu = new MenuBuilder(agenda);
        agenda.onCreateOptionsMenu(menu);
        agenda.onPrepareOptionsMenu(menu);
        // The Jetzt action is visible while a talk is running under the test clock.
        assertTrue(menu.findItem(R.id.action_now).isVisible());
        assertEquals("Jetzt", menu.findItem(R.id.action_now).getTitle().toString());
    }

    @Test
    public void aTalkOpensItsDetailWithTrackRoomSpeakersDocumentsAndTheExpert() throws Exception {
        AgendaActivity agenda = openAgenda();
        // Tapping the keynote's presentation area, not its favourite star, opens the detail.
        row(agenda, 1).itemView.findViewById(R.id.presentation_container).performClick();
        AgendaPresentationDetailActivity detail = app.run.follow(AgendaPresentationDetailActivity.class, 5_000);
        List<String> texts = AppRun.visibleTexts(detail.findViewById(R.id.scrollView));
        // The texts come in screen order: title, date, time, track, room, both description texts
        // joined by a line break, the speakers each with their company, and the documents.
        assertEquals(List.of("Keynote: Handel im Wandel", "11.03.2027", "09:30 - 10:30", "Handel", "Saal A",
                "Wie sich der Einkauf verändert.\nMit Fragen aus dem Publikum.",
                "Referenten", "Anna Berger", "Rennemex", "Bernd Claus", "Beispiel AG", "Unterlagen", "Programmheft"), texts);

        Menu menu = new MenuBuilder(detail);
        detail.onCreateOptionsMenu(menu);
        detail.onPrepareOptionsMenu(menu);
        assertEquals("In den Kalender", menu.findItem(R.id.action_calendar).getTitle().toString());
        assertEquals("Experten fragen", menu.findItem(R.id.action_ask_the_expert).getTitle().toString());

        shadowOf(detail).clickMenuItem(R.id.action_ask_the_expert);
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AskTheExpertDetailActivity.class.getName(), ask.getComponent().getClassName());
        // The ask-the-expert action passes e-1, the expert article linked to this talk.
        assertEquals("e-1", ask.getStringExtra("ARTICLEGUID"));

        // The second speaker's view opens the contacts detail of article k-2.
        detail.findViewById(R.id.speaker2).performClick();
        Intent speaker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactsDetailActivity.class.getName(), speaker.getComponent().getClassName());
        assertEquals("k-2", speaker.getStringExtra("ARTICLEGUID"));

        detail.findViewById(R.id.room_container).performClick();
        AgendaRoomDetailActivity room = app.run.follow(AgendaRoomDetailActivity.class, 5_000);
        // The room detail joins the location and the capacity with a line break.
        assertEquals(List.of("Saal A", "Erdgeschoss, links vom Foyer\n200 Plätze"), AppRun.visibleTexts(room.findViewById(R.id.scrollView)));
    }

    @Test
    public void detailFieldsThatTheServerLeftWithoutDataAreLeftOut() throws Exception {
        // Sets Text2 and Lage to JSON null in the cached articles that hold these values, as a
        // server leaving the fields without data would.
        AppRun.changeCachedArticles("Text2", "Mit Fragen aus dem Publikum.", JsonNull.INSTANCE);
        AppRun.changeCachedArticles("Lage", "Erdgeschoss, links vom Foyer", JsonNull.INSTANCE);
        AgendaActivity agenda = openAgenda();
        row(agenda, 1).itemView.findViewById(R.id.presentation_container).performClick();
        AgendaPresentationDetailActivity detail = app.run.follow(AgendaPresentationDetailActivity.class, 5_000);
        // The first description text still shows without the nulled second one.
        assertTrue(AppRun.visibleTexts(detail.findViewById(R.id.scrollView)).contains("Wie sich der Einkauf verändert."));

        detail.findViewById(R.id.room_container).performClick();
        AgendaRoomDetailActivity room = app.run.follow(AgendaRoomDetailActivity.class, 5_000);
        // With Lage null, only the room name and the capacity remain.
        assertEquals(List.of("Saal A", "200 Plätze"), AppRun.visibleTexts(room.findViewById(R.id.scrollView)));
    }

    @Test
    public void anAgendaItemOpensItsDetailOnlyWhenItHasOne() {
        // createIntent picks the screen by article id: P1 a presentation detail, V1 an event
        // detail.
        assertEquals(AgendaPresentationDetailActivity.class.getName(),
                AccessControlIntentCreator.createIntent(Feature.Agenda, "Kongress", "P1", true).getComponent().getClassName());
        assertEquals(AgendaEventDetailActivity.class.getName(),
                AccessControlIntentCreator.createIntent(Feature.Agenda, "Kongress", "V1", true).getComponent().getClassName());
        // the closing round has no details: the agenda opens, not another feature's detail
        assertEquals(AgendaActivity.class.getName(),
                AccessControlIntentCreator.createIntent(Feature.Agenda, "Kongress", "P5", true).getComponent().getClassName());
    }

    @Test
    public void theAgendaOpenedBeforeItsDataIsCachedBuildsItsMenuAndLoadsTheData() throws Exception {
        // Emptying the cache makes the agenda start with nothing cached, so it has to load its
        // data itself.
        App.getInstance().getDaoSession().getCacheModelDao().deleteAll();
        AgendaActivity agenda = app.run.start(AgendaActivity.class, new Intent().putExtra("CALLER_FEATURENAME", "Kongress"));
        agenda.onCreateOptionsMenu(new MenuBuilder(agenda));
        // the menu asks for the running agenda before there is any
        assertTrue(AppRun.waitFor(() -> agenda.adapter != null && !agenda.listen, 10_000));
        // Once the adapter is set and listen is false, all seven items of the congress across its
        // days are present.
        assertEquals(7, agenda.adapter.getAllAgendaItems().size());
    }
}
