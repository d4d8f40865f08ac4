/*
 * Adapts a list of chat messages for a ListView and binds each row through a view holder cached on
 * the row. The six colours are read from the chat config once, in the constructor, so a later
 * config change reaches only a new adapter. For each message, getView lets buildView place the
 * bubble by isMe and then sets text and colours. buildView clears the opposite alignment rule, so
 * a recycled row can switch sides cleanly.
 */
package de.rennemex.mlfbase.features.chat.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.ChatConfig;

/**
 * The messages of one conversation as bubbles: my messages on the right in the "Me" colours, the
 * partner's on the left in the "Other" colours of the chat module.
 */
public class ChatsDetailAdapter extends BaseAdapter {

    /**
     * Used only as the context for inflating new rows.
     */
    private final Activity context;
    private final List<ChatMessage> messages;
    private final int backColorMe;
    private final int backColorOther;
    private final int fontColorMe;
    private final int fontColorOther;
    private final int dateColorMe;
    private final int dateColorOther;

    /**
     * Keeps the four views of a row, so rebinding a recycled row needs no findViewById.
     */
    private static class ViewHolder {
        public TextView txtMessage;
        public TextView txtDate;
        public LinearLayout content;
        public LinearLayout contentWithBG;
    }

    /**
     * The list is kept by reference, so add changes the caller's list as well.
     */
    public ChatsDetailAdapter(Activity context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        ChatConfig config = ChatUtil.getChatConfig();
        backColorMe = config.getBackColorMe();
        backColorOther = config.getBackColorOther();
        fontColorMe = config.getFontColorMe();
        fontColorOther = config.getFontColorOther();
        dateColorMe = config.getDateColorMe();
        dateColorOther = config.getDateColorOther();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void add(ChatMessage message) {
        // Does not call notifyDataSetChanged; the list shows the new message only after the caller
        // notifies the adapter.
        messages.add(message);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage msg = getItem(position);
        ViewHolder vh;
        // A new row is inflated and its holder stored as the tag; a recycled row returns its
        // holder through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_ask_the_expert_dashboard_detail_item, parent, false);
            vh = new ViewHolder();
            vh.txtMessage = convertView.findViewById(R.id.txtMessage);
            vh.txtDate = convertView.findViewById(R.id.txtDate);
            vh.content = convertView.findViewById(R.id.content);
            vh.contentWithBG = convertView.findViewById(R.id.contentWithBackground);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        boolean isMe = msg.isMe();
        // The layout comes before the colours, because buildView sets a new background drawable
        // and the colour filter below is applied to that drawable.
        buildView(vh, isMe);
        vh.txtMessage.setText(msg.getMessage());
        vh.txtDate.setText(msg.getDateFormatted());
        // SRC_ATOP tints only the drawable's drawn pixels with the colour, so the bubble keeps its
        // shape.
        vh.contentWithBG.getBackground().setColorFilter(isMe ? backColorMe : backColorOther, PorterDuff.Mode.SRC_ATOP);
        vh.txtMessage.setTextColor(isMe ? fontColorMe : fontColorOther);
        vh.txtDate.setTextColor(isMe ? dateColorMe : dateColorOther);
        return convertView;
    }

    /**
     * Rows are recycled, so side, drawable and gravity are set on every bind.
     */
    private void buildView(ViewHolder vh, boolean isMe) {
        // Sets the bubble drawable again on every bind; getView tints it afterwards for the side.
        vh.contentWithBG.setBackgroundResource(R.drawable.bg_border_ask_the_expert);
        LinearLayout.LayoutParams containerPanelParams = (LinearLayout.LayoutParams) vh.contentWithBG.getLayoutParams();
        // My messages go to the right, the partner's to the left.
        containerPanelParams.gravity = isMe ? Gravity.RIGHT : Gravity.LEFT;
        vh.contentWithBG.setLayoutParams(containerPanelParams);

        RelativeLayout.LayoutParams layoutParamsForContent = (RelativeLayout.LayoutParams) vh.content.getLayoutParams();
        // addRule with 0 removes the opposite alignment left by an earlier bind of this recycled
        // row, so both rules never apply at once. For example, a row first bound as Me and then as
        // Other loses ALIGN_PARENT_RIGHT before ALIGN_PARENT_LEFT is added.
        layoutParamsForContent.addRule(isMe ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParamsForContent.addRule(isMe ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        vh.content.setLayoutParams(layoutParamsForContent);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.txtMessage.getLayoutParams();
        // The message text follows the side of its bubble.
        lp.gravity = isMe ? Gravity.RIGHT : Gravity.LEFT;
        vh.txtMessage.setLayoutParams(lp);
    }
}
