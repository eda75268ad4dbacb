/*
 * PagerAdapter that shows one full-size MyImageView per URL. Each view is created when the pager
 * asks for a page and removed when the pager drops it. Each page object is the view itself, which
 * is why isViewFromObject compares the two directly and destroyItem casts the object back to a
 * View.
 */
package cn.tortador.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tortador.widget.MyImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private List<String> imageUrlList;

    public ImagePagerAdapter(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never called with it.
        return imageUrlList != null ? imageUrlList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = createItem(container.getContext(), imageUrlList.get(position));
        // The view must be added to the container here, because the pager shows only what
        // instantiateItem attaches.
        container.addView(itemView);
        return itemView;
    }

    private View createItem(Context context, String imageUrl){
        MyImageView itemView = new MyImageView(context);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the whole page and trims the overflow rather than leaving bars.
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemView.displayImage(imageUrl);
        return itemView;
    }
}
