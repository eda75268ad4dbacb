/*
 * Schedules a fragment's data display or data loading around its visibility. The fragment forwards
 * view creation, visibility hints, resume and pause into this helper, and the helper calls back
 * into the same fragment through InitCallback. When the fragment becomes visible, the helper posts
 * itself to the main-thread handler with a 300 ms delay. When that post runs, it either shows
 * ready data or loads data, depending on showDataTask. Becoming invisible cancels a pending post.
 */
package cn.tortador;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentLifecycle implements Runnable {
	/**
	 * Shared by every instance; each instance posts itself, so removeCallbacks(this) only drops
	 * that instance's own pending run.
	 */
	private static final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

	private InitCallback initCallback;
	private Fragment fragment;
	/**
	 * Set when a view has just been created, and cleared either when the delayed task runs or when
	 * a new view without ready data schedules a load.
	 */
	private boolean newCreateView;
	/** 显示数据任务，为false时则为加载数据 */
	private boolean showDataTask;
	/** 是否正在使用Handler延时处理数据加载和显示 */
	private boolean delayedProcess;
	/**
	 * When true, loadData skips onLoadData; it is set only from outside through setLoading.
	 */
	private boolean loading;

	public FragmentLifecycle(Fragment fragment){
		this.fragment = fragment;
		// The fragment must implement InitCallback, or this cast throws ClassCastException.
		this.initCallback = (InitCallback) fragment;
	}

	/**
	 * 获取ContentViewLayoutId后用它来加载View
	 */
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int contentViewLayoutId = initCallback.getContentViewLayoutId();
		// A layout id of 0 means no layout, so null is returned and the caller can inflate the
		// view another way.
		if (contentViewLayoutId != 0) {
			return inflater.inflate(contentViewLayoutId, container, false);
		}
		return null;
	}

	public void viewCreated(View view, Bundle savedInstanceState){
		newCreateView = true;
		initCallback.onInitViews(view, savedInstanceState);
	}

	/** 当Fragment被设置是否可见时 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Acts only once the fragment is resumed; before that, resume() delivers the visible state
		// instead.
		if(fragment.isResumed()){
			visibleToUserChanged(isVisibleToUser, false);
		}
	}

	public void resume(){
		if(fragment.getUserVisibleHint()){
			visibleToUserChanged(true, true);
		}
	}

	public void pause(){
		if(fragment.getUserVisibleHint()){
			visibleToUserChanged(false, true);
		}
	}

	private void visibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause){
		if (isVisibleToUser) {
			// For a new view, ready data leads to onShowData 300 ms later, while unready data
			// leads to onLoadData 300 ms later.
			if (newCreateView) {
				if(initCallback.isReadyData()){
					showDataTask = true;
					handler.postDelayed(this, 300);
					delayedProcess = true;
				}else{
					newCreateView = false;
					showDataTask = false;
					handler.postDelayed(this, 300);
					delayedProcess = true;
				}
			} else {
				// An existing view is reloaded only when its data is not ready; if the data is
				// ready, nothing is posted.
				if(!initCallback.isReadyData()){
					showDataTask = false;
					handler.postDelayed(this, 300);
					delayedProcess = true;
				}
			}
		} else {
			// Leaving view before the 300 ms pass cancels the pending show or load.
			if (delayedProcess) {
				handler.removeCallbacks(this);
				delayedProcess = false;
			}
		}
		// Runs on every change, whether or not a task was posted.
		initCallback.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
	}

	protected void showData() {
		initCallback.onShowData();
	}

	public void loadData(){
		//加载
		if(!loading){
			initCallback.onLoadData();
		}
	}


	public void setLoading(boolean loading){
		this.loading = loading;
	}

	@Override
	public void run() {
		// Both flags are cleared before the callback, so a later visibility change starts from a
		// clean state.
		newCreateView = false;
		delayedProcess = false;
		if(showDataTask){
			showData();
		}else{
			loadData();
		}
	}

	public interface InitCallback {
		/**
		 * 获取內容视图布局Id，该布局会在{@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}中填充
		 */
		int getContentViewLayoutId();

		/**
		 * 当初始化View的时候
		 *
		 * @param view               根View
		 * @param savedInstanceState 之前保存的状态
		 */
		void onInitViews(@NonNull View view, @Nullable Bundle savedInstanceState);

		/**
		 * 是否准备好了显示数据，来决定是显示本地数据还是加载数据<br>
		 * 在视图被创建之后，以及变为可见的时候调用
		 */
		boolean isReadyData();

		/**
		 * 加载显示本地数据
		 */
		void onShowData();

		/**
		 * 加载数据
		 */
		void onLoadData();

		/**
		 * 当变更可见性后
		 * @param visibleToUser 是否对用户可见
		 * @param invokeInResumeOrPause 是否是在onResume或onPause中调用
		 */
		void onVisibleToUserChanged(boolean visibleToUser, boolean invokeInResumeOrPause);
	}
}
