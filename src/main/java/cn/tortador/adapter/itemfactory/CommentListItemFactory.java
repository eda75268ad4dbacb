/*
 * Builds comment rows for two situations, picked by the fromCommentDetail flag given to the
 * factory. Each CommentListItem caches its views, then in its configuration step sizes three
 * square image slots from the screen width; in list mode it also registers taps that open
 * ImagePagerActivity on a comment's images and, when a listener is present, taps on the whole row.
 * Binding fills the product names, rating, text, up to three labels, up to three images, user name
 * and time. The click handlers read the row's current data and position when tapped, so they still
 * fit after the row is reused for another comment.
 */
package cn.tortador.adapter.itemfactory;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tortador.R;
import cn.tortador.activity.ImagePagerActivity;
import cn.tortador.bean.Comment;
import cn.tortador.util.DeviceUtils;
import cn.tortador.widget.MyImageView;
import cn.tortador.widget.MyRatingBar;

import java.util.ArrayList;

import me.xiaopan.assemblyadapter.AssemblyItem;
import me.xiaopan.assemblyadapter.AssemblyItemFactory;

/**
 * 评论列表项
 */
@SuppressWarnings("unused")
public class CommentListItemFactory extends AssemblyItemFactory<CommentListItemFactory.CommentListItem> {
    /**
     * Chooses between detailConfig and listConfig when each row is configured.
     */
    private boolean fromCommentDetail;
    /**
     * May be null, in which case rows get no whole-row click handler.
     */
    private EventListener eventListener;

    /**
     * Both constructors set the same two fields.
     */
    public CommentListItemFactory(boolean fromCommentDetail, EventListener eventListener) {
        this.fromCommentDetail = fromCommentDetail;
        this.eventListener = eventListener;
    }

    /**
     * The context argument is not stored; the result is the same as with the two-argument
     * constructor.
     */
    public CommentListItemFactory(Context context, boolean fromCommentDetail, EventListener eventListener) {
        this.fromCommentDetail = fromCommentDetail;
        this.eventListener = eventListener;
    }

    @Override
    public Class<?> getBeanClass() {
        return Comment.class;
    }

    @Override
    public CommentListItem createAssemblyItem(ViewGroup parent) {
        // Inflates the list layout without attaching it, so the parent supplies layout params
        // only.
        return new CommentListItem(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_comment_list, parent, false), this);
    }

    /**
     * Receives a tap on a whole row in list mode, with the row's position and comment at tap time.
     */
    public interface EventListener {
        void onClickComment(int position, Comment comment);
    }

    /**
     * 评论列表项
     */
    public static class CommentListItem extends AssemblyItem<Comment, CommentListItemFactory> {
        /**
         * Only three label slots exist here, so label entries past index 2 are never shown.
         */
        private TextView productNamesTextView, contentTextView, timeTextView, userNameTextView, label1TextView, label2TextView, label3TextView;
        private MyRatingBar ratingBar;
        private MyImageView imageView1, imageView2, imageView3;
        private View labelsView;
        private LinearLayout imagesLayout;

        protected CommentListItem(View convertView, CommentListItemFactory itemFactory) {
            super(convertView, itemFactory);
        }

        @Override
        protected void onFindViews(View contentView) {
            productNamesTextView = (TextView) contentView.findViewById(R.id.text_commentListListItem_productNames);
            ratingBar = (MyRatingBar) contentView.findViewById(R.id.ratingBar_commentListListItem_ratingBar);
            contentTextView = (TextView) contentView.findViewById(R.id.text_commentListListItem_content);
            label1TextView = (TextView) contentView.findViewById(R.id.text_commentListListItem_label1);
            label2TextView = (TextView) contentView.findViewById(R.id.text_commentListListItem_label2);
            label3TextView = (TextView) contentView.findViewById(R.id.text_commentListListItem_label3);
            imageView1 = (MyImageView) contentView.findViewById(R.id.image_commentListListItem_image1);
            imageView2 = (MyImageView) contentView.findViewById(R.id.image_commentListListItem_image2);
            imageView3 = (MyImageView) contentView.findViewById(R.id.image_commentListListItem_image3);
            userNameTextView = (TextView) contentView.findViewById(R.id.text_commentListListItem_userName);
            timeTextView = (TextView) contentView.findViewById(R.id.text_commentListListItem_time);
            labelsView = contentView.findViewById(R.id.layout_commentListListItem_labels);
            imagesLayout = (LinearLayout) contentView.findViewById(R.id.layout_commentListListItem_images);
        }

        @Override
        protected void onConfigViews(Context context) {
            // The flag is read from the owning factory, so every row built by one factory is
            // configured the same way.
            if(getItemFactory().fromCommentDetail){
                detailConfig(context);
            }else{
                listConfig(context);
            }
        }

        /**
         * Sizes the three image slots as equal squares and adds no click handling.
         */
        private void detailConfig(Context context){
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int w = displayMetrics.widthPixels;
            int padding = DeviceUtils.dp2px(context, 48);

            int w3 = (int) ((w - padding) / 3f);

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

        /**
         * Same sizing as detailConfig, followed by click handlers for the images and the row.
         */
        private void listConfig(Context context){
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int w = displayMetrics.widthPixels;
            int padding = DeviceUtils.dp2px(context, 48);

            // For example, if 48dp is 144 px on a 1080 px wide screen, each square is (1080 - 144)
            // / 3 = 312 px.
            int w3 = (int) ((w - padding) / 3f);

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

            // Each handler is set once per row but calls getData() on tap, so it uses whichever
            // comment is bound at that moment.
            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] urls = getData().getImageUrls();
                    ArrayList<String> urlList = new ArrayList<>();
                    // Every entry of the array is copied in order, so slot k, which shows
                    // imageUrls[k], opens the viewer at that same URL.
                    for(String url : urls){
                        urlList.add(url);
                    }
                    // The index is fixed per slot: 0, 1 and 2 for the first, second and third
                    // image.
                    imageBrower(0, urlList);
                }
            });
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] urls = getData().getImageUrls();
                    ArrayList<String> urlList = new ArrayList<>();
                    for(String url : urls){
                        urlList.add(url);
                    }
                    imageBrower(1, urlList);
                }
            });
            imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] urls = getData().getImageUrls();
                    ArrayList<String> urlList = new ArrayList<>();
                    for(String url : urls){
                        urlList.add(url);
                    }
                    imageBrower(2, urlList);
                }
            });

            // Checked once at configuration time, so a row built while the listener is null never
            // gets this handler.
            if (getItemFactory().eventListener != null){
                getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition() and getData() are read on tap, giving the row's current
                        // binding.
                        getItemFactory().eventListener.onClickComment(getPosition(), getData());
                    }
                });
            }
        }

        /**
         * 查看图片
         * @param position 当前位置
         * @param urls 图片地址列表
         */
        private void imageBrower(int position, ArrayList<String> urls) {
            // Uses the row view's context so the viewer starts from the screen that holds the
            // list.
            Context context = getConvertView().getContext();
            Intent intent = new Intent(context, ImagePagerActivity.class);
            // The URL list and the starting index are passed as extras under the keys
            // ImagePagerActivity defines.
            intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
            intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
            context.startActivity(intent);
        }

        @Override
        protected void onSetData(int position, Comment comment) {
            // Binds one comment to a row that may have shown another comment before.
            productNamesTextView.setText(comment.getProductNamesFormatted());
            ratingBar.setProgress(comment.getRating());
            contentTextView.setText(comment.getContent());
            TextView labelTextView;
            // Label slot k shows labels[k] only if the array is not null, has an entry at k, and
            // that entry is not null or only whitespace.
            String[] labels = comment.getLabels();
            boolean isShowLabels = false;
            int j = 0;
            labelTextView = label1TextView;
            // For example, labels {" ", "fast"} hides the first slot, shows "fast" in the second,
            // and hides the third because index 2 is past the end.
            if(labels != null && labels.length > j && labels[j] != null && !"".equals(labels[j].trim())) {
                labelTextView.setText(labels[j]);
                labelTextView.setVisibility(View.VISIBLE);
                isShowLabels = true;
            } else {
                // INVISIBLE keeps the slot's width, so a shown label does not move into an empty
                // slot's place.
                labelTextView.setVisibility(View.INVISIBLE);
            }
            j = 1;
            labelTextView = label2TextView;
            if(labels != null && labels.length > j && labels[j] != null && !"".equals(labels[j].trim())) {
                labelTextView.setText(labels[j]);
                labelTextView.setVisibility(View.VISIBLE);
                isShowLabels = true;
            } else {
                labelTextView.setVisibility(View.INVISIBLE);
            }
            j = 2;
            labelTextView = label3TextView;
            if(labels != null && labels.length > j && labels[j] != null && !"".equals(labels[j].trim())) {
                labelTextView.setText(labels[j]);
                labelTextView.setVisibility(View.VISIBLE);
                isShowLabels = true;
            } else {
                labelTextView.setVisibility(View.INVISIBLE);
            }
            // The label row collapses only when all three slots failed the test.
            labelsView.setVisibility(isShowLabels? View.VISIBLE : View.GONE);

            MyImageView imageView;
            // Image slot k shows imageUrls[k] under the same non-null, in-range, non-blank test as
            // the labels.
            String[] imageUrls = comment.getImageUrls();
            boolean isShowImages = false;
            j = 0;
            imageView = imageView1;
            // displayImage is only called for a slot that passed, so a hidden slot keeps whatever
            // it showed before.
            if(imageUrls != null && imageUrls.length > j && imageUrls[j] != null && !"".equals(imageUrls[j].trim())) {
                imageView.displayImage(imageUrls[j]);
                imageView.setVisibility(View.VISIBLE);
                isShowImages = true;
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            j = 1;
            imageView = imageView2;
            if(imageUrls != null && imageUrls.length > j && imageUrls[j] != null && !"".equals(imageUrls[j].trim())) {
                imageView.displayImage(imageUrls[j]);
                imageView.setVisibility(View.VISIBLE);
                isShowImages = true;
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            j = 2;
            imageView = imageView3;
            if(imageUrls != null && imageUrls.length > j && imageUrls[j] != null && !"".equals(imageUrls[j].trim())) {
                imageView.displayImage(imageUrls[j]);
                imageView.setVisibility(View.VISIBLE);
                isShowImages = true;
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            // The image row is removed from the layout only when no slot passed.
            imagesLayout.setVisibility(isShowImages ? View.VISIBLE : View.GONE);

            userNameTextView.setText(comment.getUserNameFormatted());
            timeTextView.setText(comment.getCreateTimeFormatted());
        }
    }
}
