/*
 * Lists the user's messages. onCreate sets the title and calls loadData, which shows the loading
 * hint and sends MyMessageListRequest. A non-empty result is shown through an AssemblyAdapter
 * whose MessageItemFactory builds each row, and a null or empty one shows an empty-state message.
 * Status exceptions and errors show HintView with a retry button that calls loadData again.
 */
package cn.tortador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.adapter.itemfactory.MessageItemFactory;
import cn.tortador.bean.Message;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.MyMessageListRequest;
import cn.tortador.widget.HintView;

import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.assemblyadapter.AssemblyAdapter;

/**
 * 我的消息
 */
@InjectContentView(R.layout.activity_my_message_list)
@InjectParentMember
public class MyMessageListActivity extends MyActivity {
    @InjectView(R.id.hint_myMessageListActivity_hint)
    private HintView hintView;
    @InjectView(R.id.list_myMessageListActivity_content)
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的消息");

        loadData();
    }

    private void loadData() {
        // Each retry comes back here, so the hint returns to loading before every request.
        hintView.loading().show();
        new MyMessageListRequest(new MyResponseListener<List<Message>>() {
            @Override
            public void onCompleted(List<Message> messageList) {
                // Null and empty lists both end in the same empty state.
                if (messageList != null && messageList.size() > 0) {
                    // A new adapter is built on each successful load, replacing the previous list.
                    AssemblyAdapter adapter = new AssemblyAdapter(messageList);
                    adapter.addItemFactory(new MessageItemFactory());
                    listView.setAdapter(adapter);
                    hintView.hidden();
                } else {
                    hintView.empty("您还没有消息").show();
                }
            }

            @Override
            public void onStatusException(MyResponse myResponse) {
                // MyResponse decides how the status is presented in the hint, and the listener
                // passed in is the retry action.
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
