/*
 * Pager adapter that shows one image per Banner. Each page is a MyImageView sized exactly like the
 * ViewPager container, with the banner's image URL loaded into it. Pages are added to and removed
 * from the container directly, and the page view itself serves as the page key.
 */
package cn.tortador.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tortador.bean.Banner;
import cn.tortador.widget.MyImageView;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private List<Banner> bannerList;

    public BannerAdapter(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never asked for a position.
        return bannerList != null ? bannerList.size() : 0;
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
        View itemView = createItem(container.getContext(), container, bannerList.get(position));
        container.addView(itemView);
        return itemView;
    }

    private View createItem(Context context, ViewGroup container, Banner banner){
        ViewGroup.LayoutParams parentLayoutParams = container.getLayoutParams();
        // Negative sizes are MATCH_PARENT (-1) or WRAP_CONTENT (-2). The pager must therefore have
        // fixed pixel width and height before pages are created, or this throws.
        if(parentLayoutParams.width < 0 || parentLayoutParams.height < 0){
            throw new IllegalStateException("ViewPager的宽高都必须是确定的值");
        }

        MyImageView itemView = new MyImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(parentLayoutParams.width, parentLayoutParams.height);
        itemView.setLayoutParams(layoutParams);
        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemView.displayImage(banner.getImageUrl());
        return itemView;
    }
}
