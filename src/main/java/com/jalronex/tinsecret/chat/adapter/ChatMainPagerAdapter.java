/*
 * Serves a fixed list of tab fragments to a FragmentPagerAdapter: page i is the i-th fragment and
 * the page count is the list size. The list is held by reference, not copied, so every later
 * change to it shows up in the pager.
 */
package com.jalronex.tinsecret.chat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalronex.tinsecret.chat.fragment.BaseFragment;

import java.util.List;

/**
 * Pages of the chat home screen, one tab fragment each.
 */
public class ChatMainPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> mFragments;

    public ChatMainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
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
