/*
 * Shows an agenda module as a list of items for the day picked in a calendar view. onCreate reads
 * the caller's feature name, and init builds the layout, config and calendar listener before
 * setAdapter tries to read local data. If there is none and the device is online, it starts a
 * background worker and waits, through the bus subscription dataLoaded, for a ModuleDataLoadEvent
 * for this feature. Offline, it shows a no-data fragment instead. The options menu can jump to the
 * current time while the agenda is running, and can toggle a persisted favorites filter.
 */
package de.rennemex.mlfbase.features.agenda;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.agenda.adapter.AgendaListAdapter;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.AgendaConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.AgendaFavoritesState;
import de.rennemex.mlfbase.utility.prefs.AgendaPrefs;
import de.rennemex.mlfbase.widgets.NoDataFragment;

import java.util.Date;
import java.util.List;

public class AgendaActivity extends BaseAppCompatActivity {

    RecyclerView recyclerView;
    AgendaListAdapter adapter;
    AgendaConfig config;
    CalendarView calendarView;
    /**
     * A day string formatted with AgendaUtils.DDMMYYYY; the now action compares it with today's
     * string by equality.
     */
    String selectedDate;
    Intent dataServiceIntent;
    ProgressBarHandler progressDialog;
    protected String featureName;
    Feature featureType = Feature.Agenda;
    /**
     * True only from callServiceShowProgress until a matching load event has been handled;
     * dataLoaded ignores events at any other time.
     */
    boolean listen = false;
    /**
     * Set in onCreateOptionsMenu and null until then, which is why
     * setCurrentDateAgendaMenuItemVisibility checks it.
     */
    MenuItem nowMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before init, which uses it for the title, the config, the adapter and the
        // ads dialog.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        init();
    }

    private void init() {
        selectedDate = AgendaUtils.DDMMYYYY.format(AgendaUtils.getSelectedDate());
        // The layout must be inflated before setBackgroundColor and the findViewById calls. The
        // now action calls init again, which re-inflates the whole screen.
        setContentView(R.layout.activity_agenda);

        setBackgroundColor();
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        config = new AgendaConfig(featureName);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        calendarView = (CalendarView) findViewById(R.id.activity_calendar_container);
        // The view's tag holds the date string. If a click arrives before an adapter exists, only
        // selectedDate changes, so a later dataLoaded builds the adapter for that day.
        calendarView.setOnCalendarClickListener((v) -> {
            selectedDate = (String) v.getTag();
            if (adapter == null) {
                return;
            }
            adapter.updateDate(selectedDate);
            trackViewGA();
            setAdapterData();
        });

        setAdapter();
        AlertDialogHelper.showAdsModule(this, featureName);
    }

    private void setAdapter() {
        try {
            // The constructor throws NoDataException when there is no local data. In that case the
            // adapter field keeps its previous value, which is null on the first call.
            adapter = new AgendaListAdapter(featureName, selectedDate);
            recyclerView.setAdapter(adapter);
            // Once data exists, the calendar view's own selection replaces the date that init took
            // from AgendaUtils.getSelectedDate.
            selectedDate = calendarView.getSelectedDate();
            adapter.updateDate(selectedDate);
            trackViewGA();
            setAdapterData();
        } catch (NoDataException e) {
            if(NetworkStateUtil.isOnline(this)){
                callServiceShowProgress();
            }else{
                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
            }
        }
    }

    private void setAdapterData() {
        // The persisted favorites flag and the config's event id are applied each time the date or
        // data changes.
        boolean isFav = AgendaFavoritesState.getInstance().shouldShowFavorites();
        adapter.showFavorites(isFav, config.getEventId());

        //Check, if current time is scrollable
        int position = AgendaUtils.getFirstPositionForCurrentTime(adapter.getList());
        // A negative position means no item matches the current time, so the list keeps its scroll
        // position.
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.agenda_agenda_activity, menu);
        nowMenuItem = menu.findItem(R.id.action_now);
        // This is the only place that makes the now item visible. onPrepareOptionsMenu can hide it
        // but never shows it again.
        setCurrentDateAgendaMenuItemVisibility();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_now) {
            // Without an adapter or items for the current date, the click is consumed and nothing
            // happens.
            List<AgendaItem> agendaItems = adapter == null ? null : adapter.getCurrentDateAgendaItems();
            if(CollectionUtils.isEmpty(agendaItems)){
                return true;
            }

            final String todayStr = AgendaUtils.DDMMYYYY.format(AgendaUtils.getCurrentDate());
            // If today is already selected, the list scrolls to the current time. Otherwise, while
            // the agenda is running, the selection moves to today, is saved in AgendaPrefs, and
            // the screen is rebuilt. On any other day the click does nothing.
            if (selectedDate.equals(todayStr)) {
                //Check, if current time is scrollable for current day
                int position = AgendaUtils.getFirstPositionForCurrentTime(agendaItems);
                if (position >= 0) {
                    recyclerView.scrollToPosition(position);
                }
            } else if(isAgendaRunning()){
                //Change current day selection only, if agenda is running
                Date now = AgendaUtils.getCurrentDate();
                selectedDate = AgendaUtils.DDMMYYYY.format(now);
                AgendaPrefs.getInstance().edit().setSelectedDate(now.getTime()).apply();
                init();
            }
            return true;
        }

        if (id == R.id.action_favorites) {
            AgendaFavoritesState favoritesState = AgendaFavoritesState.getInstance();
            // Flips the persisted flag. Without an adapter, only the stored state and the menu
            // item change.
            boolean isFav = !favoritesState.shouldShowFavorites();
            favoritesState.edit().setShowFavorites(isFav).apply();
            if (adapter != null) {
                adapter.showFavorites(isFav, config.getEventId());
            }
            setFavoritesMenuItem(item, isFav);
            DrawableUtil.setMenuItemColor(item, PorterDuff.Mode.SRC_IN);

            // Track event
            String action = (isFav ? MLFGaIntStrings.AgendaFavorites_ShowFavorites_Action :
                    MLFGaIntStrings.AgendaFavorites_ShowAll_Action);
            GA.trackEvent(config.getTitleAnalytics(), action, MLFGaIntStrings.AgendaFavorites_Label);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // These locals shadow the nowMenuItem field.
        MenuItem nowMenuItem, favoritesMenuItem;
        nowMenuItem = menu.findItem(R.id.action_now);
        favoritesMenuItem = menu.findItem(R.id.action_favorites);
        if(favoritesMenuItem != null){
            //Show title and icon of menu item, according to value of favorites-preferences
            AgendaFavoritesState favoritesState = AgendaFavoritesState.getInstance();
            boolean foldInFavoritesState = favoritesState.shouldShowFavorites();
            setFavoritesMenuItem(favoritesMenuItem, foldInFavoritesState);
            DrawableUtil.setMenuItemColor(favoritesMenuItem, PorterDuff.Mode.SRC_IN);
        }

        // Only applies once an adapter exists. A running agenda gets the configured title and
        // tint; otherwise the now item is hidden.
        if(adapter != null){
            if(isAgendaRunning()){
                //Show, if agendaTimeframe has current date
                nowMenuItem.setTitle(config.getListNowButtonText());
                DrawableUtil.setMenuItemColor(nowMenuItem,  PorterDuff.Mode.SRC_IN);
            }else{
                nowMenuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen counts another view for the currently selected weekday.
        trackViewGA();
    }

    private void trackViewGA() {
        // Labels are built as title plus weekday; for example, an analytics title Agenda and a
        // weekday W give "Agenda (W)".
        ConfigModuleWrapper configModuleWrapperAgendaLayout = new ConfigModuleWrapper(featureName);

        GA.trackView(configModuleWrapperAgendaLayout.getTitleAnalytics(),
                String.format("%s (%s)", configModuleWrapperAgendaLayout.getTitleAnalytics(),
                        AgendaUtils.getWeekday(selectedDate)),
                String.format("%s (%s)", configModuleWrapperAgendaLayout.getTitle(),
                        AgendaUtils.getWeekday(selectedDate))
        );
    }

    /**
     * Builds favorites-menu dependending on shouldShowFavorites-Data
     */
    private void setFavoritesMenuItem(MenuItem menuItem, boolean shouldShowFavorites) {
        //ShowAll-Button shows favorites, favorite-button shows all --> opposite treatment of boolean
        menuItem.setTitle(shouldShowFavorites ? config.getListListShowAllButtonText()
                : config.getListShowFavoritesButtonText());
        String favoriteIconNameWithoutType = config.getFavoriteIconName();
        // For an icon name such as star, the outline drawable is looked up as star_border.
        String borderDrawableName = favoriteIconNameWithoutType + "_border";
        int filledId = DrawableUtil.getDrawableIntByName(favoriteIconNameWithoutType);
        int outlineId = DrawableUtil.getDrawableIntByName(borderDrawableName);
        // The icon changes only if both ids are positive; otherwise the previous icon stays.
        // Filled means favorites are shown, and outline means all items are shown.
        if(filledId > 0 && outlineId > 0){
            //Make sure, there are valid drawables
            menuItem.setIcon(shouldShowFavorites ? ContextCompat.getDrawable(this, filledId)
                    : ContextCompat.getDrawable(this, outlineId));
        }

    }

    private void setCurrentDateAgendaMenuItemVisibility(){
        if(nowMenuItem != null){
            boolean isAgendaRunning = isAgendaRunning();
            nowMenuItem.setVisible(isAgendaRunning);
        }
    }

    private boolean isAgendaRunning(){
        // No adapter while nothing is cached: no agenda to run.
        List<AgendaItem> agendaItems = adapter == null ? null : adapter.getAllAgendaItems();
        if(CollectionUtils.isEmpty(agendaItems)){
            return false;
        }else{
            //Agenda is running, if agendaTimeframe has current date
            Date now = AgendaUtils.getCurrentDate();
            long nowTime = now.getTime();
            // The running span runs from the first item's start to the last item's end, so this
            // depends on the list being in time order.
            Date firstAgendaItemStartTime = agendaItems.get(0).getStartTime();
            Date lastAgendaItemEndTime = agendaItems.get(agendaItems.size() - 1).getEndTime();

            // Both bounds are inclusive. For example, items from 09:00 on day one to 17:00 on day
            // two make 12:00 on day two count as running.
            return nowTime >= firstAgendaItemStartTime.getTime() && nowTime <= lastAgendaItemEndTime.getTime();
        }
    }

    public void callServiceShowProgress() {
        // Set before the worker starts so that its event is accepted.
        listen = true;
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        ServiceWorkerUtils.startPeDataServiceWorker(featureName, featureType.name());
    }

    @Subscribe
    public void dataLoaded(ModuleDataLoadEvent event) {
        // The event may be posted from a background thread, and the handler touches views and
        // fragments, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // A null model marks a failed load: listening stops and the no-data screen
                    // replaces the wrapper.
                    if(event.model == null){
                        listen = false;
                        progressDialog.hide();
                        getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    }else{
                        // Events for other features are ignored; listen stays true and the
                        // progress bar keeps showing.
                        if (event.model.getFeatureType().equals(featureType.name()) &&
                                event.model.getFeatureName().equals(featureName)) {
                            try {
                                // Uses the current selectedDate, which may have been changed by a
                                // calendar click during loading.
                                adapter = new AgendaListAdapter(featureName, selectedDate);
                                recyclerView.setAdapter(adapter);
                                trackViewGA();
                                setAdapterData();
                                AlertDialogHelper.showAdsModule(AgendaActivity.this, featureName);
                            } catch (NoDataException e) {
                                //Still no local data: show the no-data screen
                                getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                            } finally {
                                // Runs after both success and NoDataException, so the progress bar
                                // always closes and later events are ignored.
                                progressDialog.hide();
                                listen = false;
                            }
                        }
                    }
                }
            }

        });
    }
    
}
