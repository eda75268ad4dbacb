/*
 * Full-screen image viewer that reads a URL list and a start index from the intent extras and
 * pages through them with ImagePagerAdapter. A missing or empty list closes the activity at once.
 */
package cn.tortador.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.adapter.ImagePagerAdapter;

import java.util.ArrayList;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * 查看大图，参数image_urls为图片地址列表，image_index为当前位置
 */
@InjectContentView(R.layout.activity_image_pager)
@InjectParentMember
public class ImagePagerActivity extends MyActivity {
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    @InjectView(R.id.pager_imagePagerActivity_content)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        if (imageUrls == null || imageUrls.isEmpty()) {
            finish();
            // Returning stops onCreate from building an adapter after finish.
            return;
        }
        int imageIndex = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        viewPager.setAdapter(new ImagePagerAdapter(imageUrls));
        // The pager already starts at 0, so only a later, in-range index is applied. For example,
        // index 5 with 3 URLs is ignored and the first image shows.
        if (imageIndex > 0 && imageIndex < imageUrls.size()) {
            viewPager.setCurrentItem(imageIndex);
        }
    }
}
