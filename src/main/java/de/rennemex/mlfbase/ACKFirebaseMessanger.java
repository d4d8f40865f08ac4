/*
 * Handles an incoming push intent by routing on its "peack-type" extra. A missing or empty type is
 * a general feature push, "chat" is a chat message and "AskTheExpert" is an expert message update.
 * A general push is saved to the push-model table, shown as a notification, and may open its
 * feature on the top activity after an access check. Chat and expert pushes carry only an item id,
 * so the matching message is fetched asynchronously through Retrofit. Depending on the screen in
 * front, it is then handed to that screen with a short vibration or turned into a notification.
 * onMessage must run first because it stores the context that doVibrate reads later.
 */
package de.rennemex.mlfbase;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ChatMessageReceivedEvent;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDashboardDetailActivity;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.mlfbase.receiver.PushBroadcastReceiver;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get.GetMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.Message;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.OtherMessagesData;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CheckUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PushUtils;
import de.rennemex.mlfbase.utility.ask_the_expert.enums.Action;
import de.rennemex.mlfbase.utility.auth_oidc.AuthOidcLoginState;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ACKFirebaseMessanger {
    /**
     * Stored by onMessage and read by doVibrate from inside the Retrofit callbacks, so it stays
     * null until a push has passed the PushEnabled check.
     */
    private Context ctxt;
    private Vibrator vibrator;
    /**
     * Used both to build notifications and to register the channel, so builder and channel always
     * refer to the same channel id.
     */
    private static String channelId = "NotificationService";
    private static String channelName = "Benachrichtigungen";
    private ChatConfig chatConfig;
    /**
     * Overwritten by every chat notification with the contact looked up for that message's
     * partner.
     */
    private SingleContact contact;


    protected void onMessage(Context ctxt, Intent intent) {
        Logger.Log("GCM: Message received");
        // The whole handler stops here when the App module has PushEnabled set to false, before
        // ctxt is stored.
        if (PEConfigReader.getModule(Feature.App).getBool("PushEnabled") == false)
            return;
        this.ctxt = ctxt;

        String peack_type = intent.getStringExtra("peack-type");

        // A non-empty type other than "chat" or "AskTheExpert" matches no branch and is dropped.
        if (TextUtils.isEmpty(peack_type)) {
            if (PushUtils.areNotificationsEnabled()) {
                doOnMessage(ctxt, intent);
            } else return;

        } else if (peack_type.equals("chat")) {
            // Kept in the field because createChatNotification later reads its unknown-contact
            // name; only this branch sets it.
            chatConfig = ChatUtil.getChatConfig();
            if (chatConfig.isEnabled()) {
                // Chat pushes are not gated on areNotificationsEnabled here, so an open chat
                // screen is still updated; the gate applies only to the system notification in
                // createChatNotification.
                doOnChatMessage(ctxt, intent.getStringExtra("peack-featureItemId"));
            }
        } else if (peack_type.equals("AskTheExpert")) {
            if (PushUtils.areNotificationsEnabled()) {
                doOnAskTheExpertMessage(intent.getStringExtra("peack-featureItemId"), intent.getStringExtra("peack-action"));
            } else return;
        }

    }

    private void doOnAskTheExpertMessage(String FeatureItemID, String action){
        // These defaults make invalid input end the method. For example, an id of "abc" throws,
        // messageID stays 0 and nothing happens. If the id parses but fromString throws, the
        // action stays None and the push is also dropped. An id of "0" is dropped too.
        Action actionEnum = Action.None;
        int messageID = 0;

        try {
            messageID = Integer.parseInt(FeatureItemID);
            actionEnum = Action.fromString(action);
        } catch (Exception ex) {
            Logger.LogDebug(ex.getMessage());
        }

        if (messageID == 0 || actionEnum == Action.None)
            return;

        // The original string is passed on, not the parsed int, because it goes straight into the
        // request path.
        getAskTheExpertMessage(FeatureItemID, actionEnum);
    }

    private void doOnChatMessage(Context ctxt, String FeatureItemID) {
        int messageID = 0;

        try {
            // A null or non-numeric id leaves messageID at 0, which ends the method below.
            messageID = Integer.parseInt(FeatureItemID);
        } catch (NumberFormatException ex) {
            Logger.LogDebug(ex.getMessage());
        }

        if (messageID == 0)
            return;

        // The id is not fetched on its own; it serves as the trigger to recognise the pushed
        // message among the batch that getOthersMessages fetches.
        getOthersMessages(ctxt, messageID);
    }
    private void getAskTheExpertMessage(String messageID, Action action) {
        // Only the expert detail screen reacts; on any other screen this push is ignored and no
        // notification is shown.
        final Activity activity = App.getInstance().getScreentActivity();

        if (activity instanceof AskTheExpertDashboardDetailActivity) {
            // A delete needs no request: a message holding only the id is enough for the screen to
            // remove it. parseInt cannot throw here because doOnAskTheExpertMessage already parsed
            // the same string.
            if (action == Action.Delete){
                ChatMessage deleteMessage = new ChatMessage();
                deleteMessage.setID(Integer.parseInt(messageID));
                ((AskTheExpertDashboardDetailActivity) activity).onNewMessage(deleteMessage, action);
                doVibrate();
                return;
            }

            try {
                App.getInstance().getSurveytRetrofit().create(MessageService.class)
                        .get(App.getInstance().APIKey, messageID).enqueue(new Callback<GetMessage>() {
                    @Override
                    public void onResponse(Call<GetMessage> call, Response<GetMessage> response) {
                        // Non-success status codes are ignored without logging.
                        if (ChatHttpStatusCode.isSuccess(response.code())) {
                            ChatMessage message = null;
                            try {
                                message = ChatMessage.mapGet(response.body());
                                // The current screen is checked again because the response arrives
                                // later and the user may have left the detail screen.
                                if (App.getInstance().getScreentActivity() instanceof AskTheExpertDashboardDetailActivity) {
                                    ((AskTheExpertDashboardDetailActivity) App.getInstance().getScreentActivity())
                                            .onNewMessage(message, action);
                                    doVibrate();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<GetMessage> call, Throwable t) {
                        Logger.LogDebug("onFailure in AskTheExpert: " + t.getMessage());
                    }
                });
            } catch (Exception ex) {
                Logger.LogError(ex.getMessage());
            }
        }
    }

    private void getOthersMessages(Context ctxt, int finalautorizedTrigger) {

        try {
            // Requests messages for the chat user stored in ChatPrefs, passing the message id kept
            // there, which this callback raises.
            App.getInstance().getChatRetrofit().create(MessageService.class)
                    .otherMessages(App.getInstance().APIKey, ChatPrefs.getInstance().getUser(), ChatPrefs.getInstance().getMessageId())
                    .enqueue(new Callback<OtherMessagesData>() {
                        @Override
                        public void onResponse(Call<OtherMessagesData> call, Response<OtherMessagesData> response) {
                            ChatConfig chatConfig = ChatUtil.getChatConfig();
                            if (ChatHttpStatusCode.isSuccess(response.code())) {
                                List<Message> messages = response.body().getMessages();
                                List<ChatMessage> chatMessages = ChatMessage.mapOthers(messages);
                                if (!chatMessages.isEmpty()) {
                                    new de.rennemex.mlfbase.utility.chat.ChatUtil().addToCache(chatMessages);
                                    boolean finalautorized = false;
                                    // The first entry's id is taken as the highest, and the stored
                                    // id is only ever raised. For example, with 40 stored, a first
                                    // id of 45 stores 45, while a first id of 38 leaves 40.
                                    int maxMessageID = messages.get(0).getId();
                                    if (ChatPrefs.getInstance().getMessageId() < maxMessageID)
                                        ChatPrefs.getInstance().edit().setMessageId(maxMessageID).apply();

                                    // Only the first message whose id equals the pushed id updates
                                    // the UI, posts the bus event and ends the loop; the other
                                    // fetched messages are only cached.
                                    for (ChatMessage message : chatMessages) {
                                        if (message.getID() == finalautorizedTrigger) {
                                            finalautorized = true;
                                            Activity activity = App.getInstance().getScreentActivity();


                                            // The chat list just refreshes, and a detail screen
                                            // receives the message only when it shows the same
                                            // partner. Every other case falls back to a
                                            // notification.
                                            if (activity instanceof ChatsActivity) {
                                                ((ChatsActivity) activity).onNewMessage();
                                                doVibrate();

                                            } else if (activity instanceof ChatsDetailActivity) {
                                                ChatsDetailActivity chatsDetailActivity = (ChatsDetailActivity) activity;
                                                if (chatsDetailActivity.getPartnerId().equals(message.getPartnerId())) {
                                                    chatsDetailActivity.onNewMessage(message);
                                                    doVibrate();

                                                } else createChatNotification(ctxt, message);
                                            } else createChatNotification(ctxt, message);

                                            // Posted whether the message went to a screen or to a
                                            // notification.
                                            BusProvider.getInstance().post(new ChatMessageReceivedEvent());
                                            break;
                                        }
                                    }

                                    // Tracked whenever the mapped batch is non-empty: the success
                                    // label if the pushed id was found, otherwise the
                                    // wrong-message label.
                                    GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatReceiveMessageAction,
                                            finalautorized ? MLFGaIntStrings.ChatSuccessLabel : MLFGaIntStrings.ChatWrongMessageLabel);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<OtherMessagesData> call, Throwable t) {
                            // Failures are only logged; there is no retry, so that push's message
                            // is not shown.
                            Logger.LogDebug("onFailure in GCM:" + t.getMessage());

                        }
                    });
        } catch (Exception ex) {
            Logger.LogError(ex.getMessage());
        }
    }

    private void createChatNotification(Context ctxt, ChatMessage message) {
        // With notifications disabled the whole notification is skipped, though the caller has
        // already cached the message and posted the bus event.
        if (PushUtils.areNotificationsEnabled()) {

            // Tapping leads to the chat list while the app is in the foreground, and to the splash
            // screen while it is in the background.
            Intent contentIntent = new Intent(ctxt, !CheckUtil.isAppInBackground() ? ChatsActivity.class : SplashScreenActivity.class);
            // The dialog and partner extras are added only for a logged-in chat user.
            if (ChatPrefs.getInstance().isLogged()) {
                contentIntent.putExtra("SHOW_DIALOG", true);
                contentIntent.putExtra("IS_CHAT", true);
                contentIntent.putExtra("ARTICLENUMBER", message.getPartnerId());
            }
            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has
            // its extras replaced by this message's.
            PendingIntent intent = PendingIntent.getActivity(
                    ctxt, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            contact = (SingleContact) ChatUtil.getContacts().get(message.getPartnerId());

            // Falls back to the configured unknown-contact name when the partner id has no entry
            // in the contact map.
            String title = contact != null ? contact.getUserName() : chatConfig.getUnknownContactname();

            Bitmap bm = BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.ic_notification);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctxt, channelId)
                    .setSmallIcon(R.drawable.ic_message_white)
                    .setLargeIcon(bm)
                    .setContentTitle(title)
                    .setContentIntent(intent)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true)
                    .setLights(Color.RED, 0, 1)
                    .setContentText(message.getMessage());

            NotificationManager notificationManager =
                    (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

            // Registered on every notification; registering an existing channel id again leaves
            // its importance as first created.
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(notificationChannel);

            // Both notification paths use id 0, so each new notification replaces the previous one
            // and removeNotification cancels it.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    private void doVibrate() {
        // Vibrates for 300 ms at default amplitude, and only when CheckUtil reports the vibrator
        // setting on.
        if (CheckUtil.isVibratorOn(ctxt.getApplicationContext())) {
            vibrator = (Vibrator) (ctxt.getApplicationContext()).getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null) {
                VibrationEffect vibrationEffect1 = VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(vibrationEffect1);
            }
        }
    }

    private void doOnMessage(Context ctxt, Intent intent) {
        Logger.Log("GCM: Message received");

        String featureName = intent.getStringExtra("peack-feature");
        String articleNumber = intent.getStringExtra("peack-featureItemId");
        String title = intent.getStringExtra("peack-title");
        String messageText = intent.getStringExtra("peack-message");

        // The tap target is always the splash screen, which receives the feature name and item id
        // to open.
        Intent contentIntent = new Intent(ctxt, SplashScreenActivity.class);
        contentIntent.putExtra("SHOW_DIALOG", true);
        contentIntent.putExtra("CALLER_FEATURENAME", featureName);
        contentIntent.putExtra("ARTICLENUMBER", articleNumber);
        final PushModel pushModel = new PushModel();
        PushModelDao pushModelDAO = App.getInstance().daoSession.getPushModelDao();


        NotificationManager mNotificationManager;

        mNotificationManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
        Arrays.stream(mNotificationManager.getActiveNotifications()).forEach(notification ->
                notification.getNotification().contentIntent = null);

        // PendingIntent.getActivity returns an existing token for an equal intent even if its
        // extras differ. Cancelling it and creating a new one makes the tap carry this push's
        // feature and item id.
        PendingIntent pe = PendingIntent.getActivity(
                ctxt, 0, contentIntent, PendingIntent.FLAG_IMMUTABLE);
        pe.cancel();

        PendingIntent pendingIntent = PendingIntent.getActivity(
                ctxt, 0, contentIntent, PendingIntent.FLAG_IMMUTABLE);

        List<PushModel> pushList = pushModelDAO.queryBuilder().list();

        // Stored pushes are cleaned before saving the new one. Rows with no feature name are
        // deleted, as are rows already marked dialog-opened whose module was marked opened. Every
        // remaining row is marked dialog-opened.
        for (PushModel push : pushList) {
            if (push.getFeatureName() == null)
                pushModelDAO.delete(push);
            else if (push.getDialogOpened()) {
                if (push.getModuleWithMarkOpened())
                    pushModelDAO.delete(push);
                else {
                    push.setDialogOpened(true);
                    pushModelDAO.update(push);
                }
            } else {
                push.setDialogOpened(true);
                pushModelDAO.update(push);
            }
        }


        Bitmap bm = BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.ic_notification);
        Logger.Log("GCM: OSAG push message. Title: " + title);

        // Analytics receives the push title as its label.
        GA.trackEvent(MLFGaIntStrings.RemoteNotification_Event_Category, MLFGaIntStrings.RemoteNotification_Event_Action_MessageRecieved, intent.getStringExtra("peack-title"));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctxt, channelId)
                .setSmallIcon(R.drawable.ic_message_white)
                .setLargeIcon(bm)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)

                .setAutoCancel(true)
                .setContentText(messageText);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(messageText);
        pushModel.setFeatureName(featureName);
        pushModel.setFeatureParam(articleNumber);
        pushModel.setTitle(title);
        pushModel.setMessage(messageText);
        pushModel.setModuleWithMarkOpened(false);
        pushModel.setDialogOpened(false);
        // Epoch milliseconds at the time of receipt.
        pushModel.setDateTimeReceived(System.currentTimeMillis());

        // Earlier rows for the same feature are deleted so the table keeps one push per feature.
        // For example, two stored "News" rows are removed before the new "News" row is inserted.
        List<PushModel> pushesForTheFeature = pushModelDAO.queryBuilder()
                .where(PushModelDao.Properties.FeatureName.eq(pushModel.getFeatureName())).list();

        for (PushModel push : pushesForTheFeature) {
            pushModelDAO.delete(push);
        }

        // The push is stored even when notifications are disabled; only the system notification
        // below is gated.
        pushModelDAO.insert(pushModel);

        NotificationManager notificationManager =
                (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);

        notificationManager.createNotificationChannel(notificationChannel);

        if (PushUtils.areNotificationsEnabled())
            notificationManager.notify(0, notificationBuilder.build());

        // With an activity on top, the push opens its feature at once. Under OIDC, allowed access
        // starts it directly, a login need shows a dialog whose button starts it, and forbidden
        // access shows a dialog without that action. Without OIDC the checked start is used.
        Activity activity = App.getInstance().getTopActivity();
        if (activity != null) {
            if (PeAuthManager.getInstance().isAuthProviderOidc()) {
                AuthOidcLoginState authOidcLoginState = AccessControlHelper.getAuthOidcLoginState(featureName);
                if (authOidcLoginState == AuthOidcLoginState.AccessAllowed) {
                    new AccessControlHelper().startActivityWithCheckedAccess(activity, featureName, articleNumber);
                } else if (authOidcLoginState == AuthOidcLoginState.NeedLogin) {
                    new PushBroadcastReceiver().showPushMessageDialog(activity, (dialog, which) -> {
                        new AccessControlHelper().startActivityWithCheckedAccess(activity, featureName, articleNumber);
                    });
                } else if (authOidcLoginState == AuthOidcLoginState.AccessForbidden) {
                    new PushBroadcastReceiver().showPushMessageDialog(activity, null);
                }
            } else {
                new AccessControlHelper().startActivityWithCheckedAccess(activity, featureName, articleNumber);
            }
        }
    }

    /**
     * Cancels notification id 0, the only id either notification path posts under.
     */
    public static void removeNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(0);
        }
    }
}
