/*
 * Hosts the new-user water ticket claim fragment in a frame below the toolbar title.
 */
package cn.tortador.activity;

import android.os.Bundle;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.fragment.ReceiveGeneralWaterTicketFragment;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;

/**
 * 新用户领取通用水票，领取成功后由ReceiveGeneralWaterTicketFragment换成成功页
 */
@InjectContentView(R.layout.activity_receive_general_water_ticket)
@InjectParentMember
public class ReceiveGeneralWaterTicketActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("领取水票");

        // On recreation the fragment manager restores whichever fragment was showing, such as the
        // success page. Adding the claim fragment only on first creation keeps it from replacing
        // that page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_receiveGeneralWaterTicketActivity_content, new ReceiveGeneralWaterTicketFragment())
                    .commit();
        }
    }
}
