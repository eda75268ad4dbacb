/*
 * Base activity that gives subclasses annotation-driven injection, a shared toolbar title and back
 * button, request cancellation and a login gate. The injector is created in the constructor unless
 * the subclass carries DisableInjector. onCreate then fills extras, preference and resource
 * members and sets the annotated layout, and setContentView leads to onContentChanged, where views
 * are injected and the stored title and back button are applied. Requests tagged with
 * getRequestTag are cancelled in onDestroy. isLoginAndLauncher remembers a clicked view and
 * replays its click once LoginActivity returns RESULT_OK.
 */
package cn.tortador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.tortador.activity.LoginActivity;
import cn.tortador.net.MyRequest;

import me.xiaopan.androidinjector.DisableInjector;
import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.androidinjector.Injector;

public abstract class MyActivity extends FragmentActivity {
	private static final int REQUEST_CODE_LOGIN = 2101;  //登录页面请求码

	@InjectView(R.id.text_toolbar_title)
	private TextView titleTextView;
	@InjectView(R.id.button_toolbar_back)
	private View backButton;

	private Injector injector;
	private String title;
	private View clickView;

	public MyActivity() {
		// getClass() is the runtime subclass, so annotating a subclass switches off every
		// injection step in onCreate and onContentChanged.
		if(!getClass().isAnnotationPresent(DisableInjector.class)){
			injector = new Injector(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(injector != null){
			// Subclasses call super.onCreate first, so injected extras are already in their fields
			// when the subclass body checks them.
			injector.injectExtraMembers(getIntent().getExtras());
			injector.injectKnowMembers(getBaseContext());
			injector.injectPreferenceMembers(getBaseContext());
			injector.injectResourceMembers(getBaseContext());
			//如果有内容视图注入注解就设置内容视图，视图注入在onContentChanged()中进行
			InjectContentView injectContentView = getClass().getAnnotation(InjectContentView.class);
			if(injectContentView != null){
				// setContentView ends in onContentChanged, so injected views exist before control
				// returns to the subclass's onCreate.
				setContentView(injectContentView.value());
			}
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		//如果开放了视图注入功能
		if(injector != null){
			injector.injectViewMembers(getWindow().getDecorView());
		}

		// Applies a title that was set before the toolbar view existed. Null is ignored by
		// setTitle, so an unset title changes nothing.
		setTitle(title);

		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * A String argument picks this overload over Activity.setTitle(CharSequence). The title is
	 * stored even when the toolbar view is missing so onContentChanged can apply it later, and
	 * null keeps the previous title.
	 */
	public void setTitle(String title) {
		if (title != null) {
			this.title = title;
			if (titleTextView != null) {
				titleTextView.setText(title);
			}
		}
	}

	public String getRequestTag() {
		// Class name plus hashCode, e.g. cn.tortador.activity.ReplyActivity_12345, so two open
		// instances of the same activity get different tags.
		return getClass().getName() + "_" + hashCode();
	}

	@Override
	protected void onDestroy() {
		/*清除该类的请求*/
		MyRequest.cancelRequest(this, getRequestTag());
		super.onDestroy();
	}

	/**
	 * Returns true when logged in. Otherwise it saves the view, opens login for a result and
	 * returns false, so the caller stops its click handling.
	 */
	protected boolean isLoginAndLauncher(View clickView) {
		if(UserManager.getInstance(getBaseContext()).isLogin()){
			return true;
		}else{
			this.clickView = clickView;
			LoginActivity.launchForResult(this, REQUEST_CODE_LOGIN);
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replays the saved click only for the login request code with RESULT_OK. A cancelled
		// login does nothing.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK && clickView != null){
			clickView.performClick();
		}
	}
}
