/*
 * Shows a contact list for one configured module. This is either the contacts feature named by the
 * caller, or, when the intent asks for chat and chat is enabled, chat's main contacts module for
 * users not yet logged in to chat. onCreate resolves the feature name, sets up the title, search
 * bar and pull-to-refresh, then builds the list from local data. If that data is missing, it
 * starts a background data worker when online and otherwise shows a no-data fragment. The worker's
 * result arrives as a bus event in dataLoaded, which rebuilds the list only while the listen flag
 * set by callServiceShowProgress is on.
 */
package de.rennemex.mlfbase.features.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.features.contacts.adapter.ContactsAdapter;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.service.ServiceWorkerUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.ContentGroupUtil;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class ContactsActivity extends BaseAppCompatActivity implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    private boolean isChat;
    private SearchView searchView;
    private Intent dataServiceIntent;
    private ContactsAdapter adapter;
    protected String featureName;
    /**
     * True only between starting the data worker and receiving the matching load event; it keeps
     * unrelated or late events from touching the list or the progress bar.
     */
    private boolean listen = false;
    private AppConfig appConfig;
    private SwipeRefreshLayout swipeLayout;
    private ProgressBarHandler progressDialog;
    protected Feature featureType = Feature.Contacts;
    private ChatConfig chatConfig;
    private String redirectAfterLoginFeatureName;
    private String redirectAfterLoginArticleNumber;

    private LinearLayout searchViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isChat = intent.getBooleanExtra("IS_CHAT", false);

        appConfig = new AppConfig();
        chatConfig = ChatUtil.getChatConfig();

        // The chat path is taken only if the caller asked for it and the chat configuration is
        // enabled; otherwise the screen falls back to the plain contacts path.
        isChat = isChat && chatConfig.isEnabled();

        if (isChat) {
            // A user already logged in to chat gets no contact list from this screen, so it closes
            // right away.
            if (ChatPrefs.getInstance().isLogged()) {
                finish();
                return;
            } else {
                if (!chatConfig.isEnabled()) {
                    finish();
                }
                featureName = chatConfig.getMainContactsFeature();
                if (TextUtils.isEmpty(featureName)) {
                    finish();
                }
            }
        } else {
            featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        }
        // Both branches end here, so an empty feature name from either source always closes the
        // screen before any layout is set.
        if (TextUtils.isEmpty(featureName)) {
            finish();
            return;
        }

        // These two extras are passed unchanged to the adapter, so a selection made after login
        // can lead on to the named feature or article.
        redirectAfterLoginFeatureName = getIntent().getStringExtra("CALLER_FEATURENAME_AFTER_LOGIN");
        redirectAfterLoginArticleNumber = getIntent().getStringExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN");

        trackViewGA();

        setContentView(R.layout.activity_contacts);
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        searchViewContainer = findViewById(R.id.searchbar_container);
        searchView = findViewById(R.id.searchbar);
        ContactsConfig contactsConfig = new ContactsConfig(featureName);
        // Hiding the container also switches off search setup later, because createListView checks
        // this visibility.
        if(!contactsConfig.isListSearchEnabled()){
            searchViewContainer.setVisibility(View.GONE);
        }

        swipeLayout = findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        try {
            if (chatConfig.isEnabled()) {
                // Loads cached chat contacts before the list is built whenever chat is enabled,
                // including on the plain contacts path.
                ChatUtil.loadChatContactsFromCache();
            }
            createListView();
            AlertDialogHelper.showAdsModule(this, featureName);
        } catch (NoDataException e) {
            if (NetworkStateUtil.isOnline(this)) {
                callServiceShowProgress();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.wrapper, new NoDataFragment())
                        .commit();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Tracks the view again when the user returns to the screen, since onCreate does not run
        // then.
        trackViewGA();
    }

    private void trackViewGA() {
        ConfigModuleWrapper wrapper = new ConfigModuleWrapper(featureName);
        // Only the first label depends on chat mode; the second always uses the module's analytics
        // title plus the overview suffix.
        String gaTitle = isChat ?
                chatConfig.getTitleAnalytics() : wrapper.getTitleAnalytics();
        GA.trackView(
                ContentGroupUtil.formatWithContentGroup(gaTitle,
                        featureName),
                wrapper.getTitleAnalytics() +
                        MLFGaIntStrings.OverviewSuffix,
                wrapper.getTitle());
    }

    private void showLogInDialog() {
        // Re-reads the chat configuration before building the dialog, so the texts match the
        // current settings.
        chatConfig = ChatUtil.getChatConfig();
        AlertDialogHelper.showDialog(this, result -> {
            // Confirming only records an analytics event; declining starts the dashboard in a new
            // task without finishing this screen.
            if (result == DialogResult.YES) {
                GA.trackEvent(chatConfig.getTitleAnalytics(),
                        MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatExplationLabel);
            } else if (result == DialogResult.NO) {
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, chatConfig.getLoginTitle(), chatConfig.getLoginExplainBody(), chatConfig.getChooseButton(), appConfig.getCancelButtonText());
    }

    public void callServiceShowProgress() {
        listen = true;
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        // featureType.name() gives "Contacts" unless a subclass changes featureType, and
        // dataLoaded matches events against the same name.
        ServiceWorkerUtils.startPeDataServiceWorker(featureName,
                featureType.name(), true);
    }


    @Subscribe
    public void dataLoaded(ModuleDataLoadEvent event) {
        // Bus events may be posted from a worker thread, so all view changes are moved onto the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listen) {
                    // A null model means loading failed, so the progress bar is hidden and the
                    // no-data fragment shown without checking the feature.
                    if (event.model == null) {
                        listen = false;
                        progressDialog.hide();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.wrapper, new NoDataFragment())
                                .commit();
                    } else if (event.model.getFeatureType().equals(featureType.name()) &&
                            event.model.getFeatureName().equals(featureName)) {
                        try {
                            createListView();
                            AlertDialogHelper.showAdsModule(ContactsActivity.this, featureName);
                        } catch (NoDataException e) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                        } finally {
                            progressDialog.hide();
                            listen = false;
                        }
                    }
                }
                // Runs for every event, matching or not, so the pull-to-refresh spinner stops once
                // any load finishes.
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds a new adapter on each call, replacing the previous one. Both callers turn the
     * NoDataException into the no-data fragment.
     */
    private void createListView() throws NoDataException {
        ACKListView list = findViewById(R.id.list);
        adapter = new ContactsAdapter(featureName,  redirectAfterLoginFeatureName, redirectAfterLoginArticleNumber);
        list.setAdapter(adapter);
        if(searchViewContainer.getVisibility() == View.VISIBLE) {
            SearchViewUtils.initSearch(this, searchViewContainer, searchView);
            list.setTextFilterEnabled(true);
            // The adapter is reinitialised after the text filter is turned on, so filtering starts
            // from the full data set.
            adapter.reinit();
        }
        LexiconTableSidebar lexiconTableSidebar = findViewById(R.id.sideBar);
        // The index sidebar appears only when the module sets ListIndexAndGroupingEnabled, as the
        // adapter's letter headers do; the default is false.
        if (PEConfigReader.getModuleByString(featureName).getBoolOrDefault("ListIndexAndGroupingEnabled", false)) {
            lexiconTableSidebar.setListView(list);
        } else {
            lexiconTableSidebar.setVisibility(View.GONE);
        }


        // In chat mode the login prompt appears every time the list is built, including after a
        // refresh, as long as the user is still not logged in.
        if (isChat && !ChatPrefs.getInstance().isLogged()) {
            showLogInDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the resolved chat flag and feature name so they survive recreation.
        // onRestoreInstanceState runs after onCreate and overwrites the values read from the
        // intent.
        savedInstanceState.putBoolean("ContactsIsChat", isChat);
        savedInstanceState.putString("ContactsFeatureName", featureName);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isChat = savedInstanceState.getBoolean("ContactsIsChat");
        featureName = savedInstanceState.getString("ContactsFeatureName");
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the default handling; filtering already happens as the
        // text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if (adapter != null) {
            // Each change in the query text is sent to analytics as a search term, so typing a
            // word letter by letter sends one event per letter.
            GA.trackEvent(new ConfigModuleWrapper(featureName).getTitleAnalytics(),
                    MLFGaIntStrings.SearchTermAction, s);
            adapter.reinit();
            adapter.getFilter().filter(s);
        }
        // Returning true marks the change as handled, even when there is no adapter yet.
        return true;
    }

    @Override
    public void onRefresh() {
        // Waits 300 ms before starting the fetch. The Handler posts to the looper of the thread
        // that called onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callServiceShowProgress();
            }
        }, 300);
    }
}
