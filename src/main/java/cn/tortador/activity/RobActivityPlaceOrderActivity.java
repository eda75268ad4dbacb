/*
 * Runs the order form for buying water tickets in an activity. loadData fetches the activity, user
 * and ticket, builds a BuyWaterTicketData and a BuyTicketOrder from them, and the screen is then
 * drawn from those two objects. Every change to count, tier, points or address follows one order:
 * update the BuyTicketOrder, call compute, then call refreshOrderData so the labels read fresh
 * totals. The first saved address is fetched separately and can be replaced through the address
 * picker's result. Confirm sends one order request, and its response either starts an AliPay
 * payment, hands a prepay id to WXPay, or ends the page at once.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.AliPay;
import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.UserManager;
import cn.tortador.WXPay;
import cn.tortador.bean.Address;
import cn.tortador.bean.BuyTicketOrder;
import cn.tortador.bean.BuyWaterTicketData;
import cn.tortador.bean.OrderResult;
import cn.tortador.bean.RobActivityPay;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.AddressListRequest;
import cn.tortador.util.AnimationUtils;
import cn.tortador.util.TextUtils;
import cn.tortador.view.MyTextView2;
import cn.tortador.widget.HintView;
import cn.tortador.widget.MyImageView;

import com.google.gson.Gson;

import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢购水票下单页
 */
@InjectParentMember
@InjectContentView(R.layout.activity_rob_place_order)
public class RobActivityPlaceOrderActivity extends MyActivity implements View.OnClickListener {
    /**
     * Request code for AddressListActivity; onActivityResult only accepts a picked address when
     * the code matches this value.
     */
    public static final int REQUEST_CODE_SELECT_ADDRESS = 102;
    @InjectView(R.id.hint_robPlaceOrderActivity_hint)
    private HintView hintView;

    @InjectView(R.id.image_robPlaceOrderActivity_productIcon)
    private MyImageView productIconImageView;
    @InjectView(R.id.text_robPlaceOrderActivity_productName)
    private MyTextView2 productNameTextView;
    @InjectView(R.id.text_robPlaceOrderActivity_productPrice)
    private TextView productPriceTextView;

    /**
     * Tier button that pairs with a count of 10 and getPreferentialPrice10; its checked state is
     * kept in step with the count by hand, together with ershiCheckBox.
     */
    @InjectView(R.id.radio_robPlaceOrderActivity_10)
    private RadioButton shiCheckBox;
    /**
     * Tier button that pairs with a count of 20 and getPreferentialPrice20.
     */
    @InjectView(R.id.radio_robPlaceOrderActivity_20)
    private RadioButton ershiCheckBox;

    @InjectView(R.id.text_robPlaceOrderActivity_integralExchange)
    private TextView integralExchangeTextView;
    @InjectView(R.id.text_robPlaceOrderActivity_surplus)
    private TextView surplusTextView;

    @InjectView(R.id.text_robPlaceOrderActivity_count)
    private TextView countTextView;
    @InjectView(R.id.image_robPlaceOrderActivity_addButton)
    private View addButtonView;
    @InjectView(R.id.image_robPlaceOrderActivity_reduceButton)
    private View reduceButtonView;
    @InjectView(R.id.text_robPlaceOrderActivity_totalPrice)
    private TextView totalPriceTextView;
    @InjectView(R.id.text_robPlaceOrderActivity_finalTotalPrice)
    private TextView finalTotalPriceTextView;
    /**
     * Shows whether points are applied; it is made non-clickable in onCreate, so only the
     * integralView row handler changes it.
     */
    @InjectView(R.id.checkbox_robPlaceOrderActivity_useIntegral)
    private CheckBox useIntegralCheckBox;

    @InjectView(R.id.layout_robPlaceOrderActivity_address)
    private View addressView;

    @InjectView(R.id.text_robPlaceOrderActivity_address)
    private TextView addressTextView;

    @InjectView(R.id.text_robPlaceOrderActivity_confirm)
    private TextView confirmTextView;
    @InjectView(R.id.progress_robPlaceOrderActivity_confirmProgress)
    private ProgressBar submitProgressBar;

    @InjectView(R.id.layout_robPlaceOrderActivity_integral)
    private View integralView;
    /**
     * The surplus, WeiXin and AliPay boxes act as one exclusive choice: turning one on clears the
     * other two, and confirm maps the checked one to zhifuType.
     */
    @InjectView(R.id.checkbox_robPlaceOrderActivity_useSurplus)
    private CheckBox useSurplusCheckBox;

    @InjectView(R.id.layout_robPlaceOrderActivity_useSurplus)
    private View useSurplusView;

    @InjectView(R.id.checkbox_robPlaceOrderActivity_useWeiXin)
    private CheckBox useWeiXinCheckBox;
    @InjectView(R.id.layout_robPlaceOrderActivity_useWeiXin)
    private View useWeiXinView;

    @InjectView(R.id.checkbox_robPlaceOrderActivity_useAliPay)
    private CheckBox useAliPayCheckBox;
    @InjectView(R.id.layout_robPlaceOrderActivity_useAliPay)
    private View useAliPayView;

    /**
     * Hidden in onCreate together with useSurplusView, and nothing in this class shows either view
     * again.
     */
    @InjectView(R.id.layout_robPlaceOrderActivity_payDivider)
    private View payDividerView;


    /**
     * Delivery address used for the order; it stays null until getFirstAddress finds one or the
     * picker returns one, and confirm refuses to submit while it is null.
     */
    private Address address;

    /**
     * Server payload from loadData; it stays null until a complete response arrives, and the tier
     * handlers and confirm read activity prices and ids from it.
     */
    private RobActivityPay robActivityPay;
    private BuyWaterTicketData buyWaterTicketData;
    /**
     * Holds the count, unit price, points flag and address id, and works out the totals that
     * refreshOrderData displays.
     */
    private BuyTicketOrder buyTicketOrder;
    /**
     * False only while code changes the tier buttons itself, so their listeners skip resetting the
     * count to exactly 10 or 20.
     */
    private boolean fromUserTouch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-out user never sees the form; the return also skips the listener setup and the
        // network load below.
        if (!UserManager.getInstance(getBaseContext()).isLogin()) {
            finish();
            return;
        }
        setTitle("抢购水票");

        // The boxes ignore direct taps so that each row's onClick can check balance or points
        // before the box changes state.
        useIntegralCheckBox.setClickable(false);
        useSurplusCheckBox.setClickable(false);
        useWeiXinCheckBox.setClickable(false);
        useAliPayCheckBox.setClickable(false);

        confirmTextView.setOnClickListener(this);
        addButtonView.setOnClickListener(this);
        reduceButtonView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        integralView.setOnClickListener(this);
        useSurplusView.setOnClickListener(this);
        useWeiXinView.setOnClickListener(this);
        useAliPayView.setOnClickListener(this);
        // Both tier listeners use buyTicketOrder and robActivityPay, so they rely on loadData
        // having finished.
        shiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user turning this tier on matters; turning ershiCheckBox off from here
                // fires its listener with isChecked false, which does nothing. For example,
                // choosing this tier at count 15 sets the count to 10 at getPreferentialPrice10.
                if (fromUserTouch && isChecked) {
                    ershiCheckBox.setChecked(false);

                    buyTicketOrder.setNumber(10);
                    buyTicketOrder.setPrice(robActivityPay.getActivity().getPreferentialPrice10());
                    buyTicketOrder.compute();

                    refreshOrderData();
                }
            }
        });
        ershiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the 10 tier: choosing it at count 7 jumps the count to 20 at
                // getPreferentialPrice20.
                if (fromUserTouch && isChecked) {
                    shiCheckBox.setChecked(false);

                    buyTicketOrder.setNumber(20);
                    buyTicketOrder.setPrice(robActivityPay.getActivity().getPreferentialPrice20());
                    buyTicketOrder.compute();

                    refreshOrderData();
                }
            }
        });

        // The progress bar only appears while an order request is in flight; confirm swaps it with
        // confirmTextView.
        submitProgressBar.setVisibility(View.GONE);
        useSurplusView.setVisibility(View.GONE);
        payDividerView.setVisibility(View.GONE);

        loadData();
    }

    private void loadData() {
        // Shows the loading state until onCompleted hides it. On a status or network error the
        // hint view gets a retry listener that calls loadData again.
        hintView.loading().show();
        new MyRequest("appActivity/toActivityPay.action", RobActivityPay.class, new MyResponseListener<RobActivityPay>() {
            @Override
            public void onCompleted(RobActivityPay robActivityPay) {
                // All four parts are needed: the activity gives prices and id, the user gives
                // points and balance, and the ticket gives the icon. If any part is missing, a
                // failure message shows instead of a partly filled form.
                if (robActivityPay != null && robActivityPay.getActivity() != null && robActivityPay.getUser() != null && robActivityPay.getRobWaterTicket() != null) {
                    RobActivityPlaceOrderActivity.this.robActivityPay = robActivityPay;

                    buyWaterTicketData = new BuyWaterTicketData();
                    buyWaterTicketData.setUser(robActivityPay.getUser());
                    buyWaterTicketData.setWaterProduct(robActivityPay.getActivity().getProduct());

                    // The order starts from the product's normal unit price and the user's points;
                    // compute fills the totals before the first refresh.
                    buyTicketOrder = new BuyTicketOrder(buyWaterTicketData.getWaterProduct().getPrice(), buyWaterTicketData.getUser().getIntegral());
                    buyTicketOrder.compute();

                    // The address request is only started here and may finish after
                    // refreshOrderData has run, so the address line can stay blank for a short
                    // time.
                    getFirstAddress();

                    showProductData();
                    refreshOrderData();

                    hintView.hidden();
                } else {
                    hintView.failed().message("数据异常").show();
                }
            }

            @Override
            public void onStatusException(MyResponse status) {
                status.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }

            @Override
            public void onError(MyResponseError error) {
                error.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        }).commit(this);
    }

    private void showProductData() {
        productIconImageView.displayImage(robActivityPay.getRobWaterTicket().getIconUrl());
        productNameTextView.setData(buyWaterTicketData.getWaterProduct().getName());
        // Shows the normal price; the tier labels below are built as text plus a span in the
        // accent colour, so only the tier price stands out.
        productPriceTextView.setText("￥" + buyWaterTicketData.getWaterProduct().getPrice());

        shiCheckBox.setText("10桶优惠（");
        shiCheckBox.append(TextUtils.getColorText("￥" + robActivityPay.getActivity().getPreferentialPrice10(), getResources().getColor(R.color.colorAccent)));
        shiCheckBox.append("/张）");
        ershiCheckBox.setText("20桶优惠（");
        ershiCheckBox.append(TextUtils.getColorText("￥" + robActivityPay.getActivity().getPreferentialPrice20(), getResources().getColor(R.color.colorAccent)));
        ershiCheckBox.append("/张）");
    }

    private void refreshOrderData() {
        // Redraws every total from the current buyTicketOrder, so compute must already have run
        // for the latest inputs.
        integralExchangeTextView.setText("￥" + buyWaterTicketData.getUser().getIntegralExchange());
        surplusTextView.setText("￥" + buyWaterTicketData.getUser().getSurplus());

        countTextView.setText(buyTicketOrder.getNumber() + "");
        totalPriceTextView.setText("￥" + buyTicketOrder.getTotalPrice());
        finalTotalPriceTextView.setText("￥" + buyTicketOrder.getFinalTotalPrice());

        // Paying from the balance is dropped when the new final total is larger than the balance.
        // For example, a balance of 50 against a total that rises to 60 unchecks it and shows a
        // toast.
        if (useSurplusCheckBox.isChecked()) {
            if (buyWaterTicketData.getUser().getSurplus() < buyTicketOrder.getFinalTotalPrice()) {
                useSurplusCheckBox.setChecked(false);
                Toast.makeText(getBaseContext(), "您账户的余额不足，不能使用", Toast.LENGTH_SHORT).show();
            }
        }

        // Keeps the order's address id in step with the field, using 0 when no address is set.
        if (address != null) {
            buyTicketOrder.setAddressId(address.getId());
            addressTextView.setText(address.getShowAddressByBuy());
        } else {
            buyTicketOrder.setAddressId(0);
            addressTextView.setText(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_robPlaceOrderActivity_address:
                // Passes the current address id, or 0 when there is none, so the picker can mark
                // the current choice; the result comes back in onActivityResult.
                AddressListActivity.launchSelectAddressForResult(this, address != null ? address.getId() : 0, REQUEST_CODE_SELECT_ADDRESS);
                break;

            case R.id.image_robPlaceOrderActivity_addButton:
                // The count stays between 1 and 20. The price tier follows the new count: below 10
                // the normal price, 10 to 19 getPreferentialPrice10, and exactly 20
                // getPreferentialPrice20. For example, going from 9 to 10 switches to the 10 tier
                // and checks shiCheckBox.
                if (buyTicketOrder.getNumber() < 20) {
                    buyTicketOrder.setNumber(buyTicketOrder.getNumber() + 1);
                    if (buyTicketOrder.getNumber() < 10) {
                        buyTicketOrder.setPrice(buyWaterTicketData.getWaterProduct().getPrice());
                        if (shiCheckBox.isChecked()) {
                            // fromUserTouch is cleared around the setChecked calls; otherwise the
                            // listeners would force the count back to 10 or 20.
                            fromUserTouch = false;
                            shiCheckBox.setChecked(false);
                            ershiCheckBox.setChecked(false);
                            fromUserTouch = true;
                        }
                    } else if (buyTicketOrder.getNumber() < 20) {
                        buyTicketOrder.setPrice(robActivityPay.getActivity().getPreferentialPrice10());
                        fromUserTouch = false;
                        shiCheckBox.setChecked(true);
                        ershiCheckBox.setChecked(false);
                        fromUserTouch = true;
                    } else {
                        buyTicketOrder.setPrice(robActivityPay.getActivity().getPreferentialPrice20());
                        fromUserTouch = false;
                        shiCheckBox.setChecked(false);
                        ershiCheckBox.setChecked(true);
                        fromUserTouch = true;
                    }
                    buyTicketOrder.compute();
                    refreshOrderData();
                } else {
                    Toast.makeText(getBaseContext(), "最多只能20个哦", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(addButtonView);
                }
                break;

            case R.id.image_robPlaceOrderActivity_reduceButton:
                // Same tier rules as adding, starting from the lowered count. For example, going
                // from 10 to 9 returns to the normal price and clears shiCheckBox, and going from
                // 20 to 19 moves to the 10 tier.
                if (buyTicketOrder.getNumber() > 1) {
                    buyTicketOrder.setNumber(buyTicketOrder.getNumber() - 1);
                    if (buyTicketOrder.getNumber() < 10) {
                        buyTicketOrder.setPrice(buyWaterTicketData.getWaterProduct().getPrice());
                        if (shiCheckBox.isChecked()) {
                            fromUserTouch = false;
                            shiCheckBox.setChecked(false);
                            ershiCheckBox.setChecked(false);
                            fromUserTouch = true;
                        }
                    } else if (buyTicketOrder.getNumber() < 20) {
                        buyTicketOrder.setPrice(robActivityPay.getActivity().getPreferentialPrice10());
                        fromUserTouch = false;
                        shiCheckBox.setChecked(true);
                        ershiCheckBox.setChecked(false);
                        fromUserTouch = true;
                    } else {
                        buyTicketOrder.setPrice(robActivityPay.getActivity().getPreferentialPrice20());
                        fromUserTouch = false;
                        shiCheckBox.setChecked(false);
                        ershiCheckBox.setChecked(true);
                        fromUserTouch = true;
                    }
                    buyTicketOrder.compute();
                    refreshOrderData();
                } else {
                    Toast.makeText(getBaseContext(), "不能少于1个哦", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(reduceButtonView);
                }
                break;

            case R.id.layout_robPlaceOrderActivity_integral:
                // Points can always be turned off, but can only be turned on when the user's
                // integral is above zero. compute then reprices the order with or without points.
                boolean newUseIntegralChecked = !useIntegralCheckBox.isChecked();
                if (newUseIntegralChecked && buyWaterTicketData.getUser().getIntegral() <= 0) {
                    Toast.makeText(getBaseContext(), "您没有积分可用", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(integralExchangeTextView);
                    break;
                }
                buyTicketOrder.setUseIntegral(newUseIntegralChecked);
                useIntegralCheckBox.setChecked(newUseIntegralChecked);
                buyTicketOrder.compute();
                refreshOrderData();
                break;

            case R.id.layout_robPlaceOrderActivity_useAliPay:
                // Choosing AliPay clears the other two methods. Turning it off leaves no method
                // selected, which confirm later rejects.
                boolean newUseAliPayChecked = !useAliPayCheckBox.isChecked();
                if (newUseAliPayChecked) {
                    useSurplusCheckBox.setChecked(false);
                    useWeiXinCheckBox.setChecked(false);
                }
                useAliPayCheckBox.setChecked(newUseAliPayChecked);
                break;

            case R.id.layout_robPlaceOrderActivity_useSurplus:
                boolean newSurplusChecked = !useSurplusCheckBox.isChecked();
                // The balance can only be chosen when it covers the current final total. A refused
                // choice leaves the box unchecked and does not touch the other methods.
                if (newSurplusChecked) {
                    if (buyWaterTicketData.getUser().getSurplus() < buyTicketOrder.getFinalTotalPrice()) {
                        newSurplusChecked = false;
                        Toast.makeText(getBaseContext(), "您账户的余额不足，不能使用", Toast.LENGTH_SHORT).show();
                        AnimationUtils.shake(useSurplusView);
                    } else {
                        useWeiXinCheckBox.setChecked(false);
                        useAliPayCheckBox.setChecked(false);
                    }
                }
                useSurplusCheckBox.setChecked(newSurplusChecked);
                break;

            case R.id.layout_robPlaceOrderActivity_useWeiXin:
                boolean newUseWeiXinChecked = !useWeiXinCheckBox.isChecked();
                if (newUseWeiXinChecked) {
                    useSurplusCheckBox.setChecked(false);
                    useAliPayCheckBox.setChecked(false);
                }
                useWeiXinCheckBox.setChecked(newUseWeiXinChecked);
                break;

            case R.id.text_robPlaceOrderActivity_confirm:
                // Submitting needs an address first. The payment method is checked only after the
                // request object is built, and a missing method ends this case before commit.
                if (address == null) {
                    Toast.makeText(getBaseContext(), "请选择地址", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(addressView);
                    break;
                }

                MyRequest request;
                // With AliPay the response is read as a raw string, because the trade fields come
                // from a nested "data" object rather than an OrderResult.
                if (useAliPayCheckBox.isChecked()) {
                    request = new MyRequest("appPay/createQianggouPayRecord.action", new MyResponseListener<String>() {
                        @Override
                        public void onCompleted(String result) {
                            // Every callback in both request variants restores the confirm button,
                            // so the user can submit again after any outcome.
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);

                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getBaseContext(), "提交订单失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String orderNumber = jsonObject.optString("out_trade_no");
                            String price = jsonObject.optString("total_fee");
                            String payCallUrl = jsonObject.optString("notify_url");
                            // out_trade_no, total_fee and notify_url must all be non-empty before
                            // AliPay is built; a missing field stops the payment with a toast.
                            if (android.text.TextUtils.isEmpty(orderNumber) || android.text.TextUtils.isEmpty(price) || android.text.TextUtils.isEmpty(payCallUrl)) {
                                Toast.makeText(getBaseContext(), "返回参数错误，无法支付", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            AliPay aliPay = new AliPay(orderNumber, "抢购水票", "抢购水票", price, payCallUrl);
                            // On success the result page opens and this form closes. On failure
                            // only the failure page opens, so this form is still there afterwards.
                            aliPay.pay(RobActivityPlaceOrderActivity.this, new AliPay.PayResultListener() {
                                @Override
                                public void onSuccess() {
                                    PayResultActivity.launchPaySuccess(RobActivityPlaceOrderActivity.this, true);
                                    finish();
                                }

                                @Override
                                public void onFailed() {
                                    PayResultActivity.launchPayFailed(RobActivityPlaceOrderActivity.this);
                                }
                            });
                        }

                        @Override
                        public void onStatusException(MyResponse status) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);
                            status.showToast(getBaseContext());
                        }

                        @Override
                        public void onError(MyResponseError error) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);
                            error.showToast(getBaseContext());
                        }
                    });
                } else {
                    request = new MyRequest("appPay/createQianggouPayRecord.action", OrderResult.class, new MyResponseListener<OrderResult>() {
                        @Override
                        public void onCompleted(OrderResult orderResult) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);
                            // A null result, a failed flag or a missing prepay id each show a
                            // toast and leave the form open. A finished order closes the form
                            // without calling a payment service, and a non-empty prepay id is
                            // passed to WXPay.
                            if (orderResult != null) {
                                if (orderResult.isFaileed()) {
                                    Toast.makeText(getBaseContext(), "提交订单失败", Toast.LENGTH_SHORT).show();
                                } else if (orderResult.isFinished()) {
                                    Toast.makeText(getBaseContext(), "购买成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (orderResult.getPrepayId() != null && !"".equals(orderResult.getPrepayId())) {
                                    WXPay.pay(RobActivityPlaceOrderActivity.this, orderResult.getPrepayId());
                                } else {
                                    Toast.makeText(getBaseContext(), "提交订单失败，没有取到支付ID", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getBaseContext(), "提交订单失败，没取到数据", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onStatusException(MyResponse status) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);

                            status.showToast(getBaseContext());
                        }

                        @Override
                        public void onError(MyResponseError error) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);

                            error.showToast(getBaseContext());
                        }
                    });
                }

                // These fields are sent whatever the payment method: activity id, ticket count and
                // address id, all as strings.
                request.putParam("activityId", robActivityPay.getActivity().getId() + "");
                request.putParam("goodsNum", buyTicketOrder.getNumber() + "");
                request.putParam("addressId", address.getId() + "");
                // "fractional" is sent as "1" only when points are used; otherwise the field is
                // left out.
                if (useIntegralCheckBox.isChecked()) {
                    request.putParam("fractional", "1");
                }
                // The method is chosen in the order WeiXin, then surplus, then AliPay, giving
                // zhifuType 1, 2 or 3. The row handlers keep at most one of them checked.
                if (useWeiXinCheckBox.isChecked()) {
                    request.putParam("zhifuType", "1");
                } else if (useSurplusCheckBox.isChecked()) {
                    request.putParam("zhifuType", "2");
                } else if (useAliPayCheckBox.isChecked()) {
                    request.putParam("zhifuType", "3");
                } else {
                    Toast.makeText(getBaseContext(), "请选择支付方式", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(useSurplusView);
                    AnimationUtils.shake(payDividerView);
                    AnimationUtils.shake(useWeiXinView);
                    break;
                }

                // The button is hidden while the request runs, which blocks a second submit until
                // a callback restores it.
                submitProgressBar.setVisibility(View.VISIBLE);
                confirmTextView.setVisibility(View.GONE);
                request.commit(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current address as it was. On success the address is
        // rebuilt from the JSON extra, and the refresh writes its id into the order.
        if (requestCode == REQUEST_CODE_SELECT_ADDRESS && resultCode == RESULT_OK) {
            address = new Gson().fromJson(data.getStringExtra(AddressListActivity.RETURN_JSON_ADDRESS), Address.class);
            refreshOrderData();
        }
    }

    /**
     * Needs no extras, because everything the form shows is loaded from the server in onCreate.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, RobActivityPlaceOrderActivity.class));
    }


    /**
     * Takes the first entry of the user's address list. An empty list or a failed request leaves
     * address as it was, and errors are dropped without a message.
     */
    private void getFirstAddress() {
        new AddressListRequest(new MyResponseListener<List<Address>>() {
            @Override
            public void onCompleted(List<Address> addresses) {
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }

                // Updates only the address id and label rather than calling refreshOrderData, so
                // totals and the balance check are not rerun here.
                if (address != null) {
                    buyTicketOrder.setAddressId(address.getId());
                    addressTextView.setText(address.getShowAddressByBuy());
                } else {
                    buyTicketOrder.setAddressId(0);
                    addressTextView.setText(null);
                }
            }

            @Override
            public void onStatusException(MyResponse status) {

            }

            @Override
            public void onError(MyResponseError error) {

            }
        }).commit(this);
    }
}
