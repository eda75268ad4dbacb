/*
 * Builds rows for replies under a comment: each row shows the reply's text, user name and time,
 * and when the reply answers another comment it also shows that comment's user and text. The
 * factory holds an optional listener that each row attaches to its reply button during
 * configuration; the tap reports the button view together with the row's current position and
 * data. Binding shows or collapses the quoted part on every call, since rows are reused.
 */
package cn.tortador.adapter.itemfactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tortador.R;
import cn.tortador.bean.CommentReply;

import me.xiaopan.assemblyadapter.AssemblyItem;
import me.xiaopan.assemblyadapter.AssemblyItemFactory;

/**
 * 回复评论列表项
 */
@SuppressWarnings("unused")
public class CommentReplyItemFactory extends AssemblyItemFactory<CommentReplyItemFactory.CommentReplyItem> {
    /**
     * May be null, in which case the reply button gets no click handler.
     */
    private EventListener eventListener;

    public CommentReplyItemFactory(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public Class<?> getBeanClass() {
        return CommentReply.class;
    }

    @Override
    public CommentReplyItem createAssemblyItem(ViewGroup parent) {
        // Inflates the reply row layout without attaching it to the parent.
        return new CommentReplyItem(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_comment_reply, parent, false), this);
    }

    /**
     * Receives the tapped reply button view along with the position and reply bound to that row at
     * tap time.
     */
    public interface EventListener {
        void onClickReplyButton(View view, int position, CommentReply commentReply);
    }

    /**
     * 回复评论列表项
     */
    public static class CommentReplyItem extends AssemblyItem<CommentReply, CommentReplyItemFactory> {
        private TextView contentTextView, userNameTextView, timeTextView, replyButtonTextView;
        private View reply1View;
        private TextView replyUserNameTextView, replyContentTextView;

        protected CommentReplyItem(View convertView, CommentReplyItemFactory itemFactory) {
            super(convertView, itemFactory);
        }

        @Override
        protected void onFindViews(View contentView) {
            contentTextView = (TextView) contentView.findViewById(R.id.text_commentReplyListItem_content);
            userNameTextView = (TextView) contentView.findViewById(R.id.text_commentReplyListItem_userName);
            timeTextView = (TextView) contentView.findViewById(R.id.text_commentReplyListItem_time);
            replyButtonTextView = (TextView) contentView.findViewById(R.id.text_commentReplyListItem_replyButton);
            reply1View = contentView.findViewById(R.id.text_commentReplyListItem_1);
            replyUserNameTextView = (TextView) contentView.findViewById(R.id.text_commentReplyListItem_replyUserName);
            replyContentTextView = (TextView) contentView.findViewById(R.id.text_commentReplyListItem_replyContent);
        }

        @Override
        protected void onConfigViews(Context context) {
            // Checked once when the row is configured, so the handler exists only if a listener
            // was given to the factory.
            if (getItemFactory().eventListener != null){
                replyButtonTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position and data are read on tap, so a reused row reports the reply it
                        // currently shows.
                        getItemFactory().eventListener.onClickReplyButton(replyButtonTextView, getPosition(), getData());
                    }
                });
            }
        }

        @Override
        protected void onSetData(int position, CommentReply commentReply) {
            contentTextView.setText(commentReply.getContent());
            userNameTextView.setText(commentReply.getUserNameFormatted());
            timeTextView.setText(commentReply.getCreateTimeFormatted());
            // Only a reply to another comment gets the quoted user name and text, and all three
            // parts are shown together.
            if(commentReply.isReplyComment()){
                replyUserNameTextView.setText(commentReply.getReplyUserNameFormatted());
                replyContentTextView.setText(commentReply.getReplyCommentContent());
                reply1View.setVisibility(View.VISIBLE);
                replyUserNameTextView.setVisibility(View.VISIBLE);
                replyContentTextView.setVisibility(View.VISIBLE);
            }else{
                // GONE collapses the quoted part so the row takes no space for it; its text views
                // keep whatever they held before.
                reply1View.setVisibility(View.GONE);
                replyUserNameTextView.setVisibility(View.GONE);
                replyContentTextView.setVisibility(View.GONE);
            }
        }
    }
}
