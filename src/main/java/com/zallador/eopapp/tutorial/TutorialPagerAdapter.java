/*
 * Serves a fixed list of fragments to a ViewPager by position, in insertion order. Pages should be
 * added before the adapter is set, since no change notification follows addFragment, and a
 * position past the list throws IndexOutOfBoundsException.
 */
package com.zallador.eopapp.tutorial;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

class TutorialPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
