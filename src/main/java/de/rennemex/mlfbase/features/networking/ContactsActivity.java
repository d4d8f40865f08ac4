/*
 * Lists the owner's stored networking contacts and offers search, a favorites filter and CSV
 * export, and adds new contacts that come back from ContactScannerActivity. onCreate loads the
 * contacts and builds the adapter-backed list only after
 * NetworkingHelper.insertMyContactIfNotExists reports back; onRestart rebuilds the list and keeps
 * the favorites filter. Scanner results arrive through the registered launcher in
 * getOnActivityResult, which inserts a returned VCard or looks up an existing contact by user id
 * and then opens ContactActivity for it. The items field, reloaded in createListView, decides
 * which menu entries are visible and what is exported.
 */
package de.rennemex.mlfbase.features.networking;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.VCardsModel;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.networking.adapter.ContactsAdapter;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.ContentGroupUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.NetworkingConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.networking.DataManager;
import de.rennemex.mlfbase.utility.networking.IONetworking;
import de.rennemex.mlfbase.utility.networking.NetworkingHelper;
import de.rennemex.mlfbase.utility.networking.VCard;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactsActivity extends BaseAppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Taken from the CALLER_FEATURENAME extra and also kept in the saved instance state; it
     * selects the networking config and analytics names, and it is passed on to every screen
     * opened from here.
     */
    protected String featureName;
    /**
     * Reloaded on each createListView call; an empty or null list hides the favorites and share
     * entries and makes export do nothing.
     */
    List<VCardsModel> items;
    private ContactsAdapter adapter;
    private TextView txtNoData;
    private NetworkingConfig networkingConfig;
    private SearchView searchView;
    private LinearLayout searchViewContainer;
    private ProgressBarHandler progressDialog;
    private MenuItem favoriteMenuItem;
    /**
     * Registered as a field initializer because AndroidX requires launchers to be registered
     * before the activity is started. The fixed request code is passed on to getOnActivityResult,
     * which does not check it.
     */
    public ActivityResultLauncher<Intent> startActivityForResult_5092012 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                getOnActivityResult(5092012, result.getResultCode(), result.getData());
            });
    /**
     * Formats the year-month-day prefix of the export file name.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("de", "DE"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read extra information from intent
        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        // Needs featureName from the intent, so it must follow that read; trackViewGA also relies
        // on featureName.
        networkingConfig = new NetworkingConfig(featureName);
        trackViewGA();

        setContentView(R.layout.activity_networking_contacts);

        // Set activity title
        setTitle(networkingConfig.getContactsTitle());

        // Init empty text
        txtNoData = findViewById(R.id.txt_no_data);
        // formatNewLine is applied to the config text before display, as it is for the other
        // config messages in this package.
        txtNoData.setText(StringUtils.formatNewLine(networkingConfig.getContactsEmptyText()));
        txtNoData.setTextColor(new AppConfig().getFontColor());
        // Stays hidden until createListView knows whether any contacts exist.
        txtNoData.setVisibility(View.GONE);

        initializeSearch();
        // Pull-to-refresh is turned off; the list is reloaded only in createListView.
        disableSwipeRefresh();

        // Load items
        items = DataManager.getAllContacts(NetworkingHelper.getOwnerId(), true);


        // trackViewGA already sent an overview view above; this sends a second view named with the
        // contacts-screen suffix.
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(
                config.getTitleAnalytics(),
                config.getTitleAnalytics() + MLFGaIntStrings.ContactsScreenSuffix,
                config.getTitle());

        progressDialog = new ProgressBarHandler(this);
        // Stays visible until insertMyContactIfNotExists calls back.
        progressDialog.show();

        // The callback ignores both vCard and error, so the list is built whether or not the own
        // contact could be inserted.
        NetworkingHelper.insertMyContactIfNotExists((vCard, error) -> {

            progressDialog.hide();

            try {
                // If createListView throws NoDataException, the ads module is skipped as well,
                // because both calls share this try block.
                createListView();

                // Show ads module
                AlertDialogHelper.showAdsModule(this, featureName);


            } catch (NoDataException e) {
                // Ignore
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.networking_contacts_list, menu);

        // Show/hide menu items - no contacts, no menu items
        boolean hasContacts = !CollectionUtils.isEmpty(items);

        // Contact importieren
        MenuItem menuItem = menu.findItem(R.id.action_networking_add_contact);
        DrawableUtil.setMenuItemColorModeSrcIn(menuItem);
        // Adding a contact is always offered, even with an empty list.
        menuItem.setVisible(true);

        // Kontakte filtern
        menuItem = menu.findItem(R.id.action_networking_favorites);
        // The adapter does not exist when the menu is first built, so the icon then shows the "all
        // contacts" state.
        setFavoritesMenuItem(menuItem, adapter != null && adapter.displayOnlyFavorites);
        DrawableUtil.setMenuItemColorModeSrcIn(menuItem);
        DrawableUtil.setMenuItemColoredText(menuItem, appConfig.getNavBarFontColor());

        // Filtering is hidden when there are no contacts or when the config turns favorites off.
        if (!hasContacts || !networkingConfig.isUseFavorites())
            menuItem.setVisible(false);

        // Kept so that onRestart can refresh the icon without recreating the menu.
        favoriteMenuItem = menuItem;

        // Share contacts
        menuItem = menu.findItem(R.id.action_networking_share);
        DrawableUtil.setMenuItemColorModeSrcIn(menuItem);
        DrawableUtil.setMenuItemColoredText(menuItem, appConfig.getNavBarFontColor());

        // Sharing follows the same rule: at least one contact and sharing enabled in the config.
        if (!hasContacts || !networkingConfig.isUseSharing())
            menuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share
        if (item.getItemId() == R.id.action_networking_share)
        {
            // Shows the share chooser only if the CSV was written; errors are printed and the menu
            // stays as it is.
            exportContacts();
            return true;
        }

        // Add contact
        else if (item.getItemId() == R.id.action_networking_add_contact)
        {
            Intent intent = new Intent(ContactsActivity.this, ContactScannerActivity.class);
            intent.putExtra("CALLER_FEATURENAME", featureName);

            // The scanner's result comes back through the launcher into getOnActivityResult.
            startActivityForResult_5092012.launch(intent);
            return true;
        }

        // Filter favorite
        else if (item.getItemId() == R.id.action_networking_favorites)
        {
            // Toggling is ignored until the list has been built.
            if (adapter == null)
                return true;
            // The flag lives on the adapter, so the new adapter created in createListView must
            // have it set again, as onRestart does.
            adapter.displayOnlyFavorites = !adapter.displayOnlyFavorites;
            setFavoritesMenuItem(item, adapter.displayOnlyFavorites);
            DrawableUtil.setMenuItemColorModeSrcIn(item);

            // Analytics event
            ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
            GA.trackEvent(
                    config.getTitleAnalytics(),
                    MLFGaIntStrings.ContactsFilterFavorites_Event_Action,
                    adapter.displayOnlyFavorites ? MLFGaIntStrings.ContactsFilterFavorites_Event_Title_Only_Fav : MLFGaIntStrings.ContactsFilterFavorites_Event_Title_All
            );

            // Update result
            adapter.updateResults();
        }

        // The favorites branch has no return of its own and falls through to the superclass,
        // unlike the share and add branches.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Icons are looked up by name; if either one is not found (id 0 or lower), the current icon is
     * left as it is.
     */
    private void setFavoritesMenuItem(MenuItem menuItem, boolean isFavorite) {
        // Set filter icon (star or star with border)
        int icon1 = DrawableUtil.getDrawableIntByName("ic_star");
        int icon2 = DrawableUtil.getDrawableIntByName("ic_star_border");

        if (icon1 > 0 && icon2 > 0)
            menuItem.setIcon(isFavorite ? ContextCompat.getDrawable(this, icon1) : ContextCompat.getDrawable(this, icon2));
    }

    protected void getOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; on RESULT_OK the intent is expected to carry
        // USER_ID.
        if (resultCode == Activity.RESULT_OK) {

            // Get data from intent
            String ownerId = NetworkingHelper.getOwnerId();
            String searchId = data.getStringExtra("USER_ID");

            try {
                Serializable vcard = data.getSerializableExtra("VCARD");
                // -1 means there is no contact to open; the ContactActivity is started only for an
                // id above -1.
                long contactId = -1;

                boolean isNewContact = false;

                // vcard = null, means that an existing contact is loaded from local db.
                // Therefore, get existing contact
                if (vcard == null)
                {
                    // A scan without a card refers to a contact that is already stored, so it is
                    // looked up by user id within the owner's contacts.
                    VCardsModel contact = DataManager.getContact(searchId, ownerId);
                    contactId = contact != null ? contact.getId() : -1;
                }
                // A new contact has been added. See ContactScannerActivity -> navigateBack
                else if (vcard instanceof VCard)
                {
                    // insertContact returns the new row id, which is then used to open the contact
                    // and to show the new-contact toast.
                    contactId = DataManager.insertContact((VCard)vcard, ownerId);
                    isNewContact = true;
                }

                if (contactId > -1)
                {
                    Intent intent = new Intent(ContactsActivity.this, ContactActivity.class);
                    intent.putExtra("CALLER_FEATURENAME", featureName);
                    // Passed through a static flag on ContactActivity rather than an extra, so it
                    // must be set before startActivity.
                    ContactActivity.ShowToastNewContact = isNewContact;
                    intent.putExtra("ID", contactId);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure while reading the extras or storing the contact is only printed;
                // nothing is opened in that case.
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Update optionsmenu, select correct favorite icon
        if (favoriteMenuItem != null) {
            // Brings the star icon in line with the current adapter's filter after returning from
            // another screen.
            setFavoritesMenuItem(favoriteMenuItem, adapter != null && adapter.displayOnlyFavorites);
            DrawableUtil.setMenuItemColorModeSrcIn(favoriteMenuItem);
        }

        // Keep the favorites filter while the list is recreated
        boolean displayOnlyFavorites = adapter != null && adapter.displayOnlyFavorites;
        // Asks for the options menu to be rebuilt so that visibility reflects the reloaded
        // contacts.
        invalidateMenu();

        try {
            createListView();
            // createListView replaced the adapter, which starts without the filter, so the value
            // saved above is reapplied before updateResults.
            adapter.displayOnlyFavorites = displayOnlyFavorites;
            adapter.updateResults();
        } catch (NoDataException e) {
            // Ignore
        }

        trackViewGA();
    }

    private void trackViewGA() {
        // The analytics title is wrapped with the feature's content group, which tells this
        // overview view apart from the contacts-screen view sent in onCreate.
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        GA.trackView(
                ContentGroupUtil.formatWithContentGroup(config.getTitleAnalytics(), featureName),
                config.getTitleAnalytics() + MLFGaIntStrings.OverviewSuffix,
                config.getTitle());
    }

    private void disableSwipeRefresh() {
        SwipeRefreshLayout layout = findViewById(R.id.swiperefresh);
        // Disabled so that the swipe gesture never starts a refresh.
        layout.setEnabled(false);
    }

    private void createListView() throws NoDataException {
        // Each call creates a new adapter and reloads the contacts, so any state held by the old
        // adapter is lost unless the caller restores it.
        ACKListView acklv = findViewById(R.id.list);
        adapter = new ContactsAdapter(featureName, this);

        acklv.setAdapter(adapter);

        items = DataManager.getAllContacts(NetworkingHelper.getOwnerId(), true);
        txtNoData.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);

        // The new adapter needs the search setup again, but only when the search bar is shown.
        if (searchViewContainer.getVisibility() == View.VISIBLE)
            initSearch();

        LexiconTableSidebar lexiSidebar = (LexiconTableSidebar) findViewById(R.id.sideBar);
        // Binds the index sidebar to the list view that holds the new adapter.
        lexiSidebar.setListView(acklv);
    }

    private void initializeSearch() {
        searchViewContainer = findViewById(R.id.searchbar_container);
        searchView = findViewById(R.id.searchbar);
    }

    private void initSearch() {
        // The shared helper sets up the search bar; the text filter is then enabled on the list
        // and the adapter is reinitialised.
        SearchViewUtils.initSearch(this, searchViewContainer, searchView);
        ACKListView acklv = findViewById(R.id.list);
        acklv.setTextFilterEnabled(true);
        adapter.reinit();
    }

    /**
     * Exportiert alle Kontakte in eine CSV Datei und bietet diese zum Teilen an.
     */
    private void exportContacts()
    {
        // Do nothing, if no contacts exists
        if (CollectionUtils.isEmpty(items))
            return;

        // Analytics
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        // The export event is sent before writing, so it is counted even if the file cannot be
        // written.
        GA.trackEvent(
                config.getTitleAnalytics(),
                MLFGaIntStrings.Contact_Export_Contacts_Action,
                MLFGaIntStrings.Contact_Export_Contacts_Name
        );

        try {
            // Files are kept in a subfolder of the app cache; mkdir's result is ignored, so a
            // folder that already exists is simply reused.
            File cacheDir = new File(this.getCacheDir(), "DIRECTORY_NETWORKING_CONTACTS");
            cacheDir.mkdir();
            String directory = cacheDir.getAbsolutePath();

            // The name is the date, then the configured export name, with a .csv suffix; two
            // exports on the same day therefore use the same path.
            String fileName = String.format("%s_%s.csv", dateFormat.format(new Date()), networkingConfig.getExportFilename());
            String filepath = directory + java.io.File.separator + fileName;
            new File(filepath).createNewFile();
            boolean writtenSuccess = IONetworking.writeFileWithCSVPrinter(filepath, items);

            // The share dialog is shown only when the CSV writer reports success; otherwise
            // nothing is shown.
            if (writtenSuccess) displayShareDialog(filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayShareDialog(String filepath) {
        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND);
        // Lets the receiving app read the content URI without the app's own file permissions.
        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String packageName = getApplicationContext().getPackageName();
        File fileWithinMyDir = new File(filepath);

        // The package name is used as the FileProvider authority, so a provider with that
        // authority must be declared for this call to succeed.
        Uri uri = FileProvider.getUriForFile(this, packageName, fileWithinMyDir);
        intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);

        intentShareFile.setType("text/*");

        // An empty chooser title is passed, so the title is left to the system.
        startActivity(Intent.createChooser(intentShareFile, ""));
    }

    /**
     * Saves the feature name so it can be restored when the activity is recreated.
     * @param savedInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under its own key, next to the state saved by the superclass.
        savedInstanceState.putString("NetworkingContactFeatureName", this.featureName);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so onCreate itself still reads the feature name from
        // the intent.
        this.featureName = savedInstanceState.getString("NetworkingContactFeatureName");
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Returning false leaves a submitted query to the SearchView's default handling; filtering
        // happens on each text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Every change sends an analytics event with the raw text, reinitialises the adapter and
        // then filters it; before the list exists the change is ignored.
        if (adapter != null ){
            // Analytics
            ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
            GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.SearchTermAction, newText);
            adapter.reinit();
            adapter.getFilter().filter(newText);
        }
        // Returning true marks the change as handled, whether or not an adapter existed.
        return true;
    }
}
