/*
 * Shows a water-ticket use history list in a RecyclerView, with a HintView covering the loading,
 * empty and failure states. onInitViews sets up a vertical list with dividers and shows the
 * loading hint. onLoadData sends the history request bound to this fragment. A non-empty result
 * builds the adapter and hands it to onShowData. An empty result, a server status error or a
 * transport error replaces the list with a hint, and the error hints carry a retry button that
 * calls loadData again. The adapter field is the only state shared between these steps, and
 * isReadyData reads it.
 */
package cn.tortador.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.tortador.MyFragment;
import cn.tortador.R;
import cn.tortador.adapter.itemfactory.WaterTicketUseHistoryItemFactory;
import cn.tortador.bean.WaterTicketUseHistory;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.WaterTicketUseHistoryListRequest;
import cn.tortador.widget.HintView;
import cn.tortador.widget.RecyclerViewDivider;

import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.assemblyadapter.AssemblyRecyclerAdapter;

@InjectParentMember
@InjectContentView(R.layout.fragment_genernal_list)
public class WaterTicketUseHistoryFragment extends MyFragment{

    @InjectView(R.id.recycler_generalListFragment_content)
    private RecyclerView recyclerView;

    @InjectView(R.id.hint_generalListFragment_hint)
    private HintView hintView;

    /**
     * Stays null until a non-empty list arrives, so it doubles as the "data loaded" flag.
     */
    private AssemblyRecyclerAdapter adapter;


    @Override
    public void onInitViews(View view, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewDivider(
                getContext(),
                LinearLayoutManager.VERTICAL,
                getContext().getResources().getDrawable(R.drawable.shape_list_divider)));
        // The loading hint covers the list until onLoadData's request finishes and either
        // onShowData hides it or a callback replaces it.
        hintView.loading().show();
    }

    @Override
    public boolean isReadyData() {
        // False after an empty or failed load, because the adapter is only created in the
        // non-empty branch of onCompleted.
        return adapter != null;
    }

    @Override
    public void onShowData() {
        recyclerView.setAdapter(adapter);
        hintView.hidden();
    }

    @Override
    public void onLoadData() {
        // Every callback branch below calls setLoading(false), so the flag is cleared whichever
        // way the request ends.
        setLoading(true);
        hintView.loading().show();
        new WaterTicketUseHistoryListRequest(new MyResponseListener<List<WaterTicketUseHistory>>() {
            @Override
            public void onCompleted(List<WaterTicketUseHistory> waterTicketUseHistoryList) {
                setLoading(false);
                // A null list and a zero-size list are treated the same; both leave the adapter
                // null and show the empty hint.
                if(waterTicketUseHistoryList != null && waterTicketUseHistoryList.size() > 0){
                    // 初始化数据
                    adapter = new AssemblyRecyclerAdapter(waterTicketUseHistoryList);
                    adapter.addItemFactory(new WaterTicketUseHistoryItemFactory());
                    onShowData();
                }else {
                    hintView.empty("您还没有使用过水票").show();
                }
            }

            @Override
            public void onStatusException(MyResponse status) {
                setLoading(false);
                // Reached when the server answers with a code other than 200; the hint shows the
                // server's message text.
                status.showHintView(hintView, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }

            @Override
            public void onError(MyResponseError error) {
                setLoading(false);
                // Reached on network or parse failures; the hint shows the text chosen by
                // MyResponseError from the exception type.
                error.showHintView(hintView, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        }).commit(this);
    }
}
