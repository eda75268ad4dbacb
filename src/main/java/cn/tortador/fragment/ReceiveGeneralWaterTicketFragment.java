/*
 * Lets the user claim a water ticket by choosing a delivery address and confirming. onCreate
 * requests the claim screen's rules and image, and when the reply arrives it parses the JSON with
 * Gson and joins the rule entries into newline-separated text. onInitViews wires the address
 * picker and the confirm button, shows any address already held and then fetches the address list,
 * defaulting to its last entry. The address field is shared by the picker result, the list request
 * and confirm; confirm sends the address id and, on success, replaces the content frame with the
 * success fragment. isReadyData returns true and the load and show hooks are empty.
 */
package cn.tortador.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.tortador.MyFragment;
import cn.tortador.R;
import cn.tortador.activity.AddressListActivity;
import cn.tortador.bean.Address;
import cn.tortador.bean.ReceiveGeneralTicket;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.AddressListRequest;
import cn.tortador.net.request.ReceiveGeneralWaterTicketRequest;
import cn.tortador.util.AnimationUtils;
import cn.tortador.widget.MyImageView;

import com.google.gson.Gson;

import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

@InjectContentView(R.layout.fragment_receive_general_water_ticket)
@InjectParentMember
public class ReceiveGeneralWaterTicketFragment extends MyFragment {
    /**
     * Links the address picker launch to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_ADDRESS = 102;
    @InjectView(R.id.text_receiveGeneralWaterTicketFragment_confirm)
    private TextView confirmTextView;
    @InjectView(R.id.text_receiveGeneralWaterTicketFragment_address)
    private TextView addressTextView;
    /**
     * The chosen address. It is null until the list request or the picker supplies one, and
     * confirm sends nothing while it is null.
     */
    private Address address;
    //灵活修改item
    @InjectView(R.id.iv_receive_general_water)
    private MyImageView iv_receive_general_water;
    //灵活规则
    @InjectView(R.id.tv_receiver_general_rule)
    private TextView tv_receiver_general_rule;
    //灵活领取的bean
    private ReceiveGeneralTicket receiveGeneralTicket;
    /**
     * Rule entries from the latest reply, kept in server order.
     */
    private List<ReceiveGeneralTicket.DataEntity.LingShuiPiaoEntity.DictValueListEntity> dictValueList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 领取灵活水票item
        final MyRequest myRequest = new MyRequest("appPiao/toLingquPiao.action", new MyResponseListener<String>() {
            @Override
            public void onCompleted(String json) {
                Gson gson=new Gson();
                receiveGeneralTicket = gson.fromJson(json, ReceiveGeneralTicket.class);
                StringBuffer sb=new StringBuffer();
                dictValueList = receiveGeneralTicket.getData().getLingShuiPiao().getDictValueList();
                // Entries are joined with a newline between each pair and none after the last. For
                // example, entries A, B and C become "A\nB\nC".
                for (int i=0;i<dictValueList.size();i++){
                    if (i==dictValueList.size()-1){
                        sb.append(dictValueList.get(i).getValuename());
                    }else {
                        sb.append(dictValueList.get(i).getValuename()+"\n");
                    }

                }
                String rule=sb.toString();
                tv_receiver_general_rule.setText(rule);
                iv_receive_general_water.displayImage(receiveGeneralTicket.getData().getLingShuiPiao().getImagesPath());

            }

            @Override
            public void onStatusException(MyResponse status) {
                // Failures only show a toast, and the rules text and image are left unchanged.
                status.showToast(getContext());
            }

            @Override
            public void onError(MyResponseError error) {
                error.showToast(getContext());
            }
        });
        myRequest.commit(getActivity());
    }

    @Override
    public void onInitViews(View view, Bundle savedInstanceState) {
        addressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the current address id, or 0 when no address is held, and
                // answers through onActivityResult under REQUEST_CODE_SELECT_ADDRESS.
                AddressListActivity.launchSelectAddressForResult(ReceiveGeneralWaterTicketFragment.this, address!=null?address.getId():0, REQUEST_CODE_SELECT_ADDRESS);
            }
        });
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        // Shows the address held now, then refreshes it from the server.
        refreshShowInfo();
        getAddress();
    }

    @Override
    public boolean isReadyData() {
        // Reported as always ready, and the load and show hooks below do nothing. Data for this
        // screen comes from the requests in onCreate and onInitViews instead.
        return true;
    }

    @Override
    public void onShowData() {

    }

    @Override
    public void onLoadData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result carries the chosen address as JSON, which is parsed and shown. The picker's
        // own IS_RECEIVE_GENERAL_TICKET result code fetches the list again instead.
        if(requestCode == REQUEST_CODE_SELECT_ADDRESS && resultCode == Activity.RESULT_OK){
            address = (new Gson()).fromJson(data.getStringExtra(AddressListActivity.RETURN_JSON_ADDRESS), Address.class);
            refreshShowInfo();
        }else if(requestCode == REQUEST_CODE_SELECT_ADDRESS && resultCode == AddressListActivity.IS_RECEIVE_GENERAL_TICKET){
            getAddress();
        }
    }

    private void getAddress(){
        new AddressListRequest(new MyResponseListener<List<Address>>() {
            @Override
            public void onCompleted(List<Address> addresses) {
                // The last element becomes the default address, and a null or empty list clears
                // it. For example, three addresses select the one at index 2.
                ReceiveGeneralWaterTicketFragment.this.address = addresses != null && !addresses.isEmpty() ? addresses.get(addresses.size() - 1) : null;
                if(address != null){
                    addressTextView.setText(address.getShowAddressByBuy());
                }else {
                    addressTextView.setText("选择地址");
                }
            }

            // Failures are ignored, leaving the current address and its label unchanged.
            @Override
            public void onStatusException(MyResponse status) {

            }

            @Override
            public void onError(MyResponseError error) {

            }
        }).commit(getActivity());
    }
    private void refreshShowInfo(){
        if(address!=null){
            addressTextView.setText(address.getShowAddressByBuy());
        }else {
            addressTextView.setText("选择地址");
        }
    }

    private void confirm(){
        // Without an address the user gets a toast and the label shakes, and no request is sent.
        if(address==null){
            Toast.makeText(getContext(), "请选择地址", Toast.LENGTH_SHORT).show();
            AnimationUtils.shake(addressTextView);
        }else {
            new ReceiveGeneralWaterTicketRequest(address.getId(), new MyResponseListener<String>() {
                @Override
                public void onCompleted(String s) {
                    // On success the claim screen is replaced by the success fragment in the host
                    // activity's content frame.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_receiveGeneralWaterTicketActivity_content, new ReceiveGeneralWaterTicketSuccessFragment()).commit();
                }

                @Override
                public void onStatusException(MyResponse status) {
                    status.showToast(getContext());
                }

                @Override
                public void onError(MyResponseError error) {
                    error.showToast(getContext());
                }
            }).commit(this);
        }
    }
}
