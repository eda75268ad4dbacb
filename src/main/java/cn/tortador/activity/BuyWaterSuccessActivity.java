/*
 * Shows the order-placed screen with a fixed title and a button that closes it. finishView is
 * injected during super.onCreate's setContentView, which is why it can be used right after that
 * call.
 */
package cn.tortador.activity;

import android.os.Bundle;
import android.view.View;

import cn.tortador.MyActivity;
import cn.tortador.R;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * 送水下单成功
 */
@InjectContentView(R.layout.activity_buy_water_success)
@InjectParentMember
public class BuyWaterSuccessActivity extends MyActivity {
    @InjectView(R.id.text_buyWaterSuccessActivity_finish)
    private View finishView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("下单成功");

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
