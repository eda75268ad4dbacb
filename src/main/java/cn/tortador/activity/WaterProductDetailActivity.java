/*
 * Shows the detail screen for one water product. It reads a product id from the launch extras,
 * requests that product, and fills a banner pager, its indicator and the text fields from the
 * reply. A HintView covers the screen while the request runs. On an error or a status exception it
 * offers a retry that calls loadData again. Banner autoplay starts once data arrives and is then
 * stopped in onPause and restarted in onResume. A quantity counter, kept at 1 or more by the plus
 * and minus buttons, is passed with the product id when the get button launches
 * BuyWaterTicketActivity.
 */
package cn.tortador.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.adapter.ImagePagerAdapter;
import cn.tortador.bean.WaterProduct;
import cn.tortador.controller.BannerPlayer;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.ProductDetailRequest;
import cn.tortador.util.AnimationUtils;
import cn.tortador.view.MyTextView;
import cn.tortador.widget.HintView;

import me.xiaopan.android.viewplayer.ViewPlayIndicator;
import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectExtra;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

@SuppressWarnings("FieldCanBeLocal")
@InjectContentView(R.layout.activity_water_product_detail)
@InjectParentMember
public class WaterProductDetailActivity extends MyActivity implements View.OnClickListener{
    /**
     * Intent extra key for the product id. parseParam treats a value of 0 as missing, so callers
     * must pass a non-zero id or the screen closes.
     */
    public static final String PARAM_REQUIRED_INT_PRODUCT_ID = "PARAM_REQUIRED_INT_PRODUCT_ID";

    @InjectView(R.id.pager_waterProductDetailActivity_banner)
    private ViewPager bannerViewPager;
    @InjectView(R.id.indicator_waterProductDetailActivity_banner)
    private ViewPlayIndicator bannerIndicator;
    @InjectView(R.id.text_waterProductDetailActivity_name)
    private MyTextView nameTextView;
    @InjectView(R.id.text_waterProductDetailActivity_specifications)
    private TextView specificationsTextView;
    @InjectView(R.id.text_waterProductDetailActivity_price)
    private TextView priceTextView;
    @InjectView(R.id.text_waterProductDetailActivity_date)
    private TextView dateTextView;
    @InjectView(R.id.text_waterProductDetailActivity_saveMethod)
    private TextView saveMethodTextView;
    @InjectView(R.id.text_waterProductDetailActivity_hanlaing)
    private TextView hanliangTextView;
    @InjectView(R.id.text_waterProductDetailActivity_get)
    private TextView getTextView;
    @InjectView(R.id.image_waterProductDetailActivity_reduceButton)
    private View reduceButton;
    @InjectView(R.id.image_waterProductDetailActivity_addButton)
    private View addButton;
    @InjectView(R.id.text_waterProductDetailActivity_count)
    private TextView countTextView;
    @InjectView(R.id.hint_waterProductDetailActivity_hint)
    private HintView hintView;

    @InjectExtra(PARAM_REQUIRED_INT_PRODUCT_ID)
    private int productId;

    /**
     * Assigned only from a non-null request result, so it stays null until the first successful
     * load.
     */
    private WaterProduct waterProduct;
    /**
     * Created on the first successful load and null before that, which is why onResume and onPause
     * check it first.
     */
    private BannerPlayer bannerPlayer;
    /**
     * Quantity to buy, starting at 1. onClick never lets it go below 1, and the get button passes
     * its value to BuyWaterTicketActivity.
     */
    private int number = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a usable product id the activity finishes at once, and no listeners or request
        // are set up.
        if(!parseParam()){
            finish();
        }else{
            getTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The purchase screen opens only when isLoginAndLauncher returns true for this
                    // view. number is read at click time, so any earlier counter changes are
                    // included.
                    if(isLoginAndLauncher(getTextView)){
                        BuyWaterTicketActivity.launch(WaterProductDetailActivity.this, productId, number);
                    }
                }
            });

            addButton.setOnClickListener(this);
            reduceButton.setOnClickListener(this);
            // Shows the starting count before any click; concatenating with an empty string turns
            // the int into text.
            countTextView.setText(number+"");

            loadData();
        }
    }

    /**
     * Returns false when the injected id is 0, the int default for a field that received no value.
     */
    private boolean parseParam(){
        return productId != 0;
    }

    private void loadData(){
        // The loading hint covers the content until onCompleted hides it or an error callback
        // replaces it.
        hintView.loading().show();
        new ProductDetailRequest(productId, new MyResponseListener<WaterProduct>() {
            @Override
            public void onCompleted(WaterProduct waterProduct) {
                if(waterProduct != null){
                    WaterProductDetailActivity.this.waterProduct = waterProduct;
                    setTitle(waterProduct.getName());

                    // Gives the pager the full screen width and a 3:2 ratio, so it has definite
                    // pixel sizes. For example, a 1080px-wide screen gives a height of 1080 / 1.5
                    // = 720px.
                    ViewGroup.LayoutParams layoutParams = bannerViewPager.getLayoutParams();
                    layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                    layoutParams.height = (int) (layoutParams.width / 1.5f);
                    bannerViewPager.setLayoutParams(layoutParams);
                    // Keeps the indicator in step with swiping and autoplay by marking the pager's
                    // current item on every page selection.
                    bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                        @Override
                        public void onPageScrollStateChanged(int state) {}
                        @Override
                        public void onPageSelected(int position) {
                            bannerIndicator.selected(bannerViewPager.getCurrentItem());
                        }
                    });
                    ImagePagerAdapter bannerAdapter = new ImagePagerAdapter(waterProduct.getImageUrlList());
                    bannerViewPager.setAdapter(bannerAdapter);

                    bannerIndicator.setIndicatorDrawableResId(R.drawable.selector_banner_indicator);
                    bannerIndicator.setIndicatorDrawableMargin((int) getResources().getDimension(R.dimen.banner_indicator_margin));
                    // The indicator gets one mark per adapter page and starts on the first,
                    // matching the pager's initial item.
                    bannerIndicator.setCount(bannerAdapter.getCount());
                    bannerIndicator.selected(0);

                    // Autoplay starts only here, after the adapter is set. onResume and onPause
                    // then restart and stop it.
                    bannerPlayer = new BannerPlayer();
                    bannerPlayer.setViewPager(bannerViewPager);
                    bannerPlayer.startPlay();

                    nameTextView.setText(waterProduct.getLongName());
                    specificationsTextView.setText(waterProduct.getStandard());
                    // The price is shown with a currency sign in front and the value as returned.
                    priceTextView.setText("￥"+waterProduct.getPrice());
                    dateTextView.setText(waterProduct.getShelfLife());
                    saveMethodTextView.setText(waterProduct.getStorageType());
                    hanliangTextView.setText(waterProduct.getType());

                    // Every field is now filled, so the loading hint is removed.
                    hintView.hidden();
                }else{
                    // A completed reply with no product is shown as a failure. Unlike the two
                    // error paths, no retry click listener is passed here.
                    hintView.failed().message("Product对象为空").show();
                }
            }

            @Override
            public void onError(MyResponseError myResponseError) {
                // Request errors show a hint whose click reruns loadData, which repeats the whole
                // request and rebuilds the screen.
                myResponseError.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }

            @Override
            public void onStatusException(MyResponse myResponse) {
                // A status exception reply is handled the same way as an error, with a retry that
                // calls loadData again.
                myResponse.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }
        }).commit(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bannerPlayer stays null until the first load succeeds, so a resume before that does
        // nothing.
        if(bannerPlayer != null){
            bannerPlayer.startPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(bannerPlayer != null){
            bannerPlayer.stopPlay();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Minus lowers the count only while it is above 1. At 1 it shows a toast and shakes
            // the button instead, so number never drops below 1.
            case R.id.image_waterProductDetailActivity_reduceButton:
                if(number > 1){
                    number --;
                    countTextView.setText(number+"");
                }else{
                    Toast.makeText(getBaseContext(), "不能少于1个哦", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(reduceButton);
                }
                break;
            case R.id.image_waterProductDetailActivity_addButton:
                // Plus has no upper limit; each tap adds one and refreshes the label.
                number++;
                countTextView.setText(number+"");
                break;
        }
    }
}
