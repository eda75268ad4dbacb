/*
 * Overlays a content area with one of three prompts (loading, empty or failed), each inflated
 * lazily from its own ViewStub on first use. The loading, failed and empty methods return
 * throwaway builders that collect a message and options. Their show methods cancel any pending
 * hide, inflate the panel if needed, hide the other two panels, and make both the panel and this
 * view visible. Hiding fades the whole view out but waits until MINIMUM_DURATION milliseconds have
 * passed since the loading prompt was shown, or hides at once without animation when asked.
 */
package cn.tortador.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.tortador.R;

/**
 * 提示视图，可设置此视图显示为加载中提示、空提示、加载失败提示
 */
public class HintView extends FrameLayout{
    /**
     * Milliseconds; if hidden(false) is called sooner than this after loadingTime, the fade is
     * delayed by the remainder.
     */
    private static final int MINIMUM_DURATION = 1000;   // 最小持续时长
    private TextView failedMessageTextView; // 提示信息
    private TextView failedRetryButton; // 重试按钮
    private ViewStub failureViewStub;   // 加载失败视图桩子
    private ViewGroup failedRootView;    // 加载失败视图根布局
    private TextView emptyMessageTextView; // 提示信息
    private ViewStub emptyViewStub;   // 空视图桩子
    private ViewGroup emptyRootView;    // 空视图根布局
    private TextView loadingMessageTextView; // 提示信息
    private ViewStub loadingViewStub;   // 加载中提示视图桩子
    private ViewGroup loadingRootView;    // 加载中提示视图根布局
    /**
     * Created once and reused so that tryCancelDelayedHidden removes the same instance from the
     * message queue.
     */
    private Runnable delayAnimationHiddenRunnable;  // 延迟隐藏
    /**
     * Set only by LoadingBuilder.show; it stays 0 until then, so a hide before any loading prompt
     * fades at once.
     */
    private long loadingTime;   // 开始加载的时间

    /**
     * Only the two-argument constructor is public; this one and the one-argument one can be called
     * only inside this class.
     */
    private HintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private HintView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        // All three stubs are added up front but inflate nothing until a builder shows their
        // prompt; the view itself starts GONE.
        failureViewStub = new ViewStub(getContext(), R.layout.view_stub_failed_prompt);
        addView(failureViewStub);

        emptyViewStub = new ViewStub(getContext(), R.layout.view_stub_empty_prompt);
        addView(emptyViewStub);

        loadingViewStub = new ViewStub(getContext(), R.layout.view_stub_loading_prompt);
        addView(loadingViewStub);

        setVisibility(View.GONE);
    }

    /**
     * 初始化加载中提示视图
     */
    private void initLoadingViews() {
        // A null stub means the panel is already inflated; ViewStub.inflate replaces the stub in
        // this view's tree and can run only once, so the reference is cleared afterwards.
        if(loadingViewStub != null){
            // The stub layout's root must be a ViewGroup for this cast.
            loadingRootView = (ViewGroup) loadingViewStub.inflate();
            // Looked up from this view, after inflation has put the panel's children into its
            // tree.
            loadingMessageTextView = (TextView) findViewById(R.id.text_loadingPrompt_message);
            // Clickable so the panel consumes touches instead of passing them to views beneath;
            // builders change this on each show.
            loadingRootView.setClickable(true);

            loadingViewStub = null;
        }
    }

    /**
     * 初始化加载失败提示视图
     */
    private void initFailedViews() {
        // Same one-shot inflation as the loading panel, also finding the retry button.
        if(failureViewStub != null){
            failedRootView = (ViewGroup) failureViewStub.inflate();
            failedRetryButton = (TextView) findViewById(R.id.button_failedPrompt_reload);
            failedMessageTextView = (TextView) findViewById(R.id.text_failedPrompt_message);
            failedRootView.setClickable(true);

            failureViewStub = null;
        }
    }

    /**
     * 初始化空提示视图
     */
    private void initEmptyViews() {
        if(emptyViewStub != null){
            emptyRootView = (ViewGroup) emptyViewStub.inflate();
            emptyMessageTextView = (TextView) findViewById(R.id.text_emptyPrompt_message);
            emptyRootView.setClickable(true);

            emptyViewStub = null;
        }
    }

    /**
     * 获取加载中建造者以显示加载中提示
     * @return
     */
    public LoadingBuilder loading(){
        // Each call returns a new builder with default options; nothing changes on screen until
        // its show is called.
        return new LoadingBuilder(this);
    }

    /**
     * 获取加载失败建造者以显示加载失败提示
     * @return
     */
    public FailedBuilder failed(){
        return new FailedBuilder(this);
    }

    /**
     * 获取空提示建造者以显示空提示
     * @return
     */
    public EmptyBuilder empty(String message){
        // The message goes straight to the empty prompt's text; unlike the other builders, there
        // is no resource default.
        return new EmptyBuilder(this, message);
    }

    /**
     * 尝试隐藏
     */
    public void hidden(){
        hidden(false);
    }

    /**
     * With fastHidden true, the view and every inflated panel go GONE at once. Otherwise they fade
     * out, no sooner than MINIMUM_DURATION after loadingTime. When the view is not VISIBLE, this
     * only cancels pending or running hides.
     */
    public void hidden(boolean fastHidden) {
        // Cancelling first leaves at most one delayed hide queued across repeated calls.
        tryCancelDelayedHidden();

        if(getVisibility() == View.VISIBLE){
            if(fastHidden){
                fastHidden();
            }else{
                long currentTime = System.currentTimeMillis();
                if(currentTime - loadingTime >= MINIMUM_DURATION){  // 超过最小显示时间，立即隐藏
                    animationHidden();
                }else{  // 延迟隐藏，以确保最小显示时间
                    if(delayAnimationHiddenRunnable == null){
                        delayAnimationHiddenRunnable = new Runnable() {
                            @Override
                            public void run() {
                                animationHidden();
                            }
                        };
                    }
                    // Waits out the remainder: a loading prompt shown 300 ms ago gets 1000 - 300 =
                    // 700 ms more before the fade starts.
                    postDelayed(delayAnimationHiddenRunnable, MINIMUM_DURATION - (currentTime - loadingTime));
                }
            }
        }
    }

    /**
     * 快速隐藏，没有任何动画
     */
    private void fastHidden() {
        if(failedRootView != null && failedRootView.getVisibility() != GONE){
            failedRootView.setVisibility(GONE);
        }
        if(emptyRootView != null && emptyRootView.getVisibility() != GONE){
            emptyRootView.setVisibility(GONE);
        }
        if(loadingRootView != null && loadingRootView.getVisibility() != GONE){
            loadingRootView.setVisibility(GONE);
        }

        if(getVisibility() != GONE){
            setVisibility(GONE);
        }
    }

    /**
     * 执行动画隐藏
     */
    private void animationHidden(){
        // Fades from full to zero opacity over 400 ms; the view stays VISIBLE until onAnimationEnd
        // sets it GONE.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(400);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides every inflated panel as well as this view, so the next show makes only its
                // own panel visible again.
                if(failedRootView != null && failedRootView.getVisibility() != GONE){
                    failedRootView.setVisibility(GONE);
                }
                if(emptyRootView != null && emptyRootView.getVisibility() != GONE){
                    emptyRootView.setVisibility(GONE);
                }
                if(loadingRootView != null && loadingRootView.getVisibility() != GONE){
                    loadingRootView.setVisibility(GONE);
                }

                if(getVisibility() != GONE){
                    setVisibility(GONE);
                }
            }
        });
        startAnimation(alphaAnimation);
    }

    private void tryCancelDelayedHidden() {
        // The runnable exists only after the first delayed hide, and removing it drops a fade
        // queued by hidden(false).
        if(delayAnimationHiddenRunnable != null){
            removeCallbacks(delayAnimationHiddenRunnable);
        }
        // 结束正在进行的隐藏动画，免得它结束时把新显示的提示隐藏掉
        clearAnimation();
    }

    /**
     * 加载中提示建造者
     */
    public static class LoadingBuilder{
        /**
         * Each builder holds its HintView and writes directly into that view's private fields.
         */
        private HintView hintView;
        private String message; // 提示信息
        private boolean transparent;    // 是否透明

        private LoadingBuilder(HintView hintView) {
            this.hintView = hintView;
            // Default message from resources, replaced by message(...).
            this.message = hintView.getResources().getString(R.string.text_loading_prompt);
        }

        /**
         * 设置消息
         * @param message 消息内容
         * @return
         */
        public LoadingBuilder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置透明
         * @return
         */
        public LoadingBuilder transparent(){
            this.transparent = true;
            return this;
        }

        /**
         * 显示加载中提示
         */
        public void show(){
            hintView.tryCancelDelayedHidden();
            // Must run before the field accesses below, since the loading views are null until
            // first inflation.
            hintView.initLoadingViews();

            hintView.loadingMessageTextView.setText(message);

            if(hintView.failedRootView != null && hintView.failedRootView.getVisibility() != GONE){
                hintView.failedRootView.setVisibility(GONE);
            }
            if(hintView.emptyRootView != null && hintView.emptyRootView.getVisibility() != GONE){
                hintView.emptyRootView.setVisibility(GONE);
            }
            // When transparent, there is no background and the panel is not clickable, so content
            // beneath stays visible and receives touches. Otherwise the window background color
            // covers it and the panel swallows touches.
            if(transparent){
                hintView.loadingRootView.setBackgroundDrawable(null);
                hintView.loadingRootView.setClickable(false);
            }else{
                hintView.loadingRootView.setBackgroundColor(hintView.getResources().getColor(R.color.windowBackground));
                hintView.loadingRootView.setClickable(true);
            }
            if(hintView.loadingRootView.getVisibility() != VISIBLE){
                hintView.loadingRootView.setVisibility(VISIBLE);
            }

            if(hintView.getVisibility() != VISIBLE){
                hintView.setVisibility(VISIBLE);
            }

            // Starts the minimum-duration clock used by hidden(false); showing again restarts it.
            hintView.loadingTime = System.currentTimeMillis();
        }
    }

    /**
     * 失败提示建造者
     */
    public static class FailedBuilder{
        private HintView hintView;
        private String message; // 提示信息
        private String buttonName;  // 按钮名称
        private View.OnClickListener retryButtonClickListener;  // 重试按钮的点击监听器
        private boolean transparent;    // 是否透明

        private FailedBuilder(HintView hintView) {
            this.hintView = hintView;
            this.message = hintView.getResources().getString(R.string.text_failed_prompt);
        }

        /**
         * 显示网络错误提示
         *
         */
        public FailedBuilder showNetError() {
            // Replaces the message; whichever of this and message(...) is called last wins.
            this.message = hintView.getResources().getString(R.string.text_net_error_prompt);
            return this;
        }

        /**
         * 设置消息
         * @param message 消息内容
         * @return
         */
        public FailedBuilder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置重试按钮
         * @param buttonName 按钮名称
         * @param retryButtonClickListener 重试按钮的点击监听器
         * @return
         */
        public FailedBuilder button(String buttonName, View.OnClickListener retryButtonClickListener){
            this.buttonName = buttonName;
            this.retryButtonClickListener = retryButtonClickListener;
            return this;
        }

        /**
         * 重试按钮点击
         * @param retryButtonClickListener 重试按钮的点击监听器
         * @return
         */
        public FailedBuilder retryButtonClick(View.OnClickListener retryButtonClickListener){
            // Uses the default reload label from resources together with the given listener.
            this.buttonName = hintView.getContext().getResources().getString(R.string.button_reload);
            this.retryButtonClickListener = retryButtonClickListener;
            return this;
        }

        /**
         * 设置透明
         * @return
         */
        public FailedBuilder transparent() {
            this.transparent = true;
            return this;
        }

        /**
         * 显示加载失败提示
         */
        public void show(){
            hintView.tryCancelDelayedHidden();
            hintView.initFailedViews();

            hintView.failedMessageTextView.setText(message);

            // The button appears only when both a label and a listener are set. Otherwise its text
            // and listener are cleared so nothing from an earlier show stays on the reused button.
            if(buttonName != null && retryButtonClickListener != null){
                hintView.failedRetryButton.setText(buttonName);
                hintView.failedRetryButton.setOnClickListener(retryButtonClickListener);

                if(hintView.failedRetryButton.getVisibility() != VISIBLE){
                    hintView.failedRetryButton.setVisibility(VISIBLE);
                }
            }else{
                hintView.failedRetryButton.setText(null);
                hintView.failedRetryButton.setOnClickListener(null);

                if(hintView.failedRetryButton.getVisibility() != GONE){
                    hintView.failedRetryButton.setVisibility(GONE);
                }
            }

            if(hintView.loadingRootView != null && hintView.loadingRootView.getVisibility() != GONE){
                hintView.loadingRootView.setVisibility(GONE);
            }
            if(hintView.emptyRootView != null && hintView.emptyRootView.getVisibility() != GONE){
                hintView.emptyRootView.setVisibility(GONE);
            }

            // Same transparency rule as the loading prompt.
            if(transparent){
                hintView.failedRootView.setBackgroundDrawable(null);
                hintView.failedRootView.setClickable(false);
            }else{
                hintView.failedRootView.setBackgroundColor(hintView.getResources().getColor(R.color.windowBackground));
                hintView.failedRootView.setClickable(true);
            }

            if(hintView.failedRootView.getVisibility() != VISIBLE){
                hintView.failedRootView.setVisibility(VISIBLE);
            }

            // Does not update loadingTime, so a later hidden(false) measures the minimum duration
            // from the last loading prompt.
            if(hintView.getVisibility() != VISIBLE){
                hintView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 空提示建造者
     */
    public static class EmptyBuilder{
        private HintView hintView;
        private boolean transparent;
        private String message;

        private EmptyBuilder(HintView hintView, String message) {
            this.hintView = hintView;
            this.message = message;
        }

        /**
         * 设置透明
         * @return
         */
        public EmptyBuilder transparent(){
            this.transparent = true;
            return this;
        }

        /**
         * 显示空提示
         */
        public void show(){
            hintView.tryCancelDelayedHidden();
            hintView.initEmptyViews();

            hintView.emptyMessageTextView.setText(message);

            if(hintView.loadingRootView != null && hintView.loadingRootView.getVisibility() != GONE){
                hintView.loadingRootView.setVisibility(GONE);
            }
            if(hintView.failedRootView != null && hintView.failedRootView.getVisibility() != GONE){
                hintView.failedRootView.setVisibility(GONE);
            }

            // The builder is new on every call, so transparent() must be repeated on each show to
            // keep the panel see-through.
            if(transparent){
                hintView.emptyRootView.setBackgroundDrawable(null);
                hintView.emptyRootView.setClickable(false);
            }else{
                hintView.emptyRootView.setBackgroundColor(hintView.getResources().getColor(R.color.windowBackground));
                hintView.emptyRootView.setClickable(true);
            }
            if(hintView.emptyRootView.getVisibility() != VISIBLE){
                hintView.emptyRootView.setVisibility(VISIBLE);
            }

            if(hintView.getVisibility() != VISIBLE){
                hintView.setVisibility(VISIBLE);
            }
        }
    }
}
