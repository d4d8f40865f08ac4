/*
 * Builds and shows Android alert dialogs, and reports each outcome through a listener. The dialogs
 * are a plain yes/no message, a password prompt that stays open until a callback says to close it,
 * a shopping list item editor, a contact card editor and an ad popup. The dialog methods other
 * than the ad popup post their work to a shared main-looper Handler, so the dialog is built and
 * shown on the UI thread. The ad path reads cached ad items and syncs the stored AdvertisingModel
 * rows with the current article numbers. It then picks the next due article after the last
 * displayed one and shows it only if its image loads within the configured display duration.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.AdvertisingModel;
import de.rennemex.mlfbase.AdvertisingModelDao;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.VCardsModel;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AdsUtils;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LayoutUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.ResultHandler;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.config.AdsConfig;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.NetworkingConfig;
import de.rennemex.mlfbase.utility.config.ShoppingListConfig;
import de.rennemex.mlfbase.utility.config.SortConfigUtils;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.networking.scan_result.ContactAlertDialogResult;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static and share the single Handler below, so no instance is ever needed.
 */
public class AlertDialogHelper {
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread, where dialogs
     * must be created and shown.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a Material light dialog with no listener, so button presses only dismiss it.
     */
    public static void showDialog(final Context ctx, String title, String message, String okButtonText, String cancelButtonText) {
        showDialog(ctx, true, null, title, message, okButtonText, cancelButtonText);
    }

    /**
     * Same as the overload above, but reports the pressed button to dialogResult.
     */
    public static void showDialog(final Context ctx, final DialogResultListener dialogResult, String title, String message, String okButtonText, String cancelButtonText) {
        showDialog(ctx, true, dialogResult, title, message, okButtonText, cancelButtonText);
    }

    /**
     * The Activity check in createDialog happens inside the posted runnable, so it reflects the
     * state when the UI thread runs it, not when this method was called; a null result is silently
     * skipped.
     */
    public static void showDialog(final Context ctx, final boolean isThemeHoloLight, final DialogResultListener dialogResult, final String title, final String message,
                                  final String okButtonText, final String cancelButtonText) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = createDialog(ctx, isThemeHoloLight, dialogResult, title, message, okButtonText, cancelButtonText);
                if (dialog != null)
                    dialog.show();
            }
        });
    }

    /**
     * Returns the dialog without showing it; the caller must show it on the UI thread and must
     * handle a null return.
     */
    public static AlertDialog createDialog(final Context ctx, final DialogResultListener dialogResult, String title, String message, String okButtonText, String cancelButtonText) {
        return createDialog(ctx, true, dialogResult, title, message, okButtonText, cancelButtonText);
    }

    /**
     * Returns null when ctx is not an Activity or the Activity is finishing, since a dialog cannot
     * be attached to it then.
     */
    public static AlertDialog createDialog(final Context ctx, final boolean isHoloTheme, final DialogResultListener dialogResult, String title, String message, String okButtonText, String cancelButtonText) {
        if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing())
            return null;
        AlertDialog.Builder builder;
        // A true flag selects the Material light alert theme; false falls back to the context's
        // default dialog theme.
        if (isHoloTheme)
            builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(ctx);
        // The message goes through HtmlUtil.fromHtml, so markup inside it is rendered rather than
        // shown as text.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(HtmlUtil.fromHtml(message));
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // The positive button is always added, labelled "OK" when okButtonText is null or empty,
        // and reports YES after dismissing.
        builder.setPositiveButton(TextUtils.isEmpty(okButtonText) ? "OK" : okButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (dialogResult != null)
                    dialogResult.dialogResult(DialogResult.YES);
            }
        });
        // A negative button exists only when cancelButtonText is non-empty, so with no cancel text
        // the dialog has a single button. Cancelling with back or an outside touch runs neither
        // handler, so the listener then gets no result.
        if (!TextUtils.isEmpty(cancelButtonText))
            builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (dialogResult != null)
                        dialogResult.dialogResult(DialogResult.NO);
                }
            });
        return builder.create();
    }

    /**
     * ctx must be an Activity; the cast here throws for any other context.
     */
    public static void showPasswordDialog(final Context ctx, final DialogResultListener dialogResult, String title, String message, String okButtonText, String cancelButtonText, final DialogResultCallback inputCallback) {
        if (((Activity) ctx).isFinishing())
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);
                final EditText input = new EditText(ctx);
                // Combining the password variation with the text class masks the typed characters.
                input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                input.setTextColor(Color.BLACK);
                input.setHint("Passwort");
                input.requestFocus();
                // Only the left padding is set, to 10 times App's scale, for example 20 at a scale
                // of 2.0; the other sides are passed as -1.
                LayoutUtils.setPadding(input, (int)(App.getInstance().scale * 10), -1, -1, -1);
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(HtmlUtil.fromHtml(message));
                }
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setView(input);
                // An empty placeholder listener; builder listeners dismiss the dialog
                // automatically, so the real handler is attached to the button after show, which
                // lets the dialog stay open when the callback rejects the input.
                builder.setPositiveButton(TextUtils.isEmpty(okButtonText) ? "OK" : okButtonText, (dialog, which) -> { });
                if (!TextUtils.isEmpty(cancelButtonText))
                    builder.setNegativeButton(cancelButtonText, (dialog, which) -> {
                        dialog.dismiss();
                        if (dialogResult != null)
                            dialogResult.dialogResult(DialogResult.NO);
                    });
                // Not cancelable, so only the two buttons can close the dialog, and the listener
                // always gets YES or NO when it closes.
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                // getButton only yields the button once the dialog is shown, hence the handler is
                // installed in the show listener.
                dialog.setOnShowListener(dialogInterface -> {
                    final Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(view -> {
                        // With a null inputCallback the OK button does nothing and the dialog
                        // stays open.
                        if (inputCallback != null) {
                            TextDialogResult textDialogResult = inputCallback.result(input.getText().toString());
                            // close true dismisses and reports YES; otherwise the dialog stays and
                            // the callback's result can change its message, relabel the OK button
                            // and clear the field, for example after a wrong password.
                            if (textDialogResult.close) {
                                dialog.dismiss();
                                if (dialogResult != null)
                                    dialogResult.dialogResult(DialogResult.YES);
                            } else {
                                // An empty message or empty yes text leaves the current message or
                                // label unchanged.
                                if (!TextUtils.isEmpty(textDialogResult.message))
                                    dialog.setMessage(textDialogResult.message);
                                if (!TextUtils.isEmpty(textDialogResult.yes)) {
                                    b.setText(textDialogResult.yes);
                                }
                                if (textDialogResult.refreshInput)
                                    input.setText("");
                            }
                        }
                    });
                });
                dialog.show();
            }
        });
    }

    /**
     * ctx must be an Activity, or the cast throws; the config JSON is parsed on the calling thread
     * before the UI work is posted.
     */
    public static void showShoppingListChangeItemDialog(final Context ctx, final ShoppingListChangeItemDialogResultListener dialogResult, String normalConfigJson, final String pName, final String pQuantity) {
        if (((Activity) ctx).isFinishing())
            return;

        final ShoppingListConfig normalConfig = new ShoppingListConfig(normalConfigJson);
        final AppConfig appConfig = new AppConfig();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);

                // Inflated without a parent, since the dialog supplies the container through
                // setView.
                View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_shoppinglist_dialog_change_quantity, null);

                TextView text_name_caption = (TextView) view.findViewById(R.id.name_caption);
                final EditText text_name = (EditText) view.findViewById(R.id.name);
                TextView text_quantity_caption = (TextView) view.findViewById(R.id.quantity_caption);
                final EditText quantity = (EditText) view.findViewById(R.id.quantity);

                text_name_caption.setText(normalConfig.getDetailsDescriptionText());
                text_name_caption.setTextColor(appConfig.getFontColor());
                text_name.setText(pName);
                text_name.setTextColor(appConfig.getFontColor2());
                text_name.setSingleLine();
                text_quantity_caption.setText(normalConfig.getDetailsQuantityText());
                text_quantity_caption.setTextColor(appConfig.getFontColor());
                quantity.setText(pQuantity);
                quantity.setTextColor(appConfig.getFontColor2());
                quantity.setSingleLine();

                builder.setView(view);

                // Placeholder labels with null listeners; the show listener below replaces the
                // labels with AppConfig texts and sets click handlers that dismiss the dialog
                // themselves.
                builder.setPositiveButton("ACCEPT", null);
                builder.setNegativeButton("CANCEL", null);
                builder.setNeutralButton("DELETE", null);

                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(dialogInterface -> {
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;

                    Button deleteButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    deleteButton.setText(appConfig.getDeleteButtonText());
                    deleteButton.setTextColor(appConfig.getDeleteButtonFontColor());
                    deleteButton.setBackgroundColor(appConfig.getDeleteButtonBackColor());
                    // The neutral delete button reports DialogResult.CANCEL, the negative button
                    // reports NO and the positive button reports YES, so the receiver must treat
                    // CANCEL as the delete request. Each result carries the current name and
                    // quantity text.
                    deleteButton.setOnClickListener(v -> {
                        dialog.dismiss();
                        if (dialogResult != null)
                            dialogResult.dialogResult(new ShoppingListChangeItemDialogResult(
                                    text_name.getText().toString(),
                                    quantity.getText().toString(),
                                    DialogResult.CANCEL
                            ));
                    });

                    Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    cancelButton.setText(appConfig.getCancelButtonText());
                    cancelButton.setTextColor(appConfig.getButtonFontColor());
                    cancelButton.setOnClickListener(v -> {
                        dialog.dismiss();
                        if (dialogResult != null)
                            dialogResult.dialogResult(new ShoppingListChangeItemDialogResult(
                                    text_name.getText().toString(),
                                    quantity.getText().toString(),
                                    DialogResult.NO
                            ));
                    });

                    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setText(appConfig.getOkButtonText());
                    positiveButton.setTextColor(appConfig.getButtonFontColor());
                    positiveButton.setOnClickListener(v -> {
                        dialog.dismiss();
                        if (dialogResult != null)
                            dialogResult.dialogResult(new ShoppingListChangeItemDialogResult(
                                    text_name.getText().toString(),
                                    quantity.getText().toString(),
                                    DialogResult.YES
                            ));
                    });
                });
                dialog.show();
            }
        });
    }

    /**
     * ctx must be an Activity, or the cast throws.
     */
    public static void showEditContactDialog(final Context ctx, final NetworkingEditContactDialogResultListener dialogResult, String normalConfigJson, VCardsModel vcard) {
        if (((Activity) ctx).isFinishing())
            return;

        final NetworkingConfig normalConfig = new NetworkingConfig(normalConfigJson);
        final AppConfig appConfig = new AppConfig();
        // A null vcard is replaced by an empty VCardsModel, so the dialog can also be used to fill
        // in a new card.
        final VCardsModel vCard = vcard == null ? new VCardsModel() : vcard;
        // ismy and contactediting are read once here and captured by the posted runnable and all
        // button handlers.
        boolean ismy = vCard.getIsMe();
        boolean contactediting = normalConfig.isAllowedContactEditing();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);

                View view = LayoutInflater.from(ctx).inflate(R.layout.activity_networking_edit_contact_detail, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                TextView lblExplanation = (TextView) view.findViewById(R.id.txtExplanation);
                TextView lblFirstName = (TextView) view.findViewById(R.id.lblFirstName);
                EditText txtFirstName = (EditText) view.findViewById(R.id.txtFirstName);
                TextView lblName = (TextView) view.findViewById(R.id.lblName);
                EditText txtName = (EditText) view.findViewById(R.id.txtName);
                TextView lblNamePrefix = (TextView) view.findViewById(R.id.lblNamePrefix);
                EditText txtNamePrefix = (EditText) view.findViewById(R.id.txtNamePrefix);
                TextView lblPosition = (TextView) view.findViewById(R.id.lblPosition);
                EditText txtPosition = (EditText) view.findViewById(R.id.txtPosition);
                TextView lblOrganisation = (TextView) view.findViewById(R.id.lblOrganisation);
                EditText txtOrganisation = (EditText) view.findViewById(R.id.txtOrganisation);
                TextView lblPhone = (TextView) view.findViewById(R.id.lblPhone);
                EditText txtPhone = (EditText) view.findViewById(R.id.txtPhone);
                TextView lblEmail = (TextView) view.findViewById(R.id.lblEmail);
                EditText txtEmail = (EditText) view.findViewById(R.id.txtEmail);
                TextView lblNote = (TextView) view.findViewById(R.id.lblNote);
                EditText txtNote = (EditText) view.findViewById(R.id.txtNote);

                // The explanation text appears only for the user's own card.
                if (ismy) {
                    lblExplanation.setText(normalConfig.getVcardEditText());
                    lblExplanation.setTextColor(appConfig.getFontColor());
                    lblExplanation.setVisibility(View.VISIBLE);
                }
                lblFirstName.setText(normalConfig.getVcardFirstnameTitle());
                lblName.setText(normalConfig.getVcardNameTitle());
                lblNamePrefix.setText(normalConfig.getVcardNamePrefixTitle());
                lblPosition.setText(normalConfig.getVcardTitleTitle());
                lblOrganisation.setText(normalConfig.getVcardOrgTitle());
                lblPhone.setText(normalConfig.getVcardTelTitle());
                lblEmail.setText(normalConfig.getVcardEmailTitle());
                lblNote.setText(normalConfig.getVcardNoteTitle());
                txtFirstName.setText(vCard.getFirstName());
                txtName.setText(vCard.getName());
                txtNamePrefix.setText(vCard.getNamePrefix());
                txtPosition.setText(vCard.getJobTitle());
                txtOrganisation.setText(vCard.getOrganization());
                txtPhone.setText(vCard.getPhone());
                txtEmail.setText(vCard.getEmail());
                txtNote.setText(vCard.getNote());

                txtFirstName.setTextColor(appConfig.getFontColor2());
                txtName.setTextColor(appConfig.getFontColor2());
                txtNamePrefix.setTextColor(appConfig.getFontColor2());
                txtPosition.setTextColor(appConfig.getFontColor2());
                txtOrganisation.setTextColor(appConfig.getFontColor2());
                txtPhone.setTextColor(appConfig.getFontColor2());
                txtEmail.setTextColor(appConfig.getFontColor2());
                txtNote.setTextColor(appConfig.getFontColor2());
                // For another person's card with contact editing disabled, every field is hidden
                // except the note, so only the note can be changed.
                if (!ismy && !contactediting) {
                    imageView.setVisibility(View.GONE);
                    lblExplanation.setVisibility(View.GONE);
                    lblFirstName.setVisibility(View.GONE);
                    txtFirstName.setVisibility(View.GONE);
                    lblName.setVisibility(View.GONE);
                    txtName.setVisibility(View.GONE);
                    lblNamePrefix.setVisibility(View.GONE);
                    txtNamePrefix.setVisibility(View.GONE);
                    lblPosition.setVisibility(View.GONE);
                    txtPosition.setVisibility(View.GONE);
                    lblOrganisation.setVisibility(View.GONE);
                    txtOrganisation.setVisibility(View.GONE);
                    lblPhone.setVisibility(View.GONE);
                    txtPhone.setVisibility(View.GONE);
                    lblEmail.setVisibility(View.GONE);
                    txtEmail.setVisibility(View.GONE);
                    lblNote.setVisibility(View.VISIBLE);
                    txtNote.setVisibility(View.VISIBLE);
                }
                builder.setView(view);

                builder.setPositiveButton("ACCEPT", null);
                builder.setNegativeButton("CANCEL", null);
                // Only cards that are not the user's own get a delete button.
                if (!ismy)
                    builder.setNeutralButton("DELETE", null);

                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(dialogInterface -> {
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;
                    // Checks the same flag as when the buttons were added, so the delete styling
                    // and handler apply only when a delete button exists.
                    if (!ismy) {
                        Button deleteButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                        deleteButton.setText(appConfig.getDeleteButtonText());
                        deleteButton.setTextColor(appConfig.getDeleteButtonFontColor());
                        deleteButton.setBackgroundColor(appConfig.getDeleteButtonBackColor());
                        // With a null dialogResult the delete button does nothing and the dialog
                        // stays open.
                        deleteButton.setOnClickListener(v -> {
                            if (dialogResult != null) {
                                AppConfig appConfig1 = new AppConfig();
                                // In the confirmation, the OK slot carries the cancel text and the
                                // negative slot carries the delete text, so pressing delete
                                // reports NO, and NO is what confirms the deletion. The edit
                                // dialog stays open if the user backs out.
                                AlertDialogHelper.showDialog(ctx, false, dialog1 -> {
                                    if (dialog1 == DialogResult.NO) {
                                        dialog.dismiss();
                                        dialogResult.dialogResult(
                                                vCard,
                                                ContactAlertDialogResult.DELETE
                                        );
                                    }
                                }, null, StringUtils.formatNewLine(normalConfig.getContactDeleteText()), appConfig1.getCancelButtonText(), normalConfig.getDeleteContactButtonText());
                            }
                        });
                    }

                    Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    cancelButton.setText(appConfig.getCancelButtonText());
                    cancelButton.setTextColor(appConfig.getButtonFontColor());
                    cancelButton.setOnClickListener(v -> {
                        dialog.dismiss();
                        if (dialogResult != null)
                            dialogResult.dialogResult(
                                    vCard,
                                    ContactAlertDialogResult.CANCEL
                            );
                    });

                    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setText(appConfig.getSaveButtonText());
                    positiveButton.setTextColor(appConfig.getButtonFontColor());
                    // Save copies all eight fields into vCard through its setters before reporting
                    // UPDATE. Hidden fields are still read, so they are written back with the text
                    // they were filled with.
                    positiveButton.setOnClickListener(v -> {
                        dialog.dismiss();
                        if (dialogResult != null) {
                            vCard.setFirstName(txtFirstName.getText().toString());
                            vCard.setName(txtName.getText().toString());
                            vCard.setNamePrefix(txtNamePrefix.getText().toString());
                            vCard.setJobTitle(txtPosition.getText().toString());
                            vCard.setOrganization(txtOrganisation.getText().toString());
                            vCard.setEmail(txtEmail.getText().toString());
                            vCard.setPhone(txtPhone.getText().toString());
                            vCard.setNote(txtNote.getText().toString());
                            dialogResult.dialogResult(
                                    vCard,
                                    ContactAlertDialogResult.UPDATE
                            );
                        }
                    });
                });
                dialog.show();
            }
        });
    }

    /**
     * Shows an ad without reporting the outcome.
     */
    public static void showAdsModule(Context ctx, String pModuleFeatureName) {
        showAdsModule(ctx, pModuleFeatureName, null);
    }

    /**
     * Reports false through resultHandler on every path where no ad is shown, and true once a
     * shown ad is closed. Unlike the other dialogs, this work runs on the calling thread, and the
     * dialog is shown from the image loader's completion callback. ctx must be an Activity, or the
     * cast throws.
     */
    public static void showAdsModule(final Context ctx, final String pModuleFeatureName, final ResultHandler<Boolean> resultHandler) {
        if (((Activity) ctx).isFinishing()){
            if (resultHandler != null)
                resultHandler.onComplete(false, null);
            return;
        }


        // The module must exist, have ads enabled and name an ad feature, and that ad feature's
        // own config must be enabled too.
        final ConfigModuleWrapper moduleConfig = new ConfigModuleWrapper(pModuleFeatureName);
        if (!moduleConfig.Exists() || !moduleConfig.isAdEnabled() || TextUtils.isEmpty(moduleConfig.getAdFeatureName())) {
            if (resultHandler != null)
                resultHandler.onComplete(false, null);
            return;
        }
        final String featureName = moduleConfig.getAdFeatureName();
        final AdsConfig config = new AdsConfig(featureName);
        if (!config.isEnabled()) {
            if (resultHandler != null)
                resultHandler.onComplete(false, null);
            return;
        }
        JsonArray items = CacheUtil.getFeatureOrNull(Feature.Ads, featureName);
        if (CollectionUtils.isEmpty(items)) {
            if (resultHandler != null)
                resultHandler.onComplete(false, null);
            return;
        }
        Logger.LogDebug("-------------- " + featureName + " -----------------");

        // Drops items whose validity window has passed; an empty result after this ends the call
        // with false.
        items = JsonUtils.cleanUpExpiredItems(items, featureName, "ValidFromField", "ValidUntilField");

        if (CollectionUtils.isEmpty(items)) {
            if (resultHandler != null)
                resultHandler.onComplete(false, null);
            return;
        }

        final String orderBy = SortConfigUtils.getSortField(Feature.Ads, pModuleFeatureName);
        String sortOrder = SortConfigUtils.getSortOrder(Feature.Ads, pModuleFeatureName);
        // Ascending when no sort order is configured or it is "asc" in any case, descending for
        // any other value.
        items = JsonUtils.sort(items, orderBy, false, TextUtils.isEmpty(sortOrder) || sortOrder.equalsIgnoreCase("asc"));


        // Article numbers are kept in sorted item order, which fixes the rotation order used
        // below; items without an ArticleNumber contribute an empty string.
        final List<String> articleNumbers = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            articleNumbers.add(JsonUtils.getString(items, i, "ArticleNumber", ""));
        }

        // Deletes stored rows of this feature whose article no longer appears in the current
        // items; any failure here is ignored, and the ad flow continues.
        try {
            List<AdvertisingModel> advertisingModelsRemove = App.getInstance().getDaoSession().getAdvertisingModelDao().queryBuilder().where(AdvertisingModelDao.Properties.FeatureName.eq(featureName)).list();
            List<Long> advertisingModelsRemoveByKeys = new ArrayList<>();
            for (AdvertisingModel advertisingModel : advertisingModelsRemove) {
                if (!articleNumbers.contains(advertisingModel.getArticleNumber())) {
                    advertisingModelsRemoveByKeys.add(advertisingModel.getId());
                }
            }
            if (advertisingModelsRemoveByKeys.size() > 0) {
                App.getInstance().getDaoSession().getAdvertisingModelDao().deleteByKeyInTx(advertisingModelsRemoveByKeys);
            }
        } catch (Exception ignored) {
        }

        for (String articleNo : articleNumbers) {
            try {
                // The result is read only to test for a row: get(0) throws on an empty list, and
                // the catch then inserts one. Any other failure of the query also leads to an
                // insert. A repeated article number finds the row inserted for its first
                // occurrence, so no second row is added.
                App.getInstance().getDaoSession().getAdvertisingModelDao().queryBuilder()
                        .where(AdvertisingModelDao.Properties.FeatureName.eq(featureName))
                        .where(AdvertisingModelDao.Properties.ArticleNumber.eq(articleNo)).list().get(0).getArticleNumber();
            } catch (Exception ignore) {
                // no stored entry for this article yet
                AdvertisingModel advertisingModel = new AdvertisingModel();
                advertisingModel.setFeatureName(featureName);
                advertisingModel.setArticleNumber(articleNo);
                // NextDisplay of 0 makes a new article due at once.
                advertisingModel.setNextDisplay(0L);
                advertisingModel.setIsLastDisplayed(false);
                App.getInstance().getDaoSession().getAdvertisingModelDao().insert(advertisingModel);
            }
        }

        List<AdvertisingModel> elements = new ArrayList<>();
        try {
            // Due rows are those whose NextDisplay time is already past; a failing query leaves
            // the list empty, which ends the call with false.
            elements = App.getInstance().getDaoSession().getAdvertisingModelDao().queryBuilder()
                    .where(AdvertisingModelDao.Properties.FeatureName.eq(featureName))
                    .where(AdvertisingModelDao.Properties.NextDisplay.lt(System.currentTimeMillis())).list();
        } catch (Exception e) {

        }
        if (elements.size() == 0) {
            if (resultHandler != null)
                resultHandler.onComplete(false, null);
            return;
        }
        String newArticleNumber = null;
        // With a single due row there is no rotation, and that article is used.
        if (elements.size() == 1) {
            newArticleNumber = elements.get(0).getArticleNumber();
        } else {
            AdvertisingModel element = null;
            // Only due rows are searched, so a last-displayed article still in its pause is not
            // found here, and the last due row in query order is used instead.
            for (AdvertisingModel e : elements) {
                if (e.getIsLastDisplayed()) {
                    element = e;
                    break;
                }
            }
            if (element == null) {
                element = elements.get(elements.size() - 1);
            }

            String lastArticleNo = element.getArticleNumber();

            List<String> articles = new ArrayList<>();
            for (AdvertisingModel e : elements) {
                articles.add(e.getArticleNumber());
            }

            // Keeps only the due article numbers, in sorted order; i is stepped back because
            // remove shifts the next entry into the current index.
            for (int i = 0; i < articleNumbers.size(); i++) {
                if (!articles.contains(articleNumbers.get(i))) {
                    articleNumbers.remove(i);
                    i--;
                }
            }
            // check next element
            for (int i = 0; i < articleNumbers.size(); i++) {
                if (lastArticleNo.equals(articleNumbers.get(i))) {
                    if (i < articleNumbers.size() - 1) {
                        newArticleNumber = articleNumbers.get(i + 1);
                    } else {
                        newArticleNumber = articleNumbers.get(0);
                    }
                    break;
                }
            }
        }

        Logger.LogDebug("----- Selected: " + newArticleNumber + " from " + elements.size());

        JsonObject item = JsonUtils.findItemByArticleNumber(items, newArticleNumber);

        // The field holding the image name comes from AdsConfig; an item without an image name
        // ends the call with false.
        final String imageName = JsonUtils.getString(item, config.getImageField());
        if (TextUtils.isEmpty(imageName)) {
            if (resultHandler != null)
                resultHandler.onComplete(false, null);
            return;
        }
        // The image is requested at the device's display width and height.
        String imageUrl = PEModulesUrlHelper.getImageUrlForPEImageService(config.getImageService(), imageName, App.getInstance().DisplayWidth, App.getInstance().DisplayHeight);

        // The builder and its views are prepared now, but the dialog is created only after the
        // image has loaded.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);
        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.ads_dialog, null);
        builder.setView(dialogView);
        RelativeLayout layout = (RelativeLayout) dialogView.findViewById(R.id.container);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        ImageView image = (ImageView) dialogView.findViewById(R.id.image);
        Button closeButton = (Button) dialogView.findViewById(R.id.close);
        layout.setBackgroundColor(config.getBackColor());
        title.setText(config.getTitle());
        title.setTextColor(config.getTitleFontColor());
        closeButton.setText(config.getCloseButtonText());
        closeButton.setTextColor(config.getCloseButtonFontColor());

        // Defaults of 30 minutes pause and 5 seconds duration apply when the item's field is
        // missing or is not an integer.
        int pauseInMin = 30;
        try {
            String pause = JsonUtils.getString(item, config.getPauseInMinField());
            pauseInMin = Integer.parseInt(pause);
        } catch (Exception ignore) {
        }
        int duration = 5;
        try {
            String duraStr = JsonUtils.getString(item, config.getDurationInSecField());
            duration = Integer.parseInt(duraStr);
        } catch (Exception ignore) {
        }
        // The load start time is used by the completion handler to enforce the display duration.
        long timeStart = System.currentTimeMillis();
        Logger.LogDebug("----- Loading Image: " + imageName);
        final int finalPauseInMin = pauseInMin;
        final int finalDuration = duration;
        final String finalNewArticleNumber = newArticleNumber;
        // The image is loaded straight into the dialog layout's ImageView before the dialog
        // exists.
        PEImageLoader.getInstance().displayImage(imageUrl, image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (resultHandler != null)
                    resultHandler.onComplete(false, null);

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // only show the ad if the image arrived within its display duration
                if (System.currentTimeMillis() - timeStart < finalDuration * 1000) {

                    // The Activity is checked again, because the image loads asynchronously and
                    // the Activity may have started finishing meanwhile.
                    if (!((Activity) ctx).isFinishing()) {
                        final AlertDialog dialog = builder.create();
                        // Closing with back or an outside touch also counts as a shown ad and
                        // reports true.
                        dialog.setOnCancelListener(dialogInterface -> {
                            if (resultHandler != null)
                                resultHandler.onComplete(true, null);
                        });
                        // A transparent window background leaves only the layout's own background
                        // color visible.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                        // dismiss does not fire the cancel listener, so closing through this
                        // button reports true exactly once.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                if (resultHandler != null)
                                    resultHandler.onComplete(true, null);
                            }
                        });

                        // Closes the ad after the duration; the isShowing check stops a second
                        // true report when the user has already closed it.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!((Activity) ctx).isFinishing() && dialog.isShowing()) {
                                    dialog.dismiss();
                                    if (resultHandler != null)
                                        resultHandler.onComplete(true, null);
                                }
                            }
                        }, finalDuration * 1000);
                        Logger.LogDebug("----- Update " + finalNewArticleNumber + ", pauseInMin: " + finalPauseInMin);
                        // Runs only after the ad was actually shown, so the article and its pause
                        // in minutes are recorded only for ads the user saw.
                        AdsUtils.updateAdvertisingModel(featureName, finalNewArticleNumber, finalPauseInMin);
                        trackViewGA(featureName, finalNewArticleNumber);
                    } else {
                        if (resultHandler != null)
                            resultHandler.onComplete(false, null);
                    }
                } else {
                    if (resultHandler != null)
                        resultHandler.onComplete(false, null);
                }
            }

            // A cancelled load is treated like a failure and reports false.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (resultHandler != null)
                    resultHandler.onComplete(false, null);
            }
        });
    }

    /**
     * featureName here is the ad feature name, not the module name, so the analytics titles come
     * from the ad feature's module config. The label reads as the config's title followed by the
     * article number in parentheses.
     */
    private static void trackViewGA(String featureName, String newArticleNo) {
        ConfigModuleWrapper moduleConfig = new ConfigModuleWrapper(featureName);
        GA.trackView(moduleConfig.getTitleAnalytics(), moduleConfig.getTitleAnalytics(), String.format("%s (%s)", moduleConfig.getTitle(), newArticleNo));

    }
}
