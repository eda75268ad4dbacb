/*
 * Builds the rows of a detailed comment list, each showing one Comment with its products, rating,
 * text, up to five labels, up to three images, the user name and the time. The factory declares
 * Comment as the bean class it serves and inflates a new row view on request. Each CommentItem
 * first caches its child views, then sizes the three image slots as squares from the screen width,
 * then fills the views for each comment bound to it. Rows are reused, so every bind sets the
 * visibility of each label and image slot again rather than relying on an earlier state.
 */
package cn.tortador.adapter.itemfactory;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tortador.R;
import cn.tortador.bean.Comment;
import cn.tortador.util.DeviceUtils;
import cn.tortador.widget.MyImageView;
import cn.tortador.widget.MyRatingBar;

import me.xiaopan.assemblyadapter.AssemblyItem;
import me.xiaopan.assemblyadapter.AssemblyItemFactory;

/**
 * 评论列表项
 */
@SuppressWarnings("unused")
public class CommentDetailItemFactory extends AssemblyItemFactory<CommentDetailItemFactory.CommentItem> {

    @Override
    public Class<?> getBeanClass() {
        // Comment is the data type this factory is declared to serve.
        return Comment.class;
    }

    @Override
    public CommentItem createAssemblyItem(ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // parent without being added to it.
        return new CommentItem(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_comment_detail, parent, false), this);
    }

    /**
     * 评论列表项
     */
    public static class CommentItem extends AssemblyItem<Comment, CommentDetailItemFactory> {
        /**
         * View references are looked up once per row and kept, so each later bind only sets
         * values.
         */
        private TextView productNamesTextView, contentTextView, timeTextView, userNameTextView, label1TextView,
                label2TextView, label3TextView, label4TextView, label5TextView;
        private MyRatingBar ratingBar;
        private MyImageView imageView1, imageView2, imageView3;
        private View labelsView;
        private LinearLayout imagesLayout;

        protected CommentItem(View convertView, CommentDetailItemFactory itemFactory) {
            super(convertView, itemFactory);
        }

        /**
         * Fills the view fields that the configuration and binding steps below use, so this lookup
         * has to come before them.
         */
        @Override
        protected void onFindViews(View contentView) {
            productNamesTextView = (TextView) contentView.findViewById(R.id.text_commentDetailListItem_productNames);
            ratingBar = (MyRatingBar) contentView.findViewById(R.id.ratingBar_commentDetailListItem_ratingBar);
            contentTextView = (TextView) contentView.findViewById(R.id.text_commentDetailListItem_content);
            label1TextView = (TextView) contentView.findViewById(R.id.text_commentDetailListItem_label1);
            label2TextView = (TextView) contentView.findViewById(R.id.text_commentDetailListItem_label2);
            label3TextView = (TextView) contentView.findViewById(R.id.text_commentDetailListItem_label3);
            label4TextView = (TextView) contentView.findViewById(R.id.text_commentDetailListItem_label4);
            label5TextView = (TextView) contentView.findViewById(R.id.text_commentDetailListItem_label5);
            imageView1 = (MyImageView) contentView.findViewById(R.id.image_commentDetailListItem_image1);
            imageView2 = (MyImageView) contentView.findViewById(R.id.image_commentDetailListItem_image2);
            imageView3 = (MyImageView) contentView.findViewById(R.id.image_commentDetailListItem_image3);
            userNameTextView = (TextView) contentView.findViewById(R.id.text_commentDetailListItem_userName);
            timeTextView = (TextView) contentView.findViewById(R.id.text_commentDetailListItem_time);
            labelsView = contentView.findViewById(R.id.layout_commentDetailListItem_labels);
            imagesLayout = (LinearLayout) contentView.findViewById(R.id.layout_commentDetailListItem_images);
        }

        @Override
        protected void onConfigViews(Context context) {
            // Only the image sizing is needed here; this row registers no click handlers.
            detailConfig(context);
        }

        /**
         * Makes the three image slots equal squares that share the screen width minus a fixed 48dp
         * margin.
         */
        private void detailConfig(Context context){
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int w = displayMetrics.widthPixels;
            int padding = DeviceUtils.dp2px(context, 48);

            // For example, if 48dp converts to 144 px on a 1080 px wide screen, each side is (1080
            // - 144) / 3 = 312 px; the cast drops any fraction.
            int w3 = (int) ((w - padding) / 3f);

            // The existing layout params are changed in place so any other settings from the
            // layout file are kept, and setLayoutParams makes the new size take effect.
            ViewGroup.LayoutParams lp = imageView1.getLayoutParams();
            lp.width = w3;
            lp.height = w3;
            imageView1.setLayoutParams(lp);

            lp = imageView2.getLayoutParams();
            lp.width = w3;
            lp.height = w3;
            imageView2.setLayoutParams(lp);

            lp = imageView3.getLayoutParams();
            lp.width = w3;
            lp.height = w3;
            imageView3.setLayoutParams(lp);
        }

        @Override
        protected void onSetData(int position, Comment comment) {
            productNamesTextView.setText(comment.getProductNamesFormatted());
            ratingBar.setProgress(comment.getRating());
            contentTextView.setText(comment.getContent());
            TextView labelTextView;
            // Each of the five label slots k is filled from labels[k] under the same test: the
            // array is not null, has an entry at k, and that entry is not null or only whitespace.
            String[] labels = comment.getLabels();
            boolean isShowLabels = false;
            int j = 0;
            labelTextView = label1TextView;
            // For example, labels {"good", "  "} shows only the first slot: the second entry is
            // blank after trim and indices 2 to 4 are past the end.
            if (labels != null && labels.length > j && labels[j] != null && !"".equals(labels[j].trim())) {
                labelTextView.setText(labels[j]);
                labelTextView.setVisibility(View.VISIBLE);
                isShowLabels = true;
            } else {
                // INVISIBLE keeps the slot's space, so later labels stay in their own positions.
                labelTextView.setVisibility(View.INVISIBLE);
            }
            j = 1;
            labelTextView = label2TextView;
            if (labels != null && labels.length > j && labels[j] != null && !"".equals(labels[j].trim())) {
                labelTextView.setText(labels[j]);
                labelTextView.setVisibility(View.VISIBLE);
                isShowLabels = true;
            } else {
                labelTextView.setVisibility(View.INVISIBLE);
            }
            j = 2;
            labelTextView = label3TextView;
            if (labels != null && labels.length > j && labels[j] != null && !"".equals(labels[j].trim())) {
                labelTextView.setText(labels[j]);
                labelTextView.setVisibility(View.VISIBLE);
                isShowLabels = true;
            } else {
                labelTextView.setVisibility(View.INVISIBLE);
            }
            j = 3;
            labelTextView = label4TextView;
            if (labels != null && labels.length > j && labels[j] != null && !"".equals(labels[j].trim())) {
                labelTextView.setText(labels[j]);
                labelTextView.setVisibility(View.VISIBLE);
                isShowLabels = true;
            } else {
                labelTextView.setVisibility(View.INVISIBLE);
            }
            j = 4;
            labelTextView = label5TextView;
            if (labels != null && labels.length > j && labels[j] != null && !"".equals(labels[j].trim())) {
                labelTextView.setText(labels[j]);
                labelTextView.setVisibility(View.VISIBLE);
                isShowLabels = true;
            } else {
                labelTextView.setVisibility(View.INVISIBLE);
            }
            // The whole label row collapses with GONE only when no slot passed the test, such as
            // with null or all-blank labels.
            labelsView.setVisibility(isShowLabels ? View.VISIBLE : View.GONE);

            MyImageView imageView;
            // Image slot k shows imageUrls[k] under the same non-null, in-range, non-blank test
            // used for the labels.
            String[] imageUrls = comment.getImageUrls();
            boolean isShowImages = false;
            j = 0;
            imageView = imageView1;
            if (imageUrls != null && imageUrls.length > j && imageUrls[j] != null && !"".equals(imageUrls[j].trim())) {
                imageView.displayImage(imageUrls[j]);
                imageView.setVisibility(View.VISIBLE);
                isShowImages = true;
            } else {
                // A skipped slot is hidden but keeps its place, and its view is not given a new
                // image on this bind.
                imageView.setVisibility(View.INVISIBLE);
            }
            j = 1;
            imageView = imageView2;
            if (imageUrls != null && imageUrls.length > j && imageUrls[j] != null && !"".equals(imageUrls[j].trim())) {
                imageView.displayImage(imageUrls[j]);
                imageView.setVisibility(View.VISIBLE);
                isShowImages = true;
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            j = 2;
            imageView = imageView3;
            if (imageUrls != null && imageUrls.length > j && imageUrls[j] != null && !"".equals(imageUrls[j].trim())) {
                imageView.displayImage(imageUrls[j]);
                imageView.setVisibility(View.VISIBLE);
                isShowImages = true;
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            // The image row is removed from the layout only when none of the three slots passed.
            imagesLayout.setVisibility(isShowImages ? View.VISIBLE : View.GONE);

            // User name and time are set on every bind whatever the labels and images were.
            userNameTextView.setText(comment.getUserNameFormatted());
            timeTextView.setText(comment.getCreateTimeFormatted());
        }
    }
}
