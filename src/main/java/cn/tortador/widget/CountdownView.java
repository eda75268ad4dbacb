/*
 * Shows a live countdown split into days, hours, minutes and seconds. The view posts itself as a
 * Runnable once per second to drive it. Callers set the start and end times in epoch milliseconds
 * and then call start. Each tick compares the clock with both times: it counts down to the start
 * before it, counts down to the end between the two, and shows dashes after the end. While
 * playing, window attach and detach repost or remove the pending tick, and a listener hears each
 * phase change.
 */
package cn.tortador.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.tortador.R;

public class CountdownView extends FrameLayout implements Runnable{
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis in run; the countdown is over
     * once the clock reaches this.
     */
    private long endTime;
    /**
     * Epoch milliseconds; before this the view counts down to it rather than to endTime.
     */
    private long startTime;
    /**
     * True from start until stop or the end tick; gates reposting and removal in the window attach
     * and detach callbacks.
     */
    private boolean playing;
    private TextView countdownDayTextView;
    private TextView countdownHourTextView;
    private TextView countdownMinuteTextView;
    private TextView countdownSecondTextView;
    private CountdownListener countdownListener;

    /**
     * 0 已开始，未结束
     * 1 已结束
     * -1 未开始
     */
    private int status;

    public CountdownView(Context context) {
        super(context);
        init();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // Inflates the layout with this view as parent, so the four text views found below are its
        // descendants.
        LayoutInflater.from(getContext()).inflate(R.layout.view_countdown,this);
        countdownDayTextView = (TextView) findViewById(R.id.text_countdownView_countdownDay);
        countdownHourTextView = (TextView) findViewById(R.id.text_countdownView_countdownHour);
        countdownMinuteTextView = (TextView) findViewById(R.id.text_countdownView_countdownMinute);
        countdownSecondTextView = (TextView) findViewById(R.id.text_countdownView_countdownSecond);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(playing) {
            post(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(playing) {
            removeCallbacks(this);
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void start() {
        // Repeated calls while running are ignored, so only one tick chain is posted. Start is
        // refused until both times are set (nonzero start, positive end).
        if(!playing && startTime != 0 && endTime > 0) {
            playing = true;
            post(this);
        }
    }

    public void stop() {
        playing = false;
        removeCallbacks(this);
    }

    public void setCountdownListener(CountdownListener listener){
        this.countdownListener = listener;
    }

    @Override
    public void run() {
        // -1 未开始 0 已开始，未结束 1 已结束
        long currentTime = System.currentTimeMillis();
        // Before the start, the countdown targets startTime and status -1 is reported once on
        // entering this phase.
        if(currentTime < startTime){
            long distance = Math.abs(startTime - currentTime);
            if(status != -1) {
                status = -1;
                if(countdownListener != null){
                    countdownListener.onStatusChanged(status);
                }
            }

            // Breaks milliseconds into units: 93,784,000 ms gives 93784 s, 1563 min, 26 h and 1
            // day, and the modulo steps below leave 4 s, 3 min and 2 h, shown as 1, 02, 03, 04.
            long second = distance / 1000;
            long minute = second / 60;
            long hour = minute / 60;
            long day = hour / 24;

            second = second % 60;
            minute = minute % 60;
            hour = hour % 24;

            countdownDayTextView.setText(day + "");
            countdownHourTextView.setText((hour<10? "0": "")+hour+"");
            countdownMinuteTextView.setText((minute<10? "0": "")+minute+"");
            countdownSecondTextView.setText((second<10? "0": "")+second+"");

            // Schedules the next tick one second later; the chain continues until the end branch
            // calls stop.
            postDelayed(CountdownView.this, 1000);
        }else if(currentTime < endTime){
            long distance = Math.abs(endTime - currentTime);

            if(status != 0) {
                status = 0;
                if(countdownListener != null){
                    countdownListener.onStatusChanged(status);
                }
            }

            long second = distance / 1000;
            long minute = second / 60;
            long hour = minute / 60;
            long day = hour / 24;

            second = second % 60;
            minute = minute % 60;
            hour = hour % 24;

            countdownDayTextView.setText(day + "");
            countdownHourTextView.setText((hour < 10 ? "0" : "") + hour + "");
            countdownMinuteTextView.setText((minute < 10 ? "0" : "") + minute + "");
            countdownSecondTextView.setText((second < 10 ? "0" : "") + second + "");

            postDelayed(CountdownView.this, 1000);
        }else{
            if(status != 1){
                status = 1;
                if(countdownListener != null){
                    countdownListener.onStatusChanged(status);
                }
            }
            countdownDayTextView.setText("-");
            countdownHourTextView.setText("-");
            countdownMinuteTextView.setText("-");
            countdownSecondTextView.setText("-");
            stop();
        }
    }

    public interface CountdownListener {
        void onStatusChanged(int status);
    }
}
