/*
 * Builds rows for a list of messages, each showing three texts taken from a Message. The row
 * caches its three text views once, registers no click handling, and sets all three texts on every
 * bind.
 */
package cn.tortador.adapter.itemfactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tortador.R;
import cn.tortador.bean.Message;

import me.xiaopan.assemblyadapter.AssemblyItem;
import me.xiaopan.assemblyadapter.AssemblyItemFactory;

/**
 * 我的消息列表项
 */
@SuppressWarnings("unused")
public class MessageItemFactory extends AssemblyItemFactory<MessageItemFactory.MessageItem> {

    @Override
    public Class<?> getBeanClass() {
        return Message.class;
    }

    @Override
    public MessageItem createAssemblyItem(ViewGroup parent) {
        return new MessageItem(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_my_message, parent, false), this);
    }

    /**
     * 我的消息列表项
     */
    public static class MessageItem extends AssemblyItem<Message, MessageItemFactory> {
        private TextView contentTextView, userNameTextView, replyContentTextView;

        protected MessageItem(View convertView, MessageItemFactory itemFactory) {
            super(convertView, itemFactory);
        }

        @Override
        protected void onFindViews(View contentView) {
            contentTextView = (TextView) contentView.findViewById(R.id.text_myMessageListItem_content);
            userNameTextView = (TextView) contentView.findViewById(R.id.text_myMessageListItem_userName);
            replyContentTextView = (TextView) contentView.findViewById(R.id.text_myMessageListItem_replyContent);
        }

        /**
         * Left empty, so these rows have no click handling.
         */
        @Override
        protected void onConfigViews(Context context) {

        }

        @Override
        protected void onSetData(int position, Message message) {
            // Each view gets its text from a different getter: the content view shows the reply's
            // text, the name view shows the replying user, and the reply content view shows the
            // user's own comment.
            contentTextView.setText(message.getReplyCommentContent());
            userNameTextView.setText(message.getReplyUserNameFormatted());
            replyContentTextView.setText(message.getMyCommentContent());
        }
    }
}
