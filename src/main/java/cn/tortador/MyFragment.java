/*
 * Base fragment that wires together optional annotation-based injection, a toolbar title and back
 * button, the FragmentLifecycle visibility helper, and a login gate. The lifecycle overrides
 * forward to fragmentLifecycle, so subclasses implement the InitCallback methods rather than
 * overriding onResume or onPause. Unless the subclass carries DisableInjector, an Injector fills
 * arguments, resources and preferences in onCreate and fills views in onViewCreated. Requests
 * tagged with getRequestTag are cancelled in onDestroy.
 */
package cn.tortador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tortador.activity.LoginActivity;
import cn.tortador.net.MyRequest;

import me.xiaopan.androidinjector.DisableInjector;
import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.androidinjector.Injector;

public abstract class MyFragment extends Fragment implements FragmentLifecycle.InitCallback{
	/**
	 * Matched in onActivityResult so that only a return from this login launch replays the click.
	 */
	private static final int REQUEST_CODE_LOGIN = 2101;  //登录页面请求码

	@InjectView(R.id.text_toolbar_title)
	private TextView titleTextView;
	@InjectView(R.id.button_toolbar_back)
	private View backButton;

	/**
	 * Created during field initialisation with this fragment, before any subclass constructor body
	 * runs.
	 */
	private FragmentLifecycle fragmentLifecycle = new FragmentLifecycle(this);
	private Injector injector;
	private String title;
	private View clickView;

	public MyFragment() {
		// The annotation is checked on the runtime subclass, so each subclass can opt out on its
		// own.
		if(!getClass().isAnnotationPresent(DisableInjector.class)){
			injector = new Injector(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(injector != null){
			injector.injectExtraMembers(getArguments());
			injector.injectKnowMembers(getActivity().getBaseContext());
			injector.injectPreferenceMembers(getActivity().getBaseContext());
			injector.injectResourceMembers(getActivity().getBaseContext());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = fragmentLifecycle.createView(inflater, container, savedInstanceState);
		//如果开启了视图注入功能并且有内容视图注入注解
		if(injector != null && getClass().getAnnotation(InjectContentView.class) != null){
			return inflater.inflate(getClass().getAnnotation(InjectContentView.class).value(), container, false);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//如果开放了视图注入功能
		if(injector != null){
			// Views are injected before setTitle, so titleTextView exists when the stored title is
			// applied.
			injector.injectViewMembers(getView());
		}

		// Reapplies a title that was set before the view existed.
		setTitle(title);

		if (backButton != null) {
			// INVISIBLE hides the button but keeps its space in the toolbar layout.
			backButton.setVisibility(View.INVISIBLE);
		}
		fragmentLifecycle.viewCreated(view, savedInstanceState);
	}

	public void setTitle(String title) {
		// A null title is ignored; a non-null title is kept so that a later view creation can show
		// it again.
		if (title != null) {
			this.title = title;
			if (titleTextView != null) {
				titleTextView.setText(title);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		fragmentLifecycle.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		fragmentLifecycle.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		fragmentLifecycle.pause();
	}

	/**
	 * 判断页面是否对用户可见
	 */
	public boolean isVisibleToUser() {
		// Visible only when the hint is set and the fragment is resumed; the hint alone is true
		// even while paused.
		return getUserVisibleHint() && isResumed();
	}

	public String getRequestTag() {
		// The class name plus the instance hash keeps tags of separate instances apart, so
		// onDestroy cancels only this instance's requests.
		return getClass().getName() + "_" + hashCode();
	}

	@Override
	public void onDestroy() {
		/*清除该类的请求*/
		MyRequest.cancelRequest(getContext(), getRequestTag());
		super.onDestroy();
	}

	protected boolean isLoginAndLauncher(View clickView) {
		if(UserManager.getInstance(getContext()).isLogin()){
			return true;
		}else{
			// Remembers the clicked view, so a successful login can replay the click.
			this.clickView = clickView;
			LoginActivity.launchForResult(this, REQUEST_CODE_LOGIN);
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replays the click only after the login screen returns RESULT_OK.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK && clickView != null){
			clickView.performClick();
		}
	}

	protected final void loadData(){
		fragmentLifecycle.loadData();
	}

	protected final void setLoading(boolean loading){
		fragmentLifecycle.setLoading(loading);
	}

	@Override
	public int getContentViewLayoutId() {
		// The default of 0 makes createView return null; subclasses override this or use
		// InjectContentView.
		return 0;
	}

	@Override
	public void onVisibleToUserChanged(boolean visibleToUser, boolean invokeInResumeOrPause) {

	}
}
