/*
 * FragmentPagerAdapter over a fixed array of fragments given at construction: page i is
 * fragments[i] and the page count is the array length.
 */
package cn.tortador.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, Fragment... fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment is attached yet for that position.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
