/*
 * Shows one feature's expert-chat messages as list rows whose colors depend on each message's tag,
 * and lets the user change or delete the row last touched. A touch listener on each row records
 * `currentPosition`, and the `SwipeInterface` callbacks then act on that row. A right swipe
 * toggles "Marked", a left swipe toggles "Archived", and a long press asks before deleting. Tag
 * changes update the shared message list at once, redraw the list and send the new tag to the
 * server without waiting for the reply. A deletion is removed locally only after the server
 * answers successfully.
 */
package de.rennemex.mlfbase.features.ask_the_expert.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.DeleteMessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.TagMessageBody;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.ask_the_expert.enums.Tag;
import de.rennemex.mlfbase.utility.ask_the_expert.interfaces.SwipeInterface;

import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskTheExpertDashboardDetailAdapter extends BaseAdapter implements SwipeInterface {

    /**
     * Config module named by `featureName`; it supplies the row colors and the delete prompt text.
     */
    private ConfigModule module;
    /**
     * App-wide config module, used for the dialog's yes and no button labels.
     */
    private ConfigModule appModule;
    private Activity context;
    /**
     * The caller's list is stored as it is, so the `add`, `remove` and `tag` methods change the
     * caller's list too.
     */
    private final List<ChatMessage> messages;
    private String featureName;
    /**
     * Static and bound to the main looper, so delayed scroll restores run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private ListView listView;
    /**
     * Index of the row most recently touched; the swipe and long-press callbacks read it, and
     * `isValid` checks it against the list size.
     */
    private int currentPosition;
    /**
     * Nine colors, one background, font and date color for each of the three tag states, read once
     * in the constructor.
     */
    private int backColorMarked;
    private int backColorArchived;
    private int backColorDefault;
    private int fontColorMarked;
    private int fontColorArchived;
    private int fontColorDefault;
    private int dateColorMarked;
    private int dateColorArchived;
    private int dateColorDefault;

    /**
     * Caches a row's child views in the row's tag so recycled rows skip `findViewById`.
     */
    private static class ViewHolder {
        public TextView txtMessage;
        public TextView txtDate;
        public LinearLayout content;
        public LinearLayout contentWithBG;
    }

    public AskTheExpertDashboardDetailAdapter(Activity context, String featureName, List<ChatMessage> messages, ListView listView) {
        this.context = context;
        this.messages = messages;
        this.featureName = featureName;
        this.listView = listView;
        this.currentPosition = 0;
        module = PEConfigReader.getModuleByString(featureName);
        appModule = PEConfigReader.getAppModule();
        backColorMarked = module.getColorAsInt("BackColorMarked");
        backColorArchived = module.getColorAsInt("BackColorArchived");
        backColorDefault = module.getColorAsInt("BackColorDefault");
        fontColorMarked = module.getColorAsInt("FontColorMarked");
        fontColorArchived = module.getColorAsInt("FontColorArchived");
        fontColorDefault = module.getColorAsInt("FontColorDefault");
        dateColorMarked = module.getColorAsInt("DateColorMarked");
        dateColorArchived = module.getColorAsInt("DateColorArchived");
        dateColorDefault = module.getColorAsInt("DateColorDefault");
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return messages != null ? messages.size() : 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isValid() {
        // False when the list is null or empty, or when `currentPosition` is past its end, for
        // example after a deletion shrank the list below the last touched index.
        return CollectionUtils.isEmpty(messages) || messages.size() <= currentPosition ? false : true;
    }

    @Override
    public void onSwipeRight() {
        if (isValid()) {
            updateTag(currentPosition, Tag.Marked);
        }
    }

    @Override
    public void onSwipeLeft() {
        if (isValid()) {
            updateTag(currentPosition, Tag.Archived);
        }
    }

    @Override
    public void onSwipeLongPress() {
        if (isValid()) {
            showDeleteConfirmationDialog(messages.get(currentPosition));
        }
    }

    /**
     * Rows are recycled. Layout and color are reapplied on every call, so a reused row never keeps
     * the previous message's tag colors.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage msg = getItem(position);
        ViewHolder vh;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_ask_the_expert_dashboard_detail_item, null);

            vh = createViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        buildView(vh);

        vh.txtMessage.setText(msg.getMessage());
        vh.txtDate.setText(msg.getDateFormatted());

        // Any tag other than Marked or Archived, including an empty string, falls through to the
        // default colors.
        Tag tag = Tag.fromString(msg.getTag());
        if (tag == Tag.Marked) {
            vh.contentWithBG.getBackground().setColorFilter(backColorMarked, PorterDuff.Mode.SRC_ATOP);
            vh.txtMessage.setTextColor(fontColorMarked);
            vh.txtDate.setTextColor(dateColorMarked);
        } else if (tag == Tag.Archived) {
            vh.contentWithBG.getBackground().setColorFilter(backColorArchived, PorterDuff.Mode.SRC_ATOP);
            vh.txtMessage.setTextColor(fontColorArchived);
            vh.txtDate.setTextColor(dateColorArchived);
        } else {
            vh.contentWithBG.getBackground().setColorFilter(backColorDefault, PorterDuff.Mode.SRC_ATOP);
            vh.txtMessage.setTextColor(fontColorDefault);
            vh.txtDate.setTextColor(dateColorDefault);
        }

        // Returns false so the touch is not consumed and scrolling and swipe detection still get
        // the event; it only records which row the gesture began on.
        convertView.setOnTouchListener((v, event) -> {
            currentPosition = position;
            return false;
        });

        return convertView;
    }

    /**
     * Toggles a tag. If the message already has `tagToSet`, its tag is cleared to "", otherwise
     * the tag becomes the enum name. A right swipe on an Archived row gives "Marked"; a second
     * right swipe gives "".
     */
    private void updateTag(int position, Tag tagToSet) {
        // Saves the first visible position and its pixel offset before the refresh so the list can
        // be put back where it was.
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
        int startingPosition = listView.getFirstVisiblePosition();

        ChatMessage item = messages.get(position);
        Tag originTag = Tag.fromString(item.getTag());

        String tagString = originTag != tagToSet ? tagToSet.name() : "";
        item.setTag(tagString);

        // Redraws first, so the new colors show even before the server replies; the result of the
        // request is never checked.
        notifyDataSetChanged();
        sendTagMessage(item.getID(), tagString);
        final int offset = top;
        // After one second, scrolls smoothly back to the saved position and offset over 500 ms.
        handler.postDelayed(() -> listView.smoothScrollToPositionFromTop(startingPosition, offset, 500), 1000);
    }

    /**
     * Neither `add` overload calls `notifyDataSetChanged`; the caller must refresh the list.
     */
    public void add(ChatMessage item) {
        messages.add(item);
    }

    public void add(List<ChatMessage> items) {
        messages.addAll(items);
    }

    /**
     * Removes only the first message with the given ID and returns whether one was found; the list
     * is not redrawn here.
     */
    public boolean remove(int id) {
        for (Iterator<ChatMessage> iterator = messages.iterator(); iterator.hasNext(); ) {
            ChatMessage item = iterator.next();
            if (item.getID() == id) {
                iterator.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when the first message with this ID had a different tag and was changed.
     * It returns false if no message matches or the tag is already equal. It does not redraw the
     * list.
     */
    public boolean tag(int id, String tag) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getID() != id) {
                continue;
            }

            if (!messages.get(i).getTag().equals(tag)) {
                messages.get(i).setTag(tag);
                return true;
            }
            break;
        }

        return false;
    }

    /**
     * Resets the row's drawable, gravity and alignment to left-aligned content with the date on
     * the right. The cyan filter set here is always replaced by the tag color in `getView`.
     */
    private void buildView(ViewHolder vh) {
        vh.contentWithBG.setBackgroundResource(R.drawable.bg_border_ask_the_expert);
        vh.contentWithBG.getBackground().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_ATOP);
        LinearLayout.LayoutParams containerPanelParams = (LinearLayout.LayoutParams) vh.contentWithBG.getLayoutParams();
        containerPanelParams.gravity = Gravity.LEFT;
        vh.contentWithBG.setLayoutParams(containerPanelParams);

        RelativeLayout.LayoutParams layoutParamsForContent = (RelativeLayout.LayoutParams) vh.content.getLayoutParams();
        // Passing 0 removes any right-alignment rule before left alignment is added, so both rules
        // never hold at once.
        layoutParamsForContent.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParamsForContent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        vh.content.setLayoutParams(layoutParamsForContent);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.txtMessage.getLayoutParams();
        lp.gravity = Gravity.LEFT;
        vh.txtMessage.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) vh.txtDate.getLayoutParams();
        lp.gravity = Gravity.RIGHT;
        vh.txtDate.setLayoutParams(lp);
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder vh = new ViewHolder();
        vh.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        vh.content = (LinearLayout) v.findViewById(R.id.content);
        vh.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
        vh.txtDate = (TextView) v.findViewById(R.id.txtDate);
        return vh;
    }

    /**
     * Deletion happens only on YES. The row is removed locally and the list refreshed once the
     * server accepts the request.
     */
    private void showDeleteConfirmationDialog(ChatMessage msg) {
        DialogResultListener listener = result -> {
            if (result == DialogResult.YES) {
                SendDeleteMessage(msg.getID());
            }
        };

        // The prompt text comes from the feature module and the button labels from the app module.
        AlertDialogHelper.showDialog(context, listener, null, module.getString("ActionDeleteText"), appModule.getString("YesButtonText"), appModule.getString("NoButtonText"));
    }

    /**
     * Sends the tag without waiting for the result: both callbacks are empty, and an exception
     * thrown while building the call is only logged.
     */
    private void sendTagMessage(int msgId, String tag) {
        try {
            // The ID is sent as a string, and an empty tag means the tag has been cleared.
            App.getInstance().getSurveytRetrofit().create(MessageService.class)
                    .tag(new TagMessageBody(App.getInstance().APIKey, "" + msgId, tag))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });

        } catch (Exception e) {
            Logger.LogDebug(e.getMessage());
        }
    }

    private void SendDeleteMessage(int msgId) {
        try {
            App.getInstance().getSurveytRetrofit().create(MessageService.class)
                    .delete(new DeleteMessageBody(App.getInstance().APIKey, "" + msgId))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // A failed or rejected request leaves the message in the list.
                            if (response.isSuccessful()) {
                                remove(msgId);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });

        } catch (Exception e) {
            Logger.LogDebug(e.getMessage());
        }
    }
}
