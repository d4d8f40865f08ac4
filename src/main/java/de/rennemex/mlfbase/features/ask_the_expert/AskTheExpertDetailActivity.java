/*
 * Adds a menu entry to an expert's detail screen that opens a text dialog and posts the typed
 * question to the survey service. The expert is identified by the item's ArticleNumber and the
 * sender by the install's UniqueID, and a hash of sender, expert and question goes along. Every
 * attempt is tracked with analytics, and the outcome of a sent request is shown in a dialog with
 * the module's sent or error text.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.generic.activities.ListDetailsDetailActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created.CreateMessageData;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An expert's details; the menu asks the expert a question, which goes to the survey service
 * (module texts QuestionTitle, QuestionHint, QuestionSentBody, QuestionErrorBody).
 */
public class AskTheExpertDetailActivity extends ListDetailsDetailActivity {

    public AskTheExpertDetailActivity() {
        super(Feature.AskTheExpert);
    }

    /**
     * Looked up by featureName on each call.
     */
    private ConfigModule module() {
        return PEConfigReader.getModuleByString(featureName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The entry appears only once the item is loaded; the menu is still shown without it.
        if (item != null) {
            menu.add(Menu.NONE, R.id.action_ask_question, Menu.NONE, module().getString("QuestionTitle"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_ask_question) {
            showQuestionDialog();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void showQuestionDialog() {
        AppConfig appConfig = new AppConfig();
        EditText input = new EditText(this);
        // Multi-line text input; its hint and the dialog title come from the module.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setHint(module().getString("QuestionHint"));
        // The OK button sends the trimmed text; Cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(module().getString("QuestionTitle"))
                .setView(input)
                .setPositiveButton(appConfig.getOkButtonText(), (dialog, which) -> sendQuestion(input.getText().toString().trim()))
                .setNegativeButton(appConfig.getCancelButtonText(), null)
                .show();
    }

    /**
     * Sends the question to the expert (the expert's ArticleNumber) from this install.
     */
    void sendQuestion(String question) {
        ConfigModuleWrapper config = new ConfigModuleWrapper(featureName);
        AppConfig appConfig = new AppConfig();
        // Empty when the item has no ArticleNumber; the question is then still sent with that
        // empty id.
        String expertId = JsonUtils.getString(item, "ArticleNumber", "");
        // An empty question or a missing survey client is tracked as not possible and returns
        // without showing any dialog.
        if (TextUtils.isEmpty(question) || App.getInstance().getSurveytRetrofit() == null) {
            GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.AskTheExpertSendMessageAction, MLFGaIntStrings.AskTheExpertNotPossibleLabel);
            return;
        }
        String sender = App.getInstance().UniqueID;
        // The hash is built from the same sender, expert id and question that go into the body.
        App.getInstance().getSurveytRetrofit().create(MessageService.class)
                .create(new MessageBody(App.getInstance().APIKey, sender, "", expertId, question, MD5Util.createMessageHash(sender, expertId, question)))
                .enqueue(new Callback<CreateMessageData>() {
                    @Override
                    public void onResponse(Call<CreateMessageData> call, Response<CreateMessageData> response) {
                        // Success is judged from the status code alone and the body is not read;
                        // success tracks the expert id as label, anything else the not-possible
                        // label.
                        boolean sent = ChatHttpStatusCode.isSuccess(response.code());
                        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.AskTheExpertSendMessageAction, sent ? expertId : MLFGaIntStrings.AskTheExpertNotPossibleLabel);
                        AlertDialogHelper.showDialog(AskTheExpertDetailActivity.this, module().getString("QuestionTitle"),
                                module().getString(sent ? "QuestionSentBody" : "QuestionErrorBody"), appConfig.getOkButtonText(), null);
                    }

                    @Override
                    public void onFailure(Call<CreateMessageData> call, Throwable t) {
                        // A transport failure is tracked and shown like a failed status code.
                        GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.AskTheExpertSendMessageAction, MLFGaIntStrings.AskTheExpertNotPossibleLabel);
                        AlertDialogHelper.showDialog(AskTheExpertDetailActivity.this, module().getString("QuestionTitle"),
                                module().getString("QuestionErrorBody"), appConfig.getOkButtonText(), null);
                    }
                });
    }
}
