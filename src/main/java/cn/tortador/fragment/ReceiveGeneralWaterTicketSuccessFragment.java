/*
 * Confirmation screen shown after a successful claim; its one button opens the main activity on
 * its send page. It loads no data: isReadyData returns false and the load and show hooks are
 * empty.
 */
package cn.tortador.fragment;

import android.os.Bundle;
import android.view.View;

import cn.tortador.MyFragment;
import cn.tortador.R;
import cn.tortador.activity.MainActivity;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

@InjectContentView(R.layout.fragment_receive_general_water_ticket_success)
@InjectParentMember
public class ReceiveGeneralWaterTicketSuccessFragment extends MyFragment{
    @InjectView(R.id.text_receiveGeneralWaterTicketSuccessFragment_send)
    View sendView;

    @Override
    public void onInitViews(View view, Bundle savedInstanceState) {
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.launchToSendPage(getActivity());
            }
        });
    }

    @Override
    public boolean isReadyData() {
        return false;
    }

    @Override
    public void onShowData() {

    }

    @Override
    public void onLoadData() {

    }
}
