/*
 * Shows the price and the sum passed in by the launching Intent, and lets the user pick one of two
 * payment options before creating a top-up payment record on the server. The two option rows
 * toggle check boxes that are kept mutually exclusive, and the submit button chooses the request
 * branch from whichever box is checked. Both branches post to the same action with a different
 * zhifuType code, then share the code that adds either payActivityId or amt and commits. The WXPay
 * branch hands a prepay id to WXPay, while the AliPay branch reads order fields from the JSON
 * "data" object and starts AliPay, whose result opens PayResultActivity. A progress bar replaces
 * the submit button while a request is pending, and every callback swaps them back.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.AliPay;
import cn.tortador.R;
import cn.tortador.WXPay;
import cn.tortador.bean.OrderResult;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.util.AnimationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ToChongZhiActivity extends Activity implements View.OnClickListener {

	private View layout_ToChongZhiActivity_useWeiXin;
	private View layout_ToChongZhiActivity_useAliPay;
	private CheckBox useWeiXinCheckBox;
	private CheckBox useAliPayCheckBox;
	private TextView toChongZhiActivity_submit;
	private TextView button_toolbar_back;
	private TextView tv_finialprice;
	private TextView tv_fanfuli;
	/**
	 * Only displayed, after a "￥ " prefix; it is never sent to the server.
	 */
	private String finalPrice;
	/**
	 * When non-null it is sent instead of amt, so exactly one of the two identifies what is being
	 * paid for.
	 */
	private String payActivityId;

	private String amt;
	/**
	 * Shown as-is in tv_fanfuli.
	 */
	private String sum;
	
	/**
	 * Rebuilt on every submit, so the branch that builds it and the shared code after the branch
	 * that adds parameters both work on the same instance.
	 */
	private MyRequest request;
	
	private ProgressBar progress_toChongZhiActivity_submitProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tochongzhi);
		// initUI has to run first, because initData and initClick dereference the view fields it
		// assigns and would throw NullPointerException otherwise.
		initUI();
		initData();
		initClick();
	}

	private void initClick() {
		layout_ToChongZhiActivity_useWeiXin.setOnClickListener(this);
		layout_ToChongZhiActivity_useAliPay.setOnClickListener(this);
		toChongZhiActivity_submit.setOnClickListener(this);
		button_toolbar_back.setOnClickListener(this);
	}

	/**
	 * 初始化各种UI组件的引用
	 */
	private void initUI() {
		toChongZhiActivity_submit = (TextView) findViewById(R.id.toChongZhiActivity_submit);
		tv_finialprice = (TextView) findViewById(R.id.tv_finialprice);
		tv_fanfuli = (TextView) findViewById(R.id.tv_fanfuli);
		layout_ToChongZhiActivity_useWeiXin = findViewById(R.id.layout_ToChongZhiActivity_useWeiXin);
		layout_ToChongZhiActivity_useAliPay = findViewById(R.id.layout_ToChongZhiActivity_useAliPay);
		useWeiXinCheckBox = (CheckBox)findViewById(R.id.checkbox_ToChongZhiActivity_useWeiXin);
		useAliPayCheckBox = (CheckBox)findViewById(R.id.checkbox_ToChongZhiActivity_useAliPay);
		button_toolbar_back = (TextView) findViewById(R.id.button_toolbar_back);
		progress_toChongZhiActivity_submitProgress = (ProgressBar) findViewById(R.id.progress_toChongZhiActivity_submitProgress);
	}
	
	/**
	 * 载入数据并且显示
	 */
	private void initData(){
		// The extras come from TopUpActivity, which sends payActivityId only for a chosen preset
		// and amt only for a typed amount.
		finalPrice = getIntent().getStringExtra("finalPrice");
		payActivityId = getIntent().getStringExtra("payActivityId");
		amt = getIntent().getStringExtra("amt");
		sum = getIntent().getStringExtra("sum");
		tv_finialprice.setText("￥ "+finalPrice);
		tv_fanfuli.setText(sum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_toolbar_back:
				finish();
				break;
			case R.id.layout_ToChongZhiActivity_useWeiXin:
				// The tap toggles this box, and checking it clears the other box; unchecking
				// leaves both boxes empty. For example, with AliPay checked, a tap on the WeiXin
				// row unchecks AliPay and checks WeiXin.
				boolean shouldCheckWeiXin = !useWeiXinCheckBox.isChecked();
				if(shouldCheckWeiXin){
					useAliPayCheckBox.setChecked(false);
				}
				useWeiXinCheckBox.setChecked(shouldCheckWeiXin);
				break;
			case R.id.layout_ToChongZhiActivity_useAliPay:
				boolean shouldCheckAliPay = !useAliPayCheckBox.isChecked();
				if(shouldCheckAliPay){
					useWeiXinCheckBox.setChecked(false);
				}
				useAliPayCheckBox.setChecked(shouldCheckAliPay);
				break;
			case R.id.toChongZhiActivity_submit:
				// WeiXin is tested first, so it wins if both boxes were ever checked at once.
				if(useWeiXinCheckBox.isChecked()){
					request = new MyRequest("appPay/createChongzhiPayRecord.action", OrderResult.class, new MyResponseListener<OrderResult>() {
						
						@Override
						public void onCompleted(OrderResult orderResult) {
							// Every callback restores the button before it inspects the result, so
							// the user can submit again after any outcome.
							progress_toChongZhiActivity_submitProgress.setVisibility(View.GONE);
							toChongZhiActivity_submit.setVisibility(View.VISIBLE);
							if(orderResult!=null){
								if(orderResult.isFaileed()){
									Toast.makeText(getBaseContext(), "提交订单失败", Toast.LENGTH_SHORT).show();
								}else if(orderResult.isFinished()){
									Toast.makeText(getBaseContext(), "充值成功", Toast.LENGTH_SHORT).show();
								}else{
									// A null or empty prepay id gives WXPay nothing to pay with,
									// so an error toast is shown instead.
									if(orderResult.getPrepayId() != null && !"".equals(orderResult.getPrepayId())){
										WXPay.pay(ToChongZhiActivity.this, orderResult.getPrepayId());
										// The screen closes right after the payment UI is
										// launched, without waiting for its outcome.
										ToChongZhiActivity.this.finish();
									}else{
										Toast.makeText(getBaseContext(), "提交订单失败，没有取到支付ID", Toast.LENGTH_SHORT).show();
									}
								}
							}else{
								Toast.makeText(getBaseContext(), "提交订单失败，没取到数据", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onStatusException(MyResponse status) {
							progress_toChongZhiActivity_submitProgress.setVisibility(View.GONE);
							toChongZhiActivity_submit.setVisibility(View.VISIBLE);
							status.showToast(getBaseContext());
						}
						
						@Override
						public void onError(MyResponseError error) {
							progress_toChongZhiActivity_submitProgress.setVisibility(View.GONE);
							toChongZhiActivity_submit.setVisibility(View.VISIBLE);
							error.showToast(getBaseContext());
						}
					});
					request.putParam("zhifuType", "1");//支付方式，1=微信支付，3=支付宝支付
				}else if(useAliPayCheckBox.isChecked()){
					request = new MyRequest("appPay/createChongzhiPayRecord.action", new MyResponseListener<String>() {

						@Override
						public void onCompleted(String response) {
							progress_toChongZhiActivity_submitProgress.setVisibility(View.GONE);
							toChongZhiActivity_submit.setVisibility(View.VISIBLE);
							JSONObject jsonObject = null;
							try {
								// The listener receives the raw response text, and the payment
								// fields live under its "data" object.
								jsonObject = new JSONObject(response).getJSONObject("data");
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getBaseContext(), "提交订单失败，请重新尝试", Toast.LENGTH_SHORT).show();
								// Returns early because jsonObject would still be null below.
								return;
							}
							// optString returns an empty string for a missing key, so the isEmpty
							// checks below catch any absent field.
							String orderNumber = jsonObject.optString("out_trade_no");
							String price = jsonObject.optString("total_fee");
							String payCallUrl = jsonObject.optString("notify_url");
							if(!TextUtils.isEmpty(orderNumber) && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(payCallUrl)){
								AliPay aliPay = new AliPay(orderNumber, "充值", "充值", price, payCallUrl);
								aliPay.pay(ToChongZhiActivity.this, new AliPay.PayResultListener() {
									@Override
									public void onSuccess() {
										// On success a result screen is opened and this one
										// closes; on failure this screen stays open so the user
										// can retry.
										PayResultActivity.launchPaySuccess(ToChongZhiActivity.this, true);
										ToChongZhiActivity.this.finish();
									}
									@Override
									public void onFailed() {
										PayResultActivity.launchPayFailed(ToChongZhiActivity.this);
									}
								});
							}else{
								Toast.makeText(getBaseContext(), "返回参数错误，无法支付", Toast.LENGTH_SHORT).show();
							}
							
						}
						
						@Override
						public void onStatusException(MyResponse status) {
							progress_toChongZhiActivity_submitProgress.setVisibility(View.GONE);
							toChongZhiActivity_submit.setVisibility(View.VISIBLE);
							status.showToast(getBaseContext());
						}
						
						@Override
						public void onError(MyResponseError error) {
							progress_toChongZhiActivity_submitProgress.setVisibility(View.GONE);
							toChongZhiActivity_submit.setVisibility(View.VISIBLE);
							error.showToast(getBaseContext());
						}
					});
					request.putParam("zhifuType", "3");
				}else{
					// With no payment option chosen, no request is built, and the break skips the
					// commit below.
					AnimationUtils.shake(layout_ToChongZhiActivity_useWeiXin);
					AnimationUtils.shake(layout_ToChongZhiActivity_useAliPay);
					break;
				}
				// A preset's id takes precedence; amt is sent only for a typed amount.
				if(payActivityId != null){
					request.putParam("payActivityId", payActivityId);
				}else{
					request.putParam("amt", amt);
				}
				progress_toChongZhiActivity_submitProgress.setVisibility(View.VISIBLE);
				// The button is hidden while the request is in flight so that it cannot be
				// submitted twice.
				toChongZhiActivity_submit.setVisibility(View.GONE);
				request.commit(this);
				break;
		}
	}

}
