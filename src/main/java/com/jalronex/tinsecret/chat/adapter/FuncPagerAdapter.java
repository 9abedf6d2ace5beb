/*
 * Feeds the fragments of the "+" panel to a FragmentPagerAdapter, page i being the i-th list entry
 * and the page count the list size. The list is kept by reference, so changes made to it later
 * show up directly.
 */
package com.jalronex.tinsecret.chat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a chat screen's "+" panel.
 */
public class FuncPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public FuncPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
