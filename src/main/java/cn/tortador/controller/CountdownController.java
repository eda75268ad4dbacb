/*
 * Shows a countdown of seconds on a TextView using the main looper. The view is disabled while
 * counting. When the count ends or stop is called, the original text returns and the view is
 * enabled again.
 */
package cn.tortador.controller;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class CountdownController {

	private TextView textView;
	private String originText;
	private int max;
	private int current;
	private Handler handler;
	private Runnable task;

	public CountdownController(final TextView textView, String originText, int max) {
		this.textView = textView;
		this.originText = originText;
		this.max = max;
		this.handler = new Handler(Looper.getMainLooper());
		this.task = new Runnable() {

			@Override
			public void run() {
				// With max 3, the view shows "3秒" at once, then "2秒" and "1秒" a second apart. One
				// more second later "0秒" is set, and stop replaces it with the original text right
				// away.
				textView.setText(current + "秒");
				current--;
				if (current < 0) {
					CountdownController.this.stop();
				} else {
					handler.postDelayed(task, 1000L);
				}
			}
		};
	}

	public void start() {
		current = max;
		textView.setEnabled(false);
		handler.post(task);
	}

	public void stop() {
		current = max;
		textView.setEnabled(true);
		textView.setText(originText);
		handler.removeCallbacks(task);
	}

}
