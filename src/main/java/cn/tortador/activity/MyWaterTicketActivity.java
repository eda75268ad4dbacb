/*
 * Two-page water ticket screen: a ViewPager holds a ticket list fragment and a usage history
 * fragment, with two tab views above it. Clicking a tab moves the pager to that tab's index, and
 * each page change marks the matching tab selected, so tabs and pages stay in step both ways. The
 * order of the tabs array must match the fragment order given to the adapter.
 */
package cn.tortador.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.tortador.MyActivity;
import cn.tortador.R;
import cn.tortador.adapter.MyFragmentPagerAdapter;
import cn.tortador.fragment.WaterTicketListFragment;
import cn.tortador.fragment.WaterTicketUseHistoryFragment;

import me.xiaopan.androidinjector.InjectContentView;
import me.xiaopan.androidinjector.InjectParentMember;
import me.xiaopan.androidinjector.InjectView;

/**
 * 我的水票：水票列表和使用记录两页
 */
@InjectContentView(R.layout.activity_my_water_ticket)
@InjectParentMember
public class MyWaterTicketActivity extends MyActivity {
    @InjectView(R.id.pager_myWaterTicketActivity_content)
    private ViewPager viewPager;
    @InjectView(R.id.text_myWaterTicketActivity_ticket)
    private View ticketTabView;
    @InjectView(R.id.text_myWaterTicketActivity_useHistory)
    private View useHistoryTabView;

    private View[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的水票");

        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
                new WaterTicketListFragment(),
                new WaterTicketUseHistoryFragment()
        ));

        tabs = new View[]{ticketTabView, useHistoryTabView};
        for (int i = 0; i < tabs.length; i++) {
            // Copied to a final local so each listener captures its own index.
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected does not fire for the starting page, so the first tab state is set here
        // by hand.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Selects the tab whose index equals position and deselects the rest. An index outside 0..1
     * leaves no tab selected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }
}
