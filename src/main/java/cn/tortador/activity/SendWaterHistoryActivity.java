/*
 * Lists the user's water delivery history. onCreate sets the title and calls loadData, which shows
 * the loading hint and sends SendWaterHistroyListRequest. A non-empty result is shown through an
 * AssemblyAdapter whose SendWaterHistoryItemFactory builds each row, and a null or empty one shows
 * an empty-state message. Status exceptions and errors show HintView with a retry button that
 * calls loadData again.
 */
package cn.tortador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.adapter.itemfactory.SendWaterHistoryItemFactory;
import cn.tortador.bean.SendWaterHistory;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.SendWaterHistroyListRequest;
import cn.tortador.widget.HintView;

import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.assemblyadapter.AssemblyAdapter;

/**
 * 送水记录
 */
@InjectContentView(R.layout.activity_send_water_history)
@InjectParentMember
public class SendWaterHistoryActivity extends MyActivity {
    @InjectView(R.id.hint_sendWaterHistoryActivity_hint)
    private HintView hintView;
    @InjectView(R.id.list_sendWaterHistoryActivity_content)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("送水记录");

        loadData();
    }

    private void loadData() {
        // Each retry comes back here, so the hint returns to loading before every request.
        hintView.loading().show();
        new SendWaterHistroyListRequest(new MyResponseListener<List<SendWaterHistory>>() {
            @Override
            public void onCompleted(List<SendWaterHistory> sendWaterHistoryList) {
                // Null and empty lists both end in the same empty state.
                if (sendWaterHistoryList != null && sendWaterHistoryList.size() > 0) {
                    // A new adapter is built on each successful load, replacing whatever the list
                    // showed before.
                    AssemblyAdapter adapter = new AssemblyAdapter(sendWaterHistoryList);
                    adapter.addItemFactory(new SendWaterHistoryItemFactory());
                    listView.setAdapter(adapter);
                    // Hidden only once the adapter is set, so the list appears as the hint goes
                    // away.
                    hintView.hidden();
                } else {
                    hintView.empty("您还没有送水记录").show();
                }
            }

            @Override
            public void onStatusException(MyResponse myResponse) {
                // The retry listener passed in reruns the whole load, hint included.
                myResponse.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }

            @Override
            public void onError(MyResponseError myResponseError) {
                myResponseError.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        }).commit(this);
    }
}
