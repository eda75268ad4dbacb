/*
 * Pages a ViewPager automatically on the main thread. startPlay posts switchRunnable after 4
 * seconds; each run moves to the next page or wraps around, then posts itself again. Touching the
 * pager pauses playback, and lifting or cancelling the touch resumes it, while events are still
 * forwarded to any listener given through setViewPagerTouchListener. setViewPager calls destroy
 * first, which clears parentListView, so setParentListView must be called after setViewPager.
 */
package cn.tortador.controller;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 一个ViewPager Adapter无限轮播的控制器 可以自动播放，切换item，可以手动切换item
 */
public class BannerPlayer {

	private static final int SWITCH_INTERVAL = 4000;

	/**
	 * Makes the warning about the pager row being off screen log once per stretch of skipped
	 * switches, not on every run.
	 */
	private boolean printFirstItemVisibleToUserLog;
	private boolean isBannerAdapter;
	private boolean playing;
	private ListView parentListView;
	private ViewPager viewPager;
	private int viewPagerPositionInParentListView;

	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable switchRunnable = new Runnable() {

		@Override
		public void run() {
			executeSwitch();
		}

	};

	private void executeSwitch() {
		// Returns without posting again, so the switching loop stops here.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		// A view with no Handler is detached from its window, so the player shuts itself down
		// instead of posting again.
		if (viewPager.getHandler() == null) {
			Log.w("BannerPlayer", "executeSwitch - viewPager detached from window auto destroy");
			destroy();
		} else {
			boolean switchRequired = true;
			if (parentListView != null) {
				ListAdapter parentListViewAdapter = parentListView.getAdapter();
				// Skips the switch while the pager row has scrolled above the list's first visible
				// row. For example, with the pager at position 0 and the first visible row at 2,
				// no page change happens, but the loop keeps polling.
				if (parentListViewAdapter != null && parentListViewAdapter.getCount() > 1 && parentListView.getFirstVisiblePosition() > viewPagerPositionInParentListView) {
					switchRequired = false;
				}
			}
			if (switchRequired) {
				printFirstItemVisibleToUserLog = true;
				int currentItem = viewPager.getCurrentItem();
				int count = viewPager.getAdapter().getCount();
				boolean last;
				int nextItem = 0;
				// With a banner adapter, pages 0 and count-1 act as edges, so playback cycles over
				// 1..count-2. With count 6 it goes from 4 back to 1. Otherwise, with count 5 it
				// goes from 4 back to 0.
				if (isBannerAdapter) {
					nextItem = 1;
					last = (currentItem == count - 2);
				} else {
					last = (currentItem == count - 1);
				}
				if (last) {
					currentItem = nextItem;
				} else {
					currentItem++;
				}
				viewPager.setCurrentItem(currentItem, true);
			} else if (printFirstItemVisibleToUserLog) {
				printFirstItemVisibleToUserLog = false;
				Log.w("BannerPlayer", "executeSwitch - first visible item no viewPager");
			}
			// The runnable is posted again even when the switch was skipped, so playback resumes
			// by itself once the pager row is back in view.
			handler.postDelayed(switchRunnable, SWITCH_INTERVAL);
		}
	}

	private View.OnTouchListener viewPagerTouchListener;

	public boolean setViewPager(ViewPager viewPager) {
		Log.w("BannerPlayer", "setViewPager");
		// Releases any previous pager, restoring its outside listener, and clears the parent list
		// before attaching the new pager.
		destroy();
		if (viewPager != null) {
			if (viewPager.getAdapter() == null) {
				// Returns false and attaches nothing, after the old pager has already been
				// released. A null pager returns true with nothing attached.
				return false;
			}
			this.viewPager = viewPager;
			this.viewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					final int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;
					boolean retValue = false;
					switch (actionMasked) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							if (!playing) {
								Log.d("BannerPlayer", "viewPager:onTouch - start play");
								startPlay();
							}
							break;
						default:
							// Every action other than UP or CANCEL, such as DOWN or MOVE, pauses
							// playback while the finger is on the pager.
							if (playing) {
								Log.w("BannerPlayer", "viewPager:onTouch - stop play");
								stopPlay();
							}
							break;
					}
					if (viewPagerTouchListener != null) {
						retValue = viewPagerTouchListener.onTouch(v, ev);
					}
					// Returns false unless the outside listener consumes the event, so the
					// ViewPager's own swipe handling still runs.
					return retValue;
				}
			});
		}
		return true;
	}

	public void setParentListView(ListView parentListView, int viewPagerPositionInParentListView) {
		this.parentListView = parentListView;
		this.viewPagerPositionInParentListView = viewPagerPositionInParentListView;
	}

	public boolean startPlay() {
		// Needs more than one page, and the playing check stops a second chain of posted runnables
		// from starting. This assumes the pager still has an adapter.
		if (viewPager != null && viewPager.getAdapter().getCount() > 1 && !playing) {
			Log.d("BannerPlayer", "startPlay - success");
			playing = true;
			handler.postDelayed(switchRunnable, SWITCH_INTERVAL);
			return true;
		}
		Log.d("BannerPlayer", "startPlay - failed");
		return false;
	}

	public boolean stopPlay() {
		if (viewPager != null && playing) {
			Log.w("BannerPlayer", "stopPlay - success");
			playing = false;
			handler.removeCallbacks(switchRunnable);
			return true;
		}
		Log.w("BannerPlayer", "stopPlay - failed");
		return false;
	}

	public void destroy() {
		Log.w("BannerPlayer", "destroy");
		stopPlay();
		isBannerAdapter = false;
		if (viewPager != null) {
			// Puts the outside listener (or null) back in place of the wrapper, so the released
			// pager no longer controls this player.
			viewPager.setOnTouchListener(viewPagerTouchListener);
			viewPager = null;
		}
		if (parentListView != null) {
			parentListView = null;
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setViewPagerTouchListener(View.OnTouchListener viewPagerTouchListener) {
		this.viewPagerTouchListener = viewPagerTouchListener;
	}
}
