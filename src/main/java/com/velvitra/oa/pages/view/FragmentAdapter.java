/*
 * Supplies ViewPager2 pages from a list of fragments set by the caller; the pager calls
 * createFragment for each position it needs.
 */
package com.velvitra.oa.pages.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * ViewPager2 的页面为给定的 Fragment 列表
 */
public class FragmentAdapter extends FragmentStateAdapter {

    private List<Fragment> fragmentList;

    public FragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        // Does not notify the adapter, so set the list before attaching the adapter or call a
        // notify method afterwards.
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance held in the list rather than creating a new one; position must be
        // within the list.
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero pages, so the adapter can be attached before setFragmentList is
        // called.
        return fragmentList == null ? 0 : fragmentList.size();
    }
}
