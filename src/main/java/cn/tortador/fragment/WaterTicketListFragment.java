/*
 * Loads the user's water tickets and shows them in a vertical RecyclerView with dividers, using a
 * hint view for the loading, empty and error states. onLoadData requests the list and merges the
 * tickets named "通用水票" when exactly two are returned. It then builds the adapter and calls
 * onShowData; the non-null adapter is what isReadyData reports.
 */
package cn.tortador.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.tortador.MyFragment;
import cn.tortador.R;
import cn.tortador.adapter.itemfactory.WaterTicketItemFactory;
import cn.tortador.bean.WaterTicket;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.net.request.WaterTicketListRequest;
import cn.tortador.widget.HintView;
import cn.tortador.widget.RecyclerViewDivider;

import java.util.List;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.assemblyadapter.AssemblyRecyclerAdapter;

/**
 * 水票列表
 */
@InjectContentView(R.layout.fragment_genernal_list)
@InjectParentMember
public class WaterTicketListFragment extends MyFragment {
    @InjectView(R.id.recycler_generalListFragment_content)
    private RecyclerView recyclerView;
    @InjectView(R.id.hint_generalListFragment_hint)
    private HintView hintView;

    private AssemblyRecyclerAdapter adapter;

    public WaterTicketListFragment() {
    }

    @Override
    public void onInitViews(View view, Bundle savedInstanceState) {
        // Vertical linear layout with the shape_list_divider drawable drawn between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewDivider(getContext(), LinearLayoutManager.VERTICAL, getContext().getResources().getDrawable(R.drawable.shape_list_divider)));
        hintView.loading().show();
    }

    /**
     * The adapter stays null until a non-empty list arrives. An empty response keeps it null and
     * shows the empty hint instead.
     */
    @Override
    public boolean isReadyData() {
        return adapter != null;
    }

    @Override
    public void onShowData() {
        recyclerView.setAdapter(adapter);
        hintView.hidden();
    }

    @Override
    public void onLoadData() {
        setLoading(true);
        // The loading hint is shown on every load, including retries from the error hint.
        hintView.loading().show();
        new WaterTicketListRequest(new MyResponseListener<List<WaterTicket>>() {
            @Override
            public void onCompleted(List<WaterTicket> waterTickets) {
                setLoading(false);
                if (waterTickets != null && waterTickets.size() > 0) {
                    // The first pass counts tickets whose name equals "通用水票" exactly and sums
                    // their numbers.
                    int commonCount = 0;
                    int commonNumberSum = 0;
                    for (WaterTicket ticket:waterTickets){
                        if (ticket.getName().equals("通用水票")){
                            commonCount=commonCount+1;
                            commonNumberSum=commonNumberSum+ticket.getNumber();
                        }
                    }
                    // 两张通用水票合并为一张，数量相加
                    if (commonCount==2) {
                        // The merge runs only for a count of exactly two; one, three or more are
                        // left as returned. The loop removes the first match and breaks at once,
                        // because continuing a for-each after removing from the list would make
                        // its iterator throw ConcurrentModificationException.
                        for (WaterTicket delete:waterTickets){
                            if (delete.getName().equals("通用水票")){
                                waterTickets.remove(delete);
                                break;
                            }
                        }
                        // The remaining match receives the total, e.g. numbers 3 and 5 leave a
                        // single ticket with 8.
                        for (WaterTicket add:waterTickets){
                            if (add.getName().equals("通用水票")){
                                add.setNumber(commonNumberSum);
                            }
                        }
                    }
                    adapter = new AssemblyRecyclerAdapter(waterTickets);
                    adapter.addItemFactory(new WaterTicketItemFactory());
                    onShowData();
                } else {
                    hintView.empty("您还没有水票").show();
                }
            }

            @Override
            public void onStatusException(MyResponse status) {
                setLoading(false);
                // Errors show a retry in the hint view. The adapter stays null, so a retry
                // performs a full load.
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
