/*
 * Shows a paged list of user comments, with an optional header of two counts, loaded from
 * "appComment/shaidanPage.action" fifteen items at a time. onLoadData posts the request. The first
 * non-empty page builds the adapter and calls onShowData, which attaches the header, sets the
 * adapter and installs the pull-to-refresh and end-of-list listeners. Later pages are appended to
 * the same adapter. The adapter also serves as the ready flag: pull-to-refresh and returning from
 * a pause clear it and reset pageNum to 0, so the next response rebuilds the list from the first
 * page.
 */
package cn.tortador.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.tortador.MyFragment;
import cn.tortador.R;
import cn.tortador.activity.CommentDetailActivity;
import cn.tortador.activity.SendWaterHistoryActivity;
import cn.tortador.adapter.itemfactory.CommentListItemFactory;
import cn.tortador.bean.Comment;
import cn.tortador.bean.CommentIndex;
import cn.tortador.bean.ShowHead;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponse;
import cn.tortador.net.MyResponseError;
import cn.tortador.net.MyResponseListener;
import cn.tortador.widget.HintView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;
import me.xiaopan.assemblyadapter.AssemblyAdapter;

/**
 * 晒单页面
 */
@InjectContentView(R.layout.fragment_show)
@InjectParentMember
public class ShowFragment extends MyFragment implements CommentListItemFactory.EventListener {
    @InjectView(R.id.list_showFragment_content)
    PullToRefreshListView pullToRefreshListView;
    @InjectView(R.id.hint_showFragment_hint)
    HintView hintView;
    @InjectView(R.id.text_showFragment_go)
    View goView;

    private ListView listView;
    private AssemblyAdapter adapter;
    /**
     * pageSize and pageNum are sent as strings with every request. pageNum is zero-based, so the
     * third page fetched by scrolling is sent as "2".
     */
    private int pageSize = 15;
    private int pageNum = 0;
    private View headView;
    private ShowHead showHead;
    /**
     * Set in onPause and cleared at the end of onResume, so onResume reloads only when the
     * fragment comes back from a pause, not on its first resume.
     */
    private boolean pause;

    public ShowFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("晒单");
    }

    @Override
    public void onInitViews(View view, Bundle savedInstanceState) {
        goView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoginAndLauncher(goView)) {
                    startActivity(new Intent(getContext(), SendWaterHistoryActivity.class));
                }
            }
        });

        // The loading hint stays until onShowData hides it or a response replaces it with an empty
        // or error hint.
        hintView.loading().show();
    }

    /**
     * A null adapter means no page has arrived since the last reset; refresh and onResume set it
     * back to null.
     */
    @Override
    public boolean isReadyData() {
        return adapter != null;
    }

    @Override
    public void onShowData() {
        listView = pullToRefreshListView.getRefreshableView();

        // The header is inflated once, and only after a response has carried a ShowHead. headView
        // is kept so that later calls to onShowData do not add a second header.
        if (showHead != null && headView == null) {
            headView = LayoutInflater.from(getContext()).inflate(R.layout.list_head_show, null);
            listView.addHeaderView(headView);
        }

        // The two counts are rewritten on every call, so a refresh shows the values from the
        // newest response's showHead.
        if (headView != null) {
            TextView sendCountTextView = (TextView) headView.findViewById(R.id.text_showListHead_sendCount);
            TextView commentCountTextView = (TextView) headView.findViewById(R.id.text_showListHead_commentCount);
            sendCountTextView.setText("" + showHead.getSongNum());
            commentCountTextView.setText("" + showHead.getCommentCount());
        }

        listView.setAdapter(adapter);
        hintView.hidden();
        pullToRefreshListView.onRefreshComplete();
        // Listeners are installed only once data is shown, so pull and end-of-list loads cannot
        // start before the first page exists.
        bindOnClick();
    }

    public void bindOnClick() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Clearing the adapter makes the next successful response build a new adapter from
                // page 0 instead of appending. The old rows stay on screen until then.
                adapter = null;
                pageNum = 0;
                onLoadData();
            }
        });
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The page is advanced before requesting, e.g. pageNum 0 becomes 1 the first time
                // the last row becomes visible.
                pageNum++;
                onLoadData();
            }
        });
    }

    @Override
    public void onLoadData() {
        setLoading(true);
        MyRequest request = new MyRequest("appComment/shaidanPage.action", CommentIndex.class, new MyResponseListener<CommentIndex>() {
            @Override
            public void onCompleted(CommentIndex commentIndex) {
                setLoading(false);
                // Only a non-empty comment list counts as data. An empty or missing list on a
                // later page leaves the adapter untouched.
                if (commentIndex != null && commentIndex.getCommentList() != null && commentIndex.getCommentList().size() > 0) {
                    showHead = commentIndex.getShowHead();
                    if (adapter == null) {
                        adapter = new AssemblyAdapter(commentIndex.getCommentList());
                        adapter.addItemFactory(new CommentListItemFactory(getActivity(), false, ShowFragment.this));
                        onShowData();
                    } else {
                        adapter.append(commentIndex.getCommentList());
                    }
                } else if (adapter == null) {
                    hintView.empty("还没有用户晒单").show();
                }
                // Ends the refresh indicator for both the pull path and the end-of-list path.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onStatusException(MyResponse status) {
                setLoading(false);
                pullToRefreshListView.onRefreshComplete();
                // The retry button calls the inherited loadData rather than onLoadData directly.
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
                pullToRefreshListView.onRefreshComplete();
                error.showHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
        request.putParam("pageSize", "" + pageSize);
        request.putParam("pageNum", "" + pageNum);
        request.commit(this);
    }

    @Override
    public void onClickComment(int position, Comment comment) {
        // Opens the detail screen by comment id; position is not used.
        CommentDetailActivity.launch(getActivity(), comment.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 only when data was already shown before the pause. A fragment still
        // waiting for its first page is left alone.
        if (isReadyData() && pause) {
            adapter = null;
            pageNum = 0;
            loadData();
        }
        pause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (headView != null && listView != null) {
        }
    }
}
