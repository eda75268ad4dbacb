/*
 * Loads a home-screen payload over the network and renders it into four optional sections: a
 * banner carousel, rotating broadcast messages, a two-column product grid and a rush-buy activity
 * card. onLoadData sends the request. On success it appends two local product entries, fills in a
 * default activity image if one is missing, stores the payload in the index field and calls
 * onShowData. onShowData shows or hides each section depending on whether its data is present,
 * then hides the hint view. The banner player and the message Task are kept in fields so
 * onVisibleToUserChanged can restart them when the fragment becomes visible and stop the message
 * rotation when it is hidden.
 */
package cn.tortador.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.tortador.MyFragment;
import cn.tortador.R;
import cn.tortador.activity.RobActivityDetailActivity;
import cn.tortador.adapter.BannerAdapter;
import cn.tortador.bean.Banner;
import cn.tortador.bean.Broadcast;
import cn.tortador.bean.Index;
import cn.tortador.bean.ReceiveWaterTicket;
import cn.tortador.bean.RobActivity;
import cn.tortador.bean.TopUpProduct;
import cn.tortador.bean.WaterProduct;
import cn.tortador.controller.BannerPlayer;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.IndexRequest;
import cn.tortador.util.DeviceUtils;
import cn.tortador.util.LogUtils;
import cn.tortador.widget.CountdownView;
import cn.tortador.widget.HintView;
import cn.tortador.widget.MyImageView;

import java.util.ArrayList;
import java.util.List;

import me.xiaopan.android.viewplayer.ViewPlayIndicator;
import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.sketch.Sketch;

/**
 * Fields marked with InjectView are bound to layout ids by the injector library, and onInitViews
 * and the show methods use them without null checks.
 */
@InjectContentView(R.layout.fragment_booking)
@InjectParentMember
public class BookingFragment extends MyFragment {

    @InjectView(R.id.layout_bookingFragment_bannerArea)
    private ViewGroup bannerAreaViewGroup;
    @InjectView(R.id.pager_bookingFragment_banner)
    private ViewPager bannerViewPager;
    @InjectView(R.id.indicator_bookingFragment_banner)
    private ViewPlayIndicator bannerIndicator;

    @InjectView(R.id.layout_bookingFragment_message)
    private View messageLayout;
    @InjectView(R.id.switcher_bookingFragment_message)
    private ViewSwitcher messageViewSwitcher;

    @InjectView(R.id.layout_bookingFragment_productList)
    private ViewGroup productListViewGroup;

    @InjectView(R.id.layout_bookingFragment_buyingArea)
    private ViewGroup buyingAreaViewGroup;
    @InjectView(R.id.image_bookingFragment_buying)
    private MyImageView buyingImageView;
    @InjectView(R.id.countdown_bookingFragment_buying)
    private CountdownView buyingCountdownView;
    @InjectView(R.id.text_bookingFragment_signUpNumber)
    private TextView signUpNumberTextView;

    @InjectView(R.id.hint_bookingFragment_hint)
    private HintView hintView;

    /**
     * Last successfully loaded payload. It stays null until the callback in onLoadData stores it,
     * and isReadyData tests exactly that.
     */
    private Index index;
    /**
     * Created in showBanner. It stays null when no banner was shown, so visibility changes skip
     * it.
     */
    private BannerPlayer bannerPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("1桶水");
    }

    @Override
    public void onInitViews(View view, Bundle savedInstanceState) {
        // Clears any rows already in the container, because showProductList only appends.
        productListViewGroup.removeAllViews();

        // The toolbar back button is turned into a city label: its text is fixed, its click
        // listener is removed and a down arrow is drawn on its right.
        TextView backTextView = (TextView) view.findViewById(R.id.button_toolbar_back);
        backTextView.setText("北京");
        backTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_white, 0);
        backTextView.setOnClickListener(null);
        backTextView.setVisibility(View.VISIBLE);

        // The loading hint stays up until onShowData hides it or a failure callback replaces it.
        hintView.loading().show();
    }
    
    @Override
    public boolean isReadyData(){
        return index!=null;
    }

    @Override
    public void onShowData() {
        // Each section is shown only when its data is non-null and, for lists, non-empty;
        // otherwise it is set to GONE. For example, an empty slide list hides the whole banner
        // area.
        if(index.getSlideAdList()!=null && index.getSlideAdList().size() > 0){
            showBanner(index.getSlideAdList());
            bannerAreaViewGroup.setVisibility(View.VISIBLE);
        }else {
            bannerAreaViewGroup.setVisibility(View.GONE);
        }

        if(index.getBroadcastList()!=null && index.getBroadcastList().size()>0){
            showMessage(index.getBroadcastList());
            messageLayout.setVisibility(View.VISIBLE);
        }else {
            messageLayout.setVisibility(View.GONE);
        }

        // After a load through onLoadData this list holds at least the two local entries appended
        // there, so the grid is shown whenever the payload came from that path.
        if(index.getWaterProductList()!=null && index.getWaterProductList().size()>0){
            showProductList(index.getWaterProductList());
            productListViewGroup.setVisibility(View.VISIBLE);
        }else {
            productListViewGroup.setVisibility(View.GONE);
        }

        if(index.getRobActivity() != null){
            showRobActivity(index.getRobActivity());
            buyingAreaViewGroup.setVisibility(View.VISIBLE);
        }else {
            buyingAreaViewGroup.setVisibility(View.GONE);
        }

        // The hint is hidden only after every section has been filled or hidden.
        hintView.hidden();
    }

    @Override
    public void onLoadData() {
        // Each of the three callbacks below clears the loading flag before doing anything else.
        setLoading(true);
        hintView.loading().show();
        new IndexRequest(new MyResponseListener<Index>() {
            @Override
            public void onCompleted(Index index) {
                setLoading(false);

                if(index != null){
                    // A missing product list is replaced with an empty one so the two local
                    // entries can always be appended.
                    if(index.getWaterProductList() == null){
                        index.setWaterProductList(new ArrayList<WaterProduct>(2));
                    }
                    // The two local entries go after the server products, so they fill the last
                    // grid cells. For example, three server products plus these two make five
                    // cells over three rows, and the last row has one empty cell.
                    index.getWaterProductList().add(new ReceiveWaterTicket());
                    index.getWaterProductList().add(new TopUpProduct());

                    // An activity without an image URL gets a fixed default, so the started and
                    // ended branches of showRobActivity always have an image to show.
                    RobActivity robActivity = index.getRobActivity();
                    if(robActivity!=null){
                        if(robActivity.getImgUrl() == null)
                            robActivity.setImgUrl("http://203.0.113.1:8082/upload/slide/jpg-2015091418374747-4.jpg");
                    }

                    // The payload is stored before onShowData runs, so isReadyData turns true and
                    // onShowData can read the payload from the field.
                    BookingFragment.this.index = index;

                    onShowData();
                }else {
                    // A null payload is treated as a failure: the hint shows a message and a retry
                    // button that calls loadData again.
                    hintView.failed()
                            .message("没有返回数据")
                            .retryButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    }).show();
                }
            }

            @Override
            public void onStatusException(MyResponse status) {
                setLoading(false);
                // Status errors and transport errors both render into the hint view with the same
                // retry action.
                status.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }

            @Override
            public void onError(MyResponseError error) {
                setLoading(false);
                error.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        }).commit(this);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);

        // Becoming visible restarts both the banner player and the message rotation, but hiding
        // stops only the message rotation. Task.start ignores repeat calls while it is already
        // playing.
        if(isVisibleToUser){
            if(bannerPlayer != null){
                bannerPlayer.startPlay();
            }
            if(task != null){
                task.start();
            }
        }else {
            if(task != null){
                task.stop();
            }
        }
    }

    private void showBanner(List<Banner> bannerList){
        // The pager is as wide as the screen, and its height is the width divided by 2.53. For
        // example, a 1080-pixel screen gives 1080 / 2.53 ≈ 426.9, truncated to 426 pixels.
        ViewGroup.LayoutParams params = bannerViewPager.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = (int) (getResources().getDisplayMetrics().widthPixels / 2.53f);
        bannerViewPager.setLayoutParams(params);

        // Keeps the highlighted indicator dot in step with the page the pager settles on.
        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                bannerIndicator.selected(bannerViewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        BannerAdapter bannerAdapter = new BannerAdapter(bannerList);
        bannerViewPager.setAdapter(bannerAdapter);

        // The indicator gets one dot per adapter page and starts on the first dot, matching the
        // pager's initial item.
        bannerIndicator.setIndicatorDrawableResId(R.drawable.selector_banner_indicator);
        bannerIndicator.setIndicatorDrawableMargin((int) getResources().getDimension(R.dimen.banner_indicator_margin));
        bannerIndicator.setCount(bannerAdapter.getCount());
        bannerIndicator.selected(0);

        // Each call creates a new player and keeps it in the field for onVisibleToUserChanged.
        bannerPlayer = new BannerPlayer();
        bannerPlayer.setViewPager(bannerViewPager);
        bannerPlayer.startPlay();
    }

    private void showMessage(List<Broadcast> broadcastList){
        // The in and out animations play on every showNext, and the factory supplies the
        // switcher's child rows.
        messageViewSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.message_switch_in));
        messageViewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.message_switch_out));
        messageViewSwitcher.setFactory(new MessageViewFactory(messageViewSwitcher));

        // Any earlier rotation is stopped first, which removes its pending post before the new
        // Task takes over the field.
        if(task != null){
            task.stop();
        }
        task = new Task(messageViewSwitcher, broadcastList);
        task.start();
    }

    /**
     * The current message rotation. It is null until showMessage runs, and the visibility callback
     * checks it for null.
     */
    private Task task;
    /**
     * Runnable that cycles through the broadcasts on the main looper, showing one title every 5000
     * ms. The index field counts titles shown, and playing keeps start from posting twice.
     */
    private static class Task implements Runnable {
        private int index;
        private ViewSwitcher viewSwitcher;
        private List<Broadcast> broadcastList;
        private Handler handler;
        private boolean playing;

        public Task(ViewSwitcher viewSwitcher, List<Broadcast> broadcastList) {
            this.viewSwitcher = viewSwitcher;
            this.broadcastList = broadcastList;
            // The handler is bound to the main looper, so run always updates the switcher on the
            // UI thread.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            // The counter keeps growing, and the modulo picks the item. With 3 broadcasts,
            // successive runs show items 0, 1, 2, 0, 1 and so on. The list must be non-empty,
            // which onShowData checks before calling showMessage.
            Broadcast broadcast = broadcastList.get(index++%broadcastList.size());
            // The title is written into the hidden child before showNext swaps it in with the
            // animations.
            TextView textView = (TextView) viewSwitcher.getNextView();
            textView.setText(broadcast.getTitle());

            viewSwitcher.showNext();
            // Reposts itself, so the rotation continues until stop removes the pending callback.
            handler.postDelayed(this, 5000);
        }

        /**
         * The first title is posted at once, and calls made while already playing do nothing.
         */
        public void start(){
            if(!playing){
                handler.post(this);
                playing = true;
            }
        }

        /**
         * Clears the flag and removes any pending post, so a later start can post again.
         */
        public void stop(){
            playing = false;
            handler.removeCallbacks(this);
        }
    }
    /**
     * Factory the switcher calls for its child views. Each row is inflated with the switcher as
     * parent for layout params but not attached, because the switcher adds the view itself.
     */
    private static class MessageViewFactory implements ViewSwitcher.ViewFactory{
        private ViewSwitcher messageViewSwitcher;

        public MessageViewFactory(ViewSwitcher messageViewSwitcher) {
            this.messageViewSwitcher = messageViewSwitcher;
        }

        @Override
        public View makeView() {
            return LayoutInflater.from(messageViewSwitcher.getContext()).inflate(R.layout.include_index_message, messageViewSwitcher, false);
        }
    }
    
    /**
     * Lays products out two per inflated row. w steps by 2; the first cell takes item w and the
     * second takes item w+1 if it exists. Otherwise the second cell is made INVISIBLE, so the row
     * keeps its two-column split.
     */
    private void showProductList(List<WaterProduct> waterProductList){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for(int w = 0; w < waterProductList.size(); w+=2){
            View view = inflater.inflate(R.layout.include_product, productListViewGroup, false);

            View oneProductView = view.findViewById(R.id.layout_product_product1);
            MyImageView oneImageView = (MyImageView) view.findViewById(R.id.image_product_icon1);
            TextView oneNameTextView = (TextView) view.findViewById(R.id.text_product_name1);
            TextView oneSubNameTextView = (TextView) view.findViewById(R.id.text_product_price1);

            View twoProductView = view.findViewById(R.id.layout_product_product2);
            MyImageView twoImageView = (MyImageView) view.findViewById(R.id.image_product_icon2);
            TextView twoNameTextView = (TextView) view.findViewById(R.id.text_product_name2);
            TextView twoSubNameTextView = (TextView) view.findViewById(R.id.text_product_price2);
            TextView tv_productticket_tong=(TextView) view.findViewById(R.id.tv_productticket_tong);
            TextView tv_productticket_tong2=(TextView) view.findViewById(R.id.tv_productticket_tong2);

            final WaterProduct oneWaterProduct = waterProductList.get(w);
            final WaterProduct twoWaterProduct = w+1<waterProductList.size()?waterProductList.get(w+1): null;

            Sketch.with(getContext()).display(oneWaterProduct.getIconUrl(), oneImageView).maxSize(null).commit();
            oneNameTextView.setText(oneWaterProduct.getName());
            //新用户免费领时隐藏TextView
            if (oneWaterProduct.getSubTitle().equals("新用户免费领")){
                tv_productticket_tong.setVisibility(View.GONE);
                oneSubNameTextView.setTextColor(Color.parseColor("#959595"));
                oneSubNameTextView.setText(oneWaterProduct.getSubTitle());
            }
            oneSubNameTextView.setText(oneWaterProduct.getSubTitle());
            // A product that needs login jumps only after isLoginAndLauncher returns true. Other
            // products jump straight away.
            oneProductView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!oneWaterProduct.isRequiredLogin() || isLoginAndLauncher(v)){
                        oneWaterProduct.jump(getActivity());
                    }
                }
            });

            if(twoWaterProduct!=null){
                Sketch.with(getContext()).display(twoWaterProduct.getIconUrl(), twoImageView).maxSize(null).commit();
                twoNameTextView.setText(twoWaterProduct.getName());
                //返利来了时隐藏TextView
                if (twoWaterProduct.getSubTitle().equals("返利来了")){
                    tv_productticket_tong2.setVisibility(View.GONE);
                    twoSubNameTextView.setTextColor(Color.parseColor("#959595"));

                }
                twoSubNameTextView.setText(twoWaterProduct.getSubTitle());


                twoProductView.setVisibility(View.VISIBLE);
                twoProductView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!twoWaterProduct.isRequiredLogin() || isLoginAndLauncher(v)){
                            twoWaterProduct.jump(getActivity());
                        }
                    }
                });
            }else {
                twoProductView.setVisibility(View.INVISIBLE);
            }

            // Rows are added in list order, which is why onInitViews empties the container first.
            productListViewGroup.addView(view);
        }
    }

    private void showRobActivity(final RobActivity robActivity){
        // Tapping the card opens the activity detail screen only when isLoginAndLauncher returns
        // true.
        buyingAreaViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoginAndLauncher(buyingAreaViewGroup)){
                    RobActivityDetailActivity.launch(getActivity(), robActivity.getId());
                }
            }
        });

        // The image is the screen width minus 16 dp wide, and its height is that width divided by
        // 5.2. For example, a 1080-pixel screen where dp2px returns 48 gives 1032 wide and 1032 /
        // 5.2 ≈ 198.5, truncated to 198.
        int imageWidth = getResources().getDisplayMetrics().widthPixels - DeviceUtils.dp2px(getContext(), 16);
        int imageHeight = (int) (imageWidth / 5.2f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buyingImageView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        buyingImageView.setLayoutParams(params);

        signUpNumberTextView.setText("已有" + robActivity.getSignupNum() + "人报名");
        // The countdown is given both times and started before the branch below, which then hides
        // it if the activity has ended.
        buyingCountdownView.setStartTime(robActivity.getStartTime());
        buyingCountdownView.setEndTime(robActivity.getEndTime());
        buyingCountdownView.start();

        // Ended shows the activity image and hides the countdown and sign-up count. Started shows
        // the same image and keeps the countdown. Otherwise the not-yet-started image is shown, or
        // a fixed fallback image when that is null.
        if(robActivity.isEnd()){
            buyingImageView.displayImage(robActivity.getImgUrl());
            buyingCountdownView.setVisibility(View.GONE);
            signUpNumberTextView.setVisibility(View.GONE);
        }else if(robActivity.isStart()){
            LogUtils.i("请求的图片：",robActivity.getImgUrl());
            buyingImageView.displayImage(robActivity.getImgUrl());

        }else {
            if (robActivity.getUnActivityImg()!=null){
                buyingImageView.displayImage(robActivity.getUnActivityImg());

            }else{
                buyingImageView.displayImage("http://www.image-host.example/resources/images/icons/qiang_gou_1.png");

            }

        }
    }

}
