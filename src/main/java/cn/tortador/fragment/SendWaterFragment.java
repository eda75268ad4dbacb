/*
 * A send-water screen that lets a signed-in user place a delivery order paid with water tickets.
 * On load, SendWaterDataRequest supplies the products, dates and time slots. The order then gets a
 * default date and an hour-based time slot, the product grid is built, and the last saved address
 * is fetched. Picking a product in the grid requests that product's tickets, and refreshShowData
 * chooses which ticket panel to show from the general and special counts. Clicks, dialogs and
 * activity results all write into the one shared sendWaterOrder, which verify checks in a fixed
 * order before submit posts it.
 */
package cn.tortador.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.MyFragment;
import cn.tortador.R;
import cn.tortador.UserManager;
import cn.tortador.activity.AddressListActivity;
import cn.tortador.activity.BuyWaterSuccessActivity;
import cn.tortador.activity.MainActivity;
import cn.tortador.bean.Address;
import cn.tortador.bean.Checked;
import cn.tortador.bean.SendWaterData;
import cn.tortador.bean.SendWaterDate;
import cn.tortador.bean.SendWaterOrder;
import cn.tortador.bean.SendWaterTime;
import cn.tortador.bean.WaterProduct;
import cn.tortador.bean.WaterTicket;
import cn.tortador.bean.WaterTicketByProduct;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.AddressListRequest;
import cn.tortador.net.request.SendWaterDataRequest;
import cn.tortador.util.AnimationUtils;
import cn.tortador.view.MyGridView;
import cn.tortador.view.ToastCommom;
import cn.tortador.widget.HintView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

@InjectContentView(R.layout.fragment_send_water)
@InjectParentMember
public class SendWaterFragment extends MyFragment implements View.OnClickListener {
    /**
     * Request codes matched in onActivityResult: a successful login reloads everything, and a
     * selected address comes back as a JSON extra.
     */
    public static final int REQUEST_CODE_LOGIN = 101;
    public static final int REQUEST_CODE_SELECT_ADDRESS = 102;
    /**
     * Filled by ProductGridViewAdapter, which getProductTable attaches only after a load with at
     * least one product.
     */
    @InjectView(R.id.gridView_sendWaterFragment_products)
    private MyGridView gridView;

    @InjectView(R.id.text_sendWaterFragment_count)
    private TextView countTextView;//数量组件
    @InjectView(R.id.radio_sendWaterFragment_generalTicket)
    private RadioButton generalTicketRadioButton;//通用水劵单选按钮
    @InjectView(R.id.radio_sendWaterFragment_specialTicket)
    private RadioButton specialTicketRadioButton;//指定品牌水劵单选按钮
    @InjectView(R.id.progress_sendWaterFragment_getTicket)
    private View ticketProgressView;//获取水劵进度条
    @InjectView(R.id.layout_sendWaterFragment_tickets)
    private View ticketsView;// 水票的图片+单选钮所在的Linear布局
    @InjectView(R.id.layout_sendWaterFragment_products)
    private View layout_sendWaterFragment_products;//品牌图片+数目加减布局
    @InjectView(R.id.text_sendWaterFragment_date)
    private TextView dateTextView;//日期查看文本框
    @InjectView(R.id.text_sendWaterFragment_time)
    private TextView timeTextView;//时间查看文本框
    @InjectView(R.id.text_sendWaterFragment_address)
    private TextView addressTextView;//地址查看文本框
    @InjectView(R.id.text_sendWaterFragment_confirmButton)
    private View confirmButtonView;//立即下单按钮
    @InjectView(R.id.progress_sendWaterFragment_submit)
    private View submitProgressView;//提交订单的进度条
    @InjectView(R.id.image_sendWaterFragment_addButton)
    private View addButtonView;//+按钮
    @InjectView(R.id.image_sendWaterFragment_reduceButton)
    private View reduceButtonView;//-按钮
    @InjectView(R.id.btn_toBookingFragment)
    private Button btn_toBookingFragment;//去订购水
    @InjectView(R.id.hint_sendWaterFragment_hint)
    private HintView hintView;

    /**
     * 水票展示布局
     */
    @InjectView(R.id.tv_productticket_ticket)
    private TextView tv_productticket_ticket;//第一种品牌名称+水票
    @InjectView(R.id.tv_productticket_ticket_desc)
    private TextView tv_productticket_ticket_desc;//第一种品牌水票的数量描写
    @InjectView(R.id.tv_productticket_ticket_general)
    private TextView tv_productticket_ticket_general;//通用水票名称
    @InjectView(R.id.tv_productticket_ticket_general_desc)
    private TextView tv_productticket_ticket_general_desc;//通用水票的数量描写
    @InjectView(R.id.tv_productticket_ticket_checked)
    private CheckBox tv_productticket_ticket_checked;//第一种品牌水票选中
    @InjectView(R.id.tv_productticket_ticket_general_checked)
    private CheckBox tv_productticket_ticket_general_checked;//第二种通用水票选中
    @InjectView(R.id.tv_productticket_ticket_no)
    private TextView tv_productticket_ticket_no;//失效
    @InjectView(R.id.tv_productticket_ticket_general_no)
    private TextView tv_productticket_ticket_general_no;//通用失效

    /**
     * Checkbox panels for the special and general tickets; onClick makes them and notongyong_view
     * behave as one exclusive choice.
     */
    @InjectView(R.id.relative_spectical_ticket)
    private View relative_spectical_ticket;//第一种品牌水票选中布局
    @InjectView(R.id.relative_general_ticket)
    private View relative_general_ticket;//第二种通用水票选中布局
    @InjectView(R.id.relative_you_ticket)
    private View relative_you_ticket;//有水票的选中布局
    @InjectView(R.id.relative_no_ticket)
    private View relative_no_ticket;//无水票的选中布局


    @InjectView(R.id.notongyong_view)
    private View notongyong_view;
    @InjectView(R.id.tv_notongyongproductticket_ticket)
    private TextView tv_notongyongproductticket_ticket;//不通用水票名称
    @InjectView(R.id.tv_notongyongproductticket_ticket_desc)
    private TextView tv_notongyongproductticket_ticket_desc;//第一种品牌水票的数量描写
    @InjectView(R.id.tv_notongyongproductticket_ticket_checked)
    private CheckBox tv_notongyongproductticket_ticket_checked;//第一种品牌水票选中
    @InjectView(R.id.tv_notongyongproductticket_ticket_no)
    private TextView tv_notongyongproductticket_ticket_no;//失效

    /**
     * Stays null until the first load that returns a non-empty product list, and isReadyData
     * depends only on it. Error callbacks show a hint only while it is still null, so a failed
     * refresh leaves the earlier data on screen.
     */
    private SendWaterData sendWaterData;
    private List<WaterProduct> waterProductList;
    /**
     * The single order being edited: created in onCreate, changed by the grid, counters, dialogs
     * and address result, read by verify and submit, and reset after a successful order.
     */
    private SendWaterOrder sendWaterOrder;
    /**
     * Rebuilt on every selectDate call and kept parallel by index, because the dialog callback
     * maps the chosen row back through sendWaterDates[which].
     */
    private SendWaterDate[] sendWaterDates;
    private String[] sendWaterDateDescs;
    /**
     * Copied from the order in refreshShowData, so the ticket-panel clicks in onClick act on the
     * counts of the last ticket list that arrived.
     */
    private WaterTicketByProduct waterTicketByProduct;//通用+特殊水票
    /**
     * True while a ticket request is in flight; requestTicketInfoByProduct drops calls made during
     * that time.
     */
    private boolean requestTicket;
    private String nowTime;
    private List<Checked> productCheckedList;

    private ToastCommom toastCommom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toastCommom = ToastCommom.createToastConfig();
        setTitle("送水");
        // The order exists from creation on, so the counter and the date, time and address labels
        // can read it before any data arrives.
        sendWaterOrder = new SendWaterOrder();
    }

    @Override
    public void onInitViews(View view, Bundle savedInstanceState) {
        confirmButtonView.setOnClickListener(this);
        addressTextView.setOnClickListener(this);
        timeTextView.setOnClickListener(this);
        dateTextView.setOnClickListener(this);
        addButtonView.setOnClickListener(this);
        reduceButtonView.setOnClickListener(this);
        relative_spectical_ticket.setOnClickListener(this);
        relative_general_ticket.setOnClickListener(this);
        notongyong_view.setOnClickListener(this);

        submitProgressView.setVisibility(View.GONE);
        // The loading hint stays up until a response or onShowData hides it.
        hintView.loading().show();
    }

    @Override
    public boolean isReadyData() {
        return this.sendWaterData != null;
    }

    @Override
    public void onShowData() {
        // showFirstData redraws only the count, date, time and address; ticket panels are drawn
        // only when tickets arrive.
        showFirstData();
        hintView.hidden();
    }

    @Override
    public void onLoadData() {
        getData();
    }

    /**
     * Shows the loading hint and marks the fragment loading, then handles success, status failure
     * and network error. Each failure path clears the loading flag and offers a retry that calls
     * loadData.
     */
    public void getData() {
        setLoading(true);
        hintView.loading().show();
        new SendWaterDataRequest(new MyResponseListener<SendWaterData>() {
            @Override
            public void onCompleted(SendWaterData newSendWaterData) {
                hintView.hidden();
                setLoading(false);
                // A response is accepted only if it has a non-empty product list. A null or empty
                // reply shows the failure hint only when nothing was loaded before; otherwise it
                // is ignored and the old data stays.
                if (newSendWaterData != null && newSendWaterData.getWaterProductList() != null && newSendWaterData.getWaterProductList().size() > 0) {
                    sendWaterData = newSendWaterData;
                    waterProductList = sendWaterData.getWaterProductList();
                    // Runs before showFirstData so the time label already shows the hour-based
                    // default.
                    setSendWaterTime();

                    // The date defaults to the first entry in the returned date array.
                    sendWaterOrder.setSendWaterDate(sendWaterData.getSendWaterDates()[0]);
                    showFirstData(); //根据数据进行展示
                    // Built after waterProductList is assigned, because the adapter's getCount
                    // reads that list.
                    getProductTable();//产品的选取
                    //请求第一个地址
                    getFirstAddress();
                } else if (sendWaterData == null) {
                    hintView.failed().message("请求品牌信息失败").retryButtonClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    }).show();
                }
            }

            @Override
            public void onStatusException(MyResponse status) {
                setLoading(false);
                if (sendWaterData == null) {
                    status.showHintView(hintView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                }
            }

            @Override
            public void onError(MyResponseError error) {
                setLoading(false);
                if (sendWaterData == null) {
                    error.showHintView(hintView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                }
            }
        }).commit(this);
    }

    //按当前时间设置默认的送水时间段
    private void setSendWaterTime() {
        List<SendWaterTime> sendWaterTimeList = sendWaterData.getSendWaterTimeList();
        // With fewer than six slots nothing is set here, so the time stays unset until the user
        // picks one.
        if (sendWaterTimeList == null || sendWaterTimeList.size() < 6) {
            return; // 不足6个时间段时不按钟点默认，由用户自己选
        }
        Date date = new Date();//获取当前的日期
        int hours = date.getHours();
        if (hours >= 9 && hours < 11) {
            sendWaterOrder.setSendWaterTime(sendWaterTimeList.get(0));
        } else if (hours >= 11 && hours < 13) {
            sendWaterOrder.setSendWaterTime(sendWaterTimeList.get(1));
        } else if (hours >= 13 && hours < 15) {
            sendWaterOrder.setSendWaterTime(sendWaterTimeList.get(2));
        } else if (hours >= 15 && hours < 17) {
            sendWaterOrder.setSendWaterTime(sendWaterTimeList.get(3));
        } else if (hours >= 17 && hours < 19) {
            sendWaterOrder.setSendWaterTime(sendWaterTimeList.get(4));
        } else if (hours >= 19 && hours < 21) {
            sendWaterOrder.setSendWaterTime(sendWaterTimeList.get(5));
        } else {
            sendWaterOrder.setSendWaterTime(sendWaterTimeList.get(0));
        }
    }

    /**
     * Uses the last address in the returned list as the default. An empty or null list leaves the
     * address as it was. Status and network failures still redraw so the labels stay current.
     */
    private void getFirstAddress() {
        new AddressListRequest(new MyResponseListener<List<Address>>() {
            @Override
            public void onCompleted(List<Address> addresses) {
                if (addresses != null && addresses.size() > 0) {//设置最后一个地址（默认）
                    sendWaterOrder.setAddress(addresses.get(addresses.size() - 1));
                    showFirstData();
                }
            }

            @Override
            public void onStatusException(MyResponse status) {
                showFirstData();
            }

            @Override
            public void onError(MyResponseError error) {
                showFirstData();
            }
        }).commit(this);
    }

    //刷新展示数据
    private void refreshShowData() {
        countTextView.setText(sendWaterOrder.getNumber() + "");//数量
        waterTicketByProduct = sendWaterOrder.getWaterTicketByProduct();//获取对应产品的水票
        if (waterTicketByProduct != null) {//对应产品的数量
            if (waterTicketByProduct.getGeneralWaterTicketNumber() == 0 && waterTicketByProduct.getSpecialWaterTicketNumber() == 0) {//两种水票都为0的情况
                relative_no_ticket.setVisibility(View.VISIBLE);
                relative_you_ticket.setVisibility(View.GONE);
                notongyong_view.setVisibility(View.GONE);
                // The listener is set again on every refresh; it switches MainActivity to the
                // booking page.
                btn_toBookingFragment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.switchToBookingPage();//切换到订购水
                    }
                });
            } else if (waterTicketByProduct.getGeneralWaterTicketNumber() != 0 && waterTicketByProduct.getSpecialWaterTicketNumber() == 0) {//通用水票不为0的条件下
                relative_no_ticket.setVisibility(View.GONE);
                relative_you_ticket.setVisibility(View.VISIBLE);
                notongyong_view.setVisibility(View.GONE);
                tv_productticket_ticket_general_desc.setText("剩余" + waterTicketByProduct.getGeneralWaterTicketNumber() + "张");//通用水票+剩余多少张
                tv_productticket_ticket_general_no.setVisibility(View.GONE);//去掉失效
                tv_productticket_ticket.setText(sendWaterOrder.getWaterProduct().getName() + "水票");//品牌名称+水票
                tv_productticket_ticket_desc.setText("去订购吧");//第一品牌去订购吧
                tv_productticket_ticket_no.setVisibility(View.VISIBLE);//第一品牌水票显示失效
                tv_productticket_ticket_checked.setChecked(false);
                tv_productticket_ticket_general_checked.setChecked(false);
            } else if (waterTicketByProduct.getGeneralWaterTicketNumber() == 0 && waterTicketByProduct.getSpecialWaterTicketNumber() != 0) {//通用水票为空
                // The product name decides between the shared panel and notongyong_view in the
                // special-only case.
                if (!sendWaterOrder.getWaterProduct().getName().contains("雀巢") && !sendWaterOrder.getWaterProduct().getName().contains("乐百氏")) {
                    notongyong_view.setVisibility(View.GONE);
                    relative_no_ticket.setVisibility(View.GONE);
                    relative_you_ticket.setVisibility(View.VISIBLE);
                    tv_productticket_ticket_general_no.setVisibility(View.VISIBLE);
                    tv_productticket_ticket_general_desc.setText("去订购吧");
                    tv_productticket_ticket.setText(sendWaterOrder.getWaterProduct().getName() + "水票");
                    tv_productticket_ticket_desc.setText("剩余" + waterTicketByProduct.getSpecialWaterTicketNumber() + "张");
                    tv_productticket_ticket_no.setVisibility(View.GONE);//去掉失效
                    tv_productticket_ticket_checked.setChecked(false);
                    tv_productticket_ticket_general_checked.setChecked(false);
                } else {//不通用水票
                    notongyong_view.setVisibility(View.VISIBLE);
                    relative_no_ticket.setVisibility(View.GONE);
                    relative_you_ticket.setVisibility(View.GONE);
                    tv_notongyongproductticket_ticket.setText(sendWaterOrder.getWaterProduct().getName() + "水票");
                    tv_notongyongproductticket_ticket_desc.setText("剩余" + waterTicketByProduct.getSpecialWaterTicketNumber() + "张");//特殊水票+剩余多少张
                    tv_notongyongproductticket_ticket_no.setVisibility(View.GONE);//去掉失效
                    tv_notongyongproductticket_ticket_checked.setChecked(false);
                }

            } else if (waterTicketByProduct.getGeneralWaterTicketNumber() != 0 && waterTicketByProduct.getSpecialWaterTicketNumber() != 0) {//两种水票都不为空
                notongyong_view.setVisibility(View.GONE);
                relative_no_ticket.setVisibility(View.GONE);
                relative_you_ticket.setVisibility(View.VISIBLE);
                tv_productticket_ticket_general_desc.setText("剩余" + waterTicketByProduct.getGeneralWaterTicketNumber() + "张");//通用水票+剩余多少张
                tv_productticket_ticket_general_no.setVisibility(View.GONE);//去掉失效
                tv_productticket_ticket.setText(sendWaterOrder.getWaterProduct().getName() + "水票");//品牌名称+水票
                tv_productticket_ticket_desc.setText("剩余" + waterTicketByProduct.getSpecialWaterTicketNumber() + "张");//特殊水票+剩余多少张
                tv_productticket_ticket_no.setVisibility(View.GONE);//去掉失效
                tv_productticket_ticket_checked.setChecked(false);
                tv_productticket_ticket_general_checked.setChecked(false);
            }
            // Both radio labels come from the waterTicket format string, filled with a name and a
            // count.
            specialTicketRadioButton.setText(getString(R.string.waterTicket, sendWaterOrder.getWaterProduct().getName(), sendWaterOrder.getWaterTicketByProduct().getSpecialWaterTicketNumber()));
            generalTicketRadioButton.setText(getString(R.string.waterTicket, "通用", sendWaterOrder.getWaterTicketByProduct().getGeneralWaterTicketNumber()));

            specialTicketRadioButton.setEnabled(true);
            generalTicketRadioButton.setEnabled(true);

            //检测用户选择水劵的数量是否大于持有的水劵数量，如果大于则取消选择用户选择的水劵
            if (specialTicketRadioButton.isChecked() && sendWaterOrder.getWaterTicketByProduct().getSpecialWaterTicketNumber() < sendWaterOrder.getNumber()) {
                specialTicketRadioButton.setChecked(false);
                Toast.makeText(getContext(), "您的" + sendWaterOrder.getWaterProduct().getName() + "专用水票数量不够了", Toast.LENGTH_SHORT).show();
            }
            if (generalTicketRadioButton.isChecked() && sendWaterOrder.getWaterTicketByProduct().getGeneralWaterTicketNumber() < sendWaterOrder.getNumber()) {
                generalTicketRadioButton.setChecked(false);
                Toast.makeText(getContext(), "您的通用水票数量不够了", Toast.LENGTH_SHORT).show();
            }
        }

        // The remaining labels are drawn the same way as in showFirstData, each with a prompt when
        // its value is unset.
        if (sendWaterOrder.getSendWaterDate() != null) {
            dateTextView.setText(sendWaterOrder.getSendWaterDate().getDesc());
        } else {
            dateTextView.setText("选择送水日期");
        }

        if (sendWaterOrder.getSendWaterTime() != null) {
            timeTextView.setText(sendWaterOrder.getSendWaterTime().getDesc());
        } else {
            timeTextView.setText("选择送水时间");
        }

        if (sendWaterOrder.getAddress() != null) {
            addressTextView.setText(sendWaterOrder.getAddress().getShowAddressByBuy());
        } else {
            addressTextView.setText("选择送水地址");
        }
    }

    /**
     * 最开始布局数据展示请求
     */
    private void showFirstData() {
        // The number is turned into text by concatenating it with an empty string.
        countTextView.setText(sendWaterOrder.getNumber() + "");
        if (sendWaterOrder.getSendWaterDate() != null) {
            dateTextView.setText(sendWaterOrder.getSendWaterDate().getDesc());
        } else {
            dateTextView.setText("选择送水日期");
        }
        if (sendWaterOrder.getSendWaterTime() != null) {
            timeTextView.setText(sendWaterOrder.getSendWaterTime().getDesc());
        } else {
            timeTextView.setText("选择送水时间");
        }
        if (sendWaterOrder.getAddress() != null) {
            addressTextView.setText(sendWaterOrder.getAddress().getShowAddressByBuy());
        } else {
            addressTextView.setText("选择送水地址");
        }
    }

    /**
     * A new adapter is made on every successful load, so the grid's selection state starts empty
     * each time.
     */
    private void getProductTable() {
        ProductGridViewAdapter myadapter = new ProductGridViewAdapter();
        gridView.setAdapter(myadapter);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        // UserManager.isOthers is used once: it is cleared, data is reloaded, and all three ticket
        // panels are hidden until a product is picked again.
        if (isVisibleToUser) {//当页面可见的时候
            if (UserManager.isOthers) {
                UserManager.isOthers = false;
                onLoadData();//重新执行onloaddate
                relative_no_ticket.setVisibility(View.GONE);
                relative_you_ticket.setVisibility(View.GONE);
                notongyong_view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    loadData();
                    break;
                case REQUEST_CODE_SELECT_ADDRESS:
                    // The chosen address comes back as a JSON string extra and is parsed into an
                    // Address with Gson.
                    sendWaterOrder.setAddress(new Gson().fromJson(data.getStringExtra(AddressListActivity.RETURN_JSON_ADDRESS), Address.class));
                    showFirstData();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each ticket panel selects its own checkbox and clears the other two, but only when its
        // count is non-zero. Clicking a panel with zero tickets leaves the current choice as it
        // is.
        switch (v.getId()) {
            case R.id.relative_spectical_ticket:
                if (waterTicketByProduct.getSpecialWaterTicketNumber() != 0) {
                    tv_productticket_ticket_checked.setChecked(true);
                    tv_productticket_ticket_general_checked.setChecked(false);
                    tv_notongyongproductticket_ticket_checked.setChecked(false);
                }
                break;
            case R.id.relative_general_ticket:
                if (waterTicketByProduct.getGeneralWaterTicketNumber() != 0) {
                    tv_productticket_ticket_checked.setChecked(false);
                    tv_productticket_ticket_general_checked.setChecked(true);
                    tv_notongyongproductticket_ticket_checked.setChecked(false);
                }
                break;
            case R.id.notongyong_view:
                // notongyong_view depends on the special-ticket count, like the brand panel.
                if (waterTicketByProduct.getSpecialWaterTicketNumber() != 0) {
                    tv_productticket_ticket_checked.setChecked(false);
                    tv_productticket_ticket_general_checked.setChecked(false);
                    tv_notongyongproductticket_ticket_checked.setChecked(true);
                }
                break;

            case R.id.image_sendWaterFragment_reduceButton:
                // The count never goes below 1: at 1, the - button shows a toast and shakes
                // instead of decrementing.
                if (sendWaterOrder.getNumber() > 1) {
                    sendWaterOrder.setNumber(sendWaterOrder.getNumber() - 1);
                    showFirstData();//刷新展示数据
                } else {
                    Toast.makeText(getContext(), "不能少于1个哦", Toast.LENGTH_SHORT).show();
                    AnimationUtils.shake(reduceButtonView);
                }
                break;
            case R.id.image_sendWaterFragment_addButton:
                // Increments without an upper bound in this method and redraws only the basic
                // labels.
                sendWaterOrder.setNumber(sendWaterOrder.getNumber() + 1);
                showFirstData();//刷新展示数据
                break;
            case R.id.text_sendWaterFragment_date:
                selectDate();
                break;
            case R.id.text_sendWaterFragment_time:
                selectTime();
                break;
            case R.id.text_sendWaterFragment_address:
                // Passes the current address id, or 0 when none is set, so the list screen can
                // mark the current choice.
                AddressListActivity.launchSelectAddressForResult(this, sendWaterOrder.getAddress() != null ? sendWaterOrder.getAddress().getId() : 0, REQUEST_CODE_SELECT_ADDRESS);
                break;
            case R.id.text_sendWaterFragment_confirmButton:
                verify();
                break;
        }
    }

    //    选择日期
    private void selectDate() {
        sendWaterDates = sendWaterData.getSendWaterDates();//日期
        sendWaterDateDescs = new String[sendWaterDates.length];
        for (int w = 0; w < sendWaterDates.length; w++) {
            sendWaterDateDescs[w] = sendWaterDates[w].getDesc();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择送水日期");
        builder.setItems(sendWaterDateDescs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendWaterOrder.setSendWaterDate(sendWaterDates[which]);
                showFirstData();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    //选取时间
    private void selectTime() {
        // A null or empty slot list shows a toast and shakes the time label instead of opening a
        // dialog.
        if (sendWaterData.getSendWaterTimeList() == null || sendWaterData.getSendWaterTimeList().size() <= 0) {
            Toast.makeText(getContext(), "没有时间可选", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(timeTextView);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择送水时间");
        // Labels come from getTimePeriods, but the choice is read by index from
        // getSendWaterTimeList, so the two must line up position by position.
        builder.setItems(sendWaterData.getTimePeriods(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendWaterOrder.setSendWaterTime(sendWaterData.getSendWaterTimeList().get(which));
                showFirstData();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    //查看产品特殊水票+通用水票
    private void requestTicketInfoByProduct(final WaterProduct currentWaterProduct) {
        if (!requestTicket) {
            requestTicket = true;
            // A TypeToken carries the generic List<WaterTicket> type to the request, because a
            // class literal cannot express the element type.
            Type type = new TypeToken<java.util.List<WaterTicket>>() {
            }.getType();
            new MyRequest("appGoods/findUserPiaosByGoodsId.action", type, new MyResponseListener<java.util.List<WaterTicket>>() {
                @Override
                public void onCompleted(List<WaterTicket> waterTicketList) {
                    requestTicket = false;
                    // The products are compared by reference to the one captured when the request
                    // started.
                    if (currentWaterProduct != sendWaterOrder.getWaterProduct()) {
                        // 请求期间换了品牌，按新品牌重新请求
                        requestTicketInfoByProduct(sendWaterOrder.getWaterProduct());
                        return;
                    }
                    ticketsView.setVisibility(View.VISIBLE);
                    ticketProgressView.setVisibility(View.INVISIBLE);
                    // A null list leaves the previous ticket data and panels unchanged.
                    if (waterTicketList != null) {
                        sendWaterOrder.setWaterTicketByProduct(new WaterTicketByProduct(waterTicketList));
                        refreshShowData();
                    }
                }

                @Override
                public void onStatusException(MyResponse status) {
                    requestTicket = false;
                    ticketsView.setVisibility(View.VISIBLE);
                    ticketProgressView.setVisibility(View.INVISIBLE);
                    status.showToast(getContext());
                }

                @Override
                public void onError(MyResponseError error) {
                    requestTicket = false;
                    ticketsView.setVisibility(View.VISIBLE);
                    ticketProgressView.setVisibility(View.INVISIBLE);
                    error.showToast(getContext());
                }
            }).putParam("goodsId", currentWaterProduct.getId() + "").commit(this);
        }
    }

    /**
     * Checks run in this order: product, count, loaded tickets, any tickets at all, a checked
     * ticket, date, time, address. The first failure shows a toast (or, when both counts are zero,
     * a dialog offering the booking page) and stops. submit relies on these checks for its
     * non-null reads.
     */
    private void verify() {
        if (sendWaterOrder.getWaterProduct() == null) {
            Toast.makeText(getContext(), "请选择品牌", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(layout_sendWaterFragment_products);
        } else if (sendWaterOrder.getNumber() <= 0) {
            Toast.makeText(getContext(), "请选择送水数量", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(countTextView);
        } else if (sendWaterOrder.getWaterTicketByProduct() == null) {
            Toast.makeText(getContext(), "请重新选择品牌", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(layout_sendWaterFragment_products);
        } else if (sendWaterOrder.getWaterTicketByProduct().getSpecialWaterTicketNumber() == 0
                && sendWaterOrder.getWaterTicketByProduct().getGeneralWaterTicketNumber() == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("检测到您的账号内无水票，是否先订购水票？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.switchToBookingPage();//切换到订购水
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else if (tv_productticket_ticket_checked.isChecked() == false && tv_productticket_ticket_general_checked.isChecked() == false && tv_notongyongproductticket_ticket_checked.isChecked() == false) {
            AnimationUtils.shake(relative_you_ticket);
            AnimationUtils.shake(relative_no_ticket);
            AnimationUtils.shake(notongyong_view);
            Toast.makeText(getActivity(), "您还没有选择水票", Toast.LENGTH_SHORT).show();
        } else if (sendWaterOrder.getSendWaterDate() == null) {
            Toast.makeText(getContext(), "请选择送水日期", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(dateTextView);
        } else if (sendWaterOrder.getSendWaterTime() == null) {
            Toast.makeText(getContext(), "请选择送水时间", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(timeTextView);
        } else if (sendWaterOrder.getAddress() == null) {
            Toast.makeText(getContext(), "请选择送水地址", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(addressTextView);
        } else {
            submit();
        }
    }

    /**
     * While the order is posted, the confirm button is hidden behind the progress view so it
     * cannot be tapped again. Each callback restores both views.
     */
    private void submit() {
        submitProgressView.setVisibility(View.VISIBLE);
        confirmButtonView.setVisibility(View.GONE);

        MyRequest request = new MyRequest("appOrder/saveOrder.action", String.class, new MyResponseListener() {
            @Override
            public void onCompleted(Object o) {
                submitProgressView.setVisibility(View.GONE);
                confirmButtonView.setVisibility(View.VISIBLE);

                Intent intent = new Intent(getContext(), BuyWaterSuccessActivity.class);
                startActivity(intent);
                // After success the order is reset and tickets are fetched again for the product,
                // so the shown counts reflect the tickets just used.
                sendWaterOrder.reset();
                requestTicketInfoByProduct(sendWaterOrder.getWaterProduct());//重新请求
            }

            @Override
            public void onStatusException(MyResponse status) {
                submitProgressView.setVisibility(View.GONE);
                confirmButtonView.setVisibility(View.VISIBLE);
                status.showToast(getContext());
            }

            @Override
            public void onError(MyResponseError error) {
                submitProgressView.setVisibility(View.GONE);
                confirmButtonView.setVisibility(View.VISIBLE);
                error.showToast(getContext());
            }
        });
        request.putParam("goodsId", sendWaterOrder.getWaterProduct().getId() + "");
        request.putParam("goodsName", sendWaterOrder.getWaterProduct().getName() + "");
        request.putParam("goodsNum", sendWaterOrder.getNumber() + "");
        request.putParam("addressId", sendWaterOrder.getAddress().getId() + "");
        // piaoType is 1 when neither special-ticket checkbox (the brand one or the notongyong_view
        // one) is checked, which after verify means the general one is. Otherwise it is 2.
        if (tv_productticket_ticket_checked.isChecked() == false && tv_notongyongproductticket_ticket_checked.isChecked() == false) {//通用水票则为piaoType=1
            request.putParam("piaoType", "1");
        } else {
            request.putParam("piaoType", "2");//特殊水票
        }
        // Both the time range and the date are sent as their description strings.
        request.putParam("sendTimeRange", sendWaterOrder.getSendWaterTime().getDesc());
        request.putParam("sendTime", sendWaterOrder.getSendWaterDate().getDesc());
        request.commit(this);
    }

    /**
     * Holds the radio button found once per inflated cell, so recycled cells skip findViewById.
     */
    static class ViewHolder {
        RadioButton rb_product_item;
    }

    //产品展示
    class ProductGridViewAdapter extends BaseAdapter {
        private HashMap<String, Boolean> states = new HashMap<>();

        @Override
        public int getCount() {
            // waterProductList is set before this adapter is created.
            return waterProductList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                //通过layinflater转化成View
                convertView = View.inflate(getContext(), R.layout.item_gridview_product, null);
                viewHolder = new ViewHolder();
                viewHolder.rb_product_item = (RadioButton) convertView.findViewById(R.id.rb_product_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //设置品牌名称
            viewHolder.rb_product_item.setText(waterProductList.get(position).getName());
            viewHolder.rb_product_item.setTextColor(Color.parseColor("#898989"));
            // A new listener is set on every bind so it captures this cell's position and holder.
            viewHolder.rb_product_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every stored flag is cleared, then this position's current checked state is
                    // stored, and notifyDataSetChanged rebinds the cells so the others show
                    // unchecked. The chosen product then goes into the order and its tickets are
                    // requested.
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    states.put(String.valueOf(position), viewHolder.rb_product_item.isChecked());
                    notifyDataSetChanged();
                    sendWaterOrder.setWaterProduct(waterProductList.get(position));
                    requestTicketInfoByProduct(sendWaterOrder.getWaterProduct());
                }
            });

            boolean checked = false;
            // A position with no entry counts as unchecked and is stored as false. A recycled view
            // therefore takes its checked state from the map, not from the cell it last showed.
            if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
                checked = false;
                states.put(String.valueOf(position), false);
            } else {
                checked = true;
            }
            viewHolder.rb_product_item.setChecked(checked);
            return convertView;
        }
    }
}
