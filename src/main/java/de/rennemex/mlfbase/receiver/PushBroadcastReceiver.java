/*
 * Reacts to two broadcast actions and keeps at most one push dialog on screen through the static
 * alertDialog, which every receiver instance shares. The dialog path picks the first stored
 * PushModel with DialogOpened false, shows its title, message and button text, and sets the flag
 * once the user presses the button, so the next broadcast moves on to the next message. The
 * dashboard path reads the PushModels whose module mark is not yet opened and makes the marker
 * view of each matching tile visible on the dashboard page that has focus.
 */
package de.rennemex.mlfbase.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.dashboard.fragments.DashboardFragment;
import de.rennemex.mlfbase.PushModel;
import de.rennemex.mlfbase.PushModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.ResultHandler;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.List;

/**
 * Handles ACTION_SHOWPUSHDIALOG by showing the first stored push message whose dialog has not yet
 * been opened, and, on the dashboard, ACTION_UPDATEDASHBOARD by marking the tiles of modules with an
 * unread push.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_SHOWPUSHDIALOG = "de.rennemex.intent.action.MESSAGE_SHOWPUSHDIALOG";
    public static final String ACTION_UPDATEDASHBOARD = "de.rennemex.intent.action.MESSAGE_UPDATEDASHBOARD";

    private FragmentManager sfm;
    /**
     * Static so that a later call, from any instance, can dismiss a dialog that is still showing;
     * the button handler sets it back to null.
     */
    public static AlertDialog alertDialog;

    /**
     * Fetched when the receiver is constructed, so the App instance and its DAO session must
     * already exist at that point.
     */
    final PushModelDao dao = App.getInstance().getDaoSession().getPushModelDao();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_SHOWPUSHDIALOG))
        {
            // An activity that is finishing cannot host a new dialog, so the broadcast is dropped.
            if(context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            showPushMessageDialog(context, null);
        } else if (intent.getAction().equals(ACTION_UPDATEDASHBOARD) && context instanceof DashboardActivity) {
            // Only runs when the receiving context is the dashboard activity, and it uses the
            // pager of the dashboard fragment's singleton.
            updateDisplayPushImages(DashboardFragment.getInstance().mViewPager);
        }
    }


    /**
     * Calls completion with (null, null) when nothing is shown, when notifications are disabled,
     * or after the button is pressed, and with (null, ex) on an exception; while the dialog is
     * open, completion waits for the button.
     */
    public void showPushMessageDialog(final Context context, final ResultHandler<Void> completion)
    {
        Logger.Log("PushBroadcastReceiver: showPushMessageDialog from receiver called");
        // An empty table skips every query and completes at once.
        if (dao.queryBuilder().list().size() > 0)
        {
            try
            {
                List<PushModel> pdmList = dao.queryBuilder().where(PushModelDao.Properties.DialogOpened.eq(false)).list();
                PushModel finalPdm = null;
                if (pdmList != null && !pdmList.isEmpty())
                {
                    finalPdm = pdmList.get(0);
                }
                // An entry with no feature name is not shown and is left unchanged in the store.
                if (finalPdm == null || TextUtils.isEmpty(finalPdm.getFeatureName()))
                {
                    if (completion != null) completion.onComplete(null, null);
                } else {
                    // With notifications disabled, the message is marked opened without being
                    // shown, so it will not come up again.
                    if (!PushUtils.areNotificationsEnabled())
                    {
                        finalPdm.setDialogOpened(true);
                        dao.update(finalPdm);
                        if (completion != null) completion.onComplete(null, null);
                        return;
                    }
                    if (alertDialog != null)
                    {
                        alertDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context , android.R.style.Theme_Material_Light_Dialog_Alert);
                    builder.setTitle(finalPdm.getTitle());

                    builder.setMessage(finalPdm.getMessage());

                    // The analytics event is sent when the dialog is built, before the user has
                    // acted on it.
                    GA.trackEvent(MLFGaIntStrings.RemoteNotification_Event_Category, MLFGaIntStrings.RemoteNotification_Event_Action_DialogShown, finalPdm.getMessage());

                    String closeMessage = TextUtils.isEmpty(finalPdm.getCloseButtonText()) ? "OK" : finalPdm.getCloseButtonText();

                    // Copied into a final local so the anonymous listener can use it.
                    final PushModel tempFinalPdm = finalPdm;
                    builder.setPositiveButton(closeMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (alertDialog != null)
                            {
                                alertDialog.dismiss();
                                alertDialog = null;
                                if ((arg0 != null)) arg0.dismiss();
                            }

                            // Pressing the button also removes every notification this app has
                            // posted.
                            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            nMgr.cancelAll();


                            // The entry is marked opened only here; if the dialog is closed any
                            // other way, it stays unopened and completion is not called.
                            tempFinalPdm.setDialogOpened(true);

                            dao.update(tempFinalPdm);
                            if (completion != null) completion.onComplete(null, null);
                        }
                    });

                    alertDialog = builder.create();
                    alertDialog.show();
                }
            } catch (Exception ex)
            {
                // Failures in the query, the update or the dialog setup are logged and handed to
                // completion.
                Logger.LogWarning(ex.getLocalizedMessage());
                if (completion != null) completion.onComplete(null, ex);
            }
        } else {
            if (completion != null) completion.onComplete(null, null);
        }
    }

    /**
     * Searches only the GridView of the focused page; in each tile, a TextView whose text equals a
     * feature name makes the view just before it visible, so the marker must come directly before
     * the label in the tile layout.
     */
    void updateDisplayPushImages(ViewPager mPager)
    {
        Logger.Log("ACTION_UPDATEDASHBOARD called");
        try {
            // With no focused page, no tile is marked.
            if (mPager.getFocusedChild() == null) return;

            View temp = (View)mPager.getFocusedChild();
            GridView gridView = (GridView)temp.findViewById(R.id.fragment_dashboard_page_page);

            int childsCount = gridView.getChildCount();
            List<PushModel> pdmList = dao.queryBuilder().where(PushModelDao.Properties.ModuleWithMarkOpened.eq(false)).list();
            for (PushModel pdm : pdmList)
            {
                Logger.Log("ACTION_UPDATEDASHBOARD: Trying to find imageview with tag " + pdm.getFeatureName());
                for (int i = 0; i < childsCount; i++) {
                    ViewGroup currentChildView = (ViewGroup)gridView.getChildAt(i);
                    int childsCountLevel2 = currentChildView.getChildCount();
                    for (int k = 0; k < childsCountLevel2; k++) {

                        if (currentChildView.getChildAt(k) instanceof TextView) {
                            TextView textViewTemp = (TextView)currentChildView.getChildAt(k);

                            if (pdm.getFeatureName().equals(textViewTemp.getText())) currentChildView.getChildAt(k-1).setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        } catch (Exception ex)
        {
            // A missing grid or an unexpected tile layout ends the update here, without marking
            // any further tiles.
            ex.printStackTrace();
        }
    }
}
