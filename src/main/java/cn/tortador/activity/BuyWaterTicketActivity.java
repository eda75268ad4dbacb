/*
 * Runs a checkout screen for buying water tickets for one product, from loading its data through
 * submitting the order and starting payment. loadData fetches the product and user data, then
 * getFirstAddress and showProductData build a BuyTicketOrder. onClick changes the quantity,
 * points, address or payment option, calls compute on the order, and redraws the screen through
 * refreshOrderData. On confirm it checks that an address and a payment option are chosen, then
 * posts the order. The reply either starts AliPay, starts WXPay, or finishes the purchase
 * directly.
 */
package cn.tortador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.AliPay;
import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.WXPay;
import cn.tortador.bean.Address;
import cn.tortador.bean.BuyTicketOrder;
import cn.tortador.bean.BuyWaterTicketData;
import cn.tortador.bean.OrderResult;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.AddressListRequest;
import cn.tortador.net.request.BuyTicketInfoRequest;
import cn.tortador.util.AnimationUtils;
import cn.tortador.util.LogUtils;
import cn.tortador.widget.HintView;
import cn.tortador.widget.MyImageView;

import com.google.gson.Gson;

import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectExtra;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

import org.json.JSONException;
import org.json.JSONObject;

@InjectContentView(R.layout.activity_buy_water_ticket)
@InjectParentMember
public class BuyWaterTicketActivity extends MyActivity implements View.OnClickListener{
    /**
     * Intent extra keys shared by launch and the receiving side, so both must keep the same
     * strings.
     */
    private static final String PARAM_REQUIRED_INT_PRODUCT_ID = "PARAM_REQUIRED_INT_PRODUCT_ID";
    private static final String PARAM_REQUIRED_INT_NUMBER = "PARAM_REQUIRED_INT_NUMBER";
    /**
     * Filled by the injector from the intent before onCreate's body runs; -1 means no product id
     * was passed, and onCreate then closes the screen.
     */
    @InjectExtra(PARAM_REQUIRED_INT_PRODUCT_ID)
    private int productId = -1;
    /**
     * Starting quantity read from the intent in onCreate, falling back to 1 when the extra is
     * absent.
     */
    private int defaultNumber;

    @InjectView(R.id.hint_buyWaterTicketActivity_hint)
    private HintView hintView;

    @InjectView(R.id.image_buyWaterTicketActivity_productIcon)
    private MyImageView productIconImageView;
    @InjectView(R.id.text_buyWaterTicketActivity_productName)
    private TextView productNameTextView;
    @InjectView(R.id.text_buyWaterTicketActivity_productDesc)
    private TextView productDescTextView;
    @InjectView(R.id.text_buyWaterTicketActivity_count)
    private TextView countTextView;

    @InjectView(R.id.text_buyWaterTicketActivity_confirm)
    private TextView confirmTextView;
    @InjectView(R.id.progress_buyWaterTicketActivity_confirmProgress)
    private ProgressBar submitProgressBar;

    @InjectView(R.id.text_buyWaterTicketActivity_totalPrice)
    private TextView totalPriceTextView;
    @InjectView(R.id.text_buyWaterTicketActivity_finalTotalPrice)
    private TextView finalTotalPriceTextView;
    @InjectView(R.id.text_buyWaterTicketActivity_integralExchange)
    private TextView integralExchangeTextView;
    @InjectView(R.id.text_buyWaterTicketActivity_surplus)
    private TextView surplusTextView;

    @InjectView(R.id.layout_buyWaterTicketActivity_integral)
    private View integralView;
    @InjectView(R.id.image_buyWaterTicketActivity_reduceButton)
    private View reduceButton;
    @InjectView(R.id.image_buyWaterTicketActivity_addButton)
    private View addButton;
    @InjectView(R.id.checkbox_buyWaterTicketActivity_useIntegral)
    private CheckBox useIntegralCheckBox;

    @InjectView(R.id.checkbox_buyWaterTicketActivity_useSurplus)
    private CheckBox useSurplusCheckBox;
    @InjectView(R.id.checkbox_buyWaterTicketActivity_useWeiXin)
    private CheckBox useWeiXinCheckBox;
    @InjectView(R.id.checkbox_buyWaterTicketActivity_useAliPay)
    private CheckBox useAliPayCheckBox;
    @InjectView(R.id.text_buyWaterTicketActivity_address)
    private TextView addressTextView;
    @InjectView(R.id.layout_buyWaterTicketActivity_address)
    private View addressView;
    @InjectView(R.id.layout_buyWaterTicketActivity_useSurplus)
    private View useSurplusView;
    @InjectView(R.id.layout_buyWaterTicketActivity_payDivider)
    private View payDividerView;
    @InjectView(R.id.layout_buyWaterTicketActivity_useWeiXin)
    private View useWeiXinView;
    @InjectView(R.id.layout_buyWaterTicketActivity_useAliPay)
    private View useAliPayView;

    private Address address;// 收货地址
    /**
     * Holds the quantity, points flag and address id, and produces the totals. It stays null until
     * showProductData runs after a successful load.
     */
    private BuyTicketOrder buyTicketOrder;
    /**
     * Server reply from loadData, giving the product (price, icon, names) and the user (points,
     * point value, balance) that every later calculation reads.
     */
    private BuyWaterTicketData buyWaterTicketData;

    /**
     * Only a caller-supplied quantity is passed; productId must not be -1, or the new screen
     * finishes at once.
     */
    public static void launch(Activity activity, int productId, int number){
        Intent intent = new Intent(activity, BuyWaterTicketActivity.class);
        intent.putExtra(PARAM_REQUIRED_INT_PRODUCT_ID, productId);
        intent.putExtra(PARAM_REQUIRED_INT_NUMBER, number);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is set up when the product id is missing, so none of the click handlers below
        // are ever wired.
        if(productId == -1){
            finish();
        }else{
            defaultNumber = getIntent().getIntExtra(PARAM_REQUIRED_INT_NUMBER, 1);
            setTitle("购买水票");

            // The boxes themselves are not clickable, so their state changes only through the row
            // handlers in onClick, which apply the balance and exclusivity rules.
            useIntegralCheckBox.setClickable(false);
            useSurplusCheckBox.setClickable(false);
            useWeiXinCheckBox.setClickable(false);
            useAliPayCheckBox.setClickable(false);
            confirmTextView.setOnClickListener(this);
            addButton.setOnClickListener(this);
            reduceButton.setOnClickListener(this);
            addressView.setOnClickListener(this);
            integralView.setOnClickListener(this);
            useSurplusView.setOnClickListener(this);
            useWeiXinView.setOnClickListener(this);
            useAliPayView.setOnClickListener(this);

            // The spinner only shows while an order request is in flight; the confirm text and the
            // spinner swap places around each submit.
            submitProgressBar.setVisibility(View.GONE);

            loadData();
        }
    }

    /**
     * Also used as the retry action of the hint view, so a failed load can be run again any number
     * of times.
     */
    private void loadData(){
        hintView.loading().show();
        BuyTicketInfoRequest buyTicketInfoRequest = new BuyTicketInfoRequest(productId, new MyResponseListener<BuyWaterTicketData>() {
            @Override
            public void onCompleted(BuyWaterTicketData buyWaterTicketData) {
                // A null body from a completed request is treated like a failure and shows the
                // hint with a message, without a retry button.
                if(buyWaterTicketData != null){
                    BuyWaterTicketActivity.this.buyWaterTicketData = buyWaterTicketData;

                    // The address request runs on its own. Its callback writes into
                    // buyTicketOrder, which showProductData creates right after it here, and
                    // refreshOrderData re-applies the address on every redraw.
                    getFirstAddress();
                    showProductData();
                    hintView.hidden();
                }else{
                    hintView.failed().message("没有取到相关信息").show();
                }
            }

            @Override
            public void onStatusException(MyResponse response) {
                // Status errors and transport errors both reuse loadData as the retry click.
                response.showHintView(hintView, new View.OnClickListener() {   // 显示错误结果中的信息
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
        });
        buyTicketInfoRequest.commit(this);
    }

    private void showProductData(){
        // The order starts from the unit price and the user's points. compute must run after every
        // change of quantity or points flag before any total is read.
        buyTicketOrder = new BuyTicketOrder(buyWaterTicketData.getWaterProduct().getPrice(), buyWaterTicketData.getUser().getIntegral());
        buyTicketOrder.setNumber(defaultNumber);
        buyTicketOrder.compute();

        productIconImageView.displayImage(buyWaterTicketData.getWaterProduct().getIconUrl());
        productNameTextView.setText(buyWaterTicketData.getWaterProduct().getDesc());
        productDescTextView.setText("温馨提示：初次送水时收取桶押金50元，家里有品牌桶可抵押，押金退桶时返还");

        refreshOrderData();
    }

    private void refreshOrderData(){
        // With points on, the row shows the money deducted; with points off, it shows the points
        // available.
        if(useIntegralCheckBox.isChecked()){
            integralExchangeTextView.setText("-￥" + buyWaterTicketData.getUser().getIntegralExchange());
        }else{
            integralExchangeTextView.setText("可用积分:" + buyWaterTicketData.getUser().getIntegral());
        }
        surplusTextView.setText("￥" + buyWaterTicketData.getUser().getSurplus());
        countTextView.setText("" + buyTicketOrder.getNumber());
        totalPriceTextView.setText("￥" + buyTicketOrder.getTotalPrice());
        finalTotalPriceTextView.setText("￥" + buyTicketOrder.getFinalTotalPrice());

        // Raising the quantity can push the final price above the balance. For example, a balance
        // of 20 with a final price rising from 18 to 27 unchecks balance payment, so the user must
        // pick again.
        if(useSurplusCheckBox.isChecked() && buyWaterTicketData.getUser().getSurplus() < buyTicketOrder.getFinalTotalPrice()){
            useSurplusCheckBox.setChecked(false);
            Toast.makeText(getBaseContext(), "您账户的余额不足，不能使用", Toast.LENGTH_SHORT).show();
        }
        // The address id is written into the order on every redraw, so a newly picked address or a
        // null one is always kept in sync.
        if(address != null){
            buyTicketOrder.setAddressId(address.getId());
            addressTextView.setText(address.getPlaceName());
        }else{
            buyTicketOrder.setAddressId(0);
            addressTextView.setText(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_buyWaterTicketActivity_reduceButton:
                // The quantity never goes below 1: pressing minus at 1 only warns and shakes the
                // button.
                if(buyTicketOrder.getNumber() > 1){
                    buyTicketOrder.setNumber(buyTicketOrder.getNumber() - 1);
                    buyTicketOrder.compute();
                    refreshOrderData();
                }else{
                    Toast.makeText(getBaseContext(), "不能少于1个哦", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(reduceButton);
                }
                break;
            case R.id.image_buyWaterTicketActivity_addButton:
                // Plus has no upper limit. The balance check in refreshOrderData is the only
                // reaction to a larger total.
                buyTicketOrder.setNumber(buyTicketOrder.getNumber() + 1);
                buyTicketOrder.compute();
                refreshOrderData();
                break;
            case R.id.layout_buyWaterTicketActivity_integral:
                // Turning points off is always allowed. Turning them on is refused when the user
                // has 0 or fewer points, which leaves both the box and the order unchanged.
                boolean newUseIntegralChecked = !useIntegralCheckBox.isChecked();
                if(newUseIntegralChecked && buyWaterTicketData.getUser().getIntegral() <= 0){
                    Toast.makeText(getBaseContext(), "您没有积分可用", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(integralExchangeTextView);
                }else{
                    buyTicketOrder.setUseIntegral(newUseIntegralChecked);
                    useIntegralCheckBox.setChecked(newUseIntegralChecked);
                    buyTicketOrder.compute();
                    refreshOrderData();
                }
                break;
            case R.id.layout_buyWaterTicketActivity_address:
                // Passes the current address id, or 0 when none is chosen. The chosen address
                // comes back in onActivityResult under the request code declared below.
                AddressListActivity.launchSelectAddressForResult(this, address != null ? address.getId() : 0, REQUEST_CODE_SELECT_ADDRESS);
                break;
            case R.id.layout_buyWaterTicketActivity_useSurplus:
                // Balance payment can be turned on only when the balance covers the current final
                // price. Turning it on clears the other two options, so at most one payment box is
                // checked.
                boolean newSurplusChecked = !useSurplusCheckBox.isChecked();
                if(newSurplusChecked){
                    if(buyWaterTicketData.getUser().getSurplus() >= buyTicketOrder.getFinalTotalPrice()){
                        useWeiXinCheckBox.setChecked(false);
                        useAliPayCheckBox.setChecked(false);
                    }else{
                        newSurplusChecked = false;
                        Toast.makeText(getBaseContext(), "您账户的余额不足，不能使用", Toast.LENGTH_SHORT).show();
                        AnimationUtils.shake(useSurplusView);
                    }
                }
                useSurplusCheckBox.setChecked(newSurplusChecked);
                break;
            case R.id.layout_buyWaterTicketActivity_useWeiXin:
                // The two online options clear the other options only when they are turned on.
                // Unchecking any option can leave no payment chosen, which confirm later rejects.
                boolean newUseWeiXinChecked = !useWeiXinCheckBox.isChecked();
                if(newUseWeiXinChecked){
                    useSurplusCheckBox.setChecked(false);
                    useAliPayCheckBox.setChecked(false);
                }
                useWeiXinCheckBox.setChecked(newUseWeiXinChecked);
                break;
            case R.id.layout_buyWaterTicketActivity_useAliPay:
                boolean newUseAliPayChecked = !useAliPayCheckBox.isChecked();
                if(newUseAliPayChecked){
                    useSurplusCheckBox.setChecked(false);
                    useWeiXinCheckBox.setChecked(false);
                }
                useAliPayCheckBox.setChecked(newUseAliPayChecked);
                break;
            case R.id.text_buyWaterTicketActivity_confirm:
                // An address is required before anything is built or sent; the later
                // address.getId() call relies on this check.
                if(address == null){   // 如果用户没有选择地址
                    Toast.makeText(getBaseContext(), "请选择地址", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(addressView);
                    break;
                }
                MyRequest buyWaterTicketRequest;
                // The same endpoint is used for both replies. With AliPay the reply is read as raw
                // JSON, and otherwise it is parsed into an OrderResult.
                if(useAliPayCheckBox.isChecked()){
                    //提交订单
                    buyWaterTicketRequest = new MyRequest("appPay/createPayRecord.action", new MyResponseListener<String>() {
                        @Override
                        public void onCompleted(String json) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);

                            JSONObject data;
                            try {
                                // A reply without a data object counts as a failed submit. The
                                // spinner has already been hidden, so the user can press confirm
                                // again.
                                data = new JSONObject(json).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getBaseContext(), "提交订单失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String orderNumber = data.optString("out_trade_no");
                            String price = data.optString("total_fee");
                            String payCallUrl = data.optString("notify_url");
                            // All three fields (trade number, amount, notify address) must be
                            // non-empty to start AliPay. If any is missing, payment is refused
                            // with a toast.
                            if(TextUtils.isEmpty(orderNumber) || TextUtils.isEmpty(price) || TextUtils.isEmpty(payCallUrl)){
                                Toast.makeText(getBaseContext(), "返回参数错误，无法支付", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The product's long name and description become the payment subject
                            // and body. On success the result screen opens and this screen closes;
                            // on failure this screen stays open behind the failure screen.
                            AliPay aliPay = new AliPay(orderNumber, buyWaterTicketData.getWaterProduct().getLongName(), buyWaterTicketData.getWaterProduct().getDesc(), price, payCallUrl);
                            aliPay.pay(BuyWaterTicketActivity.this, new AliPay.PayResultListener() {
                                @Override
                                public void onSuccess() {
                                    PayResultActivity.launchPaySuccess(BuyWaterTicketActivity.this, true);
                                    finish();
                                }

                                @Override
                                public void onFailed() {
                                    PayResultActivity.launchPayFailed(BuyWaterTicketActivity.this);
                                }
                            });
                        }
                        @Override
                        public void onStatusException(MyResponse response) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);

                            response.showToast(getBaseContext());
                        }
                        @Override
                        public void onError(MyResponseError error) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);

                            error.showToast(getBaseContext());
                        }
                    });
                }else{
                    // Used for balance and WeiXin payment. The server's status decides whether the
                    // purchase is already done or still needs a WXPay call.
                    buyWaterTicketRequest = new MyRequest("appPay/createPayRecord.action",
                            OrderResult.class, new MyResponseListener<OrderResult>() {
                        @Override
                        public void onCompleted(OrderResult orderResult) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);

                            if (orderResult != null) {
                                LogUtils.i("返回的状态", "" + orderResult.status);
                                // The status is checked in this order: failed, then finished (for
                                // example, balance payment settled on the server), then anything
                                // else, which is treated as pending online payment.
                                if (orderResult.isFaileed()) {
                                    Toast.makeText(getBaseContext(), "提交订单失败", Toast.LENGTH_SHORT).show();
                                } else if (orderResult.isFinished()) {
                                    Toast.makeText(getBaseContext(), "购买成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                    MainActivity.launchToSendPage(BuyWaterTicketActivity.this);
                                } else {
                                    // A pending order can move forward only with a non-empty
                                    // prepay id, which is handed to WXPay.pay.
                                    if (orderResult.getPrepayId() != null && !"".equals(orderResult.getPrepayId()))
                                        WXPay.pay(BuyWaterTicketActivity.this, orderResult.getPrepayId());// 未完成订单，调起微信支付
                                    else
                                        Toast.makeText(getBaseContext(), "提交订单失败，没有取到支付ID", Toast.LENGTH_SHORT).show();
                                }
                            } else
                                Toast.makeText(getBaseContext(), "提交订单失败，没取到数据", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onStatusException(MyResponse response) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);

                            response.showToast(getBaseContext());
                        }

                        @Override
                        public void onError(MyResponseError error) {
                            submitProgressBar.setVisibility(View.GONE);
                            confirmTextView.setVisibility(View.VISIBLE);

                            error.showToast(getBaseContext());
                        }
                    });
                }
                // Parameters are added after the listener is built but before the payment check.
                // If no payment option is chosen, the request is simply dropped without being
                // committed.
                buyWaterTicketRequest.putParam("goodsId", "" + productId);
                buyWaterTicketRequest.putParam("goodsNum", "" + buyTicketOrder.getNumber());
                // payType is always sent as 2, while the chosen payment channel goes in zhifuType
                // below.
                buyWaterTicketRequest.putParam("payType", "2");
                buyWaterTicketRequest.putParam("addressId", "" + address.getId());
                // The points flag is sent only when it is on; when points are off, the parameter
                // is left out rather than sent as 0.
                if(useIntegralCheckBox.isChecked()){
                    buyWaterTicketRequest.putParam("fractional", "1");
                }
                // Checked in the order WeiXin, balance, AliPay. The row handlers keep at most one
                // of these on, so the order only matters if that rule changes.
                if(useWeiXinCheckBox.isChecked()){
                    buyWaterTicketRequest.putParam("zhifuType", "1");   // 微信支付
                }else if(useSurplusCheckBox.isChecked()){
                    buyWaterTicketRequest.putParam("zhifuType", "2");   // 余额支付
                }else if(useAliPayCheckBox.isChecked()){
                    buyWaterTicketRequest.putParam("zhifuType", "3");   // 支付宝支付
                }else{
                    // Leaves the switch before commit, so no request is sent and the confirm
                    // button stays visible.
                    Toast.makeText(getBaseContext(), "请选择支付方式", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(useSurplusView);
                    AnimationUtils.shake(payDividerView);
                    AnimationUtils.shake(useWeiXinView);
                    break;
                }

                // The confirm text is hidden while the request runs to block double submits, and
                // every callback of both listeners shows it again.
                submitProgressBar.setVisibility(View.VISIBLE);
                confirmTextView.setVisibility(View.GONE);
                buyWaterTicketRequest.commit(this);
                break;
        }
    }

    /**
     * Request code that ties AddressListActivity's result back to onActivityResult; any other code
     * or a cancelled result is ignored.
     */
    public static final int REQUEST_CODE_SELECT_ADDRESS = 0x66;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == REQUEST_CODE_SELECT_ADDRESS && resultCode == RESULT_OK){
            // The picked address comes back as JSON in an extra. refreshOrderData then writes its
            // id into the order and shows its place name.
            address = new Gson().fromJson(intent.getStringExtra(AddressListActivity.RETURN_JSON_ADDRESS), Address.class);
            refreshOrderData();
        }
    }

    /**
     * Picks a default address so the user can confirm without opening the address list; a failed
     * request just leaves the address unset.
     */
    private void getFirstAddress(){
        AddressListRequest addressListRequest = new AddressListRequest(new MyResponseListener<List<Address>>() {
            @Override
            public void onCompleted(List<Address> data) {
                // The last element of the returned list becomes the default. An empty or null list
                // leaves any existing address untouched.
                if(data != null && !data.isEmpty()){
                    address = data.get(data.size() - 1);
                }
                if(address != null){
                    buyTicketOrder.setAddressId(address.getId());
                    addressTextView.setText(address.getPlaceName());
                }else{
                    buyTicketOrder.setAddressId(0);
                    addressTextView.setText(null);
                }
            }
            // Both error callbacks do nothing, so on failure the address row stays empty and the
            // confirm check asks the user to choose one.
            @Override
            public void onStatusException(MyResponse response) {
            }

            @Override
            public void onError(MyResponseError error) {
            }
        });
        addressListRequest.commit(this);
    }
}
