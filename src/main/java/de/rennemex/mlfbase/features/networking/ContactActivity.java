/*
 * Shows one saved networking contact and offers actions on it from the options menu. onCreate
 * reads the feature name and contact id from the intent and loads the feature, chat and app
 * configuration. It then fills paired label and value views from the contact record and hides each
 * pair whose value is empty. The menu can mark or unmark the contact as a favorite, open an edit
 * dialog that deletes or updates it, hand the shown fields to the system contacts app, or open a
 * chat with the contact's user id. A public static flag lets a caller request a one-time
 * new-contact toast on the next creation.
 */
package de.rennemex.mlfbase.features.networking;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.VCardsModel;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.NetworkingEditContactDialogResultListener;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.NetworkingConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.networking.DataManager;
import de.rennemex.mlfbase.utility.networking.scan_result.ContactAlertDialogResult;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.List;

public class ContactActivity extends BaseAppCompatActivity {

    /**
     * When true, the next onCreate tracks a new-contact view and shows the new-contact toast, then
     * resets the flag. A later recreate or visit stays silent.
     */
    public static boolean ShowToastNewContact = false;
    private NetworkingConfig config;
    private ChatConfig chatConfig;
    private AppConfig appConfig;
    private String featureName;
    /**
     * Contact id from the ID extra; it is 0 when the extra is missing.
     */
    private long contactId;

    private TextView lblName;
    private TextView lblPosition;
    private TextView lblOrg;
    private TextView lblPhone;
    private TextView lblEmail;
    private TextView lblNote;
    private TextView txtName;
    private TextView txtPosition;
    private TextView txtOrg;
    private TextView textPhone;
    private TextView txtEmail;
    private TextView txtNote;
    private ImageView mainImageView;
    private VCardsModel vCard;
    private List<VCardsModel> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networking_contact_detail);

        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        this.contactId = getIntent().getLongExtra("ID", 0);

        // Per-feature settings: label texts, titles, the image service and which menu actions are
        // enabled all come from this config.
        this.config = new NetworkingConfig(this.featureName);

        //region Set Display Settings
        this.chatConfig = new ChatConfig();
        this.appConfig = new AppConfig();

        View layout = findViewById(R.id.scrollView);

        layout.setBackgroundColor(this.appConfig.getBackgroundColor());
        //endregion

        if (ShowToastNewContact) {
            // Cleared before use so that only this creation consumes the flag; the recreate()
            // after an edit will not show the toast again.
            ShowToastNewContact = false;
            GA.trackView(this.config.getTitleAnalytics(), this.config.getTitleAnalytics() + MLFGaIntStrings.Contact_New_Contact_Screen_Suffix, this.config.getContactTitle() + MLFGaIntStrings.Contact_New_Contact_Screen_Title);
            Toast.makeText(this, StringUtils.formatNewLine(this.config.getContactNewText()), Toast.LENGTH_LONG).show();
        }

        this.setTitle(this.config.getContactTitle());

        this.trackViewGA();

        //region Controls
        this.mainImageView = (ImageView) findViewById(R.id.imageView);
        this.lblName = (TextView) findViewById(R.id.lblName);
        this.txtName = (TextView) findViewById(R.id.txtName);
        this.lblPosition = (TextView) findViewById(R.id.lblPosition);
        this.txtPosition = (TextView) findViewById(R.id.txtPosition);
        this.lblOrg = (TextView) findViewById(R.id.lblOrganisation);
        this.txtOrg = (TextView) findViewById(R.id.txtOrganisation);
        this.lblPhone = (TextView) findViewById(R.id.lblPhone);
        this.textPhone = (TextView) findViewById(R.id.txtPhone);
        this.lblEmail = (TextView) findViewById(R.id.lblEmail);
        this.txtEmail = (TextView) findViewById(R.id.txtEmail);
        this.lblName = (TextView) findViewById(R.id.lblName);
        this.lblNote = (TextView) findViewById(R.id.lblNote);
        this.txtNote = (TextView) findViewById(R.id.txtNote);

        // Label wording is read from the feature config, so it can differ per feature; the values
        // are filled from the contact below.
        this.lblName.setText(this.config.getVcardNameTitle());
        this.lblPosition.setText(this.config.getVcardTitleTitle());
        this.lblOrg.setText(this.config.getVcardOrgTitle());
        this.lblPhone.setText(this.config.getVcardTelTitle());
        this.lblEmail.setText(this.config.getVcardEmailTitle());
        this.lblNote.setText(this.config.getVcardNoteTitle());
        //endregion

        this.items = DataManager.getAllContacts();

        // The result is used without a null check, so the id must name an existing contact.
        this.vCard = DataManager.getContact(this.contactId);

        // Each formatText call shows the value in the app font colour, or hides both label and
        // value when the value is empty, so missing fields leave no blank rows.
        this.formatText(DataManager.formatDetailPageName(this.vCard), lblName, txtName);
        this.formatText(this.vCard.getJobTitle(), lblPosition, txtPosition);
        this.formatText(this.vCard.getOrganization(), lblOrg, txtOrg);
        this.formatText(this.vCard.getPhone(), lblPhone, textPhone);
        this.formatText(this.vCard.getEmail(), lblEmail, txtEmail);
        this.formatText(this.vCard.getNote(), lblNote, txtNote);

        String imageId = this.vCard.getImageId();

        // With an image id, the picture is requested from the configured image service using the
        // display width for both size arguments. Without one, the image view is removed from the
        // layout.
        if (!TextUtils.isEmpty(imageId)) {
            String imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(this.config.getString("ImageService"), imageId, App.getInstance().DisplayWidth, App.getInstance().DisplayWidth);
            LoadImageUtil loadImage = new LoadImageUtil();
            loadImage.loadImage(imageUrl, mainImageView);
        } else {
            mainImageView.setVisibility(View.GONE);
        }

    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Views are only ever hidden here, never shown
     * again; after an update, recreate() builds a fresh layout so a newly filled field appears.
     */
    private void formatText(String parameter, TextView label, TextView txtParameter) {
        if (!TextUtils.isEmpty(parameter)) {
            txtParameter.setText(parameter);
            txtParameter.setTextColor(this.appConfig.getFontColor());
        } else {
            label.setVisibility(View.GONE);
            txtParameter.setVisibility(View.GONE);
        }
    }

    /**
     * The framework calls this to build the menu and calls it again after invalidateOptionsMenu.
     * The favorites item's star always reflects vCard's current flag when it is built.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.networking_contact_details, menu);

        MenuItem actionNetworkingFavorites = menu.findItem(R.id.action_networking_favorites);

        // Favorites are offered only when the feature config enables them; otherwise the item is
        // hidden.
        if (this.config.isUseFavorites()) {
            setFavoritesMenuItem(actionNetworkingFavorites, vCard.getIsFavorite());
            DrawableUtil.setMenuItemColorModeSrcIn(actionNetworkingFavorites);
            DrawableUtil.setMenuItemColoredText(actionNetworkingFavorites, appConfig.getNavBarFontColor());
        } else {
            actionNetworkingFavorites.setVisible(false);
        }

        MenuItem actionNetworkingEditContact = menu.findItem(R.id.action_networking_edit_contact);
        DrawableUtil.setMenuItemColorModeSrcIn(actionNetworkingEditContact);
        DrawableUtil.setMenuItemColoredText(actionNetworkingEditContact, appConfig.getNavBarFontColor());

        MenuItem actionNetworkingShare = menu.findItem(R.id.action_networking_share);
        DrawableUtil.setMenuItemColorModeSrcIn(actionNetworkingShare);
        DrawableUtil.setMenuItemColoredText(actionNetworkingShare, appConfig.getNavBarFontColor());

        // Sharing is likewise hidden unless the feature config allows it.
        if(!this.config.isUseSharing())
            actionNetworkingShare.setVisible(false);

        MenuItem actionNetworkingOpenChat = menu.findItem(R.id.action_networking_open_chat);
        DrawableUtil.setMenuItemColorModeSrcIn(actionNetworkingOpenChat);
        DrawableUtil.setMenuItemColoredText(actionNetworkingOpenChat, appConfig.getNavBarFontColor());

        // Chat is offered only when chat is enabled, the chat user is logged in, and the chat
        // contact map has an entry for this contact's user id. Failing any one of these checks
        // hides the item.
        if(chatConfig == null ||

                !this.chatConfig.isEnabled() ||
                !ChatPrefs.getInstance().isLogged() ||
                ChatUtil.getContacts().get(this.vCard.getUserId()) == null)
        {
            actionNetworkingOpenChat.setVisible(false);
        }

        return true;
    }

    /**
     * Each handled item returns true; any other item falls through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_networking_favorites) {
            // The flag is toggled in memory first, then the icon is redrawn from the new value,
            // and only after that is the contact persisted. The analytics label names the state
            // after the toggle, for example favorized when a non-favorite was tapped.
            this.vCard.setIsFavorite(!this.vCard.getIsFavorite());
            setFavoritesMenuItem(item, this.vCard.getIsFavorite());
            DrawableUtil.setMenuItemColorModeSrcIn(item);

            DataManager.updateContact(this.vCard);
            GA.trackView(this.config.getTitleAnalytics(), this.config.getTitleAnalytics() + MLFGaIntStrings.Contact_Favorize_Screen_Suffix, this.vCard.getIsFavorite() ? MLFGaIntStrings.Contact_Favorize_Name_Favorized : MLFGaIntStrings.Contact_Favorize_Name_Not_Favorized);
            return true;
        }
        if (item.getItemId() == R.id.action_networking_edit_contact) {
            // The dialog reports the edited contact and an outcome. DELETE removes the contact,
            // opens the contact list for this feature and finishes this screen, whose contact no
            // longer exists. UPDATE saves and recreates so onCreate reloads the record and redraws
            // every field. CANCEL only records the event.
            NetworkingEditContactDialogResultListener listener = (contact, result) -> {
                if (result == ContactAlertDialogResult.DELETE) {
                    GA.trackEvent(this.config.getTitleAnalytics(), MLFGaIntStrings.Contact_Delete_Contact_Action, MLFGaIntStrings.Contact_Delete_Contact_Name);
                    DataManager.deleteContact(contact);
                    Intent contactIntent = new Intent(this, ContactsActivity.class);
                    contactIntent.putExtra("CALLER_FEATURENAME", this.featureName);
                    startActivity(contactIntent);
                    finish();
                } else if (result == ContactAlertDialogResult.UPDATE) {
                    GA.trackEvent(this.config.getTitleAnalytics(), MLFGaIntStrings.Contact_Edit_Contact_Action, MLFGaIntStrings.Contact_Edit_Contact_Name_Saved);
                    DataManager.updateContact(contact);
                    recreate();
                } else if (result == ContactAlertDialogResult.CANCEL) {
                    GA.trackEvent(this.config.getTitleAnalytics(), MLFGaIntStrings.Contact_Edit_Contact_Action, MLFGaIntStrings.Contact_Edit_Contact_Name_Not_Saved);
                }
            };
            GA.trackView(this.config.getTitleAnalytics(), this.config.getTitleAnalytics() + MLFGaIntStrings.Contact_Edit_Contact_Screen_Suffix, MLFGaIntStrings.Contact_Edit_Contact_Screen_Title);
            AlertDialogHelper.showEditContactDialog(this, listener, this.featureName, this.vCard);
            return true;
        }
        if (item.getItemId() == R.id.action_networking_share) {
            // Hands the displayed details to the system contact editor instead of changing the
            // stored record.
            addOrUpdateContact();
            return true;
        }
        if (item.getItemId() == R.id.action_networking_open_chat) {
            Intent detailsActivity = new Intent(App.getInstance(), ChatsDetailActivity.class);
            // The chat screen receives the same user id that onCreateOptionsMenu checked against
            // the chat contacts, under the ARTICLENUMBER extra.
            detailsActivity.putExtra("ARTICLENUMBER", vCard.getUserId());

            startActivity(detailsActivity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a filled star when condition is true and an outline star when it is false. If either
     * drawable name does not resolve to a positive id, the icon is left as it was.
     */
    private void setFavoritesMenuItem(MenuItem item, boolean condition) {
        int favoriteDrawableId = DrawableUtil.getDrawableIntByName("ic_star");
        int favoriteBorderDrawableId = DrawableUtil.getDrawableIntByName("ic_star_border");

        if (favoriteDrawableId > 0 && favoriteBorderDrawableId > 0) {
            item.setIcon(condition ? ContextCompat.getDrawable(this, favoriteDrawableId) : ContextCompat.getDrawable(this, favoriteBorderDrawableId));
        }
    }

    private void addOrUpdateContact() {
        // ACTION_INSERT_OR_EDIT lets the user either create a new contact or pick an existing one
        // to update with these values.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        // The name is prefix, first name and name, as on the detail page. The other
        // fields come from the text views filled in onCreate, not from the vCard. Phone and email
        // are tagged as work.
        intent
                .putExtra(ContactsContract.Intents.Insert.NAME, DataManager.formatDetailPageName(this.vCard))
                .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, txtPosition.getText())
                .putExtra(ContactsContract.Intents.Insert.COMPANY, txtOrg.getText())
                .putExtra(ContactsContract.Intents.Insert.PHONE, textPhone.getText())
                .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .putExtra(ContactsContract.Intents.Insert.EMAIL, txtEmail.getText())
                .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .putExtra(ContactsContract.Intents.Insert.NOTES, txtNote.getText());

        startActivity(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the menu each time the screen returns from being stopped, so the star and the
        // chat item reflect changes made meanwhile, such as a chat login.
        this.invalidateOptionsMenu();
    }

    private void trackViewGA() {
    }
}
