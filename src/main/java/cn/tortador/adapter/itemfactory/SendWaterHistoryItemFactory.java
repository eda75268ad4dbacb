/*
 * Binds SendWaterHistory records to list rows through the AssemblyAdapter item-factory pattern.
 * The factory inflates list_item_send_water_history and wraps it in a SendWaterHistoryItem. The
 * item looks up its views once and wires the comment button once, then refills the views each time
 * a record is bound. The comment button opens PostCommentActivity for the bound record and is
 * disabled once the record reports it has been commented.
 */
package cn.tortador.adapter.itemfactory;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tortador.R;
import cn.tortador.activity.PostCommentActivity;
import cn.tortador.bean.SendWaterHistory;
import cn.tortador.widget.MyImageView;

import me.xiaopan.assemblyadapter.AssemblyItem;
import me.xiaopan.assemblyadapter.AssemblyItemFactory;

public class SendWaterHistoryItemFactory extends AssemblyItemFactory<SendWaterHistoryItemFactory.SendWaterHistoryItem> {
    @Override
    public Class<?> getBeanClass() {
        return SendWaterHistory.class;
    }

    @Override
    public SendWaterHistoryItem createAssemblyItem(ViewGroup targetGroup) {
        // attachToRoot is false, so the parent only supplies layout params and the adapter adds
        // the row to the list itself.
        return new SendWaterHistoryItem(LayoutInflater.from(targetGroup.getContext())
                .inflate(R.layout.list_item_send_water_history, targetGroup, false), this);
    }

    public static class SendWaterHistoryItem extends AssemblyItem<SendWaterHistory, SendWaterHistoryItemFactory> {

        MyImageView iconImageView;
        TextView descTextView;
        TextView dateTextView;
        TextView timeTextView;
        TextView numberTextView;
        TextView commentTextView;

        protected SendWaterHistoryItem(View convertView, SendWaterHistoryItemFactory factory) {
            super(convertView, factory);
        }

        @Override
        protected void onFindViews(View contentView) {
            iconImageView = (MyImageView) contentView.findViewById(R.id.image_sendWaterHistoryListItem_icon);
            descTextView = (TextView) contentView.findViewById(R.id.text_sendWaterHistoryListItem_desc);
            dateTextView = (TextView) contentView.findViewById(R.id.text_sendWaterHistoryListItem_date);
            timeTextView = (TextView) contentView.findViewById(R.id.text_sendWaterHistoryListItem_time);
            numberTextView = (TextView) contentView.findViewById(R.id.text_sendWaterHistoryListItem_number);
            commentTextView = (TextView) contentView.findViewById(R.id.text_sendWaterHistoryListItem_commentButton);
        }

        @Override
        protected void onConfigViews(Context context) {
            // The listener is set once but reads getData() at click time, so a recycled row
            // launches the activity for whichever record it currently shows.
            commentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PostCommentActivity.launch(
                            view.getContext(),
                            getData().getId(),
                            getData().getGoodsId());// goodsId
                }
            });
        }

        @Override
        protected void onSetData(int position, SendWaterHistory sendWaterHistory) {
            iconImageView.displayImage(sendWaterHistory.getIconUrl());
            descTextView.setText(sendWaterHistory.getDesc());
            dateTextView.setText(sendWaterHistory.getDateFormatted());
            timeTextView.setText(sendWaterHistory.getTime());
            // Concatenation builds a String, so the count is shown as text inside the fixed label
            // instead of being taken as a resource id by setText(int).
            numberTextView.setText("共" + sendWaterHistory.getNumber() + "桶水");
            commentTextView.setText(sendWaterHistory.isComment() ? "已评价" : "去评价");
            // Both branches set a color because a recycled row keeps the color of the record it
            // last showed.
            if (sendWaterHistory.isComment()) {
                commentTextView.setTextColor(Color.parseColor("#898989"));
            } else {
                commentTextView.setTextColor(Color.parseColor("#FF6600"));
            }
            // Disabling the button for commented records stops a second launch of
            // PostCommentActivity for the same record.
            commentTextView.setEnabled(!sendWaterHistory.isComment());
        }
    }
}
