/*
 * Single-method callback that receives a VCardsModel together with a ContactAlertDialogResult.
 */
package de.rennemex.mlfbase.utility.alert_dialog;

import de.rennemex.mlfbase.VCardsModel;
import de.rennemex.mlfbase.utility.networking.scan_result.ContactAlertDialogResult;

public interface NetworkingEditContactDialogResultListener {
    void dialogResult(VCardsModel vcard, ContactAlertDialogResult result);
}
