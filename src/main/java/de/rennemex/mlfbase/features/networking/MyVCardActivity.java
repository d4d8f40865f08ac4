/*
 * Shows the user's own contact card. It loads the contact whose id arrives in the launching
 * intent, fills a label and value row for each field, and hides rows whose value is empty. It
 * draws the contact as a QR code when a name or first name is set, and otherwise shows a
 * configured placeholder image. Labels, titles and texts come from a NetworkingConfig built from
 * the caller's feature name. When the config allows editing, a menu action opens an edit dialog; a
 * saved edit is written through DataManager and the activity is recreated so onCreate reloads the
 * stored contact.
 */
package de.rennemex.mlfbase.features.networking;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.VCardsModel;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.NetworkingEditContactDialogResultListener;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.NetworkingConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.networking.DataManager;
import de.rennemex.mlfbase.utility.networking.NetworkingHelper;
import de.rennemex.mlfbase.utility.networking.VCard;
import de.rennemex.mlfbase.utility.networking.scan_result.ContactAlertDialogResult;
import de.rennemex.mlfbase.utility.scango.EncoderUtils;

public class MyVCardActivity extends BaseAppCompatActivity {

    private ImageView QRCodeImageView;
    /**
     * Contact loaded in onCreate; it fills the rows and is handed to the edit dialog as the
     * starting values.
     */
    private VCardsModel vCard;
    private TextView txtExplanation;

    private TextView lblName, txtName;
    private TextView lblPosition, txtPosition;
    private TextView lblOrg, txtOrg;
    private TextView lblPhone, textPhone;
    private TextView lblEmail, txtEmail;
    private TextView lblNote, txtNote;

    private NetworkingConfig config;
    private LoadImageUtil loadImageUtil;

    /**
     * Id of the contact to show, read from the "ID" extra; it is 0 when the extra is absent.
     */
    private long contactId;
    /**
     * Feature name from the "CALLER_FEATURENAME" extra; it selects the NetworkingConfig and is
     * passed on to the edit dialog.
     */
    private String featureName;

    private AppConfig appConfig;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networking_contact_detail);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        contactId = getIntent().getLongExtra("ID", 0);

        // The config must exist before setTitle and trackViewGA, which both read from it.
        config = new NetworkingConfig(featureName);

        loadImageUtil = new LoadImageUtil();
        appConfig = new AppConfig();

        this.setTitle(config.getVcardTitle());

        trackViewGA();

        QRCodeImageView = findViewById(R.id.imageView);
        txtExplanation = findViewById(R.id.txtExplanation);
        lblName = findViewById(R.id.lblName);
        lblPosition = findViewById(R.id.lblPosition);
        lblOrg = findViewById(R.id.lblOrganisation);
        lblPhone = findViewById(R.id.lblPhone);
        lblEmail = findViewById(R.id.lblEmail);
        lblNote = findViewById(R.id.lblNote);
        txtName = findViewById(R.id.txtName);
        txtPosition = findViewById(R.id.txtPosition);
        txtOrg = findViewById(R.id.txtOrganisation);
        textPhone = findViewById(R.id.txtPhone);
        txtEmail = findViewById(R.id.txtEmail);
        txtNote = findViewById(R.id.txtNote);

        // The contact must be loaded before the explanation text and the rows below are set, since
        // both depend on its values.
        vCard = DataManager.getContact(contactId);

        lblName.setText(config.getVcardNameTitle());
        lblPosition.setText(config.getVcardTitleTitle());
        lblOrg.setText(config.getVcardOrgTitle());
        lblPhone.setText(config.getVcardTelTitle());
        lblEmail.setText(config.getVcardEmailTitle());
        lblNote.setText(config.getVcardNoteTitle());

        // A QR code is drawn only when the contact has a name or a first name; for example, a card
        // with only an email set gets the no-data text and the default image instead.
        boolean displayQRCode = !TextUtils.isEmpty(vCard.getName()) || !TextUtils.isEmpty(vCard.getFirstName());

        txtExplanation.setText(displayQRCode ? config.getVcardText() : config.getVcardNoDataText());
        txtExplanation.setTextColor(appConfig.getFontColor());

        // Each call either shows the value or hides both the label and the value view, so empty
        // fields leave no blank row.
        formatText(DataManager.formatDetailPageName(vCard), lblName, txtName);
        formatText(vCard.getJobTitle(), lblPosition, txtPosition);
        formatText(vCard.getOrganization(), lblOrg, txtOrg);
        formatText(vCard.getPhone(), lblPhone, textPhone);
        formatText(vCard.getEmail(), lblEmail, txtEmail);
        formatText(vCard.getNote(), lblNote, txtNote);

        if (displayQRCode) {
            // The contact is fetched again from DataManager and mapped to the VCard form that
            // NetworkingHelper turns into the string encoded in the QR code.
            VCard mappedContact = DataManager.mapToModelForBuildingQRCode(DataManager.getContact(contactId));
            String vcard = NetworkingHelper.buildQRCodeString(mappedContact);
            displayQRCode(vcard);
        } else {
            displayDefaultQRCode();
        }
    }

    /**
     * Shows a non-empty value in the value view with the app font colour; for null or empty input
     * it hides both the label and the value view instead. The label parameter carries the value
     * text, not the caption.
     */
    private void formatText(String label, TextView lblTextView, TextView txtTextView) {
        if (!TextUtils.isEmpty(label)) {
            txtTextView.setText(label);
            txtTextView.setTextColor(appConfig.getFontColor());
        } else {
            lblTextView.setVisibility(View.GONE);
            txtTextView.setVisibility(View.GONE);
        }
    }

    private void trackViewGA() {
        GA.trackView(
                config.getTitle(),
                config.getTitleAnalytics() + MLFGaIntStrings.Contact_Vcard_Screen_Suffix,
                config.getVcardTitle()
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit action exists only when the config allows editing; otherwise the default menu
        // handling applies.
        if (config.isAllowedVcardEditing()) {
            getMenuInflater().inflate(R.menu.networking_my_vcard, menu);

            MenuItem editButton = menu.findItem(R.id.action_networking_edit_contact);
            DrawableUtil.setMenuItemColorModeSrcIn(editButton);

            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_networking_edit_contact) {
            // Runs when the edit dialog closes. On UPDATE the edited card is stored and the
            // activity is recreated, so onCreate reads the saved contact and redraws the rows and
            // the QR code. On CANCEL only the event is tracked.
            NetworkingEditContactDialogResultListener dialogResultListener = (vcard, contactAlertDialogResult) -> {
                if (contactAlertDialogResult == ContactAlertDialogResult.UPDATE) {
                    GA.trackEvent(
                            config.getTitleAnalytics(),
                            MLFGaIntStrings.Contact_Edit_VCard_Action,
                            MLFGaIntStrings.Contact_Edit_VCard_Name_Saved
                    );
                    DataManager.updateContact(vcard);
                    recreate();
                } else if (contactAlertDialogResult == ContactAlertDialogResult.CANCEL) {
                    GA.trackEvent(
                            config.getTitleAnalytics(),
                            MLFGaIntStrings.Contact_Edit_VCard_Action,
                            MLFGaIntStrings.Contact_Edit_VCard_Name_Not_Saved
                    );
                }
            };

            GA.trackView(
                    config.getTitleAnalytics(),
                    config.getTitleAnalytics() + MLFGaIntStrings.Contact_Edit_VCard_Screen_Suffix,
                    MLFGaIntStrings.Contact_Edit_VCard_Screen_Title
            );

            // The dialog starts from the contact loaded in onCreate and reports back through the
            // listener above.
            AlertDialogHelper.showEditContactDialog(
                    this,
                    dialogResultListener,
                    featureName,
                    vCard
            );

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Forces onCreateOptionsMenu to run again when the activity returns to the front, so the
        // edit action follows the current config.
        invalidateOptionsMenu();
    }

    /**
     * Encodes the text into a QR bitmap; if encoding throws a WriterException, the trace is
     * printed and the image view keeps its previous content.
     */
    private void displayQRCode(String vcard) {
        try {
            Bitmap bitmap = EncoderUtils.encodeAsBitmap(vcard);
            QRCodeImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the contact has no name. It loads the configured photo from the image service at
     * display width for both dimensions, or hides the image view when no photo id is configured.
     */
    private void displayDefaultQRCode() {
        String vCardPhotoId = config.getVcardPhotoId();

        if (!TextUtils.isEmpty(vCardPhotoId)) {
            String imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(
                    config.getImageService(),
                    vCardPhotoId,
                    App.getInstance().DisplayWidth,
                    App.getInstance().DisplayWidth);

            loadImageUtil.loadImage(imageUrl, QRCodeImageView, true);
        } else {
            QRCodeImageView.setVisibility(View.GONE);
        }
    }
}
